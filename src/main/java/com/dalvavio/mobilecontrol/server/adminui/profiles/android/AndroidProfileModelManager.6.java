package com.dalvavio.mobilecontrol.server.adminui.profiles.android;

import com.dalvavio.mobilecontrol.android.profile.ProfileSection;
import com.dalvavio.mobilecontrol.server.adminui.profiles.HasScepRenewalBean;
import com.dalvavio.mobilecontrol.server.adminui.template.PageTitle;
import com.dalvavio.mobilecontrol.server.adminui.util.Utilities;
import com.dalvavio.mobilecontrol.server.commons.appreputation.AppReputation;
import com.dalvavio.mobilecontrol.server.commons.appreputation.AppReputationListJson;
import com.dalvavio.mobilecontrol.server.commons.appreputation.AppReputationUtils;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.androidsmc.ProfileSectionExtended;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.androidsmc.SmcProfileContainer;
import com.dalvavio.mobilecontrol.server.commons.tools.XMLTools;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.Serializable;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import javax.faces.application.FacesMessage;
import javax.faces.event.ValueChangeEvent;
import javax.faces.model.SelectItem;
import javax.faces.view.ViewScoped;
import javax.inject.Named;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.jboss.logging.Logger;
import org.primefaces.event.FileUploadEvent;
import org.primefaces.model.file.UploadedFile;
import org.xml.sax.InputSource;

/**
 * View-scoped JSF bean that edits the sections of an Android profile: app protection, app control,
 * VPN and certificates. Field values survive across requests of one view, so each init method must
 * reset whatever the previous edit left behind.
 */
@Named("androidProfileModelManager")
@ViewScoped
public class AndroidProfileModelManager extends AndroidProfileBaseBean implements Serializable, HasScepRenewalBean, PageTitle {

    private static final Logger LOGGER = Logger.getLogger(AndroidProfileModelManager.class);

    protected SmcProfileContainer smcProfileContainer;
    /**
     * Section being edited. Null means a new section is being created. Non-null means an existing
     * section is open, and the save handlers reuse its UUID.
     */
    protected ProfileSectionExtended tmpProfileSectionExtended;

    // section type of the section being edited, e.g. 'applicationControl'
    private String sectionType;

    /*****
     * App Protection
     ****/
    protected boolean appProtectionConfigured;
    protected Long appProtectionAppReputationSelected;
    protected AppReputation appProtectionAppReputation;
    protected String appProtectionPwdComplexity;
    protected String appProtectionMaxGracePeriod;
    protected boolean appProtectionAllowFingerprint;

    /*****
     * App Control
     ****/
    protected boolean appControlConfigured;
    protected Long appControlAppReputationSelected;
    protected AppReputation appControlAppReputation;

    /*****
     * VPN
     ****/
    protected List<SelectItem> selectableVpnTypes;
    protected String vpnType;
    protected String vpnName;
    protected String vpnHost;
    protected String vpnClientCert;
    protected String vpnCaCert;
    protected String vpnIpsecPsk;
    protected String vpnUserPassword;
    protected String vpnUsername;
    protected boolean showVpnCiscoType;
    protected boolean showVpnClientCert;
    protected boolean showVpnCaCert;
    protected boolean showVpnUserPassword;
    protected boolean showVpnUsername;
    protected boolean showVpnIpsecPsk;
    protected String vpnCiscoVpnJson;
    protected String vpnCiscoNvmXml;

    /*****
     * Certificates
     ****/
    protected UploadedFile uploadedFile;
    protected String certificateName;
    protected String oldCertName;
    protected String certificatePassword;
    protected String tmpCertificatePassword;
    protected String certificateContent;
    protected boolean showClientCertPasswordDialog;
    protected byte[] uploadedKeyStoreBytes;

    protected void initAppControlDefault() {
        LOGGER.debug("initAppControlDefault()");
        appControlAppReputation = null;
        appControlAppReputationSelected = null;
        sectionType = "applicationControl";
    }

