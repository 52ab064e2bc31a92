/*
 * Holds the state and helpers shared by the SSP login beans. init reads the customer name from the
 * request parameters and sends names over 100 characters back to the login page. Otherwise it
 * queues a session-timeout message when asked, then loads the admin-portal link setting and the
 * Azure SAML state cache. Subclasses call init from their own post-construct init and then apply
 * their own customer rules. createAuth turns a customer's Azure tenant and application properties
 * into a SAML Auth bound to the current request and a given response.
 */
package com.dalvavio.mobilecontrol.server.ssp.login;

import com.onelogin.saml2.Auth;
import com.onelogin.saml2.exception.SettingsException;
import com.dalvavio.mobilecontrol.server.commons.azure.saml.AzureSaml2MetadataCache;
import com.dalvavio.mobilecontrol.server.commons.cache.AzureSamlState;
import com.dalvavio.mobilecontrol.server.commons.cache.Cache;
import com.dalvavio.mobilecontrol.server.commons.cache.CacheContainer;
import com.dalvavio.mobilecontrol.server.commons.customer.Customer;
import com.dalvavio.mobilecontrol.server.commons.customer.CustomerDAO;
import com.dalvavio.mobilecontrol.server.commons.mdmsystem.MdmSystemConfiguration;
import com.dalvavio.mobilecontrol.server.commons.tools.SamlUtils;
import com.dalvavio.mobilecontrol.server.ssp.util.Utilities;

import java.io.IOException;
import java.io.Serializable;
import java.util.Map;
import java.util.concurrent.ExecutionException;

import javax.faces.application.FacesMessage;
import javax.faces.context.ExternalContext;
import javax.faces.context.FacesContext;
import javax.inject.Inject;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.lang3.StringUtils;
import org.jboss.logging.Logger;

/**
 * this class includes the common methods of the SSP login beans
 */
public class SspLoginBaseBean implements Serializable {

    private static final long serialVersionUID = 1762383146203982417L;
    private static final Logger LOGGER = Logger.getLogger(SspLoginBaseBean.class);

    protected static final String NO_COOKIS_WARNING = "no_cookies_warning";
    /**
     * Name of the request parameter that carries the customer; subclasses also use it when
     * building redirect URLs.
     */
    protected static final String CUSTOMER = "customerName";

    @Inject
    protected MdmSystemConfiguration mdmSystemConfig;

    @Inject
    protected CustomerDAO customerDAO;

    @Inject
    protected AzureSaml2MetadataCache azureSamlMetadata;

    @Inject
    protected HttpServletRequest request;

    @Inject
    protected CacheContainer cacheContainer;

    /**
     * Assigned at the end of init; subclasses store one AzureSamlState per SAML request id in it.
     */
    protected Cache<String, AzureSamlState> samlCache;

    protected String customerName;

    protected boolean customerVisibleAndEditable;

    protected boolean linkToAdminPortalVisible;

    /**
     * Both are set by init; handleTimeoutSetting reads externalContext, so it must run after them.
     */
    protected ExternalContext externalContext;
    protected Map<String, String> requestParamMap;

    protected String loginNextBtn = "enterCustomerNameBtn";


    /**
     * Must run inside a JSF request, since it reads FacesContext.getCurrentInstance().
     */
    protected void init() {
        final FacesContext facesContext = FacesContext.getCurrentInstance();
        externalContext = facesContext.getExternalContext();
        requestParamMap = externalContext.getRequestParameterMap();

        // CustomerName
        if(StringUtils.isNotBlank(requestParamMap.get(CUSTOMER))) {
            // A missing or blank parameter leaves customerName as it was.
            customerName = requestParamMap.get(CUSTOMER);
        }

        // a customer name longer than 100 characters is rejected
        if(StringUtils.isNotBlank(customerName) && (customerName.length() > 100)) {
            // A name of exactly 100 characters passes; one of 101 characters triggers this
            // redirect.
            try {
                externalContext.redirect("/login.xhtml?faces-redirect=true");
            } catch (IOException e1) {
                // wird ignoriert wenn es zur exception kommt
                LOGGER.debug("Stacktrace of caught error", e1);
            }

            // Returning here skips the timeout message and leaves linkToAdminPortalVisible false
            // and samlCache null.
            return;
        }

        handleTimeoutSetting();

        linkToAdminPortalVisible = mdmSystemConfig.getSspLinkToAdminPortalOnLoginPage();

        // Cache für gespeicherte SAML requests (für Microsoft Azure Tenants)
        samlCache = cacheContainer.getCache("sspAzureSamlCache", AzureSamlState.class);
    }


    /**
     * check the timeout parameter, if a parameter is passed we check if it is true
     */
    protected void handleTimeoutSetting() {
        // Boolean.parseBoolean is true only for "true" in any letter case, so "1" or "yes" add no
        // message.
        Boolean timeout = false;

        final String passedParam = externalContext.getRequestParameterMap().get("timeout");
        if (passedParam != null) {
            timeout = Boolean.parseBoolean(passedParam);
        }

        if (timeout) {
            Utilities.addMessageToContext(null, "login_sessiontimedout", FacesMessage.SEVERITY_ERROR);
        }
    }


    /**
     * Session invalidate
     *
     * @param session the session to invalidate, may be null
     */
    protected void invalidateSession(HttpSession session) {
        // A null session is skipped; an exception from invalidate, such as on an already
        // invalidated session, is only logged at debug level.
        try {
            if (session != null) {
                session.invalidate();
            }
        } catch (Exception e) {
            LOGGER.debug("Stacktrace of caught error", e);
        }
    }


    /**
     * Looks up the SAML settings for the customer's tenant and application ids in the metadata
     * cache and converts them with SamlUtils; a failed cache load surfaces as ExecutionException
     * and unusable settings as SettingsException.
     */
    protected Auth createAuth(HttpServletResponse response, Customer customer) throws SettingsException, ExecutionException {
        return new Auth(SamlUtils.settingsFromMap(azureSamlMetadata.getSaml2SettingsOfAzureTenant(customer.getPropertyValue("microsoft.azure.tenantid"),
                customer.getPropertyValue("microsoft.azure.applicationid")))
                , request, response);
    }


    // getter and setter
    public String getCustomerName() {
        return customerName;
    }


    public void setCustomerName(String customerName) {
        this.customerName = customerName;
    }


    public boolean isCustomerVisibleAndEditable() {
        return customerVisibleAndEditable;
    }


    public void setCustomerVisibleAndEditable(boolean customerVisibleAndEditable) {
        this.customerVisibleAndEditable = customerVisibleAndEditable;
    }


    public void enableCookieWarning(){
        Utilities.addMessageToContext(null, NO_COOKIS_WARNING, FacesMessage.SEVERITY_ERROR);
    }


    public boolean isLinkToAdminPortalVisible() {
        return linkToAdminPortalVisible;
    }


    public void setLinkToAdminPortalVisible(boolean linkToAdminPortalVisible) {
        this.linkToAdminPortalVisible = linkToAdminPortalVisible;
    }


    public String getLoginNextBtn() {
        return loginNextBtn;
    }


    public void setLoginNextBtn(String loginNextBtn) {
        this.loginNextBtn = loginNextBtn;
    }

}
