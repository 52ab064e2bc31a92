/*
 * Edits the kernel extension policy of a macOS mobile config through a working copy. The
 * constructor copies the policy's team identifiers into an editable list, takes the fixed team
 * identifier constant out of it and records its presence in allowDalvavioTeamIdentifier. Adding or
 * editing an identifier goes through onShowTeamIdentifier, then either
 * onApplyAllowedTeamIdentifier or onCancelEditAllowedTeamIdentifier; the row value comes from the
 * request parameter smc_param_objectId. onDeleteTeamIdentifier removes a row the same way. onSave
 * puts the flagged constant back into the list, sets or clears the allowed extension map to match,
 * writes the list as an array and stores the policy on the config.
 */
package com.dalvavio.mobilecontrol.server.adminui.profiles.macos.payloads;

import com.dalvavio.mobilecontrol.server.adminui.profiles.macos.MacOsPolicyUtils;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.macosmobileconfig.MacOsKernelExtensionPolicy;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.macosmobileconfig.MacOsMobileConfig;
import com.dalvavio.mobilecontrol.server.session.SessionParams;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.faces.context.FacesContext;

import org.jboss.logging.Logger;

public class KernelExtensionPolicyPayload {

	private static final org.jboss.logging.Logger LOGGER = org.jboss.logging.Logger
			.getLogger(KernelExtensionPolicyPayload.class);

	public static final String DALVAVIO_TEAM_IDENTIFIER = "2H5GFH3774";

	/**
	 * Dalvavio kernel extension ids, allowed together with the Dalvavio team
	 * identifier.
	 */
	private static final String DALVAVIO_EXTENSION_1 = "com.dalvavio.driver.devctrl";
	private static final String DALVAVIO_EXTENSION_2 = "com.dalvavio.nke.swi";
	private static final String DALVAVIO_EXTENSION_3 = "com.dalvavio.kext.sfm";
	private static final String DALVAVIO_EXTENSION_4 = "com.dalvavio.kext.oas";
	private static final String DALVAVIO_EXTENSION_5 = "com.dalvavio.filesystems.sgfs";

	protected SessionParams params;

	protected MacOsMobileConfig mobileConfig;

	protected MacOsKernelExtensionPolicy tmpKernelPolicy;

	/**
	 * True when the fixed team identifier is to be allowed. During editing it is kept out of
	 * allowedTeamIdentifiers, so the form lists only the identifiers the user entered.
	 */
	protected boolean allowDalvavioTeamIdentifier;

	protected boolean showAllowedTeamIdentifier;
	/**
	 * onShowTeamIdentifier sets this when it opens an existing row. addAllowedTeamIdentifier then
	 * removes oldTeamIdentifier before adding the new value, which turns the add into a replace.
	 */
	protected boolean modifyExistingAllowedTeamIdentifier;

	protected String tmpAllowedTeamIdentifier;
	protected String oldTeamIdentifier;
	protected List<String> allowedTeamIdentifiers;

	public KernelExtensionPolicyPayload(MacOsMobileConfig mobileConfig, MacOsKernelExtensionPolicy tmpKernelPolicy,
			SessionParams params) {

		this.params = params;
		this.mobileConfig = mobileConfig;
		this.tmpKernelPolicy = tmpKernelPolicy;

		if (tmpKernelPolicy.getAllowedTeamIdentifiers() != null) {
			// The values are copied into an ArrayList because Arrays.asList returns a fixed-size
			// list, and the later add and remove calls need a resizable one.
			allowedTeamIdentifiers = new ArrayList<>(Arrays.asList(tmpKernelPolicy.getAllowedTeamIdentifiers()));
			if (allowedTeamIdentifiers.contains(DALVAVIO_TEAM_IDENTIFIER)) {
				// remove(Object) drops only the first equal entry. For example, [A, constant, B]
				// becomes [A, B] and the flag is set.
				allowedTeamIdentifiers.remove(DALVAVIO_TEAM_IDENTIFIER);
				this.allowDalvavioTeamIdentifier = true;
			}
		} else {
			allowedTeamIdentifiers = new ArrayList<String>();
		}

	}

	public void onSave() {
		LOGGER.debug("onSave()");

		if (allowDalvavioTeamIdentifier) {
			// The constant is appended after the user's entries without re-sorting. For example,
			// an edited list [A, B] is saved as [A, B, constant].
			allowedTeamIdentifiers.add(DALVAVIO_TEAM_IDENTIFIER);

			// Maps the fixed team identifier to the five extension ids it may load.
			Map<String, List<String>> allowedExtensions = new HashMap<String, List<String>>();

			allowedExtensions.put(DALVAVIO_TEAM_IDENTIFIER,
					Arrays.asList(DALVAVIO_EXTENSION_1, DALVAVIO_EXTENSION_2, DALVAVIO_EXTENSION_3,
							DALVAVIO_EXTENSION_4, DALVAVIO_EXTENSION_5));

			tmpKernelPolicy.setAllowedKernelExtensions(allowedExtensions);
		} else {
			// Without the flag, the whole extension map is cleared, not just one entry.
			tmpKernelPolicy.setAllowedKernelExtensions(null);
		}

		// The array keeps the list order, including the appended constant at the end.
		tmpKernelPolicy.setAllowedTeamIdentifiers(
				allowedTeamIdentifiers.toArray(new String[allowedTeamIdentifiers.size()]));

		MacOsPolicyUtils.setDescriptionForKernelExtensionPolicy(tmpKernelPolicy);

		// This replaces any kernel extension policy the config held before with the working copy.
		mobileConfig.setKernelExtensionPolicy(tmpKernelPolicy);
	}

