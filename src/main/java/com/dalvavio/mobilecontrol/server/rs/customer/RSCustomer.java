/*
 * Request and response body for a customer. Its JSON and XML metadata mark disabled and name as
 * required and the rest as optional. It is built from a persistence Customer by the copying
 * constructor, or from JSON by Jackson or valueOf. The Customer resource takes it as the body for
 * create and update requests.
 */
package com.dalvavio.mobilecontrol.server.rs.customer;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.dalvavio.mobilecontrol.server.commons.customer.CustomerUtils;
import com.dalvavio.mobilecontrol.server.commons.tools.JacksonObjectMapperTools;

import java.io.IOException;
import java.util.Date;

import javax.ws.rs.WebApplicationException;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import org.apache.commons.lang3.StringUtils;
import org.jboss.logging.Logger;

@XmlRootElement
@JsonIgnoreProperties(ignoreUnknown = true)
public class RSCustomer {

    @JsonIgnore
    private final static Logger logger = Logger.getLogger(RSCustomer.class);

    @XmlElement(required = true, nillable = false)
    @JsonProperty(required = true)
    protected Boolean disabled;

    @XmlElement(required = true, nillable = false)
    @JsonProperty(required = true)
    protected String name;

    /**
     * The no-arg constructor sets this field to "", so it is normally non-null. NON_NULL drops it
     * from JSON output only when it ends up null, for example when the source customer has no
     * description.
     */
    @XmlElement(required = false, nillable = true, defaultValue = "")
    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonProperty(required = false)
    protected String description;

    @XmlElement(required = false, nillable = true)
    @JsonProperty(required = false)
    protected Date validUntil;

    @XmlElement(required = false, nillable = true)
    @JsonProperty(required = false)
    protected Long smcLicenses;

    @XmlElement(required = false, nillable = true)
    @JsonProperty(required = false)
    protected Boolean advancedLicense;

    /**
     * Defaults to false and is never copied from a customer, so it becomes true only when a
     * request sets it.
     */
    @XmlElement(required = false, nillable = true)
    @JsonProperty(required = false)
    protected Boolean cloneMtaSettings = false;

    /**
     * this() runs first, so the empty description default applies before the entity values
     * overwrite it. advancedLicense comes from CustomerUtils.hasAdvancedFeatures rather than from
     * a stored field, and cloneMtaSettings keeps its default of false.
     */
    public RSCustomer(com.dalvavio.mobilecontrol.server.commons.customer.Customer customer) {
        this();
        this.disabled = customer.getDisabled();
        this.name = customer.getName();
        this.description = customer.getDescription();
        this.validUntil = customer.getValidUntil();
        this.smcLicenses = customer.getSmcLicenses();
        this.advancedLicense = CustomerUtils.hasAdvancedFeatures(customer);
    }

    public RSCustomer() {
        description = StringUtils.EMPTY;
    }

    /**
     * JAX-RS calls this to convert the customer form field of the form-based update. Unreadable
     * JSON is logged and becomes HTTP 400.
     */
    public static RSCustomer valueOf(String json) {
        try {
            return JacksonObjectMapperTools.OBJECT_MAPPER_UNCONFIGURED.readValue(json, RSCustomer.class);
        } catch (IOException e) {
            logger.error("could not read RSCustomer object", e);
            throw new WebApplicationException(400);
        }
    }

    public Boolean getDisabled() {
        return disabled;
    }

    public void setDisabled(Boolean disabled) {
        this.disabled = disabled;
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

    public Date getValidUntil() {
        return validUntil;
    }

    public void setValidUntil(Date validUntil) {
        this.validUntil = validUntil;
    }

    public Long getSmcLicenses() {
        return smcLicenses;
    }

    public void setSmcLicenses(Long smcLicenses) {
        this.smcLicenses = smcLicenses;
    }

    public Boolean getAdvancedLicense() {
        return advancedLicense;
    }

    public void setAdvancedLicense(Boolean advancedLicense) {
        this.advancedLicense = advancedLicense;
    }

    public Boolean getCloneMtaSettings() {
        return cloneMtaSettings;
    }

    public void setCloneMtaSettings(Boolean cloneMtaSettings) {
        this.cloneMtaSettings = cloneMtaSettings;
    }

}
