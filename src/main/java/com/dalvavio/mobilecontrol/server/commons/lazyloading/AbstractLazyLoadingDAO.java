package com.dalvavio.mobilecontrol.server.commons.lazyloading;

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

/**
 * This class is used to create dynamic queries. It is intended to be used to create queries based on primefaces filter, sorting and pagination mechanisms.
 * 
 * @param <E>
 *            the bean on which the query is primarily executed
 * @param <T>
 *            the bean for the result of the query
 */
public abstract class AbstractLazyLoadingDAO<E extends Base & HasId, T> extends AbstractDAO<E> {

    /**
     * Every query built here is restricted to one customer, then narrowed by the global text
     * filter and custom filters, all ANDed together.
     */
    private static final Logger LOGGER = Logger.getLogger(AbstractLazyLoadingDAO.class);
    public static final String GLOBAL_FILTER = "globalFilter";

    /**
     * Returns the number of results for the given criteria.
     *
     * @param customerId
     *            the customerid
     * @param primeFacesFilters
     *            filters how primefaces expects them (this map always contains the globalFilter key)
     * @param type
     *            the dao type
     * @param builder
     *            the criteria builder
     * @param root
     *            the root
     * @param q
     *            the criteria query to run
     * @param customFilters
     *            the custom filters which apply in addition to the ones from the map
     * @param exclusions
     *            the exclusions (fields which must not be part of the global search)
     * @return the number of entities which match the given criteria
     */
    public int count(Long customerId, Map<String, Object> primeFacesFilters, Class<E> type, CriteriaBuilder builder,
                Root<E> root, CriteriaQuery<Long> q, List<FilterDTO> customFilters, List<String> exclusions) {
        // Parameters are collected separately from predicates because the values can only be bound
        // after the TypedQuery exists.
        List<Predicate> predicates = new ArrayList<>();
        Map<Object, Object> params = new HashMap<>();

        addCustomerIdCriteria(builder, root, predicates, params, customerId);

        buildGlobalFilters(primeFacesFilters, type, builder, root, customFilters, exclusions, predicates, params);
        handleCustomFilters(customFilters, predicates, params);

        q.select(builder.count(root));
        q.where(predicates.toArray(new Predicate[predicates.size()]));
        TypedQuery<Long> tq = em.createQuery(q);
        setParams(params, tq);
        // The count is narrowed to int; more than Integer.MAX_VALUE matches would overflow.
        return tq.getSingleResult().intValue();
    }

    /**
     * Returns the entities which match the given criteria.
     *
     * @param customerId
     *            the customer id
     * @param first
     *            the first entry to return from beginning (like SQL's LIMIT 10 OFFSET 5)
     * @param pageSize
     *            the number of entries to return (like SQL's LIMIT 10 OFFSET 0)
     * @param multiSortMeta
     *            criteria to sort the results of this query
     * @param primeFacesFilters
     *            filters how primefaces expects them (this map always contains the globalFilter key)
     * @param type
     *            the dao type
     * @param builder
     *            the criteria builder
     * @param root
     *            the root
     * @param q
     *            the criteria query to run
     * @param customFilters
     *            the custom filters which apply in addition to the ones from the map
     * @param exclusions
     *            the exclusions (fields which must not be part of the global search)
     * @param orderAliases
     *            optional aliases for order conditions
     * @return the entities which match the given criteria
     */
    public List<T> load(Long customerId, int first, int pageSize, List<SortMetaDTO> multiSortMeta, Map<String, Object> primeFacesFilters, Class<E> type,
                CriteriaBuilder builder, Root<E> root, CriteriaQuery<T> q, List<FilterDTO> customFilters, List<String> exclusions,
                Map<String, Expression<?>> orderAliases) {

        List<Predicate> predicates = new ArrayList<>();
        Map<Object, Object> params = new HashMap<>();

        addCustomerIdCriteria(builder, root, predicates, params, customerId);

        buildGlobalFilters(primeFacesFilters, type, builder, root, customFilters, exclusions, predicates, params);
        handleCustomFilters(customFilters, predicates, params);
        // Sorting is added before where() and may add left joins on the root for dotted sort
        // fields.
        addSortOrder(multiSortMeta, builder, root, q, orderAliases);

        q.where(predicates.toArray(new Predicate[predicates.size()]));

        TypedQuery<T> tq = em.createQuery(q);
        // Results are only displayed, so Hibernate can skip dirty checking on the loaded entities.
        tq.setHint("org.hibernate.readOnly", true);
        setParams(params, tq);
        tq.setFirstResult(first);
        // A pageSize of zero or less means no limit, so every row from offset first onward is
        // returned.
        if (pageSize > 0) {
            tq.setMaxResults(pageSize);
        }

        return tq.getResultList();
    }

