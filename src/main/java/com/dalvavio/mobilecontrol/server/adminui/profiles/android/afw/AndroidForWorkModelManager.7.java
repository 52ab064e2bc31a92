package com.dalvavio.mobilecontrol.server.adminui.profiles.android.afw;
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
import com.dalvavio.mobilecontrol.server.commons.platformconfig.androidsmc.ProfileSectionExtended;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.androidsmc.SmcProfileContainer;
import com.dalvavio.mobilecontrol.server.session.service.afw.ApprovedAfwAppService;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.Serializable;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import javax.faces.application.FacesMessage;
import javax.faces.model.SelectItem;
import javax.faces.view.ViewScoped;
import javax.inject.Inject;
import javax.inject.Named;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.codec.digest.DigestUtils;
import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.jboss.logging.Logger;

@Named("androidForWorkModelManager")
@ViewScoped
public class AndroidForWorkModelManager extends AndroidProfileBaseBean implements Serializable, HasScepRenewalBean, PageTitle {

    private static final Logger LOGGER = Logger.getLogger(AndroidForWorkModelManager.class);
    @Inject
    private ApprovedAfwAppService afwAppService;

    // Android for Work
    protected SmcProfileContainer smcProfileContainer;
    protected ProfileSectionExtended tmpProfileSectionExtended;

    // SCEP profile
    protected String scepAlternativeSubjectType;
    protected String scepCaCertificate;
    protected String scepChallenge;
    protected String scepCertificateAlias;
    protected String scepSubject;
    protected String scepKeySize;
    protected String scepUrl;
    protected String scepSubjectAltName;
    protected String scepSubjectAltNtUserName;
    protected boolean scepUseForKeyEncryption;
    protected boolean scepUseDigitalSignature;


    // Android for Work - App Runtime Permission
    protected String permissionsDefaultPermissionPolicy;
    private List<SelectItem> selectableDefaultPermissionPolicy;
    private List<SelectItem> selectableDefaultAppPermissionState;
    boolean appRuntimepermissionsConfigured;
    protected ArrayList<AppRuntimePermissions> appRuntimePermissions;
    private boolean showPermissionDialog;
    private boolean addNewAppRuntimePermission;
    protected AppRuntimePermissions tmpAppRuntimePermissions;

    // wifi
    protected String wifiSSID;
    protected String wifiPasswordEap;
    protected String wifiAnonymousIdentity;
    protected String wifiCaCertificate;
    protected String wifiClientCertificate;
    protected String wifiPhase2AuthType;
    protected String wifiPrivateKeyForEapTls;
    protected String wifiSecurityType;
    protected String wifiUserIdentityForEap;
    protected String wifiWepKeyIndex = "0";
    protected String wifiPasswordForEap;
    protected String wifiPassword;
    protected boolean showWifiEap = false;
    protected boolean showWifiCodeForPskAndWep = false;
    protected boolean showWifiPhase2 = false;
    protected boolean showPhase2ForEapPeap = false;

    protected List<SelectItem> wifiCaCertificates;
    protected List<SelectItem> selectableWifiSecurityTypes;
    protected List<SelectItem> selectableWifiPhase2AuthType;
    protected List<SelectItem> selectableWifiPhase2EapPeapAuthType;


    @Inject
    protected FacesContextService facesContextService;
    protected List<SelectItem> selectableAppsAndroid;

