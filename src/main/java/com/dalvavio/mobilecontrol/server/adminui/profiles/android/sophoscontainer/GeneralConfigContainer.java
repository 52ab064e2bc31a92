/*
 * Backs a JSF admin form for the general settings of an Android container profile: option lists
 * for the dropdowns, a working copy of the configuration, and dialogs that add, edit and delete
 * geo-fencing, time-fencing and Wi-Fi network entries. setConfig copies a given configuration and
 * derives form-only state such as the password complexity choice, while initDefault builds a
 * default configuration instead. Each entry list shares one working item, a dialog-visible flag
 * and a new-item flag, used in the cycle add or edit, then apply or cancel. Edit rewrites a stored
 * geo or time item in place into display form (kilometers or miles, 12-hour time) and saves the
 * original, so apply converts it back and cancel restores it. imperialUnits and enFormat are read
 * both when a dialog opens and when it is applied.
 */
package com.dalvavio.mobilecontrol.server.adminui.profiles.android.sophoscontainer;

import com.dalvavio.mobilecontrol.server.adminui.util.Utilities;
import com.dalvavio.mobilecontrol.server.commons.sophoscontainer.AppConfigurationGeneral;
import com.dalvavio.mobilecontrol.server.commons.sophoscontainer.android.AppConfigurationGeneralAndroid;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.faces.application.FacesMessage;
import javax.faces.context.FacesContext;
import javax.faces.model.SelectItem;

import org.jboss.logging.Logger;

/**
 * Each list section follows the same cycle: onAdd or onEdit opens the dialog on a working item,
 * then onApply or onCancel closes it and replaces the working item with a fresh empty one.
 */
public class GeneralConfigContainer {
    private static final Logger LOGGER = Logger.getLogger(GeneralConfigContainer.class);

    /**
     * onShowLocation fills the placeholder with latitude and longitude joined by a comma, so 48.1
     * and 11.5 give a query of q=48.1,11.5.
     */
    public static final String GOOGLE_MAPS_URL = "http://www.google.com/maps?q=%s";

    /**
     * Working copy built by setConfig or initDefault; its item lists are new ArrayLists, but the
     * items in them are the same objects as in the source configuration, so in-place edits reach
     * both.
     */
    private AppConfigurationGeneralAndroid config;
    /**
     * Set to true by the constructor only when it receives a non-null configuration; initDefault
     * does not touch it.
     */
    private boolean configured;

    /**
     * False when the source had no password rules; the rules object is still filled with defaults
     * so the form has values to show.
     */
    private boolean passwordEnable;
    /**
     * Value of the chosen entry of selectablePwdComplexity, 0 to 6; setConfig derives it from the
     * pin flag and minimum length.
     */
    private Integer pwdComplexity;
    private List<SelectItem> selectablePwdComplexity;

    private List<SelectItem> selectableOfflineAccessMaxNoSyncMinutes;
    private List<SelectItem> selectableOfflineAccessMaxNoSyncNumber;

    /**
     * Dialog flags tell the view whether an item dialog is open; handlers set them true on add and
     * edit and false on apply and cancel.
     */
    private boolean geoFencingItemDialog;
    /**
     * Working item of the geo dialog: a fresh object for add, the list element itself for edit.
     */
    private AppConfigurationGeneral.GeoFencingData geoFencingItem;
    /**
     * Decides on apply whether the item is appended and whether its radius is always converted
     * from display units.
     */
    private boolean newGeoFencingItem;
    /**
     * Radius in meters saved at edit time, put back on cancel or on an apply that leaves the shown
     * value unchanged.
     */
    private int editedGeoFencingRadius;
    /**
     * Radius as converted for display at edit time; apply compares the current radius with it to
     * detect a change.
     */
    private int editedGeoFencingDisplayRadius;

    private boolean timeFencingItemDialog;
    private AppConfigurationGeneral.TimeFencingData timeFencingItem;
    private boolean newTimeFencingItem;
    /**
     * 24-hour begin and end times saved at edit time so cancel can undo the in-place 12-hour
     * rewrite.
     */
    private String editedBeginTime;
    private String editedEndTime;
    private List<SelectItem> selectableDaysOfWeek;

    private boolean wifiNetworkItemDialog;
    private AppConfigurationGeneral.WifiFencingNetwork wifiNetworkItem;
    private boolean newWifiNetworkItem;

    /**
     * When true the time dialog works in 12-hour form, with pmBegin and pmEnd holding the AM/PM
     * choice for each time.
     */
    private boolean enFormat;
    private boolean pmBegin;
    private boolean pmEnd;
    /**
     * Chooses miles over kilometers for the radius shown in the geo dialog; apply turns the shown
     * value back into meters.
     */
    private boolean imperialUnits;


    /**
     * With a null argument config stays null, no option lists are built and configured stays
     * false.
     */
    GeneralConfigContainer(AppConfigurationGeneralAndroid appConfig) {

        this.setConfig(appConfig);

        if (null != config) {
            this.initSelectables();
            this.configured = true;
        }
    }

