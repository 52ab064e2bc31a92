package com.dalvavio.mobilecontrol.server.commons.mdmfile.s3;

import com.dalvavio.mobilecontrol.server.commons.managedobject.ManagedObject;

import java.util.concurrent.ExecutionException;

public interface S3UploadProgessEventListener {

	/**
	 * Gets the upload progess for the given ManagedObject
	 */
	public int getCurrentUploadProgessInPercent(ManagedObject mo) throws ExecutionException;
	
}
