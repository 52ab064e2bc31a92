/*
 * Stateless EJB data access for AppleDepDevice rows, built on AbstractDAO, with every call passing
 * through the debug and exception interceptors listed on the class. Reads use the named queries
 * declared on the entity. Writes go through the base class's insert/update-info and merge helpers.
 * Profile assignment works in three steps: resolve a profile by UUID for the customer, load the
 * matching devices by serial number, then set profile, status and times on each device and merge
 * it. The class also upserts customer properties and bulk-deletes a customer's rows.
 */
package com.dalvavio.mobilecontrol.server.commons.appledep;

import com.dalvavio.mobilecontrol.server.commons.customer.Customer;
import com.dalvavio.mobilecontrol.server.commons.customer.CustomerProperty;
import com.dalvavio.mobilecontrol.server.commons.customer.CustomerPropertyPK;
import com.dalvavio.mobilecontrol.server.commons.customer.CustomerPropertyType;
import com.dalvavio.mobilecontrol.server.commons.exception.ConcurrentModificationException;
import com.dalvavio.mobilecontrol.server.commons.exception.ObjectNotFoundException;
import com.dalvavio.mobilecontrol.server.commons.exception.PersistenceOperationException;
import com.dalvavio.mobilecontrol.server.commons.interceptors.DaoExceptionInterceptor;
import com.dalvavio.mobilecontrol.server.commons.interceptors.DebugMethodCallInterceptor;
import com.dalvavio.mobilecontrol.server.commons.interceptors.ObscureToLog;
import com.dalvavio.mobilecontrol.server.commons.jpa.AbstractDAO;

import java.util.Collections;
import java.util.Date;
import java.util.List;

import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.interceptor.Interceptors;
import javax.persistence.NoResultException;
import javax.persistence.Query;
import javax.persistence.TypedQuery;

import org.apache.commons.collections4.CollectionUtils;
import org.jboss.logging.Logger;

/**
 * The NOT_SUPPORTED class default makes any method without its own attribute, such as list, run
 * outside a transaction and suspend the caller's transaction.
 */
@Stateless
@TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
@Interceptors({DebugMethodCallInterceptor.class, DaoExceptionInterceptor.class})
public class AppleDepDeviceDAO extends AbstractDAO<AppleDepDevice> {
    private static final Logger LOGGER_SUB = Logger.getLogger(AppleDepDeviceDAO.class);

    // A null serial returns null without querying. Because serial and customer form the primary
    // key, at most one row can match, and an empty result is caught and turned into null.
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public AppleDepDevice findBySerialNumberAndCustomerId(String serialNumber, Long customerId)
            throws PersistenceOperationException {
        if (serialNumber == null) {
            return null;
        }
        try {
            TypedQuery<AppleDepDevice> tq =
                    em.createNamedQuery(AppleDepDevice.NQ_GET_BY_SERIAL_NUMBER_AND_CUSTOMERID, AppleDepDevice.class);
            tq.setParameter("param1", serialNumber);
            tq.setParameter("param2", customerId);
            return tq.getSingleResult();
        } catch (NoResultException e) {
            LOGGER_SUB.trace(e);
        }
        return null;
    }

    // Runs without a transaction under the class default; a customer with no rows yields an empty
    // list.
    public List<AppleDepDevice> list(final Long customerId) throws PersistenceOperationException {
        TypedQuery<AppleDepDevice> tq = em.createNamedQuery(AppleDepDevice.NQ_SELECT_ALL_BY_CUSTOMERID, AppleDepDevice.class);
        tq.setParameter("param1", customerId);
        return tq.getResultList();
    }

    // Insert info is set only while the insert date is still null, which is the first save; update
    // info and the merge are applied on every call.
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public AppleDepDevice save(AppleDepDevice appleDepDevice, @ObscureToLog String modifier)
            throws PersistenceOperationException, ConcurrentModificationException, ObjectNotFoundException {

        if (appleDepDevice.getInsertDate() == null) {
            setInsertInfo(appleDepDevice, modifier);
        }
        return setUpdateInfoAndMerge(appleDepDevice, modifier);
    }

    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    protected List<AppleDepDevice> listBySerialNumbersAndCustomerId(List<String> serialNumbers, Long customerId) {
        // Skips the IN query entirely for an empty list and returns an immutable empty list. A
        // null list is not checked and fails at this line.
        if (serialNumbers.isEmpty()) {
            return Collections.emptyList();
        }
        TypedQuery<AppleDepDevice> tq =
                em.createNamedQuery(AppleDepDevice.NQ_SELECT_ALL_BY_SERIAL_NUMBERS_AND_CUSTOMERID, AppleDepDevice.class);
        tq.setParameter("param1", serialNumbers);
        tq.setParameter("param2", customerId);
        return tq.getResultList();
    }