    public void onSaveAppProtection() {
        LOGGER.debug("onSaveAppProtection()");

        appProtectionAppReputation = loadAppReputation(appProtectionAppReputationSelected);
        AppReputationListJson appRepListJson = loadAppReputationListJson(appProtectionAppReputation);
        // Nothing is stored and tmpProfileSectionExtended is left as it was, so the user can pick
        // a group and save again.
        if (isAppListJsonBlank(appRepListJson)) {
            // No app was selected.
            Utilities.addErrorToComponent("androidProfileForm:androidAppProtectionAppListSelectOneMenu", "javax.faces.component.UIInput.REQUIRED", "javax.faces.component.UIInput.REQUIRED", FacesMessage.SEVERITY_ERROR);
            Utilities.addGlobalMessageToContext("general_app_group_required", FacesMessage.SEVERITY_ERROR);
            return;
        }

        if (tmpProfileSectionExtended != null) {
            // Keeps the UUID of the section being edited; a new section gets a random UUID. The
            // section itself is rebuilt from scratch, so parameters not re-added below are
            // dropped.
            tmpProfileSectionExtended = new ProfileSectionExtended(new ProfileSection("appProtection", "1", tmpProfileSectionExtended.getUuid(), "App Protection Configuration"));
        } else {
            tmpProfileSectionExtended = new ProfileSectionExtended(new ProfileSection("appProtection", "1", UUID.randomUUID().toString(), "App Protection Configuration"));
        }
        tmpProfileSectionExtended.addParameter("ap_mode", "1");
        // A null grace period or complexity is left out of the section rather than stored as an
        // empty value.
        if (appProtectionMaxGracePeriod != null) {
            tmpProfileSectionExtended.addParameter("gracePeriod", appProtectionMaxGracePeriod);
        }
        if (appProtectionPwdComplexity != null) {
            tmpProfileSectionExtended.addParameter("pwdComplexity", appProtectionPwdComplexity);
        }
        // Always written, as "true" or "false".
        tmpProfileSectionExtended.addParameter("allowFingerPrint", String.valueOf(appProtectionAllowFingerprint));

        profile.setProperty("AppReputationIdForAppProtection", appProtectionAppReputation.getAppReputationId().toString());
        AppReputationUtils.addAppReputationListAsAppDescriptionListToExtendedProfileSection(appRepListJson, tmpProfileSectionExtended, "appList");

        // Number of apps in the group, e.g. 3 apps gives details "3 " followed by the localized
        // label.
        String details = String.valueOf(appRepListJson.getApps().size());

        tmpProfileSectionExtended.setSectionName(Utilities.getLocalizedMessage("config_android_editConfiguration_generalAppProtection"));
        tmpProfileSectionExtended.setDescription(appProtectionAppReputation.getName());
        tmpProfileSectionExtended.setDetails(details + " " + Utilities.getLocalizedMessage("config_android_editConfiguration_appProtection_protectedApps"));
        smcProfileContainer.addOrReplaceProfileSectionExtended(tmpProfileSectionExtended);

        appProtectionConfigured = true;
        // Cleared so that the next save of a new section gets a fresh UUID instead of reusing this
        // one.
        tmpProfileSectionExtended = null;
        changeCurrentPage("/content/profiles/android/showProfile.xhtml");
    }

    /**
     * A missing list and a list with no apps both count as blank. getApps() must not return null
     * here.
     */
    protected boolean isAppListJsonBlank(AppReputationListJson appRepListJson) {
        return appRepListJson == null || appRepListJson.getApps().isEmpty();
    }

    public void onSaveAppControl() {
        LOGGER.debug("onSaveAppControl()");

        appControlAppReputation = loadAppReputation(appControlAppReputationSelected);
        AppReputationListJson appRepListJson = loadAppReputationListJson(appControlAppReputation);
        if (isAppListJsonBlank(appRepListJson)) {
            // No app was selected.
            Utilities.addErrorToComponent("androidProfileForm:androidAppControlAppListSelectOneMenu", "javax.faces.component.UIInput.REQUIRED", "javax.faces.component.UIInput.REQUIRED", FacesMessage.SEVERITY_ERROR);
            Utilities.addGlobalMessageToContext("general_app_group_required", FacesMessage.SEVERITY_ERROR);
            return;
        }

        if (tmpProfileSectionExtended != null) {
            tmpProfileSectionExtended = new ProfileSectionExtended(new ProfileSection("applicationControl", "1", tmpProfileSectionExtended.getUuid(), "App Control Configuration"));
        } else {
            tmpProfileSectionExtended = new ProfileSectionExtended(new ProfileSection("applicationControl", "1", UUID.randomUUID().toString(), "App Control Configuration"));
        }

        profile.setProperty("AppReputationIdForAppControl", appControlAppReputation.getAppReputationId().toString());
        // App control stores the list under "blockList", while app protection uses "appList".
        AppReputationUtils.addAppReputationListAsAppDescriptionListToExtendedProfileSection(appRepListJson, tmpProfileSectionExtended, "blockList");

        String details = String.valueOf(appRepListJson.getApps().size());

        tmpProfileSectionExtended.setSectionName(Utilities.getLocalizedMessage("config_android_editConfiguration_generalAppControl"));
        tmpProfileSectionExtended.setDescription(appControlAppReputation.getName());
        tmpProfileSectionExtended.setDetails(details + " " + Utilities.getLocalizedMessage("config_android_editConfiguration_appProtection_protectedApps"));
        smcProfileContainer.addOrReplaceProfileSectionExtended(tmpProfileSectionExtended);

        appControlConfigured = true;
        tmpProfileSectionExtended = null;
        changeCurrentPage("/content/profiles/android/showProfile.xhtml");
    }

