/*
 * JPA entity listener for Windows Desktop profiles that reuses the generic managed-object
 * listener, typed to the profile and its revision class, and adds pre-update and pre-persist
 * hooks.
 */
package com.dalvavio.mobilecontrol.server.commons.managedobject.windesktopprofile;

import com.dalvavio.mobilecontrol.server.commons.managedobject.AbstractManagedObjectListener;

import java.io.Serializable;

import javax.persistence.PrePersist;
import javax.persistence.PreUpdate;

import org.jboss.logging.Logger;

public class WindowsDesktopProfileListener extends
        AbstractManagedObjectListener<WindowsDesktopProfile, WindowsDesktopProfileRevision>
        implements Serializable {

    /** Serial version UID. */
    private static final long serialVersionUID = 615727360087353608L;

    /**
     * Default constructor.
     */
    public WindowsDesktopProfileListener() {
        // Assigns the inherited LOGGER a logger named for this class.
        LOGGER = Logger.getLogger(getClass());
    }

    @PreUpdate
    public void preUpdateEntity(final WindowsDesktopProfile wpProfile) {
        // Before an update, the linked MdmFile takes the profile's updatedBy value, so both
        // records name the same modifier.
        wpProfile.getMdmFile().setUpdatedBy(wpProfile.getUpdatedBy());
    }

    @PrePersist
    public void prePersitEntity(final WindowsDesktopProfile wpProfile) {
        wpProfile.setInsertedBy(wpProfile.getInsertedBy());
    }

}