    public void onSaveScep() {
        LOGGER.debug("onSaveScep()");

        // validate required field
        if (scepSubject != null && !scepSubject.contains("CN=")) {
            Utilities.addGlobalMessageToContext("config_appleiphone_editConfiguration_scep_scepSubjectMustContainCN", FacesMessage.SEVERITY_ERROR);
            return;
        }

        if (StringUtils.isBlank(scepCaCertificate) || scepCaCertificate.equals(" - - - ")) {
            Utilities.addErrorToComponent("androidProfileForm:androidProfileCaCertSelect",
                    "javax.faces.component.UIInput.REQUIRED", "javax.faces.component.UIInput.REQUIRED", FacesMessage.SEVERITY_ERROR);
            return;
        }

        if (tmpProfileSectionExtended != null) {
            tmpProfileSectionExtended = new ProfileSectionExtended(new ProfileSection("scep", "1", tmpProfileSectionExtended.getUuid(), scepCertificateAlias));
        } else {
            tmpProfileSectionExtended = new ProfileSectionExtended(new ProfileSection("scep", "1", UUID.randomUUID().toString(), scepCertificateAlias));
        }

        tmpProfileSectionExtended.addParameter("keyType", "RSA");
        tmpProfileSectionExtended.addParameter("caAlias", scepCaCertificate);
        try {
            for (ProfileSectionExtended section : smcProfileContainer.getExtendedProfileSections()) {
                if (section.getType().equals("certificate")) {
                    String certName = section.getParameterValue("name");
                    if (scepCaCertificate.equals(certName)) {
                        String certValue = section.getParameterValue("value");
                        tmpProfileSectionExtended.addParameter("caFingerprint", calculateHash(certValue));
                        tmpProfileSectionExtended.addParameter("name", certName);
                        break;
                    }
                }
            }
        } catch (Exception e) {
            LOGGER.warn("could not read x.509 certificate", e);
            Utilities.addGlobalMessageToContext("x509_cert_not_readable", FacesMessage.SEVERITY_ERROR);
            return;
        }


        // required
        tmpProfileSectionExtended.addParameter("subject", scepSubject);

        if (scepUrl != null) {
            tmpProfileSectionExtended.addParameter("url", scepUrl);
        }
        if (scepChallenge != null) {
            tmpProfileSectionExtended.addParameter("challenge", scepChallenge);
        }
        if (scepCertificateAlias != null) {
            tmpProfileSectionExtended.addParameter("alias", scepCertificateAlias);
        }
        if (scepKeySize != null) {
            tmpProfileSectionExtended.addParameter("keySize", scepKeySize);
        }


        if (scepAlternativeSubjectType != null) {
            if ("rfc822".equals(scepAlternativeSubjectType)) {
                tmpProfileSectionExtended.addParameter("rfc822Name", scepSubjectAltName);
            } else if ("dns".equals(scepAlternativeSubjectType)) {
                tmpProfileSectionExtended.addParameter("dNSName", scepSubjectAltName);
            } else if ("uri".equals(scepAlternativeSubjectType)) {
                tmpProfileSectionExtended.addParameter("uniformResourceIdentifier", scepSubjectAltName);
            }

            if (scepSubjectAltNtUserName != null) {
                tmpProfileSectionExtended.addParameter("ntPrincipalName", scepSubjectAltNtUserName);
            }

        }


        if (scepUseForKeyEncryption && scepUseDigitalSignature) {
            tmpProfileSectionExtended.addParameter("keyUsage", "5");
        } else {
            if (scepUseForKeyEncryption) {
                tmpProfileSectionExtended.addParameter("keyUsage", "4");
            } else {
                if (scepUseDigitalSignature) {
                    tmpProfileSectionExtended.addParameter("keyUsage", "1");
                } else {
                    tmpProfileSectionExtended.addParameter("keyUsage", "0");
                }
            }
        }

        tmpProfileSectionExtended.setSectionName(Utilities.getLocalizedMessage("config_appleiphone_configurationGeneral_scep"));
        tmpProfileSectionExtended.setDescription(scepCertificateAlias);
        tmpProfileSectionExtended.setDetails(scepUrl);
        smcProfileContainer.addOrReplaceProfileSectionExtended(tmpProfileSectionExtended);
        tmpProfileSectionExtended = null;

        changeCurrentPage("/content/profiles/android/afw/showAndroidForWorkProfile.xhtml");
    }

    protected String calculateHash(String certValue) throws CertificateException {
        byte[] decodedValue = Base64.decodeBase64(certValue);
        InputStream in = null;
        try {

            in = new ByteArrayInputStream(decodedValue);
            CertificateFactory cf = CertificateFactory.getInstance("X.509");
            X509Certificate cert = (X509Certificate) cf.generateCertificate(in);
            byte[] result = DigestUtils.sha256(cert.getEncoded());
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < result.length; i++) {
                sb.append(Integer.toString((result[i] & 0xff) + 0x100, 16).substring(1));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new CertificateException("could not calculate certificate hash", e);
        } finally {
            IOUtils.closeQuietly(in);
        }


    }



    /**
     * init the APP runtime permissions for the given profile
     */
    protected void initAppRuntimePermissionsFromProfile(ProfileSectionExtended pse) {
        LOGGER.debug("initAppRuntimePermissionsFromProfile()");

        if (pse.getParameter("defaultPermissionPolicy") != null) {
            permissionsDefaultPermissionPolicy = pse.getParameterValue("defaultPermissionPolicy");
        }

        if (pse.getParameter("afw_runtime_permissions_list") != null) {
            Parameter parameter = pse.getParameter("afw_runtime_permissions_list");
            if (parameter instanceof AppRuntimePermissionsList) {
                appRuntimePermissions = ((AppRuntimePermissionsList) parameter).getAppRuntimePermissions();
            }
        }
    }

