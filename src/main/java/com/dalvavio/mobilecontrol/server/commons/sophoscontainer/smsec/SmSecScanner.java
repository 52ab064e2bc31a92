/*
 * Describes the smsec scanner section: the online scan mode, a set of scan flags, three nested
 * settings objects (scheduled scan, PUA detection, LRA detection) and an allow list of apps. The
 * no-arg constructor fills in a complete default configuration, and Jackson then overwrites
 * whatever the JSON supplies. The full constructor takes every value explicitly. The nested static
 * classes are plain Jackson beans with no defaults of their own.
 */
package com.dalvavio.mobilecontrol.server.commons.sophoscontainer.smsec;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonRootName;
import com.dalvavio.mobilecontrol.server.commons.sophoscontainer.ConfigurationAction;

import java.util.ArrayList;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonRootName("scanner")
public class SmSecScanner {

    /**
     * The only online scan mode value defined here; the no-arg constructor uses it as the default.
     */
    public final static String SMSEC_ONLINE_SCAN_MODE_NOTONROAMING = "notOnRoaming";

    /**
     * Free-form string that is stored and written without validation against known modes.
     */
    @JsonProperty(value = "onlineScanMode", required = true)
    protected String onlineScanMode;

    @JsonProperty(value = "scanSystemApps", required = true)
    protected Boolean scanSystemApps;

    @JsonProperty(value = "scanSdcard", required = true )
    protected Boolean  scanSdcard;

    @JsonProperty(value = "monitorSdcard", required = true )
    protected Boolean  monitorSdcard;

    @JsonProperty(value = "scanNotification", required = true )
    protected Boolean  scanNotification;

    @JsonProperty(value = "scheduledScan", required = true )
    protected ScheduledScan scheduledScan;

    @JsonProperty(value = "puaDetection", required = true )
    protected PuaDetection puaDetection;

    @JsonProperty(value = "lraDetection", required = true )
    protected LraDetection lraDetection;

    @JsonProperty(value = "allowList", required = true )
    protected List< SmSecAllowListEntry > allowList;

    /**
     * Defaults: mode notOnRoaming, system apps and SD card not scanned, SD card monitored,
     * notification scanning on. Because Jackson calls this constructor before applying JSON, any
     * key the payload leaves out keeps its value from here.
     */
    public SmSecScanner() {
        onlineScanMode = SMSEC_ONLINE_SCAN_MODE_NOTONROAMING;
        scanSystemApps = false;
        scanSdcard = false;
        monitorSdcard = true;
        scanNotification = true;
        // Scheduled scanning is enabled by default, with the interval -24 stored exactly as given.
        scheduledScan = new ScheduledScan( true, -24 );
        // PUA detection is enabled by default, with allowable set to false.
        puaDetection = new PuaDetection(true, false);
        // LRA detection is enabled by default, with its action set to allow.
        lraDetection = new LraDetection(true, ConfigurationAction.allow);
        // Starts as an empty mutable list rather than null, so NON_NULL still writes "allowList":
        // [] and callers can add entries directly.
        allowList = new ArrayList<>();
    }

    /**
     * Stores every argument exactly as given, with no defaults applied to nulls and no copying.
     * The caller's allowList is shared with this object.
     */
    public SmSecScanner(String onlineScanMode
            , Boolean scanSystemApps
            , Boolean scanSdcard
            , Boolean monitorSdcard
            , Boolean scanNotification
            , ScheduledScan scheduledScan
            , PuaDetection puaDetection
            , LraDetection lraDetection
            , List< SmSecAllowListEntry > allowList) {
        this.onlineScanMode = onlineScanMode;
        this.scanSystemApps = scanSystemApps;
        this.scanSdcard = scanSdcard;
        this.monitorSdcard = monitorSdcard;
        this.scanNotification = scanNotification;
        this.scheduledScan = scheduledScan;
        this.puaDetection = puaDetection;
        this.lraDetection = lraDetection;
        this.allowList = allowList;
    }

    public Boolean getScanSystemApps() {
        return scanSystemApps;
    }
    public void setScanSystemApps(Boolean scanSystemApps) {
        this.scanSystemApps = scanSystemApps;
    }
    public Boolean getScanSdcard() {
        return scanSdcard;
    }
    public void setScanSdcard(Boolean scanSdcard) {
        this.scanSdcard = scanSdcard;
    }
    public Boolean getMonitorSdcard() {
        return monitorSdcard;
    }
    public void setMonitorSdcard(Boolean monitorSdcard) {
        this.monitorSdcard = monitorSdcard;
    }
    public Boolean getScanNotification() {
        return scanNotification;
    }
    public void setScanNotification(Boolean scanNotification) {
        this.scanNotification = scanNotification;
    }
    public ScheduledScan getScheduledScan() {
        return scheduledScan;
    }
    public void setScheduledScan(ScheduledScan scheduledScan) {
        this.scheduledScan = scheduledScan;
    }
    public PuaDetection getPuaDetection() {
        return puaDetection;
    }
    public void setPuaDetection(PuaDetection puaDetection) {
        this.puaDetection = puaDetection;
    }
    public LraDetection getLraDetection() {
        return lraDetection;
    }
    public void setLraDetection(LraDetection lraDetection) {
        this.lraDetection = lraDetection;
    }