    /**
     * Option values are what the form writes into the bound properties; labels come from localized
     * message keys.
     */
    void initSelectables() {

        // Values 0 to 6 must stay in step with the inverse mapping in setConfig, where 1 and 2
        // come from PIN rules and 0 and 3 to 6 from non-PIN rules.
        selectablePwdComplexity = new ArrayList<SelectItem>();
        selectablePwdComplexity.add(new SelectItem(0, Utilities.getLocalizedMessage("config_android_editConfiguration_appProtection_pwdComplexityNone")));
        selectablePwdComplexity.add(new SelectItem(1, Utilities.getLocalizedMessage("config_android_editConfiguration_appProtection_pwdComplexity4DigitPin")));
        selectablePwdComplexity.add(new SelectItem(2, Utilities.getLocalizedMessage("config_android_editConfiguration_appProtection_pwdComplexity6DigitPin")));
        selectablePwdComplexity.add(new SelectItem(3, Utilities.getLocalizedMessage("config_android_editConfiguration_appProtection_pwdComplexity4CharPassword")));
        selectablePwdComplexity.add(new SelectItem(4, Utilities.getLocalizedMessage("config_android_editConfiguration_appProtection_pwdComplexity6CharPassword")));
        selectablePwdComplexity.add(new SelectItem(5, Utilities.getLocalizedMessage("config_android_editConfiguration_appProtection_pwdComplexity8CharPassword")));
        selectablePwdComplexity.add(new SelectItem(6, Utilities.getLocalizedMessage("config_android_editConfiguration_appProtection_pwdComplexity10CharPassword")));

        // Values are minutes, from 0 up to 10080, which is seven times 1440; -1 is the value of
        // the last option.
        selectableOfflineAccessMaxNoSyncMinutes = new ArrayList<SelectItem>();
        selectableOfflineAccessMaxNoSyncMinutes.add(new SelectItem(0, Utilities.getLocalizedMessage("config_appleiphone_editConfiguration_mobileEncryption_smcConfig_eachTime")));
        selectableOfflineAccessMaxNoSyncMinutes.add(new SelectItem(60, Utilities.getLocalizedMessage("config_appleiphone_editConfiguration_mobileEncryption_smcMaxNoSyncMinutes_oneHour")));
        selectableOfflineAccessMaxNoSyncMinutes.add(new SelectItem(180, Utilities.getLocalizedMessage("config_appleiphone_editConfiguration_mobileEncryption_smcMaxNoSyncMinutes_threeHours")));
        selectableOfflineAccessMaxNoSyncMinutes.add(new SelectItem(360, Utilities.getLocalizedMessage("config_appleiphone_editConfiguration_mobileEncryption_smcMaxNoSyncMinutes_sixHours")));
        selectableOfflineAccessMaxNoSyncMinutes.add(new SelectItem(720, Utilities.getLocalizedMessage("config_appleiphone_editConfiguration_mobileEncryption_smcMaxNoSyncMinutes_twelveHours")));
        selectableOfflineAccessMaxNoSyncMinutes.add(new SelectItem(1440, Utilities.getLocalizedMessage("config_appleiphone_editConfiguration_mobileEncryption_smcMaxNoSyncMinutes_oneDay")));
        selectableOfflineAccessMaxNoSyncMinutes.add(new SelectItem(4320, Utilities.getLocalizedMessage("config_appleiphone_editConfiguration_mobileEncryption_smcMaxNoSyncMinutes_threeDays")));
        selectableOfflineAccessMaxNoSyncMinutes.add(new SelectItem(10080, Utilities.getLocalizedMessage("config_appleiphone_editConfiguration_mobileEncryption_smcMaxNoSyncMinutes_oneWeek")));
        selectableOfflineAccessMaxNoSyncMinutes.add(new SelectItem(-1, Utilities.getLocalizedMessage("config_appleiphone_editConfiguration_mobileEncryption_smcMaxNoSyncMinutes_noControl")));

        // Counts offered for the second offline rule; as in the minutes list, -1 is the value of
        // the last option.
        selectableOfflineAccessMaxNoSyncNumber = new ArrayList<SelectItem>();
        selectableOfflineAccessMaxNoSyncNumber.add(new SelectItem(0, "0"));
        selectableOfflineAccessMaxNoSyncNumber.add(new SelectItem(1, "1"));
        selectableOfflineAccessMaxNoSyncNumber.add(new SelectItem(3, "3"));
        selectableOfflineAccessMaxNoSyncNumber.add(new SelectItem(5, "5"));
        selectableOfflineAccessMaxNoSyncNumber.add(new SelectItem(10, "10"));
        selectableOfflineAccessMaxNoSyncNumber.add(new SelectItem(20, "20"));
        selectableOfflineAccessMaxNoSyncNumber.add(new SelectItem(-1, Utilities.getLocalizedMessage("config_appleiphone_editConfiguration_mobileEncryption_smcMaxNoSyncNumber_unlimited")));

        // Values are lowercase English day names, so what an item stores does not depend on the
        // localized label.
        selectableDaysOfWeek = new ArrayList<SelectItem>();
        selectableDaysOfWeek.add(new SelectItem("monday", Utilities.getLocalizedMessage("general_dayOfWeek_monday")));
        selectableDaysOfWeek.add(new SelectItem("tuesday", Utilities.getLocalizedMessage("general_dayOfWeek_tuesday")));
        selectableDaysOfWeek.add(new SelectItem("wednesday", Utilities.getLocalizedMessage("general_dayOfWeek_wednesday")));
        selectableDaysOfWeek.add(new SelectItem("thursday", Utilities.getLocalizedMessage("general_dayOfWeek_thursday")));
        selectableDaysOfWeek.add(new SelectItem("friday", Utilities.getLocalizedMessage("general_dayOfWeek_friday")));
        selectableDaysOfWeek.add(new SelectItem("saturday", Utilities.getLocalizedMessage("general_dayOfWeek_saturday")));
        selectableDaysOfWeek.add(new SelectItem("sunday", Utilities.getLocalizedMessage("general_dayOfWeek_sunday")));
    }

