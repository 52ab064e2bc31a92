/*
 * View-scoped settings bean for the OMA DM sync intervals of Windows mobile and Windows desktop
 * clients, kept as customer properties. init runs the parent init, builds the select items for
 * both intervals with Utilities, then loads the current values through customerProvider, falling
 * back to "1440" when a property is absent. onSaveWinPhoneClientSettings writes both values back
 * in one customerProvider.save callback. Whether the tab is shown and editable depends on user
 * rights and on platform checks the class calls but does not declare.
 */
package com.dalvavio.mobilecontrol.server.adminui.settings.microsoft_setup;

import com.dalvavio.mobilecontrol.server.adminui.settings.AbstractSettingsBean;
import com.dalvavio.mobilecontrol.server.adminui.util.SecurityUtilities;
import com.dalvavio.mobilecontrol.server.adminui.util.Utilities;

import java.io.Serializable;
import java.util.List;

import javax.annotation.PostConstruct;
import javax.faces.model.SelectItem;
import javax.faces.view.ViewScoped;
import javax.inject.Named;

import org.jboss.logging.Logger;

@Named("microsoftClientSettingsBean")
@ViewScoped
public class MicrosoftClientSettingsBean extends AbstractSettingsBean implements Serializable {
	private static final long serialVersionUID = 919899857681035653L;
	
	private static final Logger LOGGER = Logger.getLogger(MicrosoftClientSettingsBean.class);
	
	private String dmclientWinMobileOmadmSyncInterval;
	private String dmclientWinDesktopOmadmSyncInterval;
	
	private List<SelectItem> dmclientWinMobileOmadmSyncIntervalItems;
	private List<SelectItem> dmclientWinDesktopOmadmSyncIntervalItems;
	
	@Override
	@PostConstruct
	public void init() {
		LOGGER.debug("init()");
		// Runs before the item lists and values below are built, so whatever the parent prepares
		// is in place first.
		super.init();
		
		// generate selectable items
		dmclientWinMobileOmadmSyncIntervalItems = Utilities.generateDmclientWinMobileOmadmSyncIntervalItems();
		dmclientWinDesktopOmadmSyncIntervalItems = Utilities.generateDmclientWinDesktopOmadmSyncIntervalItems();
		
		// load configured values
		refreshWinPhoneClientSettings();
	}
	
	public void refreshWinPhoneClientSettings() {
		LOGGER.debug("refreshWinPhoneClientSettings()");
		
		// Values stay strings and are bound directly to the selects, so no number parsing or range
		// check happens here.
		dmclientWinMobileOmadmSyncInterval = customerProvider.getPropertyValueOrDefault(
				"dmclient.winmobile.omaDmSyncInterval", "1440");
		dmclientWinDesktopOmadmSyncInterval = customerProvider.getPropertyValueOrDefault(
				"dmclient.windesktop.omaDmSyncInterval", "1440");
	}
	
	public void onSaveWinPhoneClientSettings() {
		LOGGER.debug("onSaveWinPhoneClientSettings()");
		
		// Both properties are set in the same callback, so one save call stores them together; the
		// values are not checked here.
		customerProvider.save(customer -> {
			customer.setProperty("dmclient.winmobile.omaDmSyncInterval", dmclientWinMobileOmadmSyncInterval);
			customer.setProperty("dmclient.windesktop.omaDmSyncInterval", dmclientWinDesktopOmadmSyncInterval);
		});
	}
	
	/**
	 * && short-circuits, so checkShowWindowsTab runs only when the user has the right.
	 */
	public boolean checkUpdateWindowsTab(boolean methodCallByUi) {
		return SecurityUtilities.hasUserSufficientRights("UPDATE_WINDOWS_PHONE_CLIENT_CONFIG", methodCallByUi)
				&& checkShowWindowsTab();
	}
	
	/**
	 * && binds tighter than ||: a phone platform that is available but unused, together with an
	 * available and used desktop platform, still shows the tab.
	 */
	public boolean checkShowWindowsTab() {
		// show tab if a windows platform is both available and used
		return isPlatformWinPhoneAvailable() && isPlatformWinPhone()
				|| isPlatformWinDesktopAvailable() && isPlatformWinDesktop();
	}

	/* Getter/Setter */

	public String getDmclientWinMobileOmadmSyncInterval() {
		return dmclientWinMobileOmadmSyncInterval;
	}

	public void setDmclientWinMobileOmadmSyncInterval(String dmclientWinMobileOmadmSyncInterval) {
		this.dmclientWinMobileOmadmSyncInterval = dmclientWinMobileOmadmSyncInterval;
	}

	public String getDmclientWinDesktopOmadmSyncInterval() {
		return dmclientWinDesktopOmadmSyncInterval;
	}

	public void setDmclientWinDesktopOmadmSyncInterval(String dmclientWinDesktopOmadmSyncInterval) {
		this.dmclientWinDesktopOmadmSyncInterval = dmclientWinDesktopOmadmSyncInterval;
	}

	public List<SelectItem> getDmclientWinMobileOmadmSyncIntervalItems() {
		return dmclientWinMobileOmadmSyncIntervalItems;
	}

	public List<SelectItem> getDmclientWinDesktopOmadmSyncIntervalItems() {
		return dmclientWinDesktopOmadmSyncIntervalItems;
	}

}
