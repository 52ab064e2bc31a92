/*
 * Backs an admin form for an Android container configuration by holding one
 * SswConfigurationAndroid plus a named ProviderData field for each storage provider, which the
 * form binds to. setConfig loads a configuration: it first fills every field with an all-false
 * placeholder from initProvidersOnLoad, then points the fields at providers rebuilt from the
 * incoming list. initPolicyDefault instead builds a fresh default configuration. Ajax handlers
 * clear a provider's sub-options once it is disabled. The three WebDAV slots are edited through
 * tmpProvider: onEditWebDAVn fills it, onApplyProvider validates the URL and writes it back, and
 * onCancelEditProvider discards it.
 */
package com.dalvavio.mobilecontrol.server.adminui.profiles.android.sophoscontainer;

import com.dalvavio.mobilecontrol.server.adminui.util.Utilities;
import com.dalvavio.mobilecontrol.server.commons.sophoscontainer.ssw.SswConfiguration.ProviderData;
import com.dalvavio.mobilecontrol.server.commons.sophoscontainer.ssw.SswConfiguration.ProviderDataIdentifier;
import com.dalvavio.mobilecontrol.server.commons.sophoscontainer.ssw.android.SswConfigurationAndroid;
import com.dalvavio.mobilecontrol.server.commons.tools.BooleanParser;

import java.util.ArrayList;
import java.util.List;

import javax.faces.application.FacesMessage;
import javax.faces.event.AjaxBehaviorEvent;
import javax.faces.model.SelectItem;

import org.apache.commons.collections4.CollectionUtils;

public class SswConfigContainer {

    /**
     * Working configuration, which stays null until setConfig gets a non-null argument or
     * initPolicyDefault runs. When built by either of those methods, its provider list holds the
     * same objects that the matching provider fields point to.
     */
    private SswConfigurationAndroid config;
    /**
     * The constructor sets this true only when the loaded configuration is non-null; after that,
     * only setConfigured changes it.
     */
    private boolean configured;

    /**
     * Choices for the minimum keyring passphrase length, with values 4, 6, 8 and 10 and localized
     * labels; built by initPolicySelectables.
     */
    private List<SelectItem> selectableKeyringPassphraseComplexity;

    /**
     * One field per provider identifier, so form controls can bind to a provider without searching
     * config's list. After a non-null setConfig, each field is non-null: it is either a provider
     * from the loaded list or a placeholder that is not in that list.
     */
    private ProviderData providerLocal;
    private ProviderData providerSecure;
    private ProviderData providerDropbox;
    private ProviderData providerGoogleDrive;
    private ProviderData providerMediacenter;
    private ProviderData providerOnedrive;
    private ProviderData providerDocuments;
    private ProviderData providerBox;
    private ProviderData providerEgnyte;

    private ProviderData providerWebdav1;
    private boolean providerWebdav1Error;
    private ProviderData providerWebdav2;
    private boolean providerWebdav2Error;
    private ProviderData providerWebdav3;
    private boolean providerWebdav3Error;

    /**
     * Scratch provider edited by the WebDAV dialog; it is reset to an empty ProviderData on cancel
     * and after a successful apply.
     */
    private ProviderData tmpProvider = new ProviderData();
    /**
     * Controls the dialog's visibility. onEditWebDAVn sets it, and cancel or a successful apply
     * clears it; it stays set when URL validation fails.
     */
    private boolean showProviderDialog;
    /**
     * WebDAV slot (1, 2 or 3) that onApplyProvider writes into; set by the matching onEditWebDAVn
     * method.
     */
    private Integer providerToSave;

    /**
     * Screenshot policy held as a boolean for the form; isDenyScreenshots and setDenyScreenshots
     * expose its inverse.
     */
    private boolean allowScreenshots;

    /**
     * The selectables are built first, so they exist whatever the argument is. setConfig then
     * builds config, which stays null for a null argument, and that null check decides configured.
     */
    SswConfigContainer(SswConfigurationAndroid sswConfig) {
        initPolicySelectables();
        setConfig(sswConfig);

        if(config != null)
            configured = true;
    }

