/*
 * Builds the detailed view of an ExtendedCustomer. The superclass fills the list-view fields, then
 * the constructor copies both audit dates and turns each customer property into an
 * RSCustomerProperty. Afterwards the object offers only getters for what it added.
 */
package com.dalvavio.mobilecontrol.server.rs.customer;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.dalvavio.mobilecontrol.server.commons.customer.CustomerProperty;
import com.dalvavio.mobilecontrol.server.commons.customer.ExtendedCustomer;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Detailed view of a customer: the list view plus audit dates and the customer properties (when
 * the caller loaded them).
 */
@XmlRootElement
@JsonIgnoreProperties(ignoreUnknown = true)
public class RSCustomerDetailedResult extends RSCustomerResult {

	@XmlElement(required = false, nillable = true)
	protected Date updateDate;

	@XmlElement(required = false, nillable = true)
	protected Date insertDate;

	@XmlElement(required = false, nillable = true)
	protected List<RSCustomerProperty> properties;

	public RSCustomerDetailedResult(ExtendedCustomer customer) {
		super(customer);
		this.updateDate = customer.getUpdateDate();
		this.insertDate = customer.getInsertDate();
		// A null property map leaves properties null and an empty map gives an empty list; entries
		// follow the map's iteration order.
		if (customer.getCustomerProperties() != null) {
			this.properties = new ArrayList<>();
			for (CustomerProperty property : customer.getCustomerProperties().values()) {
				this.properties.add(new RSCustomerProperty(property));
			}
		}
	}

	/**
	 * JAXB needs a no-argument constructor; it leaves the fields declared here null.
	 */
	public RSCustomerDetailedResult() {
	}

	public Date getUpdateDate() {
		return updateDate;
	}

	public Date getInsertDate() {
		return insertDate;
	}

	public List<RSCustomerProperty> getProperties() {
		return properties;
	}
}
