/*
 * Backs the macOS profile editor's dialog for a PKCS#12 client certificate payload and holds the
 * form state between requests. An upload keeps the raw keystore bytes and opens a password dialog.
 * Confirming opens those bytes as a PKCS12 KeyStore, derives a display name from the first
 * certificate's subject and Base64-encodes the bytes; cancelling discards the result. onSave then
 * copies the form state into the shared tmpCertificate, inserts it or replaces it by payload UUID
 * in the MacOsMobileConfig, and keeps the caller's policyClientCertificates select list in step.
 * The static removeClientCert deletes a certificate unless it is referenced, then rebuilds both
 * certificate select lists.
 */
package com.dalvavio.mobilecontrol.server.adminui.profiles.macos.payloads;

import com.dd.plist.NSNumber;
import com.dalvavio.mobilecontrol.server.adminui.profiles.macos.MacOsPolicyUtils;
import com.dalvavio.mobilecontrol.server.adminui.util.Utilities;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.macosmobileconfig.MacOsMobileConfig;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.macosmobileconfig.MacOsPkcs12Certificate;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Enumeration;
import java.util.List;

import javax.faces.application.FacesMessage;
import javax.faces.model.SelectItem;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.jboss.logging.Logger;
import org.primefaces.event.FileUploadEvent;
import org.primefaces.model.file.UploadedFile;

public class ClientCertificatePayload {

    private static Logger LOGGER = Logger.getLogger(RootCertificatePayload.class);

    /**
     * Shared with the caller; onSave and removeClientCert change its PKCS#12 certificate list in
     * place.
     */
    protected MacOsMobileConfig mobileConfig;

    /**
     * Certificate being created or edited; onSave writes the form fields into it, so it must be
     * non-null and carry a payload UUID before saving.
     */
    protected MacOsPkcs12Certificate tmpCertificate;

    /**
     * Display name shown in the dialog; null means no keystore has been confirmed, and onSave
     * rejects that.
     */
    protected String certificateName;

    /**
     * Base64 text of the uploaded keystore bytes, set only after the password has opened them.
     */
    protected String certificateContent;

    /**
     * Password typed into the dialog; it is cleared at the end of every confirm attempt.
     */
    protected String certificatePassword;

    /**
     * Password that opened the keystore, or the one loaded by prepareEdit; this is the value
     * onSave stores.
     */
    protected String tmpCertificatePassword;

    /**
     * Set true after a successful read of an upload; confirm and cancel reset it, but a confirm
     * rejected for a blank password leaves it true so the dialog stays open.
     */
    protected boolean showClientCertPasswordDialog;

    protected UploadedFile uploadedFile;

    /**
     * Raw bytes of the last upload, kept for onConfirmClientCertPassword to open and encode.
     */
    protected byte[] uploadedKeyStoreBytes;

    /**
     * Caller's select list whose item values are payload UUIDs and whose labels are file names;
     * onSave and removeClientCert edit it in place.
     */
    protected List<SelectItem> policyClientCertificates;

    /**
     * Set true by initDefault and stored as an NSNumber on save.
     */
    protected boolean isKeyExtractable;

    public ClientCertificatePayload(MacOsMobileConfig mobileConfig, MacOsPkcs12Certificate clientCert,
                                    List<SelectItem> policyClientCertificates) {
        this.mobileConfig = mobileConfig;
        this.tmpCertificate = clientCert;
        this.policyClientCertificates = policyClientCertificates;
    }

    /**
     * set default values for client certificate
     */
    public void initDefault() {
        // Resets the form fields but leaves uploadedKeyStoreBytes and the dialog flag alone;
        // onSave also calls it after rejecting a save.
        LOGGER.debug("initCertificateDefault()");

        this.uploadedFile = null;
        this.certificateName = null;
        this.certificateContent = null;
        this.certificatePassword = null;
        this.tmpCertificatePassword = null;
        this.isKeyExtractable = true;
    }