    /**
     * The item values must match the type strings compared in initVpnFromProfile, onSaveVpn and
     * onChangeVpnType. The labels become the section details on save.
     */
    protected void initVpnSelectables() {
        LOGGER.debug("initVpnSelectables()");

        selectableVpnTypes = new ArrayList<>();
        selectableVpnTypes.add(new SelectItem("l2tpIpsecPsk", Utilities.getLocalizedMessage("config_android_editConfiguration_vpn_value_ipsec_psk")));
        selectableVpnTypes.add(new SelectItem("l2tpIpsecCrt", Utilities.getLocalizedMessage("config_android_editConfiguration_vpn_value_ipsec_crt")));
        selectableVpnTypes.add(new SelectItem("Cisco", Utilities.getLocalizedMessage("config_android_editConfiguration_vpn_value_cisco")));
    }

    /**
     * The default type is l2tpIpsecPsk, and the show flags match what onChangeVpnType sets for
     * that type.
     */
    protected void initVpnDefault() {
        LOGGER.debug("initVpnDefault()");
        vpnClientCert = null;
        vpnHost = null;
        vpnName = null;
        vpnType = "l2tpIpsecPsk";
        showVpnCiscoType = false;
        showVpnClientCert = false;
        showVpnCaCert = false;
        showVpnUserPassword = true;
        showVpnUsername = true;
        showVpnIpsecPsk = true;
        vpnUsername = null;
        vpnUserPassword = null;
        vpnIpsecPsk = null;
        vpnCiscoVpnJson = null;
        vpnCiscoNvmXml = null;
    }

    protected void initVpnFromProfile(ProfileSectionExtended pse) {
        LOGGER.debug("initVpnFromProfile()");
        // Stored so that onSaveVpn reuses this section's UUID.
        tmpProfileSectionExtended = pse;
        vpnClientCert = tmpProfileSectionExtended.getParameterValue("userCertificate");
        vpnHost = tmpProfileSectionExtended.getParameterValue("serverName");
        vpnName = tmpProfileSectionExtended.getParameterValue("profileName");
        vpnType = tmpProfileSectionExtended.getParameterValue("vpnType");
        vpnCaCert = tmpProfileSectionExtended.getParameterValue("caCertificate");
        vpnUsername = tmpProfileSectionExtended.getParameterValue("userName");
        vpnUserPassword = tmpProfileSectionExtended.getParameterValue("userPassword");
        vpnIpsecPsk = tmpProfileSectionExtended.getParameterValue("ipsecPreSharedKey");

        // If vpnType is null or unknown, none of the branches run and the show flags keep their
        // previous values.
        if ("l2tpIpsecCrt".equals(vpnType)) {
            showVpnCiscoType = false;
            showVpnClientCert = true;
            showVpnCaCert = true;
            showVpnUserPassword = true;
            showVpnUsername = true;
            showVpnIpsecPsk = false;
        } else if ("l2tpIpsecPsk".equals(vpnType)) {
            showVpnCiscoType = false;
            showVpnUserPassword = true;
            showVpnIpsecPsk = true;
            showVpnUsername = true;
            showVpnClientCert = false;
            showVpnCaCert = false;
        } else if ("Cisco".equals(vpnType)) {
            showVpnCiscoType = true;
            showVpnUserPassword = false;
            showVpnIpsecPsk = false;
            showVpnUsername = false;
            showVpnClientCert = false;
            showVpnCaCert = false;
            // The Cisco files are only read for the Cisco type. For other types, vpnCiscoVpnJson
            // and vpnCiscoNvmXml keep whatever they held before.
            vpnCiscoVpnJson = tmpProfileSectionExtended.getParameterValue("ciscoVpnXml");
            vpnCiscoNvmXml = tmpProfileSectionExtended.getParameterValue("ciscoNvmXml");
        }
    }

