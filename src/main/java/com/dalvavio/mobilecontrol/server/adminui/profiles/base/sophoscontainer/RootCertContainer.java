/*
 * Keeps the root certificates of one configuration and protects deletion against SCEP entries that
 * still point at a certificate. The SCEP list comes in separately through setSceps.
 * onDeleteCertificate checks each SCEP against the certificate being removed, using
 * ScepContainer.calculateHash for the fingerprint. addOrReplaceCertificates swaps entries by name
 * and reports the UUID of the replaced one.
 */
package com.dalvavio.mobilecontrol.server.adminui.profiles.base.sophoscontainer;

import com.dalvavio.mobilecontrol.server.adminui.util.Utilities;
import com.dalvavio.mobilecontrol.server.commons.sophoscontainer.rootcertificates.RootCertificate;
import com.dalvavio.mobilecontrol.server.commons.sophoscontainer.scep.Scep;

import java.util.ArrayList;
import java.util.List;

import javax.faces.application.FacesMessage;

import org.apache.commons.collections4.CollectionUtils;

public class RootCertContainer {
    
    private List<RootCertificate> certificates;
    private boolean configured;
    private RootCertificate tmpCert;
    private List<Scep> sceps;

    private byte[] uploadedKeyStoreBytes;
    
    /**
     * A null list leaves certificates and tmpCert null and configured false, so initDefault must
     * run before the list is used.
     */
    public RootCertContainer(List<RootCertificate> rootCertificates) {
        if (rootCertificates != null) {
            this.initDefault();
            this.certificates = rootCertificates;    
            this.configured = true;
        }
    }

    public void initDefault() {
        this.certificates = new ArrayList<>();
        this.tmpCert = new RootCertificate();
    }
    
    /**
     * Deletion is refused only when one SCEP entry matches the certificate on all three of CA
     * UUID, SHA-256 fingerprint and CA name. If any one differs, that SCEP does not block the
     * delete. A certificate whose content cannot be parsed stops the loop, posts an error and is
     * not deleted.
     */
    public void onDeleteCertificate(RootCertificate cert) {
        if (CollectionUtils.isNotEmpty(sceps)) {
            // With a null list the constructor skips initSelectables and initDefault, so this
            // instance is used only for calculateHash.
            ScepContainer scepContainer = new ScepContainer(null, null);
            for (Scep scep : sceps) {
                try {
                    if (cert.getUuid().equals(scep.getCaUuid())) {
                        if (scepContainer.calculateHash(cert.getContent()).equals(scep.getCaFingerprint())) {
                            if (cert.getName().equals(scep.getCaName())) {
                                Utilities.addGlobalMessageToContext("config_general_dalvavioContainer_dalvavioContainerGeneral_certificate_certificateInPayload", 
                                    FacesMessage.SEVERITY_ERROR);
                                return;
                            }
                        }
                    }
                } catch (Exception e) {
                    Utilities.addGlobalMessageToContext("x509_cert_not_readable", FacesMessage.SEVERITY_ERROR);
                    return;
                }
            }
        }
        this.certificates.remove(cert);
    }
    
    /**
     * Returns the UUID of the entry it replaced, matched by name, or null when the name is new.
     * The new certificate is always appended at the end.
     */
    public String addOrReplaceCertificates(RootCertificate rootCert) {
        
        boolean found = false;
        int index = 0;
        String uuid = null;

        for (int i = 0; i < this.certificates.size(); i++) {
            if (certificates.get(i).getName().equals(rootCert.getName())) {
                index = i;
                found = true;
                uuid = certificates.get(i).getUuid();
                break;
            }
        }

        if (found) {
            this.certificates.remove(index);
        }

        this.certificates.add(rootCert);
        
        return uuid;
    }
    
    public List<RootCertificate> getCertificates() {
        return certificates;
    }

    public void setCertificates(List<RootCertificate> certificates) {
        this.certificates = certificates;
    }
    
    public boolean isConfigured() {
        return configured;
    }

    public void setConfigured(boolean configured) {
        this.configured = configured;
    }

    public RootCertificate getTmpCert() {
        return tmpCert;
    }

    public void setTmpCert(RootCertificate tmpCert) {
        this.tmpCert = tmpCert;
    }

    public byte[] getUploadedKeyStoreBytes() {
        return uploadedKeyStoreBytes;
    }

    public void setUploadedKeyStoreBytes(byte[] uploadedKeyStoreBytes) {
        this.uploadedKeyStoreBytes = uploadedKeyStoreBytes;
    }

    public List<Scep> getSceps() {
        return sceps;
    }

    public void setSceps(List<Scep> sceps) {
        this.sceps = sceps;
    }
}