    /**
     * upload certificate file
     *
     * @param event
     */
    public void onUpload(FileUploadEvent event) {
        LOGGER.debug("onUpload()");

        try {
            this.uploadedFile = event.getFile();
            // A null file ends quietly with no message; a zero-byte file gets an error message and
            // the password dialog is not opened.
            if (uploadedFile == null) {
                return;
            }
            if (uploadedFile.getSize() == 0) {
                Utilities.addGlobalMessageToContext("file_size_0", FacesMessage.SEVERITY_ERROR);
                return;
            }

            // set file name
            String filename = uploadedFile.getFileName();
            // Replaces every character other than ASCII letters, digits and dots with an
            // underscore, so "my cert.p12" becomes "my_cert.p12".
            filename = filename.replaceAll("[^a-zA-Z0-9.]", "_");

            // set content type
            String contentType = uploadedFile.getContentType();
            if (StringUtils.isBlank(contentType)) {
                contentType = "application/octet-stream"; // fallback
            }

            // read file content
            InputStream in = null;
            try {
                in = new BufferedInputStream(uploadedFile.getInputStream());
                // The whole file is buffered in memory without parsing, because the password is
                // needed before the keystore can be read.
                this.uploadedKeyStoreBytes = IOUtils.toByteArray(in);

                // Reached only after the read succeeded, so a read failure does not open the
                // dialog.
                showClientCertPasswordDialog = true;
            } finally {
                // The upload reference is dropped whether or not the read succeeded; only the
                // bytes are kept.
                this.uploadedFile = null;
                if (in != null) {
                    IOUtils.closeQuietly(in);
                }
            }
        } catch (Exception e) {
            // Any failure in this method is logged and reported to the user as a generic error.
            LOGGER.error("could not upload certificate", e);
            Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
        }
    }

    /**
     * read all attributes of client certificate to set them in the edit dialog
     */
    public void prepareEdit() {
        // With no certificate, the form fields keep their current values.
        if (tmpCertificate != null) {
            this.certificateContent = tmpCertificate.getPayloadContent();
            this.certificateName = tmpCertificate.getPayloadCertificateFileName();
            this.tmpCertificatePassword = tmpCertificate.getPassword();
            this.isKeyExtractable = tmpCertificate.getIsKeyExtractable().boolValue();
        }
    }

    /**
     * Save client certificate in configuration
     *
     * @param modifyPayload
     */
    public boolean onSave(boolean modifyPayload) {
        LOGGER.debug("onSave()");

        // A null name means no keystore was confirmed, so the form is reset and nothing is stored.
        if (certificateName == null) {
            LOGGER.info("certificate could not be/was not uploaded");
            Utilities.addGlobalMessageToContext("config_android_profile_certificate_upload_error",
                    FacesMessage.SEVERITY_ERROR);
            initDefault();
            return false;
        }

        // another certificate with the same name must not exist in the profile
        for (MacOsPkcs12Certificate cert : mobileConfig.getPkcs12Certificates()) {
            // Names are compared exactly, and a match carrying tmpCertificate's own UUID is
            // skipped, so re-saving an edited certificate under its existing name passes.
            if (cert.getPayloadCertificateFileName().equals(certificateName) && !cert.getPayloadUUID()
                    .equals(tmpCertificate.getPayloadUUID())) {
                LOGGER.info("certificate already exists in profile");
                Utilities.addGlobalMessageToContext("general_certificate_already_exists_in_profile",
                        FacesMessage.SEVERITY_ERROR);
                initDefault();
                return false;
            }
        }

        //save client certificate and its content
        try {
            // The setters run before the list update so both the insert and replace paths store
            // the updated object; an IOException here returns false without resetting the form.
            tmpCertificate.setPayloadContent(this.certificateContent);
            tmpCertificate.setPayloadCertificateFileName(this.certificateName);
            tmpCertificate.setPassword(this.tmpCertificatePassword);
            tmpCertificate.setIsKeyExtractable(new NSNumber(isKeyExtractable));
        } catch (IOException e) {
            LOGGER.error("could not set payload content for client certificate ", e);
            Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
            return false;
        }

        // When editing, the stored entry with the same UUID is swapped for tmpCertificate and its
        // old select item is removed, so the add below leaves one item with the current name.
        if (modifyPayload) {
            List<MacOsPkcs12Certificate> certList = mobileConfig.getPkcs12Certificates();
            for (int i = 0; i < certList.size(); i++) {
                if (certList.get(i).getPayloadUUID().equals(tmpCertificate.getPayloadUUID())) {
                    certList.set(i, tmpCertificate);
                    break;
                }
            }
            SelectItem clientCertItem = null;
            for (SelectItem item : policyClientCertificates) {
                // The loop keeps the last matching item rather than stopping at the first.
                if (item.getValue().equals(tmpCertificate.getPayloadUUID())) {
                    clientCertItem = item;
                }
            }
            if (clientCertItem != null) {
                policyClientCertificates.remove(clientCertItem);
            }
        } else {
            mobileConfig.addPkcs12Certificate(tmpCertificate);
        }

        MacOsPolicyUtils.setDescriptionForClientCertificateConfig(tmpCertificate);
        // Each successful save adds one select item keyed by payload UUID, labelled with the file
        // name.
        policyClientCertificates
                .add(new SelectItem(tmpCertificate.getPayloadUUID(), tmpCertificate.getPayloadCertificateFileName()));

        return true;
    }

