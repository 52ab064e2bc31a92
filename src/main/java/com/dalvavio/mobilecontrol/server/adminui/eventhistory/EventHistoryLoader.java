/*
 * Lazy-loading table model for event histories that turns table filters into JPA Criteria
 * predicates for the generic lazy-loading base class. getFilters builds a list of FilterDTOs, each
 * pairing a parameter expression, its bound value and a predicate, from the PrimeFaces filter map
 * and from the acknowledged and severity flags set through setAdditionalFilters. The global search
 * text matches either the device name or the user display name by means of correlated EXISTS
 * subqueries. A reportedAt filter is widened to cover the whole local day. User and device are
 * fetch-joined so that the table rows carry them without separate loads.
 */
package com.dalvavio.mobilecontrol.server.adminui.eventhistory;

import com.dalvavio.mobilecontrol.server.adminui.lazyloading.AbstractLazyLoadingDAO;
import com.dalvavio.mobilecontrol.server.adminui.lazyloading.AbstractLazyLoadingModel;
import com.dalvavio.mobilecontrol.server.adminui.lazyloading.FilterDTO;
import com.dalvavio.mobilecontrol.server.adminui.lazyloading.LazyEventHistoryDAO;
import com.dalvavio.mobilecontrol.server.adminui.lazyloading.SingleFilterDTO;
import com.dalvavio.mobilecontrol.server.commons.device.Device;
import com.dalvavio.mobilecontrol.server.commons.device.Device_;
import com.dalvavio.mobilecontrol.server.commons.eventhistory.EventHistory;
import com.dalvavio.mobilecontrol.server.commons.eventhistory.EventHistory_;
import com.dalvavio.mobilecontrol.server.commons.events.EventSeverity;
import com.dalvavio.mobilecontrol.server.commons.user.User;
import com.dalvavio.mobilecontrol.server.commons.user.User_;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.enterprise.context.Dependent;
import javax.inject.Inject;
import javax.persistence.criteria.CriteriaBuilder;
import javax.persistence.criteria.CriteriaQuery;
import javax.persistence.criteria.JoinType;
import javax.persistence.criteria.ParameterExpression;
import javax.persistence.criteria.Predicate;
import javax.persistence.criteria.Root;
import javax.persistence.criteria.Subquery;

import org.primefaces.model.FilterMeta;

@Dependent
public class EventHistoryLoader extends AbstractLazyLoadingModel<EventHistory, EventHistory>
{
    private static final long serialVersionUID = -5713051818531666283L;

    static final String REPORTED_AT_PARAM = "reportedAt";

    @Inject
    private LazyEventHistoryDAO dao;

    /**
     * Set only with acknowledgedFilterActive, so whenever this filter is active its value is true.
     */
    private boolean acknowledgedFilter;

    private boolean acknowledgedFilterActive;

    /**
     * Null means no severity restriction; severityFilterActive records exactly that.
     */
    private EventSeverity severityFilter;

    private boolean severityFilterActive;

    @Override
    protected AbstractLazyLoadingDAO<EventHistory, EventHistory> getDao()
    {
        return dao;
    }

    @Override
    protected List<FilterDTO> getFilters(CriteriaBuilder cb, Root<EventHistory> root, CriteriaQuery<?> q, Map<String, FilterMeta> primeFacesFilters)
    {
        List<FilterDTO> filters = new ArrayList<>();

        // The last SingleFilterDTO argument is true only for the two global-search filters; the
        // reportedAt, acknowledged and severity filters pass false.
        addDeviceNameFilter(cb, root, q, primeFacesFilters, filters);
        addUserNameFilter(cb, root, q, primeFacesFilters, filters);
        addReportedAtFilter(cb, root, primeFacesFilters, filters);
        addAcknowledgedFilter(cb, root, primeFacesFilters, filters);
        addSeverityFilter(cb, root, primeFacesFilters, filters);

        return filters;
    }

    @Override
    public void addAutoJoin(Root<EventHistory> root)
    {
        // Left fetch joins keep events that have no user or no device in the result.
        root.fetch(EventHistory_.user, JoinType.LEFT);
        root.fetch(EventHistory_.device, JoinType.LEFT);
    }

    @Override
    protected List<String> getGlobalFilterExclusions()
    {
        // Column keys that the base class leaves out of global-search handling.
        return Arrays.asList("colDescription", "reportedAt", "eventHistoryId");
    }

    void addDeviceNameFilter(CriteriaBuilder cb, Root<EventHistory> root, CriteriaQuery<?> q, Map<String, FilterMeta> primeFacesFilters, List<FilterDTO> filters)
    {
        if (isGlobalFilterActive(primeFacesFilters))
        {
            // The search text is wrapped in % for a substring LIKE match, so "pad" becomes
            // "%pad%".
            final ParameterExpression<String> param = cb.parameter(String.class);

            final Subquery<EventHistory> subquery = q.subquery(EventHistory.class);
            final Root<Device> subRoot = subquery.from(Device.class);
            subquery.select(subRoot.get("deviceId"));
            // Correlated to the outer event's device, so EXISTS holds only when that event's own
            // device has a matching name; events without a device never match here.
            subquery.where(cb.and(cb.like(subRoot.get(Device_.name), param), cb.equal(subRoot, root.get(EventHistory_.device))));

            final Predicate pred = cb.exists(subquery);

            final String value = (String)primeFacesFilters.get("globalFilter").getFilterValue();
            final FilterDTO filter = new SingleFilterDTO("%" + value + "%", param, pred, true);
            filters.add(filter);
        }
    }

