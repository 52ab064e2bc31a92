/*
 * Loads the current customer's central export record once per view and exposes its progress state
 * to pages. `init` looks the export up by the session's customer id and derives two flags: whether
 * an export exists, and whether it has reached device migration or finished. The in-progress
 * checks combine the user's migration lock, the failed state and whether this server runs the
 * central UI. `get()` throws unless an export was found.
 */
package com.dalvavio.mobilecontrol.server.adminui.settings.dalvavio_setup.centralexport;

import com.dalvavio.mobilecontrol.server.adminui.user.UserBean;
import com.dalvavio.mobilecontrol.server.adminui.util.Utilities;
import com.dalvavio.mobilecontrol.server.commons.centralexport.CentralExport;
import com.dalvavio.mobilecontrol.server.commons.centralexport.CentralExportDAO;
import com.dalvavio.mobilecontrol.server.commons.centralexport.CentralExportProgressState;
import com.dalvavio.mobilecontrol.server.commons.properties.SystemProperties;
import com.dalvavio.mobilecontrol.server.session.SessionInformation;

import java.io.Serializable;
import java.util.Optional;

import javax.annotation.PostConstruct;
import javax.faces.view.ViewScoped;
import javax.inject.Inject;
import javax.inject.Named;

import org.jboss.logging.Logger;

@ViewScoped
@Named("centralExportProgressStateService")
public class CentralExportProvider implements Serializable {
	private static final long serialVersionUID = -2270594236236286855L;

	private static final Logger LOGGER = Logger.getLogger(CentralExportProvider.class);
	
	@Inject
	private SessionInformation sessionInfo;
	
	@Inject
	private CentralExportDAO centralExportDAO;
	
	@Inject
	private UserBean userBean;
	
	@Inject
	private SystemProperties systemProperties;

	private boolean centralExportStarted;
	private boolean deviceMigrationInProgessOrFinished;
	CentralExportProgressState progressState;
	/**
	 * Transient, so the looked-up export is not kept when the view state is serialized.
	 */
	transient Optional<CentralExport> centralExport;


	@PostConstruct
	public void init() {
		LOGGER.trace("init()");
	
		centralExport = centralExportDAO.getByCustomerId(sessionInfo.getCurrentCustomerId());
		if( centralExport.isPresent() ) {
			progressState = centralExport.get().getProgressState();
			centralExportStarted = true;
			// True only for `MIGRATE_DEVICES` or `FINISHED`; for example, `FAILED` gives false.
			deviceMigrationInProgessOrFinished = CentralExportProgressState.MIGRATE_DEVICES.equals(progressState) 
					|| CentralExportProgressState.FINISHED.equals(progressState);
		} else {
			centralExportStarted = false;
			deviceMigrationInProgessOrFinished = false;
		}
	}
	
	/**
	 * With no export, `progressState` stays null and this returns false.
	 */
	public boolean isMigrationFailed() {
		return CentralExportProgressState.FAILED.equals(progressState);
	}
	
	public boolean isCentralMigrationInProgressOnPremUi() {
		// This check and the next differ only in the `isCentralUI` flag, so at most one of them is
		// true at a time.
		return userBean.isCustomerLockedForMigration() && !isMigrationFailed() && !systemProperties.isCentralUI();
	}
	
	public boolean isCentralMigrationInProgressCentralUi() {
		return userBean.isCustomerLockedForMigration() && !isMigrationFailed() && systemProperties.isCentralUI();
	}

	public String getMigrationInProgressInCentralMessage() {
		// The documentation link is passed as the message's single argument.
		return Utilities.getLocalizedMessage("central_import_header_migration_action",
				new String[] { CentralExportWelcomeBean.getLinkToDocumentation() });
	}

	public String getMigrationFailedMessage() {
		return Utilities.getLocalizedMessage("central_export_header_migration_failed",
				new String[] { CentralExportWelcomeBean.getLinkToDocumentation() });
	}

	public boolean isCentralExportStarted() {
		return centralExportStarted;
	}
	
	public boolean isDeviceMigrationInProgessOrFinished() {
		return deviceMigrationInProgessOrFinished;
	}
	
	public boolean isPresent() {
		return centralExport.isPresent();
	}

	public CentralExport get() {
		if( centralExport.isPresent() ) {
			return centralExport.get();
		} else {
			throw new IllegalStateException("Export is not present. Call isPresent() before get()");
		}
	}
}