    /**
     * Builds the passphrase-length choices in ascending order; each SelectItem value is the
     * integer length, and its label comes from the localized message bundle. Calling this again
     * replaces the whole list.
     */
    void initPolicySelectables() {
        // Password Complexity
        selectableKeyringPassphraseComplexity = new ArrayList<>();
        selectableKeyringPassphraseComplexity.add(
                new SelectItem(4,
                        Utilities.getLocalizedMessage("config_android_editConfiguration_appProtection_pwdComplexity4CharPassword")));
        selectableKeyringPassphraseComplexity.add(
                new SelectItem(6,
                        Utilities.getLocalizedMessage("config_android_editConfiguration_appProtection_pwdComplexity6CharPassword")));
        selectableKeyringPassphraseComplexity.add(
                new SelectItem(8,
                        Utilities.getLocalizedMessage("config_android_editConfiguration_appProtection_pwdComplexity8CharPassword")));
        selectableKeyringPassphraseComplexity.add(
                new SelectItem(10,
                        Utilities.getLocalizedMessage("config_android_editConfiguration_appProtection_pwdComplexity10CharPassword")));
    }

    /**
     * Replaces config with a new default configuration holding twelve providers in a fixed order,
     * with secure local storage first and the three WebDAV slots last. Each provider object is
     * both added to the list and stored in its field, so changes made to a field's object also
     * show in config's list. configured is not touched here.
     */
    void initPolicyDefault() {
        config = new SswConfigurationAndroid();

        config.setProviders(new ArrayList<ProviderData>());

        // Secure local, local and corporate documents get some flags set to true; every other
        // provider starts with all five flags false.
        providerSecure = new ProviderData(ProviderDataIdentifier.securelocal.toString(), true, true, false, false, true,
                null, null, null, null,
                Utilities.getLocalizedMessage("config_appleiphone_editConfiguration_mobileEncryption_secureStorage"));
        config.getProviders().add(providerSecure);

        providerLocal = new ProviderData(ProviderDataIdentifier.local.toString(), true, true, true, true, true, null,
                null, null, null,
                Utilities.getLocalizedMessage("config_appleiphone_editConfiguration_mobileEncryption_localStorage"));
        config.getProviders().add(providerLocal);

        providerDropbox = new ProviderData(ProviderDataIdentifier.dropbox.toString(), false, false, false, false, false,
                null, null, null, null,
                Utilities.getLocalizedMessage("config_appleiphone_editConfiguration_mobileEncryption_dropbox"));
        config.getProviders().add(providerDropbox);

        providerEgnyte = new ProviderData(ProviderDataIdentifier.egnyte.toString(), false, false, false, false, false,
                null, null, null, null,
                Utilities.getLocalizedMessage("config_appleiphone_editConfiguration_mobileEncryption_egnyte"));
        config.getProviders().add(providerEgnyte);

        providerGoogleDrive = new ProviderData(ProviderDataIdentifier.googledrive.toString(), false, false, false, false, false, null,
                null, null, null,
                Utilities.getLocalizedMessage("config_appleiphone_editConfiguration_mobileEncryption_googleDrive"));
        config.getProviders().add(providerGoogleDrive);

        providerMediacenter = new ProviderData(ProviderDataIdentifier.mediacenter.toString(), false, false, false, false, false, null,
                null, null, null,
                Utilities.getLocalizedMessage("config_appleiphone_editConfiguration_mobileEncryption_mediaCenter"));
        config.getProviders().add(providerMediacenter);

        providerOnedrive = new ProviderData(ProviderDataIdentifier.onedrive.toString(), false, false, false, false, false, null,
                null, null, null,
                Utilities.getLocalizedMessage("config_appleiphone_editConfiguration_mobileEncryption_oneDrive"));
        config.getProviders().add(providerOnedrive);

        providerBox = new ProviderData(ProviderDataIdentifier.box.toString(), false, false, false, false, false, null,
                null, null, null,
                Utilities.getLocalizedMessage("config_appleiphone_editConfiguration_mobileEncryption_box"));
        config.getProviders().add(providerBox);

        // Corporate documents is the only default provider whose first three string arguments are
        // the %-delimited tokens instead of null.
        providerDocuments = new ProviderData(ProviderDataIdentifier.corpdoc.toString(), true, true, true, true, true,
                "%_SME_MCM_URL_%", "%_SME_MCM_USERNAME_%", "%_SME_MCM_PASSWORD_%", null,
                Utilities.getLocalizedMessage("config_appleiphone_editConfiguration_mobileEncryption_corpDoc"));
        config.getProviders().add(providerDocuments);

        // All three WebDAV slots share one localized label and differ only by their identifier.
        providerWebdav1 = new ProviderData(ProviderDataIdentifier.genericwebdav1.toString(), false, false, false, false, false,
                null, null, null, null,
                Utilities.getLocalizedMessage("config_appleiphone_editConfiguration_mobileEncryption_webDAV"));
        config.getProviders().add(providerWebdav1);

        providerWebdav2 = new ProviderData(ProviderDataIdentifier.genericwebdav2.toString(), false, false, false, false, false,
                null, null, null, null,
                Utilities.getLocalizedMessage("config_appleiphone_editConfiguration_mobileEncryption_webDAV"));
        config.getProviders().add(providerWebdav2);

        providerWebdav3 = new ProviderData(ProviderDataIdentifier.genericwebdav3.toString(), false, false, false, false, false,
                null, null, null, null,
                Utilities.getLocalizedMessage("config_appleiphone_editConfiguration_mobileEncryption_webDAV"));
        config.getProviders().add(providerWebdav3);

        // --- Keyring ---
        config.setPassphraseMinimumLength(6);

        // The boolean field and config's value are set together; config receives the form produced
        // by BooleanParser.parseStringText.
        allowScreenshots = true;
        config.setAllowScreenshots(BooleanParser.parseStringText(allowScreenshots));
    }

