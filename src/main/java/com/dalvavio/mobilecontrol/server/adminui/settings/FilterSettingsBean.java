package com.dalvavio.mobilecontrol.server.adminui.settings;

import com.dalvavio.mobilecontrol.server.commons.tools.filter.DeviceFilterSettings;
import com.dalvavio.mobilecontrol.server.commons.tools.filter.GlobalFilterSettings;

import java.io.Serializable;

import javax.annotation.PostConstruct;
import javax.enterprise.context.SessionScoped;
import javax.inject.Named;

/**
 * Session scoped, so a user's filters last across requests in the session; Serializable lets the
 * session be stored.
 */
@SessionScoped
@Named("filterSettingsBean")
public class FilterSettingsBean implements Serializable {

    private static final long serialVersionUID = -5597013740798412544L;

    /**
     * The fields are volatile because several requests in the same session may read them at the
     * same time.
     */
    private volatile DeviceFilterSettings deviceFilterSettings;
    /**
     * Starts as false rather than null, so callers can unbox it safely until someone sets null.
     */
    private volatile Boolean deviceFilterActive = false;
    private volatile String deviceFilterFormerPage;
    private volatile GlobalFilterSettings globalFilterSettings;

    @PostConstruct
    private void init() {
        // Global settings always start non-null; device settings stay null until set.
        setGlobalFilterSettings(new GlobalFilterSettings());
    }

    /**
     * Filter settings for the device view
     *
     * @return filter settings
     */
    public DeviceFilterSettings getDeviceFilterSettings() {
        return deviceFilterSettings;
    }

    /**
     * Filter settings for the device view
     *
     * @param deviceFilterSettings
     *            filter settings
     */
    public void setDeviceFilterSettings(DeviceFilterSettings deviceFilterSettings) {
        this.deviceFilterSettings = deviceFilterSettings;
    }

    /**
     * Filter for device view active
     *
     * @return true if active
     */
    public Boolean getDeviceFilterActive() {
        return deviceFilterActive;
    }

    /**
     * Filter for device view active
     *
     * @param deviceFilterActive
     *            true if active
     */
    public void setDeviceFilterActive(Boolean deviceFilterActive) {
        this.deviceFilterActive = deviceFilterActive;
    }

    /**
     * @return the globalFilterSettings
     */
    public GlobalFilterSettings getGlobalFilterSettings() {
        return globalFilterSettings;
    }

    /**
     * @param globalFilterSettings
     *            the globalFilterSettings to set
     */
    public void setGlobalFilterSettings(GlobalFilterSettings globalFilterSettings) {
        this.globalFilterSettings = globalFilterSettings;
    }

    public String getDeviceFilterFormerPage() {
        return deviceFilterFormerPage;
    }

    public void setDeviceFilterFormerPage(final String deviceFilterFormerPage) {
        this.deviceFilterFormerPage = deviceFilterFormerPage;
    }
}
