package com.dalvavio.mobilecontrol.server.commons.user;

import com.dalvavio.mobilecontrol.server.commons.exception.ConcurrentModificationException;
import com.dalvavio.mobilecontrol.server.commons.exception.ObjectNotFoundException;
import com.dalvavio.mobilecontrol.server.commons.exception.PersistenceOperationException;
import com.dalvavio.mobilecontrol.server.commons.interceptors.DebugMethodCallInterceptor;
import com.dalvavio.mobilecontrol.server.commons.interceptors.ModifierParamater;
import com.dalvavio.mobilecontrol.server.commons.user.cloud.CloudUser;
import com.dalvavio.mobilecontrol.server.commons.user.cloud.CloudUserDAO;
import com.dalvavio.mobilecontrol.server.commons.user.external.ExternalUser;
import com.dalvavio.mobilecontrol.server.commons.user.external.ExternalUserDAO;
import com.dalvavio.mobilecontrol.server.commons.user.internal.InternalUser;
import com.dalvavio.mobilecontrol.server.commons.user.internal.InternalUserDAO;

import java.util.List;
import java.util.Optional;

import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.inject.Inject;
import javax.interceptor.Interceptors;
import javax.persistence.EntityGraph;
import javax.persistence.NoResultException;
import javax.persistence.Query;
import javax.persistence.TypedQuery;
import javax.persistence.metamodel.Attribute;

import org.apache.commons.collections4.CollectionUtils;

/**
 * The user DAO implementation.
 */
@Stateless
@TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
@Interceptors(DebugMethodCallInterceptor.class)
public class UserDAO extends AbstractUserDAO<User> {

    @Inject
    private InternalUserDAO internalUserDAO;

    @Inject
    private ExternalUserDAO externalUserDAO;

    @Inject
    private CloudUserDAO cloudUserDAO;

    @Override
    protected Class<User> getType() {
        return User.class;
    }

    /**
     * Count the number of users associated with a given customer.
     *
     * @param customerId The ID of a known customer
     * @return the number of users found with the customerId
     * @throws PersistenceOperationException if something happens during the JPA query
     */
    public int countUsers(long customerId) throws PersistenceOperationException {
        TypedQuery<Number> tq = em.createNamedQuery(User.NQ_COUNT, Number.class);
        // COUNT returns a Long. Narrowing it to int overflows past Integer.MAX_VALUE users.
        tq.setParameter("param1", customerId);
        return tq.getSingleResult().intValue();
    }

    /**
     * Count the number of users with SGN keyring sync flag.
     *
     * @return the number of users with property key 'sgn_keyring_sync'
     */
    public Long countUsersWithSgnSyncFlagProperty() throws PersistenceOperationException {
        TypedQuery<Long> tq = em.createNamedQuery(User.NQ_COUNT_USER_WITH_SGN_SYNC_FLAG, Long.class);
        return tq.getSingleResult();
    }

    /**
     * Get all list of users by given property key. This method will request the 'UserProperty'
     * objects eagerly loaded.
     */
    public List<User> getAllUsersByPropertyKey(long customerId, String propertyKey)
            throws PersistenceOperationException {

        TypedQuery<User> tq = em.createNamedQuery(User.NQ_SELECT_BY_PROPERTY_KEY, User.class);
        tq.setParameter("propertyKey", propertyKey);
        tq.setParameter("customerId", customerId);
        EntityGraph<User> graph = em.createEntityGraph(getType());
        // The load graph fetches the property maps in the same query, which avoids one lazy load
        // per user on the result list.
        graph.addAttributeNodes(new Attribute[]{User_.userProperties});
        tq.setHint("javax.persistence.loadgraph", graph);
        return tq.getResultList();
    }

    /**
     * Retrieve user associated with given customer id, property key and value.
     */
    public Optional<User> getByCustomerIdAndPropKeyAndPropValue(final Long customerId, final String propertyKey, final String value) {
        TypedQuery<User> tq = em.createNamedQuery(User.NQ_SELECT_BY_CUSTOMERID_AND_PROPERTY_KEY_AND_VALUE, User.class);
        tq.setParameter("param1", customerId);
        tq.setParameter("param2", propertyKey);
        tq.setParameter("param3", value);
        // getSingleResult throws NonUniqueResultException when more than one user has this key and
        // value, and nothing here catches it.
        try {
            return Optional.of(tq.getSingleResult());
        } catch (NoResultException x) {
            return Optional.empty();
        }
    }

    /**
     * Get all property values for the given customer and property key. This method will avoid to
     * invoke lazily the 'User' objects of the 'UserProperty' objects.
     */
    public List<String> listPropertyValueByKey(long customerId, String propertyKey)
            throws PersistenceOperationException {
        TypedQuery<String> tq = em.createNamedQuery(
                "UserProperty.selectValueByKeyAndCustomer", String.class);
        tq.setParameter("propertyKey", propertyKey);
        tq.setParameter("customerId", customerId);
        return tq.getResultList();
    }

    /**
     * Delete all existing user properties with the SGN keyring sync property key.
     */
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public void deleteSgnSyncFlagProperties() throws PersistenceOperationException {
        em.createNamedQuery(User.NQ_DELETE_SGN_SYNC_FLAG).executeUpdate();
    }

