/*
 * Wraps a Windows IoT restrictions, Wi-Fi or root-certificate payload as a Config entry for a
 * device's assigned-policies tab, together with a localized result status. Each constructor builds
 * the Config from a localized type label, the payload UUID, the target page and a display name,
 * then turns the payload's result code into text through getLocalizedStatus. That method finds the
 * status message key by reflection, reading the public static field named MSG_KEY_STATUS_ plus the
 * code. The type field is not set by any constructor.
 */
package com.dalvavio.mobilecontrol.server.adminui.profiles.windowsiot;

import com.dalvavio.mobilecontrol.server.adminui.util.Utilities;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.windows.Config;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.windows.Restrictions;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.windows.RootCertificate;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.windows.Wifi;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Wrapper for configs which also provides the localized result status.
 */
public class WindowsIotConfigWithState {

	/**
	 * Logger.
	 */
	private static Log logger = LogFactory.getLog(WindowsIotConfigWithState.class);

	/**
	 * Message keys for payload types.
	 */
	public final static String MSG_KEY_TYPE_RESTRICTIONS = "config_windowsphone_configurationGeneral_restrictions";
	public final static String MSG_KEY_TYPE_CLIENTCERTIFICATE = "general_clientCertificate";
	public final static String MSG_KEY_TYPE_WIFI = "config_appleiphone_configurationGeneral_wifi";
	public final static String MSG_KEY_TYPE_ROOTCERTIFICATE = "general_rootCertificate";

	/**
	 * Message key prefix for status.
	 */
	public final static String MSG_KEY_STATUS_PREFIX = "MSG_KEY_STATUS_";

	/**
	 * Message keys for the different status.
	 */
	public final static String MSG_KEY_STATUS_0 = "config_windowsphone_result_ok";
	/**
	 * These status constants are looked up by field name at runtime, so renaming one or making it
	 * non-public turns its code into the fallback text without a compile error.
	 */
	public final static String MSG_KEY_STATUS_1 = "config_windowsphone_result_notSupported";
	public final static String MSG_KEY_STATUS_2 = "config_windowsphone_result_notFound";
	public final static String MSG_KEY_STATUS_3 = "config_windowsphone_result_ignored";
	public final static String MSG_KEY_STATUS_4 = "config_windowsphone_result_incomplete";
	public final static String MSG_KEY_STATUS_5 = "config_windowsphone_result_failed";
	public final static String MSG_KEY_STATUS_6 = "config_windowsphone_result_invalidArgs";
	public final static String MSG_KEY_STATUS_7 = "config_windowsphone_result_denied";
	public final static String MSG_KEY_STATUS_8 = "config_windowsphone_result_unknown";
	public final static String MSG_KEY_STATUS_9 = "config_windowsphone_result_missing";

	/**
	 * Target page: assigned windows iot policies tab of a device.
	 */
	private final static String WINPHONE_CONFIG_PAGE = "/content/devices/showDevice/template/tab/assignedWindowsIotPolicies.xhtml";

	// fields

	private Config config;
	/**
	 * Stays null unless setType is called.
	 */
	private String type;
	private String status;

	/**
	 * Constructor.
	 */
	public WindowsIotConfigWithState(Restrictions restrictions) {
		// Restrictions carry no name of their own, so the display name is left empty.
		config = new Config(Utilities.getLocalizedMessage(MSG_KEY_TYPE_RESTRICTIONS),
				restrictions.getPayloadUUID(), WINPHONE_CONFIG_PAGE, "", "", "");
		this.status = getLocalizedStatus(restrictions.getResult().getCode());

	}

	/**
	 * Constructor.
	 */
	public WindowsIotConfigWithState(Wifi wifi) {
		// The Wi-Fi entry is named after its WLAN profile.
		config = new Config(Utilities.getLocalizedMessage(MSG_KEY_TYPE_WIFI),
				wifi.getPayloadUUID(), WINPHONE_CONFIG_PAGE, wifi.getWlanProfile().getName(), "", "");
		this.status = getLocalizedStatus(wifi.getResult().getCode());
	}

	/**
	 * Constructor.
	 */
	public WindowsIotConfigWithState(RootCertificate rootCert) {
		config = new Config(Utilities.getLocalizedMessage(MSG_KEY_TYPE_ROOTCERTIFICATE),
				rootCert.getPayloadUUID(), WINPHONE_CONFIG_PAGE, rootCert.getCertificateName(), "", "");
		this.status = getLocalizedStatus(rootCert.getResult().getCode());
	}

	/**
	 * @return the config
	 */
	public Config getConfig() {
		return config;
	}

	/**
	 * @param config the config to set
	 */
	public void setConfig(Config config) {
		this.config = config;
	}

	/**
	 * @return the type
	 */
	public String getType() {
		return type;
	}

	/**
	 * @param type the type to set
	 */
	public void setType(String type) {
		this.type = type;
	}

	/**
	 * @return the status
	 */
	public String getStatus() {
		return status;
	}

	/**
	 * @param status the status to set
	 */
	public void setStatus(String status) {
		this.status = status;
	}

	/**
	 * Example: code 5 builds the field name MSG_KEY_STATUS_5, whose value
	 * config_windowsphone_result_failed is then localized.
	 */
	public static String getLocalizedStatus(int status) {
		// Kept when no field matches, e.g. code 12 yields "unknown status 12".
		String localizedStatus = "unknown status " + status;
		try {
			// For a static field the argument to get is ignored, so passing the Class object
			// works.
			String messageKey = (String) WindowsIotConfigWithState.class.getField(MSG_KEY_STATUS_PREFIX + status).get(WindowsIotConfigWithState.class);
			localizedStatus = Utilities.getLocalizedMessage(messageKey);
		} catch (Exception e) {
			// Catches the missing-field case as well as any failure of the localization call,
			// which leaves the fallback text in place.
			logger.error("could not find message key for status " + status, e);
		}

		return localizedStatus;
	}

}
