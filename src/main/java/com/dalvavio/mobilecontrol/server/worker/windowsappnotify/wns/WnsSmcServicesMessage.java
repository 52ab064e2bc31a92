/*
 * Jackson data holder for the JSON body that AppWNSConnectionManager sends: the fields serialize
 * as wns_uri, wns_data and wns_headers. Null fields are left out of the output, and unknown
 * properties are ignored when reading, so a message with only the URI set renders just wns_uri.
 */
package com.dalvavio.mobilecontrol.server.worker.windowsappnotify.wns;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Map;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class WnsSmcServicesMessage {
    @JsonProperty("wns_uri")
    private String wnsUri;
    @JsonProperty("wns_data")
    private String wnsData;
    @JsonProperty("wns_headers")
    private Map<String, String> wnsHeaders;

    public String getWnsUri() {
        return wnsUri;
    }

    public void setWnsUri(String wnsUri) {
        this.wnsUri = wnsUri;
    }

    public String getWnsData() {
        return wnsData;
    }

    public void setWnsData(String wnsData) {
        this.wnsData = wnsData;
    }

    public Map<String, String> getWnsHeaders() {
        return wnsHeaders;
    }

    public void setWnsHeaders(Map<String, String> wnsHeaders) {
        this.wnsHeaders = wnsHeaders;
    }

}
