/*
 * JPA entity listener for ChromePolicy that copies the policy's insertedBy or updatedBy user onto
 * its MdmFile just before insert or update. This keeps the file's audit fields in step with the
 * policy's. Both callbacks read policy.getMdmFile() without a null check, so they expect a file to
 * be attached.
 */
package com.dalvavio.mobilecontrol.server.commons.managedobject.chromepolicy;

import com.dalvavio.mobilecontrol.server.commons.managedobject.AbstractManagedObjectListener;

import java.io.Serializable;

import javax.persistence.PrePersist;
import javax.persistence.PreUpdate;

import org.jboss.logging.Logger;

public class ChromePolicyListener extends AbstractManagedObjectListener< ChromePolicy, ChromePolicyRevision > implements Serializable {

    private static final long serialVersionUID = 8264158029365645440L;

    public ChromePolicyListener() {
        super();
        // Replaces the inherited logger so log entries carry this listener's class name.
        LOGGER = Logger.getLogger( this.getClass() );
    }

    @PreUpdate
    public void preUpdateEntity( ChromePolicy policy ) {
        policy.getMdmFile().setUpdatedBy( policy.getUpdatedBy() );
    }

    @PrePersist
    public void prePersitEntity( ChromePolicy policy ) {
        policy.getMdmFile().setInsertedBy( policy.getInsertedBy() );
    }
}
