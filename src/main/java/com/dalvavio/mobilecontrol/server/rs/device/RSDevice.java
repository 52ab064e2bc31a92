/*
 * Carries the device fields that clients send to create or update a device. JAXB and Jackson bind
 * it from a request body, or valueOf builds it from a single JSON string. Jackson skips unknown
 * properties instead of failing. The plain getters and setters hold no checks, so any validation
 * of required fields falls to the code that consumes the object.
 */
package com.dalvavio.mobilecontrol.server.rs.device;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.dalvavio.mobilecontrol.server.commons.tools.AdditionalStringUtils;
import com.dalvavio.mobilecontrol.server.commons.tools.JacksonObjectMapperTools;

import java.io.IOException;

import javax.ws.rs.WebApplicationException;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import org.jboss.logging.Logger;

/**
 * Device object to create or update a device in RS service.
 *
 */
@XmlRootElement()
@JsonIgnoreProperties(ignoreUnknown = true)
public class RSDevice {

    @JsonIgnore
    private final static Logger logger = Logger.getLogger(RSDevice.class);

    /**
     * deviceGroup, name, email and deviceOwner are the fields flagged required and not nillable in
     * both the XML and JSON annotations; the other fields are optional.
     */
    @XmlElement( required = true, nillable = false)
    @JsonProperty(required = true)
    protected Long deviceGroup;

    @XmlElement(required = false, nillable = false)
    protected String osPlatform;

    @XmlElement(required = true, nillable = false)
    @JsonProperty(required = true)
    protected String name;

    /**
     * description and phonenumber are the only fields declared nillable, so an explicit null is
     * allowed for them in XML.
     */
    @XmlElement(required = false, nillable = true)
    protected String description;

    @XmlElement( required = false, nillable = true)
    protected String phonenumber;

    @XmlElement( required = true, nillable = false)
    @JsonProperty(required = true)
    protected String email;

    @XmlElement( required = true, nillable = false)
    @JsonProperty(required = true)
    protected String deviceOwner;

    /**
     * The three state fields are optional strings, and this class places no limit on their values.
     */
    @XmlElement( required = false, nillable = false)
    @JsonProperty(required = false)
    protected String nacState;

    @XmlElement( required = false, nillable = false)
    @JsonProperty(required = false)
    protected String easState;

    @XmlElement( required = false, nillable = false)
    @JsonProperty(required = false)
    protected String containerState;

    /**
     * JAX-RS can use this static valueOf(String) to turn a form or query parameter into an
     * RSDevice, as the form-based update endpoint does with its "device" field. Malformed JSON is
     * logged and becomes a 400 Bad Request instead of a server error. Input such as
     * {"name":"x","extra":1} still parses, because unknown keys are ignored.
     */
    public static RSDevice valueOf(String json) {
        try {
            return JacksonObjectMapperTools.OBJECT_MAPPER_UNCONFIGURED.readValue(json, RSDevice.class);
        } catch (IOException e) {
            logger.error("could not read RSDevice object", e);
            throw new WebApplicationException(400);
        }
    }

    public Long getDeviceGroup() {
        return deviceGroup;
    }

    public void setDeviceGroup(Long deviceGroup) {
        this.deviceGroup = deviceGroup;
    }

    public String getOsPlatform() {
        return osPlatform;
    }

    public void setOsPlatform(String osPlatform) {
        this.osPlatform = osPlatform;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getPhonenumber() {
        return phonenumber;
    }

    public void setPhonenumber(String phonenumber) {
        this.phonenumber = phonenumber;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getDeviceOwner() {
        return deviceOwner;
    }

    public void setDeviceOwner(String deviceOwner) {
        this.deviceOwner = deviceOwner;
    }

    @Override
    public String toString() {
        return "RSDevice [deviceGroup=" + deviceGroup + ", osPlatform=" + osPlatform + ", name=" + AdditionalStringUtils.obfuscate(name) + ", email=" + AdditionalStringUtils.obfuscate(email) + ", deviceOwner="
               + deviceOwner + "]";
    }

    public String getNacState() {
        return nacState;
    }

    public void setNacState(String nacState) {
        this.nacState = nacState;
    }

    public String getEasState() {
        return easState;
    }

    public void setEasState(String easState) {
        this.easState = easState;
    }

    public String getContainerState() {
        return containerState;
    }

    public void setContainerState(String containerState) {
        this.containerState = containerState;
    }
}