    /**
     * Assigns a fresh ProviderData with all flags false and its localized label to every provider
     * field, without adding any of them to config's list. setConfig calls this before reading the
     * incoming providers, so a provider missing from the loaded list still has a non-null field
     * for the form and the Ajax handlers, and objects from an earlier load are dropped.
     */
    void initProvidersOnLoad() {
        providerSecure = new ProviderData(ProviderDataIdentifier.securelocal.toString(), false, false, false, false, false, null,
                null, null, null,
                Utilities.getLocalizedMessage("config_appleiphone_editConfiguration_mobileEncryption_secureStorage"));

        providerLocal = new ProviderData(ProviderDataIdentifier.local.toString(), false, false, false, false, false, null,
                null, null, null,
                Utilities.getLocalizedMessage("config_appleiphone_editConfiguration_mobileEncryption_localStorage"));

        providerDropbox = new ProviderData(ProviderDataIdentifier.dropbox.toString(), false, false, false, false, false, null,
                null, null, null,
                Utilities.getLocalizedMessage("config_appleiphone_editConfiguration_mobileEncryption_dropbox"));

        providerEgnyte = new ProviderData(ProviderDataIdentifier.egnyte.toString(), false, false, false, false, false, null,
                null, null, null,
                Utilities.getLocalizedMessage("config_appleiphone_editConfiguration_mobileEncryption_egnyte"));

        providerGoogleDrive = new ProviderData(ProviderDataIdentifier.googledrive.toString(), false, false, false, false, false, null,
                null, null, null,
                Utilities.getLocalizedMessage("config_appleiphone_editConfiguration_mobileEncryption_googleDrive"));

        providerMediacenter = new ProviderData(ProviderDataIdentifier.mediacenter.toString(), false, false, false, false, false,
                null, null, null, null,
                Utilities.getLocalizedMessage("config_appleiphone_editConfiguration_mobileEncryption_mediaCenter"));

        providerOnedrive = new ProviderData(ProviderDataIdentifier.onedrive.toString(), false, false, false, false, false, null,
                null, null, null,
                Utilities.getLocalizedMessage("config_appleiphone_editConfiguration_mobileEncryption_oneDrive"));

        providerBox = new ProviderData(ProviderDataIdentifier.box.toString(), false, false, false, false, false, null,
                null, null, null,
                Utilities.getLocalizedMessage("config_appleiphone_editConfiguration_mobileEncryption_box"));

        // Corporate documents also has all five flags false here, but it keeps the same three
        // tokens as in the defaults.
        providerDocuments = new ProviderData(ProviderDataIdentifier.corpdoc.toString(), false, false, false, false, false,
                "%_SME_MCM_URL_%", "%_SME_MCM_USERNAME_%", "%_SME_MCM_PASSWORD_%", null,
                Utilities.getLocalizedMessage("config_appleiphone_editConfiguration_mobileEncryption_corpDoc"));

        providerWebdav1 = new ProviderData(ProviderDataIdentifier.genericwebdav1.toString(), false, false, false, false, false, null,
                null, null, null,
                Utilities.getLocalizedMessage("config_appleiphone_editConfiguration_mobileEncryption_webDAV"));

        providerWebdav2 = new ProviderData(ProviderDataIdentifier.genericwebdav2.toString(), false, false, false, false, false, null,
                null, null, null,
                Utilities.getLocalizedMessage("config_appleiphone_editConfiguration_mobileEncryption_webDAV"));

        providerWebdav3 = new ProviderData(ProviderDataIdentifier.genericwebdav3.toString(), false, false, false, false, false, null,
                null, null, null,
                Utilities.getLocalizedMessage("config_appleiphone_editConfiguration_mobileEncryption_webDAV"));
    }

