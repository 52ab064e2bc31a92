/*
 * Carries the fields needed to create one user: name, email, exchange login, guid and a list of
 * group strings, all plain mutable properties with no validation, so any may be null.
 */
package com.dalvavio.mobilecontrol.server.commons.user;

import java.io.Serializable;
import java.util.List;

// A user to create via the user service.
public class UserCreateDTO implements Serializable {

    private static final long serialVersionUID = 1L;

    private String name;

    private String email;

    private String exchangeLogin;

    private String guid;

    private List<String> groups;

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

    public List<String> getGroups() {
        return groups;
    }

    /**
     * Stores the caller's list reference without copying, so later changes to that list show
     * through getGroups.
     */
    public void setGroups(List<String> groups) {
        this.groups = groups;
    }

    @Override
    public String toString() {
        // The groups list prints through its own toString, for example [a, b], or as null when
        // never set.
        return "UserCreateDTO [name=" + name + ", email=" + email + ", exchangeLogin=" + exchangeLogin + ", guid=" + guid + ", groups=" + groups + "]";
    }
}

