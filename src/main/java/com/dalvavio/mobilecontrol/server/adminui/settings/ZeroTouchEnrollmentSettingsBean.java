/*
 * Backs the zero-touch enrollment settings page for the current customer. init loads the
 * customer's ZERO_TOUCH settings record. refresh turns that record's encrypted payload into what
 * the page shows: the JSON text, the parsed ZeroTouchDPCExtras, the MDM URI and the enabled flag.
 * The action methods create, delete or rewrite the record through the DAO and then call refresh,
 * so the view is rebuilt from the stored payload. Each method that needs the customer-specific AES
 * key generates it for that call and clears it in a finally block. Each action that writes the
 * record first checks the update right and rejects the request without it.
 */
package com.dalvavio.mobilecontrol.server.adminui.settings;

import com.dalvavio.mobilecontrol.server.adminui.comparators.SelectItemValueComparator;
import com.dalvavio.mobilecontrol.server.adminui.locale.LocaleChanger;
import com.dalvavio.mobilecontrol.server.adminui.util.SecurityUtilities;
import com.dalvavio.mobilecontrol.server.commons.autoenrollment.android.AndroidAutoEnrollmentSettings;
import com.dalvavio.mobilecontrol.server.commons.autoenrollment.android.AndroidAutoEnrollmentType;
import com.dalvavio.mobilecontrol.server.commons.customer.CustomerUtils;
import com.dalvavio.mobilecontrol.server.commons.devicegroup.DeviceGroup;
import com.dalvavio.mobilecontrol.server.commons.exception.ExceptionConstants;
import com.dalvavio.mobilecontrol.server.commons.exception.ObjectNotFoundException;
import com.dalvavio.mobilecontrol.server.commons.managedobject.taskbundle.TaskBundle;
import com.dalvavio.mobilecontrol.server.commons.mdmuser.MdmUser;
import com.dalvavio.mobilecontrol.server.commons.mdmuser.MdmUser_;
import com.dalvavio.mobilecontrol.server.commons.tools.CommonUtilities;
import com.dalvavio.mobilecontrol.server.commons.tools.aes.AES;
import com.dalvavio.mobilecontrol.server.session.service.mdmuser.MdmUserService;

import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import javax.annotation.PostConstruct;
import javax.faces.model.SelectItem;
import javax.faces.view.ViewScoped;
import javax.inject.Inject;
import javax.inject.Named;

import org.jboss.logging.Logger;

@Named("zeroTouchEnrollmentSettingsBean")
@ViewScoped
public class ZeroTouchEnrollmentSettingsBean extends AbstractAndroidAutoEnrollmentSettingsBean implements Serializable {

    /**
     * Serial version UID.
     */
    private static final long serialVersionUID = 6362708087073378799L;

    /**
     * The Constant LOGGER.
     */
    private static final Logger LOGGER = Logger.getLogger(ZeroTouchEnrollmentSettingsBean.class);

    private static final String ZERO_TOUCH_ENROLLMENT_SETTINGS_SHOW_RIGHT = "ZERO_TOUCH_ENROLLMENT_SETTINGS_SHOW";
    private static final String ZERO_TOUCH_ENROLLMENT_UPDATE_RIGHT = "ZERO_TOUCH_ENROLLMENT_SETTINGS_UPDATE";

    protected boolean leaveAllsystemAppsEnabeled;

    /**
     * Drives the JSON edit dialog. It is set when the dialog opens and cleared on cancel or after
     * a successful apply. It stays set when apply fails, so the user can retry.
     */
    protected boolean showJsonConfigurationEditDialog;
    /**
     * Parsed form of the payload. refresh sets it, and onApplyJsonConfigurationDestination
     * encrypts it back into the record.
     */
    protected ZeroTouchDPCExtras zeroTouchDPCExtras;

    protected List<SelectItem> locales;
    protected List<SelectItem> timezones;

    @Inject
    private MdmUserService mdmUserService;

    @Inject
    private LocaleChanger localChanger;

