/*
 * Holds the state of a password-policy form for an Android profile and moves it to and from a
 * ProfileSectionExtended. initCodeSelectables builds the dropdown option lists, and
 * initCodeDefault resets the values. initCodeFromProfile copies a section's parameters into the
 * fields and sets which field groups are visible. onSaveCode writes the fields back under fixed
 * parameter keys, attaches a summary from getDetailsForProfileSection and stores the section in an
 * SmcProfileContainer. The passwordType code drives the form: "4" enables length and complexity
 * fields, "2" enables none, and any other code enables only the length-related ones.
 */
package com.dalvavio.mobilecontrol.server.adminui.profiles.android;

import com.dalvavio.mobilecontrol.server.adminui.util.Utilities;
import com.dalvavio.mobilecontrol.server.commons.managedobject.androidprofile.AndroidProfileType;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.androidsmc.AndroidProfileUtils;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.androidsmc.ProfileSectionExtended;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.androidsmc.SmcProfileContainer;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.enterprise.context.Dependent;
import javax.faces.model.SelectItem;

import org.jboss.logging.Logger;

/**
 * Bean for password policy
 *
 */
@Dependent
public class AndroidProfilePasswordPolicyBean implements Serializable {

	private static final long serialVersionUID = -9112745508516117907L;
	private static final Logger LOGGER = Logger.getLogger(AndroidProfilePasswordPolicyBean.class);

	// Attributes for password policy
	private boolean codeConfigured;
	/**
	 * One of the string codes "0" to "4" offered by selectablePasswordType. For "2", onSaveCode
	 * writes no limit parameters, and for "4" it also writes the complexity counts.
	 */
	private String passwordType;
	private List<SelectItem> selectablePasswordType;
	/**
	 * The limit fields hold the option values as strings. A null means unset, and
	 * setPasscodeParametersToTmpProfileSectionExtended skips it instead of writing it.
	 */
	private String passwordPolicyMinLength;
	private List<SelectItem> selectablePasswordPolicyMinLength;
	/**
	 * Holds one of the option values from selectablePasswordPolicyMaxInactivitiy, where each value
	 * is paired with an interval label, for example "60" with the one-minute label.
	 */
	private String passwordPolicyMaxInactivity;
	private List<SelectItem> selectablePasswordPolicyMaxInactivitiy;
	/**
	 * Has no option list, so any text the view binds to it is stored and saved as is.
	 */
	private String passwordPolicyExpirationTimeInDay;
	private String passwordPolicyMinLetters;
	private List<SelectItem> selectablePasswordPolicyMinLetters;
	private String passwordPolicyMinLowerCase;
	private List<SelectItem> selectablePasswordPolicyMinLowerCase;
	private String passwordPolicyMinNonLetter;
	private List<SelectItem> selectablePasswordPolicyMinNonLetter;
	private String passwordPolicyMinNumeric;
	private List<SelectItem> selectablePasswordPolicyMinNumeric;
	private String passwordPolicyMinSymbol;
	private List<SelectItem> selectablePasswordPolicyMinSymbol;
	private String passwordPolicyMinUpperCase;
	private List<SelectItem> selectablePasswordPolicyMinUpperCase;
	private String passwordPolicyMinHistoryLength;
	private List<SelectItem> selectablePasswordPolicyMinHistoryLength;
	private String passwordPolicyMaxFailedAttempts;
	private List<SelectItem> selectablePasswordPolicyMaxFailedAttempts;
	/**
	 * View flags: showCodeLength is set for every type except "2", and showCodeComplex is set only
	 * for type "4".
	 */
	private boolean showCodeLength;
	private boolean showCodeComplex;
	/**
	 * Biometric flags are written on every save, whatever the type, and survive
	 * initCodeDefault(true).
	 */
	private boolean passwordPolicyBiometricFingerPrint;
	private boolean passwordPolicyBiometricIris;
	private boolean passwordPolicyBiometricFace;
	/**
	 * Read by onSaveCode to pick between the plain and the Knox section name and title.
	 */
	private AndroidProfileType androidProfileType;
	

