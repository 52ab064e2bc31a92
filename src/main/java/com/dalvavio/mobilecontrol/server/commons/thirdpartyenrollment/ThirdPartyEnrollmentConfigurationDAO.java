package com.dalvavio.mobilecontrol.server.commons.thirdpartyenrollment;

import com.dalvavio.mobilecontrol.server.commons.exception.ConcurrentModificationException;
import com.dalvavio.mobilecontrol.server.commons.exception.ObjectNotFoundException;
import com.dalvavio.mobilecontrol.server.commons.exception.PersistenceOperationException;
import com.dalvavio.mobilecontrol.server.commons.interceptors.DaoExceptionInterceptor;
import com.dalvavio.mobilecontrol.server.commons.interceptors.DebugMethodCallInterceptor;
import com.dalvavio.mobilecontrol.server.commons.interceptors.ModifierParamater;
import com.dalvavio.mobilecontrol.server.commons.interceptors.ObscureToLog;
import com.dalvavio.mobilecontrol.server.commons.jpa.AbstractDAO;
import com.dalvavio.mobilecontrol.server.commons.jpa.HasId;

import java.util.List;
import java.util.Set;

import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.interceptor.Interceptors;
import javax.persistence.Query;
import javax.persistence.TypedQuery;

import org.apache.commons.collections4.CollectionUtils;

/**
 * DAO for accessing {@link ThirdPartyEnrollmentConfiguration}
 *
 */

