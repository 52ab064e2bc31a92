package com.dalvavio.mobilecontrol.server.clientapi.backend.app.v3.user.json;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.dalvavio.mobilecontrol.server.commons.tools.AdditionalStringUtils;

public class UserInformationResponseJSON extends UserInformationBasicJSON {

    @JsonProperty(value = "app_identifier", required = true)
    private String appIdentifier;


    public String getAppIdentifier() {
        return appIdentifier;
    }


    public void setAppIdentifier(String appIdentifier) {
        this.appIdentifier = appIdentifier;
    }


    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("UserInformationResponseJSON [");
        // The ", " separator follows the app identifier, so when the user is null the output ends
        // as "getAppIdentifier()=id, ]".
        if (getAppIdentifier() != null) {
            builder.append("getAppIdentifier()=");
            builder.append(getAppIdentifier());
            builder.append(", ");
        }
        if (getUser() != null) {
            builder.append("getUser()=");
            builder.append(AdditionalStringUtils.obfuscate(getUser()));
        }
        builder.append("]");
        return builder.toString();
    }

}
