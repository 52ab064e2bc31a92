/*
 * Decides whether the export and create-target tabs are shown. The export tab needs a server that
 * is not the central UI, and the create-target tab needs one that is. Both are hidden while
 * `isMtaWorkingInMtaAccount` is true, and each requires its own user right.
 */
package com.dalvavio.mobilecontrol.server.adminui.settings.dalvavio_setup.centralexport;

import com.dalvavio.mobilecontrol.server.adminui.util.SecurityUtilities;
import com.dalvavio.mobilecontrol.server.commons.properties.SystemProperties;
import com.dalvavio.mobilecontrol.server.session.SessionInformation;

import java.io.Serializable;

import javax.faces.view.ViewScoped;
import javax.inject.Inject;
import javax.inject.Named;

@ViewScoped
@Named("centralExportSecurityContext")
public class CentralExportSecurityContext implements Serializable {

	private static final long serialVersionUID = -1079542689395664853L;
	
	@Inject
	private SessionInformation sessionInformation;
	
	@Inject
	private SystemProperties systemProperties;
	
	/**
	 * `methodCallByUi` is passed unchanged to the rights check. The upload and remove handlers
	 * call this with false.
	 */
	public boolean checkShowCentralExportTab(boolean methodCallByUi) {
		return !systemProperties.isCentralUI()
				&& !sessionInformation.isMtaWorkingInMtaAccount()
				&& SecurityUtilities.hasUserSufficientRights("CENTRAL_MIGRATION_EXPORT", methodCallByUi);
	}

	public boolean checkShowCentralExportCreateTargetTab(boolean methodCallByUi) {
		return systemProperties.isCentralUI()
				&& !sessionInformation.isMtaWorkingInMtaAccount()
				&& SecurityUtilities.hasUserSufficientRights("CENTRAL_MIGRATION_IMPORT", methodCallByUi);
	}
}