    /**
     * Walks config's list rather than the fields, so placeholders outside the list are never
     * counted. It counts entries whose enable flag is true, skips the corporate documents
     * identifier, and inserts the count into a localized message. For example, with local,
     * securelocal and corpdoc enabled, the inserted count is 2. It reads config directly, so
     * config must be set first.
     */
    public String getNumberOfEnabledProviders() {
        // corporate documents are not counted
        int numberOfEnabledProviders = 0;
        for(ProviderData provider : config.getProviders()) {
            if(!ProviderDataIdentifier.corpdoc.toString().equals(provider.getIdentifier())) {
                if (provider.getEnable()) {
                    numberOfEnabledProviders++;
                }
            }
        }

        return Utilities.getLocalizedMessage("config_android_editConfiguration_number_of_enabled_providers",
                new String[]{String.valueOf(numberOfEnabledProviders)});
    }

    /**
     * When local storage is switched off, clears its encrypted-open, plain-open and clipboard
     * flags so the disabled provider keeps no sub-permissions; its offline flag is not changed
     * here. Switching it on changes nothing.
     */
    public void onChangeLocalStorageEnable(AjaxBehaviorEvent e) {
        if(!providerLocal.getEnable()) {
            providerLocal.setOpenWithEncrypted(false);
            providerLocal.setOpenWithPlain(false);
            providerLocal.setClipboard(false);
        }
    }
    /**
     * Follows the same pattern as the local storage handler and also clears the offline flag. Each
     * handler below acts on whatever object setConfig or initPolicyDefault last stored in its
     * field.
     */
    public void onChangeCorporateDocumentsEnable(AjaxBehaviorEvent e) {
        if(!providerDocuments.getEnable()) {
            providerDocuments.setOffline(false);
            providerDocuments.setOpenWithEncrypted(false);
            providerDocuments.setOpenWithPlain(false);
            providerDocuments.setClipboard(false);
        }
    }
    public void onChangeDropboxEnable(AjaxBehaviorEvent e) {
        if(!providerDropbox.getEnable()) {
            providerDropbox.setOffline(false);
            providerDropbox.setOpenWithEncrypted(false);
            providerDropbox.setOpenWithPlain(false);
            providerDropbox.setClipboard(false);
        }
    }
    public void onChangeEgnyteEnable(AjaxBehaviorEvent e) {
        if(!providerEgnyte.getEnable()) {
            providerEgnyte.setOffline(false);
            providerEgnyte.setOpenWithEncrypted(false);
            providerEgnyte.setOpenWithPlain(false);
            providerEgnyte.setClipboard(false);
        }
    }
    public void onChangeGoogleDriveEnable(AjaxBehaviorEvent e) {
        if(!providerGoogleDrive.getEnable()) {
            providerGoogleDrive.setOffline(false);
            providerGoogleDrive.setOpenWithEncrypted(false);
            providerGoogleDrive.setOpenWithPlain(false);
            providerGoogleDrive.setClipboard(false);
        }
    }
    public void onChangeMediaCenterEnable(AjaxBehaviorEvent e) {
        if(!providerMediacenter.getEnable()) {
            providerMediacenter.setOffline(false);
            providerMediacenter.setOpenWithEncrypted(false);
            providerMediacenter.setOpenWithPlain(false);
            providerMediacenter.setClipboard(false);
        }
    }
    public void onChangeOnedriveEnable(AjaxBehaviorEvent e) {
        if(!providerOnedrive.getEnable()) {
            providerOnedrive.setOffline(false);
            providerOnedrive.setOpenWithEncrypted(false);
            providerOnedrive.setOpenWithPlain(false);
            providerOnedrive.setClipboard(false);
        }
    }
    public void onChangeBoxEnable(AjaxBehaviorEvent e) {
        if(!providerBox.getEnable()) {
            providerBox.setOffline(false);
            providerBox.setOpenWithEncrypted(false);
            providerBox.setOpenWithPlain(false);
            providerBox.setClipboard(false);
        }
    }
    /**
     * The three WebDAV handlers clear the same four flags as the cloud providers above. They react
     * to the enable checkbox, separately from the edit dialog flow.
     */
    public void onChangeWebDAV1Enable(AjaxBehaviorEvent e) {
        if(!providerWebdav1.getEnable()) {
            providerWebdav1.setOffline(false);
            providerWebdav1.setOpenWithEncrypted(false);
            providerWebdav1.setOpenWithPlain(false);
            providerWebdav1.setClipboard(false);
        }
    }
    public void onChangeWebDAV2Enable(AjaxBehaviorEvent e) {
        if(!providerWebdav2.getEnable()) {
            providerWebdav2.setOffline(false);
            providerWebdav2.setOpenWithEncrypted(false);
            providerWebdav2.setOpenWithPlain(false);
            providerWebdav2.setClipboard(false);
        }
    }
    public void onChangeWebDAV3Enable(AjaxBehaviorEvent e) {
        if(!providerWebdav3.getEnable()) {
            providerWebdav3.setOffline(false);
            providerWebdav3.setOpenWithEncrypted(false);
            providerWebdav3.setOpenWithPlain(false);
            providerWebdav3.setClipboard(false);
        }
    }

