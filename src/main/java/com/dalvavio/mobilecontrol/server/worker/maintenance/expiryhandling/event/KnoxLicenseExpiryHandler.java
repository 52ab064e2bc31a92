/*
 * Reports the date until which a customer's Samsung Knox license is valid, read from a customer
 * property that holds epoch milliseconds. getExpiryDates yields at most one date, and getDurations
 * gives the day thresholds before that date. getEventData builds a CUSTOMER_RENEW_KNOX_LICENSE
 * event for a given expiry date and number of days left.
 */
package com.dalvavio.mobilecontrol.server.worker.maintenance.expiryhandling.event;

import com.google.common.collect.Sets;
import com.dalvavio.mobilecontrol.server.commons.customer.Customer;
import com.dalvavio.mobilecontrol.server.commons.events.EventData;
import com.dalvavio.mobilecontrol.server.commons.events.EventGenerator;
import com.dalvavio.mobilecontrol.server.commons.events.EventType;
import com.dalvavio.mobilecontrol.server.commons.interceptors.DebugMethodCallInterceptor;
import com.dalvavio.mobilecontrol.server.commons.maintenance.expiryhandling.AbstractNonMtaExpiryHandler;
import com.dalvavio.mobilecontrol.server.commons.maintenance.expiryhandling.CustomerExpiryHandler;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Date;
import java.util.Set;

import javax.ejb.Singleton;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.enterprise.context.ApplicationScoped;
import javax.interceptor.Interceptors;

import org.apache.commons.lang3.StringUtils;

/**
 * Handling of Knox license expiry
 */
@Singleton
@ApplicationScoped
@TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
@Interceptors(DebugMethodCallInterceptor.class)
public class KnoxLicenseExpiryHandler extends AbstractNonMtaExpiryHandler implements CustomerExpiryHandler {
    private static final long serialVersionUID = 9061255263840175786L;

    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public Set<LocalDate> getExpiryDates(final Customer customer) {

        // The property value is epoch milliseconds as a decimal string, and it may be null or
        // empty.
        String knoxLicenseValidDate = customer.getPropertyValue("samsung.knox.licenseValidUntil");

        // StringUtils.isNotEmpty is false for both null and "", so either one leads to the empty
        // result below.
        if (StringUtils.isNotEmpty(knoxLicenseValidDate)) {

            // Long.parseLong throws NumberFormatException on a non-numeric value. The day comes
            // from the server's default zone, so an instant at 23:30 UTC falls on the next
            // calendar day on a server at UTC+2.
            LocalDate result = LocalDate.from(Instant.ofEpochMilli(Long.parseLong(knoxLicenseValidDate)).atZone(ZoneId.systemDefault()));

            return Sets.newHashSet(result);
        }

        // An empty set means the customer has no Knox expiry date to handle.
        return Sets.newHashSet();
    }

    @Override
    public long[] getDurations() {
        // Day thresholds in descending order: early notices at 90 and 30 days, then one for each
        // of the last seven days.
        return new long[]{90, 30, 7, 6, 5, 4, 3, 2, 1};
    }

    /**
     * Builds the event for one expiry date. daysLeft is passed through unchanged.
     */
    protected EventData getEventData(Customer customer, Date expiryDate, long daysLeft) {
        return EventGenerator.generateExpiryEvent(EventType.CUSTOMER_RENEW_KNOX_LICENSE,
                customer,
                expiryDate,
                daysLeft);
    }

    public String getClassName() {
        return KnoxLicenseExpiryHandler.class.getSimpleName();
    }
}
