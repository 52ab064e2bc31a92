/*
 * Describes a Chrome client's platform: a build platform string plus two flags, one for ChromeOS
 * and one for enterprise management. Getter auto-detection is turned off, so Jackson maps the
 * annotated fields directly under their snake_case names. The nested Builder fills a single
 * instance through the same setters.
 */
package com.dalvavio.mobilecontrol.server.commons.chrome.security;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonAutoDetect(getterVisibility = JsonAutoDetect.Visibility.NONE, isGetterVisibility = JsonAutoDetect.Visibility.NONE)
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
public class ChromeDetails {

    @JsonProperty("build_platform")
    private String buildPlatform;

    /**
     * This flag is a primitive, so it is false when the JSON omits it, and NON_NULL never drops it
     * from the output.
     */
    @JsonProperty("chrome_os")
    private boolean chromeOs;

    @JsonProperty("gsuite_enterprise_managed")
    private boolean gsuiteEnterpriseManaged;

    public String getBuildPlatform() {
        return buildPlatform;
    }

    public void setBuildPlatform(String buildPlatform) {
        this.buildPlatform = buildPlatform;
    }

    public boolean isChromeOs() {
        return chromeOs;
    }

    public void setChromeOs(boolean chromeOs) {
        this.chromeOs = chromeOs;
    }

    public boolean isGsuiteEnterpriseManaged() {
        return gsuiteEnterpriseManaged;
    }

    public void setGsuiteEnterpriseManaged(boolean gsuiteEnterpriseManaged) {
        this.gsuiteEnterpriseManaged = gsuiteEnterpriseManaged;
    }

    @Override
    public String toString() {
        return "ChromeDetails [buildPlatform=" + buildPlatform + ", chromeOs=" + chromeOs + ", gsuiteEnterpriseManaged=" + gsuiteEnterpriseManaged
                + "]";
    }

    @JsonIgnore
    public static Builder createBuilder() {
        return new Builder();
    }

    /**
     * Each Builder owns one ChromeDetails created in its constructor. Calling build() more than
     * once returns that same instance, so setter calls made after build() still change the object
     * already returned.
     */
    public static class Builder {
        private ChromeDetails chromeDetails;

        public Builder() {
            chromeDetails = new ChromeDetails();
        }

        public Builder setBuildPlatform(String buildPlatform) {
            chromeDetails.setBuildPlatform(buildPlatform);
            return this;
        }

        public Builder setChromeOs(boolean chromeOs) {
            chromeDetails.setChromeOs(chromeOs);
            return this;
        }

        public Builder setGsuiteEnterpriseManaged(boolean gsuiteEnterpriseManaged) {
            chromeDetails.setGsuiteEnterpriseManaged(gsuiteEnterpriseManaged);
            return this;
        }

        public ChromeDetails build() {
            return chromeDetails;
        }
    }
}
