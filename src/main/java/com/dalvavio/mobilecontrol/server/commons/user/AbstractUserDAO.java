package com.dalvavio.mobilecontrol.server.commons.user;

import com.dalvavio.mobilecontrol.server.commons.applevpp.AppleVppUserDeleteInterceptor;
import com.dalvavio.mobilecontrol.server.commons.customer.Customer;
import com.dalvavio.mobilecontrol.server.commons.device.Device;
import com.dalvavio.mobilecontrol.server.commons.device.DeviceDAO;
import com.dalvavio.mobilecontrol.server.commons.exception.ConcurrentModificationException;
import com.dalvavio.mobilecontrol.server.commons.exception.NonUniqueException;
import com.dalvavio.mobilecontrol.server.commons.exception.ObjectNotFoundException;
import com.dalvavio.mobilecontrol.server.commons.exception.PersistenceOperationException;
import com.dalvavio.mobilecontrol.server.commons.interceptors.ModifierParamater;
import com.dalvavio.mobilecontrol.server.commons.jpa.AbstractDAO;
import com.dalvavio.mobilecontrol.server.commons.transition.TransitionCreator;
import com.dalvavio.mobilecontrol.server.commons.transitionwizard.DeviceDecommissionWizard;

import java.util.Date;
import java.util.Set;
import java.util.stream.Collectors;

import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.inject.Inject;
import javax.interceptor.Interceptors;
import javax.persistence.NoResultException;
import javax.persistence.NonUniqueResultException;
import javax.persistence.TypedQuery;

import org.jboss.logging.Logger;

/**
 * Base DAO for user entities. Deleting a user also clears the user reference in EventHistory rows,
 * so history outlives the user.
 */
public abstract class AbstractUserDAO<T extends User> extends AbstractDAO<T> {

    private static final String COULD_NOT_DELETE_CLOUD_USER_BECAUSE_DELETION_OF_USERS_DEVICE_FAILED = "could not delete cloud user because deletion of users device failed";
    public static final Logger LOGGER = Logger.getLogger(com.dalvavio.mobilecontrol.server.commons.user.AbstractUserDAO.class);

    @Inject
    DeviceDAO deviceDao;

    @Inject
    DeviceDecommissionWizard deviceDecommissionWizard;

    @Override
    protected abstract Class<T> getType();

    /**
     * Runs in its own transaction, so the removal and the EventHistory update commit or roll back
     * together, independent of the caller's transaction. The modifier is marked for interceptors
     * that read it.
     */
    @Interceptors(AppleVppUserDeleteInterceptor.class)
    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    public void delete(T entityWithId, @ModifierParamater String modifier)
            throws PersistenceOperationException,
            ConcurrentModificationException, ObjectNotFoundException {

        // The entity is merged with the modifier's update info first, because remove needs a
        // managed instance and a detached argument would be rejected.
        em.remove(setUpdateInfoAndMerge(entityWithId, modifier));

        // now set all user_ids in EventHistories to NULL where the user_id would
        // result to the entity.
        em
                .createNamedQuery("EventHistory.update_set_user_null_by_user_id")
                .setParameter("param1", entityWithId.getId()).executeUpdate();

    }

    /**
     * Retrieve a user property by user ID, customer ID, and property key.
     *
     * @param userId     the ID of the user
     * @param customerId the ID of the customer
     * @param propertyKey the key of the property to retrieve
     * @return the value of the user property
     * @throws PersistenceOperationException if a persistence operation error occurs
     * @throws ObjectNotFoundException if the requested object is not found
     * @throws NonUniqueException if a non-unique result is found
     */
    public String getUserProperty(Long userId, Long customerId, String propertyKey)
            throws PersistenceOperationException, ObjectNotFoundException,
            NonUniqueException {
        // getSingleResult throws if no row or more than one row matches; these are turned into the
        // declared exceptions.
        TypedQuery<String> query = em.createNamedQuery(
                "UserProperty.selectValueByUserAndKey",
                String.class);
        query.setParameter("customerId", customerId);
        query.setParameter("userId", userId);
        query.setParameter("propertyKey", propertyKey);
        try {
            return query.getSingleResult();
        } catch (NoResultException e) {
            throw new ObjectNotFoundException("user property " + propertyKey + " not found for user " + userId, e);
        } catch (NonUniqueResultException e) {
            throw new NonUniqueException("user property " + propertyKey + " is not unique for user " + userId, e);
        }
    }

