/*
 * Reads dashboard statistics from the database as a stateless EJB that runs outside any
 * transaction, and every business call passes through a debug-call interceptor and a DAO-exception
 * interceptor. Every method except the event-history one builds a named JPA query on the injected
 * EntityManager, binds its filter values (usually including the customer ID) and returns a single
 * count or a result list. Event-history severity counts are delegated to the injected
 * EventHistoryDAO instead. The methods share no mutable state, so they can be called in any order,
 * but each named query must declare exactly the parameters its method binds.
 */
package com.dalvavio.mobilecontrol.server.adminui.dashboard;

import com.dalvavio.mobilecontrol.server.commons.device.ComplianceViolationSeverity;
import com.dalvavio.mobilecontrol.server.commons.device.DeviceOwner;
import com.dalvavio.mobilecontrol.server.commons.device.ManagementType;
import com.dalvavio.mobilecontrol.server.commons.device.SSPState;
import com.dalvavio.mobilecontrol.server.commons.devicegroup.DeviceGroup;
import com.dalvavio.mobilecontrol.server.commons.eventhistory.EventHistoryDAO;
import com.dalvavio.mobilecontrol.server.commons.interceptors.DaoExceptionInterceptor;
import com.dalvavio.mobilecontrol.server.commons.interceptors.DebugMethodCallInterceptor;
import com.dalvavio.mobilecontrol.server.commons.os.Os;
import com.dalvavio.mobilecontrol.server.commons.os.OsPlatform;

import java.time.ZonedDateTime;
import java.util.Date;
import java.util.List;

import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.inject.Inject;
import javax.interceptor.Interceptors;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.persistence.TypedQuery;

/**
 * Bean to get data from the database; the database connection is created by this interface JPA
 */
@Stateless
@TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
@Interceptors(
    {
        // Class-level interceptors wrap every business method of the bean, in the order listed.
        DebugMethodCallInterceptor.class,
        DaoExceptionInterceptor.class
    })
public class DashboardDataGrabber
{
    // Injected by the container; because of NOT_SUPPORTED, each query runs without an active
    // transaction.
    @PersistenceContext
    private EntityManager em;

    @Inject
    private EventHistoryDAO eventHistoryDAO;

    /**
     * Init
     */
    public DashboardDataGrabber()
    {
    }

    /**
     * Count all devices for given customer
     *
     * @param customerId customer ID
     * @return number of devices
     */
    public Number countDevices(final Long customerId)
    {
        TypedQuery<Number> tq = em.createNamedQuery("Device.count", Number.class);
        tq.setParameter("param1", customerId);
        // getSingleResult throws NoResultException or NonUniqueResultException unless the query
        // yields exactly one row, so the named query must always produce one.
        return tq.getSingleResult();
    }

    /**
     * Count devices by managed state for given customer
     *
     * @param customerId customer ID
     * @param managed    managed state
     * @return number of devices
     */
    public Number countDevicesByManagedState(final Long customerId, final Boolean managed)
    {
        TypedQuery<Number> tq;

        // Unboxing the Boolean means a null managed value throws NullPointerException; true and
        // false each pick a separate named query rather than binding the state as a parameter.
        if(managed)
        {
            tq = em.createNamedQuery("Device.countOfManaged", Number.class);
        }
        else
        {
            tq = em.createNamedQuery("Device.countOfNotManaged", Number.class);
        }

        tq.setParameter("param1", customerId);
        return tq.getSingleResult();
    }

    // Counts the customer's central-export device mappings by last-seen date, binding a window
    // that runs from fromDate up to the moment of the call as the query's from and to parameters.
    public Number countCentralExportDeviceMigrationsByLastSeenDate(final Long customerId, final ZonedDateTime fromDate)
    {
        TypedQuery<Number> tq = em.createNamedQuery(
            "CentralExportDeviceMapping.NQ_COUNT_BY_LAST_SEEN_DATE_BY_CUSTOMER",
            Number.class
        );

        // Converting through the instant drops the zone, so 10:00 at UTC+2 and 08:00 UTC bind the
        // same Date.
        tq.setParameter("from", Date.from(fromDate.toInstant()));
        // The upper bound is taken fresh on each call, so two calls with the same fromDate can
        // cover different windows.
        tq.setParameter("to", new Date());
        tq.setParameter("customerId", customerId);
        return tq.getSingleResult();
    }