	public void onCancelEditAllowedTeamIdentifier() {
		LOGGER.debug("onCancelEditAllowedTeamIdentifier()");
		this.tmpAllowedTeamIdentifier = null;
		this.oldTeamIdentifier = null;
		this.showAllowedTeamIdentifier = false;
	}

	public void onApplyAllowedTeamIdentifier() {
		LOGGER.debug("onApplyAllowedTeamIdentifier()");
		addAllowedTeamIdentifier(this.tmpAllowedTeamIdentifier);
		this.tmpAllowedTeamIdentifier = null;
		this.oldTeamIdentifier = null;
		this.showAllowedTeamIdentifier = false;
	}

	public void onShowTeamIdentifier() {
		LOGGER.debug("onShowTeamIdentifier()");

		// Request parameters are copied into params first, so getAsStringParam reads the value
		// sent for the clicked row.
		params.copyRequestParameters(FacesContext.getCurrentInstance().getExternalContext().getRequestParameterMap());

		String identifier = params.getAsStringParam("smc_param_objectId");
		this.tmpAllowedTeamIdentifier = identifier;
		this.oldTeamIdentifier = identifier;
		this.showAllowedTeamIdentifier = true;

		// A null id opens an empty dialog for a new identifier and leaves the modify flag as it
		// was.
		if (identifier != null) {
			setModifyExistingAllowedTeamIdentifier(true);
		}
	}

	public void onDeleteTeamIdentifier() {
		LOGGER.debug("onDeleteTeamIdentifier");

		params.copyRequestParameters(FacesContext.getCurrentInstance().getExternalContext().getRequestParameterMap());

		String identifier = params.getAsStringParam("smc_param_objectId");
		if (identifier != null) {
			removeAllowedTeamIdentifier(identifier);
		}
	}

	private void addAllowedTeamIdentifier(String identifier) {
		LOGGER.debug("addAllowedTeamIdentifier");
		// Example: editing "AAA" to "BBB" in [AAA, CCC] removes AAA, adds BBB and sorts, giving
		// [BBB, CCC]. Without the flag, the same value can be added twice.
		if (this.modifyExistingAllowedTeamIdentifier) {
			allowedTeamIdentifiers.remove(this.oldTeamIdentifier);
		}
		allowedTeamIdentifiers.add(identifier);
		// The list is kept in natural string order after each add, so the table shows the
		// identifiers sorted.
		Collections.sort(allowedTeamIdentifiers);
	}

	private void removeAllowedTeamIdentifier(String identifier) {
		LOGGER.debug("removeAllowedTeamIdentifier");
		// Removes only the first equal entry. An identifier that is not in the list leaves it
		// unchanged.
		allowedTeamIdentifiers.remove(identifier);
	}

	public static void removeKernelExtensionPolicy(MacOsMobileConfig mobileConfig) {
		mobileConfig.setKernelExtensionPolicy(null);
	}

	public MacOsKernelExtensionPolicy getTmpKernelPolicy() {
		return tmpKernelPolicy;
	}

	public void setTmpKernelPolicy(MacOsKernelExtensionPolicy tmpKernelPolicy) {
		this.tmpKernelPolicy = tmpKernelPolicy;
	}

	public boolean isShowAllowedTeamIdentifier() {
		return showAllowedTeamIdentifier;
	}

	public void setShowAllowedTeamIdentifier(boolean showAllowedTeamIdentifier) {
		this.showAllowedTeamIdentifier = showAllowedTeamIdentifier;
	}

	public String getTmpAllowedTeamIdentifier() {
		return tmpAllowedTeamIdentifier;
	}

	public void setTmpAllowedTeamIdentifier(String tmpAllowedTeamIdentifier) {
		this.tmpAllowedTeamIdentifier = tmpAllowedTeamIdentifier;
	}

	public boolean isModifyExistingAllowedTeamIdentifier() {
		return modifyExistingAllowedTeamIdentifier;
	}

	public void setModifyExistingAllowedTeamIdentifier(boolean modifyExistingAllowedTeamIdentifier) {
		this.modifyExistingAllowedTeamIdentifier = modifyExistingAllowedTeamIdentifier;
	}

	public List<String> getAllowedTeamIdentifiers() {
		return allowedTeamIdentifiers;
	}

	public void setAllowedTeamIdentifiers(List<String> allowedTeamIdentifiers) {
		this.allowedTeamIdentifiers = allowedTeamIdentifiers;
	}

	public boolean isAllowDalvavioTeamIdentifier() {
		return allowDalvavioTeamIdentifier;
	}

	public void setAllowDalvavioTeamIdentifier(boolean allowDalvavioTeamIdentifier) {
		this.allowDalvavioTeamIdentifier = allowDalvavioTeamIdentifier;
	}

}