	/**
	 * Initialize password default code
	 * @param initCallFromSaveMethod
	 */
	public void initCodeDefault(boolean initCallFromSaveMethod) {
		LOGGER.debug("initCodeDefault()");
		// With type "2" and every limit null, a later getDetailsForProfileSection call shows only
		// the type label. The visibility flags are turned off to match.
		passwordType = "2";
		showCodeLength = false;
		showCodeComplex = false;
		passwordPolicyMinLength = null;
		passwordPolicyMaxInactivity = null;
		passwordPolicyExpirationTimeInDay = null;
		passwordPolicyMinLetters = null;
		passwordPolicyMinLowerCase = null;
		passwordPolicyMinNonLetter = null;
		passwordPolicyMinNumeric = null;
		passwordPolicyMinSymbol = null;
		passwordPolicyMinUpperCase = null;
		passwordPolicyMinHistoryLength = null;
		passwordPolicyMaxFailedAttempts = null;

		// Biometric settings are kept when called from save
		if ( ! initCallFromSaveMethod ) {
			// A fresh form, which is any call not coming from save, also clears the biometric
			// choices.
			passwordPolicyBiometricFingerPrint = false;
			passwordPolicyBiometricIris = false;
			passwordPolicyBiometricFace = false;
		}
	}

	/**
	 * Initialize password selectables
	 */
	public void initCodeSelectables() {
		LOGGER.debug("initCodeSelectables()");
		// Option values are the same codes stored in passwordType. The list order 2, 3, 1, 0, 4
		// sets the display order, so "any" comes first.
		selectablePasswordType = new ArrayList<>();
		selectablePasswordType.add(new SelectItem("2", Utilities.getLocalizedMessage("config_android_editConfiguration_code_typeAny")));
		selectablePasswordType.add(new SelectItem("3", Utilities.getLocalizedMessage("config_android_editConfiguration_code_typeAlphabetic")));
		selectablePasswordType.add(new SelectItem("1", Utilities.getLocalizedMessage("config_android_editConfiguration_code_typePin")));
		selectablePasswordType.add(new SelectItem("0", Utilities.getLocalizedMessage("config_android_editConfiguration_code_typeAlphanumeric")));
		selectablePasswordType.add(new SelectItem("4", Utilities.getLocalizedMessage("config_android_editConfiguration_code_typeComplex")));
		selectablePasswordPolicyMinLength = new ArrayList<>();
		// Minimum length runs from 4 to 16 inclusive, which gives 13 options whose value and label
		// are the same number.
		for (int i = 4; i <= 16; i++) {
			selectablePasswordPolicyMinLength.add(new SelectItem(String.valueOf(i), String.valueOf(i)));
		}
		selectablePasswordPolicyMaxInactivitiy = new ArrayList<>();
		// Eleven fixed choices whose labels come from localized interval keys.
		selectablePasswordPolicyMaxInactivitiy.add(new SelectItem("15", Utilities.getLocalizedMessage("general_interval_15seconds")));
		selectablePasswordPolicyMaxInactivitiy.add(new SelectItem("30", Utilities.getLocalizedMessage("general_interval_30seconds")));
		selectablePasswordPolicyMaxInactivitiy.add(new SelectItem("60", Utilities.getLocalizedMessage("general_interval_1minute")));
		selectablePasswordPolicyMaxInactivitiy.add(new SelectItem("120", Utilities.getLocalizedMessage("general_interval_2minutes")));
		selectablePasswordPolicyMaxInactivitiy.add(new SelectItem("180", Utilities.getLocalizedMessage("general_interval_3minutes")));
		selectablePasswordPolicyMaxInactivitiy.add(new SelectItem("240", Utilities.getLocalizedMessage("general_interval_4minutes")));
		selectablePasswordPolicyMaxInactivitiy.add(new SelectItem("300", Utilities.getLocalizedMessage("general_interval_5minutes")));
		selectablePasswordPolicyMaxInactivitiy.add(new SelectItem("600", Utilities.getLocalizedMessage("general_interval_10minutes")));
		selectablePasswordPolicyMaxInactivitiy.add(new SelectItem("900", Utilities.getLocalizedMessage("general_interval_15minutes")));
		selectablePasswordPolicyMaxInactivitiy.add(new SelectItem("1800", Utilities.getLocalizedMessage("general_interval_30minutes")));
		selectablePasswordPolicyMaxInactivitiy.add(new SelectItem("3600", Utilities.getLocalizedMessage("general_interval_1hour")));
		selectablePasswordPolicyMaxFailedAttempts = new ArrayList<>();
		// Failed-attempt limit runs from 4 to 10 inclusive, which gives 7 options.
		for (int i = 4; i <= 10; i++) {
			selectablePasswordPolicyMaxFailedAttempts.add(new SelectItem(String.valueOf(i), String.valueOf(i)));
		}
		selectablePasswordPolicyMinLetters = new ArrayList<>();
		selectablePasswordPolicyMinHistoryLength = new ArrayList<>();
		// Letters and history length share the range 1 to 10, but each list gets its own
		// SelectItem objects.
		for (int i = 1; i <= 10; i++) {
			selectablePasswordPolicyMinLetters.add(new SelectItem(String.valueOf(i), String.valueOf(i)));
			selectablePasswordPolicyMinHistoryLength.add(new SelectItem(String.valueOf(i), String.valueOf(i)));
		}
		selectablePasswordPolicyMinLowerCase = new ArrayList<>();
		selectablePasswordPolicyMinUpperCase = new ArrayList<>();
		selectablePasswordPolicyMinNonLetter = new ArrayList<>();
		selectablePasswordPolicyMinNumeric = new ArrayList<>();
		selectablePasswordPolicyMinSymbol = new ArrayList<>();
		// The five character-class lists run from 1 to 5, and one SelectItem instance is added to
		// all five lists. Changing an item through one list therefore changes it in the others.
		for (int i = 1; i <= 5; i++) {
			String val = String.valueOf(i);
			SelectItem item = new SelectItem(val, val);
			selectablePasswordPolicyMinLowerCase.add(item);
			selectablePasswordPolicyMinUpperCase.add(item);
			selectablePasswordPolicyMinNonLetter.add(item);
			selectablePasswordPolicyMinNumeric.add(item);
			selectablePasswordPolicyMinSymbol.add(item);
		}
	}

