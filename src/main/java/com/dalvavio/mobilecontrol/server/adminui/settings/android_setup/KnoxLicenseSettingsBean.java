/*
 * Loads the customer's Knox license settings from customer properties into editable string fields,
 * and gathers device-reported license state for display. refreshKnox reads the key, license count
 * and valid-until epoch value, counts devices with an active container, and builds a
 * comma-separated message from device license error states. onSaveKnoxSettings checks rights and
 * required fields, then writes the fields back through customerProvider.save, storing the date as
 * an epoch-millisecond string that refreshKnox can parse again. Removal takes two steps:
 * onRemoveKnoxLicense sets the dialog flag, and onRemoveKnoxLicenseConfirm deletes the three
 * properties and clears the matching fields.
 */
package com.dalvavio.mobilecontrol.server.adminui.settings.android_setup;

import com.dalvavio.mobilecontrol.server.adminui.facescontext.FacesContextService;
import com.dalvavio.mobilecontrol.server.adminui.settings.AbstractSettingsBean;
import com.dalvavio.mobilecontrol.server.adminui.util.SecurityUtilities;
import com.dalvavio.mobilecontrol.server.adminui.util.Utilities;
import com.dalvavio.mobilecontrol.server.session.SessionInformation;
import com.dalvavio.mobilecontrol.server.session.service.device.DeviceService;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import javax.annotation.PostConstruct;
import javax.faces.view.ViewScoped;
import javax.inject.Inject;
import javax.inject.Named;

import org.apache.commons.lang3.StringUtils;
import org.jboss.logging.Logger;
import org.primefaces.PrimeFaces;

@Named("knoxLicenseSettingsBean")
@ViewScoped
public class KnoxLicenseSettingsBean extends AbstractSettingsBean implements Serializable {

    private static final long serialVersionUID = 332373897064401112L;

    private static final Logger LOGGER = Logger
            .getLogger(KnoxLicenseSettingsBean.class);

    @Inject
    private SessionInformation sessionInformation;

    @Inject
    private DeviceService deviceService;

    @Inject
    private FacesContextService facesContextService;

    @Inject
    private PrimeFaces primefaces;

    /**
     * Bound to the form and saved unchanged as the license key property;
     * checkShowRemoveKnoxLicenseButton treats a blank value as "no license".
     */
    protected String knoxLicenseKey;

    /**
     * Kept as text so the form can bind it directly; isKnoxLicenseOverused parses it with
     * Integer.parseInt, so a non-numeric value throws there.
     */
    protected String knoxNumberOfLicenses;

    /**
     * Holds a "yyyy-MM-dd" string after refreshKnox, or null when the property was never set; save
     * and expiry checks parse it back with the user's time zone.
     */
    protected String knoxLicenseValidUntil;

    /**
     * Number of devices whose knox_container_state is CONTAINER_ACTIVE; set only by refreshKnox,
     * so it is null until that has run.
     */
    protected Number knoxUsedLicenses;

    /**
     * Comma-separated localized error texts, or an empty string when no device reports an error
     * state.
     */
    protected String knoxLicenseError;

    protected boolean showRemoveLicenseDialog;

    @Override
    @PostConstruct
    public void init() {

        LOGGER.debug("init()");

        // Parent initialisation runs before refreshKnox reads the inherited customerProvider.
        super.init();

        refreshKnox();
    }

