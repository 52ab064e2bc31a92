/*
 * Carries the server information returned to the client: a single Samsung SAFE configuration that
 * Jackson reads from and writes to the JSON property "knox".
 */
package com.dalvavio.mobilecontrol.server.clientapi.backend.app.v2.status;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.dalvavio.mobilecontrol.server.clientapi.backend.app.v2.SamsungSafeConfiguration;

/**
 * Server information response carrying the Samsung SAFE (knox) configuration.
 */
@JsonIgnoreProperties( ignoreUnknown = true )
public class ServerInformationResponse
{

    /**
     * Bound to the JSON name "knox" rather than the field name; unknown sibling properties are
     * dropped on reading because of the class-level annotation.
     */
    @JsonProperty( "knox" )
    private SamsungSafeConfiguration samsungSafeConfiguration;

    public SamsungSafeConfiguration getSamsungSafeConfiguration()
    {
        return samsungSafeConfiguration;
    }

    public void setSamsungSafeConfiguration( SamsungSafeConfiguration samsungSafeConfiguration )
    {
        this.samsungSafeConfiguration = samsungSafeConfiguration;
    }

    @Override
    public String toString()
    {
        return "ServerInformationResponse [samsungSafeConfiguration=" + samsungSafeConfiguration + "]";
    }
}