    /**
     * Replaces config with a fresh default and resets every working item and dialog flag; unlike
     * the constructor it neither builds the option lists nor sets configured.
     */
    void initDefault() {
        this.config = new AppConfigurationGeneralAndroid();

        // Complexity 1 matches the default rules, a PIN with minimum length 4, under the inverse
        // mapping in setConfig.
        this.passwordEnable = true;
        this.pwdComplexity = 1;
        this.config.setPasswordRules(generatePasswordRulesDefault());

        this.config.setJailbreakOrRoot(new AppConfigurationGeneral.JailbreakOrRoot(false));

        // By the argument order used in setConfig this is 60 for maxNoSyncMinutes and 10 for
        // maxNoSyncNumber; both are entries of the offline option lists.
        this.config.setOfflineAccessRules(new AppConfigurationGeneral.OfflineAccessRules(60, 10));

        this.config.setGeoFencing(new ArrayList<AppConfigurationGeneral.GeoFencingData>());
        this.geoFencingItem = new AppConfigurationGeneral.GeoFencingData();
        this.geoFencingItemDialog = false;

        this.config.setTimeFencing(new ArrayList<AppConfigurationGeneral.TimeFencingData>());
        this.timeFencingItem = new AppConfigurationGeneral.TimeFencingData();
        this.timeFencingItemDialog = false;

        this.config.setWifiFencing(new AppConfigurationGeneral.WifiFencingData(false, new ArrayList<AppConfigurationGeneral.WifiFencingNetwork>()));
        this.wifiNetworkItem = new AppConfigurationGeneral.WifiFencingNetwork();
        this.wifiNetworkItemDialog = false;
    }

    /**
     * By the argument order used in setConfig: PIN on, minimum length 4, grace period 5, failed
     * logins until lock 5, age 60, fingerprint allowed, no lock on device lock, password not
     * hidden.
     */
    AppConfigurationGeneral.PasswordRules generatePasswordRulesDefault() {
        return new AppConfigurationGeneral.PasswordRules(true, 4, 5, 5, 60, true, false,
                false);
    }

    /**
     * Opens the dialog on a fresh item; since newGeoFencingItem is true, apply always treats the
     * typed radius as display units and converts it.
     */
    public void onAddGeoFencingItem() {
        this.geoFencingItem = new AppConfigurationGeneral.GeoFencingData();
        this.newGeoFencingItem = true;
        this.geoFencingItemDialog = true;
    }

    /**
     * Stores the radius in meters. The dialog shows miles or kilometers, so the value typed in is
     * converted back before the item is kept. A new item is appended only on apply; an edited item
     * is already the list element and is changed in place, and keeps its meters if the radius
     * shown is not changed.
     */
    public void onApplyGeoFencingItem() {

        // Example: 1500 m in kilometers is shown as ceil(1.5) = 2; applying 2 unchanged restores
        // 1500 instead of storing 2000.
        if (!newGeoFencingItem && geoFencingItem.getRadius() == editedGeoFencingDisplayRadius) {
            geoFencingItem.setRadius(editedGeoFencingRadius);
        } else if (imperialUnits) { // entered in miles -> store meters
            // Example: 2 miles becomes 2 / 0.000625, about 3200 meters, rounded up to an int.
            geoFencingItem.setRadius((int) Math.ceil(geoFencingItem.getRadius() / 0.000625));
        } else {
            // entered in kilometers -> store meters
            geoFencingItem.setRadius((int) Math.ceil(geoFencingItem.getRadius() / 0.001));
        }

        // An edited item is already the list element, so appending it again would duplicate it.
        if (newGeoFencingItem) {
            this.config.getGeoFencing().add(this.geoFencingItem);
        }

        // A fresh object detaches the dialog from the list element, so later form input cannot
        // change the stored item.
        this.geoFencingItem = new AppConfigurationGeneral.GeoFencingData();
        this.geoFencingItemDialog = false;
    }

