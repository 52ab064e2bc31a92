/*
 * Defines the JPA entity listener registered on WindowsIotPolicy, typed by the policy and its
 * revision class for the shared listener base. On update it copies the policy's updater onto its
 * attached file, so a file merged along with the policy records the same modifier. It expects an
 * update to find a file already on the policy.
 */
package com.dalvavio.mobilecontrol.server.commons.managedobject.windowsiotpolicy;

import com.dalvavio.mobilecontrol.server.commons.managedobject.AbstractManagedObjectListener;

import java.io.Serializable;

import javax.persistence.PrePersist;
import javax.persistence.PreUpdate;

import org.jboss.logging.Logger;

public class WindowsIotPolicyListener  extends
        AbstractManagedObjectListener<WindowsIotPolicy, WindowsIotPolicyRevision> implements Serializable {

    private static final long serialVersionUID = -5158965872258384700L;

    /**
     * Each instance sets the logger field inherited from the base class to a logger for its
     * runtime class.
     */
    public WindowsIotPolicyListener(){
        LOGGER = Logger.getLogger(getClass());
    }

    @PreUpdate
    public void preUpdateEntity(final WindowsIotPolicy objectToBePersisted) {
        objectToBePersisted.getMdmFile().setUpdatedBy(objectToBePersisted.getUpdatedBy());
    }

    @PrePersist
    public void prePersitEntity(final WindowsIotPolicy objectToBePersisted) {
        objectToBePersisted.setInsertedBy(objectToBePersisted.getInsertedBy());
    }
}
