/*
 * Abstract base DAO for profile entities of type T, built on AbstractManagedObjectDAO, whose em
 * field and getType/getManagedObjectType it uses. Each method builds a named JPA query and binds
 * customer ids, names, property keys or the entity type to the names param1 to param6. It then
 * returns the result list or the single result. Subclasses supply only the query that loads one
 * profile by id and customer. Transaction attributes differ per method: a new transaction for that
 * single load, none for the equality check, and joining any existing one for the listing queries.
 */
package com.dalvavio.mobilecontrol.server.commons.managedobject;

import com.dalvavio.mobilecontrol.server.commons.centralexport.NameCheckDTO;
import com.dalvavio.mobilecontrol.server.commons.centralexport.ObjectIdNameCustomerIdDTO;
import com.dalvavio.mobilecontrol.server.commons.centralexport.ObjectIdNameDTO;
import com.dalvavio.mobilecontrol.server.commons.customer.Customer;
import com.dalvavio.mobilecontrol.server.commons.exception.NonUniqueException;
import com.dalvavio.mobilecontrol.server.commons.exception.ObjectNotFoundException;
import com.dalvavio.mobilecontrol.server.commons.exception.PersistenceOperationException;
import com.dalvavio.mobilecontrol.server.commons.os.OsPlatform;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.persistence.EntityManager;
import javax.persistence.TypedQuery;

import org.apache.commons.collections4.CollectionUtils;

/**
 * DAO for the handling of profiles
 *
 * @param <T>
 */
