/*
 * Holds one customer's summary as serialized to clients through JAXB and Jackson annotations. It
 * is filled either from an ExtendedCustomer, as RSCustomerBean.getList does, or empty through the
 * no-argument constructor, with description starting as "" and advancedLicense as false.
 */
package com.dalvavio.mobilecontrol.server.rs.customer;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.dalvavio.mobilecontrol.server.commons.customer.ExtendedCustomer;

import java.util.Date;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
@JsonIgnoreProperties(ignoreUnknown = true)
public class RSCustomerResult {
	@XmlElement(required = true, nillable = false)
	protected Long  customerId;
	@XmlElement(required = true, nillable = false)
	protected Boolean disabled;
	@XmlElement(required = true, nillable = false)
	protected String name;
	@XmlElement(required = false, nillable = false, defaultValue = "")
	@JsonInclude(JsonInclude.Include.NON_NULL)
    protected String description;
	@XmlElement(required = false, nillable = false)
    protected Date validUntil;
	@XmlElement(required = false, nillable = false)
    protected Long smcLicenses;
	@XmlElement(required = false, nillable = false)
    protected Boolean advancedLicense = false;
    
    /**
     * this() sets description to "", but the copy below overwrites it with the entity's value. A
     * null description therefore ends up null and is left out of the JSON.
     */
    public RSCustomerResult(ExtendedCustomer customer) {
    	this();
    	this.customerId = customer.getCustomerId();
    	this.disabled = customer.getDisabled();
    	this.name = customer.getName();
    	this.description = customer.getDescription();
    	this.validUntil = customer.getValidUntil();
    	this.smcLicenses = customer.getSmcLicenses();
        this.advancedLicense = customer.isAdvanced();
    }
    
    /**
     * The no-argument constructor is needed by the binding frameworks; description starts as "" so
     * a value is sent by default.
     */
    public RSCustomerResult() {
    	super();
    	this.description = ""; // so we send a default
    }

	public Long getCustomerId() {
		return customerId;
	}
	
	public void setCustomerId(Long  customerId) {
		this.customerId = customerId;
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
}
