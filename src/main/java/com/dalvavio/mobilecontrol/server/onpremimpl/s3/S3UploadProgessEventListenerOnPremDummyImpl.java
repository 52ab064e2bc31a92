/*
 * Answers upload-progress queries with a fixed value, giving on-premise code a named,
 * application-scoped S3UploadProgessEventListener that tracks nothing.
 */
package com.dalvavio.mobilecontrol.server.onpremimpl.s3;

import com.dalvavio.mobilecontrol.server.commons.managedobject.ManagedObject;
import com.dalvavio.mobilecontrol.server.commons.mdmfile.s3.S3UploadProgessEventListener;

import java.io.Serializable;
import java.util.concurrent.ExecutionException;

import javax.enterprise.context.ApplicationScoped;
import javax.inject.Named;

@Named
@ApplicationScoped
public class S3UploadProgessEventListenerOnPremDummyImpl implements S3UploadProgessEventListener, Serializable {

    private static final long serialVersionUID = 2998939566826464507L;

    @Override
    public int getCurrentUploadProgessInPercent(final ManagedObject managedObject) throws ExecutionException {
        // Zero is returned for every managed object, null included, and the declared
        // ExecutionException is never thrown.
        return 0;
    }

}
