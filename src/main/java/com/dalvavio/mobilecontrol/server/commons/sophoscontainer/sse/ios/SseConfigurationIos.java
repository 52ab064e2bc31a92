/*
 * Holds iOS settings on top of the inherited configuration for JSON binding with Jackson, and each
 * annotated field names its key on the wire. Text settings stay null until set and are left out of
 * the output while null. The primitive boolean flags are always written, as false when never set.
 * The two browser scheme fields start with fixed defaults and have only getters, so a value read
 * from JSON is the only shown way to replace them.
 */
package com.dalvavio.mobilecontrol.server.commons.sophoscontainer.sse.ios;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.dalvavio.mobilecontrol.server.commons.sophoscontainer.sse.SseConfiguration;

@JsonIgnoreProperties (ignoreUnknown = true)
@JsonInclude (JsonInclude.Include.NON_NULL)
public class SseConfigurationIos extends SseConfiguration {

    // Held as text rather than a boolean, as is callKitEnabled, and nothing here checks either
    // value.
    @JsonProperty(value = "useSafeTextFields", required = false)
    protected String useSafeTextFields;
    @JsonProperty (value = "callKitEnabled", required = false)
    protected String callKitEnabled;

    // There is no setter, so Jackson sets this annotated private field directly when the key is
    // present, and an absent key keeps this default; the HTTPS scheme below works the same way.
    @JsonProperty(value = "externalBrowserSchemeHTTP")
    private String externalBrowserSchemeHttp = "DalvavioBrowserHttp";

    @JsonProperty(value = "externalBrowserSchemeHTTPS")
    private String externalBrowserSchemeHttps = "DalvavioBrowserHttps";

    // The JSON key capitalises "List", unlike the field and its accessors, so the annotation's
    // spelling is the one read and written.
    @JsonProperty(value = "useSystemCAList")
    private boolean useSystemCAlist;

    @JsonProperty (value = "allowDefaultMailEncryption", required = false)
    private boolean allowDefaultMailEncryption;

    @JsonProperty (value = "allowDefaultMailSignature", required = false)
    private boolean allowDefaultMailSignature;

    @JsonProperty(value = "encryptionUsage", required = false)
    private boolean encryptionUsage;

    @JsonProperty (value = "signatureUsage", required = false)
    private boolean signatureUsage;

    public String getUseSafeTextFields() {
        return useSafeTextFields;
    }

    public void setUseSafeTextFields(String useSafeTextFields) {
        this.useSafeTextFields = useSafeTextFields;
    }

    public String getExternalBrowserSchemeHttp() {
        return externalBrowserSchemeHttp;
    }

    public String getExternalBrowserSchemeHttps() {
        return externalBrowserSchemeHttps;
    }

    public String getCallKitEnabled () {
        return callKitEnabled;
    }

    public void setCallKitEnabled (String callKitEnabled) {
        this.callKitEnabled = callKitEnabled;
    }

    public boolean isAllowDefaultMailEncryption () {
        return allowDefaultMailEncryption;
    }

    public void setAllowDefaultMailEncryption (boolean allowDefaultMailEncryption) {
        this.allowDefaultMailEncryption = allowDefaultMailEncryption;
    }

    public boolean isAllowDefaultMailSignature () {
        return allowDefaultMailSignature;
    }

    public void setAllowDefaultMailSignature (boolean allowDefaultMailSignature) {
        this.allowDefaultMailSignature = allowDefaultMailSignature;
    }

    public boolean isEncryptionUsage () {
        return encryptionUsage;
    }

    public void setEncryptionUsage (boolean encryptionUsage) {
        this.encryptionUsage = encryptionUsage;
    }

    public boolean isSignatureUsage () {
        return signatureUsage;
    }

    public void setSignatureUsage (boolean signatureUsage) {
        this.signatureUsage = signatureUsage;
    }

    public boolean isUseSystemCAlist() {
        return useSystemCAlist;
    }

    public void setUseSystemCAlist(boolean useSystemCAlist) {
        this.useSystemCAlist = useSystemCAlist;
    }
}
