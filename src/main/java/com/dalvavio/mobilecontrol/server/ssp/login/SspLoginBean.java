package com.dalvavio.mobilecontrol.server.ssp.login;

import com.onelogin.saml2.Auth;
import com.dalvavio.mobilecontrol.server.commons.cache.AzureSamlState;
import com.dalvavio.mobilecontrol.server.commons.customer.Customer;
import com.dalvavio.mobilecontrol.server.commons.customer.Customer_;

import java.io.IOException;
import java.io.Serializable;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

import javax.annotation.PostConstruct;
import javax.enterprise.context.RequestScoped;
import javax.inject.Named;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringUtils;
import org.jboss.logging.Logger;

@Named("sspLoginBean")
@RequestScoped
public class SspLoginBean extends SspLoginBaseBean implements Serializable{

    private static final long serialVersionUID = 661924562363020873L;
    private static final Logger LOGGER = Logger.getLogger(SspLoginBean.class);

	@Override
	@PostConstruct
	public void init(){
		LOGGER.debug("init()");
		// Runs after the base init, so a default or preselected customer from the system
		// configuration replaces any customer name passed in the request.
		super.init();

		handleCustomerPreselection();

		// Forward to the right Jsf page (loginRedirect.xhtml or to enterPassword.xhtml)
		// first option session is already in use by a login (the container's form login makes a
		// session without one, to remember the page that was asked for)
		try {
		    if(externalContext.getSession(false) != null && externalContext.getUserPrincipal() != null){
		        externalContext.redirect("/loginRedirect.xhtml");
		    }else if(!customerVisibleAndEditable){
		        redirectUser();
		    }
		} catch (IOException e) {
		    // wird ignoriert wenn es zur exception kommt
		    LOGGER.trace(e);
		}
	}


	/**
	 * redirect the user to the password page
	 */
	public void redirectUser(){
		// Azure-managed customers start a SAML login, and its state is stored under the request
		// id. Every other customer, and also an unknown one, goes to the password page with the
		// URL-encoded customer name. Any exception is only logged, leaving the user on the current
		// page.
		LOGGER.debug("redirectUser()");

		// URLEncoder - customerName
		String urlEncodedCustomerName = URLEncoder.encode(customerName, StandardCharsets.UTF_8);
		// default page without saml azure ticket
		String url = "/enterPassword.xhtml?faces-redirect=true&" + CUSTOMER + "=" + urlEncodedCustomerName;

		try {
		    HttpServletResponse response = (HttpServletResponse) externalContext.getResponse();

    		Customer customer = customerDAO.getByName(customerName, new Object[]{Customer_.customerProperties});
    		// The literal is compared with equals, so a customer with no user management
    		// mode set goes to the password page like any other non-Azure customer.
    		if(customer != null && "azure".equals(customer.getPropertyValue("general.usermanagement.mode"))){

    		    Auth auth = createAuth(response, customer);
        		// Create request
    		    String requestId = UUID.randomUUID().toString();
        		AzureSamlState azureSamlState = new AzureSamlState(customer.getPropertyValue("microsoft.azure.tenantid"),
        		        customer.getPropertyValue("microsoft.azure.applicationid"),
        		        customerName);
        		// The state is put into the cache after login() has built the SAML request, under
        		// the same requestId, so the SAML response can be matched back to its tenant,
        		// application and customer.
        		auth.login(requestId, false, false, true, false);
        		samlCache.put(requestId, azureSamlState);
    		}else{
    		    externalContext.redirect(url);
    		}
		}catch(Exception e){
		    LOGGER.debug(e);
		}
	}


	/**
	 * A default customer always wins and locks the field. A preselected customer only fills the
	 * field, which stays editable. With neither set, the field keeps the request value.
	 */
	protected void handleCustomerPreselection() {
		String defaultCustomerName = mdmSystemConfig.getSspDefaultCustomer();
        String preselectedCustomerName = mdmSystemConfig.getSspPreselectedCustomer();
        customerVisibleAndEditable = true;
        if (StringUtils.isNotEmpty(defaultCustomerName)) {
            customerName = defaultCustomerName;
            customerVisibleAndEditable = false;
        } else if (StringUtils.isNotEmpty(preselectedCustomerName)) {
            customerName = preselectedCustomerName;
        }
	}
}
