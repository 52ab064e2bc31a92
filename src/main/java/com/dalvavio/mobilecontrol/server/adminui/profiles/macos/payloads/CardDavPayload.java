package com.dalvavio.mobilecontrol.server.adminui.profiles.macos.payloads;

import com.dalvavio.mobilecontrol.server.adminui.profiles.macos.MacOsPolicyUtils;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.macosmobileconfig.MacOsCardDAV;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.macosmobileconfig.MacOsMobileConfig;

import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.jboss.logging.Logger;

/**
 * This class represents a CardDAV payload
 */
public class CardDavPayload {
    private static final Logger LOGGER = Logger.getLogger(CardDavPayload.class);

    protected MacOsMobileConfig mobileConfig;
    protected MacOsCardDAV tmpCardDAV;
    protected String cardDAVProxyPort;

    /**
     * This class represents a CardDAV payload
     *
     * @param tmpCardDAV a dest object. result of CardDAV will store in it
     */
    public CardDavPayload(MacOsMobileConfig mobileConfig, MacOsCardDAV tmpCardDAV) {
        this.mobileConfig = mobileConfig;
        this.tmpCardDAV = tmpCardDAV;
    }

    /**
     * Init a default CardDAV payload with username fixed
     */
    public void initDefault() {
        // The placeholder username is written literally and is not resolved here.
        tmpCardDAV.setUsername("%_EMAILADDRESS_%");
        tmpCardDAV.setUseSSL(true);
        // Clearing the port text means a new payload keeps whatever port its CardDAV object
        // already has.
        cardDAVProxyPort = null;
    }

    /**
     * Prepare for editing an existing CardDAV payload
     */
    public void prepareEdit() {
        cardDAVProxyPort = null;
        if (tmpCardDAV.getPort() != null) {
            // The port is held as text for editing; a null port leaves the field empty.
            cardDAVProxyPort = String.valueOf(tmpCardDAV.getPort());
        }
    }

    /**
     * Save CardDAV payload
     *
     * @param modifyPayload flag, signals whether the current CardDAV payload should be modified
     */
    public void onSave(boolean modifyPayload) {
        LOGGER.debug("onSave()");
        // A port text that does not parse gives null here, and the stored port is left unchanged
        // rather than cleared.
        Integer proxyPort = MacOsPolicyUtils.getIntegerOrNull(cardDAVProxyPort);
        if (proxyPort != null) {
            tmpCardDAV.setPort(Integer.parseInt(cardDAVProxyPort));
        }

        // Edit mode replaces the first entry with a matching payload UUID; with no match nothing
        // is saved.
        if (modifyPayload) {
            List<MacOsCardDAV> cardDAVList = mobileConfig.getCardDAVs();
            for (int i = 0; i < cardDAVList.size(); i++) {
                if (cardDAVList.get(i).getPayloadUUID().equals(tmpCardDAV.getPayloadUUID())) {
                    cardDAVList.set(i, tmpCardDAV);
                    break;
                }
            }
        } else {
            mobileConfig.addCardDAV(tmpCardDAV);
        }
        MacOsPolicyUtils.setDescriptionForCardDAV(tmpCardDAV);

        // Payloads are reloaded after adding or replacing so the config reflects the change.
        mobileConfig.loadPayloads();
    }

    /**
     * Removes a CardDAV payload
     *
     * @param cardDavPayloadUuid UUID of the CardDAV payload to remove
     */
    public static void removeCardDAV(MacOsMobileConfig mobileConfig, String cardDavPayloadUuid) {
        // If no UUID matches, the index ends equal to the list size and the get below throws.
        int cardDAVToRemove = 0;
        for (MacOsCardDAV cardDAV : mobileConfig.getCardDAVs()) {
            if (cardDAV.getPayloadUUID().equals(cardDavPayloadUuid)) {
                break;
            }
            cardDAVToRemove++;
        }
        // The empty check keeps an empty list from hitting get(0).
        if (CollectionUtils.isNotEmpty(mobileConfig.getCardDAVs())) {
            mobileConfig.removeCardDAV(mobileConfig.getCardDAVs().get(cardDAVToRemove));
        }
    }

    public MacOsCardDAV getTmpCardDAV() {
        return tmpCardDAV;
    }

    public void setTmpCardDAV(MacOsCardDAV tmpCardDAV) {
        this.tmpCardDAV = tmpCardDAV;
    }

    public String getCardDAVProxyPort() {
        return cardDAVProxyPort;
    }

    public void setCardDAVProxyPort(String cardDAVProxyPort) {
        this.cardDAVProxyPort = cardDAVProxyPort;
    }
}
