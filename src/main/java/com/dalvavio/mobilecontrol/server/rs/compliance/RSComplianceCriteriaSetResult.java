/*
 * Flat JSON/XML view of one compliance criteria set: its id, name, optional description and one
 * active flag per platform. Instances are filled either from the persistence entity by the copying
 * constructor, or by Jackson through the no-arg constructor and setters. valueOf uses the Jackson
 * route to parse a JSON string passed as a parameter.
 */
package com.dalvavio.mobilecontrol.server.rs.compliance;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.dalvavio.mobilecontrol.server.commons.tools.JacksonObjectMapperTools;

import java.io.IOException;

import javax.ws.rs.WebApplicationException;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import org.apache.commons.lang3.StringUtils;
import org.jboss.logging.Logger;

@XmlRootElement
@JsonIgnoreProperties(ignoreUnknown = true)
public class RSComplianceCriteriaSetResult {

    @JsonIgnore
    private final static Logger logger = Logger.getLogger(RSComplianceCriteriaSetResult.class);

    @XmlElement(required = true, nillable = false)
    protected Long complianceCriteriaSetId;

    @XmlElement(required = true, nillable = false)
    protected String complianceCriteriaSetName;

    /**
     * This is the only element marked optional and nillable; it stays null when the source set has
     * no description text.
     */
    @XmlElement(required = false, nillable = true)
    protected String complianceCriteriaSetDescription;

    /**
     * Boxed Boolean, copied from the entity's getAndroidEnabled without conversion; the other
     * three platform flags follow the same pattern.
     */
    @XmlElement(required = true, nillable = false)
    protected Boolean complianceCriteriaSetPlatformAndroidActive;

    @XmlElement(required = true, nillable = false)
    protected Boolean complianceCriteriaSetPlatformIosActive;

    @XmlElement(required = true, nillable = false)
    protected Boolean complianceCriteriaSetPlatformWpActive;

    @XmlElement(required = true, nillable = false)
    protected Boolean complianceCriteriaSetPlatformWdActive;


    /**
     * JAXB and Jackson need this empty constructor to create an instance before filling its
     * properties.
     */
    public RSComplianceCriteriaSetResult() {
    }

    /**
     * Copies the entity field by field. The description is copied only when StringUtils.isNotEmpty
     * holds, so both null and "" leave it null; for example, a set described as "" is emitted with
     * a null description.
     */
    public RSComplianceCriteriaSetResult(com.dalvavio.mobilecontrol.server.commons.compliance.ComplianceCriteriaSet complianceCriteriaSet) {
        this.complianceCriteriaSetId = complianceCriteriaSet.getComplianceCriteriaSetId();
        this.complianceCriteriaSetName = complianceCriteriaSet.getName();
        if (StringUtils.isNotEmpty(complianceCriteriaSet.getDescription())) {
            this.complianceCriteriaSetDescription = complianceCriteriaSet.getDescription();
        }
        // The platform flags map one to one: androidEnabled, iosEnabled, winphoneEnabled and
        // windesktopEnabled become the Android, Ios, Wp and Wd fields.
        this.complianceCriteriaSetPlatformAndroidActive = complianceCriteriaSet.getAndroidEnabled();
        this.complianceCriteriaSetPlatformIosActive = complianceCriteriaSet.getIosEnabled();
        this.complianceCriteriaSetPlatformWpActive = complianceCriteriaSet.getWinphoneEnabled();
        this.complianceCriteriaSetPlatformWdActive = complianceCriteriaSet.getWindesktopEnabled();
    }

    public Long getComplianceCriteriaSetId() {
        return complianceCriteriaSetId;
    }

    /**
     * The public setters give Jackson a way to populate the protected fields when parsing JSON.
     */
    public void setComplianceCriteriaSetId(Long complianceCriteriaSetId) {
        this.complianceCriteriaSetId = complianceCriteriaSetId;
    }

    public String getComplianceCriteriaSetName() {
        return complianceCriteriaSetName;
    }

    public void setComplianceCriteriaSetName(String complianceCriteriaSetName) {
        this.complianceCriteriaSetName = complianceCriteriaSetName;
    }

    public String getComplianceCriteriaSetDescription() {
        return complianceCriteriaSetDescription;
    }

    public void setComplianceCriteriaSetDescription(String complianceCriteriaSetDescription) {
        this.complianceCriteriaSetDescription = complianceCriteriaSetDescription;
    }

    public Boolean getComplianceCriteriaSetPlatformAndroidActive() {
        return complianceCriteriaSetPlatformAndroidActive;
    }

    public void setComplianceCriteriaSetPlatformAndroidActive(Boolean complianceCriteriaSetPlatformAndroidActive) {
        this.complianceCriteriaSetPlatformAndroidActive = complianceCriteriaSetPlatformAndroidActive;
    }

    public Boolean getComplianceCriteriaSetPlatformIosActive() {
        return complianceCriteriaSetPlatformIosActive;
    }

    public void setComplianceCriteriaSetPlatformIosActive(Boolean complianceCriteriaSetPlatformIosActive) {
        this.complianceCriteriaSetPlatformIosActive = complianceCriteriaSetPlatformIosActive;
    }

    public Boolean getComplianceCriteriaSetPlatformWpActive() {
        return complianceCriteriaSetPlatformWpActive;
    }

    public void setComplianceCriteriaSetPlatformWpActive(Boolean complianceCriteriaSetPlatformWpActive) {
        this.complianceCriteriaSetPlatformWpActive = complianceCriteriaSetPlatformWpActive;
    }

    public Boolean getComplianceCriteriaSetPlatformWdActive() {
        return complianceCriteriaSetPlatformWdActive;
    }

    public void setComplianceCriteriaSetPlatformWdActive(Boolean complianceCriteriaSetPlatformWdActive) {
        this.complianceCriteriaSetPlatformWdActive = complianceCriteriaSetPlatformWdActive;
    }

    /**
     * The same string-to-object hook JAX-RS uses for parameters. Malformed JSON is logged and
     * turned into HTTP 400 instead of propagating an IOException.
     */
    public static RSComplianceCriteriaSetResult valueOf(String json) {
        try {
            return JacksonObjectMapperTools.OBJECT_MAPPER_UNCONFIGURED.readValue(json, RSComplianceCriteriaSetResult.class);
        } catch (IOException e) {
            logger.error("could not read rs compliance criteria set", e);
            throw new WebApplicationException(400);
        }
    }

}
