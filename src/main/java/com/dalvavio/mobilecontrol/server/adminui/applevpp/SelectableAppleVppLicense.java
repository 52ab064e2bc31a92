/*
 * Mutable holder for one VPP license row in a selectable list. adamId and pricingParam identify
 * the license, app links the matching App, and inUse and irrevocable are flags that callers set.
 * Only getters and setters are present, so nothing is derived, checked or defaulted beyond Java's
 * null and false.
 */
package com.dalvavio.mobilecontrol.server.adminui.applevpp;

import com.dalvavio.mobilecontrol.server.commons.managedobject.app.App;

public class SelectableAppleVppLicense {
    private String adamId;
    private String pricingParam;

    private App app;
    private boolean inUse;
    private boolean irrevocable;

    public App getApp() {
        return app;
    }

    public void setApp(App app) {
        this.app = app;
    }

    public boolean isInUse() {
        return inUse;
    }

    public void setInUse(boolean inUse) {
        this.inUse = inUse;
    }

    public String getAdamId() {
        return adamId;
    }

    public void setAdamId(String adamId) {
        this.adamId = adamId;
    }

    public String getPricingParam() {
        return pricingParam;
    }

    public void setPricingParam(String pricingParam) {
        this.pricingParam = pricingParam;
    }

    public boolean isIrrevocable() {
        return irrevocable;
    }

    public void setIrrevocable(boolean irrevocable) {
        this.irrevocable = irrevocable;
    }
}
