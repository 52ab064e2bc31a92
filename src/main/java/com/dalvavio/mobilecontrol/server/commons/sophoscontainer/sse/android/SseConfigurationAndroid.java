/*
 * Holds Android settings added to the inherited configuration as Jackson-bound fields: unknown
 * JSON keys are skipped when reading, and null-valued fields are dropped when writing.
 */
package com.dalvavio.mobilecontrol.server.commons.sophoscontainer.sse.android;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.dalvavio.mobilecontrol.server.commons.sophoscontainer.sse.SseConfiguration;

@JsonIgnoreProperties (ignoreUnknown = true)
@JsonInclude (JsonInclude.Include.NON_NULL)
public class SseConfigurationAndroid extends SseConfiguration {

    // A primitive boolean is never null, so this key is always written, as false when it was never
    // set or was absent from the input; encryptionUsage behaves the same way.
    @JsonProperty(value = "allowExternalViewers", required = false)
    protected boolean allowExternalViewers;
    // Stays null until it is set or read from JSON, and while null its key is absent from the
    // output.
    @JsonProperty(value = "allowSharing", required = false)
    protected AllowSharingState allowSharing;
    @JsonProperty(value = "encryptionUsage", required = false)
    protected boolean encryptionUsage;
    // Held as text rather than a boolean, and nothing here checks its value; the same is true of
    // exportContactsCompanyToDevice.
    @JsonProperty(value = "allowScreenshots", required = false)
    protected String allowScreenshots;
    @JsonProperty (value = "exportContactsCompanyToDevice", required = false)
    protected String exportContactsCompanyToDevice;

    public boolean isAllowExternalViewers() {
        return allowExternalViewers;
    }

    public void setAllowExternalViewers(boolean allowExternalViewers) {
        this.allowExternalViewers = allowExternalViewers;
    }

    public AllowSharingState getAllowSharing() {
        return allowSharing;
    }

    public void setAllowSharing(AllowSharingState allowSharing) {
        this.allowSharing = allowSharing;
    }

    public boolean isEncryptionUsage() {
        return encryptionUsage;
    }

    public void setEncryptionUsage(boolean encryptionUsage) {
        this.encryptionUsage = encryptionUsage;
    }

    public String getAllowScreenshots() {
        return allowScreenshots;
    }

    public void setAllowScreenshots(String allowScreenshots) {
        this.allowScreenshots = allowScreenshots;
    }

    public String getExportContactsCompanyToDevice () {
        return exportContactsCompanyToDevice;
    }

    public void setExportContactsCompanyToDevice (String exportContactsCompanyToDevice) {
        this.exportContactsCompanyToDevice = exportContactsCompanyToDevice;
    }
}
