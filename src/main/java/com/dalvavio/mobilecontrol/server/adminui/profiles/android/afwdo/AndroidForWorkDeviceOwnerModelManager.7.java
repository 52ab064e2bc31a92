package com.dalvavio.mobilecontrol.server.adminui.profiles.android.afwdo;

import com.dalvavio.mobilecontrol.android.profile.AppList;
import com.dalvavio.mobilecontrol.android.profile.ProfileSection;
import com.dalvavio.mobilecontrol.server.adminui.profiles.HasScepRenewalBean;
import com.dalvavio.mobilecontrol.server.adminui.profiles.android.AndroidProfileBaseBean;
import com.dalvavio.mobilecontrol.server.adminui.template.PageTitle;
import com.dalvavio.mobilecontrol.server.adminui.util.Utilities;
import com.dalvavio.mobilecontrol.server.commons.appreputation.AppReputation;
import com.dalvavio.mobilecontrol.server.commons.appreputation.AppReputationListJson;
import com.dalvavio.mobilecontrol.server.commons.appreputation.AppReputationUtils;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.androidsmc.ProfileSectionExtended;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.androidsmc.SmcProfileContainer;
import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import javax.faces.application.FacesMessage;
import javax.faces.model.SelectItem;
import javax.faces.view.ViewScoped;
import javax.inject.Named;
import org.jboss.logging.Logger;

/**
 * View-scoped bean behind the device-owner profile editor. Most restriction flags hold the inverse
 * of what is written to the profile section, so they must be changed together with
 * onSaveRestrictions and countRestrictions.
 */
@ViewScoped
@Named(value = "androidForWorkDeviceOwnerModelManager")
public class AndroidForWorkDeviceOwnerModelManager extends AndroidProfileBaseBean implements Serializable, HasScepRenewalBean, PageTitle {

    private static final Logger LOGGER = Logger.getLogger(AndroidForWorkDeviceOwnerModelManager.class);


    protected SmcProfileContainer smcProfileContainer;


    // section being edited
    protected ProfileSectionExtended tmpProfileSectionExtended;

    /*
        restrictions
     */
    protected boolean restrictionsConfigured;

    /**
     * These flags are negated on save, so false here writes "true" for the matching disallow or
     * ensure parameter. restrictionsAllowModifyGoogleAccounts and restrictionsEnableSystemApps are
     * written as they are.
     */
    protected boolean restrictionsDisallowAppsControl;
    protected boolean restrictionsDisallowConfigBluetooth;
    protected boolean restrictionsDisallowConfigCellBroadcasts;
    protected boolean restrictionsDisallowConfigCredentials;
    protected boolean restrictionsDisallowConfigMobileNetworks;
    protected boolean restrictionsDisallowConfigTethering;
    protected boolean restrictionsDisallowConfigVpn;
    protected boolean restrictionsDisallowConfigWifi;
    protected boolean restrictionsDisallowDataRoaming;
    protected boolean restrictionsDisallowDebugging;
    protected boolean restrictionsDisallowFactoryReset;
    protected boolean restrictionsDisallowInstallUnknownSources;
    protected boolean restrictionsDisallowModifyAccounts;
    protected boolean restrictionsAllowModifyGoogleAccounts;
    protected boolean restrictionsDisallowPhysicalMedia;
    protected boolean restrictionsDisallowNetworkReset;
    protected boolean restrictionsDisallowOutgoingBeam;
    protected boolean restrictionsDisallowOutgoingCalls;
    protected boolean restrictionsDisallowSafeBoot;
    protected boolean restrictionsDisallowSetUserIcon;
    protected boolean restrictionsDisallowSetWallpaper;
    protected boolean restrictionsDisallowShareLocation;
    protected boolean restrictionsDisallowSms;
    protected boolean restrictionsDisallowUninstallApps;
    protected boolean restrictionsDisallowUnmuteMicrophone;
    protected boolean restrictionsEnsureVerifyApps;
    protected boolean restrictionsSetAutoTimeRequired;
    protected boolean restrictionsDisallowCamera;
    protected boolean restrictionsDisallowFingerprintLockscreen;
    protected boolean restrictionsDisallowTrustAgentsLockscreen;
    protected boolean restrictionsDisallowUnredactedNotifications;
    protected boolean restrictionsDisallowScreenCapture;
    protected boolean restrictionsSetStorageEncryption;
    protected boolean restrictionsDisallowUsbFileTransfer;
    protected boolean restrictionsDisallowUsbMassStorage;

