/*
 * Reads, writes, counts and deletes CentralExportDeviceMapping rows through the inherited
 * EntityManager em and the AbstractDAO helpers. Most queries are named queries bound by parameter
 * name, so each name set here must match the one in the query definition. The class default
 * NOT_SUPPORTED runs a method outside any transaction. Every public method except the five count
 * methods overrides that default with REQUIRED, so lookups, lists and writes join the caller's
 * transaction or start their own. Each call passes through the two class-level interceptors first.
 */
package com.dalvavio.mobilecontrol.server.commons.centralexport.devicemapping;

import com.dalvavio.mobilecontrol.server.commons.exception.ConcurrentModificationException;
import com.dalvavio.mobilecontrol.server.commons.exception.ObjectNotFoundException;
import com.dalvavio.mobilecontrol.server.commons.exception.PersistenceOperationException;
import com.dalvavio.mobilecontrol.server.commons.interceptors.DaoExceptionInterceptor;
import com.dalvavio.mobilecontrol.server.commons.interceptors.DebugMethodCallInterceptor;
import com.dalvavio.mobilecontrol.server.commons.interceptors.ModifierParamater;
import com.dalvavio.mobilecontrol.server.commons.interceptors.ObscureToLog;
import com.dalvavio.mobilecontrol.server.commons.jpa.AbstractDAO;
import com.dalvavio.mobilecontrol.server.commons.jpa.HasId;
import com.dalvavio.mobilecontrol.server.commons.os.OsPlatform;

import java.time.ZonedDateTime;
import java.util.Date;
import java.util.List;
import java.util.Optional;

import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.interceptor.Interceptors;
import javax.persistence.NoResultException;
import javax.persistence.Query;
import javax.persistence.TypedQuery;

import org.apache.commons.collections4.CollectionUtils;

/**
 * Database access for {@link CentralExportDeviceMapping}.
 *
 */
@Stateless
@TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
@Interceptors( { DebugMethodCallInterceptor.class, DaoExceptionInterceptor.class } )
public class CentralExportDeviceMappingDAO extends AbstractDAO<CentralExportDeviceMapping>
{

    // Delegates to the inherited getById, with REQUIRED replacing the class default so the lookup
    // runs inside a transaction.
    @TransactionAttribute( TransactionAttributeType.REQUIRED )
    public CentralExportDeviceMapping getByDeviceId ( final Object smcDeviceId )
    {
        return this.getById( smcDeviceId );
    }

    // Same lookup as getByDeviceId, but a NoResultException from getById becomes an empty
    // Optional. Any other exception still propagates to the caller.
    @TransactionAttribute( TransactionAttributeType.REQUIRED )
    public Optional<CentralExportDeviceMapping> getByDeviceIdOpt ( final Object smcDeviceId )
    {
        try
        {
            return Optional.of( this.getById( smcDeviceId ) );
        }
        catch ( NoResultException e )
        {
            return Optional.empty();
        }
    }

    // Passes the HasId and the modifier unchanged to the inherited delete.
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public void deleteByDeviceId(final HasId deviceId,final @ModifierParamater @ObscureToLog String modifier) {
        this.delete(deviceId,modifier);

    }

    // Chooses insert or update by looking the id up first. When em.find returns null, the entity
    // gets insert info and is persisted. Otherwise the inherited merge helper stamps update info
    // and its result is returned. EntityManager.find throws IllegalArgumentException for a null
    // id, so entity.getId() must be set before the call. The lookup and the write run in the same
    // REQUIRED transaction.
    @TransactionAttribute( TransactionAttributeType.REQUIRED )
    @Override
    public CentralExportDeviceMapping persistOrMerge(
            final CentralExportDeviceMapping entity,
            @ObscureToLog final String modifier )
            throws PersistenceOperationException, ConcurrentModificationException,
            ObjectNotFoundException
    {
        final CentralExportDeviceMapping persistedEntity = this.em.find(CentralExportDeviceMapping.class, entity.getId());
        if (persistedEntity == null)
        {
            this.setInsertInfo(entity, modifier);
            this.em.persist(entity);
            // Returns the caller's own instance, which persist has made managed.
            return  entity;
        }
        else
        {
            return this.mergeWithUpdateInfoAndExceptionHandling(entity, modifier);
        }
    }

    // Bulk delete through executeUpdate. It bypasses the persistence context, so mapping entities
    // already loaded in the same context are neither updated nor removed from it.
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public void deleteByCustomerId(Long customerId) {
        em.createNamedQuery( "CentralExportDeviceMapping.NQ_DELETE_BY_CUSTOMER_ID" )
                .setParameter( "customerId", customerId )
                .executeUpdate();
    }

    // getResultList gives an empty list, not null, when no mapping belongs to the customer.
    @TransactionAttribute( TransactionAttributeType.REQUIRED )
    public List<CentralExportDeviceMapping> listByCustomerId(final Long customerId)
    {
        final TypedQuery<CentralExportDeviceMapping> tq = this.em.createNamedQuery(
                "CentralExportDeviceMapping.NQ_SELECT_BY_CUSTOMER_ID",
                CentralExportDeviceMapping.class);

        tq.setParameter( "customerId", customerId );

        return tq.getResultList();
    }