    /**
     * Without the show right nothing is loaded, and the locale and time zone lists stay null. A
     * missing record is not an error: ObjectNotFoundException leaves tmpSettings null, and refresh
     * then marks the page as disabled.
     */
    @Override
    @PostConstruct
    void init() {
        LOGGER.debug("init()");

        if (!checkShowZeroTouchEnrollmentSettings()) {
            return;
        }

        try {
            tmpSettings = androidAutoEnrollmentSettingsDAO.getByCustomerAndType(sessionInformation.getCurrentCustomer(),
                    AndroidAutoEnrollmentType.ZERO_TOUCH);

        } catch (ObjectNotFoundException e) {
            LOGGER.trace(e);
            tmpSettings = null;
        }
        refresh();

        final List<Locale> availableLocales = Arrays.asList(Locale.getAvailableLocales());
        // Keeps only locales that have both a language and a country, then keeps one locale per
        // language_country key. The key is needed because the JDK lists scripted variants that
        // share it, for example sr_RS and sr_RS_#Latn both give sr_RS. The first locale seen for a
        // key supplies the label.
        locales = availableLocales
                .stream()
                .filter(l -> !l.getLanguage().isEmpty() && !l.getCountry().isEmpty())
                .filter(distinctByKey(l -> l.getLanguage() + "_" + l.getCountry()))
                .map(l -> createSelectItemFromLocale(l))
                .distinct()
                .sorted(new SelectItemValueComparator())
                .collect(Collectors.toList());

        // A single LocalDateTime is shared, so every offset in the list is taken at the same
        // moment. Zones with daylight saving therefore show their current offset.
        LocalDateTime dt = LocalDateTime.now();
        timezones = ZoneId.getAvailableZoneIds()
                .stream()
                .map(timeZoneId -> createSelectItemFromTimeZoneId(timeZoneId, dt))
                .sorted(new SelectItemValueComparator())
                .collect(Collectors.toList());

    }

    /**
     * The item's value stays the raw zone id; only the label carries the offset. The format
     * right-aligns the id in 35 characters and the offset in 10. For Asia/Kolkata the label ends
     * in +05:30, and a zone currently at UTC shows Z.
     */
    protected SelectItem createSelectItemFromTimeZoneId(final String timeZoneId, final LocalDateTime dt) {
        final ZoneId zone = ZoneId.of(timeZoneId);
        final ZonedDateTime zdt = dt.atZone(zone);
        final ZoneOffset offset = zdt.getOffset();
        String out = String.format("%35s %10s", zone, offset);
        return new SelectItem(timeZoneId, out);
    }

    /**
     * The value has the form language_country, for example en_GB, the same form as the default
     * used when enabling. The label is the language and country names in the user's current UI
     * locale, such as English (United Kingdom) for an English UI.
     */
    protected SelectItem createSelectItemFromLocale(final Locale l) {
        String fullLocale = l.getLanguage() + "_" + l.getCountry();
        String label = l.getDisplayLanguage(localChanger.getCurrentLocale()) + " (" + l.getDisplayCountry(localChanger.getCurrentLocale()) + ")";
        return new SelectItem(fullLocale, label);
    }

    /**
     * Returns a stateful filter that passes an element only the first time its key is seen,
     * because putIfAbsent returns null only for a new key. Each call creates its own map, so one
     * predicate belongs to one stream. Keys must not be null, since ConcurrentHashMap rejects null
     * keys.
     */
    protected <T> Predicate<T> distinctByKey(Function<? super T, Object> keyExtractor) {
        Map<Object, Boolean> map = new ConcurrentHashMap<>();
        return t -> map.putIfAbsent(keyExtractor.apply(t), Boolean.TRUE) == null;
    }

