/*
 * Holds one app configuration as a Jackson-mapped bean: five section objects under the keys smsec,
 * general, sse, ssw and ssb, plus three lists for client certificates, root certificates and scep
 * entries. Each section type is a type parameter bounded by its base class, so a caller can bind
 * concrete subclasses and Jackson reads each key into that subtype. Fields are reached only
 * through plain getters and setters, with no validation or copying. Unknown keys are skipped on
 * read and null members are left out on write, so a partly filled object round-trips without empty
 * keys.
 */
package com.dalvavio.mobilecontrol.server.commons.sophoscontainer;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.dalvavio.mobilecontrol.server.commons.sophoscontainer.clientcertificates.ClientCertificate;
import com.dalvavio.mobilecontrol.server.commons.sophoscontainer.rootcertificates.RootCertificate;
import com.dalvavio.mobilecontrol.server.commons.sophoscontainer.scep.Scep;
import com.dalvavio.mobilecontrol.server.commons.sophoscontainer.smsec.SmSecConfiguration;
import com.dalvavio.mobilecontrol.server.commons.sophoscontainer.smsec.SmSecNetwork;
import com.dalvavio.mobilecontrol.server.commons.sophoscontainer.smsec.SmSecScanner;
import com.dalvavio.mobilecontrol.server.commons.sophoscontainer.smsec.SmSecSmsFiltering;
import com.dalvavio.mobilecontrol.server.commons.sophoscontainer.smsec.SmSecWebfiltering;
import com.dalvavio.mobilecontrol.server.commons.sophoscontainer.ssb.SsbConfiguration;
import com.dalvavio.mobilecontrol.server.commons.sophoscontainer.sse.SseConfiguration;
import com.dalvavio.mobilecontrol.server.commons.sophoscontainer.ssw.SswConfiguration;

import java.util.List;

/**
 * There are eight type parameters, one per section. The smsec bound is itself generic over its
 * SmSecScanner, SmSecWebfiltering, SmSecNetwork and SmSecSmsFiltering parts, so whoever binds
 * SMSECCONFIGURATIONTYPE also fixes those nested types.
 */
@JsonIgnoreProperties(
        ignoreUnknown = true
)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class AppConfiguration<SMSECCONFIGURATIONTYPE extends SmSecConfiguration<? extends SmSecScanner, ? extends SmSecWebfiltering, ? extends SmSecNetwork, ? extends SmSecSmsFiltering>,
                              APPCONFIGURATIONGENERALTYPE extends AppConfigurationGeneral,
                              SSECONFIGURATIONTYPE extends SseConfiguration,
                              SSWCONFIGURATIONTYPE extends SswConfiguration,
                              SSBCONFIGURATIONTYPE extends SsbConfiguration,
                              CLIENTCERTIFICATETYPE extends ClientCertificate,
                              ROOTCERTIFICATETYPE extends RootCertificate,
                              SCEPTYPE extends Scep> {
    /**
     * The JSON key differs from the field name, so renaming the field leaves the wire format
     * alone, but changing this value breaks it.
     */
    @JsonProperty(value = "smsec")
    private SMSECCONFIGURATIONTYPE smSecConfiguration;
    @JsonProperty(value = "general")
    private APPCONFIGURATIONGENERALTYPE appConfigurationGeneral;
    @JsonProperty(value = "sse")
    private SSECONFIGURATIONTYPE sseConfiguration;
    @JsonProperty(value = "ssw")
    private SSWCONFIGURATIONTYPE sswConfiguration;
    @JsonProperty(value = "ssb")
    private SSBCONFIGURATIONTYPE ssbConfiguration;
    /**
     * With NON_NULL, an empty list is still written as [] while a null list is omitted, so the two
     * produce different JSON.
     */
    @JsonProperty(value = "clientCertificates")
    private List<CLIENTCERTIFICATETYPE> clientCertificates;
    @JsonProperty(value = "rootCertificates")
    private List<ROOTCERTIFICATETYPE> rootCertificates;
    @JsonProperty(value = "scep")
    private List<SCEPTYPE> scep;

    public SMSECCONFIGURATIONTYPE getSmSecConfiguration() {
        return smSecConfiguration;
    }

    public void setSmSecConfiguration(SMSECCONFIGURATIONTYPE smSecConfiguration) {
        this.smSecConfiguration = smSecConfiguration;
    }

    public APPCONFIGURATIONGENERALTYPE getAppConfigurationGeneral() {
        return appConfigurationGeneral;
    }

    public void setAppConfigurationGeneral(APPCONFIGURATIONGENERALTYPE appConfigurationGeneral) {
        this.appConfigurationGeneral = appConfigurationGeneral;
    }

    public SSECONFIGURATIONTYPE getSseConfiguration() {
        return sseConfiguration;
    }

    public void setSseConfiguration(SSECONFIGURATIONTYPE sseConfiguration) {
        this.sseConfiguration = sseConfiguration;
    }


    public SSWCONFIGURATIONTYPE getSswConfiguration() {
        return sswConfiguration;
    }

    public void setSswConfiguration(SSWCONFIGURATIONTYPE sswConfiguration) {
        this.sswConfiguration = sswConfiguration;
    }



    /**
     * The getter and setter share the caller's list instance, so edits made through either side
     * are visible in this object.
     */
    public List<ROOTCERTIFICATETYPE> getRootCertificates() { return rootCertificates; }

    public void setRootCertificates(List<ROOTCERTIFICATETYPE> rootCertificates) { this.rootCertificates = rootCertificates; }

    public List<CLIENTCERTIFICATETYPE> getClientCertificates() { return clientCertificates; }

    public void setClientCertificates(List<CLIENTCERTIFICATETYPE> clientCertificates) { this.clientCertificates = clientCertificates; }

    public SSBCONFIGURATIONTYPE getSsbConfiguration() {
        return ssbConfiguration;
    }

    public void setSsbConfiguration(SSBCONFIGURATIONTYPE ssbConfiguration) {
        this.ssbConfiguration = ssbConfiguration;
    }

    /**
     * Like the certificate lists, the returned list is the stored instance, not a copy.
     */
    public List<SCEPTYPE> getScep() {
        return scep;
    }

    public void setScep(List<SCEPTYPE> scep) {
        this.scep = scep;
    }
}
