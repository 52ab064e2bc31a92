package com.dalvavio.mobilecontrol.server.commons.maintenance.expiryhandling;

import com.dalvavio.mobilecontrol.server.commons.customer.Customer;

import java.time.LocalDate;
import java.util.Date;
import java.util.Set;

/**
 * Handles expiration of customer specific dates.
 */
public interface CustomerExpiryHandler extends ExpiryHandler {
    /**
     * Get the expiry dates for the given customer.
     *
     * @param customer customer to get the dates for
     * @return set with dates when the given component will expire for the given customer.
     */
    Set<LocalDate> getExpiryDates(Customer customer);

    /**
     * Handle expiration warning for the given customer.
     *
     * @param customer       Customer to get information for
     * @param expirationDate the expiration date
     * @param daysLeft       days left until expiration of the given expiration date
     */
    void handleExpiration(Customer customer, Date expirationDate, long daysLeft);
}
