/*
 * Reads and writes CloudUser entities for one customer at a time, mostly by binding arguments to
 * the named queries declared on CloudUser and partly through criteria queries built with the User_
 * and CloudUser_ metamodels. Transactions default to NOT_SUPPORTED at class level, so only methods
 * marked REQUIRED run inside one: the lookups by cloud id, setProperty and delete. The
 * filter-and-pagination listing and its count share one predicate builder so the count matches the
 * unpaged list. The listing also adds an optional case-insensitive sort from getOrderBy.
 */
package com.dalvavio.mobilecontrol.server.commons.user.cloud;

import com.dalvavio.mobilecontrol.server.commons.afw.AFWUserDeleteInterceptor;
import com.dalvavio.mobilecontrol.server.commons.applevpp.AppleVppUserDeleteInterceptor;
import com.dalvavio.mobilecontrol.server.commons.central.FilterAndPaginationOptions;
import com.dalvavio.mobilecontrol.server.commons.customer.Customer;
import com.dalvavio.mobilecontrol.server.commons.customer.Customer_;
import com.dalvavio.mobilecontrol.server.commons.exception.ConcurrentModificationException;
import com.dalvavio.mobilecontrol.server.commons.exception.NonUniqueException;
import com.dalvavio.mobilecontrol.server.commons.exception.ObjectNotFoundException;
import com.dalvavio.mobilecontrol.server.commons.exception.PersistenceOperationException;
import com.dalvavio.mobilecontrol.server.commons.interceptors.DaoExceptionInterceptor;
import com.dalvavio.mobilecontrol.server.commons.interceptors.DebugMethodCallInterceptor;
import com.dalvavio.mobilecontrol.server.commons.interceptors.ModifierParamater;
import com.dalvavio.mobilecontrol.server.commons.interceptors.ObscureToLog;
import com.dalvavio.mobilecontrol.server.commons.user.AbstractUserDAO;
import com.dalvavio.mobilecontrol.server.commons.user.User_;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.interceptor.Interceptors;
import javax.persistence.TypedQuery;
import javax.persistence.criteria.CriteriaBuilder;
import javax.persistence.criteria.CriteriaQuery;
import javax.persistence.criteria.Expression;
import javax.persistence.criteria.Order;
import javax.persistence.criteria.Predicate;
import javax.persistence.criteria.Root;

import org.apache.commons.lang3.StringUtils;
import org.jboss.logging.Logger;

/**
 * DAO for {@link CloudUser}s
 */
@Stateless
@TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
@Interceptors({
	DebugMethodCallInterceptor.class,
	DaoExceptionInterceptor.class
})
public class CloudUserDAO extends AbstractUserDAO<CloudUser> {

    public static final Logger LOGGER_SUB = Logger.getLogger(CloudUserDAO.class);

    // Wrapped around search text to make LIKE match it anywhere in the column, e.g. ann becomes
    // %ann%.
    private static final String WILDCARD = "%";

    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public CloudUser findByCloudId(String cloudId, Long customerId, Object... collectionsToFetch) throws PersistenceOperationException,
            ObjectNotFoundException, NonUniqueException {

        TypedQuery<CloudUser> tq = em.createNamedQuery(CloudUser.NQ_GET_BY_CLOUD_ID, CloudUser.class);
        tq.setParameter("param1", cloudId);
        tq.setParameter("param2", customerId);

        // The collectionsToFetch varargs go through unchanged; handling of zero or several rows,
        // including the declared not-found and non-unique exceptions, is left to the inherited
        // getByTypedQuery.
        return getByTypedQuery(tq, collectionsToFetch);

    }

    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public CloudUser findByCloudIdWithoutCustomerCheck(String cloudId) throws PersistenceOperationException,
            ObjectNotFoundException, NonUniqueException {

        TypedQuery<CloudUser> tq = em.createNamedQuery(CloudUser.NQ_GET_BY_CLOUD_ID_WITHOUT_CUSTOMER_CHECK, CloudUser.class);
        tq.setParameter("param1", cloudId);

        // No customer id is bound here, so the match spans every customer. An empty result gives
        // null instead of an exception. When several rows share the cloud id, the first one
        // returned is used, in no defined order since the query has no ORDER BY.
        List<CloudUser> resultList = tq.getResultList();
        return resultList.isEmpty() ? null : resultList.get(0);

    }

