package com.dalvavio.mobilecontrol.server.commons.applevpp.json.entities;

import com.dalvavio.mobilecontrol.server.commons.tools.JSONTools;
import com.fasterxml.jackson.annotation.JsonFormat;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Date;

/**
 * The Apple VPP sToken, a Base64 encoded JSON object with the token, its expiry date and the
 * name of the organization.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class VppSToken {

    /**
     * No setters: Jackson writes these private fields through their annotations.
     */
    @JsonProperty("token")
    private String token;

    // e.g. "2019-05-22T09:10:16-0700"
    @JsonProperty("expDate")
    @JsonFormat(shape = JsonFormat.Shape.STRING, pattern = "yyyy-MM-dd'T'HH:mm:ssZ")
    private Date expiryDate;

    /**
     * Left null when the sToken has no orgName.
     */
    @JsonProperty("orgName")
    private String organizationName;

    /**
     * Parses a Base64 encoded sToken; a blank string gives null.
     */
    public static VppSToken fromJsonStringB64(final String sTokenB64) {
        return JSONTools.fromJsonB64(sTokenB64, VppSToken.class);
    }

    public String getToken() {
        return token;
    }

    /**
     * The offset in the source string decides the instant; the Date itself keeps no zone.
     */
    public Date getExpiryDate() {
        return expiryDate;
    }

    public String getOrganizationName() {
        return organizationName;
    }
}
