/*
 * Base PrimeFaces LazyDataModel that turns a table's paging, sorting and filter state into DAO
 * queries scoped to the current customer. Each load first runs a count query for the paginator,
 * then builds a separate select query on its own root. Subclass hooks add a constructor select,
 * custom filters and joins, and the result goes to the DAO. Each page's rows are kept by id so
 * that getRowData can map PrimeFaces row keys back to objects. A failure during loading yields an
 * empty page instead of an exception.
 */
package com.dalvavio.mobilecontrol.server.adminui.lazyloading;

import com.dalvavio.mobilecontrol.server.adminui.user.UserBean;
import com.dalvavio.mobilecontrol.server.adminui.util.Utilities;
import com.dalvavio.mobilecontrol.server.commons.jpa.Base;
import com.dalvavio.mobilecontrol.server.commons.jpa.HasId;
import com.dalvavio.mobilecontrol.server.session.SessionInformation;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.annotation.PostConstruct;
import javax.faces.application.FacesMessage;
import javax.inject.Inject;
import javax.persistence.criteria.CriteriaBuilder;
import javax.persistence.criteria.CriteriaQuery;
import javax.persistence.criteria.Expression;
import javax.persistence.criteria.Root;

import org.apache.commons.lang3.StringUtils;
import org.jboss.logging.Logger;
import org.primefaces.PrimeFaces;
import org.primefaces.model.FilterMeta;
import org.primefaces.model.LazyDataModel;
import org.primefaces.model.SortMeta;
import org.primefaces.model.SortOrder;

public abstract class AbstractLazyLoadingModel<E extends Base & HasId, T extends HasId> extends LazyDataModel<T> {

	private static final long serialVersionUID = 282878589817346983L;

	private static final Logger LOGGER = Logger.getLogger(AbstractLazyLoadingModel.class);

	@Inject
	private SessionInformation sessionInformation;

	@Inject
	private UserBean userBean;

	/**
	 * Thrown by getFilters. Both loadPaginated and setRowCount treat it as an empty result, logged
	 * only at debug level and shown without an error message.
	 */
	public static class EmptyInStatementException extends Exception {
		private static final long serialVersionUID = -8467894546634140708L;
	}

	/**
	 * Filled on every load and cleared only by init, so rows from earlier pages can still be found
	 * by key.
	 */
	private Map<Long, T> cachedEntities = new HashMap<>();

	@PostConstruct
	public void init() {
		cachedEntities.clear();
		// The user's setting must be a numeric string; otherwise init fails with
		// NumberFormatException.
		int pageSize = Integer.parseInt(userBean.getTableItemsPerPage());
		setPageSize(pageSize);
	}

	/**
	 * Sort priority follows the iteration order of the map's values, and each PrimeFaces order is
	 * mapped by its constant name.
	 */
	public List<T> load(int first, int pageSize, Map<String, SortMeta> multiSortMeta, Map<String, FilterMeta> filters) {
		List<SortMetaDTO> multiSortMetaDtos = new ArrayList<>();
		if (multiSortMeta != null) {
			multiSortMetaDtos = multiSortMeta.values().stream().map(
					s -> new SortMetaDTO(s.getSortField(), SortMetaDTO.SmcSortOrder.valueOf(s.getSortOrder().name())))
					.collect(Collectors.toList());
		}
		return loadPaginated(first, pageSize, filters, multiSortMetaDtos);
	}

	public List<T> load(int first, int pageSize, String sortField, SortOrder sortOrder,
			Map<String, FilterMeta> filters) {
		List<SortMetaDTO> multiSortMetaDtos = new ArrayList<>();
		// A null order means no requested sort, which lets the DAO fall back to its default sort.
		if (sortOrder != null) {
			multiSortMetaDtos = Arrays.asList(
					new SortMetaDTO(sortField, SortMetaDTO.SmcSortOrder.valueOf(sortOrder.toString())));
		}
		return loadPaginated(first, pageSize, filters, multiSortMetaDtos);
	}

	/**
	 * getFilters runs twice, once in setRowCount for the count root and once here for the select
	 * root, because each predicate is tied to the root it was built on. addAutoJoin is applied
	 * only to the select root.
	 */
	protected List<T> loadPaginated(int first, int pageSize, Map<String, FilterMeta> filters,
			List<SortMetaDTO> multiSortMetaDtos) {
		List<T> cache;
		try {
			setRowCount(filters);
			CriteriaBuilder cb = getDao().getCriteriaBuilder();
			CriteriaQuery<T> q = cb.createQuery(getWrappedType());
			Root<E> root = q.from(getDao().getDaoType());

			Map<String, Expression<?>> orderAliases = addConctructor(cb, q, root);

			List<FilterDTO> customFilters = getFilters(cb, root, q, filters);

			addAutoJoin(root);

			cache = getDao().load(sessionInformation.getCurrentCustomerId(), first, pageSize, multiSortMetaDtos,
					filters, getDao().getDaoType(), cb, root, q, customFilters, getGlobalFilterExclusions(),
					orderAliases);

			// Casts each id to Long, matching the Long keys that getRowData parses.
			cache.forEach((o) -> {
				cachedEntities.put((Long) o.getId(), o);
			});
		} catch (EmptyInStatementException e) {
			LOGGER.debug(e);
			cache = new ArrayList<>();
		} catch (Exception e) {
			LOGGER.error("Error occured while loading lazy list");
			LOGGER.debug(e);
			cache = new ArrayList<>();
		}
		return cache;
	}

