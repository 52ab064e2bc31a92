package com.dalvavio.mobilecontrol.server.adminui.profiles.macos.payloads;

import com.dalvavio.mobilecontrol.server.adminui.profiles.macos.MacOsPolicyUtils;
import com.dalvavio.mobilecontrol.server.adminui.util.Utilities;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.macosmobileconfig.MacOsLdap;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.macosmobileconfig.MacOsLdapSearchSettingPayload;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.macosmobileconfig.MacOsMobileConfig;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import javax.faces.application.FacesMessage;
import javax.faces.model.SelectItem;

import org.apache.commons.collections4.CollectionUtils;
import org.jboss.logging.Logger;

/**
 * Backing bean state for editing one LDAP payload of a mobile config. Search settings are edited
 * on a working list of DTOs and copied back into the payload only by onSave.
 */
public class LdapPayload {

	private static Logger LOGGER = Logger.getLogger(LdapPayload.class);

	/**
	 * The mobile config
	 */
	protected MacOsMobileConfig mobileConfig;

	/**
	 * The LDAP payload
	 */
	protected MacOsLdap macOsLdap;

	/**
	 * The selectable scope data
	 */
	protected List<SelectItem> searchSettingScopes;

	/**
	 * The search settings
	 */
	protected List<LdapSearchSettingsDTO> searchSettingsData;

	/**
	 * Show dialog for search settings
	 */
	protected boolean showSearchSettingsDialog;

	/**
	 * Add new search setting?
	 */
	protected boolean addNewSearchSettingData;

	/**
	 * The search setting description
	 */
	protected String searchSettingDescription;

	/**
	 * The search base
	 */
	protected String searchSettingSearchBase;

	/**
	 * The search setting scope
	 */
	protected String searchSettingScope;

	/**
	 * Default constructor
	 *
	 * @param mobileConfig
	 * @param macOsLdap
	 */
	public LdapPayload(final MacOsMobileConfig mobileConfig, MacOsLdap macOsLdap) {

		this.mobileConfig = mobileConfig;

		this.macOsLdap = macOsLdap;

		// Scope choices are loaded at construction, so the scope select has its items before any
		// edit method runs.
		initSelectables();


	}

	/**
	 * Init selectables
	 */
	public void initSelectables() {

		searchSettingScopes = MacOsPolicyUtils.getSelectableLdapSearchScopes();

	}

	/**
	 * Initially, set the default settings
	 */
	public void initDefault() {
		// With no payload nothing is reset, and searchSettingsData keeps its old value, which may
		// be null.
		if (macOsLdap != null) {
			showSearchSettingsDialog = false;

			macOsLdap.setAccountDescription("");
			macOsLdap.setAccountHostName("");
			macOsLdap.setAccountUserName("");
			macOsLdap.setAccountPassword("");
			macOsLdap.setAccountUseSsl(true);

			// An empty list here makes onSave refuse to save until at least one search setting is
			// added.
			searchSettingsData = new ArrayList<>();
		}

	}


	/**
	 * Prepare data to edit
	 */
	public void prepareEdit() {

		// Copy the search settings of the current LDAP payload
		searchSettingsData = new ArrayList<>();

		// The list is rebuilt from the payload on each call, so changes in the dialog that were
		// never saved are dropped. A payload without search settings gives an empty list.
		if (macOsLdap.getSearchSettings() != null) {
			for (MacOsLdapSearchSettingPayload settingsPayload : macOsLdap.getSearchSettings()) {
				LdapSearchSettingsDTO data = new LdapSearchSettingsDTO(settingsPayload.getSearchSettingSearchBase(), settingsPayload.getSearchSettingDescription(), settingsPayload.getSearchSettingScope());
				searchSettingsData.add(data);
			}
			// Sorted case-insensitively by search base, which is the order compareTo in the DTO
			// defines.
			Collections.sort(searchSettingsData);
		}

	}

	/**
	 * General remove static method
	 *
	 * @param mobileConfig
	 * @param payloadUuid
	 */
	public final static void removeLdap(final MacOsMobileConfig mobileConfig, String payloadUuid) {

		// The index is the position of the first LDAP whose UUID matches. With no match it ends
		// equal to the list size and get throws IndexOutOfBoundsException. A null UUID on any
		// entry ahead of the match throws NullPointerException.
		int ldapToRemove = 0;
		for (MacOsLdap ldap : mobileConfig.getMacOsLdaps()) {
			if (ldap.getPayloadUUID().equals(payloadUuid)) {
				break;
			}
			ldapToRemove++;
		}

		mobileConfig.removeLdap(mobileConfig.getMacOsLdaps().get(ldapToRemove));
	}

