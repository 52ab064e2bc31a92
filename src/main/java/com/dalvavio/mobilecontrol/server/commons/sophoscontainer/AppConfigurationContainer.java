/*
 * Wraps one application configuration in a JSON envelope that carries a format version and
 * converts it to and from JSON with Jackson. Each conversion method builds its own ObjectMapper,
 * so nothing is shared between calls and no mapper settings persist. Any failure in reading or
 * writing is rethrown as an unchecked javax.json JsonException with the original exception as its
 * cause.
 */
package com.dalvavio.mobilecontrol.server.commons.sophoscontainer;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.dalvavio.mobilecontrol.server.commons.sophoscontainer.clientcertificates.ClientCertificate;
import com.dalvavio.mobilecontrol.server.commons.sophoscontainer.rootcertificates.RootCertificate;
import com.dalvavio.mobilecontrol.server.commons.sophoscontainer.scep.Scep;
import com.dalvavio.mobilecontrol.server.commons.sophoscontainer.smsec.SmSecConfiguration;
import com.dalvavio.mobilecontrol.server.commons.sophoscontainer.ssb.SsbConfiguration;
import com.dalvavio.mobilecontrol.server.commons.sophoscontainer.sse.SseConfiguration;
import com.dalvavio.mobilecontrol.server.commons.sophoscontainer.ssw.SswConfiguration;

import javax.json.JsonException;

import org.jboss.logging.Logger;

/**
 * Unknown JSON fields are skipped when reading, and null fields such as an unset configuration are
 * left out entirely when writing.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(value = JsonInclude.Include.NON_NULL)
public class AppConfigurationContainer<APPCONFIGURATIONTYPE extends AppConfiguration<? extends SmSecConfiguration, ? extends AppConfigurationGeneral, ? extends SseConfiguration, ? extends SswConfiguration, ? extends SsbConfiguration, ? extends ClientCertificate, ? extends RootCertificate, ? extends Scep>>
{

    /**
     * Defaults to 1, so a freshly built container writes "formatVersion":1 unless the setter
     * changes it.
     */
    @JsonProperty(value = "formatVersion", required = true)
    private Integer formatVersion = 1;

    @JsonProperty(value = "configuration", required = true)
    private APPCONFIGURATIONTYPE configuration;

    public Integer getFormatVersion()
    {
        return formatVersion;
    }

    public void setFormatVersion(Integer formatVersion)
    {
        this.formatVersion = formatVersion;
    }

    public APPCONFIGURATIONTYPE getConfiguration()
    {
        return configuration;
    }

    public void setConfiguration(APPCONFIGURATIONTYPE configuration)
    {
        this.configuration = configuration;
    }

    /**
     * Jackson builds the configuration from the type information that clazz carries, so a
     * container subclass that fixes the type parameter yields that concrete configuration type.
     */
    public static <T> T fromJson(String json, Class<T> clazz, boolean readUnknownEnumValuesAsNull)
    {
        ObjectMapper mapper = new ObjectMapper();

        try
        {
            // When the flag is true, an enum string that matches no constant becomes null instead
            // of making the whole read fail.
            mapper.configure(DeserializationFeature.READ_UNKNOWN_ENUM_VALUES_AS_NULL,readUnknownEnumValuesAsNull);
            return mapper.readValue(json, clazz);
        } catch (Exception e)
        {
            throw new JsonException("could not read app configuration container from json",e);
        }
    }

    /**
     * Uses Jackson's default settings, so an unknown enum value here makes the read fail, unlike
     * the String overload with its flag set.
     */
    public static <T> T fromJson(byte[] json, Class<T> clazz)
    {
        ObjectMapper mapper = new ObjectMapper();

        try
        {
            return mapper.readValue(json, clazz);
        } catch (Exception e)
        {
            // Logs only the payload size at error level before rethrowing, so a failed read
            // leaves the raw input out of the log.
            Logger.getLogger(AppConfigurationContainer.class).error("could not read app configuration container from json (" + json.length + " bytes)");
            throw new JsonException("could not read app configuration container from json",e);
        }
    }

    /**
     * Serialises this container through its annotated properties, so the output has the keys
     * "formatVersion" and "configuration".
     */
    public String toJson() {
        ObjectMapper mapper = new ObjectMapper();

        try
        {
            return mapper.writeValueAsString(this);
        } catch (Exception e)
        {
            throw new JsonException("could not write app configuration container to json",e);
        }
    }

}
