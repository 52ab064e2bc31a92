/*
 * Maps a JSON object whose "params" property holds a list of IOSAirPlayDestination entries to and
 * from this class through Jackson's shared unconfigured mapper. readFromBytes builds an instance
 * from JSON bytes and toJsonString writes one back; each wraps any failure in its own checked
 * exception, keeping the cause.
 */
package com.dalvavio.mobilecontrol.server.commons.tools.airplay;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.dalvavio.mobilecontrol.server.commons.exception.ParseException;
import com.dalvavio.mobilecontrol.server.commons.exception.UnknownException;
import com.dalvavio.mobilecontrol.server.commons.tools.JacksonObjectMapperTools;

import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

/**
 * Extra JSON properties are skipped, so they do not make readFromBytes fail.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class IOSAirPlayDestinationConfiguration {

    /**
     * Starts empty, so JSON without "params" yields an empty list; an explicit null or
     * setParams(null) leaves it null.
     */
    List<IOSAirPlayDestination> params = new ArrayList<IOSAirPlayDestination>();

    public static IOSAirPlayDestinationConfiguration readFromBytes(byte[] bytes) throws ParseException {
        try {
            return JacksonObjectMapperTools.OBJECT_MAPPER_UNCONFIGURED.readValue(bytes,
                    IOSAirPlayDestinationConfiguration.class);
        } catch (Exception e) {
            throw new ParseException("could not read ios managed app configuration from json", e);
        }
    }

    public String toJsonString() throws UnknownException {
        StringWriter sw = new StringWriter();
        try {
            JacksonObjectMapperTools.OBJECT_MAPPER_UNCONFIGURED.writeValue(sw, this);

        } catch (Exception e) {
            throw new UnknownException("could not write json string", e);
        }
        return sw.toString();
    }

    public List<IOSAirPlayDestination> getParams() {
        return params;
    }

    public void setParams(List<IOSAirPlayDestination> params) {
        this.params = params;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("IOSManagedAppConfiguration [");

        // A null list gives "IOSManagedAppConfiguration []"; one entry X gives
        // "IOSManagedAppConfiguration [params=[X; ];]".
        if (params != null) {
            builder.append("params=[");
            for (IOSAirPlayDestination param : params) {
                builder.append(param);
                builder.append("; ");
            }
            builder.append("];");
        }

        builder.append("]");
        return builder.toString();
    }
}