    public void onSaveVpn() {
        LOGGER.debug("onSaveVpn()");

        if (tmpProfileSectionExtended != null) {
            tmpProfileSectionExtended = new ProfileSectionExtended(new ProfileSection("vpn", "1", tmpProfileSectionExtended.getUuid(), vpnName));
        } else {
            tmpProfileSectionExtended = new ProfileSectionExtended(new ProfileSection("vpn", "1", UUID.randomUUID().toString(), vpnName));
        }
        tmpProfileSectionExtended.addParameter("profileName", vpnName);
        tmpProfileSectionExtended.addParameter("vpnType", vpnType);

        if ("l2tpIpsecCrt".equals(vpnType)) {
            tmpProfileSectionExtended.addParameter("serverName", vpnHost);
            // Both certificates are required. The " - - - " entry counts as no selection. On
            // return, tmpProfileSectionExtended already holds the rebuilt section with the same
            // UUID, so a retry keeps the UUID.
            if (!StringUtils.isNotEmpty(vpnClientCert) || vpnClientCert.equals(" - - - ")
                    || !StringUtils.isNotEmpty(vpnCaCert) || vpnCaCert.equals(" - - - ")) {
                // error: field is empty, or set to "no cert selected"
                Utilities.addGlobalMessageToContext("certificate_required", FacesMessage.SEVERITY_ERROR);
                return;
            } else {
                if (StringUtils.isNotEmpty(vpnClientCert) && !vpnClientCert.equals(" - - - ")) {
                    tmpProfileSectionExtended.addParameter("userCertificate", vpnClientCert);
                }
                if (StringUtils.isNotEmpty(vpnCaCert) && !vpnCaCert.equals(" - - - ")) {
                    tmpProfileSectionExtended.addParameter("caCertificate", vpnCaCert);
                }
            }

            tmpProfileSectionExtended.addParameter("userName", vpnUsername);
            tmpProfileSectionExtended.addParameter("userPassword", vpnUserPassword);
        } else if ("l2tpIpsecPsk".equals(vpnType)) {
            tmpProfileSectionExtended.addParameter("serverName", vpnHost);
            tmpProfileSectionExtended.addParameter("userName", vpnUsername);
            tmpProfileSectionExtended.addParameter("userPassword", vpnUserPassword);
            tmpProfileSectionExtended.addParameter("ipsecPreSharedKey", vpnIpsecPsk);
        } else if ("Cisco".equals(vpnType)) {
            // At least one of the two Cisco files is required; either one alone is accepted.
            if (StringUtils.isEmpty(vpnCiscoVpnJson) && StringUtils.isEmpty(vpnCiscoNvmXml)) {
                // error: neither file was uploaded
                Utilities.addGlobalMessageToContext("config_android_editConfiguration_vpn_cisco_upload_one_file", FacesMessage.SEVERITY_ERROR);
                return;
            }
            if (!StringUtils.isEmpty(vpnCiscoVpnJson)) {
                tmpProfileSectionExtended.addParameter("ciscoVpnXml", vpnCiscoVpnJson);
            }
            if (!StringUtils.isEmpty(vpnCiscoNvmXml)) {
                tmpProfileSectionExtended.addParameter("ciscoNvmXml", vpnCiscoNvmXml);
            }
        }

        // selectableVpnTypes must be filled by initVpnSelectables before saving, or this loop
        // throws. If no item matches, the label stays empty.
        String vpnConnectionType = "";
        for (SelectItem item : selectableVpnTypes) {
            if (item.getValue().equals(vpnType)) {
                vpnConnectionType = item.getLabel();
            }
        }

        tmpProfileSectionExtended.setSectionName(Utilities.getLocalizedMessage("config_android_editConfiguration_generalVpn"));
        tmpProfileSectionExtended.setDescription(vpnName);
        // For example "<label>, vpn.example.org". Cisco sections show only the label, because no
        // host is stored for them.
        tmpProfileSectionExtended.setDetails(vpnConnectionType + ("Cisco".equals(vpnType) ? "" : (", " + vpnHost)));

        smcProfileContainer.addOrReplaceProfileSectionExtended(tmpProfileSectionExtended);

        tmpProfileSectionExtended = null;
        changeCurrentPage("/content/profiles/android/showProfile.xhtml");
    }