	/**
	 * Initialize code from profile
	 * @param pse ProfileSectionExtended
	 * @return ProfileSectionExtended
	 */
	protected ProfileSectionExtended initCodeFromProfile(ProfileSectionExtended pse) {
		LOGGER.debug("initCodeFromProfile()");

		// Set password
		if (pse.getParameter("complexity") != null) {
			// complexity
			passwordType = pse.getParameterValue("complexity");

			// Show all fields
			if ("4".equals(passwordType)) {
				showCodeLength = true;
				showCodeComplex = true;
			}
			// Show only the length
			else if (!"2".equals(passwordType)) {
				showCodeLength = true;
			}
		}

		// Init passcode section
		initPasscodeFromTmpProfileSectionExtended(pse);

		// Returns the same object it received, with no changes made to it.
		return pse;
	}

	/**
	 * Init password fields from tmp profile section extended
	 * @param pse ProfileSectionExtended
	 */
	void initPasscodeFromTmpProfileSectionExtended(ProfileSectionExtended pse) {
		// Each field is overwritten only when its parameter exists, so a missing key leaves the
		// prior value in place. Values are copied as raw strings without checking them against the
		// option lists.
		if (pse.getParameter("expirationTimeout") != null) {
			passwordPolicyExpirationTimeInDay = pse.getParameterValue("expirationTimeout");
		}
		if (pse.getParameter("historyLength") != null) {
			passwordPolicyMinHistoryLength = pse.getParameterValue("historyLength");
		}
		if (pse.getParameter("maximumTimeToLock") != null) {
			passwordPolicyMaxInactivity = pse.getParameterValue("maximumTimeToLock");
		}
		if (pse.getParameter("minimumLength") != null) {
			passwordPolicyMinLength = pse.getParameterValue("minimumLength");
		}
		if (pse.getParameter("minimumLetters") != null) {
			passwordPolicyMinLetters = pse.getParameterValue("minimumLetters");
		}
		if (pse.getParameter("minimumLowerCase") != null) {
			passwordPolicyMinLowerCase = pse.getParameterValue("minimumLowerCase");
		}
		if (pse.getParameter("minimumNonLetter") != null) {
			passwordPolicyMinNonLetter = pse.getParameterValue("minimumNonLetter");
		}
		if (pse.getParameter("minimumNumeric") != null) {
			passwordPolicyMinNumeric = pse.getParameterValue("minimumNumeric");
		}
		if (pse.getParameter("minimumSymbols") != null) {
			passwordPolicyMinSymbol = pse.getParameterValue("minimumSymbols");
		}
		if (pse.getParameter("minimumUpperCase") != null) {
			passwordPolicyMinUpperCase = pse.getParameterValue("minimumUpperCase");
		}
		if (pse.getParameter("deviceWipeThreshold") != null) {
			passwordPolicyMaxFailedAttempts = pse.getParameterValue("deviceWipeThreshold");
		}
		if (pse.getParameter("biometricFingerPrint") != null) {
			// Boolean.parseBoolean yields true only for "true" in any letter case. Any other text
			// gives false.
			passwordPolicyBiometricFingerPrint = Boolean.parseBoolean(pse.getParameterValue("biometricFingerPrint"));
		}
		if (pse.getParameter("biometricIris") != null) {
			passwordPolicyBiometricIris = Boolean.parseBoolean(pse.getParameterValue("biometricIris"));
		}
		if (pse.getParameter("biometricFace") != null) {
			passwordPolicyBiometricFace = Boolean.parseBoolean(pse.getParameterValue("biometricFace"));
		}
	}