    @TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
    public Long countByCloudId(String cloudId, Long customerId) {

        TypedQuery<Long> tq = em.createNamedQuery(CloudUser.NQ_COUNT_BY_CLOUD_ID, Long.class);
        tq.setParameter("param1", cloudId);
        tq.setParameter("param2", customerId);

        // A count query yields exactly one row, so getSingleResult returns the number, 0 when
        // nothing matches.
        return tq.getSingleResult();
    }

    @TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
    public Long countByCustomer(Long customerId) {

        TypedQuery<Long> tq = em.createNamedQuery(CloudUser.NQ_COUNT_BY_CUSTOMER, Long.class);
        tq.setParameter("param1", customerId);

        return tq.getSingleResult();

    }

    public List<CloudUser> list(Long customerId) throws PersistenceOperationException {

        // Returns all the customer's cloud users sorted by display name ascending, through the
        // named query's ORDER BY.
        TypedQuery<CloudUser> tq = em.createNamedQuery(CloudUser.NQ_SELECT_ALL, CloudUser.class);
        tq.setParameter("param1", customerId);

        return tq.getResultList();
    }

    public List<Object[]> listForIntegrityList(Long customerId) throws PersistenceOperationException {

        // Each element is a two-item array, cloudId at index 0 and centralUpdateDate at index 1,
        // matching the query's select list.
        TypedQuery<Object[]> tq = em.createNamedQuery(CloudUser.NQ_SELECT_ALL_FOR_INTEGRITY_LIST, Object[].class);
        tq.setParameter("param1", customerId);

        return tq.getResultList();

    }


    /**
     * Lists the customer's cloud users whose display name and email contain the given values (if set),
     * ordered by display name.
     */
    public List<CloudUser> list(Long customerId, String displayName, String email) throws PersistenceOperationException {

        CriteriaBuilder cBuilder = em.getCriteriaBuilder();
        CriteriaQuery<CloudUser> cQuery = cBuilder.createQuery(CloudUser.class);
        Root<CloudUser> cloudUser = cQuery.from(CloudUser.class);
        List<Predicate> predicates = new ArrayList<>();

        // The customer filter is always applied; the two text filters below are added only for
        // non-null, non-empty values, and all predicates are combined with AND.
        predicates.add(cBuilder.equal(cloudUser.get(User_.customer).get(Customer_.customerId), customerId));

        if (StringUtils.isNotEmpty(displayName)) {
            // Unlike the sort in getOrderBy, this match lowercases neither side, so case handling
            // is left to the database.
            predicates.add(cBuilder.like(cloudUser.get(User_.displayName), WILDCARD + displayName + WILDCARD));
        }

        if (StringUtils.isNotEmpty(email)) {
            predicates.add(cBuilder.like(cloudUser.get(User_.email), WILDCARD + email + WILDCARD));
        }

        cQuery.where(predicates.toArray(new Predicate[0]));
        cQuery.orderBy(cBuilder.asc(cloudUser.get(User_.displayName)));

        TypedQuery<CloudUser> query2 = em.createQuery(cQuery);

        return query2.getResultList();
    }

    public List<CloudUser> listByNamesInDisplayNames(Long currentCustomerId, Collection<String> names) {
        TypedQuery<CloudUser> tq = em.createNamedQuery(CloudUser.NQ_SELECT_BY_NAME_IN_DISPLAY_NAMES, CloudUser.class);
        tq.setParameter("param1", currentCustomerId);
        // The whole collection is bound as one parameter for the IN clause; only exact
        // display-name matches are returned.
        tq.setParameter("param2", names);
        return tq.getResultList();
    }

    public CloudUser getByDisplayName(Long customerId, String displayName) throws PersistenceOperationException, ObjectNotFoundException,
            NonUniqueException {

        TypedQuery<CloudUser> tq = em.createNamedQuery(CloudUser.NQ_GET_BY_DISPLAY_NAME, CloudUser.class);
        tq.setParameter("param1", customerId);
        tq.setParameter("param2", displayName);

        return getByTypedQuery(tq);
    }

    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public void setProperty(Long userId, String propertyKey, String propertyValue) {

        // The user is loaded with User_.userProperties requested so the property collection can be
        // changed, and merge inside the REQUIRED transaction carries the change to the database.
        CloudUser user = getById(userId, User_.userProperties);
        user.setProperty(propertyKey, propertyValue);
        em.merge(user);

    }