	/**
	 * No-op hook; joins added here affect only the select query, not the count.
	 */
	public void addAutoJoin(Root<E> root) {
	}

	public abstract Class<T> getWrappedType();

	/**
	 * Override this method to select the wrapped type through a constructor expression.
	 *
	 * @return expressions to sort by, keyed by sort field, or null
	 */
	protected Map<String, Expression<?>> addConctructor(CriteriaBuilder cb, CriteriaQuery<T> q, Root<E> root) {
		return null;
	}

	/**
	 * On an unexpected failure the previous row count is kept, a global error message is added and
	 * the client script showError() is run.
	 */
	private void setRowCount(Map<String, FilterMeta> filters) {
		try {
			CriteriaBuilder cb = getDao().getCriteriaBuilder();
			CriteriaQuery<Long> q = cb.createQuery(Long.class);
			Root<E> root = q.from(getDao().getDaoType());

			List<FilterDTO> customFilters = getFilters(cb, root, q, filters);
			setRowCount(getDao().count(sessionInformation.getCurrentCustomerId(), filters, getDao().getDaoType(), cb,
					root, q, customFilters, getGlobalFilterExclusions()));
		} catch (EmptyInStatementException e) {
			LOGGER.debug(e);
			setRowCount(0);
		} catch (Exception e) {
			// show error page
			LOGGER.error("Error occured while counting for lazy list loading");
			LOGGER.debug(e);
			Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
			PrimeFaces.current().executeScript("showError()");
		}
	}

	/**
	 * Counts the rows without any filters before the model data is loaded.
	 */
	public void preLoadCount() {
		// Passes an empty filter map, so no global search applies, though getFilters still builds
		// its filters for it.
		setRowCount(new HashMap<String, FilterMeta>());
	}

	@SuppressWarnings("unchecked")
	@Override
	public T getRowData(String rowKey) {
		// A key of a row not loaded since init yields null, and a non-numeric key throws
		// NumberFormatException.
		if (StringUtils.isNotBlank(rowKey)) {
			return cachedEntities.get(Long.valueOf(rowKey));
		} else {
			return null;
		}
	}

	@Override
	public Object getRowKey(T object) {
		return object.getId();
	}

	protected abstract AbstractLazyLoadingDAO<E, T> getDao();

	protected abstract List<FilterDTO> getFilters(CriteriaBuilder builder, Root<E> root, CriteriaQuery<?> query,
			Map<String, FilterMeta> filters) throws EmptyInStatementException;

	protected abstract List<String> getGlobalFilterExclusions();

	/**
	 * @return True if global filter value is not empty
	 */
	public boolean isGlobalFilterActive(Map<String, FilterMeta> primeFacesFilters) {
		return StringUtils.isNotEmpty(getGlobalFilterValue(primeFacesFilters));
	}

	/**
	 * @return global filter value or empty string
	 */
	public String getGlobalFilterValue(Map<String, FilterMeta> primeFacesFilters) {
		// Expects a "globalFilter" entry whenever the map is non-empty, because the value is read
		// from that entry directly.
		if (!primeFacesFilters.isEmpty()) {
			return (String) primeFacesFilters.get("globalFilter").getFilterValue();
		} else {
			return "";
		}
	}

	public boolean isFilterActive(Map<String, FilterMeta> primeFacesFilters, String filterName) {
		Object filterValue = getFilterValue(primeFacesFilters, filterName);
		// A String value counts as active only when it is non-empty; any other value counts when
		// it is non-null.
		if (filterValue instanceof String) {
			return StringUtils.isNotEmpty((String) filterValue);
		} else {
			return filterValue != null;
		}
	}

	public Object getFilterValue(Map<String, FilterMeta> primeFacesFilters, String filterName) {
		if (!primeFacesFilters.isEmpty()) {
			// Same precondition: any non-empty map must hold an entry for filterName.
			return primeFacesFilters.get(filterName).getFilterValue();
		} else {
			return null;
		}
	}

	protected void setCachedEntities(Map<Long, T> map) {
		cachedEntities = map;
	}
}
