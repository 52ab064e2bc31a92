/*
 * Carries a device group as a client sends it for create and update, bound from JSON or XML or
 * built from one JSON string through valueOf. Every field is a nullable wrapper, so the bean can
 * tell an omitted value from a given one. Creation rejects a missing name or a missing set id,
 * while update applies only the fields that are present.
 */
package com.dalvavio.mobilecontrol.server.rs.devicegroup;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.dalvavio.mobilecontrol.server.commons.tools.JacksonObjectMapperTools;
import com.dalvavio.mobilecontrol.server.rs.adminuser.RSAdminUser;

import java.io.IOException;

import javax.ws.rs.WebApplicationException;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import org.jboss.logging.Logger;

/**
 * Unknown JSON properties are skipped rather than failing the bind, so a client may send extra
 * fields without getting an error.
 */
@XmlRootElement
@JsonIgnoreProperties(ignoreUnknown = true)
public class RSDeviceGroup {
   
    @JsonIgnore
    private static final Logger logger = Logger.getLogger(RSAdminUser.class);
    
    /**
     * the name of the DeviceGroup
     */
    @XmlElement(required = true, nillable = false)
    protected String name;

    /**
     * a description of the DeviceGroup
     */
    @XmlElement(required = false, nillable = true)
    protected String description;
    
    /**
     * Left null when omitted: creation then stores false, and update leaves the stored flag
     * unchanged.
     */
    @XmlElement(required = false, nillable = true)
    protected Boolean autoEnrollmentEnabled;
    
    /**
     * corporateComplianceCriteriaSetId, cannot be null
     */
    @XmlElement(required = true, nillable = false)
    protected Long corporateComplianceCriteriaSetId;
    
    /**
     * employeeComplianceCriteriaSetId, cannot be null
     */
    @XmlElement(required = true, nillable = false)
    protected Long employeeComplianceCriteriaSetId;
        
    /**
     * the name of the DeviceGroup
     */    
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
    
    public Boolean getAutoEnrollmentEnabled() {
        return autoEnrollmentEnabled;
    }

    public void setAutoEnrollmentEnabled(Boolean autoEnrollmentEnabled) {
        this.autoEnrollmentEnabled = autoEnrollmentEnabled;
    }

    public Long getCorporateComplianceCriteriaSetId() {
        return corporateComplianceCriteriaSetId;
    }
    
    public void setCorporateComplianceCriteriaSetId(Long corporateComplianceCriteriaSetId) {
        this.corporateComplianceCriteriaSetId = corporateComplianceCriteriaSetId;
    }
    
    public Long getEmployeeComplianceCriteriaSetId() {
        return employeeComplianceCriteriaSetId;
    }
    
    public void setEmployeeComplianceCriteriaSetId(Long employeeComplianceCriteriaSetId) {
        this.employeeComplianceCriteriaSetId = employeeComplianceCriteriaSetId;
    }
    
    /**
     * Lets JAX-RS convert a string parameter, such as the devicegroup form field of the form-based
     * update, into this type. Any IOException from parsing the JSON is logged and reported as HTTP
     * 400 instead of propagating.
     */
    public static RSDeviceGroup valueOf(String s) {
        RSDeviceGroup devicegroup;
        try {
            devicegroup = JacksonObjectMapperTools.OBJECT_MAPPER_UNCONFIGURED.readValue(s, RSDeviceGroup.class);
        } catch (IOException e) {
            logger.error("could not read RSDeviceGroup object", e);
            throw new WebApplicationException(400);
        }
        return devicegroup;
    }
}
