package com.dalvavio.mobilecontrol.server.commons.managedobject;

import com.dalvavio.mobilecontrol.server.commons.managedobject.revision.ManagedObjectRevision;

import javax.persistence.PrePersist;
import javax.persistence.PreUpdate;

import org.jboss.logging.Logger;

/**
 * JPA entity listener base for managed objects; the pre-persist and pre-update callbacks copy the
 * owner's audit names onto every property so properties carry the same author as their managed
 * object.
 */
public abstract class AbstractManagedObjectListener<T extends ManagedObject, R extends ManagedObjectRevision> {

    protected Logger LOGGER = Logger.getLogger(getClass());

    protected static final String STANDARD_BEAN_MANAGER_NOT_FOUND_MESSAGE = "BEAN MANAGER could not be found in ejb/cdi container, could not get entity manager.";

    @PreUpdate
    public void preUpdateEntitySuperClass(final T managedObject) {
        // A null property map is skipped, so an object without properties updates without error.
        if (managedObject.getManagedObjectProperties() != null) {
            for (final ManagedObjectProperty prop : managedObject.getManagedObjectProperties().values()) {
                prop.setUpdatedBy(managedObject.getUpdatedBy());
            }
        }
    }

    /**
     * Runs before persist and copies the inserted-by name onto every property.
     */
    @PrePersist
    public void prePersitEntitySuperClass(final T managedObject) {
        if (managedObject.getManagedObjectProperties() != null) {
            for (final ManagedObjectProperty prop : managedObject.getManagedObjectProperties().values()) {
                prop.setInsertedBy(managedObject.getInsertedBy());
            }
        }
    }

}
