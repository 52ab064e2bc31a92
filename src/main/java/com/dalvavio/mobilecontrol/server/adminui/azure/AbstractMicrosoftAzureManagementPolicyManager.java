/*
 * Backs an admin page that shows, edits or creates a Microsoft app protection policy through the
 * Graph API, and subclasses supply the platform-specific policy object. A page instance first runs
 * initAndValidate, which checks the session and the user's rights, sets edit or create mode and
 * fills the dropdown option lists. Time fields are held in the form as plain numbers. They are
 * turned into ISO-8601 duration strings just before a save, and turned back if the save fails so
 * the form can be shown again. Graph API failures are logged and shown as faces messages, and a
 * failed load also navigates back to the policy list.
 */
package com.dalvavio.mobilecontrol.server.adminui.azure;

import com.dalvavio.mobilecontrol.server.adminui.facescontext.FacesContextService;
import com.dalvavio.mobilecontrol.server.adminui.locale.LocaleChanger;
import com.dalvavio.mobilecontrol.server.adminui.util.SecurityUtilities;
import com.dalvavio.mobilecontrol.server.adminui.util.Utilities;
import com.dalvavio.mobilecontrol.server.commons.azure.MicrosoftGraphAPI;
import com.dalvavio.mobilecontrol.server.commons.azure.entities.TargetedManagedAppProtection;
import com.dalvavio.mobilecontrol.server.commons.exception.MicrosoftGraphApiException;
import com.dalvavio.mobilecontrol.server.commons.exception.MicrosoftGraphApiThrottlingException;
import com.dalvavio.mobilecontrol.server.session.SessionInformation;
import com.dalvavio.mobilecontrol.server.session.SessionParams;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.faces.application.FacesMessage;
import javax.faces.model.SelectItem;
import javax.inject.Inject;

import org.jboss.logging.Logger;

/**
 * Subclasses supply init, initDefaultValues, loadPolicy and onSavePolicy. The Android subclass
 * calls initAndValidate from init and stops at once when it returns false.
 */
public abstract class AbstractMicrosoftAzureManagementPolicyManager implements Serializable {

    private static final long serialVersionUID = 2714011030922128617L;
    protected static final Logger LOGGER = Logger.getLogger(AbstractMicrosoftAzureManagementPolicyManager.class);

    protected static final String COULD_NOT_LOAD_POLICY = "could not load azure policy for ";
    protected static final String COULD_NOT_SAVE_POLICY = "could not save azure policy for ";

    @Inject
    protected MicrosoftAzureSessionBean azureSession;
    @Inject
    protected MicrosoftGraphAPI graphApi;
    @Inject
    protected SessionInformation sessionInformation;
    @Inject
    protected SessionParams params;
    @Inject
    protected FacesContextService facesContextService;
    @Inject
    protected LocaleChanger localeChanger;

    protected TargetedManagedAppProtection tmpPolicy;

    /**
     * True while the form may be changed. It is set by initAndValidate from the request parameters
     * or by onSwitchToEditMode, and checkSave requires it.
     */
    protected boolean editMode;
    /**
     * True only when the request asked to create a new policy and the user held the create right;
     * the Android subclass then builds a new policy instead of loading one.
     */
    protected boolean createNewParam;

    /**
     * Option lists for the form's dropdowns, built by initSelectables; each item pairs the raw
     * value sent to the Graph API with a localized label.
     */
    protected List<SelectItem> selectableAllowedOutboundDataTransferDestinations;
    protected List<SelectItem> selectableAllowedDataStorageLocations;
    protected List<SelectItem> selectableAllowedOutboundClipboardSharingLevel;
    protected List<SelectItem> selectableMinimumPinLength;
    protected List<SelectItem> selectableAppDataEncryptionType;
    protected List<SelectItem> selectablePinCharacterSet;

