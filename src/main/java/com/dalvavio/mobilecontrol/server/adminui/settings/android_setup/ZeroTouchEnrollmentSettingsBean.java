/*
 * A view-scoped backing bean that lets an administrator turn on, edit and revoke Zero Touch
 * enrollment settings for the current customer. When the view is created, init checks the show
 * rights, builds the locale and time zone option lists, loads the customer's stored Zero Touch
 * settings and calls refresh. refresh decrypts the AES payload with a customer-specific key into
 * customJsonData and parses it into zeroTouchDPCExtras. Each action that writes checks the update
 * rights first, writes through the DAO and calls refresh. A null tmpSettings means no settings
 * exist, and every AES key is cleared in a finally block after use.
 */
package com.dalvavio.mobilecontrol.server.adminui.settings.android_setup;

import com.dalvavio.mobilecontrol.server.adminui.util.SecurityUtilities;
import com.dalvavio.mobilecontrol.server.adminui.util.Utilities;
import com.dalvavio.mobilecontrol.server.commons.autoenrollment.android.AndroidAutoEnrollmentSettings;
import com.dalvavio.mobilecontrol.server.commons.autoenrollment.android.AndroidAutoEnrollmentType;
import com.dalvavio.mobilecontrol.server.commons.customer.CustomerUtils;
import com.dalvavio.mobilecontrol.server.commons.exception.ExceptionConstants;
import com.dalvavio.mobilecontrol.server.commons.exception.ObjectNotFoundException;
import com.dalvavio.mobilecontrol.server.commons.mdmuser.MdmUser;
import com.dalvavio.mobilecontrol.server.commons.mdmuser.MdmUser_;
import com.dalvavio.mobilecontrol.server.commons.tools.CommonUtilities;
import com.dalvavio.mobilecontrol.server.commons.tools.aes.AES;
import com.dalvavio.mobilecontrol.server.session.service.mdmuser.MdmUserService;

import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.stream.Collectors;

import javax.annotation.PostConstruct;
import javax.faces.model.SelectItem;
import javax.faces.view.ViewScoped;
import javax.inject.Inject;
import javax.inject.Named;

import org.jboss.logging.Logger;

/**
 * Backing Bean for Zero Touch Settings
 */
@Named("zeroTouchEnrollmentSettingsBean")
@ViewScoped
public class ZeroTouchEnrollmentSettingsBean extends AbstractAndroidAutoEnrollmentSettingsBean implements Serializable {
    private static final long serialVersionUID = 6362708087073378799L;

    // Logger for this class
    private static final Logger LOGGER = Logger.getLogger(ZeroTouchEnrollmentSettingsBean.class);

    /**
     * Right names passed to SecurityUtilities by the two check methods: one controls viewing, the
     * other controls every write action.
     */
    private static final String ZERO_TOUCH_ENROLLMENT_SETTINGS_SHOW_RIGHT = "ZERO_TOUCH_ENROLLMENT_SETTINGS_SHOW";
    private static final String ZERO_TOUCH_ENROLLMENT_UPDATE_RIGHT = "ZERO_TOUCH_ENROLLMENT_SETTINGS_UPDATE";

    protected boolean leaveAllsystemAppsEnabeled;
    /**
     * Controls the JSON edit dialog: onShowZeroTouchCustomJsonConfiguration sets it, and a
     * successful apply or a cancel clears it.
     */
    protected boolean showJsonConfigurationEditDialog;

    /**
     * The working copy that the JSON dialog edits; it is transient, so it is not serialized with
     * the view. It is rebuilt from customJsonData in refresh and whenever the dialog opens.
     */
    protected transient ZeroTouchDPCExtras zeroTouchDPCExtras;
    protected transient List<SelectItem> locales;

    protected transient List<SelectItem> timezones;

    @Inject
    private MdmUserService mdmUserService;

