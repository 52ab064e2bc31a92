/*
 * Exposes the current user's central migration export and import rights as two boolean checks,
 * each passing its right name to the inherited hasUserSufficientRights.
 */
package com.dalvavio.mobilecontrol.server.adminui.centralexport;

import com.dalvavio.mobilecontrol.server.adminui.facescontext.SecurityContext;

import javax.enterprise.context.RequestScoped;
import javax.inject.Named;

/**
 * This SecurityContext contains the authorizations required for
 * CentralExport.
 */
@RequestScoped
@Named("centralExportImportSecurityContext")
public class CentralExportImportSecurityContext extends SecurityContext {
	private static final long serialVersionUID = 4563596801984643979L;

	/**
	 * Right name checked by hasExportRight; CentralExportModelManager.checkExport requires it
	 * before any export action.
	 */
	public static final String RIGHT_CENTRAL_MIGRATION_EXPORT = "CENTRAL_MIGRATION_EXPORT";
	/**
	 * Right name checked by hasImportRight.
	 */
	public static final String RIGHT_CENTRAL_MIGRATION_IMPORT = "CENTRAL_MIGRATION_IMPORT";

	public boolean hasExportRight() {
		return hasUserSufficientRights(RIGHT_CENTRAL_MIGRATION_EXPORT);
	}

	public boolean hasImportRight() {
		return hasUserSufficientRights(RIGHT_CENTRAL_MIGRATION_IMPORT);
	}
}
