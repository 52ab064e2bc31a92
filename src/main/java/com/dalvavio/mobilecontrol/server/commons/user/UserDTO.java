/*
 * Holds one user's identifiers and contact fields as mutable properties: cloudId and externalId
 * beside name, email, exchange login and guid, with no field required or checked.
 */
package com.dalvavio.mobilecontrol.server.commons.user;

import java.io.Serializable;

// A user as the user service (central) returns it.
public class UserDTO implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Shares name, email, exchangeLogin and guid with UserCreateDTO but adds the two ids and has
     * no groups list.
     */
    private String cloudId;

    private String externalId;

    private String name;

    private String email;

    private String exchangeLogin;

    private String guid;

    public String getCloudId() {
        return cloudId;
    }

    public void setCloudId(String cloudId) {
        this.cloudId = cloudId;
    }

    public String getExternalId() {
        return externalId;
    }

    public void setExternalId(String externalId) {
        this.externalId = externalId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getExchangeLogin() {
        return exchangeLogin;
    }

    public void setExchangeLogin(String exchangeLogin) {
        this.exchangeLogin = exchangeLogin;
    }

    public String getGuid() {
        return guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    /**
     * No equals or hashCode is defined here, so two instances with the same field values are equal
     * only when they are the same object.
     */
    @Override
    public String toString() {
        return "UserDTO [cloudId=" + cloudId + ", externalId=" + externalId + ", name=" + name + ", email=" + email + ", exchangeLogin=" + exchangeLogin + ", guid=" + guid + "]";
    }
}