    /**
     * Returns true when the page may be shown. Checks run in this order: the session, a locale
     * refresh, rejection of the isMtaWorkingInMtaAccount case, then the right for the requested
     * mode. Each rejection after the session check logs, queues an error message and navigates
     * away before returning false.
     */
    public boolean initAndValidate() {
        LOGGER.debug("initAndValidate()");

        if (!azureSession.checkSession()) {
            return false;
        }

        localeChanger.changeLocale(localeChanger.getCurrentLocale());

        if (sessionInformation.isMtaWorkingInMtaAccount()) {
            LOGGER.error("user has insufficient rights. rejecting access.");
            Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
            Utilities.navigateToPage("/content/index.xhtml");
            return false;
        }

        // Create mode needs the create right and forces edit mode. Otherwise the
        // smc_param_editMode parameter picks edit or show mode, and each mode is checked against
        // its own right.
        if (params.getParamAsBoolean("smc_param_createNew")) {
            if (!SecurityUtilities.hasUserSufficientRights("MS_AZURE_MAM_POLICY_CREATE", true)) {
                LOGGER.error("user has insufficient rights. could not start policy creation mode.");
                Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
                Utilities.navigateToPage("/content/azure/mam/listMamPolicies.xhtml");
                return false;
            } else {
                createNewParam = true;
                editMode = true;
            }
        } else {
            editMode = params.getParamAsBoolean("smc_param_editMode");
            if (editMode && !SecurityUtilities.hasUserSufficientRights("MS_AZURE_MAM_POLICY_UPDATE", true)) {
                LOGGER.error("user has insufficient rights. could not start policy edit mode.");
                Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
                Utilities.navigateToPage("/content/azure/mam/listMamPolicies.xhtml");
                return false;
            } else if (!editMode && !SecurityUtilities.hasUserSufficientRights("MS_AZURE_MAM_POLICY_SHOW", true)) {
                LOGGER.error("user has insufficient rights. could not start policy show mode.");
                Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
                Utilities.navigateToPage("/content/azure/mam/listMamPolicies.xhtml");
                return false;
            }
        }

        // Option lists are built only once every check has passed, so on a rejected page they stay
        // null.
        initSelectables();

        return true;
    }

    /**
     * Replaces each list with a new one, so a second call swaps the items rather than appending
     * duplicates.
     */
    protected void initSelectables() {
        selectableAllowedOutboundDataTransferDestinations = new ArrayList<>();
        selectableAllowedOutboundDataTransferDestinations.add(new SelectItem("managedApps", Utilities.getLocalizedMessage("microsoft_azure_policy_app_type_managedApps")));
        selectableAllowedOutboundDataTransferDestinations.add(new SelectItem("allApps", Utilities.getLocalizedMessage("microsoft_azure_policy_app_type_allApps")));
        selectableAllowedOutboundDataTransferDestinations.add(new SelectItem("none", Utilities.getLocalizedMessage("microsoft_azure_policy_app_type_none")));

        selectableAllowedDataStorageLocations = new ArrayList<>();
        selectableAllowedDataStorageLocations.add(new SelectItem("oneDriveForBusiness", Utilities.getLocalizedMessage("microsoft_azure_policy_data_storage_oneDriveForBusiness")));
        selectableAllowedDataStorageLocations.add(new SelectItem("sharePoint", Utilities.getLocalizedMessage("microsoft_azure_policy_data_storage_sharePoint")));
        selectableAllowedDataStorageLocations.add(new SelectItem("localStorage", Utilities.getLocalizedMessage("microsoft_azure_policy_data_storage_localStorage")));

        selectableAllowedOutboundClipboardSharingLevel = new ArrayList<>();
        selectableAllowedOutboundClipboardSharingLevel.add(new SelectItem("blocked", Utilities.getLocalizedMessage("microsoft_azure_policy_app_type_blocked")));
        selectableAllowedOutboundClipboardSharingLevel.add(new SelectItem("managedApps", Utilities.getLocalizedMessage("microsoft_azure_policy_app_type_managedApps")));
        selectableAllowedOutboundClipboardSharingLevel.add(new SelectItem("managedAppsWithPasteIn", Utilities.getLocalizedMessage("microsoft_azure_policy_app_type_managedAppsWithPasteIn")));
        selectableAllowedOutboundClipboardSharingLevel.add(new SelectItem("allApps", Utilities.getLocalizedMessage("microsoft_azure_policy_app_type_allApps")));

        // Minimum PIN lengths are offered as even values from 4 to 16, stored as Integer values
        // with the number as the label.
        selectableMinimumPinLength = new ArrayList<>();
        selectableMinimumPinLength.add(new SelectItem(4, "4"));
        selectableMinimumPinLength.add(new SelectItem(6, "6"));
        selectableMinimumPinLength.add(new SelectItem(8, "8"));
        selectableMinimumPinLength.add(new SelectItem(10, "10"));
        selectableMinimumPinLength.add(new SelectItem(12, "12"));
        selectableMinimumPinLength.add(new SelectItem(14, "14"));
        selectableMinimumPinLength.add(new SelectItem(16, "16"));

        selectableAppDataEncryptionType = new ArrayList<>();
        selectableAppDataEncryptionType.add(new SelectItem("whenDeviceLocked", Utilities.getLocalizedMessage("microsoft_azure_policy_data_encryption_type_whenDeviceLocked")));
        selectableAppDataEncryptionType.add(new SelectItem("whenDeviceLockedExceptOpenFiles", Utilities.getLocalizedMessage("microsoft_azure_policy_data_encryption_type_whenDeviceLockedExceptOpenFiles")));
        selectableAppDataEncryptionType.add(new SelectItem("afterDeviceRestart", Utilities.getLocalizedMessage("microsoft_azure_policy_data_encryption_type_afterDeviceRestart")));
        selectableAppDataEncryptionType.add(new SelectItem("useDeviceSettings", Utilities.getLocalizedMessage("microsoft_azure_policy_data_encryption_type_useDeviceSettings")));

        selectablePinCharacterSet = new ArrayList<>();
        selectablePinCharacterSet.add(new SelectItem("numeric", Utilities.getLocalizedMessage("microsoft_azure_policy_pin_character_set_numeric")));
        selectablePinCharacterSet.add(new SelectItem("alphanumericAndSymbol", Utilities.getLocalizedMessage("microsoft_azure_policy_pin_character_set_alphanumericAndSymbol")));
    }

