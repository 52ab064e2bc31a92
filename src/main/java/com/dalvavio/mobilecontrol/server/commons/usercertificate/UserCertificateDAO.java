/*
 * Stateless EJB data access object for UserCertificate, built on AbstractDAO and wrapped by debug
 * and exception-mapping interceptors on every call. By default its methods run with no
 * transaction; save starts its own new transaction and deleteByCustomerId joins or starts one.
 * save decides between insert and update by whether the certificate already has an insert date,
 * and on insert it first counts existing rows for the same user name, system id and customer,
 * refusing duplicates. Lookups and lists use the named queries declared on UserCertificate.
 */
package com.dalvavio.mobilecontrol.server.commons.usercertificate;

import com.dalvavio.mobilecontrol.server.commons.exception.ConcurrentModificationException;
import com.dalvavio.mobilecontrol.server.commons.exception.NonUniqueException;
import com.dalvavio.mobilecontrol.server.commons.exception.ObjectNotFoundException;
import com.dalvavio.mobilecontrol.server.commons.exception.PersistenceOperationException;
import com.dalvavio.mobilecontrol.server.commons.interceptors.DaoExceptionInterceptor;
import com.dalvavio.mobilecontrol.server.commons.interceptors.DebugMethodCallInterceptor;
import com.dalvavio.mobilecontrol.server.commons.interceptors.ObscureToLog;
import com.dalvavio.mobilecontrol.server.commons.jpa.AbstractDAO;
import com.dalvavio.mobilecontrol.server.commons.tools.AdditionalStringUtils;

import java.util.List;

import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.interceptor.Interceptors;
import javax.persistence.Query;
import javax.persistence.TypedQuery;

@Stateless
@TransactionAttribute( value = TransactionAttributeType.NOT_SUPPORTED )
@Interceptors( value = { DebugMethodCallInterceptor.class, DaoExceptionInterceptor.class } )
public class UserCertificateDAO extends AbstractDAO<UserCertificate> {

    // REQUIRES_NEW suspends any caller transaction, so a save commits or rolls back independently
    // of the caller's work.
    @TransactionAttribute( value = TransactionAttributeType.REQUIRES_NEW )
    public void save( final UserCertificate userCertificate, @ObscureToLog final String modifier ) throws PersistenceOperationException,
            ConcurrentModificationException, ObjectNotFoundException {
        
        // A null insert date marks a certificate that has not been stored yet, so it goes down the
        // insert path.
        if (userCertificate.getInsertDate() == null ) {
            
            // Called directly on this bean, so the container does not apply that method's own
            // transaction attribute and the count runs inside save's new transaction; the customer
            // must be set or this line throws a NullPointerException.
            Integer existingCertCount = checkForExistingCertificateForUserInCustomer(userCertificate);
            // A count of 1 or more means the triple is taken; for example an existing row for user
            // "a", system "s" and customer 7 makes a second save of that triple throw.
            if ( existingCertCount > 0 ) {
                throw new NonUniqueException( "a user certificate for user \"" + AdditionalStringUtils.obfuscate( userCertificate.getUserName() ) + "\" and system id \"" + userCertificate.getSystemId()
                        + "\" and customer id " + userCertificate.getCustomer().getCustomerId() + " already exists" );
            }
            userCertificate.setCustomer( userCertificate.getCustomer() );
            // Insert info is set before persist, so the insert date is filled and a later save of
            // the same object takes the merge path.
            setInsertInfo( userCertificate, modifier );
            em.persist( userCertificate );
        } else {
            // Existing certificates are merged with update info through the AbstractDAO helper,
            // which declares the concurrent-modification and not-found exceptions of save.
            mergeWithUpdateInfoAndExceptionHandling( userCertificate, modifier );
        }
    }

    // The user guid is bound to the userName column, so callers must store the guid as the
    // certificate's user name for this lookup to match.
    public UserCertificate find( final String userGuid, final String systemId, final Long customerId ) throws PersistenceOperationException, ObjectNotFoundException {
        final TypedQuery<UserCertificate> tq = em.createNamedQuery( UserCertificate.NQ_SELECT_BY_USERNAME_AND_SYSTEMID, UserCertificate.class );
        tq.setParameter( "param1", userGuid );
        tq.setParameter( "param2", systemId );
        tq.setParameter( "param3", customerId );
        return getByTypedQuery( tq );
    }

    // Returns all certificates of one customer, sorted by user name.
    public List<UserCertificate> list( final Long customerId ) throws PersistenceOperationException {
        final TypedQuery<UserCertificate> tq = em.createNamedQuery( UserCertificate.NQ_SELECT_ALL, UserCertificate.class );
        tq.setParameter( "param1", customerId );
        return tq.getResultList();
    }

    // Narrows the customer's certificates to one system id, still sorted by user name.
    public List<UserCertificate> list( final String sytemId, final Long customerId ) throws PersistenceOperationException {
        final TypedQuery<UserCertificate> tq = em.createNamedQuery( UserCertificate.NQ_SELECT_ALL_WITH_SYSTEMID, UserCertificate.class );
        tq.setParameter( "param1", sytemId );
        tq.setParameter( "param2", customerId );
        return tq.getResultList();
    }
    
    @TransactionAttribute( value = TransactionAttributeType.NOT_SUPPORTED )
    public Integer checkForExistingCertificateForUserInCustomer( UserCertificate userCertificate ) throws PersistenceOperationException {
        // JPQL COUNT yields a Long, so the query is typed as Number and narrowed with intValue.
        final TypedQuery<Number> tq = em.createNamedQuery( UserCertificate.NQ_COUNT_BY_USERNAME_AND_SYSTEMID, Number.class );
        tq.setParameter( "param1", userCertificate.getUserName() );
        tq.setParameter( "param2", userCertificate.getSystemId() );
        tq.setParameter( "param3", userCertificate.getCustomer().getCustomerId() );
        return tq.getSingleResult().intValue();
    }

    @Override
    protected Class<UserCertificate> getType() {
        return UserCertificate.class;
    }
    
    // Joins a caller's transaction or starts one, because a bulk delete needs an active
    // transaction.
    @TransactionAttribute( value = TransactionAttributeType.REQUIRED )
    public void deleteByCustomerId( final long customerId ) throws PersistenceOperationException {
        final Query tq = em.createNamedQuery( UserCertificate.NQ_DELETE_BY_CUSTOMER_ID );
        tq.setParameter( "param1", customerId );
        // Bypasses the persistence context, so certificates already loaded by an entity manager
        // still look present until reloaded.
        tq.executeUpdate();
    }
}
