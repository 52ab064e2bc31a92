/*
 * Builds the outgoing view of a stored UserCertificate by copying systemId and externalId and
 * Base64-decoding the stored user name into UTF-8 text. The no-argument constructor and the
 * setters serve JSON binding.
 */
package com.dalvavio.mobilecontrol.server.rs.usercertificate;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.dalvavio.mobilecontrol.server.commons.usercertificate.UserCertificate;

import java.nio.charset.StandardCharsets;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import org.apache.commons.codec.binary.Base64;

/**
 * REST view of a user certificate without its data and password. The user name is stored
 * Base64-encoded (see RSUserCertificateBean) and goes out decoded, as the client passes it.
 */
@XmlRootElement
@JsonIgnoreProperties(ignoreUnknown = true)
public class RSUserCertificateResult {

    @XmlElement(required = true, nillable = false)
    protected String userName;

    @XmlElement(required = true, nillable = false)
    protected String systemId;

    @XmlElement(required = false, nillable = true)
    protected String externalId;

    /**
     * Example: a stored user name of dXNlcjE= goes out as user1.
     */
    public RSUserCertificateResult( UserCertificate cert ) {
        // A null user name stays null instead of being decoded; decoded bytes are read as UTF-8.
        userName = cert.getUserName() != null
                ? new String( Base64.decodeBase64( cert.getUserName() ), StandardCharsets.UTF_8 ) : null;
        systemId = cert.getSystemId();
        externalId = cert.getExternalId();
    }

    public RSUserCertificateResult() {
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getSystemId() {
        return systemId;
    }

    public void setSystemId(String systemId) {
        this.systemId = systemId;
    }

    public String getExternalId() {
        return externalId;
    }

    public void setExternalId(String externalId) {
        this.externalId = externalId;
    }
}