    public void onChangeVpnType(ValueChangeEvent event) {
        LOGGER.debug("onChangeVpnType()");
        // All flags are cleared first, so an unknown or null type hides every type-specific field.
        showVpnCiscoType = false;
        showVpnCaCert = false;
        showVpnClientCert = false;
        showVpnIpsecPsk = false;
        showVpnUsername = false;
        showVpnUserPassword = false;
        String newValue = (String) event.getNewValue();
        if ("Cisco".equals(newValue)) {
            showVpnCiscoType = true;
        } else if ("l2tpIpsecCrt".equals(newValue)) {
            showVpnCaCert = true;
            showVpnClientCert = true;
            showVpnUsername = true;
            showVpnUserPassword = true;
        } else if ("l2tpIpsecPsk".equals(newValue)) {
            showVpnIpsecPsk = true;
            showVpnUsername = true;
            showVpnUserPassword = true;
        }
    }

    /**
     * Only clears the stored value. onSaveVpn still requires that one of the two files remains.
     */
    public void onRemoveVpnCiscoConfig() {
        vpnCiscoVpnJson = null;
    }

    public void onRemoveVpnCiscoNvmXml() {
        vpnCiscoNvmXml = null;
    }

    public void onUploadVpnCiscoConfigXml(FileUploadEvent event) {
        LOGGER.debug("onUploadVpnCiscoConfigXml()");
        uploadVpnFile(event, true);
    }

    public void onUploadVpnCiscoNvm(FileUploadEvent event) {
        LOGGER.debug("onUploadVpnCiscoNvm()");
        uploadVpnFile(event, false);
    }

    /**
     * Reads the whole upload into memory and stores it Base64-encoded only if it parses as XML.
     * When isCiscoConfigFile is true the result goes to vpnCiscoVpnJson, otherwise to
     * vpnCiscoNvmXml. A null, empty or invalid upload leaves the previous value untouched.
     */
    private void uploadVpnFile(FileUploadEvent event, boolean isCiscoConfigFile) {
        LOGGER.debug("uploadVpnFile()");
        try {
            uploadedFile = event.getFile();
            if (uploadedFile == null) {
                return;
            }

            // Rejected before any bytes are read.
            if (uploadedFile.getSize() == 0) {
                // file is 0 bytes. prevent it from being saved
                Utilities.addGlobalMessageToContext("file_size_0", FacesMessage.SEVERITY_ERROR);
                return;
            }

            InputStream in = null;

            try {
                in = new BufferedInputStream(uploadedFile.getInputStream());
                byte[] xmlData = IOUtils.toByteArray(in);
                if (!isXmlValid(xmlData)) {
                    return;
                }
                if (isCiscoConfigFile) {
                    vpnCiscoVpnJson = Base64.encodeBase64String(xmlData);
                } else {
                    vpnCiscoNvmXml = Base64.encodeBase64String(xmlData);
                }

            } finally {
                // The uploaded file is released on every path, including the XML rejection and
                // exceptions.
                uploadedFile = null;
                if (in != null) {
                    IOUtils.closeQuietly(in);
                }
            }
        } catch (Exception e) {
            // Any read failure outside the XML check ends here with a generic message; the stored
            // values are not changed.
            LOGGER.error("could not upload config xml file", e);
            Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
        }
    }

    /**
     * The document is parsed only to check that it is well-formed, using the hardened factory from
     * XMLTools. Any exception counts as invalid. As a side effect, the error message is added to
     * the context.
     */
    protected boolean isXmlValid(byte[] xmlData) {
        try {
            XMLTools.getHardenedDocumentBuilderFactory().newDocumentBuilder().parse(new InputSource(new ByteArrayInputStream(xmlData)));
            return true;
        } catch (Exception e) {
            LOGGER.debug("could not parse XML file", e);
            // The file could not be parsed as XML. Display an error
            Utilities.addGlobalMessageToContext("config_android_editConfiguration_vpn_cisco_invalid_xml", FacesMessage.SEVERITY_ERROR);
            return false;
        }
    }