    @PostConstruct
    void init() {
        LOGGER.debug("init()");

        // Without show rights nothing is loaded, so locales, timezones and the settings stay unset
        // for this view.
        if( !checkShowZeroTouchEnrollmentSettings()) {
            return;
        }

        final List<Locale> list = Arrays.asList(Locale.getAvailableLocales());
        // Only locales with both a language and a country are kept. They are reduced to one per
        // language_country key, so several variants sharing "de_DE" give a single item, and the
        // items are then sorted by label.
        locales = list.stream()
                .filter(l -> !l.getLanguage().isEmpty() && !l.getCountry().isEmpty())
                .filter(distinctByKey(r -> r.getLanguage() + "_" + r.getCountry()))
                .map(this::createSelectItemFromLocale)
                .distinct()
                .sorted((i1,i2) -> i1.getLabel().compareTo(i2.getLabel()))
                .collect(Collectors.toList());
        timezones = Utilities.getTimeZonesAsSelectItems();

        try {
            // A missing record means Zero Touch is off for this customer; refresh is skipped, so
            // enabled keeps whatever value it already had.
            tmpSettings = androidAutoEnrollmentSettingsDAO.getByCustomerAndType(sessionInformation.getCurrentCustomer(),
                    AndroidAutoEnrollmentType.ZERO_TOUCH);
        } catch( final ObjectNotFoundException e) {
            LOGGER.trace(e);
            tmpSettings = null;
            return;
        }

        refresh();
    }


    /**
     * Rebuilds the view state (enabled, customJsonData, mdmUri, extras, group and bundle lists)
     * from tmpSettings; every write action calls it.
     */
    void refresh() {
        if( tmpSettings != null) {
            byte[] aesKey = null;
            try {
                aesKey = config.generateCustomerSpecificKey(sessionInformation.getCurrentCustomerId());

                // enabled is set before decryption, so it stays true even if decoding or parsing
                // below fails.
                enabled = true;
                // The payload is AES-encrypted JSON; the decrypted text is kept in customJsonData
                // and parsed again into the extras object on the next line.
                customJsonData = new String(AES.decodeAndDecrypt(tmpSettings.getPayload(), aesKey), StandardCharsets.UTF_8);
                mdmUri = generateMdmUri(tmpSettings.getIdentifier().toString());

                zeroTouchDPCExtras = ZeroTouchDPCExtras.fromByteArray(customJsonData.getBytes(StandardCharsets.UTF_8));
                initDeviceGroups();
                initTaskBundles();
            } catch (final Exception e) {
                // Errors are logged and reported to the user rather than rethrown, so the page
                // keeps working with partly refreshed state.
                ExceptionConstants.handleKnownException(LOGGER, e, "Failed loading Zero Touch settings");
                facesContextService.displayErrorOccuredMessage();
            } finally {
                CommonUtilities.clearByteArrays(aesKey);
            }
            LOGGER.debug("processed Zero Touch settings");
        } else {
            LOGGER.debug("Zero Touch disabled");

            enabled = false;
        }
    }