    // Without REQUIRED this count runs under the class default NOT_SUPPORTED. The upper bound is
    // taken as the moment of the call, so two calls a minute apart count slightly different
    // windows.
    public Number countByLastSeenDateUntilNow( final ZonedDateTime fromDate, Long customerId)
    {
        TypedQuery<Number> tq = em.createNamedQuery( "CentralExportDeviceMapping.NQ_COUNT_BY_LAST_SEEN_DATE_BY_CUSTOMER", Number.class);
        // Date.from(toInstant()) keeps only the instant, so the zone of fromDate does not matter.
        // For example, 10:00 at +02:00 and 08:00 at UTC bind the same value.
        tq.setParameter( "from", Date.from( fromDate.toInstant() ) );
        tq.setParameter( "to", new Date() );
        tq.setParameter( "customerId", customerId);
        final Number value = tq.getSingleResult();
        return value;
    }

    // Uses the same window as countByLastSeenDateUntilNow but a query without a customerId
    // parameter, so it counts across all customers.
    public Number countAllByLastSeenDateUntilNow( final ZonedDateTime fromDate)
    {
        TypedQuery<Number> tq = em.createNamedQuery( "CentralExportDeviceMapping.NQ_COUNT_BY_LAST_SEEN_DATE", Number.class);
        tq.setParameter( "from", Date.from( fromDate.toInstant() ) );
        tq.setParameter( "to", new Date() );
        final Number value = tq.getSingleResult();
        return value;
    }

    // Both bounds come from the caller and the state is fixed to MIGRATED, so devices in any other
    // state never add to the count.
    public Number countMigratedDevicesByInsertDate( final ZonedDateTime fromDate, final ZonedDateTime toDate, Long customerId )
    {
        TypedQuery<Number> tq = em.createNamedQuery( "CentralExportDeviceMapping.NQ_COUNT_BY_INSERT_DATE_BY_CUSTOMER_BY_DEVICESTATE", Number.class );
        tq.setParameter( "from", Date.from( fromDate.toInstant() ) );
        tq.setParameter( "to", Date.from( toDate.toInstant() ) );
        tq.setParameter( "customerId", customerId );
        tq.setParameter( "devicestate", CentralExportDeviceState.MIGRATED );
        final Number value = tq.getSingleResult();
        return value;
    }

    /**
     * Count devices by platform and device state for customer.
     *
     * @param customerId
     *            customer.
     * @param platform
     *            platform to look for
     * @param deviceState
     *            device state to look for
     * @return the number of devices for the given platform.
     */
    public long countByPlatformAndDeviceStateByCustomer(Long customerId, OsPlatform platform, CentralExportDeviceState deviceState)
    {
        // Parameters are bound by name, so param1, param2 and param3 must carry the customer,
        // platform and state exactly as the named query expects them.
        TypedQuery<Long> tq = em.createNamedQuery( "CentralExportDeviceMapping.NQ_COUNT_BY_CUSTOMER_ID_AND_PLATFORM_AND_DEVICESTATE", Long.class);
        tq.setParameter( "param1", customerId);
        tq.setParameter( "param2", platform);
        tq.setParameter( "param3", deviceState);

        return tq.getSingleResult();
    }


    /**
     * Count all devices by platforms and device state.
     *
     * @param platforms
     *            platforms to look for
     * @param deviceState
     *            device state to look for
     * @return the number of devices for the given platforms.
     */
    public long countAllByPlatformsAndDeviceState(List<OsPlatform> platforms, CentralExportDeviceState deviceState)
    {
        // A null or empty list returns 0 at once, so the named query never runs with an empty
        // platform collection.
        if (CollectionUtils.isEmpty( platforms ))
        {
            return 0L;
        }

        TypedQuery<Long> tq = em.createNamedQuery( "CentralExportDeviceMapping.NQ_COUNT_ALL_BY_PLATFORMS_AND_DEVICESTATE", Long.class);
        // The whole list is bound as a single collection parameter.
        tq.setParameter( "param1", platforms);
        tq.setParameter( "param2", deviceState);

        return tq.getSingleResult();
    }

    /**
     * Delete all devices for customer and device state.
     */
    @TransactionAttribute( TransactionAttributeType.REQUIRED )
    public void deleteByCustomerIdAndState(final Long customerId, final CentralExportDeviceState deviceState)
    {
        // Bulk delete like deleteByCustomerId, narrowed to one state. Entities loaded earlier in
        // the persistence context are not touched.
        final Query q = em.createNamedQuery( "CentralExportDeviceMapping.NQ_DELETE_BY_CUSTOMER_ID_AND_STATE" );
        q.setParameter( "param1", customerId );
        q.setParameter( "param2", deviceState );
        q.executeUpdate();
    }


    /**
     * Returns the central device id's of all devices with a given {@link CentralExportDeviceState}
     *
     * @param customerId ID for the Customer
     * @param deviceState devicestate to filter against
     * @return list of central device id's
     */
    @TransactionAttribute( TransactionAttributeType.REQUIRED )
    public List<Long> listCentralDeviceIdsByCustomerIdAndState(final Long customerId, final CentralExportDeviceState deviceState ) {
        // Selects only the central device ids as Long values, not whole entities.
        final TypedQuery<Long> q = em.createNamedQuery("CentralExportDeviceMapping.NQ_SELECT_CENTRALDEVICEID_BY_CUSTOMER_ID_AND_STATE",
                Long.class);
        q.setParameter("param1", customerId);
        q.setParameter("param2", deviceState);

        return q.getResultList();

    }

    // Supplies the entity class that the generic AbstractDAO helpers work on.
    @Override
    protected Class<CentralExportDeviceMapping> getType () {
        return CentralExportDeviceMapping.class;
    }


}
