package com.dalvavio.mobilecontrol.server.adminui.profiles.macos.payloads;

import com.dalvavio.mobilecontrol.server.adminui.profiles.macos.MacOsPolicyUtils;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.macosmobileconfig.MacOsCalDAV;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.macosmobileconfig.MacOsMobileConfig;

import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.jboss.logging.Logger;

/**
 * This class represents a CalDAV payload
 */
public class CalDavPayload {
    private static final Logger LOGGER = Logger.getLogger(CalDavPayload.class);

    protected MacOsMobileConfig mobileConfig;
    protected MacOsCalDAV tmpCalDAV;
    protected String calDAVProxyPort;

    /**
     * This class represents a CalDAV payload
     *
     * @param tmpCalDav a dest object. result of CalDAV will store in it
     */
    public CalDavPayload(MacOsMobileConfig mobileConfig, MacOsCalDAV tmpCalDav) {
        this.mobileConfig = mobileConfig;
        this.tmpCalDAV = tmpCalDav;
    }

    /**
     * Init a default CalDAV payload with username fixed
     */
    public void initDefault() {
        // The placeholder username is written literally and is not resolved here.
        tmpCalDAV.setUsername("%_EMAILADDRESS_%");
        tmpCalDAV.setUseSSL(true);
        // Clearing the port text means a new payload keeps whatever port its CalDAV object already
        // has.
        calDAVProxyPort = null;
    }

    /**
     * Prepare for editing an existing CalDAV payload
     */
    public void prepareEdit() {
        calDAVProxyPort = null;
        if (tmpCalDAV.getPort() != null) {
            // The port is held as text for editing; a null port leaves the field empty.
            calDAVProxyPort = String.valueOf(tmpCalDAV.getPort());
        }
    }

    /**
     * Save CalDAV payload
     *
     * @param modifyPayload flag, signals whether the current CalDAV payload should be modified
     */
    public void onSave(boolean modifyPayload) {
        LOGGER.debug("onSave()");
        // A port text that does not parse gives null here, and the stored port is left unchanged
        // rather than cleared.
        Integer proxyPort = MacOsPolicyUtils.getIntegerOrNull(calDAVProxyPort);
        if (proxyPort != null) {
            tmpCalDAV.setPort(Integer.parseInt(calDAVProxyPort));
        }

        // Edit mode replaces the first entry with a matching payload UUID; with no match nothing
        // is saved.
        if (modifyPayload) {
            List<MacOsCalDAV> caldaVList = mobileConfig.getCalDAVs();
            for (int i = 0; i < caldaVList.size(); i++) {
                if (caldaVList.get(i).getPayloadUUID().equals(tmpCalDAV.getPayloadUUID())) {
                    caldaVList.set(i, tmpCalDAV);
                    break;
                }
            }
        } else {
            mobileConfig.addCalDAV(tmpCalDAV);
        }
        MacOsPolicyUtils.setDescriptionForCalDAV(tmpCalDAV);

        // Payloads are reloaded after adding or replacing so the config reflects the change.
        mobileConfig.loadPayloads();
    }

    /**
     * Removes a CalDAV payload
     *
     * @param calDavPayloadUuid UUID of the CalDAV payload to remove
     */
    public static void removeCalDAV(MacOsMobileConfig mobileConfig, String calDavPayloadUuid) {
        // If no UUID matches, the index ends equal to the list size and the get below throws.
        int calDAVToRemove = 0;
        for (MacOsCalDAV calDAV : mobileConfig.getCalDAVs()) {
            if (calDAV.getPayloadUUID().equals(calDavPayloadUuid)) {
                break;
            }
            calDAVToRemove++;
        }
        // The empty check keeps an empty list from hitting get(0).
        if (CollectionUtils.isNotEmpty(mobileConfig.getCalDAVs())) {
            mobileConfig.removeCalDAV(mobileConfig.getCalDAVs().get(calDAVToRemove));
        }
    }

    public MacOsCalDAV getTmpCalDav() {
        return tmpCalDAV;
    }

    public void setTmpCalDAV(MacOsCalDAV tmpCalDAV) {
        this.tmpCalDAV = tmpCalDAV;
    }

    public String getCalDAVProxyPort() {
        return calDAVProxyPort;
    }

    public void setCalDAVProxyPort(String calDAVProxyPort) {
        this.calDAVProxyPort = calDAVProxyPort;
    }

    public MacOsCalDAV getTmpCalDAV() {
        return tmpCalDAV;
    }
}
