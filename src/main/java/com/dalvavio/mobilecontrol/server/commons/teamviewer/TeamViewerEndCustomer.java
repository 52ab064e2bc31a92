/*
 * Jackson bean for a customer's name and e-mail, read from and written to the two keys of the same
 * names. Unknown keys are ignored, and a null name or e-mail is omitted, so a request can carry
 * just one of them.
 */
package com.dalvavio.mobilecontrol.server.commons.teamviewer;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * The "end_customer" object of a session request and response.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
public class TeamViewerEndCustomer {

    @JsonProperty("name")
    private String name;

    @JsonProperty("email")
    private String email;

    public TeamViewerEndCustomer() {
    }

    /**
     * Either argument may be null. A null value simply drops that key from the JSON that is
     * written.
     */
    public TeamViewerEndCustomer(final String name, final String email) {
        this.name = name;
        this.email = email;
    }

    public String getName() {
        return name;
    }

    public void setName(final String name) {
        this.name = name;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(final String email) {
        this.email = email;
    }
}