    public List<CloudUser> listByCustomerIdAndInUserIds(Long customerId, List<Long> userIds) {

        TypedQuery<CloudUser> tq = em.createNamedQuery(CloudUser.NQ_SELECT_BY_CUSTOMER_AND_IN_USER_IDS, CloudUser.class);
        tq.setParameter("param1", customerId);
        // Also restricted to the customer, so ids in the list that belong to other customers yield
        // no rows.
        tq.setParameter("param2", userIds);
        return tq.getResultList();
    }

    public List<CloudUser> listByCustomerIdAndInCloudUserIds(Long customerId, List<String> cloudUserIds) {

        TypedQuery<CloudUser> tq = em.createNamedQuery(CloudUser.NQ_SELECT_BY_CUSTOMER_AND_IN_CLOUD_USER_IDS, CloudUser.class);
        tq.setParameter("param1", customerId);
        tq.setParameter("param2", cloudUserIds);
        return tq.getResultList();
    }

    @Override
    @SuppressWarnings("squid:S3398")
    @Interceptors({AppleVppUserDeleteInterceptor.class, AFWUserDeleteInterceptor.class})
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public void delete(CloudUser user, @ModifierParamater @ObscureToLog String modifier) throws PersistenceOperationException,
            ConcurrentModificationException, ObjectNotFoundException {

        // The user is reloaded by id rather than using the passed instance, requesting its user
        // properties, before the inherited deleteConditional runs with the modifier; the two
        // delete interceptors declared on this method wrap the call.
        CloudUser userToBeDeleted = getById(user.getId(), User_.userProperties);
        super.deleteConditional(modifier, userToBeDeleted);

    }

    /**
     * Returns a filtered list of cloud users for the given {@link Customer} {@code customer} and filter and
     * pagination options {@link FilterAndPaginationOptions} {@code filterOptions}.
     *
     * @param customer      {@link  Customer}
     * @param filterOptions {@link FilterAndPaginationOptions}
     * @return filtered list of cloud users
     */
    @TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
    public List<CloudUser> listByCustomerAndUserAndFilterOptions(Customer customer, FilterAndPaginationOptions
            filterOptions) {

        List<CloudUser> resultList = new ArrayList<>();

        CriteriaBuilder builder = em.getCriteriaBuilder();
        try {
            CriteriaQuery<CloudUser> criteria = builder.createQuery(CloudUser.class);
            Root<CloudUser> root = criteria.from(CloudUser.class);

            // A null order means no sort field was given or it could not be resolved; the query
            // then has no ORDER BY.
            Order orderBy = getOrderBy(root, filterOptions, builder);

            criteria.select(root);

            Predicate predicate = generateListCloudUserPredicate(customer, filterOptions, builder, root);
            criteria.where(predicate);

            if (orderBy != null) {
                criteria.orderBy(orderBy);
            }

            TypedQuery<CloudUser> q = em.createQuery(criteria);
            // Offset and limit page the result: offset 20 with limit 10 returns rows 21 to 30, and
            // a limit of 0 or less leaves the row count unbounded.
            q.setFirstResult(filterOptions.getOffset());

            if (filterOptions.getLimit() > 0) {
                q.setMaxResults(filterOptions.getLimit());
            }

            resultList = q.getResultList();
        } catch (Exception e) {
            LOGGER_SUB.error(String.format("%s: %s", "could not list cloud users, customer and filterAndPaginationOptions", e
                    .getMessage()));
            LOGGER_SUB.debug("Stacktrace of caught error", e);
        }

        return resultList;
    }