    /**
     * The expected customerId is set here.
     *
     * @param builder
     *            the criteria builder
     * @param root
     *            the root
     * @param predicates
     *            the predicates
     * @param params
     *            the parameters
     * @param customerId
     *            the customer id
     */
    protected void addCustomerIdCriteria(CriteriaBuilder builder, Root<E> root, List<Predicate> predicates, Map<Object, Object> params, Long customerId) {
        // Bound as a parameter, not a literal; a null customerId compares with equals against null
        // and so matches no rows.
        ParameterExpression<Long> p = builder.parameter(Long.class);
        predicates.add(builder.equal(root.get("customer").get("customerId"), p));
        params.put(p, customerId);
    }

    /**
     *
     * @param primeFacesFilters
     *            filters how primefaces expects them (this map always contains the globalFilter key)
     * @param type
     *            the dao type
     * @param builder
     *            the criteria builder
     * @param root
     *            the root
     * @param customFilters
     *            the custom filters which apply in addition to the ones from the map
     * @param exclusions
     *            the exclusions (fields which must not be part of the global search)
     * @param predicates
     *            the predicate list to which the built/extracted predicates will be added
     * @param params
     *            list of parameters for query
     */
    void buildGlobalFilters(Map<String, Object> primeFacesFilters, Class<E> type, CriteriaBuilder builder, Root<E> root, List<FilterDTO> customFilters,
                List<String> exclusions, List<Predicate> predicates, Map<Object, Object> params) {
        // Only the globalFilter entry is handled here; other map entries are ignored, and an empty
        // or null global value adds no predicate.
        for (Map.Entry<String, Object> filterEntry : primeFacesFilters.entrySet()) {
            // global filter (searches among all fields in entity generically)
            if (GLOBAL_FILTER.equals(filterEntry.getKey()) && StringUtils.isNotEmpty((String) filterEntry.getValue())) {
                List<Predicate> filterPredicates = new ArrayList<>();
                buildGlobalFilterPredicates(builder, root, params, (String) filterEntry.getValue(), filterPredicates, type, exclusions);
                // Global custom filters join the OR group, so a row matches if any field or any
                // global custom filter matches.
                filterPredicates
                            .addAll(customFilters.stream().filter(FilterDTO::isGlobal).map(FilterDTO::getPredicate).collect(Collectors.toList()));
                // If no field and no global custom filter yields a predicate, or() with no
                // arguments is a disjunction, which JPA treats as false, so nothing matches.
                predicates.add(builder.or(filterPredicates.toArray(new Predicate[filterPredicates.size()])));
            }
        }
    }

    /**
     * Recursively builds the global filter predicates. Inspects all (also inherited) attributes of the given entity class and builds the corresponding filters. The
     * result is added to the specified predicates.
     * <p>
     * Only "String" and "Long" attributes are considered (others are ignored). String attributes are matched as LIKE %value%, Long attributes are matched for
     * equality if the value is numeric.
     *
     * @param builder
     *            criteria builder
     * @param root
     *            root
     * @param params
     *            query parameters
     * @param value
     *            the value to search for
     * @param filterPredicates
     *            the predicates to which this method adds the built predicates
     * @param type
     *            the entity class whose metamodel is inspected
     * @param exclusions
     *            the exclusions (fields which must not be part of the global search)
     */
    void buildGlobalFilterPredicates(CriteriaBuilder builder, Root<E> root, Map<Object, Object> params, String value, List<Predicate> filterPredicates,
                Class<?> type, List<String> exclusions) {

        // Recursion stops at Object, after all superclass metamodels have been visited.
        if (Object.class == type) {
            return;
        }

        // Looks up the static metamodel by naming convention, e.g. Device becomes Device_; a type
        // already ending in "_" is used as is.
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
            // Missing metamodel stops the walk up the hierarchy here, so superclass fields are not
            // searched either.
            return;
        }

