/*
 * Jackson bean for one root certificate entry with the same binding rules as the client
 * certificate: required uuid and content, an optional name, unknown keys ignored and nulls
 * omitted. Unlike the client certificate it has no password, because only the certificate itself
 * is carried.
 */
package com.dalvavio.mobilecontrol.server.commons.sophoscontainer.rootcertificates;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * A root certificate of the container, its content Base64 encoded.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class RootCertificate {

    @JsonProperty(value = "uuid", required = true)
    protected String uuid;

    @JsonProperty(value = "name", required = false)
    protected String name;

    /**
     * Encoded certificate text; it is not decoded or checked during binding.
     */
    @JsonProperty(value = "content", required = true)
    protected String content;

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
