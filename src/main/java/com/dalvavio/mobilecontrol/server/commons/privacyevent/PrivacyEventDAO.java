package com.dalvavio.mobilecontrol.server.commons.privacyevent;

import com.dalvavio.mobilecontrol.server.commons.interceptors.DebugMethodCallInterceptor;

import java.util.List;

import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.interceptor.Interceptors;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.persistence.Query;
import javax.persistence.TypedQuery;

/**
 * Methods run without a transaction unless overridden; the class-level comment below states this
 * default.
 */
@Stateless
@Interceptors({DebugMethodCallInterceptor.class})
/**
 * Not transactional by default
 *
 */

@TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
public class PrivacyEventDAO {
    @PersistenceContext
    protected EntityManager em;

    /*
     * Returns all privacy events for the specified customer with descending timestamp order.
     */
    public List<PrivacyEvent> listAllPrivacyEventsByCustomer(final Long customerId) {
        final TypedQuery<PrivacyEvent> tq = em.createNamedQuery(PrivacyEvent.NQ_LIST_ALL_PRIVACY_EVENTS_BY_CUSTOMER_DESC, PrivacyEvent.class);
        tq.setParameter("param1", customerId);
        return tq.getResultList();
    }

    /**
     * Remove the Privacy Events for the customer specified by ID, if present.
     *
     * @param customerId the customer whose privacy events are removed
     */
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public void deleteByCustomerId(final Long customerId) {
        final Query privacyEventQuery = em.createNamedQuery(PrivacyEvent.NQ_DELETE_BY_CUSTOMER_ID);
        privacyEventQuery.setParameter("customerId", customerId);
        privacyEventQuery.executeUpdate();
    }

    // Lets callers supply an entity manager when there is no container injection.
    public void setEntityManager(final EntityManager em) {
        this.em = em;
    }
}