    /**
     * Opens the dialog for slot 1. tmpProvider becomes a new ProviderData built from the slot's
     * provider, and providerToSave records slot 1 for onApplyProvider. The slot field itself is
     * reassigned only when the edit is applied.
     */
    public void onEditWebDAV1() {
        tmpProvider = new ProviderData(providerWebdav1);
        providerToSave = 1;
        showProviderDialog = true;
    }

    public void onEditWebDAV2() {
        tmpProvider = new ProviderData(providerWebdav2);
        providerToSave = 2;
        showProviderDialog = true;
    }

    public void onEditWebDAV3() {
        tmpProvider = new ProviderData(providerWebdav3);
        providerToSave = 3;
        showProviderDialog = true;
    }

    /**
     * Discards the dialog edit by replacing tmpProvider with an empty ProviderData. providerToSave
     * keeps its last value, which matters again only after the next onEditWebDAVn sets it.
     */
    public void onCancelEditProvider() {
        tmpProvider = new ProviderData();
        showProviderDialog = false;
    }

    public void onApplyProvider() {
        String serverUrl = tmpProvider.getUrl();
        if (serverUrl == null || !serverUrl.startsWith("https://")) {
            // On failure, the error is attached both to the form's URL component and as a global
            // message. The early return keeps tmpProvider and the open dialog, so the entry can be
            // corrected.
            Utilities.addErrorToComponent("androidProfileFormV3:providerUrl",
                    "config_general_dalvavioContainer_dalvavioContainerGeneral_ssw_url_prefix_invalid_start",
                    "config_general_dalvavioContainer_dalvavioContainerGeneral_ssw_url_prefix_invalid_start",
                    FacesMessage.SEVERITY_ERROR);
            Utilities.addGlobalMessageToContext("config_general_dalvavioContainer_dalvavioContainerGeneral_ssw_url_prefix_invalid_start",
                    FacesMessage.SEVERITY_ERROR);
            return;
        }

        // A slot value other than 1 to 3 writes nothing, but the dialog is still reset and closed
        // below.
        switch(providerToSave) {
            case 1:
                providerWebdav1 = config.replaceProvider(providerWebdav1, new ProviderData(tmpProvider));
                break;
            case 2:
                providerWebdav2 = config.replaceProvider(providerWebdav2, new ProviderData(tmpProvider));
                break;
            case 3:
                providerWebdav3 = config.replaceProvider(providerWebdav3, new ProviderData(tmpProvider));
                break;
            default:
                break;
        }

        // Scratch state is reset only after a successful write, so the next edit starts from a
        // fresh ProviderData.
        tmpProvider = new ProviderData();
        showProviderDialog = false;
    }

