package com.dalvavio.mobilecontrol.server.adminui.profiles.macos.payloads;

import com.dalvavio.mobilecontrol.server.adminui.profiles.macos.MacOsPolicyUtils;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.macosmobileconfig.MacOsMobileConfig;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.macosmobileconfig.MacOsPasswordPolicy;

import java.util.List;

import javax.faces.model.SelectItem;

import org.jboss.logging.Logger;

/**
 * Normalises the password policy of a mobile config before it is saved.
 */
public class PasswordPolicyPayload {

	private static Logger LOGGER = Logger.getLogger(PasswordPolicyPayload.class);

	/**
	 * The mobile config
	 */
	protected MacOsMobileConfig mobileConfig;

	/**
	 * Any selectable data
	 */
	protected List<SelectItem> selectablePolicyMaxGracePeriod;

	/**
	 * Default constructor called at creation time
	 */
	public PasswordPolicyPayload(final MacOsMobileConfig mobileConfig) {

		this.mobileConfig = mobileConfig;

		// Creates an empty policy if none is set, so the getPasswordPolicy calls below never
		// return null.
		if (mobileConfig.getPasswordPolicy() == null) {
			mobileConfig.setPasswordPolicy(new MacOsPasswordPolicy());
		}

		// Load the selectable data
		initSelectables();

	}

	/**
	 * Init any selectable data
	 */
	public void initSelectables() {

		selectablePolicyMaxGracePeriod = MacOsPolicyUtils.getSelectablePolicyMaxGracePeriod();

	}

	/**
	 * Set default values at creation time
	 */
	public void initDefault() {

		// Allow simple passwords by default
		mobileConfig.getPasswordPolicy().setAllowSimple(true);

		// No grace period
		mobileConfig.getPasswordPolicy().setMaxGracePeriod(-1);
	}

	/**
	 * Handle save of data
	 */
	public void onSave() {

		LOGGER.debug("onSave()");

		// If requireAlphanumeric is false just remove the value
		if (!mobileConfig.getPasswordPolicy().getRequireAlphanumeric()) {
			mobileConfig.getPasswordPolicy().setRequireAlphanumeric(null);
		}

		// Handle the integer values
		// Check for string input
		Integer maxFailed = MacOsPolicyUtils.getIntegerOrNull(mobileConfig.getPasswordPolicy().getMaxFailedAttempts());

		// Check for valid value
		if (maxFailed != null && maxFailed.intValue() > 0) {
			mobileConfig.getPasswordPolicy().setMaxFailedAttempts(maxFailed.intValue());
		} else {
			// remove
			mobileConfig.getPasswordPolicy().setMaxFailedAttempts(null);
		}

		// Check for string input
		Integer maxGrace = MacOsPolicyUtils.getIntegerOrNull(mobileConfig.getPasswordPolicy().getMaxGracePeriod());

		// Check for valid value
		if (maxGrace != null && maxGrace.intValue() >= 0) {
			mobileConfig.getPasswordPolicy().setMaxGracePeriod(maxGrace.intValue());
		} else {
			// remove
			mobileConfig.getPasswordPolicy().setMaxGracePeriod(null);
		}

		// Check for string input
		Integer maxInactive = MacOsPolicyUtils.getIntegerOrNull(mobileConfig.getPasswordPolicy().getMaxInactivity());

		// Check for valid value
		if (maxInactive != null && maxInactive.intValue() > 0) {
			mobileConfig.getPasswordPolicy().setMaxInactivity(maxInactive.intValue());
		} else {
			// remove
			mobileConfig.getPasswordPolicy().setMaxInactivity(null);
		}

		// Check for string input
		Integer maxPinAge = MacOsPolicyUtils.getIntegerOrNull(mobileConfig.getPasswordPolicy().getMaxPinAgeInDays());

		// Check for valid value
		if (maxPinAge != null && maxPinAge.intValue() > 0) {
			mobileConfig.getPasswordPolicy().setMaxPinAgeInDays(maxPinAge.intValue());
		} else {
			// remove
			mobileConfig.getPasswordPolicy().setMaxPinAgeInDays(null);
		}

		// Check for string input
		Integer minComplex = MacOsPolicyUtils.getIntegerOrNull(mobileConfig.getPasswordPolicy().getMinComplexChars());

		// Check for valid value
		if (minComplex != null && minComplex.intValue() > 0) {
			mobileConfig.getPasswordPolicy().setMinComplexChars(minComplex.intValue());
		} else {
			// remove
			mobileConfig.getPasswordPolicy().setMinComplexChars(null);
		}

		// Check for string input
		Integer minLength = MacOsPolicyUtils.getIntegerOrNull(mobileConfig.getPasswordPolicy().getMinLength());

		// Check for valid value
		if (minLength != null && minLength.intValue() > 0) {
			mobileConfig.getPasswordPolicy().setMinLength(minLength.intValue());
		} else {
			// remove
			mobileConfig.getPasswordPolicy().setMinLength(null);
		}

		// Check for string input
		Integer pinHistory = MacOsPolicyUtils.getIntegerOrNull(mobileConfig.getPasswordPolicy().getPinHistory());

		// Check for valid value
		if (pinHistory != null && pinHistory.intValue() > 0) {
			mobileConfig.getPasswordPolicy().setPinHistory(pinHistory.intValue());
		} else {
			// remove
			mobileConfig.getPasswordPolicy().setPinHistory(null);
		}

		// Set the description
		MacOsPolicyUtils.setDescriptionForPasswordPolicy(mobileConfig.getPasswordPolicy());

	}

	/**
	 * General remove
	 */
	public static void removePasswordPolicy(final MacOsMobileConfig mobileConfig) {

		mobileConfig.setPasswordPolicy(null);

	}

	public List<SelectItem> getSelectablePolicyMaxGracePeriod() {
		return selectablePolicyMaxGracePeriod;
	}

	public void setSelectablePolicyMaxGracePeriod(List<SelectItem> selectablePolicyMaxGracePeriod) {
		this.selectablePolicyMaxGracePeriod = selectablePolicyMaxGracePeriod;
	}

}
