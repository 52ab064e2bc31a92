/*
 * Builds and runs the JPA Criteria queries behind PrimeFaces lazy tables: count returns how many
 * rows match, and load returns one page of rows of type T. Both run the same steps over a root and
 * query that the caller supplies: a customer restriction, then an optional global text search,
 * then the non-global custom filters, which q.where ANDs together. The global search ORs one
 * predicate per eligible metamodel attribute with any global custom filters. Predicates go into a
 * list and their parameter values into a map keyed by ParameterExpression, and setParams can bind
 * that map only after createQuery has produced the TypedQuery. Subclasses name the entity through
 * getDaoType and may supply a fallback order through getDefaultSort.
 */
package com.dalvavio.mobilecontrol.server.adminui.lazyloading;

import com.dalvavio.mobilecontrol.server.commons.jpa.AbstractDAO;
import com.dalvavio.mobilecontrol.server.commons.jpa.Base;
import com.dalvavio.mobilecontrol.server.commons.jpa.HasId;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.persistence.Parameter;
import javax.persistence.TypedQuery;
import javax.persistence.criteria.CriteriaBuilder;
import javax.persistence.criteria.CriteriaQuery;
import javax.persistence.criteria.Expression;
import javax.persistence.criteria.Order;
import javax.persistence.criteria.ParameterExpression;
import javax.persistence.criteria.Path;
import javax.persistence.criteria.Predicate;
import javax.persistence.criteria.Root;
import javax.persistence.metamodel.SingularAttribute;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;
import org.jboss.logging.Logger;
import org.primefaces.model.FilterMeta;

/**
 * E is the queried entity, and T is the row type that a load query selects, either E itself or a
 * type built by a constructor select.
 */
public abstract class AbstractLazyLoadingDAO<E extends Base & HasId, T> extends AbstractDAO<E> {

	private static final Logger LOGGER = Logger.getLogger(AbstractLazyLoadingDAO.class);
	/**
	 * Key of the PrimeFaces filter entry that holds the free-text search over all columns; the
	 * model reads the same literal "globalFilter".
	 */
	public static final String GLOBAL_FILTER = "globalFilter";

	public AbstractLazyLoadingDAO() {
		super();
	}

	/**
	 * The root and q must belong to the same count query, and every FilterDTO predicate must have
	 * been built on that root, because predicates built on another query's root do not apply here.
	 */
	public int count(Long customerId, Map<String, FilterMeta> primeFacesFilters, Class<E> type, CriteriaBuilder builder,
			Root<E> root, CriteriaQuery<Long> q, List<FilterDTO> customFilters, List<String> exclusions) {
		List<Predicate> predicates = new ArrayList<>();
		Map<Object, Object> params = new HashMap<>();

		addCustomerIdCriteria(builder, root, predicates, params, customerId);

		buildGlobalFilters(primeFacesFilters, type, builder, root, customFilters, exclusions, predicates, params);

		handleCustomFilters(customFilters, predicates, params);

		q.select(builder.count(root));
		q.where(predicates.toArray(new Predicate[predicates.size()]));

		TypedQuery<Long> tq = em.createQuery(q);
		setParams(params, tq);

		return tq.getSingleResult().intValue();
	}

	/**
	 * first is a zero-based row offset. A pageSize of zero or less fetches every row from first
	 * onward, because setMaxResults is then skipped.
	 */
	public List<T> load(Long customerId, int first, int pageSize, List<SortMetaDTO> multiSortMeta,
			Map<String, FilterMeta> primeFacesFilters, Class<E> type, CriteriaBuilder builder,
			Root<E> root, CriteriaQuery<T> q,
			List<FilterDTO> customFilters, List<String> exclusions, Map<String, Expression<?>> orderAliases) {
		List<Predicate> predicates = new ArrayList<>();
		Map<Object, Object> params = new HashMap<>();

		addCustomerIdCriteria(builder, root, predicates, params, customerId);

		buildGlobalFilters(primeFacesFilters, type, builder, root, customFilters, exclusions, predicates, params);

		handleCustomFilters(customFilters, predicates, params);

		addSortOrder(multiSortMeta, builder, root, q, orderAliases);

		q.where(predicates.toArray(new Predicate[predicates.size()]));

		TypedQuery<T> tq = em.createQuery(q);
		// Hibernate loads the page read-only, so it keeps no dirty-checking snapshots of rows that
		// are only displayed.
		tq.setHint("org.hibernate.readOnly", true);

		setParams(params, tq);

		tq.setFirstResult(first);

		if (pageSize > 0) {
			tq.setMaxResults(pageSize);
		}

		return tq.getResultList();
	}