    /**
     * Holds the value of one of selectableSystemUpdatePolicies as a string. It must not be null
     * when saving, because onSaveRestrictions calls equals on it.
     */
    protected String restrictionsSystemUpdatePolicySelected;
    protected List<SelectItem> selectableSystemUpdatePolicies;

    /**
     * Start and end of the update window, in minutes after midnight, for example 180 for 3:00.
     */
    protected List<SelectItem> selectableSystemUpdatePoliciesStartAndEnd;
    protected String restrictionsSystemUpdatePolicyStart;
    protected String restrictionsSystemUpdatePolicyEnd;

    protected String restrictionsSupportMessageShort;
    protected String restrictionsSupportMessageLong;
    /**
     * -1 means no accessibility service is permitted. Any other non-null value is an app
     * reputation list id, and null leaves the parameter out.
     */
    protected Long restrictionsPermittedAccessibilityServicesSelected;
    protected AppReputation restrictionsPermittedAccessibilityServicesListAppReputation;
    protected boolean restrictionsEnableSystemApps;

    /*
        app protection
     */
    protected List<SelectItem> selectableAppProtectionPwdComplexity;
    protected List<SelectItem> selectableAppProtectionMaxGracePeriod;

    /**
     * Builds the option lists for the restrictions page. It must run before the page reads them,
     * because they stay null until then.
     */
    protected void initRestrictionsSelectables() {

        LOGGER.debug("initRestrictionsSelectables()");

        // setup system update policies
        selectableSystemUpdatePolicies = new ArrayList<>(4);

        // Value 2 (windowed) is the only policy for which start and end are written on save.
        selectableSystemUpdatePolicies.add(new SelectItem(0,
                Utilities.getLocalizedMessage("config_android_editConfiguration_afw_restrictions_systemUpdatePolicy_none")));

        selectableSystemUpdatePolicies.add(new SelectItem(1,
                Utilities.getLocalizedMessage("config_android_editConfiguration_afw_restrictions_systemUpdatePolicy_automatic")));

        selectableSystemUpdatePolicies.add(new SelectItem(2,
                Utilities.getLocalizedMessage("config_android_editConfiguration_afw_restrictions_systemUpdatePolicy_windowed")));

        selectableSystemUpdatePolicies.add(new SelectItem(3,
                Utilities.getLocalizedMessage("config_android_editConfiguration_afw_restrictions_systemUpdatePolicy_postPone")));

        // setup windows for automatic updates, values in minutes of the day
        selectableSystemUpdatePoliciesStartAndEnd = new ArrayList<>(25);

        // Labels of the select items not internationalized
        selectableSystemUpdatePoliciesStartAndEnd.add(new SelectItem(0, "0:00"));
        selectableSystemUpdatePoliciesStartAndEnd.add(new SelectItem(60, "1:00"));
        selectableSystemUpdatePoliciesStartAndEnd.add(new SelectItem(120, "2:00"));
        selectableSystemUpdatePoliciesStartAndEnd.add(new SelectItem(180, "3:00"));
        selectableSystemUpdatePoliciesStartAndEnd.add(new SelectItem(240, "4:00"));
        selectableSystemUpdatePoliciesStartAndEnd.add(new SelectItem(300, "5:00"));
        selectableSystemUpdatePoliciesStartAndEnd.add(new SelectItem(360, "6:00"));
        selectableSystemUpdatePoliciesStartAndEnd.add(new SelectItem(420, "7:00"));
        selectableSystemUpdatePoliciesStartAndEnd.add(new SelectItem(480, "8:00"));
        selectableSystemUpdatePoliciesStartAndEnd.add(new SelectItem(540, "9:00"));
        selectableSystemUpdatePoliciesStartAndEnd.add(new SelectItem(600, "10:00"));
        selectableSystemUpdatePoliciesStartAndEnd.add(new SelectItem(660, "11:00"));
        selectableSystemUpdatePoliciesStartAndEnd.add(new SelectItem(720, "12:00"));
        selectableSystemUpdatePoliciesStartAndEnd.add(new SelectItem(780, "13:00"));
        selectableSystemUpdatePoliciesStartAndEnd.add(new SelectItem(840, "14:00"));
        selectableSystemUpdatePoliciesStartAndEnd.add(new SelectItem(900, "15:00"));
        selectableSystemUpdatePoliciesStartAndEnd.add(new SelectItem(960, "16:00"));
        selectableSystemUpdatePoliciesStartAndEnd.add(new SelectItem(1020, "17:00"));
        selectableSystemUpdatePoliciesStartAndEnd.add(new SelectItem(1080, "18:00"));
        selectableSystemUpdatePoliciesStartAndEnd.add(new SelectItem(1140, "19:00"));
        selectableSystemUpdatePoliciesStartAndEnd.add(new SelectItem(1200, "20:00"));
        selectableSystemUpdatePoliciesStartAndEnd.add(new SelectItem(1260, "21:00"));
        selectableSystemUpdatePoliciesStartAndEnd.add(new SelectItem(1320, "22:00"));
        selectableSystemUpdatePoliciesStartAndEnd.add(new SelectItem(1380, "23:00"));
        // The last option is 1439 (24 * 60 - 1), the final minute of the day, rather than 1440.
        // That gives 25 entries in all.
        selectableSystemUpdatePoliciesStartAndEnd.add(new SelectItem(1439, "23:59"));
    }

