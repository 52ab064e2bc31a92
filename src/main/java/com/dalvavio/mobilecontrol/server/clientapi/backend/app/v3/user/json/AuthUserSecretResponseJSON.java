package com.dalvavio.mobilecontrol.server.clientapi.backend.app.v3.user.json;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.dalvavio.mobilecontrol.server.commons.tools.AdditionalStringUtils;

import java.util.Arrays;

public class AuthUserSecretResponseJSON {

    /**
     * NON_NULL is set on this field only, so a null secret drops the key entirely, while a null
     * appIdentifier is still written as null.
     */
    @JsonProperty(value = "secret", required = false)
    @JsonInclude(JsonInclude.Include.NON_NULL)
    private byte[] secret;

    @JsonProperty(value = "app_identifier", required = true)
    private String appIdentifier;


    public byte[] getSecret() {
        return secret;
    }


    public void setSecret(byte[] secret) {
        this.secret = secret;
    }


    public String getAppIdentifier() {
        return appIdentifier;
    }


    public void setAppIdentifier(String appIdentifier) {
        this.appIdentifier = appIdentifier;
    }


    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("AuthUserSecretResponseJSON [");
        if (secret != null) {
            builder.append("secret=");
            builder.append(AdditionalStringUtils.obfuscate(Arrays.toString(secret)));
            builder.append(", ");
        }
        if (appIdentifier != null) {
            builder.append("appIdentifier=");
            builder.append(appIdentifier);
        }
        builder.append("]");
        return builder.toString();
    }

}
