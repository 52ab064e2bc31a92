/*
 * Lifts APNS-related event locks from customers once the condition behind each lock no longer
 * holds. Only the cluster master does this work, in a new transaction. It gathers customers
 * carrying either of two lock properties. It removes the expired-certificate lock when the APNS
 * expiry date lies in the future, and the missing-certificate lock when a PKCS12 keystore property
 * is set. Errors for one customer are logged and do not stop the others.
 */
package com.dalvavio.mobilecontrol.server.worker.maintenance;

import com.dalvavio.mobilecontrol.server.commons.apns.APNSTools;
import com.dalvavio.mobilecontrol.server.commons.customer.Customer;
import com.dalvavio.mobilecontrol.server.commons.interceptors.DebugMethodCallInterceptor;
import com.dalvavio.mobilecontrol.server.commons.mdmsystem.MdmSystemConfiguration;
import com.dalvavio.mobilecontrol.server.commons.tools.BooleanParser;
import com.dalvavio.mobilecontrol.server.worker.cluster.ClusterNodeController;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.inject.Inject;
import javax.interceptor.Interceptors;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.persistence.TypedQuery;

import org.apache.commons.lang3.StringUtils;
import org.jboss.logging.Logger;

@Stateless
@TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
@Interceptors(DebugMethodCallInterceptor.class)
public class EventLockService
{
    private static final Logger LOGGER = Logger.getLogger(EventLockService.class);

    @Inject
    ClusterNodeController cnc;

    @Inject
    MdmSystemConfiguration config;

    @PersistenceContext
    EntityManager em;

    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    public void doWork()
    {
        LOGGER.debug("Starting maintenance process to detect expirations");
        // Non-master nodes leave without querying, so only one node edits the lock properties.
        if (!cnc.isMasterNode())
        {
            return;
        }

        // The two query results are simply appended. A customer that has both lock properties
        // appears twice and is processed twice.
        List<Customer> customers = new ArrayList<>();
        TypedQuery<Customer> tq = em.createNamedQuery("Customer.selectAllByPropertyNotEmpty", Customer.class);
        tq.setParameter("param1", "event.lock.customerApnsExpired");
        customers.addAll(tq.getResultList());
        tq = em.createNamedQuery("Customer.selectAllByPropertyNotEmpty", Customer.class);
        tq.setParameter("param1", "event.lock.noCustomerApns");
        customers.addAll(tq.getResultList());

        LOGGER.debug("found " + customers.size() + " customers with active event locks on server");

        LocalDate currentDate = LocalDate.now();

        for (Customer customer : customers)
        {
            try
            {
                String keystore = customer.getPropertyValue("APPLE_PUSHSERVER_PKCS12_KEYSTORE");
                LocalDate expiryDate = getExpiryDate(customer);
                boolean noApnsLock = BooleanParser.isValueTrue(customer.getPropertyValue("event.lock.noCustomerApns"));
                boolean apnsExpiredLock = BooleanParser.isValueTrue(customer.getPropertyValue("event.lock.customerApnsExpired"));
                // isAfter is strict, so an expiry date equal to today keeps the lock. A null
                // expiry date, meaning none could be determined, also keeps it.
                if (expiryDate != null && expiryDate.isAfter(currentDate) && apnsExpiredLock)
                {
                    customer.deleteProperty("event.lock.customerApnsExpired");
                }

                // Only a keystore value that is present and not blank counts. An empty or
                // whitespace-only property keeps the missing-certificate lock.
                if (StringUtils.isNotBlank(keystore) && noApnsLock)
                {
                    customer.deleteProperty("event.lock.noCustomerApns");
                }
            }
            catch(Exception e)
            {
                // The catch sits inside the loop, so one customer's failure leaves the other
                // customers' locks still to be checked.
                LOGGER.error("could not maintain APNS event lock state for customer " + customer, e);
            }
        }

        LOGGER.debug("maintenance process of event locks finished");
    }

    /**
     * Delegates the expiry lookup to APNSTools with this bean's configuration and logger. It is
     * protected and separate from doWork, so the lookup can be replaced in one place.
     */
    protected LocalDate getExpiryDate(Customer customer)
    {
        return APNSTools.getExpiryDate(customer, this.config, LOGGER);
    }
}
