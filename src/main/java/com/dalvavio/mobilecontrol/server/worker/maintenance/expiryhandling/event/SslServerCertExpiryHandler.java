/*
 * Tracks when the core server's SSL certificates expire, a date that only the MTA customer
 * receives. getExpiryDates parses each configured certificate and collects its end of validity as
 * a calendar day. Certificates that cannot be read are logged and skipped. handleExpiration fires
 * a CUSTOMER_RENEW_SSL_SERVER_CERT event itself to on-prem observers, with no base class involved.
 */
package com.dalvavio.mobilecontrol.server.worker.maintenance.expiryhandling.event;

import com.google.api.client.util.Sets;
import com.dalvavio.mobilecontrol.server.commons.customer.Customer;
import com.dalvavio.mobilecontrol.server.commons.events.EventData;
import com.dalvavio.mobilecontrol.server.commons.events.EventGenerator;
import com.dalvavio.mobilecontrol.server.commons.events.EventType;
import com.dalvavio.mobilecontrol.server.commons.events.OnPremEvent;
import com.dalvavio.mobilecontrol.server.commons.interceptors.DebugMethodCallInterceptor;
import com.dalvavio.mobilecontrol.server.commons.maintenance.expiryhandling.CustomerExpiryHandler;
import com.dalvavio.mobilecontrol.server.commons.mdmsystem.MdmSystemConfiguration;
import com.dalvavio.mobilecontrol.server.commons.tools.x509.CertInfo;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.ejb.Singleton;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.enterprise.context.ApplicationScoped;
import javax.enterprise.event.Event;
import javax.inject.Inject;
import javax.interceptor.Interceptors;

import org.jboss.logging.Logger;

/**
 * Handling the expiry of ssl server certs.
 */
@Singleton
@ApplicationScoped
@TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
@Interceptors(DebugMethodCallInterceptor.class)
public class SslServerCertExpiryHandler implements CustomerExpiryHandler {
    private static final long serialVersionUID = -849778553500944490L;

    private static final Logger LOGGER = Logger.getLogger(SslServerCertExpiryHandler.class);

    @Inject
    @OnPremEvent
    Event<EventData> eventDataEvents;

    /**
     * Source of the certificates checked by getExpiryDates.
     */
    @Inject
    MdmSystemConfiguration mdmSystemConfiguration;

    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public Set<LocalDate> getExpiryDates(final Customer customer) {
        // The server certificates are system-wide, so they are reported only for the MTA customer.
        // Every other customer gets an empty set.
        if (!Customer.MTA_CUSTOMER_ID.equals(customer.getId())) {
            return Sets.newHashSet();
        }
        List<String> certs = mdmSystemConfiguration.getCoreServerSSLCertificates();
        // A null certificate list is treated as no certificates.
        if (certs == null) {
            return Sets.newHashSet();
        }

        // As a set, it collapses duplicates. Two certificates that expire on the same calendar day
        // yield one date and therefore one series of reminders.
        Set<LocalDate> expiryDates = new HashSet<>();
        for (String cert : certs) {
            try {
                // Each certificate is parsed on its own, so one bad entry does not stop the others
                // from being checked.
                CertInfo ci = CertInfo.readCertificate(cert);
                // The expiry instant is mapped to a day in the server's default zone.
                expiryDates.add(LocalDate.from(ci.getValidTo().toInstant().atZone(ZoneId.systemDefault())));
            } catch (Exception e) {
                // Failures are only logged. The certificate then adds no date, and the loop goes
                // on.
                LOGGER.error("could not read ssl certificate", e);
            }
        }
        return expiryDates;
    }

    @Override
    public long[] getDurations() {
        // Day thresholds: 90, 30, then each of the last seven days.
        return new long[]{90, 30, 7, 6, 5, 4, 3, 2, 1};
    }

    @Override
    public void handleExpiration(Customer customer, Date expiryDate, long daysLeft) {
        // One event per call. The expiry date and days left are passed through unchanged.
        eventDataEvents.fire(
                EventGenerator.generateExpiryEvent(EventType.CUSTOMER_RENEW_SSL_SERVER_CERT,
                        customer,
                        expiryDate,
                        daysLeft));
    }

    public String getClassName() {
        return SslServerCertExpiryHandler.class.getSimpleName();
    }
}
