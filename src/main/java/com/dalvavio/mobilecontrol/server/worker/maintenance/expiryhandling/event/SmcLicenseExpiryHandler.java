/*
 * Reports when a customer's SMC license ends. The date is the customer's own validUntil date. For
 * the MTA customer with no such date, it is derived from two transition-state values in the system
 * configuration. getExpiryDates yields zero or one date, and getDurations gives the reminder
 * thresholds in days. getEventData builds a CUSTOMER_RENEW_SMC_LICENSE event for a given date and
 * number of days left.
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
import com.dalvavio.mobilecontrol.server.commons.mdmsystem.MdmSystemConfiguration;
import com.dalvavio.mobilecontrol.server.commons.tools.MdmUtils;

import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Date;
import java.util.Set;

import javax.ejb.Singleton;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.enterprise.context.ApplicationScoped;
import javax.inject.Inject;
import javax.interceptor.Interceptors;

import org.apache.commons.lang3.StringUtils;

/**
 * Handling of SMC Expiry
 */
@Singleton
@ApplicationScoped
@TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
@Interceptors(DebugMethodCallInterceptor.class)
public class SmcLicenseExpiryHandler extends AbstractNonMtaExpiryHandler implements CustomerExpiryHandler {
    private static final long serialVersionUID = 4682842155848431274L;

    /**
     * Used only as the fallback source for the MTA customer's license date.
     */
    @Inject
    MdmSystemConfiguration mdmSystemConfiguration;

    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public Set<LocalDate> getExpiryDates(final Customer customer) {
        // The customer's own date takes precedence. The configuration is consulted only when this
        // is null.
        Date expiryDate = customer.getValidUntil();

        // Other customers with no validUntil get no fallback, so they end up with an empty set.
        if (expiryDate == null && Customer.MTA_CUSTOMER_ID.equals(customer.getCustomerId())) {
            expiryDate = getFromMdmConfig();
        }

        // The fallback can also return null, and then the result is empty as well.
        if (expiryDate != null) {
            // Converted to a calendar day in the server's default zone, so the day can shift when
            // the stored instant is near midnight.
            LocalDate result = LocalDate.from(expiryDate.toInstant().atZone(ZoneId.systemDefault()));

            return Sets.newHashSet(result);
        }
        return Sets.newHashSet();
    }

    /**
     * Returns null unless both transition states are non-empty. Otherwise it asks
     * MdmUtils.getAboutValidDate for the date.
     */
    Date getFromMdmConfig() {
        // Both lookup keys are built from UTF-8 byte arrays rather than literals.
        String transitionValue2 = mdmSystemConfiguration.getTransitionState(new String(new byte[]{108, 105, 99, 95, 50}, StandardCharsets.UTF_8));
        String transitionValue4 = mdmSystemConfiguration.getTransitionState(new String(new byte[]{108, 105, 99, 95, 52}, StandardCharsets.UTF_8));

        // A missing value for either key ends the fallback, and the method returns null.
        if (StringUtils.isNotEmpty(transitionValue2) && StringUtils.isNotEmpty(transitionValue4)) {
            // The two values are passed in this order: the first key's value, then the second.
            return MdmUtils.getAboutValidDate(transitionValue2, transitionValue4);
        }
        return null;
    }

    @Override
    public long[] getDurations() {
        // Day thresholds: 90, 30, then each of the last seven days.
        return new long[]{90, 30, 7, 6, 5, 4, 3, 2, 1};
    }

    /**
     * Builds the event for one expiry date. daysLeft is passed through unchanged.
     */
    protected EventData getEventData(Customer customer, Date expiryDate, long daysLeft) {
        return EventGenerator.generateExpiryEvent(EventType.CUSTOMER_RENEW_SMC_LICENSE,
                customer,
                expiryDate,
                daysLeft);
    }

    public String getClassName() {
        return SmcLicenseExpiryHandler.class.getSimpleName();
    }
}
