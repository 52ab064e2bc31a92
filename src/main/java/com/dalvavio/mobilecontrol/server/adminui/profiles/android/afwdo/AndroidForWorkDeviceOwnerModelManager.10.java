package com.dalvavio.mobilecontrol.server.adminui.profiles.android.afwdo;

import com.dalvavio.mobilecontrol.android.profile.AppRuntimePermissions;
import com.dalvavio.mobilecontrol.android.profile.AppRuntimePermissionsList;
import com.dalvavio.mobilecontrol.android.profile.Parameter;
import com.dalvavio.mobilecontrol.android.profile.ProfileSection;
import com.dalvavio.mobilecontrol.server.adminui.facescontext.FacesContextService;
import com.dalvavio.mobilecontrol.server.adminui.profiles.HasScepRenewalBean;
import com.dalvavio.mobilecontrol.server.adminui.profiles.android.AndroidProfileBaseBean;
import com.dalvavio.mobilecontrol.server.adminui.template.PageTitle;
import com.dalvavio.mobilecontrol.server.adminui.util.Utilities;
import com.dalvavio.mobilecontrol.server.commons.afw.ApprovedAfwApp;
import com.dalvavio.mobilecontrol.server.commons.mdmfile.s3.S3UploadProgessEventListener;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.androidsmc.ProfileSectionExtended;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.androidsmc.SmcProfileContainer;
import com.dalvavio.mobilecontrol.server.session.service.afw.ApprovedAfwAppService;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.Serializable;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ExecutionException;
import javax.faces.application.FacesMessage;
import javax.faces.model.SelectItem;
import javax.faces.view.ViewScoped;
import javax.inject.Inject;
import javax.inject.Named;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.jboss.logging.Logger;
import org.primefaces.event.FileUploadEvent;

/**
 * View-scoped JSF bean for the Android for Work device owner profile pages. It keeps dialog state,
 * such as the uploaded keystore and the permission entry being edited, across requests within one
 * view, so fields must stay serializable.
 */
@ViewScoped
@Named("androidForWorkDeviceOwnerModelManager")
public class AndroidForWorkDeviceOwnerModelManager extends AndroidProfileBaseBean implements Serializable, HasScepRenewalBean, PageTitle {

    private static final Logger LOGGER = Logger.getLogger(AndroidForWorkDeviceOwnerModelManager.class);

    @Inject
    protected FacesContextService facesContextService;

    @Inject
    private S3UploadProgessEventListener uploadProgessEventListener;

    protected SmcProfileContainer smcProfileContainer;
    protected ProfileSectionExtended tmpProfileSectionExtended;

    @Inject
    private ApprovedAfwAppService afwAppService;

    protected List<SelectItem> profileClientCertificates;
    protected List<SelectItem> profileRootCertificates;

    protected String certificateName;
    protected String oldCertName;
    protected String certificatePassword;
    protected String tmpCertificatePassword;

    protected String certificateContent;

    protected boolean showClientCertPasswordDialog;

    protected byte[] uploadedKeyStoreBytes;

    protected List<SelectItem> selectableAppsAndroid;

    protected SelectItem selectedApp;

    protected String permissionsDefaultPermissionPolicy;

    protected List<SelectItem> selectableDefaultPermissionPolicy;
    protected List<SelectItem> selectableDefaultAppPermissionState;

    boolean appRuntimepermissionsConfigured;

    protected ArrayList<AppRuntimePermissions> appRuntimePermissions;

    protected boolean showPermissionDialog;

    private boolean addNewAppRuntimePermission;

    protected AppRuntimePermissions tmpAppRuntimePermissions;

    protected boolean selectAppEditAppDialog;

