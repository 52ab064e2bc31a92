/*
 * Backs the migration preview page of the central export. On view creation it loads the export
 * tree from CentralExportManagerService and localizes its child nodes. The three `has…` checks
 * then scan that same child list through the service. Each `onShow…` action builds a
 * `DeviceFilterSettings` for one platform, switches the filter on in the shared
 * `FilterSettingsBean`, stores the settings there and opens the device list without a redirect, so
 * the list appears pre-filtered. Two flags drive the copy-objects dialog, and confirming it starts
 * the copy from the super admin.
 */
package com.dalvavio.mobilecontrol.server.adminui.settings.dalvavio_setup.centralexport;

import com.dalvavio.mobilecontrol.server.adminui.settings.FilterSettingsBean;
import com.dalvavio.mobilecontrol.server.adminui.settings.dalvavio_setup.ImportExportHelper;
import com.dalvavio.mobilecontrol.server.adminui.util.Utilities;
import com.dalvavio.mobilecontrol.server.commons.device.ManagedState;
import com.dalvavio.mobilecontrol.server.commons.device.ManagementType;
import com.dalvavio.mobilecontrol.server.commons.mdmsystem.MdmSystemConfiguration;
import com.dalvavio.mobilecontrol.server.commons.os.Os;
import com.dalvavio.mobilecontrol.server.commons.os.OsPlatform;
import com.dalvavio.mobilecontrol.server.commons.os.OsUtils;
import com.dalvavio.mobilecontrol.server.commons.tools.filter.DeviceFilterSettings;
import com.dalvavio.mobilecontrol.server.session.service.centralexport.CentralExportManagerService;
import com.dalvavio.mobilecontrol.server.session.service.os.OsService;

import java.io.Serializable;
import java.util.Arrays;
import java.util.stream.Collectors;

import javax.annotation.PostConstruct;
import javax.faces.application.FacesMessage;
import javax.faces.view.ViewScoped;
import javax.inject.Inject;
import javax.inject.Named;

import org.jboss.logging.Logger;
import org.primefaces.model.TreeNode;

@ViewScoped
@Named("centralExportPreviewMigrationBean")
public class CentralExportPreviewMigrationBean implements Serializable {
	
	private static final long serialVersionUID = -7058240386145649360L;
	
	private static final Logger LOGGER = Logger.getLogger(CentralExportPreviewMigrationBean.class);

	@Inject
	private MdmSystemConfiguration mdmSystemConfiguration;
	
	@Inject
	private CentralExportManagerService centralExportService;

	@Inject
	private FilterSettingsBean filterSettingsBean;
	
	@Inject
	private OsService osService;
	
	/**
	 * Transient, so the tree is not kept when the view state is serialized. Every `has…` check
	 * dereferences it and relies on `init` having set it.
	 */
	private transient TreeNode root;
	private boolean showCopyObjectDialog;
	private boolean copyObjectsInProgress;
	
	@PostConstruct
	public void init() {
		LOGGER.debug("init()");
		this.root = centralExportService.getExportTreeModel();
		// Localization is applied to the same children list that each `has…` check scans.
		ImportExportHelper.localizeTree(root.getChildren());
	}
	
	public TreeNode getRoot() {
		return this.root;
	}

	/**
	 * Returns true whenever the service's search returns any node rather than null. `hasConflicts`
	 * and `hasAppsCurrentlyMigratingFromSuperAdmin` follow the same pattern with their own node
	 * type.
	 */
	public boolean hasErrors() {
		return centralExportService.treeContainsNodeWithErrorType(root.getChildren()) != null;
	}
	
	public boolean hasConflicts() {
		return centralExportService.treeContainsNodeWithConflictedType(root.getChildren()) != null;
	}
	
	public boolean hasAppsCurrentlyMigratingFromSuperAdmin() {
		return centralExportService.treeContainsNodeWithNeedsMtaCopyType(root.getChildren()) != null;
	}
	
	public void onShowAndroidDevicesNotReady() {
		LOGGER.debug("onShowAndroidDevicesNotReady()");
		DeviceFilterSettings dfs = new DeviceFilterSettings(true, false, false, false, false, false);
		
		// Activating the filter and storing `dfs` in the shared `FilterSettingsBean` is what
		// carries this selection over to the device list page.
		filterSettingsBean.setDeviceFilterActive(true);
		dfs.setManagedState(ManagedState.managed);
		dfs.setOsPlatform(OsPlatform.android);
		// Every known Android OS id is selected, so the OS version does not narrow the list. The
		// narrowing comes from the property condition below.
		dfs.setOssAndroid(osService.list(OsPlatform.android).stream().map(Os::getOsId).collect(Collectors.toList()));
		// Together with the key below, this asks for devices where the property
		// `migration.capable` is not present.
		dfs.setDevicePropertyPresent(false);
		dfs.setDevicePropertyKey("migration.capable");
		
		filterSettingsBean.setDeviceFilterSettings(dfs);
		Utilities.navigateToPageNoRedirect("/content/devices/listDevices.xhtml");
	}
	