    /**
     * Count devices by compliant state for given customer
     *
     * @param customerId customer ID
     * @param state      compliant state
     * @return number of devices
     */
    public Number countDevicesByCompliantState(final Long customerId, final Boolean state)
    {
        TypedQuery<Number> tq = em.createNamedQuery("Device.countByCompliantState", Number.class);
        tq.setParameter("param1", customerId);
        // The state is bound as a parameter on a single query, unlike the managed-state count,
        // which switches between two queries.
        tq.setParameter("param2", state);
        return tq.getSingleResult();
    }

    /**
     * Return number of devices by platform for given customer
     *
     * @param customerId customer ID
     * @param platform   platform
     * @return number of devices
     */
    public Number countDevicesByPlatform(final Long customerId, final OsPlatform platform)
    {
        TypedQuery<Number> tq = em.createNamedQuery("Device.countByPlatform", Number.class);
        tq.setParameter("param1", customerId);
        tq.setParameter("param2", platform);
        return tq.getSingleResult();
    }

    /**
     * Return number of devices of platform and by managed state for given customer
     *
     * @param customerId customer ID
     * @param platform   platform
     * @param managed    managed state
     * @return number of devices
     */
    public Number countDevicesByPlatformAndManagedState(final Long customerId, final OsPlatform platform,
        final Boolean managed)
    {
        TypedQuery<Number> tq;

        // Same rule as the managed-state count: a null managed value fails when unboxed.
        if(managed)
        {
            tq = em.createNamedQuery("Device.countByPlatformAndManaged", Number.class);
        }
        else
        {
            tq = em.createNamedQuery("Device.countByPlatformAndNotManaged", Number.class);
        }

        tq.setParameter("param1", customerId);
        tq.setParameter("param2", platform);
        return tq.getSingleResult();
    }

    public Number countDevicesByPlatformAndCompliantState(final Long customerId, final OsPlatform platform,
        final Boolean state)
    {
        TypedQuery<Number> tq;
        // Compliance is bound as param3 on one query, while the managed variant above chooses
        // between two queries.
        tq = em.createNamedQuery("Device.countByPlatformAndCompliantState", Number.class);

        tq.setParameter("param1", customerId);
        tq.setParameter("param2", platform);
        tq.setParameter("param3", state);
        return tq.getSingleResult();
    }

    /**
     * Returns a list of all available {@link Os}s for given {@link OsPlatform} platform
     *
     * @param platform the platform to search for
     * @return List with {@link Os}s
     */
    public List<Os> osByPlatform(final OsPlatform platform)
    {
        // Binds only the platform, so the list is not narrowed to any customer.
        TypedQuery<Os> tq = em.createNamedQuery("Os.selectAllForPlatform", Os.class);
        tq.setParameter("param1", platform);
        return tq.getResultList();
    }

    /**
     * Return number of devices of given Os for given customer
     *
     * @param customerId    customer ID
     * @param os            Os to search for
     * @return number of devices
     */
    public Number countByOs(final Long customerId, final Os os)
    {
        TypedQuery<Number> osTq = em.createNamedQuery("Device.countByOs", Number.class);

        osTq.setParameter("param1", customerId);
        // Dereferences os, so a null Os throws NullPointerException; only its ID is bound, not the
        // entity.
        osTq.setParameter("param2", os.getOsId());

        return osTq.getSingleResult();
    }

    // Loads the customer's device groups; each one can then be passed to countByDeviceGroup.
    public List<DeviceGroup> deviceGroupsOfCustomer(final Long customerId)
    {
        TypedQuery<DeviceGroup> tq = em.createNamedQuery("DeviceGroup.selectAll", DeviceGroup.class);
        tq.setParameter("param1", customerId);

        return tq.getResultList();
    }