    public abstract void init();

    protected abstract void initDefaultValues();

    protected abstract void loadPolicy(String policyId);

    public abstract String onSavePolicy();

    /**
     * Returns the list page with a redirect; nothing is written here, so unsaved form changes are
     * dropped.
     */
    public String onCancel() {
        LOGGER.debug("onCancel(");
        return "/content/azure/mam/listMamPolicies.xhtml?faces-redirect=true";
    }

    /**
     * The empty outcome keeps the user on the current view whether or not the switch is allowed;
     * only a permitted call sets editMode.
     */
    public String onSwitchToEditMode() {
        LOGGER.debug("onSwitchToEditMode()");
        if (!checkSwitchToEditMode(false)) {
            return "";
        }
        editMode = true;
        return "";
    }

    /**
     * True only when the user has the update right and the page is not already in edit mode. If
     * methodCallByUi is false, a refusal also calls rejectRequest; if it is true, the result is
     * only returned.
     */
    public boolean checkSwitchToEditMode(boolean methodCallByUi) {
        boolean status = SecurityUtilities.hasUserSufficientRights("MS_AZURE_MAM_POLICY_UPDATE") && !editMode;
        if (!status && !methodCallByUi) {
            SecurityUtilities.rejectRequest();
        }
        return status;
    }

    /**
     * Calculates the time string in the format PnDTnHnM for minutes
     *
     * @param minutes the minutes as string
     * @return formatted string
     */
    protected String calcMinutesToDaysHoursMinutes(String minutes) {
        StringBuilder sb = new StringBuilder();
        try {
            // A null or non-numeric input throws here, before "P" is appended; the catch logs it
            // and an empty string is returned. Example: 1590 gives 1 day (1590/1440), 2 hours
            // (1590/60 % 24 = 2) and 30 minutes, so "P1DT2H30M"; 720 gives "PT12H"; 0 gives just
            // "P".
            int time = Integer.parseInt(minutes);
            sb.append("P");
            // Integer division truncates, so the day part holds whole days only, and the
            // remainders feed the hour and minute parts.
            if (time / 24 / 60 > 0) {
                sb.append((time / 24 / 60) + "D");
            }
            //append T only if value will be added
            if (time / 60 % 24 != 0 || time % 60 != 0) {
                sb.append("T");
            }
            if (time / 60 % 24 > 0) {
                sb.append((time / 60 % 24) + "H");
            }
            if (time % 60 > 0) {
                sb.append((time % 60) + "M");
            }
        } catch (Exception e) {
            LOGGER.error("could not calculate the time string", e);
        }
        return sb.toString();
    }