	public void onShowIosDevicesNotReady() {
		LOGGER.debug("onShowIosDevicesNotReady()");
		DeviceFilterSettings dfs = new DeviceFilterSettings(false, true, false, false, false, false);
		
		filterSettingsBean.setDeviceFilterActive(true);
		dfs.setManagedState(ManagedState.managed);
		dfs.setOsPlatform(OsPlatform.ios);
		dfs.setOssIos(osService.list(OsPlatform.ios).stream().map(Os::getOsId).collect(Collectors.toList()));
		dfs.setDevicePropertyPresent(false);
		dfs.setDevicePropertyKey("migration.capable");
		// In addition to lacking `migration.capable`, the device must have the app whose
		// identifier is the configured iOS SMC id installed.
		dfs.setAppInstalled(true);
		dfs.setInstalledAppIdentifier(mdmSystemConfiguration.getIosSmcId());
		
		filterSettingsBean.setDeviceFilterSettings(dfs);
		Utilities.navigateToPageNoRedirect("/content/devices/listDevices.xhtml");
	}
	
	public void onShowIosContainerDevicesNotReady() {
		LOGGER.debug("onShowIosContainerDevicesNotReady()");
		DeviceFilterSettings dfs = new DeviceFilterSettings(false, true, false, false, false, false);
		
		filterSettingsBean.setDeviceFilterActive(true);
		dfs.setManagedState(ManagedState.managed);
		dfs.setOsPlatform(OsPlatform.ios);
		dfs.setOssIos(osService.list(OsPlatform.ios).stream().map(Os::getOsId).collect(Collectors.toList()));
		dfs.setDevicePropertyPresent(false);
		dfs.setDevicePropertyKey("migration.capable");
		// Restricted to devices of the container-only management type, with the same
		// missing-property condition as the other iOS filter.
		dfs.setManagementTypes(Arrays.asList(ManagementType.DALVAVIO_CONTAINER_ONLY));
		
		filterSettingsBean.setDeviceFilterSettings(dfs);
		Utilities.navigateToPageNoRedirect("/content/devices/listDevices.xhtml");
		
	}
	
	public void onShowIosOsVersionDevicesNotReady() {
		LOGGER.debug("onShowIosOsVersionDevicesNotReady()");
		DeviceFilterSettings dfs = new DeviceFilterSettings(false, true, false, false, false, false);
		
		filterSettingsBean.setDeviceFilterActive(true);
		dfs.setManagedState(ManagedState.managed);
		dfs.setOsPlatform(OsPlatform.ios);
		// Only iOS versions that compare below 9.3 are selected, so 9.2 is kept while 9.3 and 10.0
		// are dropped. Unlike the other iOS filters, no `migration.capable` condition is set.
		dfs.setOssIos(osService.list(OsPlatform.ios).stream().filter(os -> OsUtils.compareVersion(os.getVersion(), "9.3") < 0).map(Os::getOsId).collect(Collectors.toList()));
		
		filterSettingsBean.setDeviceFilterSettings(dfs);
		Utilities.navigateToPageNoRedirect("/content/devices/listDevices.xhtml");
	}
	
	public void onShowChromeDevicesNotReady() {
		LOGGER.debug("onShowChromeDevicesNotReady()");
		DeviceFilterSettings dfs = new DeviceFilterSettings(false, false, false, false, false, true);
		
		filterSettingsBean.setDeviceFilterActive(true);
		dfs.setManagedState(ManagedState.managed);
		dfs.setOsPlatform(OsPlatform.chrome);
		dfs.setOssChrome(osService.list(OsPlatform.chrome).stream().map(Os::getOsId).collect(Collectors.toList()));
		dfs.setDevicePropertyPresent(false);
		dfs.setDevicePropertyKey("migration.capable");
		dfs.setAppInstalled(false);
		
		filterSettingsBean.setDeviceFilterSettings(dfs);
		Utilities.navigateToPageNoRedirect("/content/devices/listDevices.xhtml");
	}
	
	public void onShowWinphoneDevices() {
		LOGGER.debug("onShowWinphoneDevicesToDelete()");
		DeviceFilterSettings dfs = new DeviceFilterSettings(false, false, false, true, false, false);
		
		filterSettingsBean.setDeviceFilterActive(true);
		// No managed-state or property condition is set, so every Windows Phone device is listed
		// regardless of migration readiness.
		dfs.setOsPlatform(OsPlatform.windowsphone);
		dfs.setOssWp8(osService.list(OsPlatform.windowsphone).stream().map(Os::getOsId).collect(Collectors.toList()));
		dfs.setAppInstalled(false);
		
		filterSettingsBean.setDeviceFilterSettings(dfs);
		Utilities.navigateToPageNoRedirect("/content/devices/listDevices.xhtml");
	}
	
	public void onCancelCopyObjectDialog() {
		LOGGER.debug("onCancelCopyObjectDialog()");
		showCopyObjectDialog = false;
	}
	
	public void onConfirmCopyObjectDialog() {
		LOGGER.debug("onConfirmCopyObjectDialog()");
        try {
        	// The in-progress flag is set and the dialog is hidden before the service call, so
        	// both stay that way even if the call throws. The catch only adds a global error
        	// message.
        	copyObjectsInProgress = true;
			showCopyObjectDialog = false;
			centralExportService.copyObjectsFromSuperAdmin();
		} catch (Exception e) {
			Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
		}	
	}
	
	public boolean isShowCopyObjectDialog() {
		return showCopyObjectDialog;
	}
	
	public void setShowCopyObjectDialog(boolean showCopyObjectDialog) {
		this.showCopyObjectDialog = showCopyObjectDialog;
	}
	
	public boolean isCopyObjectsInProgress() {
		return copyObjectsInProgress;
	}
	
	public void setCopyObjectsInProgress(boolean copyObjectsInProgress) {
		this.copyObjectsInProgress = copyObjectsInProgress;
	}
}
