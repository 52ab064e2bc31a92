/*
 * Turns PrimeFaces table filter values for the task view into JPA criteria predicates on
 * Transition. Each add method first checks isFilterActive, which relies on getFilterValue, then
 * appends one or two SingleFilterDTO objects pairing a bound value, a parameter expression and a
 * predicate to the caller's list. The caller owns that list; these methods only append to it and
 * never run a query.
 */
package com.dalvavio.mobilecontrol.server.adminui.taskview;

import com.fasterxml.jackson.core.type.TypeReference;
import com.dalvavio.mobilecontrol.server.adminui.lazyloading.FilterDTO;
import com.dalvavio.mobilecontrol.server.adminui.lazyloading.SingleFilterDTO;
import com.dalvavio.mobilecontrol.server.commons.device.Device_;
import com.dalvavio.mobilecontrol.server.commons.tools.JacksonObjectMapperTools;
import com.dalvavio.mobilecontrol.server.commons.transition.Transition;
import com.dalvavio.mobilecontrol.server.commons.transition.TransitionType;
import com.dalvavio.mobilecontrol.server.commons.transition.Transition_;

import java.io.IOException;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.enterprise.context.Dependent;
import javax.persistence.criteria.CriteriaBuilder;
import javax.persistence.criteria.ParameterExpression;
import javax.persistence.criteria.Predicate;
import javax.persistence.criteria.Root;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.jboss.logging.Logger;
import org.primefaces.model.FilterMeta;

@Dependent
public class TaskViewLoaderHelper {

    private static final Logger LOGGER = Logger.getLogger(TaskViewLoaderHelper.class);

    /**
     * Keys read from the PrimeFaces filter map by the status, type and date filters.
     */
    static final String STATUS_PARAM = "status";
    static final String TYPE_PARAM = "transitionType";
    static final String SCHEDULED_DATE_PARAM = "scheduledDate";

    static final List<String> EXCLUSIONS = Arrays.asList(
            "executorNode",
            "updatedBy"
    );

    /**
     * deviceName filter module
     *
     * @param taskView          boolean variable to isolate ``globalFilter`` as deviceName only for ``taskView.xhtml``
     *                          in filter section and not with any other form that using globalFilter in this view
     */
    public void addDeviceNameFilter(final CriteriaBuilder cb, final Root<Transition> root,
                                    final Map<String, FilterMeta> primeFacesFilters,
                                    final List<FilterDTO> filters, final boolean taskView) {

        if (isFilterActive(primeFacesFilters, "globalFilter") && taskView) {

            final ParameterExpression<String> param = cb.parameter(String.class);
            final Predicate pred = cb.like(root.get(Transition_.device).get(Device_.name), param);
            final String value = (String) getFilterValue(primeFacesFilters, "globalFilter");

            // The value is wrapped for a substring LIKE match, e.g. "pix" becomes "%pix%" and
            // matches any device name containing it.
            final FilterDTO deviceNameFilter = new SingleFilterDTO("%" + value + "%", param, pred, true);
            filters.add(deviceNameFilter);
        }
    }

    public void addTransitionTypeFilter(final CriteriaBuilder cb, final Root<Transition> root,
                                        final Map<String, FilterMeta> primeFacesFilters,
                                        final List<FilterDTO> filters) {

        if (isFilterActive(primeFacesFilters, TYPE_PARAM)) {
            final String typeParam = (String) getFilterValue(primeFacesFilters, TYPE_PARAM);

            final ParameterExpression<TransitionType> param = cb.parameter(TransitionType.class);
            final Predicate pred = cb.equal(root.get("transitionType"), param);

            // valueOf needs the exact constant name; any other text throws
            // IllegalArgumentException, which this method does not catch.
            final TransitionType value = TransitionType.valueOf(typeParam);

            final FilterDTO transitionTypeFilter = new SingleFilterDTO(value, param, pred, false);
            filters.add(transitionTypeFilter);
        }
    }

