package com.dalvavio.mobilecontrol.server.adminui.profiles.macos.payloads;

import com.dalvavio.mobilecontrol.server.adminui.profiles.macos.MacOsPolicyUtils;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.macosmobileconfig.MacOsMobileConfig;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.macosmobileconfig.MacOsWebclip;

import java.io.IOException;
import java.util.List;

import org.apache.commons.codec.binary.Base64;
import org.jboss.logging.Logger;
import org.primefaces.event.FileUploadEvent;

/**
 * Edit-side holder for one web clip payload of a macOS mobile configuration; the icon is kept as
 * Base64 text until save, and the edited copy goes into the configuration's list only on save.
 */
public class WebclipPayload {

    private static final Logger LOGGER = Logger.getLogger(WebclipPayload.class);

    /**
     * The MacOs mobile configuration the payload is currently persisted on.
     */
    protected MacOsMobileConfig mobileConfig;

    /**
     * The web clip payload which is currently edited.
     */
    protected MacOsWebclip tmpWebclip;

    /**
     * The icon of the edited web clip, Base64 encoded.
     */
    protected String tmpWebclipIcon;

    public WebclipPayload(final MacOsMobileConfig mobileConfig, final MacOsWebclip tmpWebclip) {
        this(mobileConfig, tmpWebclip, null);
    }

    public WebclipPayload(final MacOsMobileConfig mobileConfig, final MacOsWebclip tmpWebclip,
            final String tmpWebclipIcon) {
        this.mobileConfig = mobileConfig;
        this.tmpWebclip = tmpWebclip;
        this.tmpWebclipIcon = tmpWebclipIcon;
    }

    /**
     * Defaults of a new web clip: removable, not full screen.
     */
    public void init() {
        // Clearing the icon keeps one from an earlier edit out of the new web clip.
        tmpWebclip.setIsRemovable(true);
        tmpWebclip.setFullScreen(false);
        tmpWebclipIcon = null;
    }

    /**
     * Keeps an uploaded icon; an empty upload leaves the previous icon.
     */
    public void handleIconUpload(final FileUploadEvent event) {
        LOGGER.debug("handleIconUpload()");
        // A missing or zero-byte upload returns early, so the icon already held is kept rather
        // than replaced by an empty one.
        if (event.getFile() == null || event.getFile().getSize() == 0) {
            return;
        }
        // The raw bytes become Base64 text, where every 3 bytes give 4 characters; a 3000-byte
        // image is held as 4000 characters until save.
        tmpWebclipIcon = Base64.encodeBase64String(event.getFile().getContent());
    }

    /**
     * Handler for save button.
     *
     * @param modifyPayload true: modify existing payload, false: add new payload
     */
    public void onSave(final boolean modifyPayload) {
        LOGGER.debug("onSave()");

        // The payload display name always follows the label at save time and overwrites whatever
        // it held.
        tmpWebclip.setPayloadDisplayName(tmpWebclip.getLabel());
        tmpWebclip.setPrecomposed(true);
        // A failure to set the icon is only logged; the web clip is still saved.
        try {
            tmpWebclip.setIcon(tmpWebclipIcon);
        } catch (IOException e) {
            LOGGER.error("could not set webclip icon", e);
        }

        if (modifyPayload) {
            final List<MacOsWebclip> webclipList = mobileConfig.getWebclips();
            for (int i = 0; i < webclipList.size(); i++) {
                // Entries are matched by payload UUID, and each entry needs one since equals is
                // called on it. Only the first match is replaced, and with no match the list is
                // left as it is.
                if (webclipList.get(i).getPayloadUUID().equals(tmpWebclip.getPayloadUUID())) {
                    webclipList.set(i, tmpWebclip);
                    break;
                }
            }
        } else {
            mobileConfig.addWebclip(tmpWebclip);
        }

        // Runs after the web clip is in the list. The list holds this same object, so the
        // description set here is the one stored.
        MacOsPolicyUtils.setDescriptionForWebclipConfig(tmpWebclip);

        mobileConfig.loadPayloads();
    }

    /**
     * @param mobileConfig The mobile configuration
     * @param payloadUuid  The uuid of the payload to be removed
     */
    public static void removeWebclip(final MacOsMobileConfig mobileConfig, final String payloadUuid) {
        // The return right after the removal ends the loop over the list that was just changed. An
        // unknown UUID changes nothing.
        for (MacOsWebclip webclip : mobileConfig.getWebclips()) {
            if (webclip.getPayloadUUID().equals(payloadUuid)) {
                mobileConfig.removeWebclip(webclip);
                return;
            }
        }
    }

    public MacOsWebclip getTmpWebclip() {
        return tmpWebclip;
    }

    public void setTmpWebclip(MacOsWebclip tmpWebclip) {
        this.tmpWebclip = tmpWebclip;
    }

    public String getTmpWebclipIcon() {
        return tmpWebclipIcon;
    }

    public void setTmpWebclipIcon(String tmpWebclipIcon) {
        this.tmpWebclipIcon = tmpWebclipIcon;
    }
}
