package com.dalvavio.mobilecontrol.server.adminui.profiles.ios;

import com.dalvavio.mobilecontrol.server.adminui.facescontext.FacesContextService;
import com.dalvavio.mobilecontrol.server.adminui.profiles.HasScepRenewalBean;
import com.dalvavio.mobilecontrol.server.adminui.template.PageTitle;
import com.dalvavio.mobilecontrol.server.adminui.util.Utilities;
import com.dalvavio.mobilecontrol.server.commons.managedobject.iosprofile.IosProfileType;
import com.dalvavio.mobilecontrol.server.commons.mdmfile.MdmFile;
import com.dalvavio.mobilecontrol.server.commons.mdmfile.s3.S3UploadProgessEventListener;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.iosmobileconfig.EAPClientConfiguration;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.iosmobileconfig.MobileConfig;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.iosmobileconfig.Payload;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.iosmobileconfig.Pkcs12Certificate;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.iosmobileconfig.RootCertificate;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.iosmobileconfig.Webclip;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.iosmobileconfig.Wifi;
import com.dalvavio.mobilecontrol.server.session.SessionInformation;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Enumeration;
import java.util.List;
import java.util.concurrent.ExecutionException;
import javax.faces.application.FacesMessage;
import javax.faces.event.ValueChangeEvent;
import javax.faces.model.SelectItem;
import javax.faces.view.ViewScoped;
import javax.inject.Inject;
import javax.inject.Named;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.jboss.logging.Logger;
import org.primefaces.event.FileUploadEvent;
import org.primefaces.model.DefaultStreamedContent;
import org.primefaces.model.StreamedContent;
import org.primefaces.model.file.UploadedFile;
import org.primefaces.util.SerializableSupplier;

@Named("iosProfileModelManager")
@ViewScoped
public class IosProfileModelManager extends IosProfileBaseBean implements Serializable, HasScepRenewalBean, PageTitle {

    private final static Logger LOGGER = Logger.getLogger(IosProfileModelManager.class);

    @Inject
    private S3UploadProgessEventListener uploadProgessEventListener;

    private UploadedFile uploadedFile;

    private List<MdmFile> mdmFileList;

    private boolean showConfiguration;

    protected MobileConfig mobileConfig;

    // <editor-fold defaultstate="collapsed" desc="Wifi">
	/* ----------------------------------------------------------------------
     Wifi
    ---------------------------------------------------------------------- */
    private Wifi tmpWifi;

    // EAP Type
    private boolean wifiTLS;

    private boolean wifiLEAP;

    private boolean wifiEAPFAST;

    private boolean wifiTTLS;

    private boolean wifiPEAP;

    private boolean wifiEAPSIM;

    private boolean showWifiPasscode;

    private boolean showWifiCompanySettings;

    List<SelectItem> profileClientCertificates;

    List<SelectItem> profileRootCertificates;

    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="ProxySettings">
	/* ----------------------------------------------------------------------
     Proxy settings
    ---------------------------------------------------------------------- */
    private boolean showProxyManually;

    private boolean showProxyAutomatic;

    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="VPNCustomSSLData">
	/* ----------------------------------------------------------------------
     VPN CustomSSL Data
    ---------------------------------------------------------------------- */
    private List<VpnCustomSSLData> vpnCustomSSLData;

    private String vpnCustomDataKey;

    private String vpnCustomDataValue;

    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="Webclip">
	/* ----------------------------------------------------------------------
     Webclip
    ---------------------------------------------------------------------- */
    private Webclip tmpWebclip;

    private String tmpWebclipIcon;

    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="Add Certificate">
	/* ----------------------------------------------------------------------
     Add Certificate
    ---------------------------------------------------------------------- */
    private String certificateName;

    private String certificatePassword;

    private boolean showClientCertPasswordDialog;

    private byte[] uploadedKeyStoreBytes;

    private String certificateContent;

    private String tmpCertificatePassword;

    private RootCertificate tmpRootCertificate;

    private Pkcs12Certificate tmpPkcs12Certificate;

    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="Buttons">
	/* ----------------------------------------------------------------------
     Dialog VPN Custom SSL Data
    ---------------------------------------------------------------------- */
    private boolean showVpnCustomSslData;

    @Inject
    protected FacesContextService facesContextService;

    protected boolean createNewParam;

