/*
 * Holds the audit-log switch for the settings page and saves it to the system configuration. init
 * copies the stored enabled flag into auditLogActive, and the page's checkbox binds to that field.
 * When a save turns logging on, onSaveAuditLogSettings first creates any checksum key or audit-log
 * key that is not yet stored, then writes the flag. generateAuditLogKey supplies each new key as
 * an encrypted, encoded string, or null if encryption fails.
 */
package com.dalvavio.mobilecontrol.server.adminui.settings.dalvavio_setup;

import com.dalvavio.mobilecontrol.server.adminui.settings.AbstractSettingsBean;
import com.dalvavio.mobilecontrol.server.adminui.util.Utilities;
import com.dalvavio.mobilecontrol.server.commons.exception.EncryptionException;
import com.dalvavio.mobilecontrol.server.commons.mdmsystem.MdmSystemConfiguration;
import com.dalvavio.mobilecontrol.server.commons.properties.SystemProperties;
import com.dalvavio.mobilecontrol.server.commons.tools.BooleanParser;
import com.dalvavio.mobilecontrol.server.commons.tools.CommonUtilities;
import com.dalvavio.mobilecontrol.server.commons.tools.ManagedSecureRandom;
import com.dalvavio.mobilecontrol.server.commons.tools.aes.AES;
import com.dalvavio.mobilecontrol.server.session.SessionInformation;

import java.io.Serializable;

import javax.annotation.PostConstruct;
import javax.faces.application.FacesMessage;
import javax.faces.view.ViewScoped;
import javax.inject.Inject;
import javax.inject.Named;

import org.apache.commons.codec.digest.DigestUtils;
import org.jboss.logging.Logger;

@SuppressWarnings("CdiManagedBeanInconsistencyInspection")
@ViewScoped
@Named(value = "auditLogSettingsBean")
public class AuditLogSettingsBean extends AbstractSettingsBean implements Serializable {

    private static final long serialVersionUID = -2642638071396730470L;

    private static final Logger LOGGER = Logger.getLogger(AuditLogSettingsBean.class);

    @Inject
    private MdmSystemConfiguration mdmSystemConfiguration;

    @Inject
    private SessionInformation sessionInformation;

    @Inject
    private SystemProperties systemProperties;

    /**
     * Checkbox state. It is loaded once per view in init and only reaches the configuration when
     * onSaveAuditLogSettings runs.
     */
    private boolean auditLogActive;

    public AuditLogSettingsBean() {
    }

    @Override
    @PostConstruct
    public void init() {
        LOGGER.debug("init()");
        auditLogActive = mdmSystemConfiguration.isAuditLogEnabled();
    }

    public void onSaveAuditLogSettings() {
        if (auditLogActive) {
            // Keys that are already stored are never regenerated, so turning logging off and on
            // again keeps the existing keys.
            boolean checksumKeySet = mdmSystemConfiguration.isCoreAuditLogChecksumKeySet();
            boolean keySet = mdmSystemConfiguration.isCoreAuditLogKeySet();
            String key1 = null;
            String key2 = null;
            if (!checksumKeySet) {
                key1 = generateAuditLogKey();
            }
            if (!keySet) {
                key2 = generateAuditLogKey();
            }

            // Each missing key is written to its own slot once all needed keys were generated.
            if ((!checksumKeySet && key1 == null) || (!keySet && key2 == null)) {
                // Returning here writes neither key nor the enabled flag, so a half-generated pair
                // is never stored. For example, if only the checksum key was missing and its
                // generation returned null, nothing changes.
                Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
                return;
            }
            if (key2 != null) {
                mdmSystemConfiguration.setConfiguration("config.core.auditLogKey", key2, sessionInformation.getLoggedInUserName(), true);
            }
            if (key1 != null) {
                mdmSystemConfiguration.setConfiguration("config.core.auditLogChecksumKey", key1, sessionInformation.getLoggedInUserName(), true);
            }
        }

        // This runs whether the flag is true or false. Turning logging off only stores the flag
        // and leaves any stored keys as they are.
        mdmSystemConfiguration.setConfiguration("config.core.auditLogEnabled", BooleanParser.parseStringText(auditLogActive), sessionInformation.getLoggedInUserName());
        Utilities.addGlobalMessageToContext("general_modifications_saved", FacesMessage.SEVERITY_INFO);
    }

    /**
     * Takes 64 random bytes, hashes them with SHA-256 down to 32 bytes, and encrypts that digest
     * with the AES key returned by generateAesKey. The encoded ciphertext is the stored value.
     * Returns null only on EncryptionException, which the caller treats as failure.
     */
    protected String generateAuditLogKey() {
        byte[] encKey = null;
        byte[] auditLogKey = new byte[64];
        try {
            encKey = mdmSystemConfiguration.generateAesKey();
            ManagedSecureRandom.getInstance().nextBytes(auditLogKey);
            // Only the digest is encrypted, so the 64 random bytes themselves are never returned
            // or stored.
            return AES.encryptAndEncode(DigestUtils.sha256(auditLogKey), encKey);
        } catch (EncryptionException e) {
            LOGGER.error("could not generate key", e);
            return null;
        } finally {
            // Runs on success and on failure. encKey is still null here if generateAesKey threw.
            CommonUtilities.clearByteArrays(encKey, auditLogKey);
        }
    }

    /**
     * Exposes the central-UI system property to the page under this getter name.
     */
    public boolean getSmcInCloudMode() {
        return systemProperties.isCentralUI();
    }

    public boolean isAuditLogActive() {
        return auditLogActive;
    }

    public void setAuditLogActive(boolean auditLogCheckboxState) {
        this.auditLogActive = auditLogCheckboxState;
    }

}