    /**
     * Returns the live list, so adding or removing entries through it changes this scanner's
     * configuration.
     */
    public List<SmSecAllowListEntry> getAllowList() {
        return allowList;
    }

    /**
     * Keeps the caller's list reference instead of copying it; passing null removes the key from
     * the written JSON.
     */
    public void setAllowList(List<SmSecAllowListEntry> allowList) {
        this.allowList = allowList;
    }

    /**
     * Scheduled-scan settings. The no-arg constructor leaves both fields null, so defaults come
     * only from the enclosing scanner's constructor.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    @JsonInclude(JsonInclude.Include.NON_NULL)
    public static class ScheduledScan {

        @JsonProperty(value="enabled", required = true)
        private Boolean enabled;

        /**
         * An Integer, not an int, so an absent value stays null and is dropped on write rather
         * than becoming 0.
         */
        @JsonProperty(value="interval", required = true)
        private Integer interval;

        public ScheduledScan() {}

        public ScheduledScan(Boolean enabled, Integer interval) {
            this.enabled = enabled;
            this.interval = interval;
        }

        public Boolean getEnabled() {
            return enabled;
        }

        public void setEnabled(Boolean enabled) {
            this.enabled = enabled;
        }

        public Integer getInterval() {
            return interval;
        }

        public void setInterval(Integer interval) {
            this.interval = interval;
        }
    }

    /**
     * PUA detection settings: enabled plus allowable. Both fields stay null when built through the
     * no-arg constructor.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    @JsonInclude(JsonInclude.Include.NON_NULL)
    public static class PuaDetection {

        @JsonProperty(value="enabled", required = true)
        private Boolean enabled;

        @JsonProperty(value="allowable", required = true)
        private Boolean allowable;

        public PuaDetection() {}

        public PuaDetection(Boolean enabled, Boolean allowable) {
            this.enabled = enabled;
            this.allowable = allowable;
        }

        public Boolean getEnabled() {
            return enabled;
        }

        public void setEnabled(Boolean enabled) {
            this.enabled = enabled;
        }

        public Boolean getAllowable() {
            return allowable;
        }

        public void setAllowable(Boolean allowable) {
            this.allowable = allowable;
        }
    }

    /**
     * LRA detection settings, pairing an enabled flag with a ConfigurationAction. Fields are null
     * unless they are set.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    @JsonInclude(JsonInclude.Include.NON_NULL)
    public static class LraDetection {

        @JsonProperty(value="enabled", required = true)
        private Boolean enabled;

        @JsonProperty(value="action", required = true)
        private ConfigurationAction action;

        public LraDetection() {}

        public LraDetection(Boolean enabled, ConfigurationAction action) {
            this.enabled = enabled;
            this.action = action;
        }

        public Boolean getEnabled() {
            return enabled;
        }

        public void setEnabled(Boolean enabled) {
            this.enabled = enabled;
        }

        public ConfigurationAction getAction() {
            return action;
        }

        public void setAction(ConfigurationAction action) {
            this.action = action;
        }
    }

    /**
     * One allow-list entry that names an app by display name and by identifier. Nothing here
     * checks that either value is present or unique.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    @JsonInclude(JsonInclude.Include.NON_NULL)
    public static class SmSecAllowListEntry {

        @JsonProperty(value="appName", required = true )
        private String appName;

        @JsonProperty(value = "appId", required = true)
        private String appId;

        public SmSecAllowListEntry() {}

        public SmSecAllowListEntry(String appName, String appId) {
            this.appName = appName;
            this.appId = appId;
        }

        public String getAppName() {
            return appName;
        }

        public void setAppName(String appName) {
            this.appName = appName;
        }

        public String getAppId() {
            return appId;
        }

        public void setAppId(String appId) {
            this.appId = appId;
        }
    }

    /**
     * Returns the raw mode string, which holds the notOnRoaming default unless it has been set.
     */
    public String getOnlineScanMode() {
        return onlineScanMode;
    }

    public void setOnlineScanMode(String onlineScanMode) {
        this.onlineScanMode = onlineScanMode;
    }
}