    // REQUIRES_NEW commits the delete independently of any caller transaction. The count of
    // deleted rows is returned. As a JPQL bulk delete, it does not update entities already loaded
    // in the persistence context.
    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    public int deleteAllForCustomer(final Customer customer) throws PersistenceOperationException {
        Query query;

        query = em.createNamedQuery(AppleDepDevice.NQ_DELETE_ALL_BY_CUSTOMERID);
        query.setParameter("param1", customer.getCustomerId());
        return query.executeUpdate();
    }

    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public void assignProfileToDevices(String depProfileUuid, List<String> serialNumbersDepDevices, Long customerId,
            @ObscureToLog String modifier) throws PersistenceOperationException, ConcurrentModificationException,
            ObjectNotFoundException {
        // Stays null to mean "remove the profile" unless the lookup below finds one.
        AppleDepProfile appleDepProfile = null;

        // A null or empty serial list returns before any query runs.
        if (CollectionUtils.isEmpty(serialNumbersDepDevices)) {
            return;
        }

        // Looks up the profile with a named query from AppleDepProfile and takes the first result.
        // If the UUID is unknown for this customer, the profile stays null, so the devices are
        // marked "removed" just as in an explicit removal.
        if (depProfileUuid != null) {
            TypedQuery<AppleDepProfile> tq = em.createNamedQuery("AppleDepProfile.getByUUID", AppleDepProfile.class);
            tq.setParameter("param1", depProfileUuid);
            tq.setParameter("param2", customerId);
            List<AppleDepProfile> resultList = tq.getResultList();
            if (!resultList.isEmpty()) {
                appleDepProfile = resultList.get(0);
            }
        }

        // Serials with no row for this customer are skipped without error.
        List<AppleDepDevice> devicesToBeAssigned = listBySerialNumbersAndCustomerId(serialNumbersDepDevices, customerId);
        for (AppleDepDevice depDevice : devicesToBeAssigned) {
            depDevice.setDepProfile(appleDepProfile);
            // With a profile found, a device becomes "assigned" with the current time; with none,
            // it becomes "removed" with a null assign time. The push time is cleared in both
            // cases.
            String profileStatus = appleDepProfile == null ? "removed" : "assigned";
            Date profileAssignTime = appleDepProfile == null ? null : new Date();
            depDevice.setProfileStatus(profileStatus);
            depDevice.setProfileAssignTime(profileAssignTime);
            depDevice.setProfilePushTime(null);
            // Each device is merged one by one inside the same REQUIRED transaction, so a failure
            // partway through rolls back the whole batch.
            mergeWithUpdateInfoAndExceptionHandling(depDevice, modifier);
        }
    }

    /**
     * Removes the profile from the given devices in a new transaction.
     */
    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    public void removeProfileFromDevices(List<String> serialNumbersDepDevices, Long customerId,
            @ObscureToLog String modifier) throws PersistenceOperationException, ConcurrentModificationException,
            ObjectNotFoundException {
        // This is a plain self-call, so the container does not apply assignProfileToDevices'
        // REQUIRED attribute or the interceptors again. The work runs in the new transaction
        // started for this method.
        assignProfileToDevices(null, serialNumbersDepDevices, customerId, modifier);
    }

    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public void setCustomerProperty(Long customerId, String propKey, String propValue)
            throws PersistenceOperationException, ConcurrentModificationException {

        // The property's key is the pair of customer id and property key, so repeated calls with
        // the same pair update a single row.
        CustomerPropertyPK id = new CustomerPropertyPK();
        id.setCustomerId(customerId);
        id.setPropertyKey(propKey);

        CustomerProperty prop = em.find(CustomerProperty.class, id);
        if (prop == null) {
            prop = new CustomerProperty();
            // getReference links the customer by id without loading it. New properties are always
            // typed internal, while existing ones keep their type and get only a new value.
            prop.setCustomer(em.getReference(Customer.class, customerId));
            prop.setValue(propValue);
            prop.setPropertyKey(propKey);
            prop.setType(CustomerPropertyType.internal);
            em.persist(prop);
        } else {
            prop.setValue(propValue);
            em.merge(prop);
        }
    }

    /**
     * deletes a DEP devices by customer id without any housekeeping
     */
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public void deleteByCustomerId(final long customerId) {
        // Uses the same JPQL as deleteAllForCustomer, but binds :customerId, joins the caller's
        // transaction and discards the row count.
        final Query appleDepDevicesQuery = em.createNamedQuery(AppleDepDevice.NQ_DELETE_BY_CUSTOMER_ID);
        appleDepDevicesQuery.setParameter("customerId", customerId);
        appleDepDevicesQuery.executeUpdate();
    }

    @Override
    protected Class<AppleDepDevice> getType() {
        // Tells the generic AbstractDAO base which entity class this DAO handles.
        return AppleDepDevice.class;
    }
}
