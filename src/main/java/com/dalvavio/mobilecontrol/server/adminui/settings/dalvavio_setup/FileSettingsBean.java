/*
 * Lets an administrator view and change four upload size limits (APK, IPA, PKG and documents) in
 * megabytes, while the system configuration stores them in bytes. init fills the four fields
 * through refreshFileUploadSizeLimit, and the form then reads and edits them through the getters
 * and setters. onSaveFileUploadSizeLimits repeats the rights and visibility check, converts each
 * value back to bytes and writes it under the logged-in user's name. The outcome is reported as a
 * global faces message.
 */
package com.dalvavio.mobilecontrol.server.adminui.settings.dalvavio_setup;

import com.dalvavio.mobilecontrol.server.adminui.facescontext.FacesContextService;
import com.dalvavio.mobilecontrol.server.adminui.settings.AbstractSettingsBean;
import com.dalvavio.mobilecontrol.server.adminui.util.SecurityUtilities;
import com.dalvavio.mobilecontrol.server.commons.exception.ConcurrentModificationException;
import com.dalvavio.mobilecontrol.server.commons.exception.ObjectNotFoundException;
import com.dalvavio.mobilecontrol.server.commons.exception.PersistenceOperationException;
import com.dalvavio.mobilecontrol.server.commons.mdmsystem.MdmSystemConfiguration;
import com.dalvavio.mobilecontrol.server.session.SessionInformation;

import java.io.Serializable;

import javax.annotation.PostConstruct;
import javax.faces.application.FacesMessage;
import javax.faces.view.ViewScoped;
import javax.inject.Inject;
import javax.inject.Named;

import org.jboss.logging.Logger;

@ViewScoped
@Named("fileSettingsBean")
public class FileSettingsBean extends AbstractSettingsBean implements Serializable {
	private static final long serialVersionUID = -5222314534231609670L;

	private static final Logger LOGGER = Logger.getLogger(FileSettingsBean.class);
	
	@Inject
	private MdmSystemConfiguration mdmSystemConfiguration;
	
	@Inject
	private SessionInformation sessionInformation;
	
	@Inject 
	protected FacesContextService facesContextService;
	
    // file upload
    private Long fileUploadMaxDocumentsSize;
    /**
     * These fields hold whole megabytes, not bytes; they change only through the setters or a
     * refresh, and reach the configuration only when saved.
     */
    private Long fileUploadMaxApkSize;
    private Long fileUploadMaxIpaSize;
    private Long fileUploadMaxPkgSize;
    
	@PostConstruct
	@Override
	public void init() {
		LOGGER.debug("init()");
		// Loading here means the form opens with the stored limits rather than nulls.
		refreshFileUploadSizeLimit();
	}	
	
    public void refreshFileUploadSizeLimit() {
        LOGGER.debug("refreshFileUploadSizeLimit()");

        // the configuration holds bytes, but the user sees megabytes
        // -> convert

        this.fileUploadMaxApkSize = this.mdmSystemConfiguration.getCoreMaxFilesizeApk() / 1024 / 1024;
        this.fileUploadMaxIpaSize = this.mdmSystemConfiguration.getCoreMaxFilesizeIpa() / 1024 / 1024;
        this.fileUploadMaxPkgSize = this.mdmSystemConfiguration.getCoreMaxFilesizePkg() / 1024 / 1024;
        this.fileUploadMaxDocumentsSize = this.mdmSystemConfiguration.getCoreMaxFilesizeDocument() / 1024 / 1024;
    }
	
