/*
 * Holds a customer's password policy settings as raw strings for subclasses and their views. A
 * subclass calls loadPasswordPolicies with a customer, which copies eight pwdpolicy.* properties
 * into the protected fields; until then every getter returns null. Nothing here parses or
 * validates the values.
 */
package com.dalvavio.mobilecontrol.server.ssp.changepassword;

import com.dalvavio.mobilecontrol.server.commons.customer.Customer;

public abstract class AbstractPasswordPolicies {
    /**
     * Kept as text, so a minimum length of eight stays the string "8" and any numeric use needs
     * parsing by the reader.
     */
    protected String pwdMinLength;
    protected String pwdMinLowerCase;
    protected String pwdMinUpperCase;
    protected String pwdMinDigits;
    protected String pwdMinSymbols;
    protected String pwdChangeIntervalDays;
    protected String pwdHistoryLength;
    protected String pwdMaxFailedLogins;

    /**
     * Overwrites all eight fields on each call, so calling it again with another customer replaces
     * every value rather than merging them.
     */
    protected void loadPasswordPolicies(final Customer customer) {
        pwdMinLength = customer.getPropertyValue("pwdpolicy.minLength");
        pwdMinLowerCase = customer.getPropertyValue("pwdpolicy.minLowerCase");
        pwdMinUpperCase = customer.getPropertyValue("pwdpolicy.minUpperCase");
        pwdMinDigits = customer.getPropertyValue("pwdpolicy.minDigits");
        pwdMinSymbols = customer.getPropertyValue("pwdpolicy.minSymbols");
        pwdChangeIntervalDays = customer.getPropertyValue("pwdpolicy.changeIntervalDays");
        pwdHistoryLength = customer.getPropertyValue("pwdpolicy.historyLength");
        pwdMaxFailedLogins = customer.getPropertyValue("pwdpolicy.maxFailedLogins");
    }

    public String getPwdMinLength() {
        return pwdMinLength;
    }

    public String getPwdMinLowerCase() {
        return pwdMinLowerCase;
    }

    public String getPwdMinUpperCase() {
        return pwdMinUpperCase;
    }

    public String getPwdMinDigits() {
        return pwdMinDigits;
    }

    public String getPwdMinSymbols() {
        return pwdMinSymbols;
    }

    public String getPwdChangeIntervalDays() {
        return pwdChangeIntervalDays;
    }

    public String getPwdHistoryLength() {
        return pwdHistoryLength;
    }

    public String getPwdMaxFailedLogins() {
        return pwdMaxFailedLogins;
    }
}
