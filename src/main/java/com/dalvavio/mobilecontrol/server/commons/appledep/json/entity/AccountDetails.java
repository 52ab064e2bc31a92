/*
 * Read-only JSON shape for account details. Jackson fills the private fields through their
 * @JsonProperty snake_case names, such as org_email to orgEmail, and the getters expose them.
 * Unknown keys in the payload are ignored rather than failing the read, and any key that is
 * missing leaves its field null.
 */
package com.dalvavio.mobilecontrol.server.commons.appledep.json.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class AccountDetails {

    /**
     * No setters exist, so these annotated fields are the only way Jackson can populate the
     * object.
     */
    @JsonProperty("server_name")
    private String    serverName;

    @JsonProperty("server_uuid")
    private String    serverUUID;

    @JsonProperty("admin_id")
    private String    adminId;

    @JsonProperty("facilitator_id")
    private String    facilitatorId;

    @JsonProperty("org_name")
    private String    orgName;

    @JsonProperty("org_email")
    private String    orgEmail;

    @JsonProperty("org_phone")
    private String    orgPhone;

    @JsonProperty("org_address")
    private String    orgAddress;


    public String getServerName() {
        return serverName;
    }


    public String getServerUUID() {
        return serverUUID;
    }


    public String getAdminId() {
        return adminId;
    }


    public String getOrgName() {
        return orgName;
    }


    public String getOrgEmail() {
        return orgEmail;
    }


    public String getOrgPhone() {
        return orgPhone;
    }


    public String getOrgAddress() {
        return orgAddress;
    }


    public String getFacilitatorId() {
        return facilitatorId;
    }

}
