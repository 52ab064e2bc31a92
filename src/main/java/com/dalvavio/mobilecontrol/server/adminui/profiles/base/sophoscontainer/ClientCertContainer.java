/*
 * Holds the client certificates of one configuration and turns an uploaded PKCS#12 keystore into a
 * ClientCertificate entry. setUploadedKeyStoreBytes must run first, and the password dialog fills
 * tmpCert's password. onConfirmPassword then opens the keystore and takes the subject and Base64
 * content of its first alias. It puts the result in the list, while onCancelPassword discards the
 * pending entry. tmpCert and showPasswordDialog are shared dialog state that both handlers reset.
 */
package com.dalvavio.mobilecontrol.server.adminui.profiles.base.sophoscontainer;

import com.dalvavio.mobilecontrol.server.adminui.util.Utilities;
import com.dalvavio.mobilecontrol.server.commons.sophoscontainer.clientcertificates.ClientCertificate;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.UUID;

import javax.faces.application.FacesMessage;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.jboss.logging.Logger;

public class ClientCertContainer {

    private final Logger LOGGER = Logger.getLogger(ClientCertContainer.class);

    private List<ClientCertificate> certificates;
    private boolean configured;
    private ClientCertificate tmpCert;
    private byte[] uploadedKeyStoreBytes;

    private boolean showPasswordDialog;

    /**
     * A null list leaves certificates and tmpCert null and configured false, so initDefault must
     * run before any handler is used. A non-null list is kept as the same object.
     */
    public ClientCertContainer(List<ClientCertificate> clientCertificates) {
        if (clientCertificates != null) {
            this.initDefault();
            this.certificates = clientCertificates;
            this.configured = true;
        }
    }

    public void initDefault() {
        this.tmpCert = new ClientCertificate();
        this.certificates = new ArrayList<>();
    }

    /**
     * Needs uploadedKeyStoreBytes and tmpCert to be non-null.
     */
    public void onConfirmPassword() {

        boolean passwordGiven = true;
        if (StringUtils.isEmpty(tmpCert.getPassword())) {
            passwordGiven = false;
        }

        KeyStore ks;

        InputStream in = null;
        try {
            in = new ByteArrayInputStream(this.uploadedKeyStoreBytes);
            ks = KeyStore.getInstance("PKCS12");

            if (passwordGiven) {
                ks.load(in, tmpCert.getPassword().toCharArray());
            } else {
                // An empty password opens the keystore with an empty char array, and the stored
                // password is cleared to null so no password is kept for that entry.
                ks.load(in, "".toCharArray());
                tmpCert.setPassword(null);
            }

            Enumeration<String> aliases = ks.aliases();
            // Only the first alias is read. An empty keystore makes nextElement throw, and a
            // non-X.509 certificate makes the cast below throw; both land in the catch block.
            String alias = aliases.nextElement();
            Certificate cert = ks.getCertificate(alias);
            X509Certificate x509cert = (X509Certificate) cert;

            // Control characters are stripped from the subject DN, and the result becomes the name
            // that addOrReplaceCerts matches on.
            tmpCert.setName(x509cert.getSubjectX500Principal().toString().replaceAll("[\\p{Cntrl}]", ""));
            tmpCert.setContent(Base64.encodeBase64String(this.uploadedKeyStoreBytes));
            // Each successful confirm draws a new random UUID.
            tmpCert.setUuid(UUID.randomUUID().toString());

            // A new list is started, so after a successful upload the list holds just this one
            // certificate.
            this.certificates = new ArrayList<>();
            addOrReplaceCerts(tmpCert);

        } catch (Exception e) {
            LOGGER.warn("could not read pkcs12 certificate", e);
            Utilities.addGlobalMessageToContext("pkcs12_keystore_not_readable", FacesMessage.SEVERITY_ERROR);
            if (in != null) {
                IOUtils.closeQuietly(in);
            }
            showPasswordDialog = false;
            return;
        } finally {
            // Runs on both paths, so the entered password is dropped and the next upload starts
            // from a blank entry.
            tmpCert = new ClientCertificate();
            if (in != null) {
                IOUtils.closeQuietly(in);
            }
            showPasswordDialog = false;
        }
    }

    /**
     * Matches on name, removes the first match and appends the new entry, so a replaced
     * certificate moves to the end of the list.
     */
    void addOrReplaceCerts(ClientCertificate clientCert) {
        boolean found = false;
        int index = 0;

        for (int i = 0; i < this.certificates.size(); i++) {
            if (certificates.get(i).getName().equals(clientCert.getName())) {
                index = i;
                found = true;
                break;
            }
        }

        if (found) {
            this.certificates.remove(index);
        }

        this.certificates.add(clientCert);
    }

    /**
     * Clears the fields of the existing tmpCert object rather than replacing it.
     */
    public void onCancelPassword() {
        this.tmpCert.setName(null);
        this.tmpCert.setContent(null);
        this.tmpCert.setPassword(null);
        this.showPasswordDialog = false;
    }

    /**
     * Removal relies on ClientCertificate.equals to find the entry.
     */
    public void onDeleteCertificate(ClientCertificate cert) {
        this.certificates.remove(cert);
    }

    public List<ClientCertificate> getCertificates() {
        return certificates;
    }

    public void setCertificates(List<ClientCertificate> certificates) {
        this.certificates = certificates;
    }

    public boolean isConfigured() {
        return configured;
    }

    public void setConfigured(boolean configured) {
        this.configured = configured;
    }

    public ClientCertificate getTmpCert() {
        return tmpCert;
    }

    public void setTmpCert(ClientCertificate tmpCert) {
        this.tmpCert = tmpCert;
    }

    public boolean isShowPasswordDialog() {
        return showPasswordDialog;
    }

    public void setShowPasswordDialog(boolean showPasswordDialog) {
        this.showPasswordDialog = showPasswordDialog;
    }

    public byte[] getUploadedKeyStoreBytes() {
        return uploadedKeyStoreBytes;
    }

    public void setUploadedKeyStoreBytes(byte[] uploadedKeyStoreBytes) {
        this.uploadedKeyStoreBytes = uploadedKeyStoreBytes;
    }


}
