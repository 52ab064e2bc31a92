/*
 * Edits one root certificate payload of a macOS profile, fed through a file upload form. onUpload
 * parses the file as an X.509 certificate and fills two bean fields: a shortened subject name and
 * the Base64 text of its DER encoding. prepareEdit fills the same fields from an existing payload
 * instead. onSave rejects a missing name or a name used by another payload, then copies the fields
 * into tmpCertificate. It either replaces the entry with the same UUID or adds a new one, and
 * refreshes the root certificate select list. The static removeRootCert deletes a certificate by
 * UUID unless it is referenced, then rebuilds both select lists.
 */
package com.dalvavio.mobilecontrol.server.adminui.profiles.macos.payloads;

import com.dalvavio.mobilecontrol.server.adminui.profiles.macos.MacOsPolicyUtils;
import com.dalvavio.mobilecontrol.server.adminui.util.Utilities;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.macosmobileconfig.MacOsMobileConfig;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.macosmobileconfig.MacOsRootCertificate;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;

import javax.faces.application.FacesMessage;
import javax.faces.model.SelectItem;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.jboss.logging.Logger;
import org.primefaces.event.FileUploadEvent;
import org.primefaces.model.file.UploadedFile;

/**
 * Java Beans Class is responsible for a Root-Certificate-Payload inside a macOS
 * Profile.
 *
 */
public class RootCertificatePayload {

	private static Logger LOGGER = Logger.getLogger(RootCertificatePayload.class);

	protected MacOsMobileConfig mobileConfig;

	/**
	 * The payload being created or edited. Its UUID identifies it both in the config's root
	 * certificate list and among the select items.
	 */
	protected MacOsRootCertificate tmpCertificate;
	/**
	 * This name is the display name and also becomes the payload file name. A null value means
	 * nothing valid was uploaded, and onSave rejects it.
	 */
	protected String certificateName;
	protected String certificateContent;

	protected UploadedFile uploadedFile;
	/**
	 * Holds the certificate re-encoded by getEncoded as DER rather than the raw uploaded bytes, so
	 * PEM and DER uploads end up in the same form.
	 */
	protected byte[] uploadedKeyStoreBytes;

	/**
	 * The select list held by the page. onSave and removeRootCert change it in place, so the
	 * caller's list sees the changes.
	 */
	protected List<SelectItem> policyRootCertificates;

	/**
	 * constructor, set the tmp-objects and the data-model
	 *
	 * @param mobileConfig
	 *            config object
	 * @param rootCert
	 *            tmpCertificate object
	 * @param rootCertificates
	 *            rootCertificate items
	 */
	public RootCertificatePayload(MacOsMobileConfig mobileConfig, MacOsRootCertificate rootCert, List<SelectItem> rootCertificates) {
		this.mobileConfig = mobileConfig;
		this.tmpCertificate = rootCert;
		policyRootCertificates = rootCertificates;
	}

	/**
	 * initialize the default settings for the tmp-objects
	 */
	public void initDefault() {
		LOGGER.debug("initCertificateDefault()");
		// Called after a failed save, so the rejected name and content cannot be saved on a later
		// attempt.
		uploadedFile = null;
		certificateName = null;
		certificateContent = null;
	}