    public void refreshKnox() {
        LOGGER.debug("refreshKnox()");

        knoxLicenseKey = customerProvider
                .getPropertyValue("samsung.knox.licenseKey");
        knoxNumberOfLicenses = customerProvider
                .getPropertyValue("samsung.knox.numberOfLicenses");
        // Devices counted here are compared with knoxNumberOfLicenses in isKnoxLicenseOverused.
        knoxUsedLicenses = deviceService.countDevicesWithPropertyValueForCustomer("knox_container_state", "CONTAINER_ACTIVE");

        StringBuilder sb = new StringBuilder();
        // Message key prefix; each error state appends its own suffix to form the lookup key.
        String msg = "inv_devices_knox_license_state_";

        // Each of the five checks below appends its text followed by ", " when at least one device
        // reports that state, so the message order is fixed by the order of the checks.
        if (deviceService.countDevicesWithPropertyValueForCustomer("knox_license_state", "error_license_quantity_exhausted").intValue() > 0) {
            sb.append(Utilities.getLocalizedMessage(msg
                + "error_license_quantity_exhausted"));
            sb.append(", ");
        }
        if (deviceService.countDevicesWithPropertyValueForCustomer("knox_license_state", "error_license_expired").intValue() > 0) {
            sb.append(Utilities.getLocalizedMessage(msg
                + "error_license_expired"));
            sb.append(", ");
        }

        if (deviceService.countDevicesWithPropertyValueForCustomer("knox_license_state", "error_license_deactivated").intValue() > 0) {
            sb.append(Utilities.getLocalizedMessage(msg
                + "error_license_deactivated"));
            sb.append(", ");
        }

        if (deviceService.countDevicesWithPropertyValueForCustomer("knox_license_state", "error_license_terminated").intValue() > 0) {
            sb.append(Utilities.getLocalizedMessage(msg
                    + "error_license_terminated"));
            sb.append(", ");
        }

        if (deviceService.countDevicesWithPropertyValueForCustomer("knox_license_state", "error_invalid_license").intValue() > 0) {
            sb.append(Utilities.getLocalizedMessage(msg
                    + "error_invalid_license"));
            sb.append(", ");
        }

        // Drops the trailing ", " left by the last append; for example, "A, B, " becomes "A, B".
        if (sb.length() > 0) {
            knoxLicenseError = sb.substring(0, sb.length() - 2);
        } else {
            knoxLicenseError = "";
        }

        // When the property is absent, knoxLicenseValidUntil keeps its earlier value, which is
        // null on first load.
        Long tmp = null;

        if (customerProvider
                .getPropertyValue("samsung.knox.licenseValidUntil") != null) {
            // The stored value is epoch milliseconds written by onSaveKnoxSettings; a non-numeric
            // value makes parseLong throw NumberFormatException.
            tmp = Long
                    .parseLong(customerProvider
                            .getPropertyValue("samsung.knox.licenseValidUntil"));
        }

        if (tmp != null) {
            // SimpleDateFormat formats in the JVM default time zone; for example, 0 becomes
            // "1970-01-01" in a UTC zone.
            DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

            knoxLicenseValidUntil = dateFormat.format(new Date(tmp));
        }

    }

    /**
     * Requires the UPDATE_KNOX_SETTINGS right and a visible tab; methodCallByUi is passed through
     * to the rights check unchanged.
     */
    public boolean checkUpdateknoxTab(boolean methodCallByUi) {
        return SecurityUtilities.hasUserSufficientRights(
                "UPDATE_KNOX_SETTINGS", methodCallByUi)
                && checkShowknoxTab();
    }

    /**
     * The tab is visible only when Android is available and selected, SMC is available, and the
     * session is not an MTA working in its MTA account.
     */
    public boolean checkShowknoxTab() {

        return isPlatformAndroidAvailable()
                && isPlatformAndroid()
                && userBean.isSmcAvailable()
                && !this.sessionInformation.isMtaWorkingInMtaAccount();
    }

    public void onSaveKnoxSettings() {
        LOGGER.debug("onSaveKnoxSettings()");

        // Passes false because this is a server-side action rather than a UI rendering check;
        // without the right, nothing is saved and no message is shown.
        if (checkUpdateknoxTab(false)) {
            if (checkRequiredFields()) {

                customerProvider.save(customer -> {
                    customer.setProperty("samsung.knox.licenseKey", knoxLicenseKey);
                    customer.setProperty("samsung.knox.numberOfLicenses", knoxNumberOfLicenses);
                    // Converts the form's date string using the user's time zone, so the stored
                    // epoch value marks the start of that day for the user.
                    Date tmpDate = Utilities
                    .getDateFromAccDcCalendarString(
                            knoxLicenseValidUntil,
                            TimeZone.getTimeZone(userBean
                                    .getTimeZone()), false);

                    customer.setProperty("samsung.knox.licenseValidUntil",
                            String.valueOf(tmpDate.getTime()));

                });
            }
        }
    }