    /**
     * Creates new Zero Touch settings with a random identifier, user authentication required and
     * the current customer. The default extras are encrypted into the payload, then refresh runs
     * and the settings are persisted.
     */
    public void onEnableZeroTouchEnrollment() {
        if( !checkUpdateZeroTouchEnrollmentSettings() ) {
            SecurityUtilities.rejectRequest();
            return;
        }
        byte[] aesKey = null;
        try {
            aesKey = config.generateCustomerSpecificKey(sessionInformation.getCurrentCustomerId());
            // Get the time zone from user context
            final MdmUser user = mdmUserService.get(sessionInformation.getLoggedInUserId(), MdmUser_.mdmUserProperties);
            // The admin's own GUI time zone becomes the default device time zone; for example, a
            // user with no gui_timezone property gets Europe/London.
            String timeZoneDefault = user.getPropertyValue("gui_timezone");
            // fall back to a default time zone if the user has none set
            if( timeZoneDefault == null ) {
                timeZoneDefault = "Europe/London";
            }

            final String localeDefault = "en_GB";
            tmpSettings = new AndroidAutoEnrollmentSettings();
            tmpSettings.setType(AndroidAutoEnrollmentType.ZERO_TOUCH);
            tmpSettings.setIdentifier(UUID.randomUUID());
            tmpSettings.setRequireUserAuthentication(true);
            tmpSettings.setCustomer(sessionInformation.getCurrentCustomer());

            // The admin bundle carries the customer CA hash, a freshly generated security token
            // and the MDM URI built from the identifier above.
            ZeroTouchDPCExtras z = new ZeroTouchDPCExtras(
                    localeDefault,
                    timeZoneDefault,
                    false,
                    new ZeroTouchDPCExtras.AdminExtrasBundle(
                        handleCustomerCaHash(aesKey),
                        CustomerUtils.generateSecurityToken(),
                        generateMdmUri(tmpSettings.getIdentifier().toString())
                    )
            );
            tmpSettings.setPayload(AES.encryptAndEncode(z.toJsonString().getBytes(StandardCharsets.UTF_8), aesKey));
            // refresh runs on the unsaved object, so the view fields are derived before
            // persistOrMerge; the merged result then replaces tmpSettings.
            refresh();
            tmpSettings = androidAutoEnrollmentSettingsDAO.persistOrMerge(tmpSettings, sessionInformation.getLoggedInUserName());
            LOGGER.debug("Zero Touch enabled");
        }catch (Exception e) {
            // On failure tmpSettings is reset to null, so later actions do not work on a
            // half-built object.
            tmpSettings = null;
            ExceptionConstants.handleKnownException(LOGGER, e, "Failed enabling Zero Touch");
            facesContextService.displayErrorOccuredMessage();
        } finally {
            CommonUtilities.clearByteArrays(aesKey);
        }
    }

    public void onConfirmRevoke() {
        // The revoke dialog is closed before the rights check, so a rejected request also closes
        // it.
        showRevokeDialog = false;
        if( !checkUpdateZeroTouchEnrollmentSettings() ) {
            SecurityUtilities.rejectRequest();
            return;
        }
        try {
            androidAutoEnrollmentSettingsDAO.delete(tmpSettings, sessionInformation.getLoggedInUserName());
            // Clearing tmpSettings before refresh takes the else branch, which sets enabled to
            // false.
            tmpSettings = null;
            refresh();
            LOGGER.debug("Zero Touch disabled");
        } catch (Exception e) {
            ExceptionConstants.handleKnownException(LOGGER, e, "Failed disabling Zero Touch");
            facesContextService.displayErrorOccuredMessage();
        }
    }


    public void onShowZeroTouchCustomJsonConfiguration() {
        // Parses the last decrypted JSON, which discards unsaved edits from any earlier opening of
        // the dialog.
        zeroTouchDPCExtras = ZeroTouchDPCExtras.fromByteArray(customJsonData.getBytes(StandardCharsets.UTF_8));
        showJsonConfigurationEditDialog = true;
    }

    public void onApplyJsonConfigurationDestination() {
        if( !checkUpdateZeroTouchEnrollmentSettings() ) {
            SecurityUtilities.rejectRequest();
            return;
        }
        byte[] aesKey = null;
        try {
            aesKey = config.generateCustomerSpecificKey(sessionInformation.getCurrentCustomerId());
            // The edited extras are serialized, encrypted with the customer key and stored.
            // refresh then decrypts them again, so customJsonData matches what was saved. On
            // failure the dialog stays open.
            tmpSettings.setPayload(AES.encryptAndEncode(zeroTouchDPCExtras.toJsonString().getBytes(StandardCharsets.UTF_8), aesKey));
            tmpSettings = androidAutoEnrollmentSettingsDAO.persistOrMerge(tmpSettings, sessionInformation.getLoggedInUserName());

            refresh();
            facesContextService.displayGeneralModificationsSavedMessage();
            LOGGER.debug("Saved new Zero Touch Json");
            showJsonConfigurationEditDialog = false;
        } catch (Exception e) {
            ExceptionConstants.handleKnownException(LOGGER, e, "Failed saving Zero Touch Json");
            facesContextService.displayErrorOccuredMessage();
        } finally {
            CommonUtilities.clearByteArrays(aesKey);
        }
    }

