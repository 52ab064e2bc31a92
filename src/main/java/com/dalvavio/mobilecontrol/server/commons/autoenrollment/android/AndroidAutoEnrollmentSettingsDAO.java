/*
 * Reads and writes AndroidAutoEnrollmentSettings rows through the entity manager inherited from
 * AbstractDAO, using the named queries declared on the entity. The class default is NOT_SUPPORTED,
 * so methods without their own attribute run outside any transaction; persistOrMerge and
 * deleteByCustomerId start or join one, listByCustomer follows the caller, and
 * cleanUpKmeAndZeroTouchOnAfwUnbind demands one already open. Saving over an existing row requires
 * its customer to stay the same. Task-bundle lookups by bundle alone return an empty list for a
 * bundle without a managed object id, while getByCustomerAndType and listByCustomerAndTaskBundle
 * reject null arguments with IllegalArgumentException.
 */
package com.dalvavio.mobilecontrol.server.commons.autoenrollment.android;

import com.dalvavio.mobilecontrol.server.commons.customer.Customer;
import com.dalvavio.mobilecontrol.server.commons.exception.ObjectNotFoundException;
import com.dalvavio.mobilecontrol.server.commons.interceptors.DaoExceptionInterceptor;
import com.dalvavio.mobilecontrol.server.commons.interceptors.DebugMethodCallInterceptor;
import com.dalvavio.mobilecontrol.server.commons.interceptors.ObscureToLog;
import com.dalvavio.mobilecontrol.server.commons.jpa.AbstractDAO;
import com.dalvavio.mobilecontrol.server.commons.managedobject.taskbundle.TaskBundle;

import java.util.Collections;
import java.util.List;

import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.interceptor.Interceptors;
import javax.persistence.NoResultException;
import javax.persistence.Query;
import javax.persistence.TypedQuery;

import org.jboss.logging.Logger;

@Stateless
@Interceptors({ DebugMethodCallInterceptor.class, DaoExceptionInterceptor.class })
@TransactionAttribute( TransactionAttributeType.NOT_SUPPORTED )
public class AndroidAutoEnrollmentSettingsDAO extends AbstractDAO<AndroidAutoEnrollmentSettings>
{
    private static final Logger LOGGER_SUB = Logger.getLogger( AndroidAutoEnrollmentSettingsDAO.class );

    // Inserts when no row with the settings' identifier exists, otherwise merges: a new UUID leads
    // to setInsertInfo and persist, a stored one to the customer check and the inherited merge
    // helper. The identifier must be set, since it is the lookup key.
    @Override
    @TransactionAttribute( TransactionAttributeType.REQUIRED )
    public AndroidAutoEnrollmentSettings persistOrMerge( AndroidAutoEnrollmentSettings settings, @ObscureToLog String modifier )
    {
        final AndroidAutoEnrollmentSettings reference = em.find( AndroidAutoEnrollmentSettings.class, settings.getIdentifier() );

        if ( reference == null )
        {
            setInsertInfo( settings, modifier );

            em.persist( settings );

            return settings;
        }
        else
        {
            // The stored and incoming customer ids must be equal, else SecurityException is thrown
            // before anything is written, so a stored row can't be moved to another customer.
            if ( !reference.getCustomer().getCustomerId().equals( settings.getCustomer().getCustomerId() ) )
            {
                throw new SecurityException( "Not allowed to save settings from different customer" );
            }

            return mergeWithUpdateInfoAndExceptionHandling( settings, modifier );
        }
    }

    // Reads the one row for a customer and type; getSingleResult throws NoResultException when
    // none exists and NonUniqueResultException when several do, and
    // cleanUpKmeAndZeroTouchOnAfwUnbind catches the first as the empty case.
    public AndroidAutoEnrollmentSettings getByCustomerAndType( final Customer customer, final AndroidAutoEnrollmentType type )
    {
        if ( customer == null )
        {
            throw new IllegalArgumentException( "Customer must not be null" );
        }

        if ( customer.getCustomerId() == null )
        {
            throw new IllegalArgumentException( "CustomerId must not be null" );
        }

        if ( type == null )
        {
            throw new IllegalArgumentException( "Type must not be null" );
        }

        final TypedQuery<AndroidAutoEnrollmentSettings> tq = em
                .createNamedQuery( AndroidAutoEnrollmentSettings.NQ_SELECT_ALL_BY_CUSTOMER_AND_TYPE,
                        AndroidAutoEnrollmentSettings.class );

        tq.setParameter( "param1", customer.getCustomerId() );
        tq.setParameter( "param2", type );

        return tq.getSingleResult();
    }

    // Customers whose rows of the given type reference the bundle in either bundle column, one
    // entry per matching row.
    public List<Customer> listCustomerByTaskBundleReferencesAndType( TaskBundle taskBundle, AndroidAutoEnrollmentType type )
    {
        if ( type == null )
        {
            throw new IllegalArgumentException( "Type must not be null" );
        }

        // A bundle without a managed object id can't be referenced by any row, so the query is
        // skipped.
        if ( taskBundle.getManagedObjectId() == null )
        {
            return Collections.emptyList();
        }

        final TypedQuery<Customer> tq = em.createNamedQuery( AndroidAutoEnrollmentSettings.NQ_SELECT_CUSTOMERS_BY_TYPE_AND_TASK_BUNDLE_ID,
                Customer.class );

        tq.setParameter( "param1", type );
        tq.setParameter( "param2", taskBundle.getManagedObjectId() );

        return tq.getResultList();
    }

