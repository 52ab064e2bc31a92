package com.dalvavio.mobilecontrol.server.adminui.profiles.android.afwdo;

import com.google.api.client.json.JsonFactory;
import com.google.api.client.json.jackson2.JacksonFactory;
import com.google.api.services.androidenterprise.model.Policy;
import com.dalvavio.mobilecontrol.android.profile.AppRuntimePermissions;
import com.dalvavio.mobilecontrol.android.profile.ProfileSection;
import com.dalvavio.mobilecontrol.server.adminui.profiles.HasScepRenewalBean;
import com.dalvavio.mobilecontrol.server.adminui.profiles.android.AndroidProfileBaseBean;
import com.dalvavio.mobilecontrol.server.adminui.template.PageTitle;
import com.dalvavio.mobilecontrol.server.adminui.util.Utilities;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.androidsmc.ProfileSectionExtended;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.androidsmc.SmcProfileContainer;
import java.io.IOException;
import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import javax.faces.application.FacesMessage;
import javax.faces.event.ValueChangeEvent;
import javax.faces.model.SelectItem;
import javax.faces.view.ViewScoped;
import javax.inject.Named;

import org.apache.commons.codec.binary.Base64;
import org.jboss.logging.Logger;

/**
 * View-scoped JSF bean that edits the sections of an Android device owner profile held in
 * smcProfileContainer. View-scoped beans must be Serializable because JSF can serialize them with
 * the view state. Static fields are not part of that state.
 */