    /**
     * Reads the uploaded PKCS#12 bytes with the password from the dialog, or with an empty
     * password when none was entered. On success it fills certificateName and certificateContent
     * for onSaveCertificate. On any failure both are nulled, so a later save reports an upload
     * error instead of storing a half-read keystore.
     */
    public void onConfirmClientCertPassword() {
        LOGGER.debug("onConfirmClientCertPassword()");

        boolean passwordGiven = true;
        if (StringUtils.isEmpty(certificatePassword)) {
            passwordGiven = false;
        }

        InputStream in = null;
        try {
            in = new ByteArrayInputStream(uploadedKeyStoreBytes);
            KeyStore ks = KeyStore.getInstance("PKCS12");


            if (passwordGiven) {
                ks.load(in, certificatePassword.toCharArray());
                // Kept after the dialog field is cleared so onSaveCertificate can store it with a
                // client certificate.
                tmpCertificatePassword = certificatePassword;
            } else {
                ks.load(in, "".toCharArray());
                tmpCertificatePassword = "";
            }

            Enumeration<String> aliases = ks.aliases();
            // Only the first alias is used. Any further entries in the keystore are ignored when
            // deriving the display name.
            Certificate cert = ks.getCertificate(aliases.nextElement());

            X509Certificate x509cert = (X509Certificate) cert;
            String subjectDn = x509cert.getSubjectX500Principal().toString();

            // Control characters are removed before the DN is shown and used as the section name.
            subjectDn = subjectDn.replaceAll("[\\p{Cntrl}]", "");

            // A DN of 60 characters or more is cut to its first 60 and followed by "...", so a
            // 75-character DN becomes 63 characters. The duplicate-name check in onSaveCertificate
            // compares these shortened names.
            if (subjectDn
                    .length() >= 60) {
                certificateName = subjectDn.substring(
                        0, 60) + "...";
            } else {
                certificateName = subjectDn;
            }

            // The whole keystore is stored, not just the certificate, so the client receives the
            // key and chain as uploaded.
            certificateContent = Base64.encodeBase64String(uploadedKeyStoreBytes);
        } catch (Exception e) {
            LOGGER.warn("could not read pkcs12 certificate", e);
            Utilities.addGlobalMessageToContext("pkcs12_keystore_not_readable", FacesMessage.SEVERITY_ERROR);

            certificateName = null;
            certificateContent = null;
            certificatePassword = null;
            if (in != null) {
                IOUtils.closeQuietly(in);
            }
            showClientCertPasswordDialog = false;
            return;
        } finally {
            // Runs on success and on failure, so the typed password never stays in the view state
            // and the dialog always closes.
            certificatePassword = null;
            if (in != null) {
                IOUtils.closeQuietly(in);
            }
            showClientCertPasswordDialog = false;
        }
    }

    public void onCancelClientCertPassword() {
        LOGGER.debug("onCancelClientCertPassword()");

        certificateName = null;
        certificateContent = null;
        certificatePassword = null;

        showClientCertPasswordDialog = false;
    }

    /**
     * A list holding only the " - - - " placeholder counts as empty.
     */
    public boolean isProfileClientCertificatesEmpty() {
        return profileClientCertificates.isEmpty() ||
                (profileClientCertificates.size() == 1 && profileClientCertificates.get(0).getValue().toString().equals(" - - - "));
    }

    public boolean isProfileRootCertificatesEmpty() {
        return profileRootCertificates.isEmpty() ||
                (profileRootCertificates.size() == 1 && profileRootCertificates.get(0).getValue().toString().equals(" - - - "));
    }

