package com.dalvavio.mobilecontrol.server.commons.appledep;

import com.dalvavio.mobilecontrol.server.commons.customer.Customer;
import com.dalvavio.mobilecontrol.server.commons.devicegroup.DeviceGroup;
import com.dalvavio.mobilecontrol.server.commons.devicegroup.DeviceGroupDAO;
import com.dalvavio.mobilecontrol.server.commons.exception.ConcurrentModificationException;
import com.dalvavio.mobilecontrol.server.commons.exception.NonUniqueException;
import com.dalvavio.mobilecontrol.server.commons.exception.ObjectNotFoundException;
import com.dalvavio.mobilecontrol.server.commons.exception.PersistenceOperationException;
import com.dalvavio.mobilecontrol.server.commons.interceptors.DaoExceptionInterceptor;
import com.dalvavio.mobilecontrol.server.commons.interceptors.DebugMethodCallInterceptor;
import com.dalvavio.mobilecontrol.server.commons.interceptors.ObscureToLog;
import com.dalvavio.mobilecontrol.server.commons.jpa.AbstractDAO;
import com.dalvavio.mobilecontrol.server.commons.managedobject.taskbundle.TaskBundle;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.inject.Inject;
import javax.interceptor.Interceptors;
import javax.persistence.Query;
import javax.persistence.TypedQuery;

import org.apache.commons.collections4.CollectionUtils;
import org.jboss.logging.Logger;

/**
 * This class handles access to dep profiles.
 */
@Stateless
@TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
@Interceptors({DebugMethodCallInterceptor.class, DaoExceptionInterceptor.class})
public class AppleDepProfileDAO extends AbstractDAO<AppleDepProfile> {

    private static final Logger LOGGER_SUB = Logger.getLogger(AppleDepProfileDAO.class);

    @Inject
    private DeviceGroupDAO deviceGroupDAO;

    @Inject
    private AppleDepDeviceDAO appleDepDeviceDAO;


    /**
     * Search by a profile uuid.
     *
     * @param uuid the given profile uuid
     * @param customerId the customer id
     * @return the dep profile for that given profile uuid, or null if none was found
     */
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public AppleDepProfile findByUUID(final String uuid, final Long customerId) {
        // A null uuid skips the query and returns null directly.
        if (uuid != null) {
            try {
                // Any query failure, including no row or more than one row, is logged at debug
                // level and turns into a null return, so callers cannot tell "not found" from
                // "lookup failed".
                final TypedQuery<AppleDepProfile> tq = em.createNamedQuery("AppleDepProfile.getByUUID", AppleDepProfile.class);
                tq.setParameter("param1", uuid);
                tq.setParameter("param2", customerId);
                return tq.getSingleResult();
            } catch (final Exception e) {
                LOGGER_SUB.debug(e);
            }
        }
        return null;
    }

    /**
     * Retrieve all dep profiles of a customer
     *
     * @param customerId
     * @return List of Dep profiles
     * @throws PersistenceOperationException
     */
    public List<AppleDepProfile> list(final Long customerId) throws PersistenceOperationException {
        final TypedQuery<AppleDepProfile> tq = em.createNamedQuery("AppleDepProfile.selectAllByCustomer", AppleDepProfile.class);
        tq.setParameter("customerId", customerId);
        return tq.getResultList();
    }

    /**
     * Persists or merges the given dep profile.
     * <p>
     * If device group is null, the first device group of the given customers device group list
     * will be selected.
     *
     * @param appleDepProfile the dep profile to save
     * @param modifier     the user who modifies the managed object
     * @return the managed object after persist or merge
     * @throws PersistenceOperationException
     * @throws ConcurrentModificationException
     * @throws ObjectNotFoundException
     */
    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    public AppleDepProfile save(final AppleDepProfile appleDepProfile, @ObscureToLog final String modifier)
            throws PersistenceOperationException, ConcurrentModificationException, ObjectNotFoundException {

        /* get first device group
         * it could be null or the device group has been removed
         */
        if (appleDepProfile.getDeviceGroup() == null) {
            // Only when no group is set, the profile falls back to element 0 of the customer's
            // device group list; if that list is empty, get(0) throws IndexOutOfBoundsException
            // before anything is persisted.
            appleDepProfile.setDeviceGroup(deviceGroupDAO.list(appleDepProfile.getCustomer().getCustomerId()).get(0));
        }

        // Runs in a new transaction of its own, so the persist or merge commits independently of
        // any caller's transaction.
        return super.persistOrMerge(appleDepProfile, modifier);
    }

