/*
 * Stateless EJB that reads and changes EventHistory rows through named queries, built on
 * AbstractDAO and run through the debug and exception interceptors. Each query takes named
 * parameters param1, param2 and param3, and the Java code fills in list values for the filters.
 * The class default is NOT_SUPPORTED, so reads run outside a transaction. Every update and delete
 * method switches to REQUIRED, because JPA bulk executeUpdate calls need an active transaction.
 * Results come back as entity lists, as a map keyed by customer, or as a SeverityCountDTO of three
 * counts.
 */
package com.dalvavio.mobilecontrol.server.commons.eventhistory;

import com.dalvavio.mobilecontrol.server.commons.events.EventSeverity;
import com.dalvavio.mobilecontrol.server.commons.interceptors.DaoExceptionInterceptor;
import com.dalvavio.mobilecontrol.server.commons.interceptors.DebugMethodCallInterceptor;
import com.dalvavio.mobilecontrol.server.commons.jpa.AbstractDAO;
import com.dalvavio.mobilecontrol.server.commons.managedobject.ManagedObject;

import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.interceptor.Interceptors;
import javax.persistence.Query;
import javax.persistence.TypedQuery;

import org.apache.commons.collections4.CollectionUtils;

@Stateless
@TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
@Interceptors({DebugMethodCallInterceptor.class, DaoExceptionInterceptor.class})
public class EventHistoryDAO extends AbstractDAO<EventHistory> {

    // Core query behind every listByCustomerId overload; the others only fill in defaults. Each
    // filter is always bound as a list, so "no filter" means binding every allowed value. For
    // example, (5L, 20, null) binds every EventSeverity to param2, [true, false] to param3, and a
    // limit of 20 rows.
    public List<EventHistory> listByCustomerId(Long customerId, int maxResults, Boolean acknowledged, EventSeverity... severities) {

        final TypedQuery<EventHistory> tq = em.createNamedQuery("EventHistory.select_by_customer_id", EventHistory.class);
        tq.setParameter("param1", customerId);

        // Zero or a negative value means no row limit.
        if (maxResults > 0) {
            tq.setMaxResults(maxResults);
        }

        // A null or empty varargs array is treated the same way: every severity matches.
        if (severities == null || severities.length == 0) {
            // no severities defined
            tq.setParameter("param2", Arrays.asList(EventSeverity.values()));
        } else {
            tq.setParameter("param2", Arrays.asList(severities));
        }

        // Null means both acknowledgement states match.
        if (acknowledged == null) {
            // if the parameter is null then we use either true/false
            tq.setParameter("param3", Arrays.<Boolean>asList(true, false));
        } else {
            tq.setParameter("param3", Arrays.<Boolean>asList(acknowledged));
        }

        return tq.getResultList();
    }

    // Returns all events of the customer: no limit, any severity, any acknowledgement state.
    public List<EventHistory> listByCustomerId(Long customerId) {
        return listByCustomerId(customerId, 0, null, EventSeverity.values());
    }

    public List<EventHistory> listByCustomerId(Long customerId, int maxResults) {
        return listByCustomerId(customerId, maxResults, null, EventSeverity.values());
    }

    // No row limit; a null acknowledged matches both states, and null or empty severities match
    // all of them.
    public List<EventHistory> listByCustomerId(Long customerId, Boolean acknowledged, EventSeverity... eventSeverities) {
        return listByCustomerId(customerId, 0, acknowledged, eventSeverities);
    }

    // Matches any acknowledgement state. A call with no severities, such as (id, 5), resolves to
    // the non-varargs two-argument overload instead of this one.
    public List<EventHistory> listByCustomerId(Long customerId, int maxResults, EventSeverity... eventSeverities) {
        return listByCustomerId(customerId, maxResults, null, eventSeverities);
    }

    // Bulk delete through a named query; it bypasses the persistence context, so entities already
    // loaded keep their old state.
    @TransactionAttribute(value = TransactionAttributeType.REQUIRED)
    public void deleteByCustomerId(Long customerId) {
        em.createNamedQuery("EventHistory.delete_by_customer_id").setParameter("param1", customerId).executeUpdate();
    }

    @TransactionAttribute(value = TransactionAttributeType.REQUIRED)
    public void deleteAllByDeviceId(Long deviceId) {
        em.createNamedQuery("EventHistory.delete_by_device_id").setParameter("param1", deviceId).executeUpdate();
    }