	/**
	 * Set password fields to tmp profile section
	 * @param profileSection ProfileSectionExtended
	 * @param smcProfileContainer SmcProfileContainer
	 * @return ProfileSectionExtended
	 */
	public ProfileSectionExtended onSaveCode(ProfileSectionExtended profileSection, SmcProfileContainer smcProfileContainer) {
		LOGGER.debug("onSaveCode()");
		//create temporary profile section extended
		ProfileSectionExtended pse = profileSection;
		String sectionName = "passwordPolicy";
		String name = "SMC Password Policy";
		// A container profile type routes the data to the Knox section name and title instead of
		// the plain ones.
		if(AndroidProfileUtils.isContainerProfile(androidProfileType)) {
			sectionName = "passwordPolicyKnox";
			name = "SMC Knox Password Policy";
		}
		// The section passed in is replaced by the one this helper returns, and all later writes
		// go to that returned object.
		pse = AndroidProfileUtils.prepareTmpProfileSectionExtendedForPasscode(profileSection, sectionName, name);
		//add parameters to tmp profile section extended
		
		pse.addParameter("complexity", passwordType);
		// The type and the three biometric flags are written for every type, including "2".
		pse.addParameter("biometricFingerPrint", String.valueOf(passwordPolicyBiometricFingerPrint));
		pse.addParameter("biometricIris", String.valueOf(passwordPolicyBiometricIris));
		pse.addParameter("biometricFace", String.valueOf(passwordPolicyBiometricFace));
		// For any type other than "2", the limits are written. For "2", the form fields are reset
		// while the biometrics are kept. A type of "2" with min length "8" therefore saves only
		// the complexity and biometric parameters, and the fields come back to null.
		if ( ! "2".equals(passwordType)) {
			setPasscodeParametersToTmpProfileSectionExtended(pse);

		} else {
			initCodeDefault(true);
		}
		//add parameters to final ProfileSectionExtended in smc-section

		pse.setSectionName(Utilities.getLocalizedMessage("config_android_editConfiguration_generalCode"));
		// The summary is built after any reset above, so for type "2" it contains only the type
		// label.
		pse.setDetails(getDetailsForProfileSection());
		smcProfileContainer.addOrReplaceProfileSectionExtended(pse);

		// Show info in view
		codeConfigured = true;

		return pse;
	}