    /**
     * Calculates the given string in the format PnDTnHnM to minutes
     *
     * @param time the time string
     * @return the minutes as string
     */
    protected String calcDaysHoursMinutesToMiutes(String time) {
        // Each part is cut out by the position of its letter: days between P and D, hours between
        // T and H, minutes between H (or T when there are no hours) and M. Seconds are never read,
        // so "PT0S" yields "0". Example: "P1DT2H30M" gives 1440 + 120 + 30 = "1590". Any parse
        // failure, including a null input, is logged and the input is returned unchanged.
        try {
            int minutes = 0;
            boolean hoursExists = time.contains("H");
            boolean minutesExists = time.contains("M");

            if (time.contains("D")) {
                String daysString = time.substring(time.indexOf('P') + 1, time.indexOf('D'));
                int days = Integer.parseInt(daysString);
                minutes += days * 24 * 60;
            }

            if (hoursExists) {
                // Without an M, the H must be the last character, so the end index is length - 1;
                // "PT12H" yields "12".
                int endIndex = minutesExists ? time.indexOf('H') : time.length() - 1;
                String hoursString = time.substring(time.indexOf('T') + 1, endIndex);
                int hours = Integer.parseInt(hoursString);
                minutes += hours * 60;
            }

            if (minutesExists) {
                int startIndex = hoursExists ? time.indexOf('H') + 1 : time.indexOf('T') + 1;
                String minutesString = time.substring(startIndex, time.indexOf('M'));
                int min = Integer.parseInt(minutesString);
                minutes += min;
            }

            return String.valueOf(minutes);
        } catch (Exception e) {
            LOGGER.error("could not calculate the time string", e);
            return time;
        }
    }

    /**
     * Saving needs edit mode plus the right that matches the request: the create right when
     * smc_param_createNew is set, the update right otherwise. A refusal on a non-UI call also
     * triggers rejectRequest.
     */
    public boolean checkSave(boolean methodCallByUi) {
        boolean status = false;
        if (editMode && (!params.getParamAsBoolean("smc_param_createNew") && SecurityUtilities.hasUserSufficientRights("MS_AZURE_MAM_POLICY_UPDATE"))) {
            status = true;
        } else if (editMode && (params.getParamAsBoolean("smc_param_createNew") && SecurityUtilities.hasUserSufficientRights("MS_AZURE_MAM_POLICY_CREATE"))) {
            status = true;
        }
        if (!status && !methodCallByUi) {
            SecurityUtilities.rejectRequest();
        }
        return status;
    }

    /**
     * Turns the form's plain numbers into duration strings in place. The two access-check periods
     * go from minutes through calcMinutesToDaysHoursMinutes, and the wipe period is wrapped as
     * days, so "90" becomes "P90D". extractTimeValues must undo this whenever the policy stays on
     * the page.
     */
    protected void calculateTimeForValues(TargetedManagedAppProtection policy) {
        policy.setPeriodOnlineBeforeAccessCheck(calcMinutesToDaysHoursMinutes(policy.getPeriodOnlineBeforeAccessCheck()));
        policy.setPeriodOfflineBeforeAccessCheck(calcMinutesToDaysHoursMinutes(policy.getPeriodOfflineBeforeAccessCheck()));
        policy.setPeriodOfflineBeforeWipeIsEnforced("P" + policy.getPeriodOfflineBeforeWipeIsEnforced() + "D");
    }

