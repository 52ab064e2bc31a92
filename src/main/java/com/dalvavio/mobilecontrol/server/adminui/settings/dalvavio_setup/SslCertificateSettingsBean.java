/*
 * Keeps the server's SSL certificates in a view-scoped map keyed by fingerprint. init fills the
 * map from system configuration. Discovery, upload and removal change only this in-memory map, and
 * the save action alone persists it. Saving checks that the map holds one to four entries, writes
 * them through the configuration service and then pushes their encoded form to all server
 * profiles. Removal, upload and save first call checkEditSSLCertificatesTab, which needs both the
 * update permission and a working account state. Because the map is transient, each method that
 * may run after deserialization checks it for null first.
 */
package com.dalvavio.mobilecontrol.server.adminui.settings.dalvavio_setup;

import com.dalvavio.mobilecontrol.server.adminui.settings.AbstractSettingsBean;
import com.dalvavio.mobilecontrol.server.adminui.util.SecurityUtilities;
import com.dalvavio.mobilecontrol.server.adminui.util.Utilities;
import com.dalvavio.mobilecontrol.server.commons.exception.ConcurrentModificationException;
import com.dalvavio.mobilecontrol.server.commons.exception.NonUniqueException;
import com.dalvavio.mobilecontrol.server.commons.exception.PersistenceOperationException;
import com.dalvavio.mobilecontrol.server.commons.mdmsystem.MdmSystemConfiguration;
import com.dalvavio.mobilecontrol.server.commons.tools.x509.CertInfo;
import com.dalvavio.mobilecontrol.server.commons.tools.x509.CertTools;
import com.dalvavio.mobilecontrol.server.session.SessionInformation;
import com.dalvavio.mobilecontrol.server.session.service.appledep.AppleDepProfileService;
import com.dalvavio.mobilecontrol.server.session.service.mdmsystem.MdmSystemConfigurationService;

import java.io.InputStream;
import java.io.Serializable;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.PostConstruct;
import javax.faces.application.FacesMessage;
import javax.faces.view.ViewScoped;
import javax.inject.Inject;
import javax.inject.Named;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;
import org.apache.commons.io.IOUtils;
import org.jboss.logging.Logger;
import org.primefaces.event.FileUploadEvent;

/**
 * This class represents the view controller for displaying and modifying
 * various ssl certificate related configuration settings.
 */