    /**
     * Returns the live configuration object itself, so callers see changes made to the provider
     * objects it contains.
     */
    public SswConfigurationAndroid getConfig() {
        return config;
    }

    /**
     * Builds a new config from sswConfig instead of keeping the argument. A null argument leaves
     * config null and the provider fields unchanged. Otherwise, the passphrase length, the
     * providers and the custom corporate documents properties are carried over into a new
     * SswConfigurationAndroid. The incoming screenshot value is read only into the
     * allowScreenshots field.
     */
    public void setConfig(SswConfigurationAndroid sswConfig) {
        this.config = null;
        if (sswConfig != null) {
            this.config = new SswConfigurationAndroid();
            this.config.setPassphraseMinimumLength(sswConfig.getPassphraseMinimumLength());

            this.config.setProviders(new ArrayList<ProviderData>());
            // Placeholders must be set before the loop, so the loop's assignments take over for
            // the providers that are present.
            initProvidersOnLoad();
            if(CollectionUtils.isNotEmpty(sswConfig.getProviders())) {

                // Each incoming provider is rebuilt as a new ProviderData, added to the new list
                // in incoming order, and wired to its field. If an identifier appears twice, both
                // entries are listed, but the field ends up pointing at the later one.
                for (ProviderData prov : sswConfig.getProviders()) {
                    ProviderData provider = new ProviderData(prov);
                    this.config.getProviders().add(provider);

                    // Enum.valueOf throws IllegalArgumentException for a name that is not a
                    // ProviderDataIdentifier constant, and NullPointerException for null. Every
                    // stored identifier must therefore match a constant name exactly, including
                    // case.
                    ProviderDataIdentifier identifier = ProviderDataIdentifier.valueOf(provider.getIdentifier());

                    switch (identifier) {
                        case local:
                            this.providerLocal = provider;
                            break;
                        case securelocal:
                            this.providerSecure = provider;
                            break;
                        case box:
                            this.providerBox = provider;
                            break;
                        case dropbox:
                            this.providerDropbox = provider;
                            break;
                        case egnyte:
                            this.providerEgnyte = provider;
                            break;
                        case googledrive:
                            this.providerGoogleDrive = provider;
                            break;
                        case onedrive:
                            this.providerOnedrive = provider;
                            break;
                        case corpdoc:
                            this.providerDocuments = provider;
                            break;
                        case genericwebdav1:
                            this.providerWebdav1 = provider;
                            break;
                        case genericwebdav2:
                            this.providerWebdav2 = provider;
                            break;
                        case genericwebdav3:
                            this.providerWebdav3 = provider;
                            break;
                        case mediacenter:
                            this.providerMediacenter = provider;
                            break;
                        default:
                            break;
                    }
                }
            }

            // The setter is called only when the incoming properties are non-null.
            if(sswConfig.getCustomCorporateDocumentsProperties() != null) {
                config.setAllCustomCorporateDocumentsProperties(sswConfig.getCustomCorporateDocumentsProperties());
            }

            // isValueTrueOrDefault is given true as its fallback, so the form shows screenshots as
            // allowed when the stored value does not decide otherwise. config's own screenshot
            // value is not set here.
            allowScreenshots = BooleanParser.isValueTrueOrDefault(sswConfig.getAllowScreenshots(), true);

        }
    }

    public boolean isConfigured() {
        return configured;
    }

    /**
     * Changes only the flag; config is not touched.
     */
    public void setConfigured(boolean configured) {
        this.configured = configured;
    }

    public List<SelectItem> getSelectableKeyringPassphraseComplexity() {
        return selectableKeyringPassphraseComplexity;
    }

    public void setSelectableKeyringPassphraseComplexity(List<SelectItem> selectableKeyringPassphraseComplexity) {
        this.selectableKeyringPassphraseComplexity = selectableKeyringPassphraseComplexity;
    }

    public ProviderData getProviderLocal() {
        return providerLocal;
    }

    /**
     * Replacing a provider field does not touch config's list, which keeps the object it already
     * held; the same is true of every provider setter below.
     */
    public void setProviderLocal(ProviderData providerLocal) {
        this.providerLocal = providerLocal;
    }