    /**
     * Inverse of calculateTimeForValues. The access-check periods go back to minutes, and the wipe
     * period keeps only what lies between its first and last character, so "P90D" becomes "90". It
     * runs after a load and after a failed save.
     */
    protected void extractTimeValues(TargetedManagedAppProtection policy) {
        policy.setPeriodOnlineBeforeAccessCheck(calcDaysHoursMinutesToMiutes(policy.getPeriodOnlineBeforeAccessCheck()));
        policy.setPeriodOfflineBeforeAccessCheck(calcDaysHoursMinutesToMiutes(policy.getPeriodOfflineBeforeAccessCheck()));
        policy.setPeriodOfflineBeforeWipeIsEnforced(policy.getPeriodOfflineBeforeWipeIsEnforced().substring(1,
                policy.getPeriodOfflineBeforeWipeIsEnforced().length() - 1));
    }

    /**
     * When save-as is not blocked, a save sends an empty storage-location list, whatever the form
     * held.
     */
    protected void checkAndSetRequiredValues(TargetedManagedAppProtection policy) {
        if (!policy.isSaveAsBlocked()) {
            policy.setAllowedDataStorageLocations(new ArrayList<>());
        }
    }

    /**
     * Picks a message by exception type, testing the throttling exception first and falling back
     * to a generic error. Every branch logs with the policy id and navigates back to the policy
     * list.
     */
    protected void handleGraphApiExceptionsForLoadingPolicy(Logger logger, String policyId, Exception e) {
        if (e instanceof MicrosoftGraphApiThrottlingException) {
            long retryAfterDate = ((MicrosoftGraphApiThrottlingException) e).getRetryAfterDateMillis();
            // Seconds left until the retry time: the millisecond gap from now divided by 1000, so
            // a retry 90500 ms away reports 90.
            int seconds = (int) (retryAfterDate - System.currentTimeMillis()) / 1000;
            logger.error(COULD_NOT_LOAD_POLICY + sessionInformation.obfuscateLoggedInUserName() + " and policyId: " + policyId + " - retry after " + seconds + " seconds", e);
            Utilities.addGlobalMessageToContext("microsoft_azure_policy_error_throttling", new String[]{String.valueOf(seconds)}, FacesMessage.SEVERITY_ERROR);
            Utilities.navigateToPage("/content/azure/mam/listMamPolicies.xhtml");
        } else if (e instanceof MicrosoftGraphApiException) {
            int responseCode = ((MicrosoftGraphApiException) e).getResponseCode();
            logger.error(COULD_NOT_LOAD_POLICY + sessionInformation.obfuscateLoggedInUserName() + " and policyId: " + policyId + " - graph api exception with responsecode " + responseCode, e);
            // A 404 gets the generic not-found message; any other code is shown to the user with
            // its number.
            if (responseCode == 404) {
                facesContextService.displayCouldNotFindMessage();
            } else {
                Utilities.addGlobalMessageToContext("microsoft_azure_policy_error_withResponseCode", new String[]{String.valueOf(responseCode)}, FacesMessage.SEVERITY_ERROR);
            }
            Utilities.navigateToPage("/content/azure/mam/listMamPolicies.xhtml");
        } else if (e instanceof IOException) {
            logger.error(COULD_NOT_LOAD_POLICY + sessionInformation.obfuscateLoggedInUserName() + " and policyId: " + policyId + " - io exception", e);
            Utilities.addGlobalMessageToContext("microsoft_azure_policy_error_io", FacesMessage.SEVERITY_ERROR);
            Utilities.navigateToPage("/content/azure/mam/listMamPolicies.xhtml");
        } else {
            logger.error(COULD_NOT_LOAD_POLICY + sessionInformation.obfuscateLoggedInUserName() + " and policyId: " + policyId, e);
            facesContextService.displayErrorOccuredMessage();
            Utilities.navigateToPage("/content/azure/mam/listMamPolicies.xhtml");
        }
    }