	/**
	 * Handle save of data - return true if invocation was successful
	 *
	 * @param modifyPayload
	 * @return
	 */
	public boolean onSave(final boolean modifyPayload) {

		LOGGER.debug("onSave()");

		// A payload must have at least one search setting. Null and empty lists are both refused,
		// and the payload is left unchanged.
		if (CollectionUtils.isEmpty(searchSettingsData)) {
			Utilities.addGlobalMessageToContext("general_empty_list_not_allowed", FacesMessage.SEVERITY_ERROR);
			return false;
		} else {
			// Set the search settings
			List<MacOsLdapSearchSettingPayload> searchSettingsResult = searchSettingsData.stream().map(dto -> {

				MacOsLdapSearchSettingPayload settingsPayload = new MacOsLdapSearchSettingPayload();

				settingsPayload.setSearchSettingDescription(dto.getSearchSettingDescription());
				settingsPayload.setSearchSettingScope(dto.getSearchSettingScope());
				settingsPayload.setSearchSettingSearchBase(dto.getSearchSettingSearchBase());

				return settingsPayload;

			}).collect(Collectors.toList());

			// The payload's search settings are replaced in full with new objects built from the
			// DTOs, so the payload shares no objects with the working list.
			macOsLdap.setSearchSettings(searchSettingsResult);

			// When modifying, the entry with the same UUID is replaced in place and the list order
			// is kept. If no entry matches, nothing is added.
			if (modifyPayload) {
				List<MacOsLdap> ldapList = mobileConfig.getMacOsLdaps();
				for (int i = 0; i < ldapList.size(); i++) {
					if (ldapList.get(i).getPayloadUUID().equals(macOsLdap.getPayloadUUID())) {
						ldapList.set(i, macOsLdap);
						break;
					}
				}
			} else {
				mobileConfig.addLdap(macOsLdap);
			}

			// Set the description
			MacOsPolicyUtils.setDescriptionForLdap(macOsLdap);

			// Payloads are reloaded after the list and the description change.
			mobileConfig.loadPayloads();

			return true;
		}
	}

	/**
	 * Add new search settings entry
	 */
	public void onAddNewSearchSettingsData() {

		LOGGER.debug("onAddNewSearchSettingsData()");

		// Show the dialog
		showSearchSettingsDialog = true;

		// Add new or edit existing item?
		addNewSearchSettingData = true;

		// Clear the current values
		searchSettingDescription = "";
		// Scope starts empty. translateScope shows an empty scope as the base scope.
		searchSettingScope = "";
		searchSettingSearchBase = "";

	}

	/**
	 * Cancel the search settings dialog
	 */
	public void onCancelSearchSettingsData() {

		LOGGER.debug("onCancelSearchSettingsData()");

		// Hide the dialog
		showSearchSettingsDialog = false;

		// Clear
		addNewSearchSettingData = false;

		// Clear the current values
		searchSettingDescription = "";
		searchSettingScope = "";
		searchSettingSearchBase = "";

	}

	/**
	 * Edit one entry
	 *
	 * @param base
	 */
	public void onEditSearchSettingsData(String base) {

		LOGGER.debug("onEditSearchSettingsData()");

		// Show the dialog
		showSearchSettingsDialog = true;

		// Add new or edit existing item?
		addNewSearchSettingData = false;

		// Search for the current item
		for (LdapSearchSettingsDTO data : searchSettingsData) {
			// Matching ignores case, but equals in the DTO is case-sensitive. For bases that
			// differ only in case, edit and apply can hit a different entry than remove does.
			if (base.equalsIgnoreCase(data.getSearchSettingSearchBase())) {

				// Found => set the values
				searchSettingDescription = data.getSearchSettingDescription();
				searchSettingScope = data.getSearchSettingScope();
				searchSettingSearchBase = data.getSearchSettingSearchBase();

				break;
			}
		}

	}

	/**
	 * Apply the search settings entry from the dialog
	 */
	public void onApplySearchSettingsData() {

		// The log text names a different action than this method.
		LOGGER.debug("onApplyVendorConfigData()");

		// A new item? Test, if it's already in the list
		boolean duplicate = searchSettingsData.contains(new LdapSearchSettingsDTO(searchSettingSearchBase, searchSettingDescription, searchSettingScope))
			&& addNewSearchSettingData;

		// Duplicates are checked only when adding, and only by exact search base as equals defines
		// it. On error the dialog and its values stay as they are.
		if (duplicate) {
			Utilities.addErrorToComponent("macOsPolicyForm:macOsPolicyLdapSearchSettingsBase", "propertykey_duplicate", "propertykey_duplicate", FacesMessage.SEVERITY_ERROR);

		} else {

			// Add new one?
			if (!addNewSearchSettingData) {

				// Search for the current item
				for (LdapSearchSettingsDTO data : searchSettingsData) {
					// In edit mode the search base is the key, so only description and scope are
					// updated. If the base was changed in the dialog, no entry matches and the
					// edit is dropped silently.
					if (searchSettingSearchBase.equalsIgnoreCase(data.getSearchSettingSearchBase())) {

						// Found => set the values
						data.setSearchSettingDescription(searchSettingDescription);
						data.setSearchSettingScope(searchSettingScope);

						break;

					}
				}

			} else {

				// Add new item
				searchSettingsData.add(new LdapSearchSettingsDTO(searchSettingSearchBase, searchSettingDescription, searchSettingScope));
				// The list is sorted again after an add to keep the order set by prepareEdit.
				Collections.sort(searchSettingsData);
			}

			// Hide the dialog
			showSearchSettingsDialog = false;

			// Clear
			addNewSearchSettingData = false;

			// Clear the current values
			searchSettingDescription = "";
			searchSettingScope = "";
			searchSettingSearchBase = "";

		}

	}