    void addUserNameFilter(CriteriaBuilder cb, Root<EventHistory> root, CriteriaQuery<?> q, Map<String, FilterMeta> primeFacesFilters, List<FilterDTO> filters)
    {
        if (isGlobalFilterActive(primeFacesFilters))
        {
            final ParameterExpression<String> param = cb.parameter(String.class);

            final Subquery<EventHistory> subquery = q.subquery(EventHistory.class);
            final Root<User> subRoot = subquery.from(User.class);
            subquery.select(subRoot.get("userId"));
            // Same pattern as the device filter, but matching the display name of the event's
            // user.
            subquery.where(cb.and(cb.like(subRoot.get(User_.displayName), param), cb.equal(subRoot, root.get(EventHistory_.user))));

            final Predicate pred = cb.exists(subquery);

            final String value = (String)primeFacesFilters.get("globalFilter").getFilterValue();
            final FilterDTO filter = new SingleFilterDTO("%" + value + "%", param, pred, true);
            filters.add(filter);
        }
    }

    void addReportedAtFilter(CriteriaBuilder cb, Root<EventHistory> root, Map<String, FilterMeta> primeFacesFilters, List<FilterDTO> filters)
    {

        if (isFilterActive(primeFacesFilters, REPORTED_AT_PARAM))
        {
            // The picked Date is reduced to a calendar day in the server's default zone, and
            // reportedAt is compared as epoch milliseconds against that day's bounds.
            final Date reportedAtDateParam = (Date)getFilterValue(primeFacesFilters, REPORTED_AT_PARAM);

            final LocalDate date = reportedAtDateParam.toInstant().atZone(ZoneId.systemDefault()).toLocalDate();

            // For a value at 14:30 on some day, the two bounds become 00:00:00 and 23:59:59 of the
            // same day, converted back to millisecond timestamps.
            final Date date00 = Date.from(date.atTime(0, 0, 0).atZone(ZoneId.systemDefault()).toInstant());
            ParameterExpression<Long> param = cb.parameter(Long.class);
            Predicate pred = cb.greaterThanOrEqualTo(root.get(EventHistory_.reportedAt), param);
            FilterDTO scheduledFilterMinute0 = new SingleFilterDTO(date00.getTime(), param, pred, false);
            filters.add(scheduledFilterMinute0);

            final Date date59 = Date.from(date.atTime(23, 59, 59).atZone(ZoneId.systemDefault()).toInstant());
            param = cb.parameter(Long.class);
            pred = cb.lessThanOrEqualTo(root.get(EventHistory_.reportedAt), param);
            FilterDTO scheduledFilterMinute59 = new SingleFilterDTO(date59.getTime(), param, pred, false);
            filters.add(scheduledFilterMinute59);
        }
    }

    void addAcknowledgedFilter(CriteriaBuilder cb, Root<EventHistory> root, Map<String, FilterMeta> primeFacesFilters, List<FilterDTO> filters)
    {
        // Every load gets an acknowledged predicate: true when ACK was chosen and false otherwise,
        // so acknowledged and unacknowledged events are never listed together.
        if (acknowledgedFilterActive)
        {
            ParameterExpression<Boolean> param = cb.parameter(Boolean.class);
            Predicate pred = cb.equal(root.get(EventHistory_.acknowledged), param);
            FilterDTO filter = new SingleFilterDTO(acknowledgedFilter, param, pred, false);
            filters.add(filter);
        }
        else
        {
            ParameterExpression<Boolean> param = cb.parameter(Boolean.class);
            Predicate pred = cb.equal(root.get(EventHistory_.acknowledged), param);
            FilterDTO filter = new SingleFilterDTO(Boolean.FALSE, param, pred, false);
            filters.add(filter);
        }
    }

    void addSeverityFilter(CriteriaBuilder cb, Root<EventHistory> root, Map<String, FilterMeta> primeFacesFilters, List<FilterDTO> filters)
    {
        // Added only for a non-null severity; ALL and ACK add no severity predicate.
        if (severityFilterActive)
        {
            ParameterExpression<EventSeverity> param = cb.parameter(EventSeverity.class);
            Predicate pred = cb.equal(root.get(EventHistory_.severity), param);
            FilterDTO scheduledFilter = new SingleFilterDTO(severityFilter, param, pred, false);
            filters.add(scheduledFilter);
        }
    }

    /**
     * Called by the list manager before loads; the flag doubles as its own active marker, and a
     * null severity turns the severity predicate off.
     */
    void setAdditionalFilters(boolean acknowledgedFilter, EventSeverity severityFilter)
    {
        this.acknowledgedFilterActive = acknowledgedFilter;
        this.severityFilterActive = severityFilter != null;

        this.acknowledgedFilter = acknowledgedFilter;
        this.severityFilter = severityFilter;
    }

    @Override
    public Class<EventHistory> getWrappedType()
    {
        return EventHistory.class;
    }
}
