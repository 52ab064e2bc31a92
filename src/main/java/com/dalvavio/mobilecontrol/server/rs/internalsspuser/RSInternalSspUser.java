/*
 * Plain bean that Jackson fills from the JSON body, with JAXB annotations declaring which fields
 * are required or nillable. Unknown JSON properties are dropped instead of failing the request.
 * The class has no logic, so any check of the values happens where the object is consumed.
 */
package com.dalvavio.mobilecontrol.server.rs.internalsspuser;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Request body for creating or updating an internal SSP user; the groups are given by their ids.
 */
@XmlRootElement
@JsonIgnoreProperties(ignoreUnknown = true)
public class RSInternalSspUser {

    @XmlElement(required = true, nillable = false)
    protected String firstName;

    @XmlElement(required = true, nillable = false)
    protected String lastName;

    @XmlElement(required = true, nillable = false)
    protected String loginName;

    @XmlElement(required = true, nillable = false)
    protected String email;

    /**
     * Kept exactly as received in the body; this class does not transform it.
     */
    @XmlElement(required = true, nillable = false)
    protected String password;

    /**
     * Optional and nillable, so the list may be absent, null or empty, and readers must handle all
     * three.
     */
    @XmlElement(required = false, nillable = true)
    protected List<Long> internalSspUserGroupIds;

    /**
     * A primitive boolean: when the body lacks this property it stays false and is never null.
     */
    @XmlElement(required = false, nillable = false)
    protected boolean sendWelcomeMail;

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

    public String getLoginName() {
        return loginName;
    }

    public void setLoginName(String loginName) {
        this.loginName = loginName;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public List<Long> getInternalSspUserGroupIds() {
        return internalSspUserGroupIds;
    }

    public void setInternalSspUserGroupIds(List<Long> internalSspUserGroupIds) {
        this.internalSspUserGroupIds = internalSspUserGroupIds;
    }

    public boolean isSendWelcomeMail() {
        return sendWelcomeMail;
    }

    public void setSendWelcomeMail(boolean sendWelcomeMail) {
        this.sendWelcomeMail = sendWelcomeMail;
    }
}
