package com.dalvavio.mobilecontrol.server.adminui.profiles.android;

import com.dalvavio.mobilecontrol.android.profile.ProfileSection;
import com.dalvavio.mobilecontrol.server.adminui.profiles.HasScepRenewalBean;
import com.dalvavio.mobilecontrol.server.adminui.template.PageTitle;
import com.dalvavio.mobilecontrol.server.adminui.util.Utilities;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.androidsmc.AndroidProfileConfigType;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.androidsmc.ProfileSectionExtended;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.androidsmc.SmcProfileContainer;
import java.io.Serializable;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import javax.faces.application.FacesMessage;
import javax.faces.event.ValueChangeEvent;
import javax.faces.model.SelectItem;
import javax.faces.view.ViewScoped;
import javax.inject.Named;
import org.apache.commons.lang3.StringUtils;
import org.jboss.logging.Logger;

/**
 * This view-scoped bean keeps the form state for the SCEP and APN sections of an Android profile
 * between requests of one view.
 */
@Named("androidProfileModelManager")
@ViewScoped
public class AndroidProfileModelManager extends AndroidProfileBaseBean implements Serializable, HasScepRenewalBean,
        PageTitle {
    private static final Logger LOGGER = Logger.getLogger(AndroidProfileModelManager.class);

    protected SmcProfileContainer smcProfileContainer;
    /**
     * This is the section being edited. When it is null, saving creates a new section with a
     * random UUID.
     */
    protected ProfileSectionExtended tmpProfileSectionExtended;

    protected String scepAlternativeSubjectType;
    protected List<SelectItem> selectableScepAlternativeSubjectType;
    protected boolean scepAlternativeSubjectTypeNone;
    protected String scepCaCertificate;
    protected String scepChallenge;
    protected String scepCertificateAlias;
    protected String scepSubject;
    protected String scepKeySize;
    protected List<SelectItem> selectableScepKeySize;

    protected String scepUrl;
    protected String scepSubjectAltName;
    protected String scepSubjectAltNtUserName;
    protected boolean scepUseForKeyEncryption;
    protected boolean scepUseDigitalSignature;

    protected String apn;
    protected String apnName;
    protected String apnPort;
    protected String apnProxy;
    protected String apnUserName;
    protected String apnUserPassword;
    protected String apnServer;
    protected String apnMmsc;
    protected String apnMmsPort;
    protected String apnMmsProxy;
    protected String apnMcc;
    protected String apnMnc;

    protected String apnAuthenticationType;
    protected List<SelectItem> selectableApnAuthenticationTypes;
    protected String apnType;
    protected boolean apnMakeDefault;

    protected String apnBearer;
    protected List<SelectItem> selectableApnBearers;
    protected String apnProtocol;
    protected String apnRoamingProtocol;
    private List<SelectItem> selectableApnProtocols;

    /**
     * A type matches when it equals the toString of one of the expected types. With no expected
     * types the result is false.
     */
    protected boolean isOneOfType(String type, AndroidProfileConfigType... expectedTypes) {
        final boolean result = Arrays.stream(expectedTypes).anyMatch(expectedType ->
                type.equals(expectedType.toString()));
        return result;
    }

    public void onCancelConfig() {
        LOGGER.debug("onCancelConfig()");
        // When an existing payload is being edited, cancel returns to the profile overview.
        // Otherwise it goes back to the general configuration page.
        if (modifyPayload) {
            changeCurrentPage("/content/profiles/android/showProfile.xhtml");
        } else {
            changeCurrentPage("/content/profiles/android/configs/generalConfig.xhtml");
        }
    }

    /**
     * Certificate and PKCS#12 sections are skipped. Every other section is tested for a reference
     * to this section's "name" value, and the first match returns true.
     */
    protected boolean isCertReferencedInPayload(ProfileSectionExtended pse) {
        String certName = pse.getSection().getParameterValue("name");

        for (ProfileSectionExtended section : smcProfileContainer.getExtendedProfileSections()) {
            String type = section.getType();
            if (isTypePkcs12OrCertificate(type)) {
                continue;
            }
            if (isEasReferencedInPayload(certName, section, type)) {
                return true;
            }
            if (isScepReferencedInPayload(certName, section, type)) {
                return true;
            }
            if (isVpnReferencedInPayload(certName, section, type)) {
                return true;
            }
            if (isWifiReferencedInPayload(certName, section, type)) {
                return true;
            }
        }

        return false;
    }

    protected boolean isWifiReferencedInPayload(String certName, ProfileSectionExtended section, String type) {
        return AndroidProfileConfigType.wifi.toString().equals(type)
                && (certName.equals(section.getParameterValue("caCertificate"))
                || certName.equals(section.getParameterValue("clientCertification")));
    }

    protected boolean isVpnReferencedInPayload(String certName, ProfileSectionExtended section, String type) {
        return AndroidProfileConfigType.vpn.toString().equals(type)
                && (certName.equals(section.getParameterValue("caCertificate"))
                || certName.equals(section.getParameterValue("userCertificate")));
    }

    /**
     * Both caAlias and name must equal the certificate name for a SCEP section to count as a
     * reference.
     */
    protected boolean isScepReferencedInPayload(String certName, ProfileSectionExtended section, String type) {
        return AndroidProfileConfigType.scep.toString().equals(type)
                && certName.equals(section.getParameterValue("caAlias"))
                && certName.equals(section.getParameterValue("name"));
    }

    protected boolean isEasReferencedInPayload(String certName, ProfileSectionExtended section, String type) {
        return AndroidProfileConfigType.exchangeAccount.toString().equals(type)
                && certName.equals(section.getParameterValue("clientCertificate"));
    }

    protected boolean isTypePkcs12OrCertificate(String type) {
        return AndroidProfileConfigType.pkcs12.toString().equals(type)
                || AndroidProfileConfigType.certificate.toString().equals(type);
    }

    protected void initScepSelectables() {
        selectableScepAlternativeSubjectType = new ArrayList<>();
        selectableScepAlternativeSubjectType.add(new SelectItem("none", Utilities.getLocalizedMessage(
                "config_appleiphone_editConfiguration_scep_alternativeSubjectName_settings_none")));
        selectableScepAlternativeSubjectType.add(new SelectItem("rfc822", Utilities.getLocalizedMessage(
                "config_appleiphone_editConfiguration_scep_alternativeSubjectName_settings_rfc822Name")));
        selectableScepAlternativeSubjectType.add(new SelectItem("dns", Utilities.getLocalizedMessage(
                "config_appleiphone_editConfiguration_scep_alternativeSubjectName_settings_dnsName")));
        selectableScepAlternativeSubjectType.add(new SelectItem("uri", Utilities.getLocalizedMessage(
                "config_appleiphone_editConfiguration_scep_alternativeSubjectName_settings_uniformResourceIdentifier")));

        // The key size is offered only as 1024 or 2048. initScepDefault preselects 2048.
        selectableScepKeySize = new ArrayList<>();
        selectableScepKeySize.add(new SelectItem("1024", "1024"));
        selectableScepKeySize.add(new SelectItem("2048", "2048"));
    }

    protected void initScepFromProfile(ProfileSectionExtended pse) {
        LOGGER.debug("initScepFromProfile()");
        tmpProfileSectionExtended = pse;

        // A parameter that is absent leaves its field as it was. It is not reset here.
        if (pse.getParameter("caAlias") != null) {
            scepCaCertificate = pse.getParameterValue("caAlias");
        }
        if (pse.getParameter("subject") != null) {
            scepSubject = pse.getParameterValue("subject");
        }
        if (pse.getParameter("url") != null) {
            scepUrl = pse.getParameterValue("url");
        }
        if (pse.getParameter("challenge") != null) {
            scepChallenge = pse.getParameterValue("challenge");
        }
        if (pse.getParameter("alias") != null) {
            scepCertificateAlias = pse.getParameterValue("alias");
        }
        if (pse.getParameter("keySize") != null) {
            scepKeySize = pse.getParameterValue("keySize");
        }

        // The type is reset before the checks below, so a section without an alternative-name key
        // shows "none".
        scepAlternativeSubjectType = "none";
        if (pse.getParameter("rfc822Name") != null) {
            scepSubjectAltName = pse.getParameterValue("rfc822Name");
            scepAlternativeSubjectType = "rfc822";
        }
        // Later keys overwrite earlier ones, so if several alternative-name keys are present, uri
        // wins over dns, and dns over rfc822.
        if (pse.getParameter("dNSName") != null) {
            scepSubjectAltName = pse.getParameterValue("dNSName");
            scepAlternativeSubjectType = "dns";
        }
        if (pse.getParameter("uniformResourceIdentifier") != null) {
            scepSubjectAltName = pse.getParameterValue("uniformResourceIdentifier");
            scepAlternativeSubjectType = "uri";
        }
        // The NT principal name is read independently of the alternative-name type.
        if (pse.getParameter("ntPrincipalName") != null) {
            scepSubjectAltNtUserName = pse.getParameterValue("ntPrincipalName");
        }

        // This flag must stay in line with scepAlternativeSubjectType being "none".
        scepAlternativeSubjectTypeNone = false;
        if (scepAlternativeSubjectType.equals("none")) {
            scepAlternativeSubjectTypeNone = true;
        }

        // When keyUsage is absent, both usage flags keep their previous values.
        if (pse.getParameter("keyUsage") != null) {
            determineKeyUsageForCertificate(pse);
        }
    }

    /**
     * This is the reverse of setParametersForScepKeyUsage. "5" is the sum of the two flags, 4 for
     * encryption plus 1 for signature. Any other value, including "0" or a missing value, clears
     * both flags.
     */
    protected void determineKeyUsageForCertificate(ProfileSectionExtended pse) {
        if ("1".equals(pse.getParameterValue("keyUsage"))) {
            scepUseForKeyEncryption = false;
            scepUseDigitalSignature = true;
        } else if ("4".equals(pse.getParameterValue("keyUsage"))) {
            scepUseForKeyEncryption = true;
            scepUseDigitalSignature = false;
        } else if ("5".equals(pse.getParameterValue("keyUsage"))) {
            scepUseForKeyEncryption = true;
            scepUseDigitalSignature = true;
        } else {
            scepUseForKeyEncryption = false;
            scepUseDigitalSignature = false;
        }
    }

    protected void initScepDefault() {
        LOGGER.debug("initScepDefault()");
        scepAlternativeSubjectTypeNone = true;
        scepAlternativeSubjectType = "none";
        scepCertificateAlias = null;
        scepKeySize = "2048";
        scepSubjectAltName = null;
        scepCaCertificate = null;
        scepUseDigitalSignature = false;
        scepUseForKeyEncryption = false;
        // These placeholder strings are stored as they are.
        scepUrl = "%_SCEPPROXYURL_%";
        scepChallenge = "%_CACHALLENGE_%";
        // This default contains "CN=", so it passes the subject check in onSaveScep.
        scepSubject = "CN=%_DEVPROP(serial_number)_%";
    }

    /**
     * String.valueOf turns a null new value into "null", which counts as a real type. Choosing
     * "none" clears both alternative names so that saving writes neither.
     */
    public void onSelectScepAlternativeSubjectType(ValueChangeEvent event) {
        LOGGER.info("onSelectScepAlternativeSubjectType");
        String newValue = String.valueOf(event.getNewValue());
        scepAlternativeSubjectTypeNone = false;
        if (newValue.equals("none")) {
            scepAlternativeSubjectTypeNone = true;
            scepSubjectAltName = null;
            scepSubjectAltNtUserName = null;
        }
    }

    public void onSaveScep() {
        LOGGER.debug("onSaveScep()");
        // A null subject skips this check and is not written. A subject set without "CN=" blocks
        // the save.
        if (scepSubject != null) {
            if (!scepSubject.contains("CN=")) {
                Utilities.addGlobalMessageToContext(
                        "config_appleiphone_editConfiguration_scep_scepSubjectMustContainCN",
                        FacesMessage.SEVERITY_ERROR);
                return;
            }
        }

        // " - - - " is treated the same as no selection. The error is attached to the CA select
        // component instead of being shown as a global message.
        if (StringUtils.isEmpty(scepCaCertificate) || scepCaCertificate.equals(" - - - ")) {
            Utilities.addErrorToComponent("androidProfileForm:androidProfileCaCertSelect",
                    "javax.faces.component.UIInput.REQUIRED", "javax.faces.component.UIInput.REQUIRED",
                    FacesMessage.SEVERITY_ERROR);
            return;
        }

        // This runs only after both checks pass, so a rejected save leaves the edited section
        // untouched. If the certificate lookup below then throws, the temporary section has
        // already been replaced by one holding only keyType and caAlias, with its UUID kept.
        prepareTmpProfileSectionExtendedForScep();

        try {
            determineCertificateParameters();
        } catch (Exception e) {
            LOGGER.warn("could not read x.509 certificate", e);
            Utilities.addGlobalMessageToContext("x509_cert_not_readable", FacesMessage.SEVERITY_ERROR);
            return;
        }

        if (scepSubject != null) {
            tmpProfileSectionExtended.addParameter("subject", scepSubject);
        }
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
        setParametersForScepAlternativeSubjectType();
        setParametersForScepKeyUsage();

        tmpProfileSectionExtended.setSectionName(
                Utilities.getLocalizedMessage("config_appleiphone_configurationGeneral_scep"));
        tmpProfileSectionExtended.setDescription(scepCertificateAlias);
        tmpProfileSectionExtended.setDetails(scepUrl);
        // The section is stored under the UUID chosen in prepareTmpProfileSectionExtendedForScep.
        smcProfileContainer.addOrReplaceProfileSectionExtended(tmpProfileSectionExtended);
        // Clearing the field means the next SCEP configuration starts without a UUID and gets a
        // new one.
        tmpProfileSectionExtended = null;
        changeCurrentPage("/content/profiles/android/showProfile.xhtml");
    }

    /**
     * keyUsage is always written. "0" means neither flag is set, and both flags together give 1 +
     * 4 = 5.
     */
    protected void setParametersForScepKeyUsage() {
        if (isKeyUsageEncryptionAndDigitalSignature()) {
            tmpProfileSectionExtended.addParameter("keyUsage", "5");
        } else if (scepUseForKeyEncryption) {
            tmpProfileSectionExtended.addParameter("keyUsage", "4");
        } else if (scepUseDigitalSignature) {
            tmpProfileSectionExtended.addParameter("keyUsage", "1");
        } else {
            tmpProfileSectionExtended.addParameter("keyUsage", "0");
        }
    }

    protected boolean isKeyUsageEncryptionAndDigitalSignature() {
        return scepUseForKeyEncryption && scepUseDigitalSignature;
    }

    /**
     * Each save builds a fresh section, so parameters from the earlier version that the form no
     * longer sets, such as an alternative-name key under a different type, are dropped. The UUID
     * of the section being edited is kept; a random one is used only when none is being edited.
     */
    protected void prepareTmpProfileSectionExtendedForScep() {
        if (tmpProfileSectionExtended != null) {
            tmpProfileSectionExtended = new ProfileSectionExtended(new ProfileSection("scep", "1",
                    tmpProfileSectionExtended.getUuid(), scepCertificateAlias));
        } else {
            tmpProfileSectionExtended = new ProfileSectionExtended(new ProfileSection("scep", "1",
                    UUID.randomUUID().toString(), scepCertificateAlias));
        }
        tmpProfileSectionExtended.addParameter("keyType", "RSA");
        tmpProfileSectionExtended.addParameter("caAlias", scepCaCertificate);
    }

    /**
     * The type "none" adds no alternative-name key. The NT principal name is written for any
     * non-null type whenever it is set.
     */
    protected void setParametersForScepAlternativeSubjectType() {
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
    }

    /**
     * The first certificate section whose name equals the chosen CA gets its stored value hashed
     * into caFingerprint. If none matches, neither caFingerprint nor name is added and no error is
     * raised.
     */
    protected void determineCertificateParameters() throws CertificateException {
        for (ProfileSectionExtended section : smcProfileContainer.getExtendedProfileSections()) {
            // Only the literal type "certificate" is matched here. PKCS#12 sections are not
            // considered as a CA source.
            if (!section.getType().equals("certificate")) {
                continue;
            }
            String certName = section.getParameterValue("name");
            if (scepCaCertificate.equals(certName)) {
                String certValue = section.getParameterValue("value");
                tmpProfileSectionExtended.addParameter("caFingerprint", calculateHash(certValue));
                tmpProfileSectionExtended.addParameter("name", certName);
                break;
            }
        }
    }

    protected void initApnSelectables() {
        selectableApnAuthenticationTypes = new ArrayList<>();
        // "-1" stands for not set and is kept apart from "0", which stands for no authentication.
        selectableApnAuthenticationTypes.add(new SelectItem("-1", Utilities.getLocalizedMessage(
                "config_android_editConfiguration_apn_authenticationType_notSet")));
        selectableApnAuthenticationTypes.add(new SelectItem("0", Utilities.getLocalizedMessage(
                "config_android_editConfiguration_apn_authenticationType_none")));
        selectableApnAuthenticationTypes.add(new SelectItem("1", Utilities.getLocalizedMessage(
                "config_android_editConfiguration_apn_authenticationType_pap")));
        selectableApnAuthenticationTypes.add(new SelectItem("2", Utilities.getLocalizedMessage(
                "config_android_editConfiguration_apn_authenticationType_chap")));
        selectableApnAuthenticationTypes.add(new SelectItem("3", Utilities.getLocalizedMessage(
                "config_android_editConfiguration_apn_authenticationType_papOrChap")));

        selectableApnBearers = new ArrayList<>();
        selectableApnBearers.add(new SelectItem("0", Utilities.getLocalizedMessage(
                "config_android_editConfiguration_apn_bearer_unspecified")));
        selectableApnBearers.add(new SelectItem("13", Utilities.getLocalizedMessage(
                "config_android_editConfiguration_apn_bearer_lte")));
        selectableApnBearers.add(new SelectItem("14", Utilities.getLocalizedMessage(
                "config_android_editConfiguration_apn_bearer_ehrpd")));

        selectableApnProtocols = new ArrayList<>();
        selectableApnProtocols.add(new SelectItem("IP", Utilities.getLocalizedMessage(
                "config_android_editConfiguration_apn_protocol_ipv4")));
        selectableApnProtocols.add(new SelectItem("IPV6", Utilities.getLocalizedMessage(
                "config_android_editConfiguration_apn_protocol_ipv6")));
        selectableApnProtocols.add(new SelectItem("IPV4V6", Utilities.getLocalizedMessage(
                "config_android_editConfiguration_apn_protocol_ipv4v6")));
        selectableApnProtocols.add(new SelectItem("PPP", Utilities.getLocalizedMessage(
                "config_android_editConfiguration_apn_protocol_ppp")));
    }

    /**
     * As with SCEP, parameters that are absent keep the field's current value. initApnDefault is
     * the place that clears them.
     */
    protected void initApnFromProfile(ProfileSectionExtended pse) {
        LOGGER.debug("initApnFromProfile()");

        tmpProfileSectionExtended = pse;

        if (pse.getParameter("apn") != null) {
            apn = pse.getParameterValue("apn");
        }
        if (pse.getParameter("apnName") != null) {
            apnName = pse.getParameterValue("apnName");
        }
        if (pse.getParameter("apnPort") != null) {
            apnPort = pse.getParameterValue("apnPort");
        }
        if (pse.getParameter("apnProxy") != null) {
            apnProxy = pse.getParameterValue("apnProxy");
        }
        if (pse.getParameter("apnUserName") != null) {
            apnUserName = pse.getParameterValue("apnUserName");
        }
        if (pse.getParameter("apnUserPassword") != null) {
            apnUserPassword = pse.getParameterValue("apnUserPassword");
        }
        if (pse.getParameter("apnServer") != null) {
            apnServer = pse.getParameterValue("apnServer");
        }
        if (pse.getParameter("apnMmsc") != null) {
            apnMmsc = pse.getParameterValue("apnMmsc");
        }
        if (pse.getParameter("apnMmsPort") != null) {
            apnMmsPort = pse.getParameterValue("apnMmsPort");
        }
        if (pse.getParameter("apnMmsProxy") != null) {
            apnMmsProxy = pse.getParameterValue("apnMmsProxy");
        }
        if (pse.getParameter("apnMcc") != null) {
            apnMcc = pse.getParameterValue("apnMcc");
        }
        if (pse.getParameter("apnMnc") != null) {
            apnMnc = pse.getParameterValue("apnMnc");
        }
        if (pse.getParameter("apnAuthenticationType") != null) {
            apnAuthenticationType = pse.getParameterValue("apnAuthenticationType");
        }
        if (pse.getParameter("apnType") != null) {
            apnType = pse.getParameterValue("apnType");
        }
        if (pse.getParameter("apnBearer") != null) {
            apnBearer = pse.getParameterValue("apnBearer");
        }
        if (pse.getParameter("apnProtocol") != null) {
            apnProtocol = pse.getParameterValue("apnProtocol");
        }
        if (pse.getParameter("apnRoamingProtocol") != null) {
            apnRoamingProtocol = pse.getParameterValue("apnRoamingProtocol");
        }
        if (pse.getParameter("apnMakeDefault") != null) {
            // parseBoolean yields true only for "true" in any letter case. Every other stored
            // value becomes false.
            apnMakeDefault = Boolean.parseBoolean(pse.getParameterValue("apnMakeDefault"));
        }
    }

    /**
     * Every APN field is cleared, and the make-default flag is reset to false.
     */
    protected void initApnDefault() {
        LOGGER.debug("initApnDefault()");
        apn = null;
        apnName = null;
        apnPort = null;
        apnProxy = null;
        apnUserName = null;
        apnUserPassword = null;
        apnServer = null;
        apnMmsc = null;
        apnMmsPort = null;
        apnMmsProxy = null;
        apnMcc = null;
        apnMnc = null;
        apnAuthenticationType = null;
        apnType = null;
        apnBearer = null;
        apnProtocol = null;
        apnRoamingProtocol = null;
        apnMakeDefault = false;
    }

    public void onSaveApn() {
        LOGGER.debug("onSaveApn()");

        // The UUID is preserved before validation, so a failed validation followed by a retry
        // still targets the same section. The fresh section drops APN keys that are no longer set.
        if (tmpProfileSectionExtended != null) {
            tmpProfileSectionExtended = new ProfileSectionExtended(new ProfileSection("apn", "1",
                            tmpProfileSectionExtended.getUuid(), "Access point Configuration"));
        } else {
            tmpProfileSectionExtended = new ProfileSectionExtended(new ProfileSection("apn", "1",
                            UUID.randomUUID().toString(), "Access point Configuration"));
        }

        if (!validateApn(tmpProfileSectionExtended.getUuid())) {
            return;
        }

        initApnDataForTmpProfileSectionExtended();

        // This is always written, as "true" or "false", unlike the other APN keys.
        tmpProfileSectionExtended.addParameter("apnMakeDefault", String.valueOf(apnMakeDefault));

        tmpProfileSectionExtended.setSectionName(Utilities.getLocalizedMessage("config_appleiphone_configurationGeneral_apn"));
        tmpProfileSectionExtended.setDescription(apn);

        smcProfileContainer.addOrReplaceProfileSectionExtended(tmpProfileSectionExtended);

        changeCurrentPage("/content/profiles/android/showProfile.xhtml");
    }
}