    /**
     * Turns the uploaded certificate into a profile section. When an existing section is being
     * edited, its UUID is reused so addOrReplaceProfileSectionExtended replaces it. Otherwise a
     * new random UUID creates a new section.
     */
    public void onSaveCertificate(boolean isRootCert) {
        LOGGER.debug("onSaveCertificate()");

        if (tmpProfileSectionExtended != null) {
            tmpProfileSectionExtended = new ProfileSectionExtended(
                    new ProfileSection(
                            "certificate",
                            "1",
                            tmpProfileSectionExtended.getUuid(),
                            certificateName
                    )
            );
        } else {
            tmpProfileSectionExtended = new ProfileSectionExtended(
                    new ProfileSection(
                            "certificate",
                            "1",
                            UUID.randomUUID().toString(),
                            certificateName
                    )
            );
        }

        // A null name means the upload or password step failed or never ran. The section built
        // above is dropped.
        if (certificateName == null) {
            LOGGER.info("certificate could not be/was not uploaded");
            Utilities.addGlobalMessageToContext("config_android_profile_certificate_upload_error", FacesMessage.SEVERITY_ERROR);
            tmpProfileSectionExtended = null;
            initCertificateDefault();
            return;
        }

        for (ProfileSectionExtended section : smcProfileContainer.getExtendedProfileSections()) {
            // Names must be unique across root ("certificate") and client ("pkcs12") sections. A
            // match with the same UUID is the section being edited, which is allowed.
            if ((section.getType().equals("certificate") || section.getType().equals("pkcs12")) && section.getParameterValue("name").equals(certificateName)) {
                if (!section.getUuid().equals(tmpProfileSectionExtended.getUuid())) {
                    LOGGER.info("certificate already exists in profile");
                    Utilities.addGlobalMessageToContext("general_certificate_already_exists_in_profile", FacesMessage.SEVERITY_ERROR);
                    tmpProfileSectionExtended = null;
                    initCertificateDefault();
                    return;
                }
            }
        }

        if (isRootCert) {
            tmpProfileSectionExtended.addParameter("type", "certificate");
            tmpProfileSectionExtended.setSectionName(Utilities.getLocalizedMessage("general_rootCertificate"));

            //update certificate name in SCEP sections, in case name was previously used there
            try {
                for (ProfileSectionExtended section : smcProfileContainer.getExtendedProfileSections()) {
                    String scepCertCaAlias = section.getParameterValue("caAlias");
                    // SCEP sections refer to the CA by name through caAlias. Those pointing at
                    // either the new name or the name before this edit are moved to the new name
                    // and fingerprint, so renaming a root certificate keeps them linked.
                    if (section.getType().equals("scep") && scepCertCaAlias != null && (scepCertCaAlias.equals(certificateName) || scepCertCaAlias.equals(oldCertName))) {
                        section.addParameter("name", certificateName);
                        section.addParameter("caAlias", certificateName);
                        section.addParameter("caFingerprint", calculateHash(certificateContent));
                    }
                }
            } catch (Exception e) {
                LOGGER.warn("could not read x.509 certificate", e);
                Utilities.addGlobalMessageToContext("x509_cert_not_readable", FacesMessage.SEVERITY_ERROR);
                // Returns without adding the certificate section or changing page.
                return;
            }
        } else {
            tmpProfileSectionExtended.addParameter("type", "pkcs12");

            // An empty string when the keystore was opened without a password.
            tmpProfileSectionExtended.addParameter("password", tmpCertificatePassword);
            tmpProfileSectionExtended.setSectionName(Utilities.getLocalizedMessage("general_clientCertificate"));
        }

        tmpProfileSectionExtended.addParameter("name", certificateName);
        // The content is marked "b64" because certificateContent is the Base64 form of the
        // uploaded bytes.
        tmpProfileSectionExtended.addParameter(new Parameter("value", certificateContent, Boolean.FALSE, "b64"));
        tmpProfileSectionExtended.setDetails(certificateName);
        smcProfileContainer.addOrReplaceProfileSectionExtended(tmpProfileSectionExtended);
        tmpProfileSectionExtended = null;

        changeCurrentPage("/content/profiles/android/afwdo/showAndroidForWorkProfile.xhtml");
    }

    public int getS3UploadProgress() throws ExecutionException {
        return uploadProgessEventListener.getCurrentUploadProgessInPercent(profile);
    }

    public void onUploadRootCertificate(FileUploadEvent event) {
        LOGGER.debug("onUploadRootCertificate()");
        uploadCertificate(true, event);
    }

