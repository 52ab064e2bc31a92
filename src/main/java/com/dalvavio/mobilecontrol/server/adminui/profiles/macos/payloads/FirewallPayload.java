/*
 * Edits the firewall payload of a macOS profile. The form works on tmpFirewall, and onSave sets
 * its description through MacOsPolicyUtils before placing it in the shared MacOsMobileConfig. The
 * static removeFirewall clears the payload by setting it to null.
 */
package com.dalvavio.mobilecontrol.server.adminui.profiles.macos.payloads;

import com.dalvavio.mobilecontrol.server.adminui.profiles.macos.MacOsPolicyUtils;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.macosmobileconfig.MacOsFirewall;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.macosmobileconfig.MacOsMobileConfig;

import java.util.List;

import javax.faces.model.SelectItem;

import org.jboss.logging.Logger;

public class FirewallPayload {

    private static final Logger LOGGER = Logger.getLogger(FirewallPayload.class);

    protected MacOsMobileConfig mobileConfig;

    protected MacOsFirewall tmpFirewall;

    /**
     * App group choices supplied by the caller; the two selected ids below are held only for the
     * form, and onSave does not read them.
     */
    protected List<SelectItem> appGroups;

    private Long allowedAppGroupIdSelected;

    private Long forbiddenAppGroupIdSelected;

    public FirewallPayload(MacOsMobileConfig mobileConfig, MacOsFirewall tmpFirewall, List<SelectItem> appGroups) {
        this.mobileConfig = mobileConfig;
        this.tmpFirewall = tmpFirewall;
        this.appGroups = appGroups;
    }

    public void onSave() {
        LOGGER.debug("onSave()");

        // The description is set first, so the firewall handed to the config already carries it.
        MacOsPolicyUtils.setDescriptionForFirewall(this.tmpFirewall);

        this.mobileConfig.setFirewall(tmpFirewall);
    }

    public static void removeFirewall(MacOsMobileConfig mobileConfig) {
        // Removal takes no UUID because the config holds a single firewall.
        mobileConfig.setFirewall(null);
    }

    public MacOsFirewall getTmpFirewall() {
        return tmpFirewall;
    }

    public void setTmpFirewall(MacOsFirewall tmpFirewall) {
        this.tmpFirewall = tmpFirewall;
    }

    public List<SelectItem> getAppGroups() {
        return appGroups;
    }

    public void setAppGroups(List<SelectItem> appGroups) {
        this.appGroups = appGroups;
    }

    public Long getAllowedAppGroupIdSelected() {
        return allowedAppGroupIdSelected;
    }

    public void setAllowedAppGroupIdSelected(Long allowedAppGroupIdSelected) {
        this.allowedAppGroupIdSelected = allowedAppGroupIdSelected;
    }

    public Long getForbiddenAppGroupIdSelected() {
        return forbiddenAppGroupIdSelected;
    }

    public void setForbiddenAppGroupIdSelected(Long forbiddenAppGroupIdSelected) {
        this.forbiddenAppGroupIdSelected = forbiddenAppGroupIdSelected;
    }
}
