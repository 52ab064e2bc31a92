/*
 * Jackson mapping of a per-app VPN entry, holding its UUID and its user-defined name. Getter
 * detection is switched off, so Jackson reads and writes the two fields directly. Null fields are
 * left out of the output, and unknown input keys are ignored.
 */
package com.dalvavio.mobilecontrol.server.commons.managedobject.iosprofile;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonAutoDetect.Visibility;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonInclude.Include;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * JSON mapping of per app vpn entities
 */
@JsonAutoDetect(getterVisibility = Visibility.NONE, isGetterVisibility = Visibility.NONE)
@JsonInclude(value = Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
public class PerAppVpnJson {
    
    /**
     * The JSON key is spelled exactly like the field, and both properties are marked required in
     * their metadata.
     */
    @JsonProperty(value = "vpnUUID", required = true)
    private String vpnUUID;
    
    @JsonProperty(value = "userDefinedName", required = true)
    private String userDefinedName;
    
    /**
     * default constructor
     */
    public PerAppVpnJson() {
        // Jackson needs this to create the object before filling the fields. A fresh instance has
        // both fields null and so serialises as {}.
        super();
    }

    /**
     * Stores both values as given, with no null check.
     */
    public PerAppVpnJson(final String vpnUUID, final String userDefinedName) {
        this.vpnUUID = vpnUUID;
        this.userDefinedName = userDefinedName;
    }

    public String getVpnUUID() {
        return vpnUUID;
    }

    public void setVpnUUID(String vpnUUID) {
        this.vpnUUID = vpnUUID;
    }

    public String getUserDefinedName() {
        return userDefinedName;
    }

    public void setUserDefinedName(String userDefinedName) {
        this.userDefinedName = userDefinedName;
    }


    
}