    public void onUploadClientCertificate(FileUploadEvent event) {
        LOGGER.debug("onUploadClientCertificate()");
        uploadCertificate(false, event);
    }

    protected String getPasswordDetailType(String type) {
        // The type must be a decimal string. Anything else throws NumberFormatException. A number
        // outside 0..5 yields an empty detail text.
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
            case 5:
                passwordTypeDetail = Utilities.getLocalizedMessage("config_android_editConfiguration_code_typeBiometricWeak");
                break;
            default:
                break;
        }
        return passwordTypeDetail;
    }

    protected void initAppRuntimePermissionsFromProfile(ProfileSectionExtended pse) {
        LOGGER.debug("initAppRuntimePermissionsFromProfile()");
        // Values are overwritten only when the section carries them. Otherwise the defaults or
        // earlier values stay.
        if (pse.getParameter("defaultPermissionPolicy") != null) {
            permissionsDefaultPermissionPolicy = pse.getParameterValue("defaultPermissionPolicy");
        }

        if (pse.getParameter("afw_runtime_permissions_list") != null) {
            Parameter parameter = pse.getParameter("afw_runtime_permissions_list");
            // Only the dedicated list parameter type carries per-app entries. A plain parameter
            // with this key is ignored.
            if (parameter instanceof AppRuntimePermissionsList) {
                appRuntimePermissions = ((AppRuntimePermissionsList) parameter).getAppRuntimePermissions();
            }
        }

    }

    protected void initAppRuntimePermissionsDefault() {
        LOGGER.debug("initAppRuntimePermissionsDefault()");
        appRuntimePermissions = new ArrayList<>();
        // "0" is the prompt policy, matching the codes in initAppRuntimePermissionsSelectables and
        // getDefaultPermissionTypeForDetails.
        permissionsDefaultPermissionPolicy = "0";
    }

    public void onSaveAppRuntimePermissions() {
        LOGGER.debug("onSaveAppRuntimePermissions()");
        String sectionName = "afw_runtime_permissions";
        String name = "SMC Restriction";
        // Reuses the UUID of the section being edited so the save replaces it rather than adding a
        // second one.
        if (tmpProfileSectionExtended != null) {
            tmpProfileSectionExtended = new ProfileSectionExtended(new ProfileSection(sectionName, "1", tmpProfileSectionExtended.getUuid(), name));
        } else {
            tmpProfileSectionExtended = new ProfileSectionExtended(new ProfileSection(sectionName, "1", UUID.randomUUID().toString(), name));
        }

        tmpProfileSectionExtended.addParameter("defaultPermissionPolicy", String.valueOf(permissionsDefaultPermissionPolicy));

        // The list parameter is written only when entries exist. Its value is the entry count, so
        // three apps give "3".
        if (CollectionUtils.isNotEmpty(appRuntimePermissions)) {
            AppRuntimePermissionsList appList = new AppRuntimePermissionsList("afw_runtime_permissions_list", String.valueOf(appRuntimePermissions.size()));
            appList.setAppRuntimePermissions(appRuntimePermissions);
            tmpProfileSectionExtended.addParameter(appList);
        }
        tmpProfileSectionExtended.setSectionName(Utilities.getLocalizedMessage("config_android_editConfiguration_generalAfwAppPermissions"));
        tmpProfileSectionExtended.setDetails(Utilities.getLocalizedMessage("config_android_editConfiguration_afw_restrictions_defaultPermissionPolicyForDetails") + " " + getDefaultPermissionTypeForDetails());

        smcProfileContainer.addOrReplaceProfileSectionExtended(tmpProfileSectionExtended);
        appRuntimepermissionsConfigured = true;
        tmpProfileSectionExtended = null;
        changeCurrentPage("/content/profiles/android/afwdo/showAndroidForWorkProfile.xhtml");
    }

    protected String getDefaultPermissionTypeForDetails() {
        String defaultPermissionType = "";
        // Codes 0, 1 and 2 match the selectable policy items. Any other value gives an empty
        // detail text.
        if ("0".equals(permissionsDefaultPermissionPolicy)) {
            defaultPermissionType = Utilities.getLocalizedMessage("config_android_editConfiguration_afw_restrictions_prompt");
        } else if ("1".equals(permissionsDefaultPermissionPolicy)) {
            defaultPermissionType = Utilities.getLocalizedMessage("config_android_editConfiguration_afw_restrictions_autoAccept");
        } else if ("2".equals(permissionsDefaultPermissionPolicy)) {
            defaultPermissionType = Utilities.getLocalizedMessage("config_android_editConfiguration_afw_restrictions_autoDeny");
        }
        return defaultPermissionType;
    }

    protected void initAppRuntimePermissionsSelectables() {
        selectableDefaultPermissionPolicy = new ArrayList<>(3);
        selectableDefaultPermissionPolicy.add(new SelectItem("0", Utilities.getLocalizedMessage("config_android_editConfiguration_afw_restrictions_prompt")));
        selectableDefaultPermissionPolicy.add(new SelectItem("1", Utilities.getLocalizedMessage("config_android_editConfiguration_afw_restrictions_autoAccept")));
        selectableDefaultPermissionPolicy.add(new SelectItem("2", Utilities.getLocalizedMessage("config_android_editConfiguration_afw_restrictions_autoDeny")));

        selectableDefaultAppPermissionState = new ArrayList<>(3);
        selectableDefaultAppPermissionState.add(new SelectItem("0", Utilities.getLocalizedMessage("config_android_editConfiguration_afw_appPermissions_runtimePermissions_state_selectable")));
        selectableDefaultAppPermissionState.add(new SelectItem("1", Utilities.getLocalizedMessage("config_android_editConfiguration_afw_appPermissions_runtimePermissions_state_granted")));
        selectableDefaultAppPermissionState.add(new SelectItem("2", Utilities.getLocalizedMessage("config_android_editConfiguration_afw_appPermissions_runtimePermissions_state_denied")));
    }

    public void onApplyAppPermission() {
        LOGGER.debug("onApplyAppPermission()");
        boolean duplicate = false;

        // Duplicates are checked only when adding. Editing keeps the identifier of the chosen
        // entry.
        if (addNewAppRuntimePermission) {
            duplicate = appRuntimePermissionAlreadyInList();
        }

        // On a duplicate the dialog stays open and the error is attached to the permissions
        // component.
        if (duplicate) {
            facesContextService.addErrorToComponent("androidProfileForm:permissionsId", "app_identifier_already_exists");
        } else {
            if (!addNewAppRuntimePermission) {
                for (AppRuntimePermissions illu : appRuntimePermissions) {
                    // Matching here ignores case, while appRuntimePermissionAlreadyInList compares
                    // exactly. Identifiers differing only in case therefore count as distinct when
                    // adding.
                    if (tmpAppRuntimePermissions.getIdentifier().equalsIgnoreCase(illu.getIdentifier())) {
                        illu.setName(tmpAppRuntimePermissions.getName());
                        illu.setPermissionCalendar(tmpAppRuntimePermissions.getPermissionCalendar());
                        illu.setPermissionCamera(tmpAppRuntimePermissions.getPermissionCamera());
                        illu.setPermissionContacts(tmpAppRuntimePermissions.getPermissionContacts());
                        illu.setPermissionLocation(tmpAppRuntimePermissions.getPermissionLocation());
                        illu.setPermissionMicrophone(tmpAppRuntimePermissions.getPermissionMicrophone());
                        illu.setPermissionPhone(tmpAppRuntimePermissions.getPermissionPhone());
                        illu.setPermissionSensor(tmpAppRuntimePermissions.getPermissionSensor());
                        illu.setPermissionSMS(tmpAppRuntimePermissions.getPermissionSMS());
                        illu.setPermissionSMS(tmpAppRuntimePermissions.getPermissionSMS());
                        illu.setPermissionStorage(tmpAppRuntimePermissions.getPermissionStorage());
                        break;
                    }
                }
            } else {
                // New entries start with an empty name. Only the identifier and permission states
                // come from the dialog.
                AppRuntimePermissions illu = new AppRuntimePermissions("", tmpAppRuntimePermissions.getIdentifier());
                illu.setPermissionCalendar(tmpAppRuntimePermissions.getPermissionCalendar());
                illu.setPermissionCamera(tmpAppRuntimePermissions.getPermissionCamera());
                illu.setPermissionContacts(tmpAppRuntimePermissions.getPermissionContacts());
                illu.setPermissionLocation(tmpAppRuntimePermissions.getPermissionLocation());
                illu.setPermissionMicrophone(tmpAppRuntimePermissions.getPermissionMicrophone());
                illu.setPermissionPhone(tmpAppRuntimePermissions.getPermissionPhone());
                illu.setPermissionSensor(tmpAppRuntimePermissions.getPermissionSensor());
                illu.setPermissionSMS(tmpAppRuntimePermissions.getPermissionSMS());
                illu.setPermissionSMS(tmpAppRuntimePermissions.getPermissionSMS());
                illu.setPermissionStorage(tmpAppRuntimePermissions.getPermissionStorage());
                appRuntimePermissions.add(illu);
            }
            showPermissionDialog = false;
            tmpAppRuntimePermissions = null;
        }
    }

    /**
     * Exact, case-sensitive comparison of identifiers.
     */
    protected boolean appRuntimePermissionAlreadyInList() {
        for (AppRuntimePermissions illu : appRuntimePermissions) {
            if (tmpAppRuntimePermissions.getIdentifier().equals(illu.getIdentifier())) {
                return true;
            }
        }
        return false;
    }

    public void onCancelAppPermission() {
        LOGGER.debug("onCancelAppPermission()");
        showPermissionDialog = false;
        tmpAppRuntimePermissions = null;
    }

    public void onEditAppPermission(String identifier) {
        LOGGER.debug("onEditAppPermission()");
        showPermissionDialog = true;
        addNewAppRuntimePermission = false;
        // tmpAppRuntimePermissions becomes the list entry itself, not a copy, so changes bound to
        // the dialog act on that entry directly. If no identifier matches, the previous value is
        // kept.
        for (AppRuntimePermissions illu : appRuntimePermissions) {
            if (identifier.equals(illu.getIdentifier())) {
                tmpAppRuntimePermissions = illu;
                break;
            }
        }
    }

    public void onAddAppPermission() {
        LOGGER.debug("onAddAppPermission()");
        showPermissionDialog = true;
        addNewAppRuntimePermission = true;
        tmpAppRuntimePermissions = new AppRuntimePermissions();

        // The approved app list is fetched once per view and reused for later add dialogs.
        if (selectableAppsAndroid == null) {
            selectableAppsAndroid = new ArrayList<>();
            List<ApprovedAfwApp> afwAppList = afwAppService.list();
            for (ApprovedAfwApp a : afwAppList) {
                // The first "app:" prefix is stripped from the product ID, so
                // "app:com.example.mail" becomes "com.example.mail". This value becomes the
                // permission identifier.
                selectableAppsAndroid.add(new SelectItem(a.getProductId().replaceFirst("app:", ""), a.getName()));
            }
        }
    }

    public void onAddAppToList() {
        LOGGER.debug("onAddAppToList()");
        // selectedApp must be set by the selection dialog before this is called.
        tmpAppRuntimePermissions.setIdentifier(String.valueOf(selectedApp.getValue()));
        selectAppEditAppDialog = false;
    }

    public void onCancelAddAppToList() {
        LOGGER.debug("onCancelAddAppToList()");
        selectAppEditAppDialog = false;
    }
}
