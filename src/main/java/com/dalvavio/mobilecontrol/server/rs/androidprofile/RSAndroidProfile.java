/*
 * Request body for creating or updating an Android profile: a name, version and description plus
 * an optional list of RSMoProperty entries. It can be read from JSON by Jackson directly, or
 * through valueOf when it arrives as a string parameter.
 */
package com.dalvavio.mobilecontrol.server.rs.androidprofile;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.dalvavio.mobilecontrol.server.commons.tools.JacksonObjectMapperTools;
import com.dalvavio.mobilecontrol.server.rs.RSMoProperty;

import java.io.IOException;
import java.util.List;

import javax.ws.rs.WebApplicationException;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import org.jboss.logging.Logger;

@XmlRootElement
@JsonIgnoreProperties(ignoreUnknown = true)
public class RSAndroidProfile {

    @JsonIgnore
    private final static Logger logger = Logger.getLogger(RSAndroidProfile.class);

    @XmlElement(required = true, nillable = false)
    protected String name;

    @XmlElement(required = true, nillable = false)
    protected String version;

    @XmlElement(required = true, nillable = false)
    protected String description;

    /**
     * May be null when the client sends no properties, so readers must handle null as well as an
     * empty list.
     */
    @XmlElement(required = false, nillable = true)
    protected List<RSMoProperty> properties;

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
     * Static valueOf(String) is the form JAX-RS uses to convert a string parameter, such as the
     * deprecated "profile" form field. Unknown fields are skipped, and a parse failure is logged
     * and reported as HTTP 400.
     */
    public static RSAndroidProfile valueOf(String s) {
        try {
            return JacksonObjectMapperTools.OBJECT_MAPPER_UNCONFIGURED.readValue(s, RSAndroidProfile.class);
        } catch (IOException e) {
            logger.error("could not read RSAndroidProfile object", e);
            throw new WebApplicationException(400);
        }
    }
}