    /**
     * For an edit, puts the saved meters back to undo the display conversion; a new item was never
     * added, so it is simply dropped.
     */
    public void onCancelGeoFencingItem() {
        if (!newGeoFencingItem) {
            geoFencingItem.setRadius(editedGeoFencingRadius);
        }
        this.geoFencingItem = new AppConfigurationGeneral.GeoFencingData();
        this.geoFencingItemDialog = false;
    }

    /**
     * The item shown in the dialog is the list element itself, not a copy, so the unit conversion
     * below changes the stored radius until apply converts it back or cancel restores it.
     */
    public void onEditGeoFencingItem(int index) {
        this.newGeoFencingItem = false;
        this.geoFencingItem = this.config.getGeoFencing().get(index);
        // Saved before the conversion so cancel and an unchanged apply can restore the exact
        // meters.
        this.editedGeoFencingRadius = geoFencingItem.getRadius();

        if (imperialUnits) { // meters -> miles for display
            // Example: 1500 m shows as ceil(0.9375) = 1 mile; rounding up means any positive
            // radius shows as at least 1.
            geoFencingItem.setRadius((int) Math.ceil(geoFencingItem.getRadius() * 0.000625));
        } else {
            // meters -> kilometers for display
            geoFencingItem.setRadius((int) Math.ceil(geoFencingItem.getRadius() * 0.001));
        }
        // Recorded after the conversion so apply can tell whether the user changed the shown
        // value.
        this.editedGeoFencingDisplayRadius = geoFencingItem.getRadius();

        this.geoFencingItemDialog = true;
    }

    /**
     * remove(Object) drops the first element equal to the one found at index; the working item is
     * then reset to a fresh one.
     */
    public void onDeleteGeoFencingItem(int index) {
        this.geoFencingItem = this.config.getGeoFencing().get(index);
        this.config.getGeoFencing().remove(this.geoFencingItem);
        this.geoFencingItem = new AppConfigurationGeneral.GeoFencingData();
    }

    /**
     * Uses the item passed in, not the working item, and asks JSF to redirect the browser; an
     * IOException becomes a generic error message on the page plus a log entry with the URL.
     */
    public void onShowLocation(AppConfigurationGeneral.GeoFencingData geoFencingItem) {
        final String locationUrlToGMaps =
                String.format(GOOGLE_MAPS_URL, geoFencingItem.getLatitude() + "," + geoFencingItem.getLongitude());

        try {
            FacesContext.getCurrentInstance().getExternalContext().redirect(locationUrlToGMaps);
        } catch (IOException e) {
            Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
            LOGGER.error("redirect to google-maps failed with URL " + locationUrlToGMaps, e);
        }
    }

    /**
     * A new item starts with an empty day list rather than null, so the day selection has a list
     * to fill.
     */
    public void onAddTimeFencingItem() {
        LOGGER.debug("onAddTimeFencingItem()");
        this.timeFencingItem = new AppConfigurationGeneral.TimeFencingData();
        this.timeFencingItem.setDayOfWeek(new ArrayList<String>());
        this.newTimeFencingItem = true;
        this.timeFencingItemDialog = true;
    }

    /**
     * Validates both times, converts 12-hour input to 24-hour, then appends a new item; invalid
     * input returns early with the dialog still open.
     */
    public void onApplyTimeFencingItem() {
        LOGGER.debug("onApplyTimeFencingItem()");

        boolean valid = true;

        // check time format
        if (!Utilities.checkTimeInputMatchesFormat(this.timeFencingItem.getBeginTime(), enFormat, false)) {
            // The error is attached to the begin-time field by its client id; the end-time check
            // still runs, so both fields can show errors at once.
            Utilities.addErrorToComponent("androidProfileFormV3:timeFencingItemBeginTime",
                    "config_general_dalvavioContainer_dalvavioContainerGeneral_timeFencing_timeInvalid",
                    "config_general_dalvavioContainer_dalvavioContainerGeneral_timeFencing_timeInvalid",
                    FacesMessage.SEVERITY_ERROR);
            valid = false;
        }

        if (!Utilities.checkTimeInputMatchesFormat(this.timeFencingItem.getEndTime(), enFormat, false)) {
            Utilities.addErrorToComponent("androidProfileFormV3:timeFencingItemEndTime",
                    "config_general_dalvavioContainer_dalvavioContainerGeneral_timeFencing_timeInvalid",
                    "config_general_dalvavioContainer_dalvavioContainerGeneral_timeFencing_timeInvalid",
                    FacesMessage.SEVERITY_ERROR);
            valid = false;
        }

        // Returning here leaves timeFencingItemDialog true and the working item as typed, so the
        // user can correct it.
        if (!valid) {
            return;
        }

        // The typed times plus the AM/PM flags become 24-hour strings, and each flag is cleared
        // right after use so the next dialog starts at AM. Example: 07:30 with pmBegin true is
        // stored as 19:30.
        if (enFormat) {
            this.timeFencingItem.setBeginTime(this.parseTime(this.timeFencingItem.getBeginTime(), false, pmBegin, null));
            pmBegin = false;

            this.timeFencingItem.setEndTime(this.parseTime(this.timeFencingItem.getEndTime(), false, pmEnd, null));
            pmEnd = false;
        }

        // An edited item is the list element and already holds the dialog's changes.
        if (newTimeFencingItem) {
            this.config.getTimeFencing().add(this.timeFencingItem);
        }

        this.timeFencingItem = new AppConfigurationGeneral.TimeFencingData();
        this.timeFencingItemDialog = false;
    }

