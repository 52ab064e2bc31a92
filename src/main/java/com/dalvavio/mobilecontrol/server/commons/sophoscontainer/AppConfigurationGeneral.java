/*
 * Describes the general section of an app configuration: password rules, offline access limits,
 * geo, time and Wi-Fi fencing, and a jailbreak-or-root switch, each as a Jackson-mapped nested
 * bean. The outer class only holds and exposes these parts and checks no values, so any validation
 * happens where the object is used. Every class here skips unknown keys on read and omits null
 * members on write. Each has a no-arg constructor and setters so Jackson can build it, plus an
 * all-field constructor for building it in code. The nested classes are static, which Jackson
 * needs in order to instantiate them without an outer instance.
 */
package com.dalvavio.mobilecontrol.server.commons.sophoscontainer;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonRootName;

import java.util.List;

@JsonIgnoreProperties(
        ignoreUnknown = true
)
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonRootName(value = "general")
public class AppConfigurationGeneral {
    /**
     * Jackson enforces required only for creator parameters, and these are plain fields, so JSON
     * without a required key still reads, and a null value is simply omitted on write.
     */
    @JsonProperty(value = "passwordRules", required = true)
    private PasswordRules passwordRules;
    @JsonProperty(value = "offlineAccessRules", required = true)
    private OfflineAccessRules offlineAccessRules;
    /**
     * Both fencing lists follow NON_NULL: an empty list is written as [] and a null one is left
     * out.
     */
    @JsonProperty(value = "geoFencing", required = true)
    private List<GeoFencingData> geoFencing;
    @JsonProperty(value = "timeFencing", required = true)
    private List<TimeFencingData> timeFencing;
    @JsonProperty(value = "wifiFencing", required = true)
    private WifiFencingData wifiFencing;
    @JsonProperty(value = "jailbreakOrRoot", required = true)
    private JailbreakOrRoot jailbreakOrRoot;

    /**
     * Jackson calls this and then fills the fields, so every member starts out null.
     */
    public AppConfigurationGeneral() {
    }

    /**
     * Each argument is stored as given, lists included, so later changes to a passed list show up
     * in this object.
     */
    public AppConfigurationGeneral(PasswordRules passwordRules,
                                   OfflineAccessRules offlineAccessRules,
                                   List<GeoFencingData> geoFencing,
                                   List<TimeFencingData> timeFencing,
                                   WifiFencingData wifiFencing,
                                   JailbreakOrRoot jailbreakOrRoot) {
        this.passwordRules = passwordRules;
        this.offlineAccessRules = offlineAccessRules;
        this.geoFencing = geoFencing;
        this.timeFencing = timeFencing;
        this.wifiFencing = wifiFencing;
        this.jailbreakOrRoot = jailbreakOrRoot;
    }

    public PasswordRules getPasswordRules() {
        return passwordRules;
    }

    public void setPasswordRules(PasswordRules passwordRules) {
        this.passwordRules = passwordRules;
    }

    public OfflineAccessRules getOfflineAccessRules() {
        return offlineAccessRules;
    }

    public void setOfflineAccessRules(OfflineAccessRules offlineAccessRules) {
        this.offlineAccessRules = offlineAccessRules;
    }

    public List<GeoFencingData> getGeoFencing() {
        return geoFencing;
    }

    public void setGeoFencing(List<GeoFencingData> geoFencing) {
        this.geoFencing = geoFencing;
    }

    public List<TimeFencingData> getTimeFencing() {
        return timeFencing;
    }

    public void setTimeFencing(List<TimeFencingData> timeFencing) {
        this.timeFencing = timeFencing;
    }

    public WifiFencingData getWifiFencing() {
        return wifiFencing;
    }

    public void setWifiFencing(WifiFencingData wifiFencing) {
        this.wifiFencing = wifiFencing;
    }

    public JailbreakOrRoot getJailbreakOrRoot() {
        return jailbreakOrRoot;
    }

    public void setJailbreakOrRoot(JailbreakOrRoot jailbreakOrRoot) {
        this.jailbreakOrRoot = jailbreakOrRoot;
    }

