package com.dalvavio.mobilecontrol.server.rs.windesktopprofile;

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
 * Jax-b Binding class for windows desktop profile
 *
 */
@XmlRootElement
@JsonIgnoreProperties(ignoreUnknown = true)
public class RSWindesktopProfile {

    /**
     * The logger is static, so Jackson does not serialize it. JsonIgnore additionally keeps it out
     * of property detection.
     */
    @JsonIgnore
    private static final Logger logger = Logger.getLogger(RSWindesktopProfile.class);

    /**
     * The windows desktop config profile name
     */
    @XmlElement(required = true, nillable = false)
    @JsonProperty(required = true)
    protected String name;

    /**
     * The version property of the config profile
     */
    @XmlElement(required = false, nillable = true)
    @JsonProperty(required = false)
    protected String version;

    /**
     * The description of the windows desktop config profile
     */
    @XmlElement(required = true, nillable = false)
    @JsonProperty(required = true)
    protected String description;

    /**
     * Some properties
     */
    @XmlElement(required = false, nillable = true)
    @JsonProperty(required = false)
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
     * Converts a JSON string with a windows desktop profile into a RSWindesktopProfile instance.
     *
     * @param s string with the JSON data
     *
     * @return RSWindesktopProfile instance
     */
    public static RSWindesktopProfile valueOf(String s) {
        // The unconfigured mapper is used here. Unknown JSON fields are still ignored because of
        // the class level annotation.
        try {
            return JacksonObjectMapperTools.OBJECT_MAPPER_UNCONFIGURED.readValue(s, RSWindesktopProfile.class);
        } catch (IOException e) {
            // Any parse or mapping failure is reported to the client as 400, with the cause
            // written only to the log. A JSON null input yields a null result rather than an
            // exception.
            logger.error("could not read RSWindowsdesktopProfile object", e);
            throw new WebApplicationException(400);
        }
    }
}