    /**
     * Rebuilds the restrictions section from the bean's fields and stores it in the container. A
     * failure while writing the accessibility list stops the save before anything is stored.
     */
    public void onSaveRestrictions() {

        LOGGER.debug("onSaveRestrictions()");

        final String sectionIdentifier = "afw_do";

        final String sectionName = "SMC Restriction";

        // create section and make sure we reuse the id of the old restrictions section if necessary
        if (tmpProfileSectionExtended != null) {
            // Keeps the uuid of the section being edited. A fresh random uuid is used only when no
            // section is being edited, which includes every save after a completed one, since the
            // field is cleared at the end.
            tmpProfileSectionExtended = new ProfileSectionExtended(
                    new ProfileSection(sectionIdentifier, "1", tmpProfileSectionExtended.getUuid(), sectionName));
        } else {
            tmpProfileSectionExtended = new ProfileSectionExtended(
                    new ProfileSection(sectionIdentifier, "1", UUID.randomUUID().toString(), sectionName));
        }

        // add restrictions
        tmpProfileSectionExtended.addParameter("disallowAppsControl", String.valueOf(!restrictionsDisallowAppsControl));
        tmpProfileSectionExtended.addParameter("disallowConfigBluetooth", String.valueOf(!restrictionsDisallowConfigBluetooth));
        tmpProfileSectionExtended.addParameter("disallowConfigCellBroadcasts", String.valueOf(!restrictionsDisallowConfigCellBroadcasts));
        tmpProfileSectionExtended.addParameter("disallowConfigCredentials", String.valueOf(!restrictionsDisallowConfigCredentials));
        tmpProfileSectionExtended.addParameter("disallowConfigMobileNetworks", String.valueOf(!restrictionsDisallowConfigMobileNetworks));
        tmpProfileSectionExtended.addParameter("disallowConfigTethering", String.valueOf(!restrictionsDisallowConfigTethering));
        tmpProfileSectionExtended.addParameter("disallowConfigVpn", String.valueOf(!restrictionsDisallowConfigVpn));
        tmpProfileSectionExtended.addParameter("disallowConfigWifi", String.valueOf(!restrictionsDisallowConfigWifi));
        tmpProfileSectionExtended.addParameter("disallowDataRoaming", String.valueOf(!restrictionsDisallowDataRoaming));
        tmpProfileSectionExtended.addParameter("disallowDebugging", String.valueOf(!restrictionsDisallowDebugging));
        tmpProfileSectionExtended.addParameter("disallowFactoryReset", String.valueOf(!restrictionsDisallowFactoryReset));
        tmpProfileSectionExtended.addParameter("disallowInstallUnknownSources", String.valueOf(!restrictionsDisallowInstallUnknownSources));
        tmpProfileSectionExtended.addParameter("disallowModifyAccounts", String.valueOf(!restrictionsDisallowModifyAccounts));
        // Not negated, unlike the disallow flags above.
        tmpProfileSectionExtended.addParameter("allowManagingGoogleAccounts", String.valueOf(restrictionsAllowModifyGoogleAccounts));
        tmpProfileSectionExtended.addParameter("disallowPhysicalMedia", String.valueOf(!restrictionsDisallowPhysicalMedia));
        tmpProfileSectionExtended.addParameter("disallowNetworkReset", String.valueOf(!restrictionsDisallowNetworkReset));
        tmpProfileSectionExtended.addParameter("disallowOutgoingBeam", String.valueOf(!restrictionsDisallowOutgoingBeam));
        tmpProfileSectionExtended.addParameter("disallowOutgoingCalls", String.valueOf(!restrictionsDisallowOutgoingCalls));
        tmpProfileSectionExtended.addParameter("disallowSafeBoot", String.valueOf(!restrictionsDisallowSafeBoot));
        tmpProfileSectionExtended.addParameter("disallowSetUserIcon", String.valueOf(!restrictionsDisallowSetUserIcon));
        tmpProfileSectionExtended.addParameter("disallowSetWallpaper", String.valueOf(!restrictionsDisallowSetWallpaper));
        tmpProfileSectionExtended.addParameter("disallowShareLocation", String.valueOf(!restrictionsDisallowShareLocation));
        tmpProfileSectionExtended.addParameter("disallowSms", String.valueOf(!restrictionsDisallowSms));
        tmpProfileSectionExtended.addParameter("disallowUninstallApps", String.valueOf(!restrictionsDisallowUninstallApps));
        tmpProfileSectionExtended.addParameter("disallowUnmuteMicrophone", String.valueOf(!restrictionsDisallowUnmuteMicrophone));
        tmpProfileSectionExtended.addParameter("ensureVerifyApps", String.valueOf(!restrictionsEnsureVerifyApps));
        tmpProfileSectionExtended.addParameter("setAutoTimeRequired", String.valueOf(!restrictionsSetAutoTimeRequired));
        tmpProfileSectionExtended.addParameter("disallowCamera", String.valueOf(!restrictionsDisallowCamera));
        tmpProfileSectionExtended.addParameter("disallowFingerprintLockscreen", String.valueOf(!restrictionsDisallowFingerprintLockscreen));
        tmpProfileSectionExtended.addParameter("disallowTrustAgentsLockscreen", String.valueOf(!restrictionsDisallowTrustAgentsLockscreen));
        tmpProfileSectionExtended.addParameter("disallowUnredactedNotifications", String.valueOf(!restrictionsDisallowUnredactedNotifications));
        tmpProfileSectionExtended.addParameter("disallowScreenCapture", String.valueOf(!restrictionsDisallowScreenCapture));
        tmpProfileSectionExtended.addParameter("setStorageEncryption", String.valueOf(!restrictionsSetStorageEncryption));
        tmpProfileSectionExtended.addParameter("disallowUsbFileTransfer", String.valueOf(!restrictionsDisallowUsbFileTransfer));
        tmpProfileSectionExtended.addParameter("disallowUsbMassStorage", String.valueOf(!restrictionsDisallowUsbMassStorage));
        // Not negated: true writes "true".
        tmpProfileSectionExtended.addParameter("enableSystemApps", String.valueOf(restrictionsEnableSystemApps));

        // now write option system update policy as parameter of the profile
        tmpProfileSectionExtended.addParameter("systemUpdatePolicy", String.valueOf(this.restrictionsSystemUpdatePolicySelected));

        // in windowed mode, we must write two additional parameters
        if (this.restrictionsSystemUpdatePolicySelected.equals(String.valueOf(2))) {

            // Only written for value 2. Other policies store no window, even if start and end are
            // set in the bean.
            tmpProfileSectionExtended.addParameter("systemUpdatePolicyStart", String.valueOf(this.restrictionsSystemUpdatePolicyStart));
            tmpProfileSectionExtended.addParameter("systemUpdatePolicyEnd", String.valueOf(this.restrictionsSystemUpdatePolicyEnd));

        }

        // write short and long support messages
        tmpProfileSectionExtended.addParameter("supportMessageShort", String.valueOf(this.restrictionsSupportMessageShort));
        tmpProfileSectionExtended.addParameter("supportMessageLong", String.valueOf(this.restrictionsSupportMessageLong));

        final String managedObjectProperty = "AppReputationIdAfwPermittedAccessibilityServices";

        // Removed first so that a null, -1 or empty selection leaves no stale list id on the
        // profile. It is set again only for a non-empty list.
        this.profile.removeProperty(managedObjectProperty);

        if (this.restrictionsPermittedAccessibilityServicesSelected != null &&
                this.restrictionsPermittedAccessibilityServicesSelected.longValue() == -1) {

            // just write empty array if no accessibility services allowed
            final AppList appList = new AppList("setPermittedAccessibilityServices", "0");

            // The "0" app list stands for an empty permitted list, which is different from leaving
            // the parameter out when the selection is null.
            tmpProfileSectionExtended.addParameter(appList);

        } else if (this.restrictionsPermittedAccessibilityServicesSelected != null) {

            // now we need to load list of app an reputation and write as AppDescription sub records
            this.restrictionsPermittedAccessibilityServicesListAppReputation = loadAppReputation(this.restrictionsPermittedAccessibilityServicesSelected);
            final AppReputationListJson appRepListJson = loadAppReputationListJson(restrictionsPermittedAccessibilityServicesListAppReputation);

            // A list that is missing or empty adds no parameter and sets no property. The section
            // is still saved without it.
            if (appRepListJson != null && !appRepListJson.getApps().isEmpty()) {

                this.profile.setProperty(managedObjectProperty, this.restrictionsPermittedAccessibilityServicesSelected.toString());

                try {
                    AppReputationUtils.addAppReputationListAsAppDescriptionListToExtendedProfileSection(
                            appRepListJson, tmpProfileSectionExtended, "setPermittedAccessibilityServices");
                } catch (Exception e) {
                    // At this point the property is already set, but the section is not stored and
                    // tmpProfileSectionExtended keeps its half-built content.
                    LOGGER.error("could not write permittedAccessibility to json", e);
                    Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
                    return;
                }

            }

        }

        // Replaces the fixed name passed to the ProfileSection constructor with the localized one.
        tmpProfileSectionExtended.setSectionName(
                Utilities.getLocalizedMessage("config_android_editConfiguration_generalRestrictions"));

        // add extra details
        tmpProfileSectionExtended.setDetails(countRestrictions() + " " +
                Utilities.getLocalizedMessage("config_android_editConfiguration_generalRestrictions"));

        smcProfileContainer.addOrReplaceProfileSectionExtended(tmpProfileSectionExtended);

        this.restrictionsConfigured = true;

        // Cleared so that the next edit starts without a section. A later save without loading one
        // gets a new uuid.
        this.tmpProfileSectionExtended = null;

        changeCurrentPage("/content/profiles/android/afwdo/showAndroidForWorkProfile.xhtml");
    }