    /**
     * With a record, decrypts the payload into customJsonData, derives mdmUri from the record
     * identifier, parses the extras, and reloads device groups and task bundles. Without a record,
     * it only sets enabled to false. enabled becomes true as soon as the key is obtained, even if
     * a later step fails and an error message is shown.
     */
    void refresh() {

        if (tmpSettings != null) {

            byte[] aesKey = null;

            try {
                aesKey = config.generateCustomerSpecificKey(sessionInformation.getCurrentCustomerId());

                enabled = true;

                customJsonData = new String(AES.decodeAndDecrypt(tmpSettings.getPayload(), aesKey), StandardCharsets.UTF_8);
                mdmUri = generateMdmUri(tmpSettings.getIdentifier().toString());

                zeroTouchDPCExtras = ZeroTouchDPCExtras.fromByteArray(customJsonData.getBytes(StandardCharsets.UTF_8));

                initDeviceGroups();
                initTaskBundles();

            } catch (Exception e) {
                ExceptionConstants.handleKnownException(LOGGER, e, "Failed loading Zero Touch settings");
                facesContextService.displayErrorOccuredMessage();
            } finally {
                // Runs on success and on failure, so the key bytes are cleared whichever way the
                // method ends.
                CommonUtilities.clearByteArrays(aesKey);
            }

            LOGGER.debug("processed Zero Touch settings");
        } else {
            LOGGER.debug("Zero Touch disabled");
            enabled = false;
        }
    }

    /**
     * Builds a new record with a random identifier and user authentication required. Its default
     * extras are locale en_GB and the user's gui_timezone property, or Europe/London when that
     * property is unset.
     */
    public void onEnableZeroTouchEnrollment() {

        // A request without the update right is rejected here.
        if (!checkUpdateZeroTouchEnrollmentSettings()) {
            SecurityUtilities.rejectRequest();
            return;
        }

        byte[] aesKey = null;

        try {
            aesKey = config.generateCustomerSpecificKey(sessionInformation.getCurrentCustomerId());

            final MdmUser user = mdmUserService.get(sessionInformation.getLoggedInUserId(), MdmUser_.mdmUserProperties);
            String timeZone = user.getPropertyValue("gui_timezone");
            if (timeZone == null) {
                timeZone = "Europe/London";
            }

            String locale = "en_GB";

            tmpSettings = new AndroidAutoEnrollmentSettings();
            tmpSettings.setType(AndroidAutoEnrollmentType.ZERO_TOUCH);
            tmpSettings.setIdentifier(UUID.randomUUID());
            tmpSettings.setRequireUserAuthentication(true);
            tmpSettings.setCustomer(sessionInformation.getCurrentCustomer());

            // The MDM URI in the payload is derived from the same identifier that refresh later
            // uses, so the two agree. The hash comes from handleCustomerCaHash, and the token is
            // newly generated.
            final ZeroTouchDPCExtras z = new ZeroTouchDPCExtras(locale, timeZone, false,
                    new ZeroTouchDPCExtras.AdminExtrasBundle(
                            handleCustomerCaHash(aesKey),
                            CustomerUtils.generateSecurityToken(),
                            generateMdmUri(tmpSettings.getIdentifier().toString())
                            ));

            tmpSettings.setPayload(AES.encryptAndEncode(z.toJsonString().getBytes(StandardCharsets.UTF_8), aesKey));

            // refresh runs before the record is persisted and fills the view from the payload just
            // encrypted. Persisting afterwards replaces tmpSettings with the instance the DAO
            // returns.
            refresh();

            tmpSettings = androidAutoEnrollmentSettingsDAO.persistOrMerge(tmpSettings, sessionInformation.getLoggedInUserName());

            LOGGER.debug("Zero Touch enabled");
        } catch (Exception e) {

            // Dropping the unsaved record means later actions do not work on it.
            tmpSettings = null;

            ExceptionConstants.handleKnownException(LOGGER, e, "Failed enabling Zero Touch");
            facesContextService.displayErrorOccuredMessage();
            return;
        } finally {
            CommonUtilities.clearByteArrays(aesKey);
        }
    }

    public void onConfirmRevoke() {

        if (!checkUpdateZeroTouchEnrollmentSettings()) {
            SecurityUtilities.rejectRequest();
            return;
        }

        // The confirmation dialog closes whether or not the deletion succeeds.
        showRevokeDialog = false;

        try {
            androidAutoEnrollmentSettingsDAO.delete(tmpSettings, sessionInformation.getLoggedInUserName());
            // Cleared only after the delete succeeds, so refresh then reports the page as
            // disabled. If delete throws, the record stays loaded.
            tmpSettings = null;

            refresh();

            LOGGER.debug("Zero Touch disabled");
        } catch (Exception e) {
            ExceptionConstants.handleKnownException(LOGGER, e, "Failed disabling Zero Touch");
            facesContextService.displayErrorOccuredMessage();
        }
    }