    public void onEditVPNCustomData(String propertyKey) {
        LOGGER.debug("onEditVPNCustomData()");
        showVpnCustomSslData = true;
        setAddNewVpnCustomSslData(false);
        // The key match ignores case. If no key matches, the dialog opens with whatever key and
        // value were there before.
        for (VpnCustomSSLData data : this.vpnCustomSSLData) {
            if (propertyKey.equalsIgnoreCase(data.getKey())) {
                vpnCustomDataKey = data.getKey();
                vpnCustomDataValue = data.getValue();
                return;
            }
        }
    }

    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="VPNCustomSSLData">
    /* ----------------------------------------------------------------------
     VPN Custom SSL Data
    ---------------------------------------------------------------------- */
    public void onAddNewCustomData() {
        LOGGER.debug("onAddNewCustomData()");
        showVpnCustomSslData = true;
        setAddNewVpnCustomSslData(true);
        this.vpnCustomDataKey = "";
        this.vpnCustomDataValue = "";
    }

    public void onRemoveCustomData(String propertyKey) {
        LOGGER.debug("onRemoveCustomData()");
        // Removal goes through VpnCustomSSLData equality, using a probe object that carries only
        // the key.
        vpnCustomSSLData.remove(new VpnCustomSSLData(propertyKey, ""));
        vpnCustomDataKey = null;
    }

    public void onChangeWifiEncType(ValueChangeEvent event) {
        LOGGER.debug("onChangeWifiEncType()");
        String newValue = (String) event.getNewValue();
        // Both flags are reset first, so at most one settings section shows. Unknown types show
        // neither.
        this.showWifiPasscode = false;
        this.showWifiCompanySettings = false;
        if (newValue.equals("WEP") || newValue.equals("WPA") || newValue.equals("WPA3") || newValue.equals("Any")) {
            this.showWifiPasscode = true;

        } else if (newValue.equals("company_WEP") || newValue.equals("company_WPA") || newValue.equals("company_Any")) {
            // Moving to a company type always starts from an empty EAP configuration, which drops
            // any earlier EAP input.
            this.tmpWifi.setEapClientConfiguration(new EAPClientConfiguration());
            this.showWifiCompanySettings = true;
        }
    }

    public void onSelectProxyTyp(ValueChangeEvent event) {
        LOGGER.info("onSelectProxyTyp");
        String newValue = (String) event.getNewValue();
        // Reset first, so any value other than "Manual" or "Auto" hides both proxy sections.
        this.showProxyManually = false;
        this.showProxyAutomatic = false;
        if ("Manual".equals(newValue)) {
            this.showProxyManually = true;
        }
        else if ("Auto".equals(newValue)) {
            this.showProxyAutomatic = true;
        }
    }

    private void initCertificateDefault() {
        LOGGER.debug("initCertificateDefault()");
        uploadedFile = null;
        certificateName = null;
        certificatePassword = null;
        tmpCertificatePassword = null;
        certificateContent = null;
    }