    /**
     * oldCertName is not reset here, so it keeps the value from the last certificate loaded from a
     * profile.
     */
    protected void initCertificateDefault() {
        LOGGER.debug("initCertificateDefault()");
        uploadedFile = null;
        certificateName = null;
        certificatePassword = null;
        tmpCertificatePassword = null;
        certificateContent = null;
    }

    protected void initCertificateFromProfile(ProfileSectionExtended pse) {
        LOGGER.debug("initCertificateFromProfile()");
        tmpProfileSectionExtended = pse;
        // Parameters missing from the section leave the matching fields at their current values.
        // oldCertName records the name as it was when the section was loaded.
        if (tmpProfileSectionExtended.getParameter("name") != null) {
            certificateName = tmpProfileSectionExtended.getParameterValue("name");
            oldCertName = tmpProfileSectionExtended.getParameterValue("name");
        }
        if (tmpProfileSectionExtended.getParameter("value") != null) {
            certificateContent = tmpProfileSectionExtended.getParameterValue("value");
        }
        if (tmpProfileSectionExtended.getParameter("password") != null) {
            certificatePassword = tmpProfileSectionExtended.getParameterValue("password");
            tmpCertificatePassword = certificatePassword;
        }
    }

    /**
     * Root certificates are parsed here and get their name and content set directly. Any other
     * upload is kept as raw keystore bytes, and the password dialog is opened.
     */
    protected void uploadCertificate(boolean isRootCert, FileUploadEvent event) {
        LOGGER.debug("onUploadCertificate()");
        try {
            uploadedFile = event.getFile();
            if (uploadedFile == null) {
                return;
            }

            if (uploadedFile.getSize() == 0) {
                // file is 0 bytes. prevent it from being saved
                Utilities.addGlobalMessageToContext("file_size_0", FacesMessage.SEVERITY_ERROR);
                return;
            }

            String filename = uploadedFile.getFileName();
            // replace characters other than letters, digits and dots
            filename = filename.replaceAll("[^a-zA-Z0-9.]", "_");
            String contentType = uploadedFile.getContentType();
            if (StringUtils.isEmpty(contentType)) {
                contentType = "application/octet-stream";
            }

            InputStream in = null;

            try {
                in = new BufferedInputStream(uploadedFile.getInputStream());
                if (isRootCert) {
                    try {
                        CertificateFactory cf = CertificateFactory.getInstance("X.509");
                        X509Certificate cert = (X509Certificate) cf.generateCertificate(in);
                        // CertificateFactory accepts DER or PEM input; getEncoded() always yields
                        // DER. So certificateContent is always Base64 of DER, whatever format was
                        // uploaded.
                        uploadedKeyStoreBytes = cert.getEncoded();

                        String subjectDn = cert.getSubjectX500Principal().toString();
                        subjectDn = subjectDn.replaceAll("[\\p{Cntrl}]", ""); // remove control characters

                        // Names are capped at 60 characters plus "..." (a 75-character DN becomes
                        // 63 characters). A DN of exactly 60 characters also gets the suffix.
                        if (subjectDn.length() >= 60) {
                            certificateName = subjectDn.substring(0, 60) + "...";
                        } else {
                            certificateName = subjectDn;
                        }

                        certificateContent = Base64.encodeBase64String(uploadedKeyStoreBytes);
                    } catch (Exception e) {
                        LOGGER.warn("could not read x.509 certificate", e);
                        Utilities.addGlobalMessageToContext("x509_cert_not_readable", FacesMessage.SEVERITY_ERROR);
                        // Cleared so that a failed upload leaves no name or content from an
                        // earlier certificate to be saved.
                        certificateName = null;
                        certificateContent = null;
                        return;
                    }
                } else {
                    // The bytes are kept unparsed here; showClientCertPasswordDialog opens the
                    // dialog that asks for the password.
                    uploadedKeyStoreBytes = IOUtils.toByteArray(in);
                    showClientCertPasswordDialog = true;
                }
            } finally {
                uploadedFile = null;
                if (in != null) {
                    IOUtils.closeQuietly(in);
                }
            }
        } catch (Exception e) {
            LOGGER.error("could not upload certificate", e);
            Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
        }
    }
}