    public ProviderData getProviderDropbox() {
        return providerDropbox;
    }

    public void setProviderDropbox(ProviderData providerDropbox) {
        this.providerDropbox = providerDropbox;
    }

    public ProviderData getProviderEgnyte() {
        return providerEgnyte;
    }

    public void setProviderEgnyte(ProviderData providerEgnyte) {
        this.providerEgnyte = providerEgnyte;
    }

    public ProviderData getProviderGoogleDrive() {
        return providerGoogleDrive;
    }

    public void setProviderGoogleDrive(ProviderData providerGoogleDrive) {
        this.providerGoogleDrive = providerGoogleDrive;
    }

    public ProviderData getProviderMediacenter() {
        return providerMediacenter;
    }

    public void setProviderMediacenter(ProviderData providerMediacenter) {
        this.providerMediacenter = providerMediacenter;
    }

    public ProviderData getProviderOnedrive() {
        return providerOnedrive;
    }

    public void setProviderOnedrive(ProviderData providerOnedrive) {
        this.providerOnedrive = providerOnedrive;
    }

    public ProviderData getProviderDocuments() {
        return providerDocuments;
    }

    public void setProviderDocuments(ProviderData providerDocuments) {
        this.providerDocuments = providerDocuments;
    }

    public ProviderData getProviderWebdav1() {
        return providerWebdav1;
    }

    public void setProviderWebdav1(ProviderData providerWebdav1) {
        this.providerWebdav1 = providerWebdav1;
    }

    public ProviderData getProviderWebdav2() {
        return providerWebdav2;
    }

    public void setProviderWebdav2(ProviderData providerWebdav2) {
        this.providerWebdav2 = providerWebdav2;
    }

    public ProviderData getProviderWebdav3() {
        return providerWebdav3;
    }

    public void setProviderWebdav3(ProviderData providerWebdav3) {
        this.providerWebdav3 = providerWebdav3;
    }

    public boolean isShowProviderDialog() {
        return showProviderDialog;
    }

    public void setShowProviderDialog(boolean showProviderDialog) {
        this.showProviderDialog = showProviderDialog;
    }

    /**
     * The dialog binds to this object, so edits land here until onApplyProvider builds a slot
     * provider from it.
     */
    public ProviderData getTmpProvider() {
        return tmpProvider;
    }

    public void setTmpProvider(ProviderData tmpProvider) {
        this.tmpProvider = tmpProvider;
    }

    public boolean isProviderWebdav1Error() {
        return providerWebdav1Error;
    }

    public void setProviderWebdav1Error(boolean providerWebdav1Error) {
        this.providerWebdav1Error = providerWebdav1Error;
    }

    public boolean isProviderWebdav2Error() {
        return providerWebdav2Error;
    }

    public void setProviderWebdav2Error(boolean providerWebdav2Error) {
        this.providerWebdav2Error = providerWebdav2Error;
    }

    public boolean isProviderWebdav3Error() {
        return providerWebdav3Error;
    }

    public void setProviderWebdav3Error(boolean providerWebdav3Error) {
        this.providerWebdav3Error = providerWebdav3Error;
    }

    public ProviderData getProviderBox() {
        return providerBox;
    }

    public void setProviderBox(ProviderData providerBox) {
        this.providerBox = providerBox;
    }

    public boolean isAllowScreenshots() {
        return allowScreenshots;
    }

    public void setAllowScreenshots(boolean allowScreenshots) {
        this.allowScreenshots = allowScreenshots;
    }

    /**
     * Inverse view of allowScreenshots for a deny-style control; both pairs of accessors share one
     * field.
     */
    public boolean isDenyScreenshots() {
        return !this.allowScreenshots;
    }

    /**
     * Setting deny to true sets allowScreenshots to false, and the reverse.
     */
    public void setDenyScreenshots(boolean denyScreenshots) {
        this.allowScreenshots = !denyScreenshots;
    }

    /**
     * Secure local storage provider, which comes first in the default configuration's list.
     */
    public ProviderData getProviderSecure() {
        return providerSecure;
    }

    public void setProviderSecure(ProviderData providerSecure) {
        this.providerSecure = providerSecure;
    }
}
