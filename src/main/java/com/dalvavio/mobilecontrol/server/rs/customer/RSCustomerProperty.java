/*
 * Pairs a property key with its value, either copied from a CustomerProperty for output or filled
 * through setters when a client sends one.
 */
package com.dalvavio.mobilecontrol.server.rs.customer;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.dalvavio.mobilecontrol.server.commons.customer.CustomerProperty;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * REST view of one customer property as key and value; also the body for setting one.
 */
@XmlRootElement
@JsonIgnoreProperties(ignoreUnknown = true)
public class RSCustomerProperty {

	@XmlElement(required = true, nillable = false)
	protected String propertyKey;

	/**
	 * The flags describe the schema only; the constructor copies a null value from the source
	 * unchanged.
	 */
	@XmlElement(required = true, nillable = false)
	protected String propertyValue;

	public RSCustomerProperty(CustomerProperty property) {
		this.propertyKey = property.getPropertyKey();
		this.propertyValue = property.getValue();
	}

	/**
	 * Needed when a request body is bound into this type; both fields start null.
	 */
	public RSCustomerProperty() {
	}

	public String getPropertyKey() {
		return propertyKey;
	}

	public void setPropertyKey(String propertyKey) {
		this.propertyKey = propertyKey;
	}

	public String getPropertyValue() {
		return propertyValue;
	}

	public void setPropertyValue(String propertyValue) {
		this.propertyValue = propertyValue;
	}
}