    /**
     * Init APP runtime permissions when a new profile is created.
     */
    protected void initAppRuntimePermissionsDefault() {
        LOGGER.debug("initAppRuntimePermissionsDefault()");
        appRuntimePermissions = new ArrayList<AppRuntimePermissions>();
        permissionsDefaultPermissionPolicy = "0";
    }

    public void onSaveAppRuntimePermissions() {
        LOGGER.debug("onSaveAppRuntimePermissions()");

        String sectionName = "afw_runtime_permissions";
        String name = "SMC Restriction";


        if (tmpProfileSectionExtended != null) {
            tmpProfileSectionExtended = new ProfileSectionExtended(new ProfileSection(sectionName, "1", tmpProfileSectionExtended.getUuid(), name));
        } else {
            tmpProfileSectionExtended = new ProfileSectionExtended(new ProfileSection(sectionName, "1", UUID.randomUUID().toString(), name));
        }

        tmpProfileSectionExtended.addParameter("defaultPermissionPolicy", String.valueOf(permissionsDefaultPermissionPolicy));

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

        changeCurrentPage("/content/profiles/android/afw/showAndroidForWorkProfile.xhtml");
    }

    protected String getDefaultPermissionTypeForDetails() {
        String defaultPermissionType = "";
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
        selectableDefaultPermissionPolicy = new ArrayList<SelectItem>(3);
        selectableDefaultPermissionPolicy.add(new SelectItem("0", Utilities.getLocalizedMessage("config_android_editConfiguration_afw_restrictions_prompt")));
        selectableDefaultPermissionPolicy.add(new SelectItem("1", Utilities.getLocalizedMessage("config_android_editConfiguration_afw_restrictions_autoAccept")));
        selectableDefaultPermissionPolicy.add(new SelectItem("2", Utilities.getLocalizedMessage("config_android_editConfiguration_afw_restrictions_autoDeny")));

        selectableDefaultAppPermissionState = new ArrayList<SelectItem>(3);
        selectableDefaultAppPermissionState.add(new SelectItem("0", Utilities.getLocalizedMessage("config_android_editConfiguration_afw_appPermissions_runtimePermissions_state_selectable")));
        selectableDefaultAppPermissionState.add(new SelectItem("1", Utilities.getLocalizedMessage("config_android_editConfiguration_afw_appPermissions_runtimePermissions_state_granted")));
        selectableDefaultAppPermissionState.add(new SelectItem("2", Utilities.getLocalizedMessage("config_android_editConfiguration_afw_appPermissions_runtimePermissions_state_denied")));
    }

    /**
     * when user wants to add or edit an app for which one or more permissions are set
     */
    public void onApplyAppPermission() {
        LOGGER.debug("onApplyAppPermission()");
        boolean duplicate = addNewAppRuntimePermission && appRuntimePermissionAlreadyInList();
        if (duplicate) {
            facesContextService.addErrorToComponent("androidProfileForm:permissionsId", "app_identifier_already_exists");
        } else {
            if (!addNewAppRuntimePermission) {
                for (AppRuntimePermissions permissions : appRuntimePermissions) {
                    if (tmpAppRuntimePermissions.getIdentifier().equalsIgnoreCase(permissions.getIdentifier())) {
                        permissions.setName(tmpAppRuntimePermissions.getName());

                        permissions.setPermissionCalendar(tmpAppRuntimePermissions.getPermissionCalendar());
                        permissions.setPermissionCamera(tmpAppRuntimePermissions.getPermissionCamera());
                        permissions.setPermissionContacts(tmpAppRuntimePermissions.getPermissionContacts());
                        permissions.setPermissionLocation(tmpAppRuntimePermissions.getPermissionLocation());
                        permissions.setPermissionMicrophone(tmpAppRuntimePermissions.getPermissionMicrophone());
                        permissions.setPermissionPhone(tmpAppRuntimePermissions.getPermissionPhone());
                        permissions.setPermissionSensor(tmpAppRuntimePermissions.getPermissionSensor());
                        permissions.setPermissionSMS(tmpAppRuntimePermissions.getPermissionSMS());
                        permissions.setPermissionStorage(tmpAppRuntimePermissions.getPermissionStorage());
                        break;
                    }
                }

            } else {
                AppRuntimePermissions permissions = new AppRuntimePermissions("", tmpAppRuntimePermissions.getIdentifier());

                permissions.setPermissionCalendar(tmpAppRuntimePermissions.getPermissionCalendar());
                permissions.setPermissionCamera(tmpAppRuntimePermissions.getPermissionCamera());
                permissions.setPermissionContacts(tmpAppRuntimePermissions.getPermissionContacts());
                permissions.setPermissionLocation(tmpAppRuntimePermissions.getPermissionLocation());
                permissions.setPermissionMicrophone(tmpAppRuntimePermissions.getPermissionMicrophone());
                permissions.setPermissionPhone(tmpAppRuntimePermissions.getPermissionPhone());
                permissions.setPermissionSensor(tmpAppRuntimePermissions.getPermissionSensor());
                permissions.setPermissionSMS(tmpAppRuntimePermissions.getPermissionSMS());
                permissions.setPermissionStorage(tmpAppRuntimePermissions.getPermissionStorage());

                appRuntimePermissions.add(permissions);
            }
            showPermissionDialog = false;
            tmpAppRuntimePermissions = null;
        }
    }

