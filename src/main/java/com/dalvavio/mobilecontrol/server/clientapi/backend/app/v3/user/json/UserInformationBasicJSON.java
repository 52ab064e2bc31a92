package com.dalvavio.mobilecontrol.server.clientapi.backend.app.v3.user.json;

import com.dalvavio.mobilecontrol.server.commons.tools.AdditionalStringUtils;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * The user name part shared by the user requests and responses.
 */
public class UserInformationBasicJSON {

    @JsonProperty(value = "user", required = true)
    private String user;

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    @Override
    public String toString() {
        return "UserInformationBasicJSON [user=" + AdditionalStringUtils.obfuscate(user) + "]";
    }
}
