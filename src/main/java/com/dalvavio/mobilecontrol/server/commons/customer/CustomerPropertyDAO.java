package com.dalvavio.mobilecontrol.server.commons.customer;

import com.dalvavio.mobilecontrol.server.commons.exception.ConcurrentModificationException;
import com.dalvavio.mobilecontrol.server.commons.exception.ObjectNotFoundException;
import com.dalvavio.mobilecontrol.server.commons.exception.PersistenceOperationException;
import com.dalvavio.mobilecontrol.server.commons.interceptors.DaoExceptionInterceptor;
import com.dalvavio.mobilecontrol.server.commons.interceptors.DebugMethodCallInterceptor;
import com.dalvavio.mobilecontrol.server.commons.interceptors.ObscureToLog;
import com.dalvavio.mobilecontrol.server.commons.jpa.AbstractDAO;
import com.dalvavio.mobilecontrol.server.commons.jpa.Base;

import java.util.Optional;

import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.interceptor.Interceptors;
import javax.persistence.NoResultException;
import javax.persistence.TypedQuery;

/**
 * Data access object for {@link CustomerProperty} {@link Stateless} implementation. Provides access to database.
 */
@Stateless
@Interceptors( { DebugMethodCallInterceptor.class, DaoExceptionInterceptor.class } )
@TransactionAttribute( TransactionAttributeType.NOT_SUPPORTED )
public class CustomerPropertyDAO extends
   AbstractDAO<CustomerProperty>
{
   /*
    * (non-Javadoc)
    * @see com.dalvavio.mobilecontrol.server.commons.jpa.AbstractDAO#getType()
    */
   @Override
   protected Class<CustomerProperty> getType()
   {
      return CustomerProperty.class;
   }

   /**
    * This method first loads the customer property and then either persists it or merges it into {@link #em}
    *
    * @param customerProperty the customer property to be persisted or merged
    * @param modifier the modifier
    * @return the persisted or merged {@link CustomerProperty}
    * @throws PersistenceOperationException if persisting/merging fails
    * @throws ConcurrentModificationException if persisting/merging fails since the version was not correct
    * @throws ObjectNotFoundException if {@link javax.persistence.EntityManager#persist(Object)} fails because reference id was not found in db
    */
   @Override
   @TransactionAttribute( TransactionAttributeType.REQUIRED )
   public CustomerProperty persistOrMerge( final CustomerProperty customerProperty,
                                           final @ObscureToLog String modifier )
      throws PersistenceOperationException, ConcurrentModificationException,
      ObjectNotFoundException
   {
      // Looks up by composite id to decide between insert and update; the id must already hold
      // both customer id and property key.
      final Base propLoaded = em.find( CustomerProperty.class, customerProperty.getId() );
      if ( propLoaded == null )
      {
         // Replaces the passed customer with the managed instance so persist and the MapsId
         // mapping refer to an attached entity; if no customer exists for that id the customer
         // becomes null and the PrePersist callback then fails.
         customerProperty.setCustomer( em.find( Customer.class, customerProperty.getCustomer().getCustomerId() ) );
         setInsertInfo( customerProperty, modifier );
         em.persist( customerProperty );
         return customerProperty;
      }
      else
      {
         // Existing rows go through the merge path, which sets update info and maps version
         // conflicts to ConcurrentModificationException.
         return mergeWithUpdateInfoAndExceptionHandling( customerProperty, modifier );
      }

   }

   /**
    * Returns the customer property for the given customerId and propertyKey
    * @param customerId the customerId
    * @param propertyKey the propertyKey
    * @return an {@link Optional} object that contains the specified customer property or is empty
    */
   public Optional<CustomerProperty> getCustomerPropertyByCustomerIdAndPropertyKey( Long customerId,
                                                                                    String propertyKey )
   {
      final TypedQuery<CustomerProperty> tq = em
         .createNamedQuery( CustomerProperty.NQ_SELECT_BY_CUSTOMER_AND_PROPERTYKEY, CustomerProperty.class );
      tq.setParameter( "param1", customerId );
      tq.setParameter( "param2", propertyKey );

      try
      {
         // The composite key makes at most one row match, so only the no-result case needs
         // handling.
         final CustomerProperty prop = tq.getSingleResult();
         return Optional.of( prop );
      }
      catch ( NoResultException e )
      {
         return Optional.empty();
      }
   }

   /**
    * Returns the number of customers that have this property.
    * @param propertyKey the propertyKey that is looked for.
    * @return number of customers that have this propertyKey
    */
   public int countCustomersWithSpecificPropertyKey( String propertyKey )
   {
      TypedQuery<Number> tq =
         em.createNamedQuery( CustomerProperty.NQ_COUNT_CUSTOMERS_WITH_SPECIFIC_PROPERTYKEY, Number.class );
      tq.setParameter( "param1", propertyKey );

      // COUNT is read as Number because providers may return Long; intValue truncates counts above
      // Integer.MAX_VALUE.
      return tq.getSingleResult().intValue();
   }
}
