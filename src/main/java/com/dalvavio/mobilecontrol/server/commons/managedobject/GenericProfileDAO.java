/*
 * Stateless EJB that runs independent lookups and bulk updates on managed objects, their
 * properties and their revisions through named JPA queries. Lookups return Optional and turn JPA's
 * NoResultException into an empty value, but do not catch NonUniqueResultException. The
 * class-level NOT_SUPPORTED attribute runs lookups outside any transaction. The three write
 * methods override it with REQUIRED, because bulk executeUpdate calls need an active transaction.
 * Calls pass through the two listed interceptors.
 */
package com.dalvavio.mobilecontrol.server.commons.managedobject;

import com.dalvavio.mobilecontrol.server.commons.exception.PersistenceOperationException;
import com.dalvavio.mobilecontrol.server.commons.interceptors.DaoExceptionInterceptor;
import com.dalvavio.mobilecontrol.server.commons.interceptors.DebugMethodCallInterceptor;

import java.util.Optional;

import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.interceptor.Interceptors;
import javax.persistence.EntityManager;
import javax.persistence.NoResultException;
import javax.persistence.PersistenceContext;
import javax.persistence.Query;
import javax.persistence.TypedQuery;

import org.jboss.logging.Logger;

@Stateless
@TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
@Interceptors({DebugMethodCallInterceptor.class, DaoExceptionInterceptor.class})
public class GenericProfileDAO {

    private static final Logger LOGGER = Logger.getLogger(GenericProfileDAO.class);

    // Parameter names used by every query in this class, so each named query must declare its
    // parameters under exactly these names.
    public static final String PARAM_1 = "param1";
    public static final String PARAM_2 = "param2";
    public static final String PARAM_3 = "param3";
    public static final String PARAM_4 = "param4";
    public static final String PARAM_5 = "param5";

    @PersistenceContext
    protected EntityManager em;

    // Expects at most one object for this key, value, type and customer. A second match raises
    // NonUniqueResultException from getSingleResult.
    public Optional<ManagedObject> getByProperty(final Long customerId, final String propKey, final String propValue,
                                                 final ManagedObjectType managedObjectType)
            throws PersistenceOperationException {
        final TypedQuery<ManagedObject> tq = em.createNamedQuery("ManagedObjectProperty.GetManagedObjectByNameAndValue",
                ManagedObject.class);
        tq.setParameter(PARAM_1, propKey);
        tq.setParameter(PARAM_2, propValue);
        tq.setParameter(PARAM_3, managedObjectType);
        tq.setParameter(PARAM_4, customerId);

        try {
            return Optional.of(tq.getSingleResult());
        } catch (final NoResultException e) {
            LOGGER.trace(e.getMessage());
            return Optional.empty();
        }
    }

    // Here the profile identifier is param1 and the customer id is param2, the reverse of the
    // delete and update methods.
    public Optional<Long> getManagedObjectIdByProfileIdentifier(final Long customerId, final String profileIdentifier) {
        final TypedQuery<Long> tq = em.createNamedQuery("ManagedObject.get_profileid_by_profileidentifier_and_customerid",
                Long.class);
        tq.setParameter(PARAM_1, profileIdentifier);
        tq.setParameter(PARAM_2, customerId);

        try {
            return Optional.of(tq.getSingleResult());
        } catch (final NoResultException e) {
            LOGGER.trace(e.getMessage());
            return Optional.empty();
        }
    }

    // Returns the value string of one property key for one managed object and customer, or empty
    // if the query finds no row.
    public Optional<String> getPropertyValueByManagedObjectIdAndPropertyKeyAndCustomerId(final Long managedObjectId,
                                                                                        final String propertyKey,
                                                                                        final Long customerId) {
        final TypedQuery<String> tq = em.createNamedQuery("ManagedObject.get_property_value_by_managedobjectid_and_propertykey_and_customerid",
                String.class);
        tq.setParameter(PARAM_1, managedObjectId);
        tq.setParameter(PARAM_2, propertyKey);
        tq.setParameter(PARAM_3, customerId);

        try {
            return Optional.of(tq.getSingleResult());
        } catch (final NoResultException e) {
            LOGGER.trace(e.getMessage());
            return Optional.empty();
        }
    }

    // Resolves a revision id from the customer and a property key/value pair, or empty when
    // nothing matches.
    public Optional<Long> getRevisionIdByCustomerIdAndPropKeyAndPropValue(final Long customerId, final String propKey,
                                                                          final String propValue) {
        final TypedQuery<Long> tq = em.createNamedQuery("ManagedObjectRevision.select_by_customerid_and_propkey_and_prop_value",
                Long.class);
        tq.setParameter(PARAM_1, customerId);
        tq.setParameter(PARAM_2, propKey);
        tq.setParameter(PARAM_3, propValue);
        try {
            return Optional.of(tq.getSingleResult());
        } catch (final NoResultException e) {
            LOGGER.trace(e.getMessage());
            return Optional.empty();
        }
    }

    /**
     * Delete all revisionproperties and revisions of an managed object by customer id and managedobject id
     *
     * @param customerId
     * @param managedObjectId
     */
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public void deleteManagedObjectRevisionsByCustomerIdAndManagedObjectId(final Long customerId,
                                                                           final Long managedObjectId) {

        // Revision properties are deleted before revisions, and both deletes share one REQUIRED
        // transaction, so they commit or roll back together. Bulk JPQL bypasses the persistence
        // context, so revisions already loaded into it are not changed.
        final Query qDelRevProp = em.createNamedQuery("ManagedObjectRevisionProperty.DeleteByCustomerIdAndManagedObjectId");
        qDelRevProp.setParameter(PARAM_1, customerId);
        qDelRevProp.setParameter(PARAM_2, managedObjectId);
        qDelRevProp.executeUpdate();
        final Query qDelRev = em.createNamedQuery("ManagedObjectRevision.delete_by_customerid_and_managedobjectid");
        qDelRev.setParameter(PARAM_1, customerId);
        qDelRev.setParameter(PARAM_2, managedObjectId);
        qDelRev.executeUpdate();
    }

    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public void updateRevisionPropertyKeyWithPrefix(final Long customerId, final String prefix,
                                                    final String keyToUpdate) {
        // Binds only the customer id, the prefix and the key to change; the named query defines
        // how keys are rewritten. As a bulk update it skips entity lifecycle callbacks.
        final Query q = em.createNamedQuery("ManagedObjectRevision.update_revisionproperty_keys");
        q.setParameter(PARAM_1, customerId);
        q.setParameter(PARAM_2, prefix);
        q.setParameter(PARAM_3, keyToUpdate);
        q.executeUpdate();
    }

    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public void updateManagedObjectPropertyKeyWithPrefix(final Long customerId, final String prefix,
                                                         final String keyToUpdate) {
        // Same three bindings as the revision-key update, but applied through a separate named
        // query, so each of the two methods changes only what its own query covers.
        final Query q = em.createNamedQuery("ManagedObject.nq_update_property_keys");
        q.setParameter(PARAM_1, customerId);
        q.setParameter(PARAM_2, prefix);
        q.setParameter(PARAM_3, keyToUpdate);
        q.executeUpdate();
    }

    /**
     * @param em the em to set
     */
    public void setEntityManager(EntityManager em) {
        // Replaces the EntityManager that @PersistenceContext would inject, so code that creates
        // this bean outside the container can supply one.
        this.em = em;
    }

}