    protected boolean appRuntimePermissionAlreadyInList() {
        for (AppRuntimePermissions permissions : appRuntimePermissions) {
            if (tmpAppRuntimePermissions.getIdentifier().equals(permissions.getIdentifier())) {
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
        for (AppRuntimePermissions permissions : appRuntimePermissions) {
            if (identifier.equals(permissions.getIdentifier())) {
                tmpAppRuntimePermissions = permissions;
                break;
            }
        }
    }

    public void onAddAppPermission() {
        LOGGER.debug("onAddAppPermission()");

        showPermissionDialog = true;
        addNewAppRuntimePermission = true;
        tmpAppRuntimePermissions = new AppRuntimePermissions();

        if (selectableAppsAndroid == null) {
            selectableAppsAndroid = new ArrayList<SelectItem>();
            List<ApprovedAfwApp> afwAppList = afwAppService.list();
            for (ApprovedAfwApp a : afwAppList) {
                selectableAppsAndroid.add(new SelectItem(a.getProductId().replaceFirst("app:", ""), a.getName()));
            }
        }
    }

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

    protected void initWifiSelectables() {
        LOGGER.debug("initWifiSelectables()");

        selectableWifiSecurityTypes = new ArrayList<SelectItem>();
        selectableWifiSecurityTypes.add(new SelectItem("none",
                Utilities.getLocalizedMessage("general_none")));

        selectableWifiSecurityTypes.add(new SelectItem("wep", Utilities.getLocalizedMessage("config_android_editConfiguration_wifi_wep")));
        selectableWifiSecurityTypes.add(new SelectItem("psk", Utilities.getLocalizedMessage("config_android_editConfiguration_wifi_psk")));
        selectableWifiSecurityTypes.add(new SelectItem("eap-peap", Utilities.getLocalizedMessage("config_android_editConfiguration_wifi_eapPeap")));
        selectableWifiSecurityTypes.add(new SelectItem("eap-tls", Utilities.getLocalizedMessage("config_android_editConfiguration_wifi_eapTls")));
        selectableWifiSecurityTypes.add(new SelectItem("eap-ttls", Utilities.getLocalizedMessage("config_android_editConfiguration_wifi_eapTtls")));


        selectableWifiPhase2AuthType = new ArrayList<SelectItem>();
        selectableWifiPhase2AuthType.add(new SelectItem("PAP", Utilities.getLocalizedMessage("config_android_editConfiguration_wifi_pap")));
        selectableWifiPhase2AuthType.add(new SelectItem("CHAP", Utilities.getLocalizedMessage("config_android_editConfiguration_wifi_chap")));
        selectableWifiPhase2AuthType.add(new SelectItem("MSCHAP", Utilities.getLocalizedMessage("config_android_editConfiguration_wifi_mschap")));
        selectableWifiPhase2AuthType.add(new SelectItem("MSCHAPV2", Utilities.getLocalizedMessage("config_android_editConfiguration_wifi_mschapv2")));


        selectableWifiPhase2EapPeapAuthType = new ArrayList<SelectItem>();
        selectableWifiPhase2EapPeapAuthType.add(new SelectItem("none", Utilities.getLocalizedMessage("general_none")));
        selectableWifiPhase2EapPeapAuthType.add(new SelectItem("MSCHAPV2", Utilities.getLocalizedMessage("config_android_editConfiguration_wifi_mschapv2")));

    }


    protected void initWifiDefault() {
        LOGGER.debug("initWifiDefault()");

        wifiSSID = null;
        wifiPasswordEap = null;
        wifiAnonymousIdentity = null;
        wifiCaCertificate = null;
        wifiClientCertificate = null;
        wifiPhase2AuthType = null;
        wifiPrivateKeyForEapTls = null;
        wifiSecurityType = null;
        wifiUserIdentityForEap = null;
        wifiWepKeyIndex = null;
        wifiPasswordForEap = null;
        wifiPassword = null;
        showWifiEap = false;
        showWifiCodeForPskAndWep = false;
        showWifiPhase2 = false;
        showPhase2ForEapPeap = false;
        wifiCaCertificates = null;
    }


}