    /**
     * Reports errors like the loading handler, but stays on the page. Each branch then calls
     * extractTimeValues, so the form shows minutes and days again instead of the duration strings
     * set before the failed call.
     */
    protected void handleGraphApiExceptionsForSavingPolicy(Logger logger, Exception e, TargetedManagedAppProtection policy) {
        if (e instanceof MicrosoftGraphApiThrottlingException) {
            long retryAfterDate = ((MicrosoftGraphApiThrottlingException) e).getRetryAfterDateMillis();
            int seconds = (int) (retryAfterDate - System.currentTimeMillis()) / 1000;
            logger.error(COULD_NOT_SAVE_POLICY + sessionInformation.obfuscateLoggedInUserName() + " - retry after " + seconds + " seconds", e);
            Utilities.addGlobalMessageToContext("microsoft_azure_policy_error_throttling", new String[]{String.valueOf(seconds)}, FacesMessage.SEVERITY_ERROR);
            extractTimeValues(policy);
        } else if (e instanceof MicrosoftGraphApiException) {
            int responseCode = ((MicrosoftGraphApiException) e).getResponseCode();
            logger.error(COULD_NOT_SAVE_POLICY + sessionInformation.obfuscateLoggedInUserName() + " - graph api exception with responsecode " + responseCode, e);
            if (responseCode == 404) {
                facesContextService.displayCouldNotFindMessage();
            } else {
                Utilities.addGlobalMessageToContext("microsoft_azure_policy_error_withResponseCode", new String[]{String.valueOf(responseCode)}, FacesMessage.SEVERITY_ERROR);
            }
            extractTimeValues(policy);
        } else if (e instanceof IOException) {
            logger.error(COULD_NOT_SAVE_POLICY + sessionInformation.obfuscateLoggedInUserName() + " - io exception", e);
            Utilities.addGlobalMessageToContext("microsoft_azure_policy_error_io", FacesMessage.SEVERITY_ERROR);
            extractTimeValues(policy);
        } else {
            logger.error(COULD_NOT_LOAD_POLICY + sessionInformation.obfuscateLoggedInUserName(), e);
            facesContextService.displayErrorOccuredMessage();
            extractTimeValues(policy);
        }
    }

    /**
     * The title follows editMode, so create mode, which forces edit mode, also gets the edit
     * caption.
     */
    public String calculatePageTitle() {
        if (isEditMode()) {
            return facesContextService.getLocalizedMessage("microsoft_azure_policy_edit_caption");
        } else {
            return facesContextService.getLocalizedMessage("microsoft_azure_policy_show_caption");
        }
    }

    public boolean isEditMode() {
        return editMode;
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
    }

    public List<SelectItem> getSelectableAllowedOutboundDataTransferDestinations() {
        return selectableAllowedOutboundDataTransferDestinations;
    }

    public void setSelectableAllowedOutboundDataTransferDestinations(List<SelectItem> selectableAllowedOutboundDataTransferDestinations) {
        this.selectableAllowedOutboundDataTransferDestinations = selectableAllowedOutboundDataTransferDestinations;
    }

    public List<SelectItem> getSelectableAllowedDataStorageLocations() {
        return selectableAllowedDataStorageLocations;
    }

    public void setSelectableAllowedDataStorageLocations(List<SelectItem> selectableAllowedDataStorageLocations) {
        this.selectableAllowedDataStorageLocations = selectableAllowedDataStorageLocations;
    }

    public List<SelectItem> getSelectableAllowedOutboundClipboardSharingLevel() {
        return selectableAllowedOutboundClipboardSharingLevel;
    }

    public void setSelectableAllowedOutboundClipboardSharingLevel(List<SelectItem> selectableAllowedOutboundClipboardSharingLevel) {
        this.selectableAllowedOutboundClipboardSharingLevel = selectableAllowedOutboundClipboardSharingLevel;
    }

    public List<SelectItem> getSelectableMinimumPinLength() {
        return selectableMinimumPinLength;
    }

    public void setSelectableMinimumPinLength(List<SelectItem> selectableMinimumPinLength) {
        this.selectableMinimumPinLength = selectableMinimumPinLength;
    }

    public List<SelectItem> getSelectableAppDataEncryptionType() {
        return selectableAppDataEncryptionType;
    }

    public void setSelectableAppDataEncryptionType(List<SelectItem> selectableAppDataEncryptionType) {
        this.selectableAppDataEncryptionType = selectableAppDataEncryptionType;
    }

    public List<SelectItem> getSelectablePinCharacterSet() {
        return selectablePinCharacterSet;
    }

    public void setSelectablePinCharacterSet(List<SelectItem> selectablePinCharacterSet) {
        this.selectablePinCharacterSet = selectablePinCharacterSet;
    }
}