    /**
     * For an edit, restores the 24-hour times saved by onEditTimeFencingItem; the AM/PM flags are
     * cleared in every case.
     */
    public void onCancelTimeFencingItem() {
        LOGGER.debug("onCancelTimeFencingItem()");
        if (!newTimeFencingItem) {
            this.timeFencingItem.setBeginTime(editedBeginTime);
            this.timeFencingItem.setEndTime(editedEndTime);
        }
        pmBegin = false;
        pmEnd = false;
        this.timeFencingItem = new AppConfigurationGeneral.TimeFencingData();
        this.timeFencingItemDialog = false;
    }

    public void onEditTimeFencingItem(int index) {
        LOGGER.debug("onEditTimeFencingItem()");
        this.newTimeFencingItem = false;
        this.timeFencingItem = this.config.getTimeFencing().get(index);
        // Saved before the 12-hour rewrite below so cancel can undo it.
        this.editedBeginTime = this.timeFencingItem.getBeginTime();
        this.editedEndTime = this.timeFencingItem.getEndTime();
        // The stored 24-hour times are rewritten in place as 12-hour strings. This also sets
        // pmBegin and pmEnd for the dialog, and apply converts them back or cancel restores them.
        if (this.isEnFormat()) { // for 12h -> adjust display of time
            // The isBegin argument picks the flag parseTime sets, true for pmBegin and false for
            // pmEnd; isPm is not read on this path and is passed as null.
            this.timeFencingItem.setBeginTime(this.parseTime(this.timeFencingItem.getBeginTime(), isEnFormat(), null, true));
            this.timeFencingItem.setEndTime(this.parseTime(this.timeFencingItem.getEndTime(), isEnFormat(), null, false));
        }
        this.timeFencingItemDialog = true;
    }

    /**
     * Same removal as for geo items: the first element equal to the one at index is dropped, then
     * the working item is reset.
     */
    public void onDeleteTimeFencingItem(int index) {
        LOGGER.debug("onDeleteTimeFencingItem()");
        this.timeFencingItem = this.config.getTimeFencing().get(index);
        this.config.getTimeFencing().remove(this.timeFencingItem);
        this.timeFencingItem = new AppConfigurationGeneral.TimeFencingData();
    }

    /**
     * Converts an HH:mm string in either direction using the parts split at the colon, so a string
     * without a colon makes timeParts[1] throw. isPm is unboxed only when converting to 24-hour
     * and isBegin only when converting to 12-hour, so the unused one may be null.
     */
    private String parseTime(String timeString, boolean toEnFormat, Boolean isPm, Boolean isBegin) {
        String returnTime;

        String[] timeParts = timeString.split(":");
        if (!toEnFormat) {
            // Example: 07:30 PM gives 19:30; 12:xx PM falls to the default and keeps 12, which is
            // noon in 24-hour time.
            if (isPm) { // time has to be converted from 12h to 24h (add 12 hours)
                switch (timeParts[0]) {
                    case "01":
                        returnTime = "13";
                        break;
                    case "02":
                        returnTime = "14";
                        break;
                    case "03":
                        returnTime = "15";
                        break;
                    case "04":
                        returnTime = "16";
                        break;
                    case "05":
                        returnTime = "17";
                        break;
                    case "06":
                        returnTime = "18";
                        break;
                    case "07":
                        returnTime = "19";
                        break;
                    case "08":
                        returnTime = "20";
                        break;
                    case "09":
                        returnTime = "21";
                        break;
                    case "10":
                        returnTime = "22";
                        break;
                    case "11":
                        returnTime = "23";
                        break;
                    default:
                        returnTime = timeParts[0];
                }
                returnTime += ":" + timeParts[1];
            }  // 12:xx AM -> 24h -> 00:xx
            else if ("12".equals(timeParts[0])) {
                // Example: 12:15 AM is midnight and becomes 00:15.
                returnTime = "00:" + timeParts[1];
            } else {
                // Other AM hours already equal their 24-hour form, so the input is returned whole.
                returnTime = timeString;
            }
        }
        // converts 24h to 12h, sets pmBegin or pmEnd respectively
        else {
            // Example: 00:45 becomes 12:45 AM, 12:10 becomes 12:10 PM and 13:05 becomes 01:05 PM;
            // hours 01 to 11 keep their value as AM.
            boolean tmpPm;
            switch (timeParts[0]) {
                case "00":
                    returnTime = "12";
                    tmpPm = false; // am
                    break;
                case "12":
                    returnTime = "12";
                    tmpPm = true; // pm
                    break;
                case "13":
                    returnTime = "01";
                    tmpPm = true; // pm
                    break;
                case "14":
                    returnTime = "02";
                    tmpPm = true; // pm
                    break;
                case "15":
                    returnTime = "03";
                    tmpPm = true; // pm
                    break;
                case "16":
                    returnTime = "04";
                    tmpPm = true; // pm
                    break;
                case "17":
                    returnTime = "05";
                    tmpPm = true; // pm
                    break;
                case "18":
                    returnTime = "06";
                    tmpPm = true; // pm
                    break;
                case "19":
                    returnTime = "07";
                    tmpPm = true; // pm
                    break;
                case "20":
                    returnTime = "08";
                    tmpPm = true; // pm
                    break;
                case "21":
                    returnTime = "09";
                    tmpPm = true; // pm
                    break;
                case "22":
                    returnTime = "10";
                    tmpPm = true; // pm
                    break;
                case "23":
                    returnTime = "11";
                    tmpPm = true; // pm
                    break;
                default:
                    returnTime = timeParts[0];
                    tmpPm = false; // am
            }

            // isBegin must be non-null here; it routes the AM/PM result to the flag the dialog
            // shows for that time.
            if (isBegin) {
                pmBegin = tmpPm;
            } else {
                pmEnd = tmpPm;
            }

            returnTime += ":" + timeParts[1];
        }

        return returnTime;
    }