@ViewScoped
@Named("androidForWorkDeviceOwnerModelManager")
public class AndroidForWorkDeviceOwnerModelManager
        extends AndroidProfileBaseBean
        implements Serializable, HasScepRenewalBean, PageTitle {

    private static final Logger LOGGER = Logger.getLogger(AndroidForWorkDeviceOwnerModelManager.class);

    public static final JsonFactory JSON_FACTORY = JacksonFactory.getDefaultInstance();

    protected SmcProfileContainer smcProfileContainer;

    /**
     * Section currently being edited, or null when a new one is being created. Its UUID decides
     * whether a save replaces an existing section or adds one.
     */
    protected ProfileSectionExtended tmpProfileSectionExtended;

    protected String passwordType;

    protected List<SelectItem> selectablePasswordType;

    protected String passwordPolicyMinLength;

    protected List<SelectItem> selectablePasswordPolicyMinLength;

    protected String passwordPolicyMaxInactivity;

    protected List<SelectItem> selectablePasswordPolicyMaxInactivitiy;

    protected String passwordPolicyExpirationTimeInDay;

    protected String passwordPolicyMinLetters;

    protected List<SelectItem> selectablePasswordPolicyMinLetters;

    protected String passwordPolicyMinLowerCase;

    protected List<SelectItem> selectablePasswordPolicyMinLowerCase;

    protected String passwordPolicyMinNonLetter;

    protected List<SelectItem> selectablePasswordPolicyMinNonLetter;

    protected String passwordPolicyMinNumeric;

    protected List<SelectItem> selectablePasswordPolicyMinNumeric;

    protected String passwordPolicyMinSymbol;

    protected List<SelectItem> selectablePasswordPolicyMinSymbol;

    protected String passwordPolicyMinUpperCase;

    protected List<SelectItem> selectablePasswordPolicyMinUpperCase;

    protected String passwordPolicyMinHistoryLength;

    protected String passwordPolicyMaxFailedAttempts;

    protected ArrayList<AppRuntimePermissions> appRuntimePermissions;

    protected boolean globalProxyConfigured;

    /**
     * "0" means manual host and port, "1" means automatic via PAC URL. These are the values
     * offered by initGlobalProxySelectables.
     */
    protected String globalProxyType;

    protected List<SelectItem> selectableGlobalProxyTypes;

    protected String globalProxyHost;

    protected String globalProxyPort;

    protected String globalProxyPacUrl;

    protected boolean showGlobalProxyManual;

    protected boolean showGlobalProxyAutomatic;

    protected boolean playstoreConfigured;

    /**
     * "allApproved" or "all", as offered by initPlaystoreSelectables.
     */
    protected String selectedPlaystoreProductAvailabilityPolicy;

    protected List<SelectItem> selectablePlaystoreProductAvailabilityPolicies;

    /**
     * "always", "wifiOnly", "never" or "choiceToTheUser", as offered by initPlaystoreSelectables.
     */
    protected String selectedPlaystoreAutoUpdatePolicy;

    protected List<SelectItem> selectablePlaystoreAutoUpdatePolicies;


    /**
     * identifier must not be null. Only the first matching entry is removed. When nothing matches,
     * remove(null) is called, which changes nothing unless the list holds a null entry.
     */
    public void onRemoveAppPermission(String identifier) {
        LOGGER.debug("onRemoveAppPermission()");
        AppRuntimePermissions permissionToRemove = null;
        for (AppRuntimePermissions permissions : appRuntimePermissions) {
            if (identifier.equals(permissions.getIdentifier())) {
                permissionToRemove = permissions;
                break;
            }
        }

        appRuntimePermissions.remove(permissionToRemove);
    }


    protected void initGlobalProxySelectables() {
        LOGGER.debug("initGlobalProxySelectables()");

        selectableGlobalProxyTypes = new ArrayList<>();
        selectableGlobalProxyTypes.add(new SelectItem("0", Utilities.getLocalizedMessage("config_appleiphone_editConfiguration_wifi_manually")));
        selectableGlobalProxyTypes.add(new SelectItem("1", Utilities.getLocalizedMessage("config_appleiphone_editConfiguration_wifi_automatic")));
    }


    /**
     * Any value other than "0", including null, is treated as automatic. The fields of the mode
     * not loaded keep whatever they held before, so a host can remain set while the PAC URL mode
     * is shown.
     */
    protected void initGlobalProxyFromProfile(ProfileSectionExtended pse) {
        LOGGER.debug("initGlobalProxyFromProfile()");

        globalProxyType = pse.getParameterValue("proxy");
        if ("0".equals(globalProxyType)) {
            globalProxyHost = pse.getParameterValue("host");
            globalProxyPort = pse.getParameterValue("port");
            showGlobalProxyManual = true;
            showGlobalProxyAutomatic = false;
        } else {
            globalProxyPacUrl = pse.getParameterValue("pacUrl");
            showGlobalProxyManual = false;
            showGlobalProxyAutomatic = true;
        }
    }


    /**
     * Starts a new proxy section in manual mode with empty fields. The panel flags must stay
     * consistent with globalProxyType, or the wrong inputs are shown.
     */
    protected void initGlobalProxyDefault() {
        LOGGER.debug("initGlobalProxyDefault()");

        globalProxyType = "0";
        showGlobalProxyManual = true;
        showGlobalProxyAutomatic = false;
        globalProxyHost = null;
        globalProxyPort = null;
        globalProxyPacUrl = null;
    }


    /**
     * Rebuilds the section from scratch instead of editing it, so switching modes drops the other
     * mode's parameters. Reusing the UUID of the section being edited makes addOrReplace overwrite
     * it. A new section gets a random UUID.
     */
    public void onSaveGlobalProxy() {
        LOGGER.debug("onSaveGlobalProxy()");

        if (tmpProfileSectionExtended != null) {
            tmpProfileSectionExtended = new ProfileSectionExtended(new ProfileSection("afw_do_global_proxy"
                    , "1"
                    , tmpProfileSectionExtended.getUuid()
                    , "Global Proxy configuration"));
        } else {
            tmpProfileSectionExtended = new ProfileSectionExtended(new ProfileSection("afw_do_global_proxy"
                    , "1"
                    , UUID.randomUUID().toString()
                    , "Global Proxy configuration"));
        }

        // The mode is stored as given. The branch below stores the PAC URL for every value other
        // than "0".
        tmpProfileSectionExtended.addParameter("proxy", globalProxyType);

        if ("0".equals(globalProxyType)) {
            tmpProfileSectionExtended.addParameter("host", globalProxyHost);
            tmpProfileSectionExtended.addParameter("port", globalProxyPort);
        } else {
            tmpProfileSectionExtended.addParameter("pacUrl", globalProxyPacUrl);
        }

        tmpProfileSectionExtended.setSectionName(Utilities.getLocalizedMessage("config_appleiphone_configurationGeneral_globalProxy"));
        tmpProfileSectionExtended.setDetails(getGlobalProxyDetails());

        smcProfileContainer.addOrReplaceProfileSectionExtended(tmpProfileSectionExtended);
        // Clearing the edited section means the next save without a preceding edit creates a new
        // section with a fresh UUID.
        tmpProfileSectionExtended = null;
        globalProxyConfigured = true;
        // Set only after the section is in the container, so the overview can show it as
        // configured.
        changeCurrentPage("/content/profiles/android/afwdo/showAndroidForWorkProfile.xhtml");
    }


    /**
     * Unlike initGlobalProxyFromProfile, a value other than "0" or "1", or null, hides both
     * panels.
     */
    public void onSelectGlobalProxyType(ValueChangeEvent event) {
        LOGGER.info("onSelectGlobalProxyType()");

        String newValue = (String) event.getNewValue();
        showGlobalProxyManual = false;
        showGlobalProxyAutomatic = false;

        if ("0".equals(newValue)) {
            showGlobalProxyManual = true;
        } else if ("1".equals(newValue)) {
            showGlobalProxyAutomatic = true;
        }
    }


    /**
     * Builds the summary from the current fields. A null host, port or URL is rendered as the text
     * "null" by string concatenation. For example, host h and port 8080 give "<manual text>,
     * <server and port text> h : 8080".
     */
    protected String getGlobalProxyDetails() {
        if ("0".equals(globalProxyType)) {
            return Utilities.getLocalizedMessage("config_appleiphone_editConfiguration_wifi_manually") + ", "
                            + Utilities.getLocalizedMessage("config_appleiphone_editConfiguration_wifi_serverAndPort") + " "
                            + globalProxyHost
                            + " : " + globalProxyPort;
        } else {
            return Utilities.getLocalizedMessage("config_appleiphone_editConfiguration_wifi_automatic") + ", "
                            + Utilities.getLocalizedMessage("config_appleiphone_editConfiguration_wifi_proxyServerUrl") + " "
                            + globalProxyPacUrl;
        }
    }


    protected void initPlaystoreSelectables() {
        LOGGER.debug("initPlaystoreSelectables()");

        selectablePlaystoreProductAvailabilityPolicies = new ArrayList<>();
        selectablePlaystoreProductAvailabilityPolicies.add(new SelectItem("allApproved",
                Utilities.getLocalizedMessage("config_android_editConfiguration_afw_playstore_product_availability_policy_allApproved")));
        selectablePlaystoreProductAvailabilityPolicies.add(new SelectItem("all",
                Utilities.getLocalizedMessage("config_android_editConfiguration_afw_playstore_product_availability_policy_allApps")));

        selectablePlaystoreAutoUpdatePolicies = new ArrayList<>();
        selectablePlaystoreAutoUpdatePolicies.add(new SelectItem("always",
                Utilities.getLocalizedMessage("config_android_editConfiguration_afw_playstore_auto_update_policy_always")));
        selectablePlaystoreAutoUpdatePolicies.add(new SelectItem("wifiOnly",
                Utilities.getLocalizedMessage("config_android_editConfiguration_afw_playstore_auto_update_policy_wifiOnly")));
        selectablePlaystoreAutoUpdatePolicies.add(new SelectItem("never",
                Utilities.getLocalizedMessage("config_android_editConfiguration_afw_playstore_auto_update_policy_never")));
        selectablePlaystoreAutoUpdatePolicies.add(new SelectItem("choiceToTheUser",
                Utilities.getLocalizedMessage("config_android_editConfiguration_afw_playstore_auto_update_policy_choiceToTheUser")));
    }


    /**
     * Reads the stored section back into the selections. Only IOException is caught. On failure
     * both selections keep their previous values, and the user is sent back to the profile
     * overview with an error. A policy field absent from the JSON comes back as null. That is the
     * case for the availability policy after "allApproved" was saved.
     */
    protected void initPlaystoreFromProfile(ProfileSectionExtended pse) {
        LOGGER.debug("initPlaystoreFromProfile()");

        Policy policy = null;
        try {
            // the policy is stored as Base64 encoded JSON
            String policyJsonString = new String(Base64.decodeBase64(pse.getParameterValue("playstorePolicy")), StandardCharsets.UTF_8);
            policy = JSON_FACTORY.createJsonParser(policyJsonString).parse(Policy.class);
        } catch (IOException e) {
            LOGGER.error(String.format("%s: %s", "could not load playstore policy ", e.getMessage()));
            LOGGER.debug("Stacktrace of caught error", e);
            changeCurrentPage("/content/profiles/android/afwdo/showAndroidForWorkProfile.xhtml");
            Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
            return;
        }

        selectedPlaystoreAutoUpdatePolicy = policy.getAutoUpdatePolicy();
        selectedPlaystoreProductAvailabilityPolicy = policy.getProductAvailabilityPolicy();
    }


    /**
     * Defaults must match values of the select lists, or no entry is preselected.
     */
    protected void initPlaystoreDefault() {
        LOGGER.debug("initPlaystoreDefault()");
        selectedPlaystoreAutoUpdatePolicy = "always";
        selectedPlaystoreProductAvailabilityPolicy = "allApproved";
    }


    /**
     * Same replace-by-UUID rule as onSaveGlobalProxy, but the section stores one Base64-encoded
     * JSON Policy instead of separate parameters.
     */
    public void onSavePlaystore() {
        LOGGER.debug("onSavePlaystore()");

        if (tmpProfileSectionExtended != null) {
            tmpProfileSectionExtended = new ProfileSectionExtended(new ProfileSection("afw_playstore"
                    , "1"
                    , tmpProfileSectionExtended.getUuid()
                    , "Playstore configuration"));
        } else {
            tmpProfileSectionExtended = new ProfileSectionExtended(new ProfileSection("afw_playstore"
                    , "1"
                    , UUID.randomUUID().toString()
                    , "Playstore configuration"));
        }

        // Only the auto-update and availability policies are written. Every other Policy field
        // stays unset in the stored JSON.
        Policy policy = new Policy();
        policy.setAutoUpdatePolicy(selectedPlaystoreAutoUpdatePolicy);

        // "allApproved" leaves the product availability policy unset
        if ("allApproved".equals(selectedPlaystoreProductAvailabilityPolicy)) {
            policy.setProductAvailabilityPolicy(null);
        } else {
            policy.setProductAvailabilityPolicy(selectedPlaystoreProductAvailabilityPolicy);
        }

        try {
            // the policy is stored as Base64 encoded JSON
            tmpProfileSectionExtended.addParameter(
                    "playstorePolicy",
                    Base64.encodeBase64String(JSON_FACTORY.toByteArray(policy)));
        } catch (IOException e) {
            LOGGER.error(String.format("%s: %s", "could not save playstore policy ", e.getMessage()));
            LOGGER.debug("Stacktrace of caught error", e);
            changeCurrentPage("/content/profiles/android/afwdo/showAndroidForWorkProfile.xhtml");
            Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
            return;
        }

        tmpProfileSectionExtended.setSectionName(Utilities.getLocalizedMessage("config_android_editConfiguration_generalPlaystore"));
        tmpProfileSectionExtended.setDetails(getPlaystoreDetails());

        smcProfileContainer.addOrReplaceProfileSectionExtended(tmpProfileSectionExtended);
        tmpProfileSectionExtended = null;
        playstoreConfigured = true;
        changeCurrentPage("/content/profiles/android/afwdo/showAndroidForWorkProfile.xhtml");
    }


    /**
     * Only "all" is checked. null, which is what loading a saved "allApproved" yields, therefore
     * shows as "all approved".
     */
    protected String getPlaystoreDetails() {
        if ("all".equals(selectedPlaystoreProductAvailabilityPolicy)) {
            return Utilities.getLocalizedMessage("config_android_editConfiguration_afw_playstore_product_availability_policy_allApps");
        } else {
            // any other value is shown as "all approved"
            return Utilities.getLocalizedMessage("config_android_editConfiguration_afw_playstore_product_availability_policy_allApproved");
        }
    }


    /**
     * Only the "afw_do" section cannot be deleted. Any other type, including null, returns true.
     */
    public boolean checkDeleteConfig(String type) {
        return !"afw_do".equals(type);
    }


    @Override
    public boolean isScepRenewalDurationVisible() {
        return scepRenewal.hasScepPayload(smcProfileContainer);
    }


    public SmcProfileContainer getSmcProfileContainer() {
        return smcProfileContainer;
    }


    public void setSmcProfileContainer(SmcProfileContainer smcProfileContainer) {
        this.smcProfileContainer = smcProfileContainer;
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


    public void setPasswordType(String passwordType) {
        this.passwordType = passwordType;
    }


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

}