    @TransactionAttribute(value = TransactionAttributeType.REQUIRED)
    public void deleteAllByManagedObjectId(Long managedObjectId) {
        em.createNamedQuery("EventHistory.delete_all_by_managed_object_id").setParameter("param1", managedObjectId).executeUpdate();
    }

    // Marks the given events acknowledged for the customer in one bulk update.
    @TransactionAttribute(value = TransactionAttributeType.REQUIRED)
    public void setAcknowledged(Long customerId, Collection<Long> eventHistoryIds) {
        
        // A null or empty id list returns without running the update, so the query never receives
        // an empty list.
        if (CollectionUtils.isEmpty(eventHistoryIds)) {
            return;
        }

        final Query tq = em.createNamedQuery("EventHistory.update_set_acknowleged");
        tq.setParameter("param1", customerId);
        tq.setParameter("param2", eventHistoryIds);
        tq.executeUpdate();
    }

    // Reads a single row of three counts. The casts and the constructor order fix the row layout
    // as low, medium, high, and a null element would fail when unboxed to long.
    public SeverityCountDTO countSeveriesByCustomerId(Long customerId) {
        final TypedQuery<Object[]> tq = em.createNamedQuery("EventHistory.count_by_severity", Object[].class);
        tq.setParameter("param1", customerId);

        final Object[] result = tq.getSingleResult();
        return new SeverityCountDTO((Long) result[0], (Long) result[1], (Long) result[2]);
    }
    
    // reportedAt is a Long, so the threshold is bound as epoch milliseconds; thresholdDate must
    // not be null.
    @TransactionAttribute(value = TransactionAttributeType.REQUIRED)
    public void deleteByReportedAtLessThan(Date thresholdDate) {
        em.createNamedQuery("EventHistory.delete_all_by_reported_at_less_than").setParameter("param1", thresholdDate.getTime()).executeUpdate();
    }
    
    // Returns a lazy reference without loading the row; a missing id only surfaces when the
    // reference is first accessed.
    public ManagedObject getProfileReference(Long profileId) {
        return em.getReference(ManagedObject.class, profileId);
    }

    @Override
    protected Class<EventHistory> getType() {
        return EventHistory.class;
    }

    // Holds the three per-severity counts returned by countSeveriesByCustomerId.
    public static class SeverityCountDTO {

        private long low;
        private long medium;
        private long high;

        public SeverityCountDTO(long low, long medium, long high) {
            super();
            this.low = low;
            this.medium = medium;
            this.high = high;
        }

        public long getLow() {
            return low;
        }

        public long getMedium() {
            return medium;
        }

        public long getHigh() {
            return high;
        }
    }

    // Groups matching events by customer id, with each query row shaped as [customer id, event].
    // Customers that have no rows are absent from the map. A null or empty id list returns an
    // empty map without querying.
    public Map<Long, List<EventHistory>> listByCustomerIdsAndCustomerPropertyEventHistoryAdminMail(List<Long> customerIds) {

        if (CollectionUtils.isEmpty(customerIds)) {
            return new HashMap<>();
        }

        final TypedQuery<Object[]> tq = em.createNamedQuery("EventHistory.select_by_customer_ids_and_customer_property_eventhistory_adminmail", Object[].class);
        tq.setParameter("param1", customerIds);
        // The two severity lists feed separate query parameters: one holds HIGH and MEDIUM, the
        // other also adds LOW.
        tq.setParameter("param2", Arrays.asList(EventSeverity.HIGH, EventSeverity.MEDIUM));
        tq.setParameter("param3", Arrays.asList(EventSeverity.HIGH, EventSeverity.MEDIUM, EventSeverity.LOW));

        final List<Object[]> rawResult = tq.getResultList();

        if (CollectionUtils.isEmpty(rawResult)) {
            return new HashMap<>();
        }

        // groupingBy keeps the query's row order within each customer's list.
        return rawResult.stream().collect(
                Collectors.groupingBy(o -> (Long) o[0], Collectors.mapping(o -> (EventHistory) o[1], Collectors.toList())));
    }
    
    // Clears the user reference on all of the customer's events in one bulk update.
    @TransactionAttribute(value = TransactionAttributeType.REQUIRED)
    public void updateEventHistorySetUserNullByCustomer(Long customerId) {
        final Query tq = em.createNamedQuery("EventHistory.update_set_user_null_by_customer_id");
        tq.setParameter("param1", customerId);
        tq.executeUpdate();
    }
}
