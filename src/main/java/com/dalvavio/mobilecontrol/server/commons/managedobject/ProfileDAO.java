/*
 * A generic data-access contract for one ManagedObject subtype. It lets callers load, save,
 * delete, duplicate, validate and list profiles scoped to a customer. The load flags choose
 * whether properties and assigned objects are fetched. The delete method declares that it can
 * refuse when the object is part of a task bundle or has assigned objects, and that it can fail on
 * a concurrent change or a missing id.
 */
package com.dalvavio.mobilecontrol.server.commons.managedobject;

import com.dalvavio.mobilecontrol.server.commons.exception.ConcurrentModificationException;
import com.dalvavio.mobilecontrol.server.commons.exception.EncryptionException;
import com.dalvavio.mobilecontrol.server.commons.exception.ManagedObjectHasAssignedObjectsException;
import com.dalvavio.mobilecontrol.server.commons.exception.ManagedObjectPartOfTaskBundleException;
import com.dalvavio.mobilecontrol.server.commons.exception.ObjectNotFoundException;
import com.dalvavio.mobilecontrol.server.commons.exception.PersistenceOperationException;

import java.io.IOException;
import java.util.List;

public interface ProfileDAO<ProfileType extends ManagedObject> {
    ProfileType getByManagedObjectIdAndCustomerIdInAssignedCustomers(Long managedObjectId, Long customerId,
        boolean loadProperties, boolean loadAssignedObjects, Object... parameters);

    void delete(Long managedObjectId, String user) throws ManagedObjectPartOfTaskBundleException, ManagedObjectHasAssignedObjectsException, ConcurrentModificationException, ObjectNotFoundException;

    void validateUniqueness(ProfileType profile);

    ProfileType save(ProfileType profile, String user);

    ProfileType duplicate(Long managedObjectId, Long customerId, String userName) throws IOException, EncryptionException;

    List<ProfileType> listByCustomerId(Long customerId) throws PersistenceOperationException;

    /**
     * The result is typed as the base ManagedObject rather than ProfileType, so callers must cast
     * before using subtype members. The search pairs one property key with one exact value within
     * a customer.
     */
    List<ManagedObject> listByProperty(Long customerId, String propertyKeyToSearchFor, String valueOfProperty) throws PersistenceOperationException;
}