    /**
     * Delete properties with given keys from all users of given customer.
     */
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public void deleteUserProperties(Long customerId, List<String> propertyKeys)
            throws PersistenceOperationException {
        // Null or empty keys return before the query runs. An empty IN list is not valid in every
        // database.
        if (CollectionUtils.isEmpty(propertyKeys)) {
            return;
        }

        Query query = em.createNamedQuery("UserProperty.deleteByCustomerIdAndPropertyKey");
        query.setParameter("customerId", customerId);
        query.setParameter("propertyKeys", propertyKeys);
        query.executeUpdate();
    }

    /**
     * Delete properties with given keys from the given user
     */
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public void deleteUserProperties(Long customerId, Long userId, List<String> propertyKeys)
            throws PersistenceOperationException {
        // The same guard as the customer-wide overload: there is nothing to delete for a null or
        // empty list.
        if (CollectionUtils.isEmpty(propertyKeys)) {
            return;
        }

        Query query = em.createNamedQuery("UserProperty.delete_by_customerid_userid_and_propertykey");
        query.setParameter("customerId", customerId);
        query.setParameter("userId", userId);
        query.setParameter("propertyKeys", propertyKeys);
        query.executeUpdate();
    }

    /**
     * Delete all properties of the given customer.
     *
     * @param customerId The ID of a known customer
     */
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public void deletePropertiesByCustomerId(Long customerId) {
        Query query = em.createNamedQuery("UserProperty.deleteByCustomerId");
        query.setParameter("customerId", customerId);
        query.executeUpdate();
    }

    /**
     * Delete all users of the given customer.
     *
     * @param customerId The ID of a known customer
     */
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public void deleteByCustomerId(Long customerId) {
        Query query = em.createNamedQuery(User.NQ_DELETE_BY_CUSTOMER_ID);
        query.setParameter("customerId", customerId);
        query.executeUpdate();
    }

    /**
     * Deletes a given user by delegating to the DAO of its concrete user type.
     */
    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public void delete(User entityWithId, @ModifierParamater String modifier)
            throws PersistenceOperationException, ConcurrentModificationException, ObjectNotFoundException {
        // Deletion is dispatched on the runtime subtype, so the DAO for that subtype can handle
        // its own table in the joined inheritance. A plain User or an unknown subclass is rejected
        // with an exception.
        if (entityWithId instanceof InternalUser) {
            internalUserDAO.delete((InternalUser) entityWithId, modifier);
        } else if (entityWithId instanceof ExternalUser) {
            externalUserDAO.delete((ExternalUser) entityWithId, modifier);
        } else if (entityWithId instanceof CloudUser) {
            cloudUserDAO.delete((CloudUser) entityWithId, modifier);
        } else {
            throw new IllegalArgumentException("Unknown user type: " + entityWithId);
        }
    }

    public List<AfwGoogleIdContainer> listAllGoogleUserIds(Long customerId) {
        TypedQuery<AfwGoogleIdContainer> tq = em.createNamedQuery(
                User.NQ_SELECT_AFW_GOOGLE_ID_BY_CUSTOMER,
                AfwGoogleIdContainer.class);
        tq.setParameter("param1", customerId);
        return tq.getResultList();
    }

    public List<AfwGoogleIdContainer> listAllGoogleUserIdsForCentral(Long customerId) {
        TypedQuery<AfwGoogleIdContainer> tq = em.createNamedQuery(
                "CloudUser.selectAfwUserByCustomerForCentral",
                AfwGoogleIdContainer.class);
        tq.setParameter("param1", customerId);
        return tq.getResultList();
    }

    /**
     * Returns Google user IDs only for users who also have a non-empty account identifier
     * property.
     */
    public List<String> listAllGoogleUserIdsForManagedUsers(Long customerId) {
        TypedQuery<String> tq = em.createNamedQuery(
                User.NQ_SELECT_AFW_GOOGLE_ID_BY_CUSTOMER_FOR_MANAGED_USERS,
                String.class);
        tq.setParameter("param1", customerId);
        return tq.getResultList();
    }

    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public List<User> list(Long customerId) {
    	TypedQuery<User> tq = em.createNamedQuery(User.NQ_SELECT_BY_CUSTOMERID,
                User.class);
        tq.setParameter("param1", customerId);
        return tq.getResultList();
    }

    /**
     * SUPPORTS joins a caller's transaction when there is one. The class default suspends it.
     */
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public List<String> listDuplicatedEmailsByCustomer(Long customerId) {
        TypedQuery<String> tq = em.createNamedQuery(User.NQ_SELECT_DUPLICATED_EMAILS_BY_CUSTOMER_ID, String.class);
        tq.setParameter("param1", customerId);
        return tq.getResultList();
    }

    public List<String> listEmailByCustomer(Long customerId) {
        TypedQuery<String> tq = em.createNamedQuery(User.NQ_SELECT_EMAIL_BY_CUSTOMER_ID, String.class);
        tq.setParameter("param1", customerId);
        return tq.getResultList();
    }

    /**
     * Setters let the delegate DAOs be replaced when the class is built outside the container.
     */
    public void setInternalUserDAO(InternalUserDAO internalUserDAO) {
        this.internalUserDAO = internalUserDAO;
    }

    public void setExternalUserDAO(ExternalUserDAO externalUserDAO) {
        this.externalUserDAO = externalUserDAO;
    }

    public void setCloudUserDAO(CloudUserDAO cloudUserDAO) {
        this.cloudUserDAO = cloudUserDAO;
    }
}
