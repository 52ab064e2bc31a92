/*
 * Lazy data model for the archive table: it supplies the transition DAO and turns PrimeFaces
 * column filters into FilterDTO criteria. getFilters asks the helper for device-name,
 * transition-type, status and scheduled-date filters in that order, each appending to one shared
 * list. Global filtering skips the helper's EXCLUSIONS. The injected DAO and helper are transient,
 * so they are not serialized with the model.
 */
package com.dalvavio.mobilecontrol.server.adminui.taskview;

import com.dalvavio.mobilecontrol.server.adminui.lazyloading.AbstractLazyLoadingDAO;
import com.dalvavio.mobilecontrol.server.adminui.lazyloading.AbstractLazyLoadingModel;
import com.dalvavio.mobilecontrol.server.adminui.lazyloading.FilterDTO;
import com.dalvavio.mobilecontrol.server.adminui.lazyloading.LazyTransitionDAO;
import com.dalvavio.mobilecontrol.server.commons.transition.Transition;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.enterprise.context.Dependent;
import javax.inject.Inject;
import javax.persistence.criteria.CriteriaBuilder;
import javax.persistence.criteria.CriteriaQuery;
import javax.persistence.criteria.Root;

import org.primefaces.model.FilterMeta;

@Dependent
public class TaskviewArchiveLoader
		extends AbstractLazyLoadingModel<Transition, Transition> {

	private static final long serialVersionUID = 3037707245028023801L;

	@Inject
	private transient LazyTransitionDAO dao;

	@Inject
	private transient TaskViewLoaderHelper helper;


	@Override
	protected List<FilterDTO> getFilters(CriteriaBuilder cb, Root<Transition> root,
			CriteriaQuery<?> q, Map<String, FilterMeta> primeFacesFilters) {
		List<FilterDTO> filters = new ArrayList<>();

		// The helper appends its criteria to filters; the true flag is passed only for the
		// device-name filter.
		helper.addDeviceNameFilter(cb, root, primeFacesFilters, filters, true);

		helper.addTransitionTypeFilter(cb, root, primeFacesFilters, filters);

		helper.addStatusFilter(cb, root, primeFacesFilters, filters);

    helper.addScheduledDateFilter(cb, root, primeFacesFilters, filters);

		return filters;
	}

	@Override
	protected List<String> getGlobalFilterExclusions() {
		return TaskViewLoaderHelper.EXCLUSIONS;
	}

	@Override
	protected AbstractLazyLoadingDAO<Transition, Transition> getDao() {
		return dao;
	}

	@Override
	public Class<Transition> getWrappedType() {
		return Transition.class;
	}
}
