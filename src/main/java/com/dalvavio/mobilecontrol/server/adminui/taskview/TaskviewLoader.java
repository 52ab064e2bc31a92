/*
 * A lazy-loading model for the transitions table builds its list of JPA criteria filters on each
 * load. The first filters come from the table's column filters through TaskViewLoaderHelper. Then
 * one context filter is added: device ID equality in the device view, or, in the task view, hiding
 * archivable transitions scheduled before a cutoff. The bean sets taskView, deviceId and the
 * cutoff before the table loads, and the loader is dependent-scoped, so this state belongs to the
 * bean that injects it.
 */
package com.dalvavio.mobilecontrol.server.adminui.taskview;

import com.dalvavio.mobilecontrol.server.adminui.lazyloading.AbstractLazyLoadingModel;
import com.dalvavio.mobilecontrol.server.adminui.lazyloading.FilterDTO;
import com.dalvavio.mobilecontrol.server.adminui.lazyloading.LazyTransitionDAO;
import com.dalvavio.mobilecontrol.server.adminui.lazyloading.MultiFilterDTO;
import com.dalvavio.mobilecontrol.server.adminui.lazyloading.SingleFilterDTO;
import com.dalvavio.mobilecontrol.server.commons.device.Device_;
import com.dalvavio.mobilecontrol.server.commons.interceptors.DebugMethodCallInterceptor;
import com.dalvavio.mobilecontrol.server.commons.interceptors.ServiceExceptionInterceptor;
import com.dalvavio.mobilecontrol.server.commons.transition.Transition;
import com.dalvavio.mobilecontrol.server.commons.transition.TransitionDAO;
import com.dalvavio.mobilecontrol.server.commons.transition.Transition_;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.enterprise.context.Dependent;
import javax.inject.Inject;
import javax.interceptor.Interceptors;
import javax.persistence.criteria.CriteriaBuilder;
import javax.persistence.criteria.CriteriaQuery;
import javax.persistence.criteria.Expression;
import javax.persistence.criteria.ParameterExpression;
import javax.persistence.criteria.Predicate;
import javax.persistence.criteria.Root;

import org.primefaces.model.FilterMeta;

/**
 * This Class provides the loading logic for the Lazy Loading datatable in the taskview. The filters are built as JPA criteria predicates.
 */
@Dependent
@Interceptors({DebugMethodCallInterceptor.class, ServiceExceptionInterceptor.class})
public class TaskviewLoader extends AbstractLazyLoadingModel<Transition, Transition> {

    private static final long serialVersionUID = 9066227423484099566L;
    
    static final String STATUS_PARAM = "status";

    @Inject
    private transient LazyTransitionDAO dao;
    // helper class to build up the querys
    @Inject
    private transient TaskViewLoaderHelper helper;

    // flag, if the loader is used on the main taskview (else on the device view)
    private boolean taskView;
    // finished transitions scheduled before this date are hidden in the taskview
    private Date maxAgeOfFinishedTransitions;

    // deviceid
    private Long deviceId;

    // The helper filters are added in a fixed order (device name, type, status, scheduled date),
    // followed by at most one context filter.
    @Override
    public List<FilterDTO> getFilters(CriteriaBuilder cb, Root<Transition> root, CriteriaQuery<?> q,
            Map<String, FilterMeta> primeFacesFilters) throws EmptyInStatementException {
        List<FilterDTO> filters = new ArrayList<FilterDTO>();

        helper.addDeviceNameFilter(cb, root, primeFacesFilters, filters, taskView);
        helper.addTransitionTypeFilter(cb, root, primeFacesFilters, filters);
        helper.addStatusFilter(cb, root, primeFacesFilters, filters);
        helper.addScheduledDateFilter(cb, root, primeFacesFilters, filters);


        // add filter depending of current view: the device view filters by device id, the taskview by maxAgeOfFinishedTransitions
        if (!taskView && deviceId != null) {
            ParameterExpression<Long> param = cb.parameter(Long.class);
            Predicate pred = cb.equal(root.get(Transition_.device).get(Device_.deviceId), param);
            FilterDTO scheduledFilter = new SingleFilterDTO(deviceId, param, pred, false);
            filters.add(scheduledFilter);
        } else if (!taskView && deviceId == null) {
            // device view without device id -> set the row count to 0
            super.setRowCount(0);
        } else if (taskView && maxAgeOfFinishedTransitions != null) {
            // max age filter part
            ParameterExpression<Date> paramMaxAge = cb.parameter(Date.class);
            // Combined with the status predicate below: scheduledDate >= cutoff OR status not in
            // TransitionDAO.STATES_FOR_ARCHIVE. Example with a cutoff three days ago: an
            // archive-state transition scheduled five days ago is hidden, the same one scheduled
            // yesterday is shown, and a non-archive transition is shown at any age.
            Predicate predMaxAge = cb.greaterThanOrEqualTo(root.get(Transition_.scheduledDate), paramMaxAge);

            MultiFilterDTO.ParamValueDTO scheduledParamValue = new MultiFilterDTO.ParamValueDTO(paramMaxAge, maxAgeOfFinishedTransitions);

            // state not in states for archive part
            ParameterExpression<List> paramNotStatus = cb.parameter(List.class);
            Predicate predNotStatus = cb.not(root.get(Transition_.status).in(paramNotStatus));

            MultiFilterDTO.ParamValueDTO stateParamValue = new MultiFilterDTO.ParamValueDTO(paramNotStatus, TransitionDAO.STATES_FOR_ARCHIVE);

            // combine the query conditions
            Predicate maxAgeOrNotStatus = cb.or(predMaxAge, predNotStatus);

            // Both parameters travel with the single OR predicate, so they are bound together. In
            // the task view with a null cutoff, no context filter is added at all.
            filters.add(new MultiFilterDTO(Arrays.asList(scheduledParamValue, stateParamValue), maxAgeOrNotStatus, false));

        }

        return filters;
    }

    @Override
    public LazyTransitionDAO getDao() {
        return dao;
    }

    @Override
    protected List<String> getGlobalFilterExclusions() {
        // The global filter skips the fields listed in the helper's EXCLUSIONS.
        return TaskViewLoaderHelper.EXCLUSIONS;
    }

    public boolean isTaskView() {
        return taskView;
    }

    public void setTaskView(boolean taskView) {
        this.taskView = taskView;
    }

    // The getter and setter copy the Date, so callers cannot change the stored cutoff afterwards;
    // null passes through as null.
    public Date getMaxAgeOfFinishedTransitions() {
        if (maxAgeOfFinishedTransitions == null) {
            return null;
        }
        return new Date(maxAgeOfFinishedTransitions.getTime());
    }


    public void setMaxAgeOfFinishedTransitions(Date maxAgeOfFinishedTransitions) {
        if (maxAgeOfFinishedTransitions == null) {
            this.maxAgeOfFinishedTransitions = null;
        } else {
            this.maxAgeOfFinishedTransitions = new Date(maxAgeOfFinishedTransitions.getTime());
        }
    }

    public Long getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(Long deviceId) {
        this.deviceId = deviceId;
    }

    @Override
    public Class<Transition> getWrappedType() {
        return Transition.class;
    }

}