    public void onSave() {
        if( !checkUpdateZeroTouchEnrollmentSettings()) {
            SecurityUtilities.rejectRequest();
            return;
        }
        try {
            // deviceGroup and taskBundleAfwDeviceOwner are IDs from the form; -1 for the task
            // bundle means none, which clears the reference.
            tmpSettings.setDeviceGroup( deviceGroupDAO.getById(deviceGroup));
            if (taskBundleAfwDeviceOwner != -1) {
                tmpSettings.setTaskBundleForAfw(taskBundleDAO.getById(taskBundleAfwDeviceOwner));
            } else {
                tmpSettings.setTaskBundleForAfw(null);
            }
            tmpSettings = androidAutoEnrollmentSettingsDAO.persistOrMerge(tmpSettings, sessionInformation.getLoggedInUserName());

            refresh();

            facesContextService.displayGeneralModificationsSavedMessage();

            LOGGER.debug("ZeroTouch saved");
        } catch (Exception e) {
            ExceptionConstants.handleKnownException(LOGGER, e, "Failed saving ZeroTouch settings");
            facesContextService.displayErrorOccuredMessage();
        }
    }

    public void onCancelJsonConfigurationDestination() {
        showJsonConfigurationEditDialog = false;
    }

    /**
     * @return True if we should show the zero touch settings
     */
    @SuppressWarnings("BooleanMethodIsAlwaysInverted")
    public boolean checkShowZeroTouchEnrollmentSettings() {
        // Showing requires not working inside an MTA account, Android active, Smc available, an
        // AFW managed Google account and the show right; all of these must hold.
        return !sessionInformation.isMtaWorkingInMtaAccount()
                && userBean.isPlatformAndroidActive() &&
                userBean.isSmcAvailable() &&
                userBean.isAfwManagedGoogleAccount() &&
                SecurityUtilities.hasUserSufficientRights(ZERO_TOUCH_ENROLLMENT_SETTINGS_SHOW_RIGHT);
    }

    @SuppressWarnings("BooleanMethodIsAlwaysInverted")
    public boolean checkUpdateZeroTouchEnrollmentSettings() {
        // Same conditions as the show check, except that it requires the update right, so a user
        // can have view-only access.
        return !sessionInformation.isMtaWorkingInMtaAccount()
                && userBean.isPlatformAndroidActive()
                && userBean.isSmcAvailable()
                && userBean.isAfwManagedGoogleAccount()
                && SecurityUtilities.hasUserSufficientRights(ZERO_TOUCH_ENROLLMENT_UPDATE_RIGHT);
    }

    @SuppressWarnings("BooleanMethodIsAlwaysInverted")
    public boolean checkSaveButton() {
        // The save button is offered only when Zero Touch settings exist (enabled) and the user
        // may update them.
        return enabled && checkUpdateZeroTouchEnrollmentSettings();
    }

    public boolean isLeaveAllsystemAppsEnabeled() {
        return leaveAllsystemAppsEnabeled;
    }

    public void setLeaveAllsystemAppsEnabeled(final boolean leaveAllsystemAppsEnabeled) {
        this.leaveAllsystemAppsEnabeled = leaveAllsystemAppsEnabeled;
    }

    public boolean isShowJsonConfigurationEditDialog() {
        return showJsonConfigurationEditDialog;
    }

    public void setShowJsonConfigurationEditDialog(final boolean showJsonConfigurationEditDialog) {
        this.showJsonConfigurationEditDialog = showJsonConfigurationEditDialog;
    }

    /**
     * The object the JSON dialog binds to; onApplyJsonConfigurationDestination encrypts and stores
     * whatever it holds at that moment.
     */
    public ZeroTouchDPCExtras getZeroTouchDPCExtras() {
        return zeroTouchDPCExtras;
    }

    public void setZeroTouchDPCExtras(final ZeroTouchDPCExtras val) {
        this.zeroTouchDPCExtras = val;
    }

    /**
     * Built once in init and null when the show check failed.
     */
    public List<SelectItem> getLocales() {
        return locales;
    }

    public void setLocales(List<SelectItem> locales) {
        this.locales = locales;
    }

    /**
     * Filled once in init from Utilities and null when the show check failed.
     */
    public List<SelectItem> getTimezones() {
        return timezones;
    }

    public void setTimezones(List<SelectItem> timezones) {
        this.timezones = timezones;
    }
}