    public Long countByDeviceGroup(final DeviceGroup deviceGroup)
    {
        // Typed as Long rather than Number, and bound only to the group's ID with no customer ID;
        // a null group throws NullPointerException.
        TypedQuery<Long> groupTq = em.createNamedQuery("Device.countByGroup", Long.class);
        groupTq.setParameter("param1", deviceGroup.getDeviceGroupId());

        return groupTq.getSingleResult();
    }

    public Number countDevicesByProperty(final String prop, final String value, final Long customerId)
    {
        // The property name and its value are both query parameters, so this one named query
        // serves any property; the customer ID comes last as param3.
        TypedQuery<Number> tq = em.createNamedQuery("Device.countByPropertyAndCustomerId", Number.class);
        tq.setParameter("param1", prop);
        tq.setParameter("param2", value);
        tq.setParameter("param3", customerId);
        return tq.getSingleResult();

    }

    public Number countDevicesBySspState(final SSPState sspState, final Long customerId)
    {
        // Named query lookup is case-sensitive, so this lowercase-prefixed name must match its
        // definition exactly. Here and in the severity, ownership and management-type counts, the
        // filter is param1 and the customer ID is param2, the reverse of the earlier methods.
        TypedQuery<Number> sspTq = em.createNamedQuery("device.selectBySspStateAndCustomerId", Number.class);
        sspTq.setParameter("param1", sspState);
        sspTq.setParameter("param2", customerId);

        return sspTq.getSingleResult();
    }

    public Number countDevicesByComplianceViolationSeverity(final ComplianceViolationSeverity complianceViolationSeverity, final Long customerId)
    {
        TypedQuery<Number> sspTq = em.createNamedQuery("Device.countByComplianceViolationSeverity", Number.class);
        sspTq.setParameter("param1", complianceViolationSeverity);
        sspTq.setParameter("param2", customerId);

        return sspTq.getSingleResult();
    }

    public Number countDevicesByOwnership(final DeviceOwner owner, final Long customerId)
    {
        TypedQuery<Number> ownerTq = em.createNamedQuery("Device.countByOwnership", Number.class);
        ownerTq.setParameter("param1", owner);
        ownerTq.setParameter("param2", customerId);

        return ownerTq.getSingleResult();
    }

    public EventHistoryDAO.SeverityCountDTO countEventHistorySeverities(final Long customerId)
    {
        // Bypasses the EntityManager and returns the DAO's severity-count object unchanged.
        return eventHistoryDAO.countSeveriesByCustomerId(customerId);
    }


    public Number countDevicesByManagementType(final ManagementType type, final Long customerId)
    {
        TypedQuery<Number> devicesTq;
        // The management type is bound as param1 and the customer as param2, matching the SSP,
        // severity and ownership counts.
        devicesTq = em.createNamedQuery("Device.count_devices_of_specific_managementtype_by_customer", Number.class);

        devicesTq.setParameter("param1", type);
        devicesTq.setParameter("param2", customerId);

        return devicesTq.getSingleResult();
    }

    public Number countFullyManagedDevices(final Long customerId)
    {
        TypedQuery<Number> fullyManagedTq;
        // Binds only the customer ID; which devices count as fully managed is decided entirely
        // inside the named query.
        fullyManagedTq = em.createNamedQuery("Device.count_fully_managed_devices_by_customer", Number.class);

        fullyManagedTq.setParameter("param1", customerId);

        return fullyManagedTq.getSingleResult();
    }

    public Number countComDevices(final Long customerId)
    {
        TypedQuery<Number> fullyManagedTq;
        // Same shape as the fully managed count, differing only in the named query it uses.
        fullyManagedTq = em.createNamedQuery("Device.count_com_devices_by_customer", Number.class);

        fullyManagedTq.setParameter("param1", customerId);

        return fullyManagedTq.getSingleResult();
    }
}