    /**
     * Wi-Fi items get no unit or format conversion, so add, edit and apply keep no saved
     * originals.
     */
    public void onAddWifiNetworkItem() {
        LOGGER.debug("onAddWifiNetworkItem()");
        this.wifiNetworkItem = new AppConfigurationGeneral.WifiFencingNetwork();
        this.newWifiNetworkItem = true;
        this.wifiNetworkItemDialog = true;
    }

    /**
     * Only a new network is appended; an edited one is already the list element.
     */
    public void onApplyWifiNetworkItem() {
        LOGGER.debug("onApplyWifiNetworkItem()");
        if (newWifiNetworkItem) {
            this.config.getWifiFencing().getCompanyNetworks().add(this.wifiNetworkItem);
        }

        this.wifiNetworkItem = new AppConfigurationGeneral.WifiFencingNetwork();
        this.wifiNetworkItemDialog = false;
    }

    /**
     * Only replaces the working item and closes the dialog; edit made no conversion, so there is
     * nothing to restore.
     */
    public void onCancelWifiNetworkItem() {
        LOGGER.debug("onCancelWifiNetworkItem()");
        this.wifiNetworkItem = new AppConfigurationGeneral.WifiFencingNetwork();
        this.wifiNetworkItemDialog = false;
    }

    /**
     * The dialog works on the list element itself, not a copy.
     */
    public void onEditWifiNetworkItem(int index) {
        LOGGER.debug("onEditWifiNetworkItem()");
        this.newWifiNetworkItem = false;
        this.wifiNetworkItem = this.config.getWifiFencing().getCompanyNetworks().get(index);
        this.wifiNetworkItemDialog = true;
    }

    /**
     * Same removal as for the other lists: the first element equal to the one at index is dropped,
     * then the working item is reset.
     */
    public void onDeleteWifiNetworkItem(int index) {
        LOGGER.debug("onDeleteWifiNetworkItem()");
        this.wifiNetworkItem = this.config.getWifiFencing().getCompanyNetworks().get(index);
        this.config.getWifiFencing().getCompanyNetworks().remove(this.wifiNetworkItem);
        this.wifiNetworkItem = new AppConfigurationGeneral.WifiFencingNetwork();
    }


    /**
     * Returns the working copy, which holds display-form values for an edited geo or time item
     * while its dialog is open.
     */
    public AppConfigurationGeneralAndroid getConfig() {
        return config;
    }