    // All rows referencing the bundle in either bundle column, across all customers.
    public List<AndroidAutoEnrollmentSettings> listByTaskBundleReferences( TaskBundle taskBundle )
    {
        if ( taskBundle.getManagedObjectId() == null )
        {
            return Collections.emptyList();
        }

        final TypedQuery<AndroidAutoEnrollmentSettings> tq = em.createNamedQuery( AndroidAutoEnrollmentSettings.NQ_SELECT_ALL_BY_TASK_BUNDLE_ID,
                AndroidAutoEnrollmentSettings.class );

        tq.setParameter( "param1", taskBundle.getManagedObjectId() );

        return tq.getResultList();
    }

    // Same match as listByTaskBundleReferences but limited to one customer; here a bundle without
    // an id is an error rather than an empty result.
    public List<AndroidAutoEnrollmentSettings> listByCustomerAndTaskBundle( Customer customer, TaskBundle taskBundle )
    {

        if ( customer == null )
        {
            throw new IllegalArgumentException( "Customer must not be null" );
        }

        if ( customer.getCustomerId() == null )
        {
            throw new IllegalArgumentException( "CustomerId must not be null" );
        }
        if ( taskBundle == null )
        {
            throw new IllegalArgumentException( "TaskBundle must not be null" );
        }
        if ( taskBundle.getManagedObjectId() == null )
        {
            throw new IllegalArgumentException( "TaskBundleId must not be null" );
        }

        final TypedQuery<AndroidAutoEnrollmentSettings> tq = em
                .createNamedQuery( AndroidAutoEnrollmentSettings.NQ_SELECT_ALL_BY_CUSTOMER_AND_BY_TASK_BUNDLE_ID,
                        AndroidAutoEnrollmentSettings.class );

        tq.setParameter( "param1", customer.getCustomerId() );
        tq.setParameter( "param2", taskBundle.getManagedObjectId() );

        return tq.getResultList();
    }

    // MANDATORY makes the call fail unless the caller already has a transaction; the lookups below
    // are plain self-calls, so they run in that transaction too instead of under the class's
    // NOT_SUPPORTED default.
    @TransactionAttribute( TransactionAttributeType.MANDATORY )
    public void cleanUpKmeAndZeroTouchOnAfwUnbind( Customer customer )
    {
        try
        {
            final AndroidAutoEnrollmentSettings kme = getByCustomerAndType( customer, AndroidAutoEnrollmentType.KNOX_MOBILE_ENROLLMENT );

            // Only the bundle link is cleared and the row stays; no explicit save follows, so the
            // change relies on the row being managed in the current transaction.
            kme.setTaskBundleForAfw( null );
        }
        catch ( NoResultException | ObjectNotFoundException nre )
        {
            // just there is no configuration for this type
            LOGGER_SUB.trace( nre );
        }

        // Runs even when the first lookup found nothing, since each type has its own try block.
        try
        {
            final AndroidAutoEnrollmentSettings zt = getByCustomerAndType( customer, AndroidAutoEnrollmentType.ZERO_TOUCH );

            // Unlike the KNOX_MOBILE_ENROLLMENT row, the ZERO_TOUCH row is removed entirely
            // through the inherited delete, with "system" as the modifier.
            delete( zt, "system" );
        }
        catch ( NoResultException | ObjectNotFoundException nre )
        {
            // just there is no configuration for this type
            LOGGER_SUB.trace( nre );
        }
    }

    @TransactionAttribute( TransactionAttributeType.REQUIRED )
    public void deleteByCustomerId( Long customerId )
    {
        // Bulk JPQL delete by customer id: no entity lifecycle callbacks run, and entities of that
        // customer already loaded in the persistence context are not updated.
        Query query = em.createNamedQuery( AndroidAutoEnrollmentSettings.NQ_DELETE_BY_CUSTOMER );
        query.setParameter( "param1", customerId );
        // The deleted row count is discarded; zero rows is not an error.
        query.executeUpdate();
    }

    // Supplies the entity class to AbstractDAO.
    @Override
    protected Class<AndroidAutoEnrollmentSettings> getType()
    {
        return AndroidAutoEnrollmentSettings.class;
    }

    // SUPPORTS joins a caller's transaction when there is one and otherwise runs without; the
    // customer must be non-null, as its id is read directly.
    @TransactionAttribute( TransactionAttributeType.SUPPORTS )
    public List<AndroidAutoEnrollmentSettings> listByCustomer( Customer customer )
    {
        final TypedQuery<AndroidAutoEnrollmentSettings> tq = em
                .createNamedQuery( AndroidAutoEnrollmentSettings.NQ_SELECT_ALL_BY_CUSTOMER,
                        AndroidAutoEnrollmentSettings.class );

        tq.setParameter( "param1", customer.getCustomerId() );

        return tq.getResultList();
    }

}