	public void onSaveFileUploadSizeLimits() {
        LOGGER.debug("onSaveFileUploadSizeLimits()");

        // The same check that decides whether the tab appears is repeated here, so a direct call
        // cannot save when the tab is hidden; a refusal returns without any message.
        if(!this.checkEditFileUploadSizeTab(false)) {
            return;
        }

        try {
            // Each field must be non-null, since the multiplication unboxes it; 100 MB becomes
            // 104,857,600 bytes. The four keys are written by separate calls in this order.
            this.mdmSystemConfiguration.setConfiguration("config.core.maxFilesizeApk", String.valueOf(this.fileUploadMaxApkSize*1024*1024), this.sessionInformation.getLoggedInUserName());
            this.mdmSystemConfiguration.setConfiguration("config.core.maxFilesizeIpa", String.valueOf(this.fileUploadMaxIpaSize*1024*1024), this.sessionInformation.getLoggedInUserName());
            this.mdmSystemConfiguration.setConfiguration("config.core.maxFilesizePkg", String.valueOf(this.fileUploadMaxPkgSize*1024*1024), this.sessionInformation.getLoggedInUserName());
            this.mdmSystemConfiguration.setConfiguration("config.core.maxFilesizeDocument", String.valueOf(this.fileUploadMaxDocumentsSize*1024*1024), this.sessionInformation.getLoggedInUserName());

            // The success message is added only after all four writes return without an exception.
            this.facesContextService.addGlobalMessageToContext("general_modifications_saved", FacesMessage.SEVERITY_INFO);
        } catch (PersistenceOperationException poe) {
            LOGGER.error("could not save file upload limits", poe);
            this.facesContextService.addGlobalMessageToContext("could_not_save", FacesMessage.SEVERITY_ERROR);
        } catch (ObjectNotFoundException e) {
            LOGGER.error(String.format("%s: %s", "Object could not be deleted. Most likely it has been modified or deleted in the meantime.", e.getMessage()));
            LOGGER.debug("Stacktrace of caught error", e);
            this.facesContextService.addGlobalMessageToContext("could_not_save", FacesMessage.SEVERITY_ERROR);
        } catch (ConcurrentModificationException cme) {
            LOGGER.warn(String.format("%s: %s", "could not save file upload limits", cme.getMessage()));
            LOGGER.debug("Stacktrace of caught error", cme);
            this.facesContextService.addGlobalMessageToContext("could_not_save", FacesMessage.SEVERITY_ERROR);
        }
    }
	
    public boolean checkEditFileUploadSizeTab(boolean methodCallByUi) {
        // The rights check runs first, and methodCallByUi is passed through to it unchanged.
        return SecurityUtilities.hasUserSufficientRights("EDIT_FILE_UPLOAD_SIZE", methodCallByUi) && checkShowFileUploadSizeTab();
    }

    /* Shown only in the MTA account when the container or SMC is available */
    public boolean checkShowFileUploadSizeTab() {
        // userBean is not declared in this class, so it comes from AbstractSettingsBean.
        return sessionInformation.isMtaWorkingInMtaAccount() &&
                (this.userBean.isDalvavioContainerAvailable() || this.userBean.isSmcAvailable());
    }
    
	/* Getters and setters */    
    
	public Long getFileUploadMaxDocumentsSize() {
		return fileUploadMaxDocumentsSize;
	}

	public void setFileUploadMaxDocumentsSize(Long fileUploadMaxDocumentsSize) {
		this.fileUploadMaxDocumentsSize = fileUploadMaxDocumentsSize;
	}

	public Long getFileUploadMaxApkSize() {
		return fileUploadMaxApkSize;
	}

	public void setFileUploadMaxApkSize(Long fileUploadMaxApkSize) {
		this.fileUploadMaxApkSize = fileUploadMaxApkSize;
	}

	public Long getFileUploadMaxIpaSize() {
		return fileUploadMaxIpaSize;
	}

	public void setFileUploadMaxIpaSize(Long fileUploadMaxIpaSize) {
		this.fileUploadMaxIpaSize = fileUploadMaxIpaSize;
	}

	public Long getFileUploadMaxPkgSize() {
		return fileUploadMaxPkgSize;
	}

	public void setFileUploadMaxPkgSize(Long fileUploadMaxPkgSize) {
		this.fileUploadMaxPkgSize = fileUploadMaxPkgSize;
	}

	
	
}
