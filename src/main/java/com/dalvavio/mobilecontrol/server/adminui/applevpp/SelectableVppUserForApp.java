/*
 * Wraps one AppleVppUser as a row for choosing which users should hold a license for one app, and
 * keeps that user's license list alongside. The constructor derives the starting selection state
 * from those licenses; after that, selected can change through its setter while selectable stays
 * as computed. The name and contact getters read straight through to the wrapped user on each
 * call.
 */
package com.dalvavio.mobilecontrol.server.adminui.applevpp;

import com.dalvavio.mobilecontrol.server.commons.applevpp.AppleVppUser;
import com.dalvavio.mobilecontrol.server.commons.applevpp.dbcache.VppLicense;

import java.io.Serializable;
import java.util.List;

public class SelectableVppUserForApp implements Serializable {
    private static final long serialVersionUID = 2795405188245922400L;

    private AppleVppUser appleVppUser;
    private List<VppLicense> licenses;
    private boolean selected;
    private boolean selectable;

    /**
     * Scans the user's licenses in order and stops at the first whose adamId equals the given one.
     * A match preselects the row, and the row stays selectable only if that license is not
     * irrevocable. Example: a matching irrevocable license gives selected=true and
     * selectable=false, while no match keeps selected=false and selectable=true. adamId must not
     * be null, because equals is called on it.
     */
    public SelectableVppUserForApp(String adamId, AppleVppUser appleVppUser) {
        this.licenses = appleVppUser.getVppUser().getLicenses();
        this.appleVppUser = appleVppUser;
        this.selected = false;
        this.selectable = true;

        for (VppLicense lic : licenses) {
            if (adamId.equals(lic.getAdamId())) {
                selectable = !lic.isIrrevocable();
                selected = true;
                break;
            }
        }
    }

    public boolean isSelectable() {
        return selectable;
    }

    /**
     * Formats the user as "Last, First (email)". Any null part is printed as the text null by
     * string concatenation.
     */
    public String getName() {
        return appleVppUser.getUser().getLastName() + ", " + appleVppUser.getUser().getFirstName() + " (" + appleVppUser.getUser().getEmail() + ")";
    }

    public String getFirstName() {
        return appleVppUser.getUser().getFirstName();
    }

    public String getLastName() {
        return appleVppUser.getUser().getLastName();
    }

    public String getEmail() {
        return appleVppUser.getUser().getEmail();
    }

    public Long getUserId() {
        return appleVppUser.getUser().getUserId();
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public AppleVppUser getAppleVppUser() {
        return appleVppUser;
    }

    public void setAppleVppUser(AppleVppUser appleVppUser) {
        this.appleVppUser = appleVppUser;
    }

    public List<VppLicense> getLicenses() {
        return licenses;
    }

    public void setLicenses(List<VppLicense> licenses) {
        this.licenses = licenses;
    }
}