    public void addStatusFilter(final CriteriaBuilder cb, final Root<Transition> root,
                                final Map<String, FilterMeta> primeFacesFilters,
                                final List<FilterDTO> filters) {

        if (isFilterActive(primeFacesFilters, STATUS_PARAM)) {
            final String statusParam = (String) getFilterValue(primeFacesFilters, STATUS_PARAM);
            // Typed as a raw List so the whole integer list can be bound to the IN predicate.
            final ParameterExpression<List> param = cb.parameter(List.class);

            List<Integer> value = new ArrayList<>();
            try {
                // The status value is read as a JSON array, e.g. "[1,3]" becomes the list 1, 3 and
                // gives status IN (1, 3); unreadable JSON is only logged and leaves the list
                // empty.
                value = JacksonObjectMapperTools.OBJECT_MAPPER_UNCONFIGURED.reader()
                        .forType(new TypeReference<List<Integer>>() {
                        }).readValue(statusParam);
            } catch (IOException e) {
                LOGGER.debug(e.getMessage(), e);
            }
            // A null or empty list adds no predicate, so a blank or unreadable status filter
            // leaves every status in the result instead of none.
            if (CollectionUtils.isNotEmpty(value)) {
                final Predicate pred = root.get(Transition_.status).in(param);
                final FilterDTO statusFilter = new SingleFilterDTO(value, param, pred, false);
                filters.add(statusFilter);
            }
        }
    }

    /**
     * ``scheduledDate`` filter module
     */
    public void addScheduledDateFilter(final CriteriaBuilder cb, final Root<Transition> root,
                                       final Map<String, FilterMeta> primeFacesFilters,
                                       final List<FilterDTO> filters) {

        if (isFilterActive(primeFacesFilters, SCHEDULED_DATE_PARAM)) {
            // The cast expects the date filter to deliver a Date; its time of day is dropped when
            // converting to a day below.
            final Date scheduledDateParam = (Date) getFilterValue(primeFacesFilters, SCHEDULED_DATE_PARAM);

            // Filter for every hour of the chosen day

            final LocalDate date = scheduledDateParam.toInstant()
                    .atZone(ZoneId.systemDefault()).toLocalDate();

            // Server side : returned local date object but it should be set to 00:00:00 to be used further
            Date scheduledDate0 = Date.from(
                    date.atTime(0, 0, 0).atZone(ZoneId.systemDefault()).toInstant());

            // Two inclusive bounds cover the whole day in the server's default zone, e.g. a pick
            // at 14:30 on some day gives 00:00:00 and 23:59:59 of that same day.
            ParameterExpression<Date> param = cb.parameter(Date.class);
            Predicate pred = cb.greaterThanOrEqualTo(
                    root.get(Transition_.scheduledDate), param);
            final FilterDTO scheduledFilterMinute0 = new SingleFilterDTO(scheduledDate0, param, pred, false);
            filters.add(scheduledFilterMinute0);

            // Server side : returned local date object but it should be set to 23:59:59 to be used further
            Date scheduledDat59 = Date.from(
                    date.atTime(23, 59, 59).atZone(ZoneId.systemDefault()).toInstant());

            // A fresh parameter is needed for the upper bound, otherwise both predicates would
            // share one bound value.
            param = cb.parameter(Date.class);
            pred = cb.lessThanOrEqualTo(root.get(Transition_.scheduledDate), param);
            final FilterDTO scheduledFilterMinute59 = new SingleFilterDTO(scheduledDat59, param, pred, false);
            filters.add(scheduledFilterMinute59);
        }
    }

    /**
     * @return boolean value answer : is this filter (specified by the filter name) active or not
     */
    public boolean isFilterActive(final Map<String, FilterMeta> primeFacesFilters, final String filterName) {
        final Object filterValue = getFilterValue(primeFacesFilters, filterName);
        // Strings count as active only when non-empty, which also marks the fallback of
        // getFilterValue as inactive; any other type counts as active when non-null.
        if (filterValue instanceof String) {
            return StringUtils.isNotEmpty((String) filterValue);
        }
        return filterValue != null;
    }

    /**
     * @return filter name value according to available filter name
     */
    public Object getFilterValue(final Map<String, FilterMeta> primeFacesFilters, final String filterName) {
        // PrimeFaces puts only the active filters into the map, so a filter that is not in it
        // returns "".
        if (primeFacesFilters.containsKey(filterName)) {
            // The raw value is returned as PrimeFaces stored it, so each caller casts it to the
            // type it expects.
            return primeFacesFilters.get(filterName).getFilterValue();
        }
        return "";
    }
}