	protected void addCustomerIdCriteria(CriteriaBuilder builder, Root<E> root, List<Predicate> predicates,
			Map<Object, Object> params, Long customerId) {
		// Every query is limited to the given customer's rows. A null customerId goes into the map
		// but is never bound, because no instanceof test in setParams matches null.
		ParameterExpression<Long> p = builder.parameter(Long.class);
		predicates.add(builder.equal(root.get("customer").get("customerId"), p));
		params.put(p, customerId);
	}

	void buildGlobalFilters(Map<String, FilterMeta> primeFacesFilters, Class<E> type, CriteriaBuilder builder,
			Root<E> root, List<FilterDTO> customFilters, List<String> exclusions, List<Predicate> predicates,
			Map<Object, Object> params) {
		for (Map.Entry<String, FilterMeta> filterEntry : primeFacesFilters.entrySet()) {
			// Only the entry under GLOBAL_FILTER with a non-empty value takes part. Its value is
			// cast to String, so a value of any other type fails with ClassCastException.
			if (GLOBAL_FILTER.equals(filterEntry.getKey())
					&& StringUtils.isNotEmpty((String) filterEntry.getValue().getFilterValue())) {
				List<Predicate> filterPredicates = new ArrayList<>();
				buildGlobalFilterPredicates(builder, root, params,
						(String) filterEntry.getValue().getFilterValue(), filterPredicates, type, exclusions);
				filterPredicates.addAll(customFilters.stream().filter(FilterDTO::isGlobal).map(FilterDTO::getPredicate)
						.collect(Collectors.toList()));
				// CriteriaBuilder.or with no predicates is false. So a search value that fits no
				// column and meets no global custom filter yields zero rows, for example "abc" on
				// an entity whose attributes are only Long and Date.
				predicates.add(builder.or(filterPredicates.toArray(new Predicate[filterPredicates.size()])));
			}
		}
	}

	/**
	 * Finds the static metamodel class by adding "_" to the canonical name unless it already ends
	 * in "_". Each field declared exactly as SingularAttribute and not listed in exclusions adds a
	 * predicate: a Long attribute gets an equality when the value parses as a whole Long, a String
	 * attribute gets LIKE with the value wrapped in % signs, and other Java types add nothing. The
	 * value is not escaped, so any % or _ the user types acts as a LIKE wildcard.
	 */
	@SuppressWarnings("unchecked")
	void buildGlobalFilterPredicates(CriteriaBuilder builder, Root<E> root, Map<Object, Object> params,
			String value, List<Predicate> filterPredicates, Class<?> type, List<String> exclusions) {
		// Ends the recursion up the metamodel superclass chain.
		if (Object.class == type) {
			return;
		}

		String metaClassName = "";
		if (StringUtils.endsWith(type.getCanonicalName(), "_")) {
			metaClassName = type.getCanonicalName();
		} else {
			metaClassName = type.getCanonicalName() + "_";
		}

		Class<?> metaClazz;
		Field[] metaClazzFields;
		try {
			metaClazz = Class.forName(metaClassName);
			metaClazzFields = metaClazz.getDeclaredFields();
		} catch (ClassNotFoundException e) {
			LOGGER.error("Could not create meta class for entity " + type.getCanonicalName());
			LOGGER.debug(e);
			return;
		}

		for (Field metaField : metaClazzFields) {
			if (SingularAttribute.class.equals((metaField.getType())) && !exclusions.contains(metaField.getName())) {
				SingularAttribute<E, ?> attribute = getField(metaField);
				if (attribute != null) {
					Predicate pred = null;
					if (Long.class.equals(attribute.getJavaType())) {
						ParameterExpression<Long> param = builder.parameter(Long.class);
						pred = builder.equal(root.get((SingularAttribute<E, Long>) attribute), param);
						// isParsable also accepts decimals such as "4.2", for which Long.valueOf
						// throws before the parameter is put, so neither the value nor the
						// predicate is kept. For "42", a Long attribute gets "= 42" alongside
						// "LIKE '%42%'" on each String attribute.
						if (NumberUtils.isParsable(value)) {
							try {
								params.put(param, Long.valueOf(value));
								filterPredicates.add(pred);
							} catch (NumberFormatException e) {
								// Not a whole Long value, so Long columns add nothing.
							}
						}
					} else if (String.class.equals(attribute.getJavaType())) {
						ParameterExpression<String> param = builder.parameter(String.class);
						pred = builder.like(root.get((SingularAttribute<E, String>) attribute), param);
						params.put(param, new StringBuilder("%").append(value).append("%").toString());
						filterPredicates.add(pred);
					}
				}
			}
		}

		// Recurses on the metamodel class's superclass so that attributes declared in a parent
		// metamodel are searched too; reaching Object stops the chain.
		buildGlobalFilterPredicates(builder, root, params, value, filterPredicates, metaClazz.getSuperclass(),
				exclusions);
	}