	/**
	 * Set password fields to tmp profile section
	 * @param pse ProfileSectionExtended
	 */
	protected void setPasscodeParametersToTmpProfileSectionExtended(ProfileSectionExtended pse) {

		// Text fields
		if (passwordPolicyExpirationTimeInDay != null) {
			// Null fields are skipped rather than written as empty parameters, so any value the
			// prepared section already holds for that key stays.
			pse.addParameter("expirationTimeout", passwordPolicyExpirationTimeInDay);
		}
		if (passwordPolicyMinHistoryLength != null) {
			pse.addParameter("historyLength", passwordPolicyMinHistoryLength);
		}
		if (passwordPolicyMaxInactivity != null) {
			pse.addParameter("maximumTimeToLock", passwordPolicyMaxInactivity);
		}
		if (passwordPolicyMinLength != null) {
			pse.addParameter("minimumLength", passwordPolicyMinLength);
		}
		if (passwordPolicyMaxFailedAttempts != null) {
			pse.addParameter("deviceWipeThreshold", passwordPolicyMaxFailedAttempts);
		}

		// Complexity fields only for complex passwords, otherwise remove old values
		if ("4".equals(passwordType)) {
			// Inside the type "4" branch, each count is written only when it is set.
			if (passwordPolicyMinLetters != null) {
				pse.addParameter("minimumLetters", passwordPolicyMinLetters);
			}
			if (passwordPolicyMinLowerCase != null) {
				pse.addParameter("minimumLowerCase", passwordPolicyMinLowerCase);
			}
			if (passwordPolicyMinNonLetter != null) {
				pse.addParameter("minimumNonLetter", passwordPolicyMinNonLetter);
			}
			if (passwordPolicyMinNumeric != null) {
				pse.addParameter("minimumNumeric", passwordPolicyMinNumeric);
			}
			if (passwordPolicyMinSymbol != null) {
				pse.addParameter("minimumSymbols", passwordPolicyMinSymbol);
			}
			if (passwordPolicyMinUpperCase != null) {
				pse.addParameter("minimumUpperCase", passwordPolicyMinUpperCase);
			}
		} else {
			// For types other than "4", the six complexity keys are removed by name from the
			// section's parameters. For example, a change from "4" to "1" drops an earlier
			// minimumSymbols value.
			pse.getSection().getParameters().remove("minimumLetters");
			pse.getSection().getParameters().remove("minimumLowerCase");
			pse.getSection().getParameters().remove("minimumNonLetter");
			pse.getSection().getParameters().remove("minimumNumeric");
			pse.getSection().getParameters().remove("minimumSymbols");
			pse.getSection().getParameters().remove("minimumUpperCase");
		}
	}

	/**
	 * Maps the code to its localized label, for example "1" to the PIN label. An unknown number
	 * yields "". Integer.parseInt throws NumberFormatException when the text is null or not
	 * numeric.
	 */
	private String getPasswordDetailType(String type){
		int passwordTypeInt = Integer.parseInt(type);
		String passwordTypeDetail = "";
		switch (passwordTypeInt) {
			case 0:
				passwordTypeDetail = Utilities.getLocalizedMessage("config_android_editConfiguration_code_typeAlphanumeric");
				break;
			case 1:
				passwordTypeDetail = Utilities.getLocalizedMessage("config_android_editConfiguration_code_typePin");
				break;
			case 2:
				passwordTypeDetail = Utilities.getLocalizedMessage("config_android_editConfiguration_code_typeAny");
				break;
			case 3:
				passwordTypeDetail = Utilities.getLocalizedMessage("config_android_editConfiguration_code_typeAlphabetic");
				break;
			case 4:
				passwordTypeDetail = Utilities.getLocalizedMessage("config_android_editConfiguration_code_typeComplex");
				break;
			default:
				break;
		}
		return passwordTypeDetail;
	}

