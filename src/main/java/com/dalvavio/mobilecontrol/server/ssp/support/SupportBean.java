/*
 * Backs a support-contact view with the current customer's contact details. On construction it
 * reads the current customer id from the session information, loads that customer with its
 * properties, and copies six property values into fields. The view then reads and edits them
 * through the getters and setters; this bean has no code that saves edits back to the customer.
 */
package com.dalvavio.mobilecontrol.server.ssp.support;

import com.dalvavio.mobilecontrol.server.commons.customer.Customer;
import com.dalvavio.mobilecontrol.server.commons.customer.Customer_;
import com.dalvavio.mobilecontrol.server.session.SessionInformation;
import com.dalvavio.mobilecontrol.server.session.service.customer.CustomerService;

import java.io.Serializable;

import javax.annotation.PostConstruct;
import javax.faces.view.ViewScoped;
import javax.inject.Inject;
import javax.inject.Named;

import org.jboss.logging.Logger;

@Named("supportBean")
@ViewScoped
public class SupportBean implements Serializable {

    private static final long serialVersionUID = -3377599755436750544L;

    private static final Logger LOGGER = Logger.getLogger(SupportBean.class);
    
    @Inject
    private CustomerService customerService;
    
    @Inject
    private SessionInformation sessionInfo;
    
    /**
     * Each field holds the value of one customer property; all stay null when the property is
     * missing, except additionalInformation.
     */
    private String lastname;
    private String firstname;
    private String email;
    private String phone;
    private String mobile;
    private String additionalInformation;
    
    /**
     * Runs once after injection, so customerService and sessionInfo are already set when it reads
     * the customer.
     */
    @PostConstruct
    public void init() {
    	LOGGER.debug("init()");
        // Loads the customer together with its properties so that the getPropertyValue calls below
        // can read them.
        final Customer customer = customerService.get(sessionInfo.getCurrentCustomerId(), Customer_.customerProperties);
        lastname = customer.getPropertyValue("tc.lastName");
        firstname = customer.getPropertyValue("tc.firstName");
        email = customer.getPropertyValue("tc.email");
        phone = customer.getPropertyValue("tc.phone");
        mobile = customer.getPropertyValue("tc.mobile");
        additionalInformation = customer.getPropertyValue("tc.info");
        // Only the additional information is defaulted to an empty string; the other five fields
        // keep a null from a missing property.
        if (additionalInformation == null) {
        	additionalInformation = "";
        }
    }

    public String getPhone() {
        return phone;
    }
    public void setPhone(String phone) {
        this.phone = phone;
    }
    
    public String getFirstname() {
        return firstname;
    }
    public void setFirstname(String firstname) {
        this.firstname = firstname;
    }
    
    public String getEmail() {
        return email;
    }
    public void setEmail(String email) {
        this.email = email;
    }
    
    public String getMobile() {
        return mobile;
    }
    public void setMobile(String mobile) {
        this.mobile = mobile;
    }
    
    public String getAdditionalInformation() {
        return additionalInformation;
    }
    public void setAdditionalInformation(String additionalInformation) {
        this.additionalInformation = additionalInformation;
    }

    public String getLastname() {
		return lastname;
	}
    public void setLastname(String lastname) {
		this.lastname = lastname;
	}
    
}
