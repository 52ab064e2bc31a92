package com.dalvavio.mobilecontrol.server.adminui.profiles.macos.payloads;

import com.dalvavio.mobilecontrol.server.adminui.profiles.macos.MacOsPolicyUtils;
import com.dalvavio.mobilecontrol.server.adminui.util.Utilities;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.macosmobileconfig.MacOsManagedDomains;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.macosmobileconfig.MacOsMobileConfig;

import javax.faces.application.FacesMessage;

import org.apache.commons.lang3.StringUtils;
import org.jboss.logging.Logger;

/**
 * Edits the managed e-mail domains of a mobile config as one newline-separated text block.
 */
public class ManagedDomainsPayload {

	/** The logger */
	private final static Logger LOGGER = Logger.getLogger(ManagedDomainsPayload.class);

	/** The mobile config */
	protected MacOsMobileConfig mobileConfig;

	/** A string block with the new line separated values */
	protected String managedDomainsEmailList;

	/**
	 * Default constructor called at creation time
	 */
	public ManagedDomainsPayload(MacOsMobileConfig mobileConfig) {

		this.mobileConfig = mobileConfig;

		// Makes sure a managed domains object exists, so that init and onSave can use it without a
		// null check.
		if (mobileConfig.getManagedDomains() == null) {
			mobileConfig.setManagedDomains(new MacOsManagedDomains());
		}
	}

	/**
	 * Init the fields
	 */
	public void init() {

		managedDomainsEmailList = null;

		// Is an array available?
		if (mobileConfig.getManagedDomains() != null && mobileConfig.getManagedDomains().getEmailDomains() != null) {
			StringBuilder builder = new StringBuilder();

			for (String emailDomain : mobileConfig.getManagedDomains().getEmailDomains()) {
				// Every domain is followed by a newline, including the last one.
				builder.append(emailDomain + "\n");
			}

			managedDomainsEmailList = builder.toString();
		}

	}

	/**
	 * Handle save of data
	 *
	 * @return
	 */
	public boolean onSave() {

		LOGGER.debug("onSave()");

		// Blank input is refused and the domains stay as they were.
		if (StringUtils.isBlank(managedDomainsEmailList)) {
			Utilities.addGlobalMessageToContext("general_empty_list_not_allowed", FacesMessage.SEVERITY_ERROR);
			return false;
		}

		// Remove any old set values
		mobileConfig.getManagedDomains().setEmailDomains(null);

		// Clean the string
		managedDomainsEmailList = Utilities.cleanUrlList(managedDomainsEmailList);

		// Set the correct array
		String[] managedDomainsEmailArray = managedDomainsEmailList.split("\n");

		// The split runs on the cleaned text. Java's split drops trailing empty strings, so the
		// final newline adds no empty entry.
		mobileConfig.getManagedDomains().setEmailDomains(managedDomainsEmailArray);

		// Set the description
		MacOsPolicyUtils.setDescriptionForManagedDomains(mobileConfig.getManagedDomains());

		return true;

	}

	/**
	 * General remove static method
	 *
	 * @param mobileConfig
	 */
	public final static void removeManagedDomains(final MacOsMobileConfig mobileConfig) {

		mobileConfig.setManagedDomains(null);

	}

	/**
	 * Get the managed domains email list
	 *
	 * @return
	 */
	public String getManagedDomainsEmailList() {
		return managedDomainsEmailList;
	}

	/**
	 * Set the managed domains email list
	 *
	 * @param managedDomainsEmailList
	 */
	public void setManagedDomainsEmailList(String managedDomainsEmailList) {
		this.managedDomainsEmailList = managedDomainsEmailList;
	}

}