	/**
	 * Get details for profile section to show details in profile list
	 * @return details
	 */
	public String getDetailsForProfileSection(){
		// Builds text of the form "<type heading> <type label>, <min-length heading> 6,
		// <max-failed heading> 5". The failed-attempt part appears only when a minimum length is
		// also set and the value is not "0".
		StringBuilder details = new StringBuilder();
		details.append(Utilities.getLocalizedMessage("config_android_editConfiguration_code_type")).append(" ");
		details.append(getPasswordDetailType(this.passwordType));

		if(this.passwordPolicyMinLength != null){
			details.append(", " + Utilities.getLocalizedMessage("config_android_editConfiguration_code_minimumPasscodeLength")
					   + " " + this.passwordPolicyMinLength);
		}

		if(this.passwordPolicyMinLength != null && this.passwordPolicyMaxFailedAttempts != null
		        && !"0".equals(this.passwordPolicyMaxFailedAttempts)) {
			details.append(", " + Utilities.getLocalizedMessage("config_android_editConfiguration_code_passwordPolicyMaxFailedAttempts")
						   + " " + this.passwordPolicyMaxFailedAttempts);
		}
		return details.toString();
	}

	//##################################################################################################################
	//## Get and set methods
	//##################################################################################################################

	
	/**
	 * On change for password type
	 * @return null
	 */
	public String onChangeCodeType() {
		// Gives the same flag mapping as initCodeFromProfile, but clears both flags first so that
		// an earlier "4" does not leave the complexity fields visible.
		LOGGER.debug("onChangeCodeType()");

		// Hide all fields first
		showCodeLength = false;
		showCodeComplex = false;
		// Show all fields
		if ("4".equals(passwordType)) {
			showCodeLength = true;
			showCodeComplex = true;
		}
		// Show only the length
		else if (!"2".equals(passwordType)) {
			showCodeLength = true;
		}

		// A null return from a JSF action keeps the user on the current view.
		return null;
	}
	
	public String getPasswordPolicyMinLength() {
		return passwordPolicyMinLength;
	}

	public void setPasswordPolicyMinLength(String passwordPolicyMinLength) {
		this.passwordPolicyMinLength = passwordPolicyMinLength;
	}

	public String getPasswordPolicyMaxInactivity() {
		return passwordPolicyMaxInactivity;
	}

	public void setPasswordPolicyMaxInactivity(String passwordPolicyMaxInactivity) {
		this.passwordPolicyMaxInactivity = passwordPolicyMaxInactivity;
	}

	public String getPasswordPolicyExpirationTimeInDay() {
		return passwordPolicyExpirationTimeInDay;
	}

	public void setPasswordPolicyExpirationTimeInDay(String passwordPolicyExpirationTimeInDay) {
		this.passwordPolicyExpirationTimeInDay = passwordPolicyExpirationTimeInDay;
	}

	public String getPasswordPolicyMinLetters() {
		return passwordPolicyMinLetters;
	}

	public void setPasswordPolicyMinLetters(String passwordPolicyMinLetters) {
		this.passwordPolicyMinLetters = passwordPolicyMinLetters;
	}

	public String getPasswordPolicyMinLowerCase() {
		return passwordPolicyMinLowerCase;
	}

	public void setPasswordPolicyMinLowerCase(String passwordPolicyMinLowerCase) {
		this.passwordPolicyMinLowerCase = passwordPolicyMinLowerCase;
	}

	public String getPasswordPolicyMinNonLetter() {
		return passwordPolicyMinNonLetter;
	}

	public void setPasswordPolicyMinNonLetter(String passwordPolicyMinNonLetter) {
		this.passwordPolicyMinNonLetter = passwordPolicyMinNonLetter;
	}

	public String getPasswordPolicyMinNumeric() {
		return passwordPolicyMinNumeric;
	}