    /**
     * Offline, jailbreak and password rules are copied into new objects, while the three item
     * lists are new lists holding the same item objects. getOfflineAccessRules and
     * getJailbreakOrRoot are read without a null check, so the source must supply both.
     */
    public void setConfig(AppConfigurationGeneralAndroid generalConfig) {
        // Cleared first so a null argument leaves no earlier configuration behind.
        this.config = null;

        if (null != generalConfig) {
            this.config = new AppConfigurationGeneralAndroid();

            this.config.setOfflineAccessRules(new AppConfigurationGeneral.OfflineAccessRules(generalConfig.getOfflineAccessRules().getMaxNoSyncMinutes(), generalConfig.getOfflineAccessRules().getMaxNoSyncNumber()));
            this.config.setJailbreakOrRoot(new AppConfigurationGeneral.JailbreakOrRoot(generalConfig.getJailbreakOrRoot().getAllowed()));

            if (null != generalConfig.getPasswordRules()) {
                // Defaults a missing hidePassword to FALSE on the source rules object itself,
                // before it is copied.
                if (generalConfig.getPasswordRules().getHidePassword() == null) {
                    // Set default value
                    generalConfig.getPasswordRules().setHidePassword(Boolean.FALSE);
                }

                this.config.setPasswordRules(new AppConfigurationGeneral.PasswordRules(generalConfig.getPasswordRules().getPin(),
                        generalConfig.getPasswordRules().getMinimumLength(),
                        generalConfig.getPasswordRules().getGracePeriod(),
                        generalConfig.getPasswordRules().getFailedLoginsUntilLock(),
                        generalConfig.getPasswordRules().getAge(),
                        generalConfig.getPasswordRules().getAllowFingerprint(),
                        generalConfig.getPasswordRules().getLockOnDeviceLock(),
                        generalConfig.getPasswordRules().getHidePassword()));

                this.passwordEnable = true;

                // inverse mapping from config to pwdComplexity
                if (!this.config.getPasswordRules().getPin()) {
                    // Without PIN, lengths 0, 4, 6, 8 and 10 map to options 0, 3, 4, 5 and 6; any
                    // other length, for example 7, maps to 5.
                    switch (this.config.getPasswordRules().getMinimumLength()) {
                        case 0:
                            this.pwdComplexity = 0;
                            break;
                        case 4:
                            this.pwdComplexity = 3;
                            break;
                        case 6:
                            this.pwdComplexity = 4;
                            break;
                        case 8:
                            this.pwdComplexity = 5;
                            break;
                        case 10:
                            this.pwdComplexity = 6;
                            break;
                        default:
                            this.pwdComplexity = 5;
                            break;
                    }
                } else {
                    // With PIN, length 6 maps to option 2; 4 and every other length map to 1.
                    switch (this.config.getPasswordRules().getMinimumLength()) {
                        case 4:
                            this.pwdComplexity = 1;
                            break;
                        case 6:
                            this.pwdComplexity = 2;
                            break;
                        default:
                            this.pwdComplexity = 1;
                            break;
                    }
                }
            } else {
                // No rules in the source: the section is switched off but filled with the
                // defaults, and complexity 1 matches them.
                this.passwordEnable = false;
                this.pwdComplexity = 1;
                this.config.setPasswordRules(generatePasswordRulesDefault());
            }

            // A missing list becomes an empty one, so the add, edit and delete handlers can use it
            // without a null check.
            if (null == generalConfig.getGeoFencing()) {
                this.config.setGeoFencing(new ArrayList<AppConfigurationGeneral.GeoFencingData>());
            } else {
                this.config.setGeoFencing(new ArrayList<AppConfigurationGeneral.GeoFencingData>());
                this.config.getGeoFencing().addAll(generalConfig.getGeoFencing());
            }
            this.geoFencingItem = new AppConfigurationGeneral.GeoFencingData();

            if (null == generalConfig.getTimeFencing()) {
                this.config.setTimeFencing(new ArrayList<AppConfigurationGeneral.TimeFencingData>());
            } else {
                this.config.setTimeFencing(new ArrayList<AppConfigurationGeneral.TimeFencingData>());
                this.config.getTimeFencing().addAll(generalConfig.getTimeFencing());
            }
            this.timeFencingItem = new AppConfigurationGeneral.TimeFencingData();

            // A missing Wi-Fi section becomes not required with no networks; otherwise the
            // required flag is copied and the networks are shared as with the other lists.
            if (null == generalConfig.getWifiFencing()) {
                this.config.setWifiFencing(new AppConfigurationGeneral.WifiFencingData(false, new ArrayList<AppConfigurationGeneral.WifiFencingNetwork>()));
            } else {
                this.config.setWifiFencing(new AppConfigurationGeneral.WifiFencingData(generalConfig.getWifiFencing().getRequired(), new ArrayList<AppConfigurationGeneral.WifiFencingNetwork>()));
                this.config.getWifiFencing().getCompanyNetworks().addAll(generalConfig.getWifiFencing().getCompanyNetworks());
            }
            this.wifiNetworkItem = new AppConfigurationGeneral.WifiFencingNetwork();
        }
    }

    /**
     * True for an instance built with a non-null configuration, unless setConfigured changes it.
     */
    public boolean isConfigured() {
        return configured;
    }

    public void setConfigured(boolean configured) {
        this.configured = configured;
    }

    public boolean isPasswordEnable() {
        return passwordEnable;
    }

    public void setPasswordEnable(boolean passwordEnable) {
        this.passwordEnable = passwordEnable;
    }

    /**
     * Holds the value of the selected entry of selectablePwdComplexity.
     */
    public Integer getPwdComplexity() {
        return pwdComplexity;
    }

    public void setPwdComplexity(Integer pwdComplexity) {
        this.pwdComplexity = pwdComplexity;
    }

    public List<SelectItem> getSelectablePwdComplexity() {
        return selectablePwdComplexity;
    }

    public void setSelectablePwdComplexity(List<SelectItem> selectablePwdComplexity) {
        this.selectablePwdComplexity = selectablePwdComplexity;
    }