    /**
     * Re-parses the last loaded JSON, so edits left in an earlier dialog are discarded.
     * customJsonData must already have been set by refresh.
     */
    public void onShowZeroTouchCustomJsonConfiguration() {
        zeroTouchDPCExtras = ZeroTouchDPCExtras.fromByteArray(customJsonData.getBytes(StandardCharsets.UTF_8));
        showJsonConfigurationEditDialog = true;
    }

    /**
     * Encrypts the current extras, including any edits, into the record's payload and persists the
     * record. It then calls refresh, so the view shows what was stored.
     */
    public void onApplyJsonConfigurationDestination() {

        if (!checkUpdateZeroTouchEnrollmentSettings()) {
            SecurityUtilities.rejectRequest();
            return;
        }

        byte[] aesKey = null;

        try {
            aesKey = config.generateCustomerSpecificKey(sessionInformation.getCurrentCustomerId());

            tmpSettings.setPayload(AES.encryptAndEncode(zeroTouchDPCExtras.toJsonString().getBytes(StandardCharsets.UTF_8), aesKey));
            tmpSettings = androidAutoEnrollmentSettingsDAO.persistOrMerge(tmpSettings, sessionInformation.getLoggedInUserName());

            refresh();

            facesContextService.displayGeneralModificationsSavedMessage();
            LOGGER.debug("Saved new Zero Touch Json");

            // Closed only after a successful save; on failure the dialog stays open with the
            // user's edits.
            showJsonConfigurationEditDialog = false;

        } catch (Exception e) {
            ExceptionConstants.handleKnownException(LOGGER, e, "Failed saving Zero Touch Json");
            facesContextService.displayErrorOccuredMessage();
            return;
        } finally {
            CommonUtilities.clearByteArrays(aesKey);
        }
    }

    public void onSave() {

        if (!checkUpdateZeroTouchEnrollmentSettings()) {
            SecurityUtilities.rejectRequest();
            return;
        }

        try {
            // deviceGroup and taskBundleAfwDeviceOwner hold ids chosen on the page. For the task
            // bundle, -1 means none, which is stored as null.
            tmpSettings.setDeviceGroup(deviceGroupDAO.getById(deviceGroup));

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
     * Both checks require the same four account conditions and differ only in the right they test.
     * The update check guards every action that writes the record.
     */
    public boolean checkShowZeroTouchEnrollmentSettings() {
        return !sessionInformation.isMtaWorkingInMtaAccount()
                && userBean.isPlatformAndroidActive()
                && userBean.isSmcAvailable()
                && userBean.isAfwManagedGoogleAccount()
                && SecurityUtilities.hasUserSufficientRights(ZERO_TOUCH_ENROLLMENT_SETTINGS_SHOW_RIGHT);
    }

    public boolean checkUpdateZeroTouchEnrollmentSettings() {
        return !sessionInformation.isMtaWorkingInMtaAccount()
                && userBean.isPlatformAndroidActive()
                && userBean.isSmcAvailable()
                && userBean.isAfwManagedGoogleAccount()
                && SecurityUtilities.hasUserSufficientRights(ZERO_TOUCH_ENROLLMENT_UPDATE_RIGHT);
    }

    /**
     * Saving also needs an existing record, which enabled tracks.
     */
    public boolean checkSaveButton() {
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

    public ZeroTouchDPCExtras getZeroTouchDPCExtras() {
        return zeroTouchDPCExtras;
    }

    public void setZeroTouchDPCExtras(ZeroTouchDPCExtras zeroTouchDPCExtras) {
        this.zeroTouchDPCExtras = zeroTouchDPCExtras;
    }

    public List<SelectItem> getLocales() {
        return locales;
    }

    public void setLocales(List<SelectItem> locales) {
        this.locales = locales;
    }

    public List<SelectItem> getTimezones() {
        return timezones;
    }

    public void setTimezones(List<SelectItem> timezones) {
        this.timezones = timezones;
    }
}