	public void setPasswordPolicyMinNumeric(String passwordPolicyMinNumeric) {
		this.passwordPolicyMinNumeric = passwordPolicyMinNumeric;
	}

	public String getPasswordPolicyMinSymbol() {
		return passwordPolicyMinSymbol;
	}

	public void setPasswordPolicyMinSymbol(String passwordPolicyMinSymbol) {
		this.passwordPolicyMinSymbol = passwordPolicyMinSymbol;
	}

	public String getPasswordPolicyMinUpperCase() {
		return passwordPolicyMinUpperCase;
	}

	public void setPasswordPolicyMinUpperCase(String passwordPolicyMinUpperCase) {
		this.passwordPolicyMinUpperCase = passwordPolicyMinUpperCase;
	}

	public String getPasswordPolicyMinHistoryLength() {
		return passwordPolicyMinHistoryLength;
	}

	public void setPasswordPolicyMinHistoryLength(String passwordPolicyMinHistoryLength) {
		this.passwordPolicyMinHistoryLength = passwordPolicyMinHistoryLength;
	}

	public String getPasswordPolicyMaxFailedAttempts() {
		return passwordPolicyMaxFailedAttempts;
	}

	public void setPasswordPolicyMaxFailedAttempts(String passwordPolicyMaxFailedAttempts) {
		this.passwordPolicyMaxFailedAttempts = passwordPolicyMaxFailedAttempts;
	}

	public String getPasswordType() {
		return passwordType;
	}

	/**
	 * Only stores the code. The visibility flags change only through onChangeCodeType or
	 * initCodeFromProfile.
	 */
	public void setPasswordType(String passwordType) {
		this.passwordType = passwordType;
	}

	/**
	 * Stays null until initCodeSelectables has run, and the same holds for every option-list
	 * getter.
	 */
	public List<SelectItem> getSelectablePasswordType() {
		return selectablePasswordType;
	}

	public void setSelectablePasswordType(List<SelectItem> selectablePasswordType) {
		this.selectablePasswordType = selectablePasswordType;
	}

	public List<SelectItem> getSelectablePasswordPolicyMinLength() {
		return selectablePasswordPolicyMinLength;
	}

	public void setSelectablePasswordPolicyMinLength(List<SelectItem> selectablePasswordPolicyMinLength) {
		this.selectablePasswordPolicyMinLength = selectablePasswordPolicyMinLength;
	}

	public List<SelectItem> getSelectablePasswordPolicyMaxInactivitiy() {
		return selectablePasswordPolicyMaxInactivitiy;
	}

	public void setSelectablePasswordPolicyMaxInactivitiy(List<SelectItem> selectablePasswordPolicyMaxInactivitiy) {
		this.selectablePasswordPolicyMaxInactivitiy = selectablePasswordPolicyMaxInactivitiy;
	}

	public List<SelectItem> getSelectablePasswordPolicyMinLetters() {
		return selectablePasswordPolicyMinLetters;
	}

	public void setSelectablePasswordPolicyMinLetters(List<SelectItem> selectablePasswordPolicyMinLetters) {
		this.selectablePasswordPolicyMinLetters = selectablePasswordPolicyMinLetters;
	}

	public List<SelectItem> getSelectablePasswordPolicyMinLowerCase() {
		return selectablePasswordPolicyMinLowerCase;
	}

	public void setSelectablePasswordPolicyMinLowerCase(List<SelectItem> selectablePasswordPolicyMinLowerCase) {
		this.selectablePasswordPolicyMinLowerCase = selectablePasswordPolicyMinLowerCase;
	}

	public List<SelectItem> getSelectablePasswordPolicyMinNonLetter() {
		return selectablePasswordPolicyMinNonLetter;
	}

	public void setSelectablePasswordPolicyMinNonLetter(List<SelectItem> selectablePasswordPolicyMinNonLetter) {
		this.selectablePasswordPolicyMinNonLetter = selectablePasswordPolicyMinNonLetter;
	}

	public List<SelectItem> getSelectablePasswordPolicyMinNumeric() {
		return selectablePasswordPolicyMinNumeric;
	}

