package com.dalvavio.mobilecontrol.server.rs.macospolicy;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.dalvavio.mobilecontrol.server.commons.tools.JacksonObjectMapperTools;
import com.dalvavio.mobilecontrol.server.rs.RSMoProperty;

import java.io.IOException;
import java.util.List;

import javax.servlet.http.HttpServletResponse;
import javax.ws.rs.WebApplicationException;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import org.jboss.logging.Logger;

/**
 * The generic mac os policy class used for communication with the webservice interface.
 */
@XmlRootElement
@JsonIgnoreProperties(ignoreUnknown = true)
public class RSMacOsPolicy {

    /**
     * Marked ignored so the static logger never shows up as a JSON field.
     */
    @JsonIgnore
    private static final Logger logger = Logger.getLogger(RSMacOsPolicy.class);

    @XmlElement(required = true, nillable = false)
    protected String name;

    @XmlElement(required = true, nillable = false)
    protected String version;

    @XmlElement(required = true, nillable = false)
    protected String description;

    /**
     * Null means "leave the properties unchanged" on update, while an empty list changes nothing
     * either.
     */
    @XmlElement(required = false, nillable = true)
    protected List<RSMoProperty> properties;

    /**
     * Default constructor
     */
    public RSMacOsPolicy() {
        // nothing to do
    }

    /**
     * @return the name
     */
    public String getName() {
        return name;
    }

    /**
     * @param name
     *            the name to set
     */
    public void setName(final String name) {
        this.name = name;
    }

    /**
     * @return the version
     */
    public String getVersion() {
        return version;
    }

    /**
     * @param version
     *            the version to set
     */
    public void setVersion(final String version) {
        this.version = version;
    }

    /**
     * @return the description
     */
    public String getDescription() {
        return description;
    }

    /**
     * @param description
     *            the description to set
     */
    public void setDescription(final String description) {
        this.description = description;
    }

    /**
     * @return the properties
     */
    public List<RSMoProperty> getProperties() {
        return properties;
    }

    /**
     * @param properties
     *            the properties to set
     */
    public void setProperties(final List<RSMoProperty> properties) {
        this.properties = properties;
    }

    /**
     * Transform value string to RSMacOsPolicy
     * 
     * @param value
     *            the string value
     * @return the mac os policy
     */
    public static RSMacOsPolicy valueOf(final String value) {
        try {
            // Uses the unconfigured mapper; unknown fields are still skipped because of the class
            // level annotation.
            return JacksonObjectMapperTools.OBJECT_MAPPER_UNCONFIGURED.readValue(value, RSMacOsPolicy.class);
        } catch (final IOException e) {
            logger.error("could not read RSMacOsPolicy object", e);
            // Any parse failure becomes 400, so a malformed policy parameter never reaches the
            // bean.
            throw new WebApplicationException(HttpServletResponse.SC_BAD_REQUEST);
        }
    }
}