	/**
	 * Remove one entry
	 *
	 * @param base
	 */
	public void onRemoveSearchSettingsData(String base) {

		// Removal works because equals and hashCode use only the search base, so the empty
		// description and scope do not matter.
		LOGGER.debug("onRemoveCustomData()");

		// Remove the item
		searchSettingsData.remove(new LdapSearchSettingsDTO(base, "", ""));

		// Clear the current values
		searchSettingDescription = "";
		searchSettingScope = "";
		searchSettingSearchBase = "";
	}

	/**
	 * The mobile config
	 *
	 * @return
	 */
	public MacOsMobileConfig getMobileConfig() {
		return mobileConfig;
	}

	/**
	 * The mobile config
	 *
	 * @param mobileConfig
	 */
	public void setMobileConfig(MacOsMobileConfig mobileConfig) {
		this.mobileConfig = mobileConfig;
	}

	/**
	 * Get ldap payload
	 *
	 * @return
	 */
	public MacOsLdap getMacOsLdap() {
		return macOsLdap;
	}

	/**
	 * Set ldap payload
	 *
	 * @param macOsLdap
	 */
	public void setMacOsLdap(MacOsLdap macOsLdap) {
		this.macOsLdap = macOsLdap;
	}

	/**
	 * Get the selectable scope data
	 *
	 * @return
	 */
	public List<SelectItem> getSearchSettingScopes() {
		return searchSettingScopes;
	}

	/**
	 * Set the scope data
	 *
	 * @param searchSettingScopes
	 */
	public void setSearchSettingScopes(List<SelectItem> searchSettingScopes) {
		this.searchSettingScopes = searchSettingScopes;
	}

	/**
	 * Is the dialog shown?
	 *
	 * @return
	 */
	public boolean isShowSearchSettingsDialog() {
		return showSearchSettingsDialog;
	}

	/**
	 * Show dialog
	 *
	 * @param showSearchSettingsDialog
	 */
	public void setShowSearchSettingsDialog(boolean showSearchSettingsDialog) {
		this.showSearchSettingsDialog = showSearchSettingsDialog;
	}

	/**
	 * The search setting data
	 *
	 * @return
	 */
	public List<LdapSearchSettingsDTO> getSearchSettingsData() {
		return searchSettingsData;
	}

	/**
	 * Set search setting data
	 *
	 * @param searchSettingsData
	 */
	public void setSearchSettingsData(List<LdapSearchSettingsDTO> searchSettingsData) {
		this.searchSettingsData = searchSettingsData;
	}

	/**
	 * Add new search base?
	 *
	 * @return
	 */
	public boolean isAddNewSearchSettingData() {
		return addNewSearchSettingData;
	}

	/**
	 * Add new search base
	 *
	 * @param addNewSearchSettingData
	 */
	public void setAddNewSearchSettingData(boolean addNewSearchSettingData) {
		this.addNewSearchSettingData = addNewSearchSettingData;
	}

	/**
	 * Get the search setting description
	 *
	 * @return
	 */
	public String getSearchSettingDescription() {
		return searchSettingDescription;
	}

	/**
	 * Set the search settings description
	 *
	 * @param searchSettingDescription
	 */
	public void setSearchSettingDescription(String searchSettingDescription) {
		this.searchSettingDescription = searchSettingDescription;
	}

	/**
	 * Get the search settings base
	 *
	 * @return
	 */
	public String getSearchSettingSearchBase() {
		return searchSettingSearchBase;
	}

	/**
	 * Set the search settings base
	 *
	 * @param searchSettingSearchBase
	 */
	public void setSearchSettingSearchBase(String searchSettingSearchBase) {
		this.searchSettingSearchBase = searchSettingSearchBase;
	}

	/**
	 * Get the search settings scope
	 *
	 * @return
	 */
	public String getSearchSettingScope() {
		return searchSettingScope;
	}

	/**
	 * Set the search setting scope
	 *
	 * @param searchSettingScope
	 */
	public void setSearchSettingScope(String searchSettingScope) {
		this.searchSettingScope = searchSettingScope;
	}

}
