/*
 * Entity lifecycle listener that copies a macOS policy's inserted-by user onto its attached file
 * before insert, and its updated-by user before update, so the file's audit fields match the
 * policy's.
 */
package com.dalvavio.mobilecontrol.server.commons.managedobject.macospolicy;

import com.dalvavio.mobilecontrol.server.commons.managedobject.AbstractManagedObjectListener;

import java.io.Serializable;

import javax.persistence.PrePersist;
import javax.persistence.PreUpdate;

import org.jboss.logging.Logger;

public class MacOsPolicyListener extends
        AbstractManagedObjectListener<MacOsPolicy, MacOsPolicyRevision> implements Serializable {

    private static final long serialVersionUID = 1564216434799627518L;

    /**
     * Instantiates a new macOS policy listener.
     */
    public MacOsPolicyListener() {
        // Sets the logger field from the base listener to one named for the runtime class.
        LOGGER = Logger.getLogger(this.getClass());
    }

    /**
     * Sets the updated by property.
     */
    @PreUpdate
    public void preUpdateEntity(MacOsPolicy policy) {
        policy.getMdmFile().setUpdatedBy(policy.getUpdatedBy());
    }

    /**
     * Sets the inserted by property.
     */
    @PrePersist
    public void prePersitEntity(MacOsPolicy policy) {
        policy.getMdmFile().setInsertedBy(policy.getInsertedBy());
    }
}