@Stateless
@SuppressWarnings("squid:S1192")
@TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
@Interceptors({ DebugMethodCallInterceptor.class, DaoExceptionInterceptor.class })
public class ThirdPartyEnrollmentConfigurationDAO extends AbstractDAO<ThirdPartyEnrollmentConfiguration>
{
    // Supplies the entity class that the AbstractDAO base uses for its generic lookups such as
    // getById.
    @Override
    protected Class<ThirdPartyEnrollmentConfiguration> getType()
    {
        return ThirdPartyEnrollmentConfiguration.class;
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public ThirdPartyEnrollmentConfiguration persistOrMerge( final ThirdPartyEnrollmentConfiguration entity,
            @ObscureToLog final String modifier )
            throws PersistenceOperationException, ConcurrentModificationException, ObjectNotFoundException
    {
        // A null id marks a new entity: it gets insert info and is persisted; any other id goes
        // through merge, where the base class handles version conflicts and missing rows.
        if( entity.getId() == null )
        {
            setInsertInfo( entity, modifier );
            em.persist( entity );
            // The same instance is returned because persist makes it managed in place and fills
            // its generated id.
            return entity;
        }
        return mergeWithUpdateInfoAndExceptionHandling( entity, modifier );
    }

    /**
     * Deletes the given configuration. The entity is reloaded by its id and merged with update info before it is removed.
     *
     * @param thirdPartyEnrollmentConfiguration
     *            the object to remove
     * @param modifier
     *            the user that did the modification
     */
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public void deleteThirdPartyEnrollmentConfiguration( final ThirdPartyEnrollmentConfiguration thirdPartyEnrollmentConfiguration,
            @ModifierParamater @ObscureToLog final String modifier )
    {
        // The entity is reloaded by id, so the state passed in is ignored except for its id; only
        // the stored row is removed.
        ThirdPartyEnrollmentConfiguration entity = getById( thirdPartyEnrollmentConfiguration.getId() );
        // em.remove needs a managed instance, so the merged result is removed, not the argument.
        em.remove( setUpdateInfoAndMerge( entity, modifier ) );
    }

    // The generic delete is blocked so that every removal goes through
    // deleteThirdPartyEnrollmentConfiguration and its reload and update-info step.
    @Override
    public void delete( final HasId entityWithId, @ModifierParamater @ObscureToLog final String modifier )
    {
        throw new UnsupportedOperationException(
                "delete method for ThirdPartyEnrollmentConfiguration entities is unsupported, use deleteThirdPartyEnrollmentConfiguration instead" );
    }

    /**
     * Select all instances of {@link ThirdPartyEnrollmentConfiguration}s for given customer id
     *
     * @param customerId
     *            customer
     * @return the list
     */
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public List<ThirdPartyEnrollmentConfiguration> list( final Long customerId )
    {
        // Runs without starting a transaction (SUPPORTS) and joins one if the caller has it.
        final TypedQuery<ThirdPartyEnrollmentConfiguration> tq = em.createNamedQuery( "ThirdPartyEnrollmentConfiguration.NQ_LIST_ALL_FOR_CUSTOMER",
                ThirdPartyEnrollmentConfiguration.class );
        tq.setParameter( "customerId", customerId );
        return tq.getResultList();
    }

    /**
     * Delete all third party enrollment packages for given customer id.
     * 
     * @param customerId
     *            the customer id for which to delete third party enrollment packages
     */
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public void deleteThirdPartyEnrollmentPackagesByCustomerId( final Long customerId )
    {
        // A bulk JPQL delete skips entity callbacks and cascades and leaves loaded entities in the
        // persistence context stale.
        final Query query = em.createNamedQuery( "ThirdPartyEnrollmentPackage.NQ_DELETE_BY_CUSTOMER_ID" );
        query.setParameter( "customerId", customerId );
        query.executeUpdate();
    }

    /**
     * Delete all third party enrollment configurations for given customer id.
     *
     * @param customerId
     *            the customer id for which to delete third party enrollment configurations
     */
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public void deleteByCustomerId( final Long customerId )
    {
        // Packages reference configurations through a non-null join column, so
        // deleteThirdPartyEnrollmentPackagesByCustomerId must run first for the same customer, or
        // this delete can fail on that reference.
        final Query query = em.createNamedQuery( "ThirdPartyEnrollmentConfiguration.NQ_DELETE_BY_CUSTOMER_ID" );
        query.setParameter( "customerId", customerId );
        query.executeUpdate();
    }

    /**
     * Replaces the enrollment package referenced by the third party enrollment packages of a customer with another one
     * 
     * @param customerOwnerId
     *            the customer owning the third party EPs to update
     * @param assignedPolicyId
     *            the enrollment package id to replace
     * @param newPolicyId
     *            the enrollment package id to replace with
     * @return the amount of updated rows
     */
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public int updateEnrollmentPackageByCustomerIdAndEnrollemntPackage( final Long customerOwnerId, final Long assignedPolicyId,
            final Long newPolicyId )
    {
        // The named query binds param2 to the new id in SET and param3 to the old id in WHERE, so
        // the order of the setParameter calls differs from the method's argument order.
        final Query tq = em.createNamedQuery( "ThirdPartyEnrollmentPackage.NQ_UPDATE_BY_CUSTOMERID_AND_ENROLLMENTPACKAGE" );
        tq.setParameter( "param1", customerOwnerId );
        tq.setParameter( "param2", newPolicyId );
        tq.setParameter( "param3", assignedPolicyId );
        return tq.executeUpdate();

    }

    /**
     * Counts third party enrollment packages of a Customer that reference one of the given enrollment packages
     * 
     * @param customerOwnerId
     *            The ID of the Customer owning the third-party EPs
     * @param assignedPolicyIds
     *            the enrollment package ids to search for in the third party EPs
     * @return the count of found third party EPs, 0 if no ids are given
     */
    public int countEnrollmentPackageByCustomerIdAndEnrollemntPackageManagedObjectIds( final Long customerOwnerId,
            final Set<Long> assignedPolicyIds )
    {
        // An empty or null set returns 0 without a query, because an "IN :param2" with an empty
        // collection is not portable JPQL.
        if( CollectionUtils.isEmpty( assignedPolicyIds ) )
        {
            return 0;
        }
        final TypedQuery<Long> tq = em.createNamedQuery(
                "ThirdPartyEnrollmentPackage.NQ_COUNT_BY_CUSTOMERID_AND_ENROLLMENTPACKAGE_MANAGEDOBJECT", Long.class );
        tq.setParameter( "param1", customerOwnerId );
        tq.setParameter( "param2", assignedPolicyIds );
        // COUNT returns a Long; intValue truncates counts above Integer.MAX_VALUE.
        return tq.getSingleResult().intValue();
    }

}