	/**
	 * Puts the parameter values of single and multi filters into the shared map. Non-global
	 * predicates are ANDed in here, while global ones were already placed inside the OR built by
	 * buildGlobalFilters.
	 */
	void handleCustomFilters(List<FilterDTO> customFilters, List<Predicate> predicates, Map<Object, Object> params) {
		for (FilterDTO filter : customFilters) {
			if (filter instanceof SingleFilterDTO) {
				SingleFilterDTO singleFilterDTO = (SingleFilterDTO) filter;
				params.put(singleFilterDTO.getParam(), singleFilterDTO.getValue());
			} else if (filter instanceof MultiFilterDTO) {
				MultiFilterDTO multiFilter = (MultiFilterDTO) filter;
				for (MultiFilterDTO.ParamValueDTO param : multiFilter.getParams()) {
					params.put(param.getParam(), param.getValue());
				}
			}
			if (!filter.isGlobal()) {
				predicates.add(filter.getPredicate());
			}
		}
	}

	/**
	 * An explicit sort wins. Otherwise getDefaultSort is used, and when that returns null the
	 * query gets no ORDER BY.
	 */
	void addSortOrder(List<SortMetaDTO> multiSortMeta, CriteriaBuilder builder, Root<E> root, CriteriaQuery<T> q,
			Map<String, Expression<?>> orderAliases) {
		SortMetaDTO defaultSort = null;
		if (CollectionUtils.isNotEmpty(multiSortMeta)) {
			resolveSortOrder(multiSortMeta, builder, root, q, orderAliases);
		} else if ((defaultSort = getDefaultSort()) != null) {
			resolveSortOrder(Arrays.asList(defaultSort), builder, root, q, orderAliases);
		}
	}

	/**
	 * Orders keep the list order, so the first entry is the primary sort key. Any sort order other
	 * than ASCENDING sorts descending. An expression in orderAliases under the same field name is
	 * used instead of a path on the root, so computed columns of a constructor select can be
	 * sorted.
	 */
	private void resolveSortOrder(List<SortMetaDTO> multiSortMeta, CriteriaBuilder builder, Root<E> root,
			CriteriaQuery<T> q, Map<String, Expression<?>> orderAliases) {
		List<Order> orderBy = new ArrayList<>();
		for (SortMetaDTO sortMeta : multiSortMeta) {
			Order order;
			if (SortMetaDTO.SmcSortOrder.ASCENDING.equals(sortMeta.getSortOrder())) {
				if (orderAliases != null && orderAliases.get(sortMeta.getSortField()) != null) {
					order = builder.asc(orderAliases.get(sortMeta.getSortField()));
				} else {
					order = builder.asc(buildSortPath(root, sortMeta));
				}
			} else {
				if (orderAliases != null && orderAliases.get(sortMeta.getSortField()) != null) {
					order = builder.desc(orderAliases.get(sortMeta.getSortField()));
				} else {
					order = builder.desc(buildSortPath(root, sortMeta));
				}
			}

			orderBy.add(order);
			// A dotted field also left-joins its first segment, even when an alias supplied the
			// sort expression.
			if (sortMeta.getSortField().contains(".")) {
				String joinPath = sortMeta.getSortField().split("\\.")[0];
				leftJoin(root, joinPath);
			}
		}

		if (!orderBy.isEmpty()) {
			q.orderBy(orderBy);
		}
	}

