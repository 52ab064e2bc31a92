/*
 * Edits the HTTP proxy host, port and active flag. refreshProxy reads the values from
 * MdmSystemConfiguration, while onSaveProxySettings writes them through
 * MdmSystemConfigurationService after checking rights and that host and port are given together. A
 * missing port is stored as -1 and read back as null, so inside the bean null means "no port".
 */
package com.dalvavio.mobilecontrol.server.adminui.settings.dalvavio_setup;

import com.dalvavio.mobilecontrol.server.adminui.facescontext.FacesContextService;
import com.dalvavio.mobilecontrol.server.adminui.settings.AbstractSettingsBean;
import com.dalvavio.mobilecontrol.server.adminui.util.SecurityUtilities;
import com.dalvavio.mobilecontrol.server.commons.mdmsystem.MdmSystemConfiguration;
import com.dalvavio.mobilecontrol.server.session.SessionInformation;
import com.dalvavio.mobilecontrol.server.session.service.mdmsystem.MdmSystemConfigurationService;

import java.io.Serializable;

import javax.annotation.PostConstruct;
import javax.faces.application.FacesMessage;
import javax.faces.view.ViewScoped;
import javax.inject.Inject;
import javax.inject.Named;

import org.apache.commons.lang3.StringUtils;
import org.jboss.logging.Logger;

@ViewScoped
@Named("httpProxySettingsBean")
public class HttpProxySettingsBean extends AbstractSettingsBean implements Serializable {
	private static final long serialVersionUID = 159563358276386693L;

	private static final Logger LOGGER = Logger.getLogger(HttpProxySettingsBean.class);
	
	/**
	 * Client ids of the form inputs, used to attach "required" errors to the host or port field.
	 */
	private static final String CMP_PROXY_HOST = "dalvavioSettingsForm:dalvavioSetupTabView:systemSettingsHttpProxyHost";
	private static final String CMP_PROXY_PORT = "dalvavioSettingsForm:dalvavioSetupTabView:systemSettingsHttpProxyPort";
	
	@Inject
	private MdmSystemConfiguration mdmSystemConfiguration;

    @Inject
    private MdmSystemConfigurationService configService;
    
	@Inject
	private SessionInformation sessionInformation;
	
	@Inject
	private FacesContextService facesContextService;
	
    // http proxy
    protected String httpProxyHost;
    protected Integer httpProxyPort;
    protected boolean httpProxyActive;

	@PostConstruct
	@Override
	public void init() {
		LOGGER.debug("init()");
		refreshProxy();
	}	
    public void refreshProxy() {
        LOGGER.debug("refreshProxy()");
        this.httpProxyHost = this.mdmSystemConfiguration.getCoreHttpProxyHost();
        this.httpProxyPort = this.mdmSystemConfiguration.getCoreHttpProxyPort();
        this.httpProxyActive = this.mdmSystemConfiguration.getCoreHttpProxyActive();

        // This turns the -1 that a save stores for "no port" back into null, so the form shows an
        // empty field.
        if (this.httpProxyPort != null && this.httpProxyPort < 0) {
            this.httpProxyPort = null;
        }
    }
	
	public void onSaveProxySettings() {
        LOGGER.debug("onSaveProxySettings()");
        if (!this.checkUpdateProxyTab(false)) {
            return;
        }
        // Host and port must be set together: host "proxy" with no port marks the port as
        // required, and nothing is saved.
        if (StringUtils.isNotEmpty(httpProxyHost) && httpProxyPort == null) {
			facesContextService.addErrorToComponent(CMP_PROXY_PORT, "javax.faces.component.UIInput.REQUIRED");
            return;
        }
        if (httpProxyPort != null && StringUtils.isEmpty(httpProxyHost)) {
			facesContextService.addErrorToComponent(CMP_PROXY_HOST, "javax.faces.component.UIInput.REQUIRED");
            return;
        }

        try {
        	/* can not activate a proxy without having a host */
        	if (StringUtils.isEmpty(httpProxyHost) && httpProxyActive) {
        		configService.setHttpProxyActive(false);
				facesContextService.addErrorToComponent(CMP_PROXY_HOST, "javax.faces.component.UIInput.REQUIRED");
				facesContextService.addErrorToComponent(CMP_PROXY_PORT, "javax.faces.component.UIInput.REQUIRED");
        		return;
        	} 
        	
    		configService.setHttpProxyActive(httpProxyActive);
            configService.setHttpProxyHost(httpProxyHost);
            if (httpProxyPort == null) {
                // -1 is the stored marker for "no port"; refreshProxy maps any negative value back
                // to null.
                configService.setHttpProxyPort(-1);
                httpProxyPort = null;
            } else {
                configService.setHttpProxyPort(httpProxyPort);
            }
            facesContextService.addGlobalMessageToContext("general_modifications_saved", FacesMessage.SEVERITY_INFO);
        } catch (Exception e) {
            LOGGER.debug(e.getMessage());
            facesContextService.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
        }
    }
    
    public boolean checkUpdateProxyTab(boolean methodCallByUi) {
        return SecurityUtilities.hasUserSufficientRights("EDIT_PROXY_SETTINGS", methodCallByUi) && checkShowProxyTab();
    }

    public boolean checkShowProxyTab() {
        // Unlike the file upload tab, visibility depends only on working in the MTA account.
        return sessionInformation.isMtaWorkingInMtaAccount();
    }

    /* Getters and setters */
    
	public String getHttpProxyHost() {
		return httpProxyHost;
	}

	public void setHttpProxyHost(String httpProxyHost) {
		this.httpProxyHost = httpProxyHost;
	}

	public Integer getHttpProxyPort() {
		return httpProxyPort;
	}

	public void setHttpProxyPort(Integer httpProxyPort) {
		this.httpProxyPort = httpProxyPort;
	}
	
	public boolean isHttpProxyActive() {
		return httpProxyActive;
	}

	public void setHttpProxyActive(boolean httpProxyActive) {
		this.httpProxyActive = httpProxyActive;
	}
    
}
