/*
 * JPA lifecycle callbacks that copy an AndroidIotPolicy's insertedBy and updatedBy names onto its
 * MdmFile before insert and update. The class builds on the shared managed-object listener, typed
 * with the policy and its revision class.
 */
package com.dalvavio.mobilecontrol.server.commons.managedobject.androidiotpolicy;

import com.dalvavio.mobilecontrol.server.commons.managedobject.AbstractManagedObjectListener;

import java.io.Serializable;

import javax.persistence.PreUpdate;
import javax.persistence.PrePersist;

import org.jboss.logging.Logger;

public class AndroidIotPolicyListener
    extends AbstractManagedObjectListener<AndroidIotPolicy, AndroidIotPolicyRevision>
    implements Serializable {
    private static final long serialVersionUID = 6047301681853774816L;

    /**
     * Sets the inherited LOGGER to a logger for this listener's class.
     */
    public AndroidIotPolicyListener() {
        LOGGER = Logger.getLogger(getClass());
    }

    /**
     * Runs before the update, copying the modifier onto the file; it assumes an MdmFile is always
     * present.
     */
    @PreUpdate
    public void preUpdateEntity(AndroidIotPolicy policy) {
        policy.getMdmFile().setUpdatedBy(policy.getUpdatedBy());
    }

    /**
     * Has the same precondition as preUpdateEntity: the policy must carry an MdmFile.
     */
    @PrePersist
    public void prePersitEntity(AndroidIotPolicy policy) {
        policy.getMdmFile().setInsertedBy(policy.getInsertedBy());
    }
}
