/*
 * Request body for a user certificate. It can be built in two ways: bound directly from a JSON
 * body, or from a JSON string in a form parameter through the static valueOf factory that JAX-RS
 * uses for parameter conversion. In both cases the class-level annotation makes unknown properties
 * be skipped.
 */
package com.dalvavio.mobilecontrol.server.rs.usercertificate;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.dalvavio.mobilecontrol.server.commons.tools.JacksonObjectMapperTools;

import java.io.IOException;

import javax.ws.rs.WebApplicationException;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import org.jboss.logging.Logger;

/**
 * Request body for creating or replacing a user certificate; the data travels Base64-encoded in
 * JSON.
 */
@XmlRootElement
@JsonIgnoreProperties(ignoreUnknown = true)
public class RSUserCertificate {

    /**
     * Static, so the logger is never part of the serialized object.
     */
    @JsonIgnore
    private static final Logger logger = Logger.getLogger( RSUserCertificate.class );

    /**
     * Jackson maps byte[] to and from a Base64 string, so clients send the certificate bytes
     * Base64-encoded.
     */
    @XmlElement(required = true, nillable = false)
    protected byte[] data;

    @XmlElement(required = false, nillable = true)
    protected String password;

    @XmlElement(required = false, nillable = true)
    protected String externalId;

    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getExternalId() {
        return externalId;
    }

    public void setExternalId(String externalId) {
        this.externalId = externalId;
    }

    /**
     * Used by JAX-RS for the form parameter "certificate"; malformed JSON is answered with 400.
     */
    public static RSUserCertificate valueOf( String json ) {
        try {
            // Uses the shared unconfigured mapper; a parse or mapping failure surfaces as
            // IOException.
            return JacksonObjectMapperTools.OBJECT_MAPPER_UNCONFIGURED.readValue( json, RSUserCertificate.class );
        } catch ( IOException e ) {
            logger.error( "could not read RSUserCertificate object", e );
            // Rethrown as WebApplicationException so JAX-RS answers 400 instead of a server error;
            // the cause appears only in the log.
            throw new WebApplicationException( 400 );
        }
    }
}