	/**
	 * callback method, catch the click on buttons from the user interface, e.g.
	 * the button to upload a file
	 *
	 * @param event
	 *            the caller event
	 */
	public void onUpload(FileUploadEvent event) {

		LOGGER.debug("onUpload()");
		try {
			// get the uploaded file
			uploadedFile = event.getFile();
			if (uploadedFile == null) {
				return;
			}
			// check for an empty file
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
				// try to read the uploaded bytes
				in = new BufferedInputStream(uploadedFile.getInputStream());
				// set content to byte array
				try {
					// generateCertificate reads the first certificate in the stream; any further
					// data in the file is ignored.
					CertificateFactory cf = CertificateFactory.getInstance("X.509");
					X509Certificate cert = (X509Certificate) cf.generateCertificate(in);
					uploadedKeyStoreBytes = cert.getEncoded();

					String subjectDn = cert.getSubjectX500Principal().toString();
					// remove all control chars
					subjectDn = subjectDn.replaceAll("[\\p{Cntrl}]", "");

					// A subject of 75 characters becomes its first 60 characters plus "...", which
					// is 63 in total. A subject of exactly 60 characters also gets "...", while
					// one of 59 characters is kept as is. Because onSave compares names, two
					// subjects that share their first 60 characters count as duplicates.
					if (subjectDn.length() >= 60) {
						certificateName = subjectDn.substring(0, 60) + "...";
					} else {
						certificateName = subjectDn;
					}

					certificateContent = Base64.encodeBase64String(uploadedKeyStoreBytes);
				} catch (Exception e) {
					LOGGER.warn("could not read x.509 certificate", e);
					Utilities.addGlobalMessageToContext("x509_cert_not_readable", FacesMessage.SEVERITY_ERROR);
					certificateName = null;
					certificateContent = null;
				}

			} finally {
				// This runs on success and on failure alike: it drops the upload reference and
				// closes the stream.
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

	/**
	 * Loads the stored values so that saving without a new upload keeps the existing certificate.
	 */
	public void prepareEdit() {
		if (tmpCertificate != null) {
			certificateContent = tmpCertificate.getPayloadContent();
			certificateName = tmpCertificate.getPayloadCertificateFileName();
		}
	}

	public boolean onSave(boolean modifyPayload) {

		LOGGER.debug("onSave()");

		if (certificateName == null) {
			// no certificate set
			LOGGER.info("certificate could not be/was not uploaded");
			Utilities.addGlobalMessageToContext("config_android_profile_certificate_upload_error", FacesMessage.SEVERITY_ERROR);
			initDefault();
			return false;
		}
		// check if certificate is already stored in profile
		for (MacOsRootCertificate cert : mobileConfig.getRootCertificates()) {
			if (cert.getPayloadCertificateFileName().equals(certificateName)) {
				if (!cert.getPayloadUUID().equals(tmpCertificate.getPayloadUUID())) {

					LOGGER.info("certificate already exists in profile");
					Utilities.addGlobalMessageToContext("general_certificate_already_exists_in_profile", FacesMessage.SEVERITY_ERROR);
					initDefault();
					return false;
				}
			}
		}

		tmpCertificate.setPayloadCertificateFileName(certificateName);
		try {
			// setPayloadContent can throw IOException. By then tmpCertificate already carries the
			// new name, and the bean fields are kept, so the user can retry.
			tmpCertificate.setPayloadContent(certificateContent);
			tmpCertificate.setPayloadCertificateFileName(certificateName);
		} catch (IOException e) {
			LOGGER.error("could not set payload content for root certificate ", e);
			Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
			return false;
		}
		// In edit mode the list entry with the same UUID is replaced. If no entry matches, nothing
		// is replaced and the certificate is not added.
		if (modifyPayload) {
			List<MacOsRootCertificate> certList = mobileConfig.getRootCertificates();
			for (int i = 0; i < certList.size(); i++) {
				if (certList.get(i).getPayloadUUID().equals(tmpCertificate.getPayloadUUID())) {
					certList.set(i, tmpCertificate);
					break;
				}
			}
			SelectItem rootCertItem = null;
			// The old select item for this UUID is dropped so that the item appended below does
			// not duplicate it. If several items match, only the last one is removed.
			for (SelectItem item : policyRootCertificates) {
				if (item.getValue().equals(tmpCertificate.getPayloadUUID())) {
					rootCertItem = item;
				}
			}
			if (rootCertItem != null) {
				policyRootCertificates.remove(rootCertItem);
			}

		} else {
			mobileConfig.addRootCertificate(tmpCertificate);
		}

		MacOsPolicyUtils.setDescriptionForRootCertificateConfig(tmpCertificate);
		mobileConfig.loadPayloads();
		// Appended on both paths, labelled with the stored name and valued with the payload UUID.
		policyRootCertificates.add(new SelectItem(tmpCertificate.getPayloadUUID(), tmpCertificate.getPayloadCertificateFileName()));
		return true;
	}

	public static void removeRootCert(MacOsMobileConfig mobileConfig, List<SelectItem> policyClientCertificates, List<SelectItem> policyRootCertificates, String payloadUuid) {
		// Counts the entries before the match. It is incremented only for entries that do not
		// match before the break, so it ends at the matching position.
		int rootCertificateToRemove = 0;
	    for (MacOsRootCertificate rootCertificate : mobileConfig.getRootCertificates()) {
	        String uuid = rootCertificate.getPayloadUUID();
	        if (uuid.equals(payloadUuid)) {
	            SelectItem removeItem = null;
                for (SelectItem item : policyRootCertificates) {
                    if (item.getValue().equals(rootCertificate.getPayloadUUID())) {
                        removeItem = item;
                    }
                }

                // The reference check comes before any list is changed, so a referenced
                // certificate leaves the config and both select lists unchanged.
                if (MacOsPolicyUtils.isPayloadCertificateUUIDReferenced(mobileConfig, rootCertificate.getPayloadUUID())) {
                    Utilities.addGlobalMessageToContext("config_general_dalvavioContainer_dalvavioContainerGeneral_certificate_certificateInPayload", FacesMessage.SEVERITY_ERROR);
                    return;
                }

                if (removeItem != null) {
                    policyRootCertificates.remove(removeItem);
                }

	            break;
	        }
            rootCertificateToRemove++;
	    }

        // Removal goes by list position; then both select lists are cleared and rebuilt from the
        // updated config.
        mobileConfig.removeRootCertificate(mobileConfig.getRootCertificates().get(rootCertificateToRemove));
        // reset the certificate lists
        policyClientCertificates.clear();
        policyRootCertificates.clear();
        MacOsPolicyUtils.setUpCertificateLists(mobileConfig, policyClientCertificates, policyRootCertificates);
	}

	public MacOsRootCertificate getTmpCertificate() {
		return tmpCertificate;
	}

	public void setTmpCertificate(MacOsRootCertificate tmpCertificate) {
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
}