    /**
     * True only when used licenses strictly exceed the configured count; for example, 5 used with
     * "4" gives true, and 4 with "4" gives false. An empty or null count always gives false.
     */
    public boolean isKnoxLicenseOverused() {

        if (StringUtils.isNotEmpty(knoxNumberOfLicenses)) {
            if (knoxUsedLicenses.intValue() > Integer
                    .parseInt(knoxNumberOfLicenses)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Parses the date the same way save does; with no date, the license counts as not expired.
     */
    public boolean isKnoxLicenseExpired() {
        if (knoxLicenseValidUntil != null) {
            Date tmpDate = Utilities
                    .getDateFromAccDcCalendarString(
                            knoxLicenseValidUntil,
                            TimeZone.getTimeZone(userBean
                                    .getTimeZone()), false);
            return Utilities.isDateExpired(tmpDate.getTime());

        } else
            return false;

    }

    /**
     * Checks every field instead of stopping at the first failure, so all missing fields are
     * marked at once. Key and count use isBlank, which rejects whitespace, while the date uses
     * isEmpty.
     */
    protected boolean checkRequiredFields() {
        boolean result = true;

        if (StringUtils.isBlank(knoxLicenseKey)) {
            facesContextService.addRequiredErrorToComponent("androidSettingsForm:androidSetupTabView:knoxLicenseKey");
            result = false;
        }
        if (StringUtils.isBlank(knoxNumberOfLicenses)) {
            facesContextService.addRequiredErrorToComponent("androidSettingsForm:androidSetupTabView:knoxNumberOfLicenses");
            result = false;
        }
        if (StringUtils.isEmpty(knoxLicenseValidUntil)) {
            facesContextService
                    .addRequiredErrorToComponent("androidSettingsForm:androidSetupTabView:knoxValidUntil_hidden");
            // The error is attached to the hidden date field, so this script also marks the
            // visible date input with the error style.
            primefaces
                    .executeScript("$(\"input[id*='knoxValidUntil']\").addClass('ui-state-error');");
            if (StringUtils.isNoneBlank(knoxLicenseKey)
                    && StringUtils.isNoneBlank(knoxNumberOfLicenses)) {
                // focus the date picker only when the other required fields are filled
                primefaces
                        .executeScript("setTimeout(function(){$(\"a[id*='knoxValidUntil_trigger']\").focus();},500);");
            }
            result = false;
        }

        return result;

    }

    /**
     * Passes true because the page calls this to decide whether to render the button.
     */
    public boolean checkShowRemoveKnoxLicenseButton() {
        LOGGER.debug("checkShowRemoveKnoxLicenseButton()");

        return checkUpdateknoxTab(true)
                && StringUtils.isNotBlank(knoxLicenseKey);
    }

    public void onRemoveKnoxLicense() {
        LOGGER.debug("onRemoveKnoxLicense()");
        this.showRemoveLicenseDialog = true;
    }

    public void onRemoveKnoxLicenseCancel() {
        LOGGER.debug("onRemoveKnoxLicenseCancel()");
        this.showRemoveLicenseDialog = false;
    }

    /**
     * Rights are checked again because this action can be invoked directly; on rejection it
     * returns and the dialog stays open.
     */
    public void onRemoveKnoxLicenseConfirm() {
        LOGGER.debug("onRemoveKnoxLicenseConfirmed()");

        if (!checkUpdateknoxTab(false)) {
            return;
        }
        this.showRemoveLicenseDialog = false;
        customerProvider.save(customer -> {
            customer.deleteProperty("samsung.knox.licenseKey");
            customer.deleteProperty("samsung.knox.numberOfLicenses");
            customer.deleteProperty("samsung.knox.licenseValidUntil");
        });
        // Clears the bound fields so the form and the remove button reflect the removal without
        // another refreshKnox; knoxUsedLicenses and knoxLicenseError are left as they were.
        knoxLicenseKey = null;
        knoxNumberOfLicenses = null;
        knoxLicenseValidUntil = null;
    }

    public String getKnoxLicenseKey() {
        return knoxLicenseKey;
    }

    public void setKnoxLicenseKey(String knoxLicenseKey) {
        this.knoxLicenseKey = knoxLicenseKey;
    }

    public String getKnoxNumberOfLicenses() {
        return knoxNumberOfLicenses;
    }

    public void setKnoxNumberOfLicenses(String knoxNumberOfLicenses) {
        this.knoxNumberOfLicenses = knoxNumberOfLicenses;
    }

    public String getKnoxLicenseValidUntil() {
        return knoxLicenseValidUntil;
    }

    public void setKnoxLicenseValidUntil(String knoxLicenseValidUntil) {
        this.knoxLicenseValidUntil = knoxLicenseValidUntil;
    }

    public Number getKnoxUsedLicenses() {
        return knoxUsedLicenses;
    }

    public void setKnoxUsedLicenses(Number knoxUsedLicenses) {
        this.knoxUsedLicenses = knoxUsedLicenses;
    }

    public String getKnoxLicenseError() {
        return knoxLicenseError;
    }

    public void setKnoxLicenseError(String knoxLicenseError) {
        this.knoxLicenseError = knoxLicenseError;
    }

    public boolean isShowRemoveLicenseDialog() {
        return showRemoveLicenseDialog;
    }

    public void setShowRemoveLicenseDialog(boolean showRemoveLicenseDialog) {
        this.showRemoveLicenseDialog = showRemoveLicenseDialog;
    }

}