    /**
     * Counts the number of cloud users that match the given filter options {@code filterOptions} for the given
     * {@link Customer} {@code customer}.
     *
     * @param customer      {@link Customer}
     * @param filterOptions {@link FilterAndPaginationOptions}
     * @return number of cloud users for customer and filter options
     */
    @TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
    public Long countByCustomerAndUserAndFilterOptions(Customer customer, FilterAndPaginationOptions
            filterOptions) {

        Long result = 0L;

        CriteriaBuilder builder = em.getCriteriaBuilder();
        try {
            CriteriaQuery<Long> criteria = builder.createQuery(Long.class);
            Root<CloudUser> root = criteria.from(CloudUser.class);

            criteria.select(builder.count(root));

            // Uses the same predicate as the listing but with no order or paging, so it gives the
            // total the paged list draws from; on any exception the initial 0 is returned.
            Predicate predicate = generateListCloudUserPredicate(customer, filterOptions, builder, root);
            criteria.where(predicate);

            result = em.createQuery(criteria).getSingleResult();
        } catch (Exception e) {
            LOGGER_SUB.error(String.format("%s: %s", "could not count cloud users, customer and " +
                    "filterAndPaginationOptions", e.getMessage()));
            LOGGER_SUB.debug("Stacktrace of caught error", e);
        }

        return result;

    }

    /**
     * Extracts the predicate creation for the listByCustomerAndUserAndFilterOptions and the
     * countByCustomerAndUserAndFilterOptions method.
     *
     * @param customer      {@link Customer}
     * @param filterOptions {@link FilterAndPaginationOptions}
     * @param builder       {@link CriteriaBuilder}
     * @param root {@link Root}
     * @return predicate
     */
    Predicate generateListCloudUserPredicate(Customer customer,
                                             FilterAndPaginationOptions filterOptions,
                                             CriteriaBuilder builder,
                                             Root<CloudUser> root) {

        // Starts from an always-true conjunction so further conditions can be added with and; the
        // customer is compared as an entity, not by id.
        Predicate predicate = builder.conjunction();

        predicate = builder.and(predicate, builder.equal(root.get(User_.customer), customer));
        // Blank filter text, including whitespace only, adds no condition. Otherwise the text is
        // used as given, untrimmed, and a row matches when any of the four columns contains it,
        // e.g. filter text ann matches display name Joanne.
        if (StringUtils.isNotBlank(filterOptions.getFilterText())) {
            String searchString = "%" + filterOptions.getFilterText() + "%";
            Predicate predicate1 = builder.like(root.get(CloudUser_.centralUpdateDate), searchString);
            Predicate predicate2 = builder.like(root.get(CloudUser_.exchangeLogin), searchString);
            Predicate predicate3 = builder.like(root.get(User_.email), searchString);
            Predicate predicate4 = builder.like(root.get(User_.displayName), searchString);

            predicate = builder.and(predicate, builder.or(new Predicate[]{predicate1, predicate2, predicate3, predicate4}));
        }
        return predicate;
    }

    /**
     * Extracts the orderBy creation for the listByCustomerAndUserAndFilterOptions methods
     *
     * @param root          {@link Root}
     * @param filterOptions {@link FilterAndPaginationOptions}
     * @param builder       {@link CriteriaBuilder}
     * @return {@link Order}
     */
    Order getOrderBy(Root<CloudUser> root, FilterAndPaginationOptions filterOptions, CriteriaBuilder builder) {

        Order orderBy = null;
        // The sort field is an attribute name string resolved against the CloudUser root at run
        // time.
        String fieldName = filterOptions.getSortField();
        if (fieldName != null) {

            try {
                // Lowering the value makes the sort case-insensitive; isSortDirection true gives
                // ascending, false descending.
                Expression<String> lower = builder.lower(root.get(fieldName));
                orderBy = filterOptions.isSortDirection()
                        ? builder.asc(lower)
                        : builder.desc(lower);
            } catch (Exception e) {
                LOGGER_SUB.warn(String.format("%s: %s", "could not list cloud users, customer and " +
                        "filterAndPaginationOptions with sort field '" + filterOptions.getSortField() + "'", e.getMessage()));
                LOGGER_SUB.debug("Stacktrace of caught error", e);
            }

        }
        return orderBy;
    }

    @Override
    protected Class<CloudUser> getType() {
        // Names CloudUser as the entity class for the inherited generic DAO operations.
        return CloudUser.class;
    }

}
