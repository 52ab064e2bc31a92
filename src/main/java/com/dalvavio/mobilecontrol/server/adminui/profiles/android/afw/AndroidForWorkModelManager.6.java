package com.dalvavio.mobilecontrol.server.adminui.profiles.android.afw;

import com.dalvavio.mobilecontrol.android.profile.Parameter;
import com.dalvavio.mobilecontrol.android.profile.ProfileSection;
import com.dalvavio.mobilecontrol.server.adminui.profiles.HasScepRenewalBean;
import com.dalvavio.mobilecontrol.server.adminui.profiles.android.AndroidProfileBaseBean;
import com.dalvavio.mobilecontrol.server.adminui.template.PageTitle;
import com.dalvavio.mobilecontrol.server.adminui.util.Utilities;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.androidsmc.ProfileSectionExtended;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.androidsmc.SmcProfileContainer;
import com.dalvavio.mobilecontrol.server.commons.tools.BooleanParser;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.Serializable;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Enumeration;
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

/**
 * Model manager for Android for Work profiles: certificate upload and PKCS#12 password
 * confirmation, saving of certificates and VPN settings, and the SCEP configuration fields
 * with their selectable options.
 */
@Named("androidForWorkModelManager")
@ViewScoped
public class AndroidForWorkModelManager extends AndroidProfileBaseBean implements Serializable, HasScepRenewalBean,
        PageTitle {

    private static final Logger LOGGER = Logger.getLogger(AndroidForWorkModelManager.class);

    /*
     * Container for Extended Profile Sections
     */
    protected SmcProfileContainer smcProfileContainer;

    /*
     * Temporary Extended Profile Section
     */
    protected ProfileSectionExtended tmpProfileSectionExtended;

    /*
     * SCEP DATA
     */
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

    /*
     * Client and root certificates available in the profile
     */
    protected List<SelectItem> profileClientCertificates;
    protected List<SelectItem> profileRootCertificates;

    /*
     * Certificate data
     */
    private UploadedFile uploadedFile;
    protected String certificateName;
    protected String oldCertName;
    protected String certificatePassword;
    protected String tmpCertificatePassword;
    protected String certificateContent;
    protected boolean showClientCertPasswordDialog;
    private byte[] uploadedKeyStoreBytes;

    /*
     * VPN DATA
     */
    protected boolean vpnConfigured;
    protected String vpnPackageName;
    protected boolean vpnLockdownEnabled;

    protected void uploadCertificate(final boolean isRootCert, final FileUploadEvent event) {

        LOGGER.debug("onUploadCertificate()");

        try {

            // get the uploaded file
            uploadedFile = event.getFile();

            if (uploadedFile == null) {
                return;
            }

            // if empty file was uploaded
            if (uploadedFile.getSize() == 0) {

                Utilities.addGlobalMessageToContext("file_size_0", FacesMessage.SEVERITY_ERROR);
                return;
            }

            // get the filename
            String filename = uploadedFile.getFileName();

            // replace all invalid characters
            filename = filename.replaceAll("[^a-zA-Z0-9.]", "_");

            // get the content type
            String contentType = uploadedFile.getContentType();
            if (StringUtils.isEmpty(contentType)) {
                contentType = "application/octet-stream";
            }

            // read the uploaded file
            InputStream in = null;
            try {
                in = new BufferedInputStream(uploadedFile.getInputStream());

                if (isRootCert) {

                    try {

                        CertificateFactory cf = CertificateFactory.getInstance("X.509");

                        X509Certificate cert = (X509Certificate) cf.generateCertificate(in);

                        uploadedKeyStoreBytes = cert.getEncoded();

                        String subjectDn = cert.getSubjectX500Principal().toString();
                        subjectDn = subjectDn.replaceAll("[\\p{Cntrl}]", "");

                        if (subjectDn.length() >= 60) {
                            certificateName = subjectDn.substring(0, 60) + "...";
                        } else {
                            certificateName = subjectDn;
                        }

                        certificateContent = Base64.encodeBase64String(uploadedKeyStoreBytes);

                    } catch (Exception e) {
                        LOGGER.warn("could not read x.509 certificate", e);

                        Utilities.addGlobalMessageToContext("x509_cert_not_readable",
                                FacesMessage.SEVERITY_ERROR);
                        certificateName = null;
                        certificateContent = null;

                    }

                } else {  // PKCS12

                    final byte[] certBytes = IOUtils.toByteArray(in);
                    uploadedKeyStoreBytes = certBytes;

                    showClientCertPasswordDialog = true;
                }

            } finally {
                uploadedFile = null;
                if (in != null) {
                    try {
                        in.close();
                    } catch (Exception e) {
                        LOGGER.warn("could not close input stream ", e);
                    }
                }
            }

        } catch (Exception e) {

            LOGGER.error("could not upload certificate", e);
            Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);

        }
    }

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
                tmpCertificatePassword = certificatePassword;
            } else {
                ks.load(in, "".toCharArray());
                tmpCertificatePassword = "";
            }

            Enumeration<String> aliases = ks.aliases();
            Certificate cert = ks.getCertificate(aliases.nextElement());

            X509Certificate x509cert = (X509Certificate) cert;
            String subjectDn = x509cert.getSubjectX500Principal().toString();
            subjectDn = subjectDn.replaceAll("[\\p{Cntrl}]", "");

            if (subjectDn.length() >= 60) {
                certificateName = subjectDn.substring(0, 60) + "...";
            } else {
                certificateName = subjectDn;
            }

            certificateContent = Base64.encodeBase64String(uploadedKeyStoreBytes);

        } catch (Exception e) {

            LOGGER.warn("could not read pkcs12 certificate", e);

            Utilities.addGlobalMessageToContext("pkcs12_keystore_not_readable",
                    FacesMessage.SEVERITY_ERROR);
            certificateName = null;
            certificateContent = null;
            certificatePassword = null;
            if (in != null) {
                try {
                    in.close();
                } catch (Exception e1) {
                    LOGGER.warn("could not close input stream ", e1);
                }
            }
            showClientCertPasswordDialog = false;
            return;

        } finally {
            certificatePassword = null;
            if (in != null) {
                try {
                    in.close();
                } catch (Exception e) {
                    LOGGER.warn("could not close input stream ", e);
                }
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

    public boolean isProfileClientCertificatesEmpty() {
        return (profileClientCertificates.isEmpty() || (profileClientCertificates.size() == 1
                && (profileClientCertificates.get(0)).getValue().toString().equals(" - - - ")));
    }

    public boolean isProfileRootCertificatesEmpty() {
        return (profileRootCertificates.isEmpty() || (profileRootCertificates.size() == 1
                && (profileRootCertificates.get(0)).getValue().toString().equals(" - - - ")));
    }

    public void onSaveCertificate(boolean isRootCert) {

        LOGGER.debug("onSaveCertificate()");

        // get or create new ProfileSectionExtended
        if (tmpProfileSectionExtended != null) {
            tmpProfileSectionExtended = new ProfileSectionExtended(
                    new ProfileSection("certificate", "1", tmpProfileSectionExtended.getUuid(), certificateName)
            );
        } else {
            tmpProfileSectionExtended = new ProfileSectionExtended(
                    new ProfileSection("certificate", "1", UUID.randomUUID().toString(), certificateName)
            );
        }

        // check certificate
        if (certificateName == null) {
            LOGGER.info("certificate could not be/was not uploaded");
            Utilities.addGlobalMessageToContext("config_android_profile_certificate_upload_error",
                    FacesMessage.SEVERITY_ERROR);
            tmpProfileSectionExtended = null;
            initCertificateDefault();
            return;
        }

        // check if profile has already a certificate with the given name (alias)
        // if the modal dialog is opened and a second certificate is uploaded and saved
        // the tmpProfileSectionExtended UUID is the same as for the modal dialog
        // -> check
        for (final ProfileSectionExtended section : smcProfileContainer.getExtendedProfileSections()) {

            if (checkSectionTypeIsCertificateOrPkcs12(section.getType())
                    && section.getParameterValue("name").equals(certificateName)
                    && !section.getUuid().equals(tmpProfileSectionExtended.getUuid())) {
                LOGGER.info("certificate already exists in profile");
                Utilities.addGlobalMessageToContext("general_certificate_already_exists_in_profile",
                        FacesMessage.SEVERITY_ERROR);
                tmpProfileSectionExtended = null;
                initCertificateDefault();
                return;
            }
        }

        if (isRootCert) {
            tmpProfileSectionExtended.addParameter("type", "certificate");
            tmpProfileSectionExtended.setSectionName(Utilities.getLocalizedMessage("general_rootCertificate"));

            try {

                for (final ProfileSectionExtended section : smcProfileContainer.getExtendedProfileSections()) {

                    final String scepCertCaAlias = section.getParameterValue("caAlias");

                    if (section.getType().equals("scep") && checkScepCertCaAlias(scepCertCaAlias)) {

                        section.addParameter("name", certificateName);
                        section.addParameter("caAlias", certificateName);
                        section.addParameter("caFingerprint", calculateHash(certificateContent));
                    }
                }
            } catch (Exception e) {
                LOGGER.warn("could not read x.509 certificate", e);

                Utilities.addGlobalMessageToContext("x509_cert_not_readable",
                        FacesMessage.SEVERITY_ERROR);
                return;
            }
        } else {
            tmpProfileSectionExtended.addParameter("type", "pkcs12");
            tmpProfileSectionExtended.addParameter("password", tmpCertificatePassword);
            tmpProfileSectionExtended.setSectionName(Utilities.getLocalizedMessage("general_clientCertificate"));
        }

        tmpProfileSectionExtended.addParameter("name", certificateName);
        tmpProfileSectionExtended.addParameter(new Parameter("value", certificateContent, false, "b64"));
        tmpProfileSectionExtended.setDetails(certificateName);

        // add or replace the profile section
        smcProfileContainer.addOrReplaceProfileSectionExtended(tmpProfileSectionExtended);

        tmpProfileSectionExtended = null;

        changeCurrentPage("/content/profiles/android/afw/showAndroidForWorkProfile.xhtml");
    }

    public void initVpnDefault() {
        vpnPackageName = null;
        vpnLockdownEnabled = false;
    }

    public void initVpnFromProfile(final ProfileSectionExtended pse) {
        tmpProfileSectionExtended = pse;

        if (tmpProfileSectionExtended.getParameter("vpn_package_name") != null) {
            vpnPackageName = tmpProfileSectionExtended.getParameterValue("vpn_package_name");
        }

        if (tmpProfileSectionExtended.getParameter("vpn_lockdown_enabled") != null) {
            vpnLockdownEnabled = BooleanParser.isValueTrue(tmpProfileSectionExtended.getParameterValue("vpn_lockdown_enabled"));
        }
    }

    public void onSaveVpn() {
        LOGGER.debug("onSaveVpn()");
        final String name = "SMC AFW VPN";

        // get or create new ProfileSectionExtended
        if (tmpProfileSectionExtended != null) {
            tmpProfileSectionExtended = new ProfileSectionExtended(
                    new ProfileSection("afw_vpn", "1", tmpProfileSectionExtended.getUuid(), name)
            );
        } else {
            tmpProfileSectionExtended = new ProfileSectionExtended(
                    new ProfileSection("afw_vpn", "1", UUID.randomUUID().toString(), name)
            );
        }

        tmpProfileSectionExtended.addParameter("vpn_package_name", vpnPackageName);
        tmpProfileSectionExtended.addParameter("vpn_lockdown_enabled",
                BooleanParser.parseStringText(vpnLockdownEnabled));

        tmpProfileSectionExtended.setSectionName(Utilities.getLocalizedMessage("config_android_editConfiguration_generalVpn"));

        smcProfileContainer.addOrReplaceProfileSectionExtended(tmpProfileSectionExtended);

        tmpProfileSectionExtended = null;

        vpnConfigured = true;

        changeCurrentPage("/content/profiles/android/afw/showAndroidForWorkProfile.xhtml");
    }

    protected boolean checkSectionTypeIsCertificateOrPkcs12(final String type) {
        return (type.equals("certificate") || type.equals("pkcs12"));
    }

    protected boolean checkScepCertCaAlias(final String scepCertCaAlias) {
        return (scepCertCaAlias != null &&
                (scepCertCaAlias.equals(certificateName) || scepCertCaAlias.equals(oldCertName)));
    }

    public void onUploadRootCertificate(FileUploadEvent event) {
        LOGGER.debug("onUploadRootCertificate()");
        uploadCertificate(true, event);
    }

    public void onUploadClientCertificate(FileUploadEvent event) {
        LOGGER.debug("onUploadClientCertificate()");
        uploadCertificate(false, event);
    }

    protected void initScepSelectables() {
        selectableScepAlternativeSubjectType = new ArrayList<>();
        selectableScepAlternativeSubjectType.add(
                new SelectItem(
                        "none",
                        Utilities.getLocalizedMessage(
                                "config_appleiphone_editConfiguration_scep_alternativeSubjectName_settings_none")));

        selectableScepAlternativeSubjectType.add(
                new SelectItem(
                        "rfc822",
                        Utilities.getLocalizedMessage(
                                "config_appleiphone_editConfiguration_scep_alternativeSubjectName_settings_rfc822Name")));

        selectableScepAlternativeSubjectType.add(
                new SelectItem(
                        "dns",
                        Utilities.getLocalizedMessage(
                                "config_appleiphone_editConfiguration_scep_alternativeSubjectName_settings_dnsName")));
        selectableScepAlternativeSubjectType.add(
                new SelectItem(
                        "uri",
                        Utilities.getLocalizedMessage(
                                "config_appleiphone_editConfiguration_scep_alternativeSubjectName_settings_uniformResourceIdentifier")));

        selectableScepKeySize = new ArrayList<>();
        selectableScepKeySize.add(new SelectItem("1024", "1024"));
        selectableScepKeySize.add(new SelectItem("2048", "2048"));
    }

    protected void initScepFromProfile(final ProfileSectionExtended pse) {
        LOGGER.debug("initScepFromProfile()");

        tmpProfileSectionExtended = pse;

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

        scepAlternativeSubjectType = "none";

        if (pse.getParameter("rfc822Name") != null) {
            scepSubjectAltName = pse.getParameterValue("rfc822Name");
            scepAlternativeSubjectType = "rfc822";
        }

        if (pse.getParameter("dNSName") != null) {
            scepSubjectAltName = pse.getParameterValue("dNSName");
            scepAlternativeSubjectType = "dns";
        }

        if (pse.getParameter("uniformResourceIdentifier") != null) {
            scepSubjectAltName = pse.getParameterValue("uniformResourceIdentifier");
            scepAlternativeSubjectType = "uri";
        }

        if (pse.getParameter("ntPrincipalName") != null) {
            scepSubjectAltNtUserName = pse.getParameterValue("ntPrincipalName");
        }

        scepAlternativeSubjectTypeNone = false;
        if (scepAlternativeSubjectType.equals("none")) {
            scepAlternativeSubjectTypeNone = true;
        }

        if (pse.getParameter("keyUsage") != null) {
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
        scepUrl = "%_SCEPPROXYURL_%";
        scepChallenge = "%_CACHALLENGE_%";
        scepSubject = "CN=%_DEVPROP(serial_number)_%";
    }

    public void onSelectScepAlternativeSubjectType(ValueChangeEvent event) {
        LOGGER.info("onSelectScepAlternativeSubjectType");

        String newValue = (String) event.getNewValue();

        scepAlternativeSubjectTypeNone = false;

        if (newValue.equals("none")) {
            scepAlternativeSubjectTypeNone = true;
            scepSubjectAltName = null;
            scepSubjectAltNtUserName = null;
        }
    }

}
