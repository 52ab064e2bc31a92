/*
 * Maps the JSON or XML document a client sends for a Windows Phone profile onto a Java object.
 * Name and description are marked required, while version and a list of key and value properties
 * are optional. Getters and setters let Jackson fill the fields, and unknown JSON fields are
 * ignored rather than rejected. The static valueOf parses a JSON string into this type and turns
 * any read failure into an HTTP 400 error.
 */
package com.dalvavio.mobilecontrol.server.rs.winphoneprofile;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.dalvavio.mobilecontrol.server.commons.tools.JacksonObjectMapperTools;
import com.dalvavio.mobilecontrol.server.rs.RSMoProperty;

import java.io.IOException;
import java.util.List;

import javax.ws.rs.WebApplicationException;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import org.jboss.logging.Logger;

/**
 * This class is the java representation of the JSON document, containing
 * the information of a Windows Phone Profile (WinphoneProfile).
 */
@XmlRootElement
@JsonIgnoreProperties(ignoreUnknown = true)
public class RSWinphoneProfile {

    @JsonIgnore
    private static final Logger logger = Logger.getLogger(RSWinphoneProfile.class);

    /**
     * The required flags are declared in both JAXB and Jackson annotations, but this class itself
     * checks nothing, so an absent name simply stays null.
     */
    @XmlElement(required = true, nillable = false)
    @JsonProperty(required = true)
    protected String name;

    @XmlElement(required = false, nillable = true)
    @JsonProperty(required = false)
    protected String version;

    @XmlElement(required = true, nillable = false)
    @JsonProperty(required = true)
    protected String description;

    @XmlElement(required = false, nillable = true)
    @JsonProperty(required = false)
    protected List<RSMoProperty> properties;


    /**
     * The list is returned as stored, so callers that change it change this object's properties.
     */
    public List<RSMoProperty> getProperties() {
        return properties;
    }

    public void setProperties(List<RSMoProperty> properties) {
        this.properties = properties;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * JAX-RS can use this public static valueOf(String) to build the object from a request string.
     */
    public static RSWinphoneProfile valueOf(String jsonString) {
        try {
            return JacksonObjectMapperTools.OBJECT_MAPPER_UNCONFIGURED.readValue(jsonString, RSWinphoneProfile.class);
        } catch (IOException e) {
            logger.error("could not read RSWinphoneProfile object", e);
            // The client sees only status 400, not the parse details.
            throw new WebApplicationException(400);
        }
    }
}