@ViewScoped
@Named("sslCertificateSettingsBean")
public class SslCertificateSettingsBean extends AbstractSettingsBean implements
        Serializable {
    private static final long serialVersionUID = -1767732783492855387L;

    private static final Logger LOGGER = Logger
            .getLogger(SslCertificateSettingsBean.class);

    /**
     * Only the save action enforces this limit, for example by rejecting a map of five entries.
     * Discovery and upload may build a larger map, which then cannot be saved until entries are
     * removed.
     */
    public static final int MAX_NUMBER_OF_SSL_CERTIFICATES = 4;

    /**
     * Beans
     */
    @Inject
    private MdmSystemConfiguration mdmSystemConfiguration;

    @Inject
    private MdmSystemConfigurationService configService;

    @Inject
    private SessionInformation sessionInformation;

    @Inject
    private AppleDepProfileService appleDepProfileService;

    /**
     * Logic fields
     */
    private transient Map<String, CertInfo> sslCertificates;

    @Override
    @PostConstruct
    public void init() {
        LOGGER.trace("init()");
        refreshSSLCertificates();

    }

    /**
     * Retrieves the configured localhost and Dalvavio Mobile Control ssl certificates
     * and shows them on the GUI.
     */
    public void refreshSSLCertificates() {
        LOGGER.debug("refreshSSLCertificates()");
        // Each call builds a fresh map, so any unsaved discoveries, uploads or removals are
        // dropped.
        sslCertificates = new HashMap<String, CertInfo>();
        List<String> certs = mdmSystemConfiguration
                .getCoreServerSSLCertificates();
        // A null list from configuration leaves an empty map, which the save action would reject.
        if (certs != null) {
            for (String cert : certs) {
                try {
                    CertInfo ci = CertInfo.readCertificate(cert);
                    sslCertificates.put(ci.getFingerprint(), ci);
                } catch (Exception e) {
                    LOGGER.error("could not read ssl certificate", e);
                    Utilities.addGlobalMessageToContext("error_occurred",
                            FacesMessage.SEVERITY_ERROR);
                    // A single unreadable stored certificate empties the whole map and stops the
                    // loop, so the page shows no certificates rather than a partial list.
                    sslCertificates.clear();
                    return;
                }
            }
        }
    }

    /**
     * Automatically discovers the localhost and Dalvavio Mobile Control ssl certificates
     * and shows them on the GUI.
     */
    public void onDiscoverSSLCertificates() {
        LOGGER.debug("onDiscoverSSLCertificates()");
        Map<String, CertInfo> discovered = new HashMap<String, CertInfo>();
        // Probes two hosts: localhost and the configured core server FQDN. If both serve the same
        // certificate, the fingerprint key keeps one entry.
        List<String> hostNames = new ArrayList<String>();
        hostNames.add("localhost");
        hostNames.add(mdmSystemConfiguration.getCoreServerFqdn());
        for (String hostName : hostNames) {
            try {
                // Connects on port 443 through the configured HTTP proxy. Only the first
                // certificate of the returned list is kept, and an empty or null result adds
                // nothing.
                List<X509Certificate> tmp = CertTools.queryCertificates(
                        hostName, 443, mdmSystemConfiguration.getCoreHttpProxy());
                if (CollectionUtils.isNotEmpty(tmp)) {
                    CertInfo ci = CertInfo.fromCertificate(tmp.get(0));
                    discovered.put(ci.getFingerprint(), ci);
                }
            } catch (SocketTimeoutException | ConnectException
                    | UnknownHostException e) {
                Utilities.addGlobalMessageToContext(
                        "user_settings_sslcerts_autoDiscover_failed",
                        FacesMessage.SEVERITY_ERROR);
                LOGGER.error("could not connect to discover SSL certificates of host \""
                        + hostName + "\", reason: " + e.getMessage());
            } catch (Exception e) {
                Utilities.addGlobalMessageToContext("error_occurred",
                        FacesMessage.SEVERITY_ERROR);
                LOGGER.error("could not discover SSL certificates of host \""
                        + hostName + "\"", e);
            }
        }
        // The null check covers a map lost through serialization before any refresh.
        if (sslCertificates == null) {
            sslCertificates = new HashMap<String, CertInfo>();
        }
        // Discovered entries overwrite existing ones with the same fingerprint. The "please save"
        // message appears even when every host failed and nothing was added.
        sslCertificates.putAll(discovered);
        Utilities.addGlobalMessageToContext("new_value_set_please_save",
                FacesMessage.SEVERITY_INFO);
    }

    /**
     * Removes a given ssl certificate from the list of certificates
     * (identified by the fingerprint) and shows the updated list on the GUI.
     *
     * @param fingerprint
     *            - the hex string of the certificate fingerprint
     */
    public void onRemoveSSLCertificate(String fingerprint) {
        LOGGER.debug("onRemoveSSLCertificate()");
        if (!checkEditSSLCertificatesTab(false)) {
            return;
        }
        // A null fingerprint is ignored without a message. An unknown fingerprint removes nothing
        // but still shows the "please save" notice.
        if (fingerprint == null) {
            return;
        }
        sslCertificates.remove(fingerprint);
        Utilities.addGlobalMessageToContext("new_value_set_please_save",
                FacesMessage.SEVERITY_INFO);
    }

    /**
     * Adds a new ssl certificate to the list of ssl certificates.
     *
     * @param event
     *            - the FileUploadEvent containing the ssl certificate
     */
    public void onUploadSSLCertificate(FileUploadEvent event) {
        LOGGER.debug("onUploadSSLCertificate()");

        if (!checkEditSSLCertificatesTab(false)) {
            return;
        }

        if (sslCertificates == null) {
            sslCertificates = new HashMap<String, CertInfo>();
        }
        // A missing file is only logged and shows no message to the user.
        if (event.getFile() == null) {
            LOGGER.error("onUploadSSLCertificate() - uploadedFile is null");
            return;
        }
        if (event.getFile().getSize() == 0) {
            Utilities.addGlobalMessageToContext("file_size_0",
                    FacesMessage.SEVERITY_ERROR);
            return;
        }
        InputStream in = null;
        try {
            in = event.getFile().getInputStream();
            // The buffer is sized from the reported file size. If the stream yields more bytes
            // than that, arraycopy throws and the generic error branch below handles it.
            byte[] uploadedBytes = new byte[(int) event.getFile().getSize()];

            LOGGER.debug("uploaded ssl certificate size is "
                    + event.getFile().getSize());

            int read = 0;
            int pos = 0;
            byte[] buf = new byte[1024];
            // Copies the stream in chunks of up to 1024 bytes, advancing pos by the count actually
            // read.
            while ((read = in.read(buf)) != -1) {
                System.arraycopy(buf, 0, uploadedBytes, pos, read);
                pos += read;
            }

            CertInfo info = null;
            try {
                // First parses the upload as UTF-8 text. If that fails, it Base64-encodes the raw
                // bytes and parses again, so binary uploads also reach readCertificate as a
                // string.
                info = CertInfo.readCertificate(new String(uploadedBytes,
                        StandardCharsets.UTF_8));
            } catch (Exception e) {
                LOGGER.trace("could not read x.509 certificate", e);
                try {
                    info = CertInfo.readCertificate(Base64
                            .encodeBase64String(uploadedBytes));
                } catch (Exception e2) {
                    LOGGER.warn("could not read x.509 certificate", e2);
                    Utilities.addGlobalMessageToContext(
                            "x509_cert_not_readable",
                            FacesMessage.SEVERITY_ERROR);
                    return;
                }
            }

            // Unlike discovery, an upload whose fingerprint already exists is rejected rather than
            // replacing the stored entry.
            if (sslCertificates.containsKey(info.getFingerprint())) {
                Utilities.addGlobalMessageToContext(
                        "certificate_alreadyExists",
                        FacesMessage.SEVERITY_ERROR);
                return;
            }
            sslCertificates.put(info.getFingerprint(), info);
            Utilities.addGlobalMessageToContext("new_value_set_please_save",
                    FacesMessage.SEVERITY_INFO);
        } catch (Exception e) {
            LOGGER.error("onUploadSSLCertificate() - Exception occurred:", e);
            Utilities.addGlobalMessageToContext("error_occurred",
                    FacesMessage.SEVERITY_ERROR);
            return;
        } finally {
            // Runs on every exit path, including the early returns for unreadable or duplicate
            // certificates, so the upload stream is always closed.
            if (in != null) {
                IOUtils.closeQuietly(in);
            }
        }
    }

    /**
     * Saves the list of ssl certificates to the database.
     */
    public void onSaveSSLCertificateSettings() {
        LOGGER.debug("onSaveSSLCertificateSettings()");
        if (!checkEditSSLCertificatesTab(false)) {
            return;
        }

        // A null or empty map is refused, so a save always needs between one and
        // MAX_NUMBER_OF_SSL_CERTIFICATES entries.
        if (MapUtils.isEmpty(sslCertificates)) {
            Utilities.addGlobalMessageToContext(
                    "general_empty_list_not_allowed",
                    FacesMessage.SEVERITY_ERROR);
            return;
        } else if (sslCertificates.size() > MAX_NUMBER_OF_SSL_CERTIFICATES) {
            Utilities
                    .addGlobalMessageToContext(
                            "user_settings_sslcerts_maxCerts",
                            new String[] { String
                                    .valueOf(MAX_NUMBER_OF_SSL_CERTIFICATES) },
                            FacesMessage.SEVERITY_ERROR);
            return;
        }

        try {
            // Persists all certificates together with their hashes. Each of the three caught
            // exceptions returns early, so profiles are never updated with a set that failed to
            // save.
            configService.setCoreServerSslcertificatesAndHashes(sslCertificates
                    .values());
            Utilities.addGlobalMessageToContext(
                    "general_modifications_saved",
                    FacesMessage.SEVERITY_INFO);
        } catch (PersistenceOperationException poe) {
            LOGGER.error(
                    "could not save ssl certificate settings - database error",
                    poe);
            Utilities.addGlobalMessageToContext("error_occurred",
                    FacesMessage.SEVERITY_ERROR);
            return;
        } catch (NonUniqueException e) {
            Utilities.addGlobalMessageToContext("error_occurred",
                    FacesMessage.SEVERITY_ERROR);
            LOGGER.error(String.format("%s: %s", "settings already exist",
                    e.getMessage()));
            LOGGER.debug("Stacktrace of caught error", e);
            return;
        } catch (ConcurrentModificationException e) {
            LOGGER.error(String.format("%s: %s",
                    "could not save ssl certificate settings - concurrency issue",
                    e.getMessage()));
            LOGGER.debug("Stacktrace of caught error", e);
            Utilities.addGlobalMessageToContext("error_occurred",
                    FacesMessage.SEVERITY_ERROR);
            return;
        }

        // Runs only after a successful save and collects each certificate's Base64 DER form. The
        // list follows HashMap iteration order, which is not defined.
        List<String> anchorCerts = new ArrayList<>();
        sslCertificates.forEach((k,v) -> anchorCerts.add(v.getB64ASN1DER()));

        // A failed profile update shows an error but does not undo the save, so the user then sees
        // both the saved notice and this error.
        if (!appleDepProfileService.updateAnchorCertsOfAllServerProfiles(anchorCerts)) {
            Utilities.addGlobalMessageToContext("user_settings_apple_dep_exception_updateDepProfilesAnchorCerts",
                    FacesMessage.SEVERITY_ERROR);
        }
    }

    /**
     * Performs security checks for method calls related to the
     * 'ssl certificate' tab. If the calling user misses the permission UPDATE_SSLCERTIFICATE_SETTINGS
     * or the MTA-Konto has been deactivated then false is returned.
     * (But there is NO security check for calls to the getter/setter methods.)
     *
     * @param methodCallByUi
     *            - true if this check was called by a ui related method
     *            (e.g. a button was clicked) or false if this check
     *            was called internally. This parameter is required for correctly
     *            showing error messages.
     * @return true if the user has sufficient rights.
     */
    public boolean checkEditSSLCertificatesTab(boolean methodCallByUi) {
        // The rights check runs first, and methodCallByUi controls how its failure is reported.
        // The account check runs only if the rights check passes, because && short-circuits. Every
        // internal caller in this class passes false.
        return SecurityUtilities.hasUserSufficientRights(
                "UPDATE_SSLCERTIFICATE_SETTINGS", methodCallByUi)
                && checkShowSSLCertificatesTab();
    }

    /**
     * Return true if the ssl certificate tab shall be shown. This is true if
     * the MTA-Konto has been set up correctly.
     *
     * @return true if the tab shall be shown
     */
    public boolean checkShowSSLCertificatesTab() {
        // Showing the tab depends only on the session's account state, not on any permission.
        return sessionInformation.isMtaWorkingInMtaAccount();
    }

    /**
     * Returns the map's live values view when loaded, or an empty list when the map is null, so
     * the page never receives null.
     */
    public Collection<CertInfo> getSslCertificates() {
        if (sslCertificates == null) {
            return Collections.emptyList();
        }
        return sslCertificates.values();
    }

}