    /**
     * This method deletes the user with all its devices depending on customer
     * property settings user.deletion.behavior.
     *
     * @param modifier name of the modifier
     * @param userToBeDeleted provided object of the user entity.
     */
    protected void deleteConditional(String modifier, User userToBeDeleted) {
        // Each device is handled by the customer property: "delete.device" deletes every device,
        // "decomission.device" decommissions them, and any other value, including a missing one,
        // only unassigns them.
        Customer customer = userToBeDeleted.getCustomer();
            String userDeletionBehavoir = customer.getPropertyValue("user.deletion.behavior");

            boolean deleteAllDevices = "delete.device".equals(userDeletionBehavoir);
            boolean decommissionAllDevices = "decomission.device".equals(userDeletionBehavoir);

            // The filter keeps either every device or none, because the predicate ignores the
            // device and only checks the flag.
            final Set<Device> devicesToDelete = userToBeDeleted.getDevices().stream().filter(device -> deleteAllDevices).collect(Collectors.toSet());

            devicesToDelete.stream().forEach(device -> deleteDevice(modifier, device));
            // Deleted devices are dropped from the collection so the merge below does not bring
            // them back and the later branch skips them.
            userToBeDeleted.getDevices().removeIf(devicesToDelete::contains);

            // After removal this only sees devices that were not deleted; in delete mode that set
            // is empty.
            if (decommissionAllDevices) {
                userToBeDeleted.getDevices().forEach(device -> decommissionDevice(modifier, customer, device));
            } else {
                userToBeDeleted.getDevices().forEach(d -> unassignUserFromDevice(d));
            }

            userToBeDeleted.setUpdatedBy(modifier);
            userToBeDeleted.setUpdateDate(new Date());

            // The merge writes the update info before the remove. The user passed in may be
            // detached, but remove works on the entity as passed.
            em.merge(userToBeDeleted);
            em.remove(userToBeDeleted);
        em
                .createNamedQuery("EventHistory.update_set_user_null_by_user_id")
                .setParameter("param1", userToBeDeleted.getId()).executeUpdate();
    }

    /**
     * Clears only the in-memory link; it is persisted when the device's state is flushed.
     */
    protected void unassignUserFromDevice(Device device) {
        device.setUser(null);
    }

    /**
     * The decommission is recorded as a system transition, with the current time and the user's
     * customer.
     */
    protected void decommissionDevice(String modifier, Customer customer, Device device) {
        deviceDecommissionWizard.decommissionDevice(device.getDeviceId(), new Date(), customer.getCustomerId(), modifier, TransitionCreator.system);
        unassignUserFromDevice(device);
    }

    /**
     * A delete that fails for any reason other than a missing object is retried once. A missing
     * device in either attempt counts as done. A second other failure is rethrown unchecked, which
     * aborts the user deletion.
     */
    protected void deleteDevice(String modifier, Device device) {
        try {
            deviceDao.delete(device.getDeviceId(), modifier, true, false, true);
            // Flushing here makes database errors show up inside this try block, not later at
            // commit.
            em.flush();
        } catch (ObjectNotFoundException one) {
            LOGGER.trace(one);
        } catch (Exception cme) {
            LOGGER.trace(cme);
            try {
                deviceDao.delete(device.getDeviceId(), modifier, true, false, true);
                em.flush();
            } catch(ObjectNotFoundException | NoResultException e) {
                LOGGER.trace(e);
            } catch (Exception e) {
                throw new PersistenceOperationException(COULD_NOT_DELETE_CLOUD_USER_BECAUSE_DELETION_OF_USERS_DEVICE_FAILED, e);
            }
        }
    }

    public DeviceDAO getDeviceDao() {
        return deviceDao;
    }

    public void setDeviceDao(DeviceDAO deviceDao) {
        this.deviceDao = deviceDao;
    }
}
