package com.dalvavio.mobilecontrol.server.session.service.managedobject;

import com.dalvavio.mobilecontrol.server.commons.customer.CustomerDAO;
import com.dalvavio.mobilecontrol.server.commons.exception.ConcurrentModificationException;
import com.dalvavio.mobilecontrol.server.commons.exception.EncryptionException;
import com.dalvavio.mobilecontrol.server.commons.exception.ManagedObjectHasAssignedObjectsException;
import com.dalvavio.mobilecontrol.server.commons.exception.ManagedObjectPartOfTaskBundleException;
import com.dalvavio.mobilecontrol.server.commons.exception.NonUniqueException;
import com.dalvavio.mobilecontrol.server.commons.exception.PersistenceOperationException;
import com.dalvavio.mobilecontrol.server.commons.managedobject.AbstractManagedObjectDAO;
import com.dalvavio.mobilecontrol.server.commons.managedobject.ChecksumCalculatorInterceptor;
import com.dalvavio.mobilecontrol.server.commons.managedobject.ManagedObject;

import java.io.IOException;
import java.util.List;

import javax.interceptor.Interceptors;

import org.jboss.logging.Logger;

/**
 * Subclasses must set profileDAO, and sessionInformation where needed, before any method here is
 * used. These fields are not injected in this class.
 */
public abstract class AbstractProfileService<ProfileType extends ManagedObject> extends AbstractManagedObjectService<ProfileType> {

    /**
     * the logger to use
     */
    protected Logger LOGGER;

    /**
     * the profile dao
     */
    protected AbstractManagedObjectDAO<ProfileType> profileDAO;

    /**
     * the customer dao
     */
    protected CustomerDAO customerDAO;

    /**
     * Fetch a specific profile by primaryKey.
     *
     * @param primaryKey                       Find the profile with the primaryKey.
     * @param collectionsToFetch               if some collection members should be initialized at the same time
     * @return The profile
     */
    public ProfileType getByManagedObjectIdAndCustomerIdInAssignedCustomers(final Long primaryKey,
                                                                                    boolean withTaskBundlesRefAssignedCustomers,
                                                                                    boolean withMdmFileRefFileSegments,
                                                                                    Object... collectionsToFetch) {
        // Restricts the lookup to profiles visible to the session's customer through the assigned
        // customers. The two flags and the collections to fetch are passed through unchanged.
        return profileDAO.getByManagedObjectIdAndCustomerIdInAssignedCustomers(primaryKey, this.sessionInformation.getCurrentCustomerId(), withTaskBundlesRefAssignedCustomers, withMdmFileRefFileSegments, collectionsToFetch);
    }

    /**
     * Return a list of all profiles of the current customer.
     *
     * @return A list of all profiles of the current customer.
     * @throws PersistenceOperationException If a problem occured.
     */
    public List<ProfileType> list() throws PersistenceOperationException {
        return profileDAO.listByCustomerId(this.sessionInformation.getCurrentCustomerId());
    }

    /**
     * Deletes the given profile.
     *
     * @param profile The profile to delete.
     * @throws PersistenceOperationException If the managedObject was not deleted.
     */
    public void delete(final ProfileType profile) throws PersistenceOperationException, ConcurrentModificationException, ManagedObjectHasAssignedObjectsException, ManagedObjectPartOfTaskBundleException {
        // Only the id and the session user name reach the DAO, so the passed object is used just
        // to identify the profile.
        this.profileDAO.delete(profile.getManagedObjectId(), this.sessionInformation.getLoggedInUserName());
    }


    /**
     * Persists the given profile with all nested objects.<br/>
     * If the given object is transient it is persisted. Otherwise it is updated.<br/>
     *
     * @param modifier modifier of the object
     * @param profile  The profile to persist.
     * @throws NonUniqueException               If another managedObject already has the same profileIdentifier.
     * @throws ConcurrentModificationException  Is thrown if the managedObject will be updated, while a concurrent modification is identified.
     * @throws PersistenceOperationException    Is thrown if a problem occurs while saving the managedObject.
     */
    @Interceptors(ChecksumCalculatorInterceptor.class)
    public void save(final ProfileType profile, String modifier) throws NonUniqueException, ConcurrentModificationException, PersistenceOperationException {
        // The uniqueness check must precede the save, so that a NonUniqueException is thrown
        // before anything is written. The checksum interceptor wraps the whole method.
        profileDAO.validateUniqueness(profile);
        this.profileDAO.save(profile, this.determineModiferToSet(profile, modifier));
    }

    public ProfileType duplicate(final ProfileType original) throws NonUniqueException,
            PersistenceOperationException, ConcurrentModificationException, IOException, EncryptionException {
        // The copy is created for the current customer and user from the session, not for the
        // original's owner.
        return  profileDAO.duplicate(original.getManagedObjectId(), this.sessionInformation.getCurrentCustomerId(), this.sessionInformation.getLoggedInUserName());
    }

    /**
     * Find information for which customers a given profile is being installed on devices.
     *
     * @param profileId The primaryKey of the profile in question
     * @return A list with ids of all customers, which have this profile assigned on their devices.
     */
    public List<Long> getCustomerIdsWithReferencedProfiles(final Long profileId) {
        // Always uses this service's profileDAO instead of a caller-supplied DAO.
        return super.getCustomerIdsWithReferencedManagedObjects(this.profileDAO, profileId);
    }

    /**
     * Checks if a profile with the given name already exists for the current customer.
     *
     * @param name profile name to be checked
     * @return true, if a profile with the given name already exists
     */
    public boolean existsPolicyWithSameName(final String name) {
        // The name check is scoped to the current customer, so the same name may exist for other
        // customers.
        return this.profileDAO.existsPolicyWithSameName(this.sessionInformation.getCurrentCustomerId(), name);
    }

}