	public void setSelectablePasswordPolicyMinNumeric(List<SelectItem> selectablePasswordPolicyMinNumeric) {
		this.selectablePasswordPolicyMinNumeric = selectablePasswordPolicyMinNumeric;
	}

	public List<SelectItem> getSelectablePasswordPolicyMinSymbol() {
		return selectablePasswordPolicyMinSymbol;
	}

	public void setSelectablePasswordPolicyMinSymbol(List<SelectItem> selectablePasswordPolicyMinSymbol) {
		this.selectablePasswordPolicyMinSymbol = selectablePasswordPolicyMinSymbol;
	}

	public List<SelectItem> getSelectablePasswordPolicyMinUpperCase() {
		return selectablePasswordPolicyMinUpperCase;
	}

	public void setSelectablePasswordPolicyMinUpperCase(List<SelectItem> selectablePasswordPolicyMinUpperCase) {
		this.selectablePasswordPolicyMinUpperCase = selectablePasswordPolicyMinUpperCase;
	}

	public List<SelectItem> getSelectablePasswordPolicyMinHistoryLength() {
		return selectablePasswordPolicyMinHistoryLength;
	}

	public void setSelectablePasswordPolicyMinHistoryLength(List<SelectItem> selectablePasswordPolicyMinHistoryLength) {
		this.selectablePasswordPolicyMinHistoryLength = selectablePasswordPolicyMinHistoryLength;
	}

	public List<SelectItem> getSelectablePasswordPolicyMaxFailedAttempts() {
		return selectablePasswordPolicyMaxFailedAttempts;
	}

	public void setSelectablePasswordPolicyMaxFailedAttempts(List<SelectItem> selectablePasswordPolicyMaxFailedAttempts) {
		this.selectablePasswordPolicyMaxFailedAttempts = selectablePasswordPolicyMaxFailedAttempts;
	}

	/**
	 * Drives whether the length-related inputs are shown. It is true for every type except "2".
	 */
	public boolean isShowCodeLength() {
		return showCodeLength;
	}

	public void setShowCodeLength(boolean showCodeLength) {
		this.showCodeLength = showCodeLength;
	}

	public boolean isShowCodeComplex() {
		return showCodeComplex;
	}

	public void setShowCodeComplex(boolean showCodeComplex) {
		this.showCodeComplex = showCodeComplex;
	}

	/**
	 * True after any onSaveCode call on this instance.
	 */
	public boolean isCodeConfigured() {
		return codeConfigured;
	}

	public void setCodeConfigured(boolean codeConfigured) {
		this.codeConfigured = codeConfigured;
	}

	/**
	 * The biometric getters report the form state, which initCodeFromProfile sets from the saved
	 * "true" or "false" text.
	 */
	public boolean isPasswordPolicyBiometricFingerPrint() {
		return passwordPolicyBiometricFingerPrint;
	}

	public void setPasswordPolicyBiometricFingerPrint(boolean passwordPolicyBiometricFingerPrint) {
		this.passwordPolicyBiometricFingerPrint = passwordPolicyBiometricFingerPrint;
	}

	public boolean isPasswordPolicyBiometricIris() {
		return passwordPolicyBiometricIris;
	}

	public void setPasswordPolicyBiometricIris(boolean passwordPolicyBiometricIris) {
		this.passwordPolicyBiometricIris = passwordPolicyBiometricIris;
	}

	public boolean isPasswordPolicyBiometricFace() {
		return passwordPolicyBiometricFace;
	}

	public void setPasswordPolicyBiometricFace(boolean passwordPolicyBiometricFace) {
		this.passwordPolicyBiometricFace = passwordPolicyBiometricFace;
	}

	public AndroidProfileType getAndroidProfileType() {
		return androidProfileType;
	}

	/**
	 * onSaveCode reads this value to choose between the Knox and the plain section.
	 */
	public void setAndroidProfileType(AndroidProfileType androidProfileType) {
		this.androidProfileType = androidProfileType;
	}

}