    @JsonIgnoreProperties(
            ignoreUnknown = true
    )
    @JsonInclude(JsonInclude.Include.NON_NULL)
    public static class PasswordRules {
        @JsonProperty(value = "pin", required = false)
        private Boolean pin;
        @JsonProperty(value = "minimumLength", required = false)
        private Integer minimumLength;
        @JsonProperty(value = "gracePeriod", required = false)
        private Integer gracePeriod;
        @JsonProperty(value = "failedLoginsUntilLock", required = false)
        private Integer failedLoginsUntilLock;
        @JsonProperty(value = "age", required = false)
        private Integer age;
        @JsonProperty(value = "allowFingerprint", required = false)
        private Boolean allowFingerprint;
        @JsonProperty(value = "lockOnDeviceLock", required = true)
        private Boolean lockOnDeviceLock;
        @JsonProperty(value = "hidePassword", required = false)
        private Boolean hidePassword;

        public PasswordRules() {
        }

        /**
         * hidePassword is a primitive boolean here and is boxed on assignment, so an object built
         * this way always writes hidePassword. The other arguments may be null and are then
         * omitted.
         */
        public PasswordRules(Boolean pin, Integer minimumLength, Integer gracePeriod, Integer failedLoginsUntilLock, Integer age, Boolean allowFingerprint, Boolean lockOnDeviceLock, boolean hidePassword) {
            this.pin = pin;
            this.minimumLength = minimumLength;
            this.gracePeriod = gracePeriod;
            this.failedLoginsUntilLock = failedLoginsUntilLock;
            this.age = age;
            this.allowFingerprint = allowFingerprint;
            this.lockOnDeviceLock = lockOnDeviceLock;
            this.hidePassword = hidePassword;
        }

        public Boolean getPin() {
            return pin;
        }

        public void setPin(Boolean pin) {
            this.pin = pin;
        }

        public Integer getMinimumLength() {
            return minimumLength;
        }

        public void setMinimumLength(Integer minimumLength) {
            this.minimumLength = minimumLength;
        }

        public Integer getGracePeriod() {
            return gracePeriod;
        }

        public void setGracePeriod(Integer gracePeriod) {
            this.gracePeriod = gracePeriod;
        }

        public Integer getFailedLoginsUntilLock() {
            return failedLoginsUntilLock;
        }

        public void setFailedLoginsUntilLock(Integer failedLoginsUntilLock) {
            this.failedLoginsUntilLock = failedLoginsUntilLock;
        }

        public Integer getAge() {
            return age;
        }

        public void setAge(Integer age) {
            this.age = age;
        }

        public Boolean getAllowFingerprint() {
            return allowFingerprint;
        }

        public void setAllowFingerprint(Boolean allowFingerprint) {
            this.allowFingerprint = allowFingerprint;
        }

        public Boolean getLockOnDeviceLock() {
            return lockOnDeviceLock;
        }

        public void setLockOnDeviceLock(Boolean lockOnDeviceLock) {
            this.lockOnDeviceLock = lockOnDeviceLock;
        }

        /**
         * Can still return null after the no-arg constructor or setHidePassword(null), unlike
         * objects built with the full constructor.
         */
        public Boolean getHidePassword() {
            return hidePassword;
        }

        public void setHidePassword(Boolean hidePassword) {
            this.hidePassword = hidePassword;
        }
    }

    @JsonIgnoreProperties(
            ignoreUnknown = true
    )
    @JsonInclude(JsonInclude.Include.NON_NULL)
    public static class OfflineAccessRules {
        @JsonProperty(value = "maxNoSyncMinutes", required = true)
        private Integer maxNoSyncMinutes;
        @JsonProperty(value = "maxNoSyncNumber", required = true)
        private Integer maxNoSyncNumber;

        public OfflineAccessRules() {
        }

        public OfflineAccessRules(Integer maxNoSyncMinutes, Integer maxNoSyncNumber) {
            this.maxNoSyncMinutes = maxNoSyncMinutes;
            this.maxNoSyncNumber = maxNoSyncNumber;
        }

        public Integer getMaxNoSyncMinutes() {
            return maxNoSyncMinutes;
        }

        public void setMaxNoSyncMinutes(Integer maxNoSyncMinutes) {
            this.maxNoSyncMinutes = maxNoSyncMinutes;
        }

        public Integer getMaxNoSyncNumber() {
            return maxNoSyncNumber;
        }

        public void setMaxNoSyncNumber(Integer maxNoSyncNumber) {
            this.maxNoSyncNumber = maxNoSyncNumber;
        }
    }