    /**
     * Opens the uploaded bytes as a PKCS12 keystore with the typed password and, on success, fills
     * certificateName, certificateContent and tmpCertificatePassword for onSave. A blank password
     * adds an error to the password field and returns before the try, leaving the dialog open.
     */
    public void onConfirmClientCertPassword() {
        LOGGER.debug("onConfirmClientCertPassword()");

        // a password is required to open the keystore
        if (StringUtils.isBlank(this.certificatePassword)) {
            Utilities.addErrorToComponent("macOsPolicyForm:macOsPolicyClientCertPassword",
                    "config_general_addClientCertificate_passcodeRequired",
                    "config_general_addClientCertificate_passcodeRequired",
                    FacesMessage.SEVERITY_ERROR);

            return;
        }
        InputStream in = null;
        try {
            in = new ByteArrayInputStream(uploadedKeyStoreBytes);
            KeyStore ks = KeyStore.getInstance("PKCS12");
            // A wrong password or bytes that are not PKCS#12 throw here and take the catch path,
            // which clears name, content and password.
            ks.load(in, this.certificatePassword.toCharArray());

            // set password
            this.tmpCertificatePassword = this.certificatePassword;

            // get certificate parameters/information
            Enumeration<String> aliases = ks.aliases();
            // Only the first alias the enumeration returns is read; an empty keystore or a
            // non-X.509 entry throws, and the catch handles it.
            Certificate cert = ks.getCertificate(aliases.nextElement());
            X509Certificate x509cert = (X509Certificate) cert;
            String subjectDn = x509cert.getSubjectX500Principal().toString();
            // Control characters are stripped before the subject is used as a display label.
            subjectDn = subjectDn.replaceAll("[\\p{Cntrl}]", "");

            // A subject of 60 or more characters is cut to its first 60 plus "...", so both a
            // 75-character and a 60-character subject give a 63-character name.
            if (subjectDn.length() >= 60) {
                this.certificateName = subjectDn.substring(0, 60) + "...";
            } else {
                this.certificateName = subjectDn;
            }

            // The uploaded file bytes themselves are stored as Base64, not a re-encoded keystore.
            this.certificateContent = Base64.encodeBase64String(uploadedKeyStoreBytes);
        } catch (Exception e) {
            LOGGER.warn("could not read pkcs12 certificate", e);
            Utilities.addGlobalMessageToContext("pkcs12_keystore_not_readable", FacesMessage.SEVERITY_ERROR);

            this.certificateName = null;
            this.certificateContent = null;
            this.certificatePassword = null;

            showClientCertPasswordDialog = false;
            return;
        } finally {
            // Runs on success, on failure and after the catch's return, so the typed password and
            // dialog flag are cleared on every path through the try.
            this.certificatePassword = null;
            showClientCertPasswordDialog = false;
            IOUtils.closeQuietly(in);
        }
    }