    public List<SelectItem> getSelectableOfflineAccessMaxNoSyncMinutes() {
        return selectableOfflineAccessMaxNoSyncMinutes;
    }

    public void setSelectableOfflineAccessMaxNoSyncMinutes(List<SelectItem> selectableOfflineAccessMaxNoSyncMinutes) {
        this.selectableOfflineAccessMaxNoSyncMinutes = selectableOfflineAccessMaxNoSyncMinutes;
    }

    public List<SelectItem> getSelectableOfflineAccessMaxNoSyncNumber() {
        return selectableOfflineAccessMaxNoSyncNumber;
    }

    public void setSelectableOfflineAccessMaxNoSyncNumber(List<SelectItem> selectableOfflineAccessMaxNoSyncNumber) {
        this.selectableOfflineAccessMaxNoSyncNumber = selectableOfflineAccessMaxNoSyncNumber;
    }

    public boolean isGeoFencingItemDialog() {
        return geoFencingItemDialog;
    }

    public void setGeoFencingItemDialog(boolean geoFencingItemDialog) {
        this.geoFencingItemDialog = geoFencingItemDialog;
    }

    /**
     * During an edit this is the list element itself, so changes made through it land in the
     * stored list.
     */
    public AppConfigurationGeneral.GeoFencingData getGeoFencingItem() {
        return geoFencingItem;
    }

    public void setGeoFencingItem(AppConfigurationGeneral.GeoFencingData geoFencingItem) {
        this.geoFencingItem = geoFencingItem;
    }

    public boolean isNewGeoFencingItem() {
        return newGeoFencingItem;
    }

    public void setNewGeoFencingItem(boolean newGeoFencingItem) {
        this.newGeoFencingItem = newGeoFencingItem;
    }

    public boolean isTimeFencingItemDialog() {
        return timeFencingItemDialog;
    }

    public void setTimeFencingItemDialog(boolean timeFencingItemDialog) {
        this.timeFencingItemDialog = timeFencingItemDialog;
    }

    /**
     * During an edit this is the list element itself, holding 12-hour times while enFormat is true
     * and the dialog is open.
     */
    public AppConfigurationGeneral.TimeFencingData getTimeFencingItem() {
        return timeFencingItem;
    }

    public void setTimeFencingItem(AppConfigurationGeneral.TimeFencingData timeFencingItem) {
        this.timeFencingItem = timeFencingItem;
    }

    public boolean isNewTimeFencingItem() {
        return newTimeFencingItem;
    }

    public void setNewTimeFencingItem(boolean newTimeFencingItem) {
        this.newTimeFencingItem = newTimeFencingItem;
    }

    public List<SelectItem> getSelectableDaysOfWeek() {
        return selectableDaysOfWeek;
    }

    public void setSelectableDaysOfWeek(List<SelectItem> selectableDaysOfWeek) {
        this.selectableDaysOfWeek = selectableDaysOfWeek;
    }

    public boolean isWifiNetworkItemDialog() {
        return wifiNetworkItemDialog;
    }

    public void setWifiNetworkItemDialog(boolean wifiNetworkItemDialog) {
        this.wifiNetworkItemDialog = wifiNetworkItemDialog;
    }

    public AppConfigurationGeneral.WifiFencingNetwork getWifiNetworkItem() {
        return wifiNetworkItem;
    }

    public void setWifiNetworkItem(AppConfigurationGeneral.WifiFencingNetwork wifiNetworkItem) {
        this.wifiNetworkItem = wifiNetworkItem;
    }

    public boolean isNewWifiNetworkItem() {
        return newWifiNetworkItem;
    }

    public void setNewWifiNetworkItem(boolean newWifiNetworkItem) {
        this.newWifiNetworkItem = newWifiNetworkItem;
    }

    public boolean isEnFormat() {
        return enFormat;
    }

    /**
     * Changing this between onEditTimeFencingItem and onApplyTimeFencingItem mixes formats, since
     * edit rewrites times to 12-hour and apply converts back only when it is true.
     */
    public void setEnFormat(boolean enFormat) {
        this.enFormat = enFormat;
    }

    public boolean isPmBegin() {
        return pmBegin;
    }

    /**
     * Read by onApplyTimeFencingItem in 12-hour mode and reset to false after apply or cancel.
     */
    public void setPmBegin(boolean pmBegin) {
        this.pmBegin = pmBegin;
    }

    public boolean isPmEnd() {
        return pmEnd;
    }

    /**
     * Same use as pmBegin, for the end time.
     */
    public void setPmEnd(boolean pmEnd) {
        this.pmEnd = pmEnd;
    }

    public boolean isImperialUnits() {
        return imperialUnits;
    }

    /**
     * Read by onEditGeoFencingItem and onApplyGeoFencingItem; switching it between the two
     * converts back with the other factor.
     */
    public void setImperialUnits(boolean imperialUnits) {
        this.imperialUnits = imperialUnits;
    }
}
