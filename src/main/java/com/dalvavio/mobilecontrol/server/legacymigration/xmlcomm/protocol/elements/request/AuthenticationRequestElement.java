package com.dalvavio.mobilecontrol.server.legacymigration.xmlcomm.protocol.elements.request;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

/**
 * Authentication part of a request: the device id and the credentials computed by the client
 * (checked by Sha256Authenticator).
 */
@Root(name = "authRequest", strict = false)
public class AuthenticationRequestElement {

    /**
     * Both attributes are optional, so an element without them still parses and leaves the field
     * null. Code reading them has to handle null.
     */
    @Attribute(name = "deviceId", required = false)
    private String deviceId;

    @Attribute(name = "credentials", required = false)
    private String credentials;

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getCredentials() {
        return credentials;
    }

    public void setCredentials(String credentials) {
        this.credentials = credentials;
    }
}
