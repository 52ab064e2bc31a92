/*
 * Jackson binding for the app-data block of a status request. The Android, iOS and Windows Phone
 * subclasses pick the push information type, and the StatusRequestJson subclasses in this package
 * each bind one of them as their app data. Unknown keys are skipped on read, and each list key is
 * optional.
 */
package com.dalvavio.mobilecontrol.server.clientapi.backend.app.v3.smc.status.json;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonInclude.Include;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.dalvavio.mobilecontrol.server.clientapi.backend.app.v3.status.json.AppDataJson;
import com.dalvavio.mobilecontrol.server.clientapi.backend.app.v3.status.json.PushInformationJson;

import java.util.List;

/**
 * App data reported by a device, adding its installed apps, certificates, profiles and Dalvavio apps
 * to the base fields. The platform subclasses fix the push information type.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class SmcAppDataJson<PUSHINFORMATIONTYPE extends PushInformationJson> extends AppDataJson<PUSHINFORMATIONTYPE> {
    
    /**
     * A null list leaves the key out on write, while an empty list is still written as []; the
     * three lists below follow the same rule.
     */
    @JsonProperty(value = "installed_apps", required = false)
    @JsonInclude(Include.NON_NULL)
    private List<InstalledAppJson> installedApps;

    @JsonProperty(value = "installed_certs", required = false)
    @JsonInclude(Include.NON_NULL)
    private List<InstalledCertificateJson> installedCertificates;

    @JsonProperty(value = "installed_profiles", required = false)
    @JsonInclude(Include.NON_NULL)
    private List<InstalledProfileJson> installedProfiles;

    /**
     * Elements are written as the enum's wire names through jsonValue, so SMSEC appears as "smsec"
     * in the array.
     */
    @JsonProperty(value = "installed_dalvavio_apps", required = false)
    @JsonInclude(Include.NON_NULL)
    private List<InstalledDalvavioApp> installedDalvavioApps;

    public List<InstalledAppJson> getInstalledApps() {
        return installedApps;
    }

    public void setInstalledApps(List<InstalledAppJson> installedApps) {
        this.installedApps = installedApps;
    }

    public List<InstalledCertificateJson> getInstalledCertificates() {
        return installedCertificates;
    }

    public void setInstalledCertificates(List<InstalledCertificateJson> installedCertificates) {
        this.installedCertificates = installedCertificates;
    }

    public List<InstalledProfileJson> getInstalledProfiles() {
        return installedProfiles;
    }

    public void setInstalledProfiles(List<InstalledProfileJson> installedProfiles) {
        this.installedProfiles = installedProfiles;
    }

    public List<InstalledDalvavioApp> getInstalledDalvavioApps() {
        return installedDalvavioApps;
    }

    public void setInstalledDalvavioApps(List<InstalledDalvavioApp> installedDalvavioApps) {
        this.installedDalvavioApps = installedDalvavioApps;
    }

    /**
     * Prints only the four lists declared here and none of the base class fields; a null list
     * prints as "null", giving for example "SmcAppDataJson [installedApps=null, ...]".
     */
    @Override
    public String toString() {
        return "SmcAppDataJson ["
                + ("installedApps=") + installedApps
                + (", installedCertificates=") + installedCertificates
                + (", installedProfiles=") + installedProfiles
                + (", installedDalvavioApps=") + installedDalvavioApps
                + "]";
    }

}
