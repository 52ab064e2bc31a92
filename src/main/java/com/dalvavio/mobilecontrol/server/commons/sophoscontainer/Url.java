/*
 * Jackson bean for a single string that reads and writes as a one-key object. Unknown keys in the
 * input are ignored, and a null url is left out of the output.
 */
package com.dalvavio.mobilecontrol.server.commons.sophoscontainer;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * One entry of a url or domain list, written as {"url": "..."}.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class Url {

    @JsonProperty(value = "url", required = true)
    protected String url;

    /**
     * Jackson uses this no-argument constructor to create the object before it sets the field.
     */
    public Url() {
    }

    public Url(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
