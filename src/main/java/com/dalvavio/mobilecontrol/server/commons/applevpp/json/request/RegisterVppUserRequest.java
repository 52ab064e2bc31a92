package com.dalvavio.mobilecontrol.server.commons.applevpp.json.request;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.dalvavio.mobilecontrol.server.commons.tools.AdditionalStringUtils;

@JsonIgnoreProperties(ignoreUnknown = true)
public class RegisterVppUserRequest extends Request {

    private String clientUserIdStr;

    private String email;

    /**
     * optional
     */
    private String managedAppleIDStr;

    public RegisterVppUserRequest() {
    }

    /**
     * This form leaves managedAppleIDStr null, and toString then leaves it out of the string.
     */
    public RegisterVppUserRequest(String sToken, String clientUserIdStr, String email) {
        super(sToken, null, null);
        this.clientUserIdStr = clientUserIdStr;
        this.email = email;
    }

    public RegisterVppUserRequest(String sToken, String clientUserIdStr, String email, String managedAppleIDStr) {
        super(sToken, null, null);
        this.clientUserIdStr = clientUserIdStr;
        this.email = email;
        this.managedAppleIDStr = managedAppleIDStr;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("Apple VPP RegisterVppUserRequest [");
        sb.append(", clientUserIdStr=" + this.clientUserIdStr);
        sb.append(", email=" + AdditionalStringUtils.obfuscate(this.email));
        if (this.managedAppleIDStr != null) {
            sb.append(", managedAppleIDStr=" + AdditionalStringUtils.obfuscate(this.managedAppleIDStr));
        }
        sb.append("]");
        return sb.toString();
    }

    public String getClientUserIdStr() {
        return this.clientUserIdStr;
    }

    public String getEmail() {
        return this.email;
    }

    public String getManagedAppleIDStr() {
        return this.managedAppleIDStr;
    }
}