    /**
     * Save dep profile within a running transaction.
     *
     * @param appleDepProfile
     * @param modifier
     * @return saved appleDepProfile
     * @throws PersistenceOperationException
     * @throws ConcurrentModificationException
     * @throws ObjectNotFoundException
     */
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public AppleDepProfile saveInRunningTranscation(final AppleDepProfile appleDepProfile, @ObscureToLog final String modifier)
            throws PersistenceOperationException, ConcurrentModificationException, ObjectNotFoundException {

        // This call goes through "this" and not the container proxy, so the REQUIRES_NEW on save
        // does not apply here and the work joins the caller's running transaction.
        return save(appleDepProfile, modifier);
    }

    /**
     * Load a customer by id.
     *
     * @param customerId The customer Id
     * @return Customer object
     */
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public Customer loadCustomer(final Long customerId) throws PersistenceOperationException {
        // Returns null when no customer has this id.
        return em.find(Customer.class, customerId);
    }

    /**
     * Retrieve all dep profile of a customer.
     *
     * @param customerId The customer Id
     * @return all profiles as list
     */
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public List<AppleDepProfile> listByCustomer(final Long customerId) throws PersistenceOperationException {
        // Uses the same named query as list(); the difference is that this one is marked SUPPORTS,
        // so it joins a caller's transaction when there is one.
        final TypedQuery<AppleDepProfile> tq = em.createNamedQuery("AppleDepProfile.selectAllByCustomer", AppleDepProfile.class);
        tq.setParameter("customerId", customerId);
        return tq.getResultList();
    }

    /**
     * Delete a profile with save the information about remove the device assignment.
     * Set Device profile to <code>null</code> and remove all information later.
     * <p>
     * !!! After calling this method, the apple dep device should be send to the dep service !!!
     *
     * @param profile
     * @param userName
     * @throws PersistenceOperationException
     * @throws ConcurrentModificationException
     * @throws ObjectNotFoundException
     */
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public void delete(final AppleDepProfile profile, final String userName)
            throws PersistenceOperationException, ConcurrentModificationException, ObjectNotFoundException {

        // need a merged object
        final AppleDepProfile toBeDeleted = em.find(AppleDepProfile.class, profile.getProfileId());
        // A profile that no longer exists in the database is a silent no-op rather than an error.
        if (toBeDeleted != null) {
            // Each assigned device is detached and marked "removed" before the profile itself is
            // removed, so that no device still references a deleted profile.
            for (final AppleDepDevice depDevice : toBeDeleted.getDepDevices()) {
                // set profile to null and remove remaining
                depDevice.setDepProfile(null);
                // status is set to removed because the assigned profile is removed
                depDevice.setProfileStatus("removed");
                depDevice.setProfileAssignTime(null);
                depDevice.setProfilePushTime(null);
                // Device updates go through the device DAO, so each one gets the same modifier
                // bookkeeping as a normal device save.
                appleDepDeviceDAO.save(depDevice, userName);
            }

            // Records the modifier on the profile before removal, so the last update info names
            // the deleting user.
            setUpdateInfo(toBeDeleted, userName);
            em.remove(toBeDeleted);
        }
    }

    /**
     * Select all devices assigned to the given profile and return as Set.
     * ID of profile is needed only.
     *
     * @param profile dep profile with given ID
     * @return all devices as a set for this profile
     */
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public Set<AppleDepDevice> getAssignedDevices(final AppleDepProfile profile) throws PersistenceOperationException {
        // A missing profile makes fullProfile null and the resulting exception is caught, so
        // callers get an empty set rather than an error.
        try {
            final AppleDepProfile fullProfile = em.find(AppleDepProfile.class, profile.getProfileId());
            final Set<AppleDepDevice> rtnList = fullProfile.getDepDevices();
            // initialize the lazy collection
            rtnList.size();
            return rtnList;
        } catch (final Exception e) {
            LOGGER_SUB.error(e);
        }

        // Fallback for any failure above; a fresh mutable set, not the profile's collection.
        return new HashSet<>();
    }

    /**
     * Select the count of all assigned devices from DB for a dep profile.
     *
     * @param profileUUID the uuid of the dep profile
     * @return count of assigned devices
     */
    public Number countDevices(final String profileUUID) throws PersistenceOperationException {
        final TypedQuery<Number> tq = em.createNamedQuery("AppleDepDevice.countByProfile", Number.class);
        tq.setParameter("param1", profileUUID);
        // getSingleResult on a count query always yields exactly one row, 0 when no device has
        // this profile uuid.
        return tq.getSingleResult();
    }