        for (Field metaField : metaClazzFields) {
            // Only single-valued attributes are searched; collection attributes and excluded field
            // names are skipped.
            if (!SingularAttribute.class.equals(metaField.getType()) || exclusions.contains(metaField.getName())) {
                continue;
            }

            SingularAttribute<E, ?> attribute = getField(metaField);
            if (attribute == null) {
                continue;
            }

            Predicate pred = null;
            // The parameter and predicate are always created, but the predicate is only added when
            // the value converts to a Long, e.g. "42" adds it while "4.2" or "abc" does not.
            if (Long.class.equals(attribute.getJavaType())) {
                ParameterExpression<Long> param = builder.parameter(Long.class);
                pred = builder.equal(root.get(attribute), param);
                // The parameter is only put into params together with its predicate, so no unbound
                // parameter reaches the query.
                if (NumberUtils.isParsable(value)) {
                    // isParsable also accepts decimals and values out of the long range
                    try {
                        params.put(param, Long.valueOf(value));
                        filterPredicates.add(pred);
                    } catch (NumberFormatException e) {
                        LOGGER.debug("Search value is not a long value", e);
                    }
                }
            } else if (String.class.equals(attribute.getJavaType())) {
                ParameterExpression<String> param = builder.parameter(String.class);
                pred = builder.like(root.get(attribute).as(String.class), param);
                // The value is wrapped as %value%, e.g. "ab" becomes "%ab%"; % or _ typed by the
                // user still act as wildcards.
                params.put(param, new StringBuilder("%").append(value).append("%").toString());
                filterPredicates.add(pred);
            }
        }
        // Continues with the superclass of the metamodel class, whose own metamodel is found by
        // the same name rule.
        buildGlobalFilterPredicates(builder, root, params, value, filterPredicates, metaClazz.getSuperclass(), exclusions);
    }

    /**
     * Adds the parameters of the custom filters to the query parameters and their non-global predicates to the predicates parameter.
     *
     * @param customFilters
     *            custom filters
     * @param predicates
     *            the list to which the predicates are added to
     * @param params
     *            query parameters
     */
    void handleCustomFilters(List<FilterDTO> customFilters, List<Predicate> predicates, Map<Object, Object> params) {
        // Parameters are registered for every custom filter, global or not, because a global
        // filter's predicate can still be used in the OR group.
        for (FilterDTO filter : customFilters) {
            if (filter instanceof SingleFilterDTO) {
                SingleFilterDTO singleFilterDTO = (SingleFilterDTO)filter;
                params.put(singleFilterDTO.getParam(), singleFilterDTO.getValue());
            } else if (filter instanceof MultiFilterDTO) {
                MultiFilterDTO multiFilter = (MultiFilterDTO)filter;
                for (MultiFilterDTO.ParamValueDTO param : multiFilter.getParams()) {
                    params.put(param.getParam(), param.getValue());
                }
            }

            // Non-global predicates are ANDed with the rest; global ones were already put into the
            // OR group by buildGlobalFilters.
            if (!filter.isGlobal()) {
                predicates.add(filter.getPredicate());
            }
        }
    }

    /**
     * Add sort information.
     *
     * @param multiSortMeta
     *            selected sort information from prime faces or null
     * @param builder
     *            the criteria builder
     * @param root
     *            the root
     * @param q
     *            the criteria query to run
     * @param orderAliases
     *            optional aliases for order conditions
     */
    void addSortOrder(List<SortMetaDTO> multiSortMeta, CriteriaBuilder builder, Root<E> root, CriteriaQuery<T> q, Map<String, Expression<?>> orderAliases) {
        // The default sort applies only when no sort was requested; an empty list counts as none.
        SortMetaDTO defaultSort = null;
        if (CollectionUtils.isNotEmpty(multiSortMeta)) {
            resolveSortOrder(multiSortMeta, builder, root, q, orderAliases);
        } else if ((defaultSort = getDefaultSort()) != null) {
            resolveSortOrder(Arrays.asList(defaultSort), builder, root, q, orderAliases);
        }
    }

    private void resolveSortOrder(List<SortMetaDTO> multiSortMeta, CriteriaBuilder builder, Root<E> root, CriteriaQuery<T> q, Map<String, Expression<?>> orderAliases) {
        Order order;
        List<Order> orderBy = new ArrayList<>();
        for (SortMetaDTO sortMeta : multiSortMeta) {
            // Any order other than ASCENDING, including null, sorts descending.
            if (SortMetaDTO.SmcSortOrder.ASCENDING.equals(sortMeta.getSortOrder())) {
                // An alias overrides the path for that field name, so computed expressions can be
                // sorted by a display field name.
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
            // A dotted field adds a left join on its first segment so rows with a null association
            // still appear; the path used for ordering goes through this join.
            if (sortMeta.getSortField().contains(".")) {
                String joinPath = sortMeta.getSortField().split("\\.")[0];
                leftJoin(root, joinPath);
            }
        }
        if (!orderBy.isEmpty()) {
            q.orderBy(orderBy);
        }
    }

    /**
     * Need to be overwritten if other ordering is expected to be default.
     *
     * @return default sort order
     */
    protected SortMetaDTO getDefaultSort()
    {
        return null;
    }

    /**
     * Navigates a dotted field segment by segment over a left join of its first segment, e.g.
     * "os.name" becomes the "name" of a left join on "os".
     */
    Path<Object> buildSortPath(Root<E> root, SortMetaDTO sortMeta) {
        if (!sortMeta.getSortField().contains(".")) {
            return root.get(sortMeta.getSortField());
        }
        Path<Object> deepPath = null;
        String[] pathArray = sortMeta.getSortField().split("\\.");
        deepPath = leftJoin(root, pathArray[0]).get(pathArray[1]);
        for (int i = 2; i < pathArray.length; i++) {
            deepPath = deepPath.get(pathArray[i]);
        }
        return deepPath;
    }

    /**
     * Sets the parameter map to the query. Type relevant.
     *
     * @param params
     *            query parameters
     * @param tq
     *            typed query defined so far
     */
    void setParams(Map<Object, Object> params, TypedQuery<?> tq) {
        // Values of any type not listed are silently not bound, and the query would then fail with
        // an unbound parameter.
        for (Map.Entry<Object, Object> param : params.entrySet()) {
            if (param.getValue() instanceof String) {
                ((TypedQuery) tq).setParameter((Parameter) param.getKey(), (String) param.getValue());
            } else if (param.getValue() instanceof Long) {
                ((TypedQuery) tq).setParameter((Parameter) param.getKey(), (Long) param.getValue());
            } else if (param.getValue() instanceof Integer) {
                ((TypedQuery) tq).setParameter((Parameter) param.getKey(), (Integer) param.getValue());
            } else if (param.getValue() instanceof Enum) {
                ((TypedQuery) tq).setParameter((Parameter) param.getKey(), (Enum) param.getValue());
            } else if (param.getValue() instanceof Date) {
                ((TypedQuery) tq).setParameter((Parameter) param.getKey(), (Date) param.getValue());
            } else if (param.getValue() instanceof Boolean) {
                ((TypedQuery) tq).setParameter((Parameter) param.getKey(), (Boolean) param.getValue());
            } else if (param.getValue() instanceof List) {
                ((TypedQuery) tq).setParameter((Parameter) param.getKey(), (List) param.getValue());
            }
        }
    }

    /**
     * Reads the static metamodel attribute held by the given field.
     *
     * @param metaField
     *            meta field name/type tuple
     * @return singular attribute, or null if it could not be read
     */
    SingularAttribute<E, ?> getField(Field metaField) {
        SingularAttribute<E, ?> attribute = null;
        try {
            // Static field, so the instance argument is null; a field not yet populated by the
            // persistence provider gives null and is skipped by the caller.
            attribute = (SingularAttribute) metaField.get(null);
        } catch (IllegalArgumentException | IllegalAccessException | NullPointerException e) {
            LOGGER.debug("Could not get field ", e);
        }
        return attribute;
    }

    /**
     * Returns the criteria builder.
     *
     * @return the criteria builder
     */
    public CriteriaBuilder getCriteriaBuilder() {
        return em.getCriteriaBuilder();
    }

    /**
     * Returns daos type. Delegates to {@link #getDaoType()}.
     *
     * @return the parameterized type of the dao
     */
    @Override
    protected Class<E> getType() {
        return getDaoType();
    }

    /**
     * Returns daos type. Implemented by subclasses.
     *
     * @return the parameterized type of the dao
     */
    public abstract Class<E> getDaoType();
}
