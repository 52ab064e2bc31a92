package com.dalvavio.mobilecontrol.server.rs.chromepolicy;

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
 * Domain object for Chrome policies.
 */
@XmlRootElement
@JsonIgnoreProperties(ignoreUnknown = true)
public class RSChromePolicy {

    /**
     * Excluded from JSON so the logger is never treated as a serializable property.
     */
    @JsonIgnore
    private static final Logger logger = Logger.getLogger(RSChromePolicy.class);

    /**
     * Policy name.
     *
     * @see #getName()
     * @see #setName(String)
     */
    @XmlElement(required = true, nillable = false)
    protected String name;

    /**
     * Policy version.
     *
     * @see #getVersion()
     * @see #setVersion(String)
     */
    @XmlElement(required = true, nillable = false)
    protected String version;

    /**
     * Policy description.
     *
     * @see #getDescription()
     * @see #setDescription(String)
     */
    @XmlElement(required = true, nillable = false)
    protected String description;

    /**
     * Policy settings.
     *
     * @see #getProperties()
     * @see #setProperties(List)
     */
    @XmlElement(required = false, nillable = true)
    protected List<RSMoProperty> properties;

    /**
     * Policy name.
     *
     * @see #getName()
     * @see #setName(String)
     */
    public String getName() {
        return name;
    }

    /**
     * Policy name.
     *
     * @see #getName()
     * @see #setName(String)
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * Policy version.
     *
     * @see #getVersion()
     * @see #setVersion(String)
     */
    public String getVersion() {
        return version;
    }

    /**
     * Policy version.
     *
     * @see #getVersion()
     * @see #setVersion(String)
     */
    public void setVersion(String version) {
        this.version = version;
    }

    /**
     * Policy description.
     *
     * @see #getDescription()
     * @see #setDescription(String)
     */
    public String getDescription() {
        return description;
    }

    /**
     * Policy description.
     *
     * @see #getDescription()
     * @see #setDescription(String)
     */
    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Policy settings.
     *
     * @see #getProperties()
     * @see #setProperties(List)
     */
    public List<RSMoProperty> getProperties() {
        return properties;
    }

    /**
     * Policy settings.
     *
     * @see #getProperties()
     * @see #setProperties(List)
     */
    public void setProperties(List<RSMoProperty> properties) {
        this.properties = properties;
    }

    /**
     * Unknown JSON properties are ignored through the class annotation, while malformed JSON
     * results in HTTP 400.
     */
    public static RSChromePolicy valueOf(final String policy) {
        try {
            // Parses the text with the shared unconfigured mapper; a null policy string is not
            // guarded here.
            return JacksonObjectMapperTools.OBJECT_MAPPER_UNCONFIGURED.readValue(policy, RSChromePolicy.class);
        } catch (IOException e) {
            // The parse error is logged here and the client gets only a bare 400 without detail.
            logger.error("could not read RSChromePolicy object", e);
            throw new WebApplicationException(400);
        }
    }
}