public abstract class AbstractProfileDAO<T extends ManagedObject> extends AbstractManagedObjectDAO<T>
    implements ProfileDAO<T> {

    /**
     * subclasses have to provide the name of a named query that selects a profile
     * by managed object id and customer id.
     */
    protected abstract String getSingleOwnedObjectQuery();

    /**
     * fetch profile from database (single assigned customer)
     *
     * @throws PersistenceOperationException
     */
    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    public T getByManagedObjectIdAndCustomerId(Long managedObjectId, final Long customerId, Object... collectionsToFetch)
        throws PersistenceOperationException, ObjectNotFoundException, NonUniqueException {
        // REQUIRES_NEW suspends the caller's transaction, so the profile is read in a transaction
        // of its own. The subclass query must declare param1 as the managed object id and param2
        // as the customer id. The inherited getByTypedQuery extracts the result and handles
        // collectionsToFetch.
        TypedQuery<T> tq = em.createNamedQuery(getSingleOwnedObjectQuery(), getType());
        tq.setParameter("param1", managedObjectId);
        tq.setParameter("param2", customerId);
        return getByTypedQuery(tq, collectionsToFetch);
    }

    /**
     * The given named query gets the object's name as param1 and its owning customer's id as
     * param2, so matches are looked up by name within one customer. It runs without a transaction
     * and uses the em argument, not the field. An object whose getCustomer() returns null throws
     * NullPointerException.
     */
    @Override
    @TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
    protected List<T> loadEqualityList(EntityManager em, final T managedObject, final Class<T> clazz, final String namedQuery) throws PersistenceOperationException {
        final TypedQuery<T> checkQuery = em.createNamedQuery(namedQuery, clazz);
        checkQuery.setParameter("param1", managedObject.getName());
        checkQuery.setParameter("param2", managedObject.getCustomer().getCustomerId());
        return checkQuery.getResultList();
    }

    /**
     * Null or empty profileNames return an immutable empty list without touching the database.
     * Otherwise the names are bound as one collection parameter, together with the customer id and
     * the entity class from getType().
     */
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public List<NameCheckDTO> listNameAndCustomerIdByAssignedCustomerAndProfileNames(final Long customerId,
                                                                                     final Collection<String> profileNames) {
        if (CollectionUtils.isEmpty(profileNames)) {
            return Collections.emptyList();
        }
        final TypedQuery<NameCheckDTO> tq = em.createNamedQuery("ManagedObject.select_name_and_customerid_by_assigned_customer_and_profilenames_and_type",
                                                                NameCheckDTO.class);
        tq.setParameter("param1", customerId);
        tq.setParameter("param2", profileNames);
        tq.setParameter("param3", getType());
        return tq.getResultList();
    }

    /**
     * Binds the customer id and the entity class from getType(), and returns the matching names.
     */
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public List<String> listNameByAssignedCustomer(final Long customerId) {
        final TypedQuery<String> tq = em.createNamedQuery("ManagedObject.select_name_by_assigned_customer_and_type",
                                                          String.class);
        tq.setParameter("param1", customerId);
        tq.setParameter("param2", getType());
        return tq.getResultList();
    }

    /**
     * returns all managed objects by property name and value.
     * the managed object has to be owned by the given customer
     *
     * @param customerId
     * @param propKey
     * @param propValue
     *
     * @throws PersistenceOperationException
     */
    @Override
    public List<ManagedObject> listByProperty(final Long customerId, final String propKey, final String propValue)
        throws PersistenceOperationException {
        // Unlike most queries here, param3 comes from getManagedObjectType() rather than the
        // entity class, and the result is typed as plain ManagedObject. param4 is the customer id.
        final TypedQuery<ManagedObject> tq = em.createNamedQuery("ManagedObjectProperty.GetManagedObjectByNameAndValue",
                                                                 ManagedObject.class);
        tq.setParameter("param1", propKey);
        tq.setParameter("param2", propValue);
        tq.setParameter("param3", getManagedObjectType());
        tq.setParameter("param4", customerId);
        return tq.getResultList();
    }

    /**
     * returns managed object by properties.
     * the managed object has to be owned by the given customer.
     *
     * @param customerId
     * @param propKey1
     * @param propValue1
     * @param propKey2
     * @param propValue2
     *
     * @throws PersistenceOperationException
     */
    public ManagedObject getByProperties(final Long customerId, final String propKey1, final String propValue1,
                                         final String propKey2, final String propValue2)
        throws PersistenceOperationException {
        // Matches two key/value pairs at once. Under getSingleResult, no match throws
        // NoResultException and several matches throw NonUniqueResultException. Neither is caught
        // here, unlike the Optional-returning lookups in GenericProfileDAO.
        final TypedQuery<ManagedObject> tq = em.createNamedQuery("ManagedObjectProperty.GetManagedObjectByNamesAndValues",
                                                                 ManagedObject.class);
        tq.setParameter("param1", propKey1);
        tq.setParameter("param2", propValue1);
        tq.setParameter("param3", propKey2);
        tq.setParameter("param4", propValue2);
        tq.setParameter("param5", getManagedObjectType());
        tq.setParameter("param6", customerId);
        return tq.getSingleResult();
    }

    /**
     * Only ios and android get a query. Any other platform, and null, falls through both equals
     * checks and returns the fresh empty ArrayList.
     */
    public List<Long> findProfileIdsOfInstalledProfiles(Long currentCustomerId, OsPlatform platform) {
        List<Long> result = new ArrayList<>();
        if (OsPlatform.ios.equals(platform)) {
            final TypedQuery<Long> tq = em.createNamedQuery("IosProfile.list_by_customer_id_and_profile_identifier_equals_installed_profile_identifier"
                , Long.class);
            tq.setParameter("param1", currentCustomerId);
            result = tq.getResultList();
        } else if (OsPlatform.android.equals(platform)){
            final TypedQuery<Long> tq = em.createNamedQuery("AndroidProfile.list_by_customer_id_and_profile_identifier_equals_installed_profile_identifier"
                , Long.class);
            tq.setParameter("param1", currentCustomerId);
            result = tq.getResultList();
        }
        return result;
    }

    /**
     * Projects id, name and customer id into DTOs for the given customer and this DAO's entity
     * class.
     */
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public List<ObjectIdNameCustomerIdDTO> listIdNameCustomerIdByAssignedCustomer(Long customerId) {
        final TypedQuery<ObjectIdNameCustomerIdDTO> tq = em.createNamedQuery("ManagedObject.select_id_name_pair_by_customer_id_and_type",
                ObjectIdNameCustomerIdDTO.class);
        tq.setParameter("param1", customerId);
        tq.setParameter("param2", getType());
        return tq.getResultList();
    }

    /**
     * A null or empty id list returns an immutable empty list before any query is built. Besides
     * param1 to param4 (entity class, ids to check, customer id, app-reputation property key), the
     * query takes the named parameter mtaCustomerId, bound to Customer.MTA_CUSTOMER_ID.
     */
    public List<ObjectIdNameDTO> listProfileIdAndAppGroupNameByManagedObjectPropertyJoinAppReputationWhereAppReputationIsMtaObjectAndNotAssigned(Long customerId, List<Long> profileIdsToCheckForAssignment) {
        if (CollectionUtils.isEmpty(profileIdsToCheckForAssignment)) {
            return Collections.emptyList();
        }
        final TypedQuery<ObjectIdNameDTO> tq = em.createNamedQuery("ManagedObject.select_profileids_by_managedobjectproperty_join_appreputation_where_appreputation_is_mtaobject_and_not_assigned",
                ObjectIdNameDTO.class);
        tq.setParameter("param1", getType());
        tq.setParameter("param2", profileIdsToCheckForAssignment);
        tq.setParameter("param3", customerId);
        tq.setParameter("param4", ManagedObjectPropertyKeys.APP_REPUTATION_ID_PROPERTIES_SINGLE_ID_ONLY);
        tq.setParameter("mtaCustomerId", Customer.MTA_CUSTOMER_ID);

        return tq.getResultList();
    }

}