	protected SortMetaDTO getDefaultSort() {
		return null;
	}

	/**
	 * Turns a dotted field into a nested path over a left join of its first segment, for example
	 * "os.name" into the "name" of a left join on "os".
	 */
	Path<Object> buildSortPath(Root<E> root, SortMetaDTO sortMeta) {
		if (!sortMeta.getSortField().contains(".")) {
			return root.get(sortMeta.getSortField());
		} else {
			Path<Object> deepPath = null;

			String[] pathArray = sortMeta.getSortField().split("\\.");
			deepPath = leftJoin(root, pathArray[0]).get(pathArray[1]);
			// Segments after the second are navigated as plain paths from the joined one, so
			// "os.vendor.name" joins only "os".
			for (int i = 2; i < pathArray.length; i++) {
				deepPath = deepPath.get(pathArray[i]);
			}

			return deepPath;
		}
	}

	@SuppressWarnings("unchecked")
	void setParams(Map<Object, Object> params, TypedQuery<?> tq) {
		for (Map.Entry<Object, Object> param : params.entrySet()) {
			if (param.getValue() instanceof String) {
				((TypedQuery<String>) tq).setParameter((Parameter<String>) param.getKey(),
						(String) param.getValue());
			} else if (param.getValue() instanceof Long) {
				((TypedQuery<Long>) tq).setParameter((Parameter<Long>) param.getKey(),
						(Long) param.getValue());
			} else if (param.getValue() instanceof Integer) {
				((TypedQuery<Integer>) tq).setParameter((Parameter<Integer>) param.getKey(),
						(Integer) param.getValue());
			} else if (param.getValue() instanceof Enum) {
				((TypedQuery<Enum<?>>) tq).setParameter((Parameter<Enum<?>>) param.getKey(),
						(Enum<?>) param.getValue());
			} else if (param.getValue() instanceof Date) {
				((TypedQuery<Date>) tq).setParameter((Parameter<Date>) param.getKey(),
						(Date) param.getValue());
			} else if (param.getValue() instanceof Boolean) {
				((TypedQuery<Boolean>) tq).setParameter((Parameter<Boolean>) param.getKey(),
						(Boolean) param.getValue());
			} else if (param.getValue() instanceof List) {
				// This should work for Collections of Strings, Longs, Ints, Enums, Dates and Booleans
				// but not for mixed collections
				((TypedQuery<List<?>>) tq).setParameter(
						(Parameter<List<?>>) param.getKey(),
						(List<?>) param.getValue());
			}
		}
	}

	/**
	 * Get {@link Field} as {@link SingularAttribute}.
	 *
	 * @param metaField a {@link Field} to get an attribute from
	 * @return a {@link SingularAttribute} or null if {@link Field} could not be casted
	 */
	@SuppressWarnings("unchecked")
	SingularAttribute<E, ?> getField(Field metaField) {
		SingularAttribute<E, ?> attribute = null;
		try {
			// Reads the static field. The JPA provider fills metamodel fields when it starts, so a
			// field that is still null gives null, and the caller skips it.
			attribute = (SingularAttribute<E, ?>) metaField.get(null);
		} catch (IllegalArgumentException | IllegalAccessException | NullPointerException e) {
			LOGGER.debug("Could not get field ", e);
		}
		return attribute;
	}

	public CriteriaBuilder getCriteriaBuilder() {
		return em.getCriteriaBuilder();
	}

	protected Class<E> getType() {
		return getDaoType();
	}

	public abstract Class<E> getDaoType();
}