    /**
     * Counts active restrictions by reflection over fields whose names start with "restrictions".
     * Renaming a field, or adding one with that prefix, changes the count.
     */
    protected int countRestrictions() {

        int countRestrictions = 0;

        // Only fields declared on the runtime class are listed, and not inherited ones.
        final Field[] fields = this.getClass().getDeclaredFields();

        for (Field field : fields) {
            // The prefix check leaves out restrictionsConfigured, which marks whether the section
            // exists rather than being a restriction.
            if (field.getName().startsWith("restrictions") && !field.getName().startsWith("restrictionsConfigured")) {
                // Only primitive boolean fields are counted. String, Long, list and AppReputation
                // fields with the prefix are skipped.
                if ("boolean".equals(field.getType().getSimpleName())) {
                    try {

                        //special handling of systemApp restriction, as this restriction semantics are inverted
                        if (field.getName().startsWith("restrictionsEnableSystemApps")) {
                            // Counted when true, matching the non-negated save.
                            if (field.getBoolean(this)) {
                                countRestrictions++;
                            }
                        } else {
                            // Counted when false, because these are negated on save.
                            // restrictionsAllowModifyGoogleAccounts also falls here, so it counts
                            // when false.
                            if (!field.getBoolean(this)) {
                                countRestrictions++;
                            }
                        }
                    } catch (IllegalArgumentException | IllegalAccessException e) {
                        // A failed field is skipped and counting goes on, so the result can be
                        // lower than the true number.
                        LOGGER.error("could not count restrictions", e);
                        Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
                    }
                }
            }
        }

        return countRestrictions;

    }