    @JsonIgnoreProperties(
            ignoreUnknown = true
    )
    @JsonInclude(JsonInclude.Include.NON_NULL)
    public static class GeoFencingData {
        @JsonProperty(value = "description", required = true)
        private String description;
        @JsonProperty(value = "latitude", required = true)
        private Double latitude;
        @JsonProperty(value = "longitude", required = true)
        private Double longitude;
        @JsonProperty(value = "radius", required = true)
        private Integer radius;

        public GeoFencingData() {
        }

        public GeoFencingData(String description, Double latitude, Double longitude, Integer radius) {
            this.description = description;
            this.latitude = latitude;
            this.longitude = longitude;
            this.radius = radius;
        }

        public String getDescription() {
            return description;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public Double getLatitude() {
            return latitude;
        }

        public void setLatitude(Double latitude) {
            this.latitude = latitude;
        }

        public Double getLongitude() {
            return longitude;
        }

        public void setLongitude(Double longitude) {
            this.longitude = longitude;
        }

        public Integer getRadius() {
            return radius;
        }

        public void setRadius(Integer radius) {
            this.radius = radius;
        }
    }

    @JsonIgnoreProperties(
            ignoreUnknown = true
    )
    @JsonInclude(JsonInclude.Include.NON_NULL)
    public static class TimeFencingData {
        @JsonProperty(value = "beginTime", required = true)
        private String beginTime;
        @JsonProperty(value = "endTime", required = true)
        private String endTime;
        /**
         * Because the days form a list, several days share one begin and end time within a single
         * entry.
         */
        @JsonProperty(value = "dayOfWeek", required = true)
        private List<String> dayOfWeek;

        public TimeFencingData() {
        }

        /**
         * The dayOfWeek list is stored by reference, not copied.
         */
        public TimeFencingData(String beginTime, String endTime, List<String> dayOfWeek) {
            this.beginTime = beginTime;
            this.endTime = endTime;
            this.dayOfWeek = dayOfWeek;
        }

        public String getBeginTime() {
            return beginTime;
        }

        public void setBeginTime(String beginTime) {
            this.beginTime = beginTime;
        }

        public String getEndTime() {
            return endTime;
        }

        public void setEndTime(String endTime) {
            this.endTime = endTime;
        }

        public List<String> getDayOfWeek() {
            return dayOfWeek;
        }

        public void setDayOfWeek(List<String> dayOfWeek) {
            this.dayOfWeek = dayOfWeek;
        }
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    @JsonInclude(JsonInclude.Include.NON_NULL)
    public static class WifiFencingData {
        @JsonProperty(value = "required", required = true)
        private Boolean required;
        /**
         * Each network is its own object with an ssid key, so the JSON is a list of {"ssid": ...}
         * objects rather than bare strings.
         */
        @JsonProperty(value = "companyNetworks", required = true)
        private List<WifiFencingNetwork> companyNetworks;

        public WifiFencingData() {
        }

        public WifiFencingData(Boolean required, List<WifiFencingNetwork> companyNetworks) {
            this.required = required;
            this.companyNetworks = companyNetworks;
        }

        public Boolean getRequired() {
            return required;
        }

        public void setRequired(Boolean required) {
            this.required = required;
        }

        public List<WifiFencingNetwork> getCompanyNetworks() {
            return companyNetworks;
        }

        public void setCompanyNetworks(List<WifiFencingNetwork> companyNetworks) {
            this.companyNetworks = companyNetworks;
        }
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    @JsonInclude(JsonInclude.Include.NON_NULL)
    public static class WifiFencingNetwork {
        @JsonProperty(value = "ssid", required = true)
        private String ssid;

        public WifiFencingNetwork() {
        }

        public WifiFencingNetwork(String ssid) {
            this.ssid = ssid;
        }

        public String getSsid() {
            return ssid;
        }

        public void setSsid(String ssid) {
            this.ssid = ssid;
        }
    }

    @JsonIgnoreProperties(
            ignoreUnknown = true
    )
    @JsonInclude(JsonInclude.Include.NON_NULL)
    public static class JailbreakOrRoot {
        @JsonProperty(value = "allowed", required = true)
        private Boolean allowed;

        public JailbreakOrRoot() {
        }

        public JailbreakOrRoot(Boolean allowed) {
            this.allowed = allowed;
        }

        /**
         * Returns null when the key was absent, so callers must handle null rather than unboxing.
         */
        public Boolean getAllowed() {
            return allowed;
        }

        public void setAllowed(Boolean allowed) {
            this.allowed = allowed;
        }
    }
}
