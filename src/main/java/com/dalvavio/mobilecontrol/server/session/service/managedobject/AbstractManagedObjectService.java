package com.dalvavio.mobilecontrol.server.session.service.managedobject;

import com.dalvavio.mobilecontrol.server.commons.managedobject.AbstractManagedObjectDAO;
import com.dalvavio.mobilecontrol.server.commons.managedobject.ManagedObject;
import com.dalvavio.mobilecontrol.server.session.SessionInformation;

import java.util.List;

import javax.inject.Inject;

/**
 * Support methods for {@link ManagedObject}s.
 */
public abstract class AbstractManagedObjectService<T extends ManagedObject> {

    @Inject
    protected SessionInformation sessionInformation;

    /**
     * Find information for which customers a given profile is being installed on devices.
     *
     * @param managedObjectId The primaryKey of the managedObject in question
     * @return A list with ids of all customers, which have this managed object assigned on their devices.
     */
    public List<Long> getCustomerIdsWithReferencedManagedObjects(
            AbstractManagedObjectDAO<T> managedObjectDAO,
            final Long managedObjectId) {
        return managedObjectDAO.getCustomerIdsWithReferencedManagedObjects(managedObjectId);
    }


    /**
     * If the managedObject belongs to another customer and the current account is not the MTA account,
     * the modifier userName is kept from the managedObject.
     *
     * @param managedObject The managedObject to save;
     * @param modifier      The user-name of the account currently logged in;
     * @return the correct modifier (userName), which depends if the currently viewed managedObject belongs to the current Customer or not;
     */
    public String determineModiferToSet(T managedObject, String modifier) {
        // The stored updatedBy value is kept only when both conditions hold: the object belongs to
        // another customer, and the session is not the MTA account. In all other cases the given
        // modifier wins.
        if (managedObject.getCustomer().getCustomerId() != this.sessionInformation.getCurrentCustomerId() &&
                !this.sessionInformation.isMtaAccount()) {
            return managedObject.getUpdatedBy();
        }
        return modifier;
    }

    /**
     * Count objects which are assigned by the current customer to a given {@link ManagedObject}
     *
     * @param managedObjectId the id of the managed object
     */
    public Long countAssignedObjectsByManagedObjectIdAndCustomerId(Long managedObjectId) {
        // The customer id always comes from the session, so counts are limited to the current
        // customer. The DAO is supplied by the concrete subclass.
        return getManagedObjectDAO()
                .countAssignedObjectsByManagedObjectIdAndCustomerId(managedObjectId, sessionInformation.getCurrentCustomerId());
    }

    /**
     * Returns the dao for a concrete managed object type.<br/>
     * Example: The android profile service returns the android profile dao.
     *
     * @return The managed object dao.
     */
    public abstract AbstractManagedObjectDAO<T> getManagedObjectDAO();
}
