package com.dalvavio.mobilecontrol.server.commons.managedobject.iosprofile;

import com.dalvavio.mobilecontrol.server.commons.managedobject.AbstractManagedObjectListener;

import java.io.Serializable;

import javax.persistence.PrePersist;
import javax.persistence.PreUpdate;

import org.jboss.logging.Logger;

/**
 * Listener that passes the inserting or updating user of an IosProfile on to its mdm file before save
 * (persist or update)
 */
public class IosProfileListener extends AbstractManagedObjectListener<IosProfile, IosProfileRevision> implements
        Serializable {
    private static final long serialVersionUID = 1548182495265036529L;

    public IosProfileListener() {
        // The base class uses LOGGER, so it is set per instance to a logger for the runtime class.
        LOGGER = Logger.getLogger(getClass());
    }

    /**
     * Will be called if an IosProfile is updated.
     *
     * @param iosProfile the updated profile
     */
    @PreUpdate
    public void preUpdateEntity(final IosProfile iosProfile) {
        // Throws a NullPointerException if the profile has no mdm file; an update is expected to
        // always carry one.
        iosProfile.getMdmFile().setUpdatedBy(iosProfile.getUpdatedBy());
    }

    /**
     * Will be called if an IosProfile is persisted.
     *
     * @param iosProfile the persisted profile
     */
    @PrePersist
    public void prePersitEntity(final IosProfile iosProfile) {
        // Only the inserting user is copied here; the updating user is copied in preUpdateEntity.
        iosProfile.getMdmFile().setInsertedBy(iosProfile.getInsertedBy());
    }
}