    /**
     * Discards the dialog result; uploadedKeyStoreBytes and tmpCertificatePassword are left
     * unchanged.
     */
    public void onCancelClientCertPassword() {
        LOGGER.debug("onCancelClientCertPassword()");

        this.certificateName = null;
        this.certificateContent = null;
        this.certificatePassword = null;

        showClientCertPasswordDialog = false;
    }

    /**
     * remove the client certificate
     *
     * @param mobileConfig
     * @param policyClientCertificates
     * @param policyRootCertificates
     * @param payloadUuid
     */
    public static void removeClientCert(MacOsMobileConfig mobileConfig, List<SelectItem> policyClientCertificates,
                                        List<SelectItem> policyRootCertificates, String payloadUuid) {
        // Position of the matching certificate, counted up until the loop breaks at it, so the
        // removal below uses that index.
        int clientCertificateToRemove = 0;
        for (MacOsPkcs12Certificate pkcs12Certificate : mobileConfig.getPkcs12Certificates()) {
            if (pkcs12Certificate.getPayloadUUID().equals(payloadUuid)) {
                SelectItem removeItem = null;
                for (SelectItem item : policyClientCertificates) {
                    if (item.getValue().equals(pkcs12Certificate.getPayloadUUID())) {
                        removeItem = item;
                    }
                }
                // When MacOsPolicyUtils reports the UUID as referenced in the config, an error
                // message is added and the method returns before anything is removed.
                if (MacOsPolicyUtils.isPayloadCertificateUUIDReferenced(mobileConfig, pkcs12Certificate.getPayloadUUID())) {
                    Utilities.addGlobalMessageToContext(
                            "config_general_dalvavioContainer_dalvavioContainerGeneral_certificate_certificateInPayload",
                            FacesMessage.SEVERITY_ERROR);
                    return;
                }
                if (removeItem != null) {
                    policyClientCertificates.remove(removeItem);
                }
                break;
            }
            ++clientCertificateToRemove;
        }

        // Removes by the counted index, then clears both select lists and has MacOsPolicyUtils
        // rebuild them from the config.
        mobileConfig.removePkcs12Certificate(mobileConfig.getPkcs12Certificates().get(clientCertificateToRemove));
        policyClientCertificates.clear();
        policyRootCertificates.clear();
        MacOsPolicyUtils.setUpCertificateLists(mobileConfig, policyClientCertificates, policyRootCertificates);
    }

    public MacOsPkcs12Certificate getTmpCertificate() {
        return tmpCertificate;
    }

    public void setTmpCertificate(MacOsPkcs12Certificate tmpCertificate) {
        this.tmpCertificate = tmpCertificate;
    }

    public String getCertificateName() {
        return certificateName;
    }

    public void setCertificateName(String certificateName) {
        this.certificateName = certificateName;
    }

    public UploadedFile getUploadedFile() {
        return uploadedFile;
    }

    public void setUploadedFile(UploadedFile uploadedFile) {
        this.uploadedFile = uploadedFile;
    }

    public String getCertificateContent() {
        return certificateContent;
    }

    public void setCertificateContent(String certificateContent) {
        this.certificateContent = certificateContent;
    }

    public String getCertificatePassword() {
        return certificatePassword;
    }

    public void setCertificatePassword(String certificatePassword) {
        this.certificatePassword = certificatePassword;
    }

    public String getTmpCertificatePassword() {
        return tmpCertificatePassword;
    }

    public void setTmpCertificatePassword(String tmpCertificatePassword) {
        this.tmpCertificatePassword = tmpCertificatePassword;
    }

    public boolean isShowClientCertPasswordDialog() {
        return showClientCertPasswordDialog;
    }

    public void setShowClientCertPasswordDialog(boolean showClientCertPasswordDialog) {
        this.showClientCertPasswordDialog = showClientCertPasswordDialog;
    }

    public boolean isKeyExtractable() {
        return isKeyExtractable;
    }

    public void setKeyExtractable(boolean isKeyExtractable) {
        this.isKeyExtractable = isKeyExtractable;
    }
}