    private void uploadCertificate(boolean isRootCert, FileUploadEvent event) {
        LOGGER.debug("uploadCertificate()");
        try {
            uploadedFile = event.getFile();
            if (uploadedFile == null) {
                return;
            }
            if (uploadedFile.getSize() == 0) {
                Utilities.addGlobalMessageToContext("file_size_0", FacesMessage.SEVERITY_ERROR);
                return;
            }

            String filename = uploadedFile.getFileName();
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
                        // For a root certificate the stored bytes are the DER re-encoding of the
                        // parsed certificate, not the raw upload. PEM or DER input therefore ends
                        // up in one form.
                        uploadedKeyStoreBytes = cert.getEncoded();
                        String subjectDn = cert.getSubjectX500Principal().toString();
                        // strip control characters
                        subjectDn = subjectDn.replaceAll("[\\p{Cntrl}]", "");
                        // Long subject DNs are cut to 60 characters and given "..." to make 63
                        // characters in all. A 75-character DN becomes 63 characters, and so does
                        // a DN of exactly 60. checkShowRootCertificateTooltip relies on that
                        // length of 63.
                        if (subjectDn.length() >= 60) {
                            certificateName = subjectDn.substring(0, 60) + "...";
                        }
                        else {
                            certificateName = subjectDn;
                        }
                        certificateContent = Base64.encodeBase64String(uploadedKeyStoreBytes);
                    }
                    catch (Exception e) {
                        LOGGER.warn("could not read x.509 certificate", e);
                        Utilities.addGlobalMessageToContext("x509_cert_not_readable", FacesMessage.SEVERITY_ERROR);
                        // A failed parse clears the name, so a later onSaveCertificate rejects the
                        // save instead of storing stale data.
                        certificateName = null;
                        certificateContent = null;
                        return;
                    }

                }
                else {
                    // A client keystore cannot be read without its password, so only the raw bytes
                    // are kept here. Parsing waits until onConfirmClientCertPassword.
                    uploadedKeyStoreBytes = IOUtils.toByteArray(in);
                    showClientCertPasswordDialog = true;
                }
            }
            finally {
                // The upload is cleared whatever the outcome. Only the extracted bytes, name and
                // Base64 content carry over to the save step.
                uploadedFile = null;
                if (in != null) {
                    IOUtils.closeQuietly(in);
                }
            }
        }
        catch (Exception e) {
            LOGGER.error("could not upload certificate", e);
            Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
        }
    }

    private void uploadWebclipIcon(FileUploadEvent event) {
        LOGGER.debug("uploadWebclipIcon()");
        if (event.getFile() == null || event.getFile().getSize() == 0) {
            return;
        }
        // The icon is kept as Base64 text. Empty or missing uploads leave the previous icon as it
        // was.
        tmpWebclipIcon = Base64.encodeBase64String(event.getFile().getContent());
    }

    public void onConfirmClientCertPassword() {
        LOGGER.debug("onConfirmClientCertPassword()");
        if (StringUtils.isEmpty(certificatePassword)) {
            Utilities.addErrorToComponent("iosProfileForm:iosProfileClientCertPassword", "config_general_addClientCertificate_passcodeRequired", "config_general_addClientCertificate_passcodeRequired", FacesMessage.SEVERITY_ERROR);
            return;
        }
        InputStream in = null;
        try {
            in = new java.io.ByteArrayInputStream(this.uploadedKeyStoreBytes);
            KeyStore ks = KeyStore.getInstance("PKCS12");
            ks.load(in, certificatePassword.toCharArray());
            // The password is kept only after the keystore loads, so a wrong password never
            // reaches onSaveCertificate.
            this.tmpCertificatePassword = certificatePassword;

            Enumeration<String> aliases = ks.aliases();

            // only the certificate of the first alias is used
            Certificate cert = ks.getCertificate(aliases.nextElement());
            X509Certificate x509cert = (X509Certificate) cert;
            String subjectDn = x509cert.getSubjectX500Principal().toString();
            // strip control characters
            subjectDn = subjectDn.replaceAll("[\\p{Cntrl}]", "");
            // Same shortening as for root certificates, so the 63-character tooltip check also
            // works for client certificates.
            if (subjectDn.length() >= 60) {
                certificateName = subjectDn.substring(0, 60) + "...";
            }
            else {
                certificateName = subjectDn;
            }
            this.certificateContent = Base64.encodeBase64String(uploadedKeyStoreBytes);

        }
        catch (Exception e) {
            LOGGER.warn("could not read pkcs12 certificate", e);
            Utilities.addGlobalMessageToContext("pkcs12_keystore_not_readable", FacesMessage.SEVERITY_ERROR);
            certificateName = null;
            this.certificateContent = null;
            this.certificatePassword = null;
            this.showClientCertPasswordDialog = false;
            return;
        }
        finally {
            // This runs on both paths, so the typed password never outlives the call. Only the
            // verified copy in tmpCertificatePassword stays.
            this.certificatePassword = null;
            // hide the dialog
            this.showClientCertPasswordDialog = false;
            IOUtils.closeQuietly(in);
        }
    }

    public void onCancelClientCertPassword() {
        LOGGER.debug("onCancelClientCertPassword()");
        this.certificateName = null;
        this.certificateContent = null;
        this.certificatePassword = null;
        this.showClientCertPasswordDialog = false;
    }

    public void onSaveCertificate(boolean isRootCert) {
        LOGGER.debug("onSaveCertificate()");
        // A null certificateName means no upload finished parsing, because every failure path sets
        // it to null.
        if (certificateName == null) {
            LOGGER.info("certificate could not be/was not uploaded");
            Utilities.addGlobalMessageToContext("config_android_profile_certificate_upload_error", FacesMessage.SEVERITY_ERROR);
            // The pending upload fields are reset so the next attempt starts empty.
            initCertificateDefault();
            return;
        }

        if (isRootCert) {
            for (RootCertificate cert : mobileConfig.getRootCertificates()) {
                // Names are compared only against other payloads. A certificate being edited keeps
                // its UUID and may therefore keep its own name.
                if (cert.getPayloadCertificateFileName().equals(certificateName) && !cert.getPayloadUUID().equals(tmpRootCertificate.getPayloadUUID())) {
                    LOGGER.info("certificate already exists in profile");
                    Utilities.addGlobalMessageToContext("general_certificate_already_exists_in_profile", FacesMessage.SEVERITY_ERROR);
                    initCertificateDefault();
                    return;
                }
            }
            tmpRootCertificate.setPayloadCertificateFileName(certificateName);
            try {
                tmpRootCertificate.setPayloadContent(certificateContent);
                tmpRootCertificate.setPayloadCertificateFileName(certificateName);
            }
            catch (IOException e) {
                LOGGER.error("could not set payload content for root certificate ", e);
                Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
                return;
            }

            // check if root certificate has been modified or added
            if (!modifyPayload) {
                // no modification, just add root certificate
                mobileConfig.addRootCertificate(tmpRootCertificate);
            }
            else {
                // exchange root certificate with modified value
                List<RootCertificate> certList = mobileConfig.getRootCertificates();
                // The existing entry is replaced in place by UUID, so its position in the list is
                // kept. If no UUID matches, nothing is replaced.
                for (int i = 0; i < certList.size(); i++) {
                    if (certList.get(i).getPayloadUUID().equals(tmpRootCertificate.getPayloadUUID())) {
                        certList.set(i, tmpRootCertificate);
                        break;
                    }
                }

                // remove root certificate from selection items
                SelectItem rootCertItem = null;
                // The old option is removed here and added again below with the new name, so the
                // dropdown never lists one UUID twice. If several options match, only the last one
                // found is removed.
                for (SelectItem item : profileRootCertificates) {
                    if (item.getValue().equals(tmpRootCertificate.getPayloadUUID())) {
                        rootCertItem = item;
                    }
                }
                if (rootCertItem != null) {
                    profileRootCertificates.remove(rootCertItem);
                }
            }

            IosProfileUtils.setDescriptionForRootCertificateConfig(tmpRootCertificate);
            mobileConfig.loadPayloads();

            // Double quotes in the label become two single quotes, which keeps them from closing a
            // quoted attribute in the rendered select options.
            profileRootCertificates.add(new SelectItem(tmpRootCertificate.getPayloadUUID(), StringUtils.replace(tmpRootCertificate.getPayloadCertificateFileName(), "\"", "''")));
        }
        else {
            for (Pkcs12Certificate cert : mobileConfig.getPkcs12Certificates()) {
                if (cert.getPayloadCertificateFileName().equals(certificateName) && !cert.getPayloadUUID().equals(tmpPkcs12Certificate.getPayloadUUID())) {
                    LOGGER.info("certificate already exists in profile");
                    Utilities.addGlobalMessageToContext("general_certificate_already_exists_in_profile", FacesMessage.SEVERITY_ERROR);
                    initCertificateDefault();
                    return;
                }
            }
            tmpPkcs12Certificate.setPayloadCertificateFileName(certificateName);
            try {
                tmpPkcs12Certificate.setPayloadContent(certificateContent);
                tmpPkcs12Certificate.setPayloadCertificateFileName(certificateName);
                // The password stored with the payload is the one checked on confirm, so the
                // keystore can be opened again later, as getDomainDNforCertificate does.
                tmpPkcs12Certificate.setPassword(tmpCertificatePassword);
            }
            catch (IOException e) {
                LOGGER.error("could not set payload content for client certificate ", e);
                Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
                return;
            }

            // check if client certificate has been modified or added
            if (!modifyPayload) {
                // no modification, just add client certificate
                mobileConfig.addPkcs12Certificate(tmpPkcs12Certificate);
            }
            else {
                // exchange client certificate with modified value
                List<Pkcs12Certificate> certList = mobileConfig.getPkcs12Certificates();
                // Same in-place replacement by UUID as for root certificates.
                for (int i = 0; i < certList.size(); i++) {
                    if (certList.get(i).getPayloadUUID().equals(tmpPkcs12Certificate.getPayloadUUID())) {
                        certList.set(i, tmpPkcs12Certificate);
                        break;
                    }
                }

                // remove client certificate from selection items
                SelectItem clientCertItem = null;
                for (SelectItem item : profileClientCertificates) {
                    if (item.getValue().equals(tmpPkcs12Certificate.getPayloadUUID())) {
                        clientCertItem = item;
                    }
                }
                if (clientCertItem != null) {
                    profileClientCertificates.remove(clientCertItem);
                }
            }

            IosProfileUtils.setDescriptionForClientCertificateConfig(tmpPkcs12Certificate);

            // The client option is added again after any old one was removed above, so the label
            // shows the current name.
            profileClientCertificates.add(new SelectItem(tmpPkcs12Certificate.getPayloadUUID(), StringUtils.replace(tmpPkcs12Certificate.getPayloadCertificateFileName(), "\"", "''")));
        }
        changeCurrentPage("/content/profiles/ios/showProfile.xhtml");
    }

    public void onUploadRootCertificate(FileUploadEvent event) {
        LOGGER.debug("onUploadRootCertificate()");
        uploadCertificate(true, event);
    }

    public void onUploadClientCertificate(FileUploadEvent event) {
        LOGGER.debug("onUploadClientCertificate()");
        uploadCertificate(false, event);
    }

    public void onUploadWebclipIcon(FileUploadEvent event) {
        LOGGER.debug("onUploadWebclipIcon()");
        uploadWebclipIcon(event);
    }

    public StreamedContent getWebclipIcon() {
        if (tmpWebclip.getIcon() == null) {
            // With no icon, an empty stream is returned instead of null, so the image component
            // still has something to render.
            return DefaultStreamedContent.builder().build();
        }
        else {
            // The stored icon string is served as UTF-8 bytes labelled image/png. A serializable
            // supplier is needed because the streamed content lives in a view-scoped bean.
            return DefaultStreamedContent.builder().contentType("image/png").stream((Serializable & SerializableSupplier<java.io.InputStream>) () -> new ByteArrayInputStream(tmpWebclip.getIcon().getBytes(StandardCharsets.UTF_8))).build();
        }
    }

    /**
     * cancel blacklist import
     */
    public void onCancelWebcontentFilterBlacklistImport() {
        LOGGER.debug("onCancelWebcontentFilterBlacklistImport");
        changeCurrentPage("/content/profiles/ios/configs/webcontentfilterblacklist.xhtml");
    }

    public int getS3UploadProgress() throws ExecutionException {
        // The progress is looked up for the current profile.
        return uploadProgessEventListener.getCurrentUploadProgessInPercent(profile);
    }

    /**
     * The checks are tried in order and the first match wins, so a profile being created always
     * gets the import caption. When nothing matches, the result is an empty string.
     */
    public String getImportProfileCaption() {
        String caption = "";

        if (checkShowImporProfileImportCaption()) {
            caption = facesContextService.getLocalizedMessage("config_appleiphone_importProfile");
        }
        else if (checkShowImportProfileConfiguationShowCaption()) {
            caption = facesContextService.getLocalizedMessage("config_appleiphone_importProfile_show_caption");
        }
        else if (checkShowImportProfileConfiguationEditCaption()) {
            caption = facesContextService.getLocalizedMessage("config_appleiphone_importProfile_edit_caption");
        }
        else if (checkShowImportProfileProvisioningShowCaption()) {
            caption = facesContextService.getLocalizedMessage("config_appleiphone_importProfile_provisioning_show_caption");
        }
        else if (checkShowImportProfileProvisioningEditCaption()) {
            caption = facesContextService.getLocalizedMessage("config_appleiphone_importProfile_provisioning_edit_caption");
        }
        return caption;
    }

    protected boolean checkShowImporProfileImportCaption() {
        return this.createNewParam;
    }

    protected boolean checkShowImportProfileConfiguationShowCaption() {
        return !editMode && this.profile.getIosProfileType() == IosProfileType.importedConfiguration && !createNewParam;
    }

    protected boolean checkShowImportProfileConfiguationEditCaption() {
        return editMode && this.profile.getIosProfileType() == IosProfileType.importedConfiguration && !createNewParam;
    }

    protected boolean checkShowImportProfileProvisioningShowCaption() {
        return !editMode && this.profile.getIosProfileType() == IosProfileType.provisioning && !createNewParam;
    }

    protected boolean checkShowImportProfileProvisioningEditCaption() {
        return editMode && this.profile.getIosProfileType() == IosProfileType.provisioning && !createNewParam;
    }

    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="scepRenewalDuration">
    /* ----------------------------------------------------------------------
     Scep Renewal Duration
    ---------------------------------------------------------------------- */
    @Override
    public boolean isScepRenewalDurationVisible() {
        // The renewal duration is shown only when the current configuration contains a SCEP
        // payload.
        return scepRenewal.hasScepPayload(mobileConfig);
    }
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="properties">
    private boolean isEapTypeSet() {
        // True when at least one EAP method checkbox is ticked.
        return wifiTLS || wifiLEAP || wifiEAPFAST || wifiTTLS || wifiPEAP || wifiEAPSIM;
    }

    private boolean isTLSCertificatesEmpty() {
        // TLS needs a client certificate, so this is true only when TLS is chosen but the profile
        // has no client certificates.
        return wifiTLS && isProfileClientCertificatesEmpty();
    }

    public SessionInformation getSessionInformation() {
        return sessionInformation;
    }

    public void setSessionInformation(SessionInformation sessionInformation) {
        this.sessionInformation = sessionInformation;
    }
    // </editor-fold>

    public UploadedFile getUploadedFile() {
        return this.uploadedFile;
    }

    public void setUploadedFile(UploadedFile uploadedFile) {
        this.uploadedFile = uploadedFile;
    }

    public List<MdmFile> getMdmFileList() {
        return this.mdmFileList;
    }

    public void setMdmFileList(List<MdmFile> mdmFileList) {
        this.mdmFileList = mdmFileList;
    }

    public boolean checkShowRootCertificateTooltip(Payload payload) {
        if (payload != null && payload.getDetails() != null) {
            // A length of exactly 63 marks a name that was shortened on upload: 60 characters of
            // the subject DN plus "...". Only such root and PKCS#12 payloads get the tooltip
            // showing the full DN.
            return payload.getDetails().length() == 63 && (payload.getPayloadType().equals("com.apple.security.root") || payload.getPayloadType().equals("com.apple.security.pkcs12"));
        }
        return false;
    }

    /**
     * The payload is found by matching its details text, and the DN comes from the first
     * certificate found. If nothing matches, or a parse error sends the user back to the profile
     * list, the result is an empty string.
     */
    public String getDomainDNforCertificate(Payload payload) throws IOException {
        if (payload.getPayloadType().equals("com.apple.security.root")) {
            for (RootCertificate cer : mobileConfig.getRootCertificates()) {
                if (cer.getDetails().equals(payload.getDetails())) {
                    byte[] content = Base64.decodeBase64(cer.getPayloadContent());

                    try {
                        CertificateFactory certFactory = CertificateFactory.getInstance("X.509");
                        try (InputStream inp = new ByteArrayInputStream(content)) {
                            X509Certificate cert = (X509Certificate) certFactory.generateCertificate(inp);
                            return cert.getSubjectX500Principal().toString();
                        }
                    }
                    catch (CertificateException ce) {
                        LOGGER.debug("Stacktrace of caught error", ce);
                        Utilities.navigateToPage("/content/profiles/ios/listProfiles.xhtml");
                    }
                }
            }
        }
        else {
            for (Pkcs12Certificate cer : mobileConfig.getPkcs12Certificates()) {
                if (cer.getDetails().equals(payload.getDetails())) {
                    byte[] content = Base64.decodeBase64(cer.getPayloadContent());

                    try {
                        try (InputStream in = new ByteArrayInputStream(content)) {
                            KeyStore ks = KeyStore.getInstance("PKCS12");
                            // The keystore is opened with the password saved with the payload, and
                            // only the first alias is read.
                            ks.load(in, cer.getPassword().toCharArray());

                            Enumeration<String> aliases = ks.aliases();
                            Certificate cert = ks.getCertificate(aliases.nextElement());
                            X509Certificate x509cert = (X509Certificate) cert;
                            return x509cert.getSubjectX500Principal().toString();
                        }
                    }
                    catch (CertificateException ce) {
                        LOGGER.debug("Stacktrace of caught error", ce);
                        Utilities.navigateToPage("/content/profiles/ios/listProfiles.xhtml");
                    }
                    catch (KeyStoreException e) {
                        LOGGER.debug("Stacktrace of caught error", e);
                        Utilities.navigateToPage("/content/profiles/ios/listProfiles.xhtml");
                    }
                    catch (NoSuchAlgorithmException e) {
                        LOGGER.debug("Stacktrace of caught error", e);
                        Utilities.navigateToPage("/content/profiles/ios/listProfiles.xhtml");
                    }
                }
            }
        }
        return "";
    }

    public boolean isShowConfiguration() {
        return showConfiguration;
    }

    public void setShowConfiguration(boolean showConfiguration) {
        this.showConfiguration = showConfiguration;
    }

    public MobileConfig getMobileConfig() {
        return this.mobileConfig;
    }

    public void setMobileConfig(MobileConfig mobileConfig) {
        this.mobileConfig = mobileConfig;
    }

}
