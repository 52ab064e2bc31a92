/*
 * Declares S3 storage operations: saving a managed object's data, whole or one segment at a time,
 * opening a read stream for a customer's MDM file, and removing orphaned objects. FileSystemDAO
 * reads through getS3ObjectStream on central backends.
 */
package com.dalvavio.mobilecontrol.server.commons.mdmfile.s3;

import com.dalvavio.mobilecontrol.server.commons.customer.Customer;
import com.dalvavio.mobilecontrol.server.commons.managedobject.ManagedObject;
import com.dalvavio.mobilecontrol.server.commons.mdmfile.FileSegment;
import com.dalvavio.mobilecontrol.server.commons.mdmfile.MdmFile;

import java.io.InputStream;

public interface S3ObjectDAO {
	
	public void saveS3ObjectFromManagedObject(final ManagedObject managedObject);
	
	public void saveS3ObjectFromManagedObject(final ManagedObject managedObject, final FileSegment segment);
	
	public void saveS3ObjectFromManagedObject(final Long s3CustomerId, final MdmFile mdmFile, final FileSegment segment);	

	public InputStream getS3ObjectStream(final Customer customer, final MdmFile mdmFile);
	
	public void cleanUpOrphanedS3Objects();
}
