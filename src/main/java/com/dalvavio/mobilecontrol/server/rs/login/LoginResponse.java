package com.dalvavio.mobilecontrol.server.rs.login;

import java.util.Set;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Body of a successful login: the session token to send as X-SMCRS-Auth-Session, the customer
 * and the rights of the session.
 */
@XmlRootElement
public class LoginResponse {

    @XmlElement(required = true, nillable = false)
    private String authToken;

    @XmlElement(required = true, nillable = false)
    private Long customerId;

    @XmlElement(required = true, nillable = false)
    private Set<String> rights;

    public LoginResponse(LoginData data) {
        this.authToken = data.getAuthToken();
        this.customerId = data.getCustomerId();
        this.rights = data.getRights();
    }

    public LoginResponse() {
    }

    public String getAuthToken() {
        return authToken;
    }

    public Long getCustomerId() {
        return customerId;
    }

    public Set<String> getRights() {
        return rights;
    }
}