    /**
     * Builds the app protection option lists. Unlike the update policies, these use string values.
     */
    protected void initAppProtectionSelectables() {
        LOGGER.debug("initAppProtectionSelectables()");
        selectableAppProtectionPwdComplexity = new ArrayList<>();
        selectableAppProtectionPwdComplexity.add(new SelectItem("0",
                Utilities.getLocalizedMessage("config_android_editConfiguration_appProtection_pwdComplexityNone")));
        selectableAppProtectionPwdComplexity.add(new SelectItem("1",
                Utilities.getLocalizedMessage("config_android_editConfiguration_appProtection_pwdComplexity4DigitPin")));
        selectableAppProtectionPwdComplexity.add(new SelectItem("2",
                Utilities.getLocalizedMessage("config_android_editConfiguration_appProtection_pwdComplexity6DigitPin")));
        selectableAppProtectionPwdComplexity.add(new SelectItem("3",
                Utilities.getLocalizedMessage("config_android_editConfiguration_appProtection_pwdComplexity6CharPassword")));
        selectableAppProtectionPwdComplexity.add(new SelectItem("4",
                Utilities.getLocalizedMessage("config_android_editConfiguration_appProtection_pwdComplexity8CharPassword")));
        selectableAppProtectionPwdComplexity.add(new SelectItem("5",
                Utilities.getLocalizedMessage("config_android_editConfiguration_appProtection_pwdComplexity10CharPassword")));

        selectableAppProtectionMaxGracePeriod = new ArrayList<>();
        // Values and labels are the same plain numbers, without a unit.
        selectableAppProtectionMaxGracePeriod.add(new SelectItem("1", "1"));
        selectableAppProtectionMaxGracePeriod.add(new SelectItem("2", "2"));
        selectableAppProtectionMaxGracePeriod.add(new SelectItem("5", "5"));
        selectableAppProtectionMaxGracePeriod.add(new SelectItem("10", "10"));
        selectableAppProtectionMaxGracePeriod.add(new SelectItem("15", "15"));
    }

}
