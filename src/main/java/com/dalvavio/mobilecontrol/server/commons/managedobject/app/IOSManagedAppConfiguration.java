/*
 * Holds a list of parameters and an optional VPN UUID that Jackson reads from and writes to JSON
 * through the getters and setters. readFromBytes and toJsonString both use the shared unconfigured
 * object mapper and turn any failure into an unchecked JsonException. The class-level annotation
 * makes reading ignore JSON properties that have no matching property here.
 */
package com.dalvavio.mobilecontrol.server.commons.managedobject.app;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.dalvavio.mobilecontrol.server.commons.tools.JacksonObjectMapperTools;

import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import javax.json.JsonException;

/**
 * Objects of instances of this class contain {@link IOSManagedAppConfigurationParam} objects
 * and an optional VPN UUID, and can be read from and written to JSON.
 */

@JsonIgnoreProperties(ignoreUnknown = true)
public class IOSManagedAppConfiguration {

    public static final String NOT_SET_VALUE = "---";

    /**
     * Starts as an empty list, so a fresh instance serializes params as an empty array; setParams
     * can still store null, which toString tolerates.
     */
    private List<IOSManagedAppConfigurationParam> params = new ArrayList<>();
    private String vpnUUID;

    /**
     * Any exception, including Jackson's checked IOException, is rethrown as a runtime
     * JsonException with the cause attached, so callers need not declare a checked exception.
     */
    public static IOSManagedAppConfiguration readFromBytes(byte[] bytes) {
        try {
            return JacksonObjectMapperTools.OBJECT_MAPPER_UNCONFIGURED.readValue(bytes, IOSManagedAppConfiguration.class);
        } catch (Exception e) {
            throw new JsonException("could not read ios managed app configuration from json", e);
        }
    }

    /**
     * The StringWriter collects the output in memory, and its text is returned only when
     * writeValue succeeded.
     */
    public String toJsonString() {
        StringWriter sw = new StringWriter();
        try {
            JacksonObjectMapperTools.OBJECT_MAPPER_UNCONFIGURED.writeValue(sw, this);
        } catch (Exception e) {
            throw new JsonException("could not write json string", e);
        }
        return sw.toString();
    }

    public List<IOSManagedAppConfigurationParam> getParams() {
        return params;
    }

    public void setParams(List<IOSManagedAppConfigurationParam> params) {
        this.params = params;
    }

    public String getVpnUUID() {
        return vpnUUID;
    }

    public void setVpnUUID(String vpnUUID) {
        this.vpnUUID = vpnUUID;
    }

    /**
     * Null sections are left out; for example, one parameter whose own toString is p and no UUID
     * gives "IOSManagedAppConfiguration [params=[p; ];]".
     */
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("IOSManagedAppConfiguration [");
        if ( params != null ) {
            builder.append("params=[");
            for ( IOSManagedAppConfigurationParam param : params ) {
                builder.append(param).append("; ");
            }
            builder.append("];");
        }
        if ( vpnUUID != null ) {
            builder.append("vpnUUID=").append(vpnUUID);
        }
        builder.append("]");
        return builder.toString();
    }
}
