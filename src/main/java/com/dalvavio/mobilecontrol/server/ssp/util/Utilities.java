package com.dalvavio.mobilecontrol.server.ssp.util;

import com.dalvavio.mobilecontrol.server.commons.device.Device;

import java.util.Iterator;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.faces.application.FacesMessage;
import javax.faces.context.FacesContext;

import org.apache.commons.lang3.StringUtils;
import org.jboss.logging.Logger;

/**
 * Static helpers for localized messages and JSF message handling in SSP pages.
 */
public class Utilities {

	private static final Logger LOGGER = Logger.getLogger(Utilities.class);

	private static final String MESSAGE_BUNDLE = "com.dalvavio.mobilecontrol.server.ssp.messages.messages";

	private static final String MISSING_MESSAGE_MARKER = " MISSING ";

	private Utilities() {

	}

	/**
	 * Returns null when there is no FacesContext or view root, e.g. outside a JSF request. A
	 * missing key does not throw; it yields " MISSING key MISSING " so the gap is visible on the
	 * page.
	 */
	public static String getLocalizedMessage(String messageKey) {
		/* get FacesContext to access bundle */
		FacesContext context = FacesContext.getCurrentInstance();

		if (context != null && context.getViewRoot() != null) {
			/* get Locale from context */
			Locale locale = context.getViewRoot().getLocale();
			try {
				/* get bundle for the locale */
				ResourceBundle bundle = ResourceBundle.getBundle(MESSAGE_BUNDLE, locale);

				/* get the message string from resource bundle file */
				return bundle.getObject(messageKey).toString();
			} catch (MissingResourceException e) {
				LOGGER.error(e);
				return MISSING_MESSAGE_MARKER + messageKey + MISSING_MESSAGE_MARKER;
			}
		}

		return null;

	}

	/**
	 * Replaces positional placeholders {0}, {1}, … with values in order. For example, "Hi {0}"
	 * with ["Bob"] gives "Hi Bob". The call throws when the base message is null.
	 */
	public static String getLocalizedMessage(String textKey, String... values) {
		String message = getLocalizedMessage(textKey);

		for (int i = 0; i < values.length; i++) {
			message = message.replace("{" + i + "}", values[i]);
		}
		return message;
	}

	/**
	 * @param targetId, if you want to display the message directly in a field
	 *                  (e.g. textbox), you can set the id name, if you want to
	 *                  display at a general position (e.g. above the text box),
	 *                  you can set targetId to null.
	 */
	public static void addMessageToContext(String targetId, String textKey, FacesMessage.Severity level) {
		FacesContext context = FacesContext.getCurrentInstance();

		String summary = getLocalizedMessage(textKey);

		/* check message is already in scope */
		Iterator<?> iter = context.getMessages();
		while (iter.hasNext()) {

			FacesMessage currMsg = (FacesMessage) iter.next();

			if (currMsg.getDetail().equals(summary))

				if (currMsg.getSummary().equals(summary))

					/* message is in scope ! */
					return;
		}

		/* else create message to local context */
		FacesMessage msg = new FacesMessage();

		msg.setSummary(summary);
		msg.setDetail(summary);

		msg.setSeverity(level);

		context.addMessage(targetId, msg);
	}

	/**
	 * Falls back to a localized per-platform placeholder when the model name is empty.
	 */
	public static String getDeviceModelName(Device device) {
		String returner = "";
		if (StringUtils.isNotEmpty(device.getModelName())) {
			returner = device.getModelName();
		} else {
			returner = getPlatformPlaceholderForUnsetModelName(device);
		}
		return returner;
	}

	public static String getPlatformPlaceholderForUnsetModelName(Device device) {
		String returner = "";
		// The Android key is also the default for any platform matched by none of the checks.
		String key = "inv_devices_model_android_not_set";
		if (device.getOs().isAndroidPlatform()) {
			key = "inv_devices_model_android_not_set";
		} else if (device.getOs().isIosPlatform()) {
			key = "inv_devices_model_ios_not_set";
		} else if (device.getOs().isWinPhonePlatform()) {
			key = "inv_devices_model_windowsphone_not_set";
		} else if (device.getOs().isWinDesktopPlatform()) {
			key = "inv_devices_model_windowsdesktop_not_set";
		} else if (device.getOs().isMacOsPlatform()) {
			key = "inv_devices_model_macos_not_set";
		} else if (device.getOs().isChromePlatform()) {
			key = "inv_devices_model_chrome_not_set";
		}
		returner = getLocalizedMessage(key);
		return returner;
	}

}
