/*
 * Holds the session data resolved for a cloud administrator: two id strings, the cloud user, the
 * matching MDM user and the customer. Each constructor fills a different subset of fields, and the
 * setters, which return this so calls can be chained, fill in the rest.
 */
package com.dalvavio.mobilecontrol.server.commons.login;

import com.dalvavio.mobilecontrol.server.commons.customer.Customer;
import com.dalvavio.mobilecontrol.server.commons.mdmuser.MdmUser;
import com.dalvavio.mobilecontrol.server.commons.user.cloud.CloudUser;

/**
 * Data object holding information that are retrieved for administrators during the filter process.
 *
 */
public class CloudSessionInformation {

    /**
     * Set only by the id-based constructor and without setters, so both ids stay null on objects
     * built from a customer and a user.
     */
    private String cloudUserId;
    private String cloudCustomerId;
    private CloudUser cloudUser;
    /**
     * Neither constructor assigns this field; it stays null until setMdmUser is called.
     */
    private MdmUser mdmUser;
    private Customer customer;

    // ----------------------------------------------------------------------------------------------------------------
    //  Constructor
    // ----------------------------------------------------------------------------------------------------------------

    public CloudSessionInformation(String cloudUserId, String cloudCustomerId) {
        this.cloudUserId = cloudUserId;
        this.cloudCustomerId = cloudCustomerId;
    }

    /**
     * Leaves both id fields null, so getCloudUserId and getCloudCustomerId return null for objects
     * created this way.
     */
    public CloudSessionInformation(Customer customer, CloudUser user) {
        this.customer = customer;
        this.cloudUser = user;
    }

    // ----------------------------------------------------------------------------------------------------------------
    //  Getter and Setter
    // ----------------------------------------------------------------------------------------------------------------

    public String getCloudUserId() {
        return cloudUserId;
    }

    public String getCloudCustomerId() {
        return cloudCustomerId;
    }

    public CloudUser getCloudUser() {
        return cloudUser;
    }

    /**
     * Returns this so several setters can be chained on one object.
     */
    public CloudSessionInformation setCloudUser(CloudUser cloudUser) {
        this.cloudUser = cloudUser;
        return this;
    }

    public MdmUser getMdmUser() {
        return mdmUser;
    }

    public CloudSessionInformation setMdmUser(MdmUser mdmUser) {
        this.mdmUser = mdmUser;
        return this;
    }

    public Customer getCustomer() {
        return customer;
    }

    public CloudSessionInformation setCustomer(Customer customer) {
        this.customer = customer;
        return this;
    }
}
