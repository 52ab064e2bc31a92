package com.dalvavio.mobilecontrol.server.commons.afw;

import com.dalvavio.mobilecontrol.server.commons.customer.Customer;
import com.dalvavio.mobilecontrol.server.commons.customer.CustomerUtils;

/**
 * Identifies how a customer is bound to Google to manage its AFW clients.
 * <p>
 * The default is that a customer is not AFW enrolled at all.
 */
public enum AfwCustomerBindingType {

    /**
     * A customer has a Google Managed Domain.
     */
    GOOGLE_MANAGED_DOMAIN("googleManagedDomain"),

    /**
     * A customer only uses a Google Managed Google play account.
     */
    MANAGED_GOOGLE_PLAY_ACCOUNT("managedGooglePlayAccount"),

    /**
     * A customer does not use AFW.
     */
    NONE("none"),
    ;

    private String transferName;

    /**
     * transferName is the external string form of the constant and is kept apart from name(), so
     * constants can be renamed without changing it.
     */
    AfwCustomerBindingType(String transferName) {
        this.transferName = transferName;
    }

    public String transferName() {
        return transferName;
    }

    /**
     * Managed Google Play accounts are checked first, so a customer with both settings is reported
     * as MANAGED_GOOGLE_PLAY_ACCOUNT.
     */
    public static AfwCustomerBindingType fromCustomer(Customer customer) {
        if (CustomerUtils.isAfwManagedGoogleAccountsConfigured(customer)) {
            return MANAGED_GOOGLE_PLAY_ACCOUNT;
        }

        if (CustomerUtils.isAfwManagedGoogleDomainConfigured(customer)) {
            return GOOGLE_MANAGED_DOMAIN;
        }

        return NONE;
    }

    public boolean isNone() {
        return this.equals(NONE);
    }
}
