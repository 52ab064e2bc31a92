/*
 * Serializable bean holding six optional lookup values, each null until set; it only stores and
 * prints them and builds no filter itself, so any rule about leaving out empty values belongs to
 * the code that reads this bean.
 */
package com.dalvavio.mobilecontrol.server.commons.ldap;

import java.io.Serializable;

/**
 * Search criteria for an LDAP user lookup; empty criteria are left out of the search filter.
 */
public class LdapLookupSearchFilter implements Serializable {

    private static final long serialVersionUID = -3640928163049557186L;

    private String commonName;

    /**
     * Its accessors are getSAMAccountName and setSAMAccountName; by the JavaBeans rule that leaves
     * a name whose first two letters are capitals unchanged, the bean property they define is
     * SAMAccountName, not sAMAccountName.
     */
    private String sAMAccountName;

    private String emailAddress;

    private String firstName;

    private String lastName;

    private String username;

    public String getCommonName() {
        return commonName;
    }

    public void setCommonName(String commonName) {
        this.commonName = commonName;
    }

    public String getSAMAccountName() {
        return sAMAccountName;
    }

    public void setSAMAccountName(String sAMAccountName) {
        this.sAMAccountName = sAMAccountName;
    }

    public String getEmailAddress() {
        return emailAddress;
    }

    public void setEmailAddress(String emailAddress) {
        this.emailAddress = emailAddress;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    @Override
    public String toString() {
        // Prints all six fields, unset ones as "null"; the e-mail address and names end up in any
        // log this string is written to.
        return "LdapLookupSearchFilter [commonName=" + commonName + ", sAMAccountName=" + sAMAccountName
                + ", emailAddress=" + emailAddress + ", firstName=" + firstName + ", lastName=" + lastName + ", username=" + username + "]";
    }
}
