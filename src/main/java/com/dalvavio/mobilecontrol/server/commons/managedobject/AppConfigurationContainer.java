/*
 * Generic JSON envelope that pairs a configuration payload with an integer format version, read
 * and written through shared Jackson mappers. The class annotations make reading ignore unknown
 * fields and make writing leave out null fields.
 */
package com.dalvavio.mobilecontrol.server.commons.managedobject;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.dalvavio.mobilecontrol.server.commons.tools.JacksonObjectMapperTools;

import javax.json.JsonException;

/**
 * This is a container class for app configurations.
 */
@JsonIgnoreProperties(ignoreUnknown=true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class AppConfigurationContainer<APPCONFIGURATIONTYPE> {

    /**
     * Defaults to 1, so a container built in code carries version 1 unless it is set.
     */
    @JsonProperty(value = "formatVersion", required = true)
    private Integer formatVersion =1;

    @JsonProperty(value = "configuration", required = true)
    private APPCONFIGURATIONTYPE configuration;

    public Integer getFormatVersion() {
        return formatVersion;
    }

    public void setFormatVersion(Integer formatVersion) {
        this.formatVersion = formatVersion;
    }

    public APPCONFIGURATIONTYPE getConfiguration() {
        return  configuration;
    }

    public void setConfiguration(APPCONFIGURATIONTYPE configuration) {
        this.configuration = configuration;
    }

    /**
     * When the flag is set, uses the mapper that reads unrecognised enum names as null. Any read
     * failure is rethrown as unchecked JsonException. The target class can be any type, not only
     * this container.
     */
    public static <T> T fromJson(String json,Class<T> clazz, boolean readUnknownEnumValuesAsNull) {
        try {
            if (readUnknownEnumValuesAsNull) {
                return JacksonObjectMapperTools.OBJECT_MAPPER_ENUM_VALUES_AS_NULL.readValue(json, clazz);
            }
            return JacksonObjectMapperTools.OBJECT_MAPPER_UNCONFIGURED.readValue(json, clazz);
        }
        catch (Exception e) {
            throw new JsonException("could not read app configuration container from json", e);
        }
    }

    /**
     * Write failures also come back as unchecked JsonException.
     */
    public String toJson() {
        try {
            return  JacksonObjectMapperTools.OBJECT_MAPPER_UNCONFIGURED.writeValueAsString(this);
        }
        catch (Exception e) {
            throw new JsonException("could not write app configuration container to json", e);
        }
    }
}
