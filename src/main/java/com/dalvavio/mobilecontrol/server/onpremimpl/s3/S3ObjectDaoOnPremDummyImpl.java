/*
 * Satisfies S3ObjectDAO with an application-scoped CDI bean whose save and cleanup methods accept
 * any arguments and do nothing, so on-premise code can inject the DAO with no object store behind
 * it. No state is kept, and the three save overloads behave the same way.
 */
package com.dalvavio.mobilecontrol.server.onpremimpl.s3;

import com.dalvavio.mobilecontrol.server.commons.customer.Customer;
import com.dalvavio.mobilecontrol.server.commons.managedobject.ManagedObject;
import com.dalvavio.mobilecontrol.server.commons.mdmfile.FileSegment;
import com.dalvavio.mobilecontrol.server.commons.mdmfile.MdmFile;
import com.dalvavio.mobilecontrol.server.commons.mdmfile.s3.S3ObjectDAO;

import java.io.InputStream;
import java.io.Serializable;

import javax.enterprise.context.ApplicationScoped;

/**
 * No-op S3ObjectDAO for on-premise installations.
 *
 */
@ApplicationScoped
public class S3ObjectDaoOnPremDummyImpl implements S3ObjectDAO, Serializable {

    private static final long serialVersionUID = 4964644570522762091L;

    @Override
    public void saveS3ObjectFromManagedObject(final ManagedObject managedObject) {
    }

    @Override
    public void saveS3ObjectFromManagedObject(final ManagedObject managedObject, final FileSegment fileSegment) {
    }

    @Override
    public void saveS3ObjectFromManagedObject(final Long customerId, final MdmFile mdmFile, final FileSegment fileSegment) {
    }

    @Override
    public InputStream getS3ObjectStream(Customer customer, MdmFile mdmFile) {
        // Callers get null here, not an empty stream, so code that reads the result has to check
        // for null first.
        return null;
    }

    @Override
    public void cleanUpOrphanedS3Objects() {
        // not needed on premise
    }
}
