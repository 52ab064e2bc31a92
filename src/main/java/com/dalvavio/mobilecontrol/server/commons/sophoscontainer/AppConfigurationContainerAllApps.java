/*
 * Wraps one app configuration under the key configuration, together with an integer formatVersion,
 * and converts the wrapper between JSON and objects. Reading goes through the static fromJson
 * overloads, which take the target class, and writing goes through toJson on an instance; both use
 * the shared mappers in JacksonObjectMapperTools. Every failure is rethrown as the unchecked
 * JsonException with the original exception as its cause, so callers need no checked exception
 * handling.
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
import com.dalvavio.mobilecontrol.server.commons.tools.JacksonObjectMapperTools;

import javax.json.JsonException;

import org.jboss.logging.Logger;

@JsonIgnoreProperties(
        ignoreUnknown = true
)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class AppConfigurationContainerAllApps<APPCONFIGURATIONTYPE extends AppConfiguration<? extends SmSecConfiguration<? extends SmSecScanner, ? extends SmSecWebfiltering, ? extends SmSecNetwork, ? extends SmSecSmsFiltering>, ? extends AppConfigurationGeneral, ? extends SseConfiguration, ? extends SswConfiguration, ? extends SsbConfiguration, ? extends ClientCertificate, ? extends RootCertificate, ? extends Scep>>{
    /**
     * Starts at 1, so a newly built container writes formatVersion 1; when a successful read finds
     * no such key, the initial 1 stays in place.
     */
    @JsonProperty(value="formatVersion", required = true)
    private Integer formatVersion = 1;
    @JsonProperty(value="configuration", required = true)
    private APPCONFIGURATIONTYPE configuration;

    /**
     * Jackson instantiates through this no-arg constructor before setting properties, which is why
     * formatVersion's initial value survives when the key is absent.
     */
    public AppConfigurationContainerAllApps() { }

    public Integer getFormatVersion() {
        return formatVersion;
    }

    public void setFormatVersion(Integer formatVersion) {
        this.formatVersion = formatVersion;
    }

    public APPCONFIGURATIONTYPE getConfiguration() {
        return configuration;
    }

    public void setConfiguration(APPCONFIGURATIONTYPE configuration) {
        this.configuration = configuration;
    }

    /**
     * Chooses the mapper by readUnknownEnumValuesAsNull and reads json into clazz. To get concrete
     * section types, clazz should be a subclass that fixes APPCONFIGURATIONTYPE, because with the
     * raw class Jackson resolves the type variables to their declared bounds.
     */
    public
    static <T> T fromJson(String json, Class<T> clazz, boolean readUnknownEnumValuesAsNull) {
        try {
            if(readUnknownEnumValuesAsNull)
                return JacksonObjectMapperTools.OBJECT_MAPPER_ENUM_VALUES_AS_NULL.readValue(json, clazz);
            else
                return JacksonObjectMapperTools.OBJECT_MAPPER_UNCONFIGURED.readValue(json, clazz);
        }
        catch(Exception e) {
            // Any exception, including mapping errors, is wrapped, so callers only ever see
            // JsonException with the cause attached.
            throw new JsonException("could not read app configuration container from json", e);
        }
    }

    /**
     * Byte-array variant, which always uses the unconfigured mapper. Unlike the String overload,
     * it logs the payload size at error level before rethrowing.
     */
    public
    static <T> T fromJson(byte[] json, Class<T> clazz) {
        try {
            T retVal = JacksonObjectMapperTools.OBJECT_MAPPER_UNCONFIGURED.readValue(json, clazz);
            return retVal;
        }
        catch(Exception e) {
            // Only the payload size goes into the log, never its content.
            Logger.getLogger(AppConfigurationContainerAllApps.class).error("could not read app configuration container from json (" + json.length + " bytes)");
            throw new JsonException("could not read app configuration container from json", e);
        }
    }

    /**
     * Always writes with the unconfigured mapper. Null members, such as an unset configuration,
     * are dropped by NON_NULL, while formatVersion appears unless it was set to null.
     */
    public String toJson() {
        try {
            return JacksonObjectMapperTools.OBJECT_MAPPER_UNCONFIGURED.writeValueAsString(this);
        }
        catch(Exception e) {
            throw new JsonException("could not write app configuration container to json", e);
        }
    }
}
