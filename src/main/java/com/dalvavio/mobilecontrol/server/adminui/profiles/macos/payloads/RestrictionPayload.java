package com.dalvavio.mobilecontrol.server.adminui.profiles.macos.payloads;

import com.dalvavio.mobilecontrol.server.adminui.profiles.ios.IosProfileUtils;
import com.dalvavio.mobilecontrol.server.adminui.profiles.macos.MacOsPolicyUtils;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.macosmobileconfig.MacOsMobileConfig;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.macosmobileconfig.MacOsRestrictions;

import org.jboss.logging.Logger;

/**
 * Java Beans Class is responsible for a Restriction-Payload inside a macOS
 * Profile
 *
 */
public class RestrictionPayload {

	private static Logger LOGGER = Logger.getLogger(RestrictionPayload.class);

	protected MacOsMobileConfig mobileConfig;
	protected MacOsRestrictions tmpRestrictions;

	/**
	 * constructor, set the tmp-objects for saving
	 *
	 * @param mobileConfig
	 *            mobileConfig object
	 * @param tmpRestrictions
	 *            tmpRestrictions object
	 */
	public RestrictionPayload(MacOsMobileConfig mobileConfig, MacOsRestrictions tmpRestrictions) {
		this.mobileConfig = mobileConfig;
		this.tmpRestrictions = tmpRestrictions;
	}

	/**
	 * callback method, catch the click on buttons from the user interface, e.g.
	 * the button to save the configuration
	 */
	public void onSave() {
		LOGGER.debug("onSave()");
		Integer enforcedSoftwareUpdateDelay = IosProfileUtils.getIntegerOrNull(tmpRestrictions.getEnforcedSoftwareUpdateDelay());
		// Only a delay from 1 to 90 inclusive turns on forced delayed updates; null, zero,
		// negative or larger values reset the delay to 0 and turn forcing off.
		if (enforcedSoftwareUpdateDelay != null && enforcedSoftwareUpdateDelay > 0 && enforcedSoftwareUpdateDelay <= 90) {
			tmpRestrictions.setEnforcedSoftwareUpdateDelay(enforcedSoftwareUpdateDelay);
			tmpRestrictions.setForceDelayedSoftwareUpdates(true);
		} else {
			// Zero is written back so an out-of-range value never stays stored alongside a
			// disabled flag.
			tmpRestrictions.setEnforcedSoftwareUpdateDelay(0);
			tmpRestrictions.setForceDelayedSoftwareUpdates(false);
		}
		mobileConfig.setRestrictions(tmpRestrictions);
		// Runs after setRestrictions because the description is derived from the config, not from
		// tmpRestrictions directly.
		MacOsPolicyUtils.setDescriptionForRestrictions(mobileConfig);
	}

	public static void removeRestrictions(MacOsMobileConfig mobileConfig) {
		mobileConfig.setRestrictions(null);
	}

	public MacOsRestrictions getTmpRestrictions() {
		return tmpRestrictions;
	}

	public void setTmpRestrictions(MacOsRestrictions tmpRestrictions) {
		this.tmpRestrictions = tmpRestrictions;
	}
}