    /**
     * Select the apple dep server token from customer properties.
     *
     * @param customerId
     * @return server token
     * @throws PersistenceOperationException
     * @throws ObjectNotFoundException
     * @throws NonUniqueException
     */
    public String getServerToken(final Long customerId) throws PersistenceOperationException, ObjectNotFoundException, NonUniqueException {
        final TypedQuery<String> cpTq = em.createNamedQuery("CustomerProperty.selectValueByCustomerAndKey", String.class);
        cpTq.setParameter("param1", customerId);
        // The token is stored as a customer property under this fixed key; no row for the key, or
        // more than one, makes getSingleResult throw.
        cpTq.setParameter("param2", "apple.dep.serverToken");
        return cpTq.getSingleResult();
    }

    @Override
    protected Class<AppleDepProfile> getType() {
        return AppleDepProfile.class;
    }

    /**
     * Counts the number of device profiles which are associated with the given TaskBundle
     *
     * @param taskBundle The TaskBundle to which the profiles are associated with
     * @return The number of associated profiles
     */
    public Number countProfilesWithReferencedTaskBundle(final TaskBundle taskBundle) throws PersistenceOperationException {
        // Counts through the device query by task bundle id, and uses getId(), while
        // listByReferencedTaskBundle filters on getManagedObjectId().
        final TypedQuery<Number> tq = em.createNamedQuery("AppleDepDevice.countByTaskBundleId", Number.class);
        tq.setParameter("param1", taskBundle.getId());
        return tq.getSingleResult();
    }

    /**
     * Retrieves a list of all apple device profiles which are parameterized with the given taskbundle
     *
     * @param taskBundle The retrieved apple device profiles which are associated with that taskbundle
     * @return The associated apple device profiles
     */
    public List<AppleDepProfile> listByReferencedTaskBundle(final TaskBundle taskBundle) throws PersistenceOperationException {

        // A task bundle that has no managed object id cannot be referenced yet, so the query is
        // skipped.
        if (taskBundle.getManagedObjectId() == null) {
            return Collections.emptyList();
        }

        final TypedQuery<AppleDepProfile> tqDep = em.createNamedQuery("AppleDepProfile.selectAllByTaskBundleId", AppleDepProfile.class);
        tqDep.setParameter("param1", taskBundle.getManagedObjectId());
        return tqDep.getResultList();
    }

    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public void deleteByCustomerId(final long customerId) {
        // Bulk JPQL delete: it bypasses the persistence context and entity callbacks, and does not
        // touch the assigned devices the way delete() does.
        final Query appleDepProfilesQuery = em.createNamedQuery("AppleDepProfile.deleteByCustomerId");
        appleDepProfilesQuery.setParameter("customerId", customerId);
        appleDepProfilesQuery.executeUpdate();
    }

    /**
     * Counts all AppeDepProfile objects which exist with the given customer id and are associated with the given
     * task bundle managed object ids.
     */
    public int countTaskBundleByCustomerIdAndTaskBundleIds(final Long customerOwnerId, final Set<Long> taskBundleIds) {

        // Null or empty id sets return 0 without a query, since an empty IN list is not valid in
        // every database.
        if (CollectionUtils.isEmpty(taskBundleIds)) {
            return 0;
        }

        final TypedQuery<Long> tq = em.createNamedQuery("AppleDepProfile.count_by_customerid_and_taskbundle_managedobject_id", Long.class);
        tq.setParameter("param1", customerOwnerId);
        tq.setParameter("param2", taskBundleIds);
        // The count arrives as Long and is narrowed to int; this is only exact below
        // Integer.MAX_VALUE.
        return tq.getSingleResult().intValue();
    }

    /**
     * Replaces all occurrences of the given assigned task bundle id with the new given one in the
     * AppleDepProfile objects of the given customer.
     *
     * @return the number of updated objects
     */
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public int updateTaskBundleByCustomerIdAndTaskBundleId(final Long customerOwnerId,
            final Long assignedTaskBundleId,
            final Long newTaskBundleId) {

        // Bulk update; entities already loaded in the persistence context are not refreshed and
        // keep the old task bundle.
        final Query tq = em.createNamedQuery("AppleDepProfile.update_by_customerid_and_taskbundle_managedobject_id");
        tq.setParameter("param1", customerOwnerId);
        tq.setParameter("param2", newTaskBundleId);
        // The parameter order differs from the argument order: param2 is the new id and param3 is
        // the id being replaced.
        tq.setParameter("param3", assignedTaskBundleId);
        return tq.executeUpdate();
    }
}
