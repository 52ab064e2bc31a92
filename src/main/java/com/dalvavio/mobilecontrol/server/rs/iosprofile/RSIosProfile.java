package com.dalvavio.mobilecontrol.server.rs.iosprofile;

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

/**
 *         Data transfer object for IOS MobileConfig profiles
 * 
 */
@XmlRootElement
@JsonIgnoreProperties(ignoreUnknown = true)
public class RSIosProfile {
    
    /**
     * JsonIgnore keeps the static logger out of any serialised form of the profile.
     */
    @JsonIgnore
    private static final Logger logger = Logger.getLogger(RSIosProfile.class);

    /**
     * Name, version and description are marked required and non-nillable for the XML schema only;
     * the JSON reader in valueOf does not enforce this.
     */
    @XmlElement(required = true, nillable = false)
    protected String name;
    @XmlElement(required = true, nillable = false)
    protected String version;
    @XmlElement(required = true, nillable = false)
    protected String description;
    @XmlElement(required = false, nillable = true)
    protected List<RSMoProperty> properties;

    /**
     * @return the name
     */
    public String getName() {
        return name;
    }

    /**
     * @param name the name to set
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * @return the version
     */
    public String getVersion() {
        return version;
    }

    /**
     * @param version the version to set
     */
    public void setVersion(String version) {
        this.version = version;
    }

    /**
     * @return the description
     */
    public String getDescription() {
        return description;
    }

    /**
     * @param description the description to set
     */
    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * @return the properties
     */
    public List<RSMoProperty> getProperties() {
        return properties;
    }

    /**
     * @param properties the properties to set
     */
    public void setProperties(List<RSMoProperty> properties) {
        this.properties = properties;
    }

    /**
     * Converts the given JSON String to an instance of {@link RSIosProfile}.
     * 
     * @param json a String containing the JSON representation of a IOS profile.
     * @return an RSIosProfile object representing the given input.
     */
    public static RSIosProfile valueOf(String json) {
        try {
            // The unconfigured mapper is used, and unknown JSON fields are skipped because of
            // JsonIgnoreProperties on the class.
            return JacksonObjectMapperTools.OBJECT_MAPPER_UNCONFIGURED.readValue(json, RSIosProfile.class);
        } catch (IOException e) {
            // Any parse failure is logged and reported to the caller as HTTP 400, never as a
            // server error.
            logger.error("could not read RSIosProfileDetailed object", e);
            throw new WebApplicationException(400);
        }    }
}
