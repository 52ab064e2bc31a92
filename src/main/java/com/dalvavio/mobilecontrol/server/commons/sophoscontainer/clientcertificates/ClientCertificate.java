/*
 * Jackson bean for one client certificate entry: an identifier, an optional display name, the key
 * store content and its optional password. Unknown input keys are ignored. NON_NULL leaves out any
 * field that is null when written, so an unset name or password produces no key at all rather than
 * a null value.
 */
package com.dalvavio.mobilecontrol.server.commons.sophoscontainer.clientcertificates;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * A client certificate of the container: the Base64 PKCS#12 key store and its password.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class ClientCertificate {

    @JsonProperty(value = "uuid", required = true)
    protected String uuid;

    @JsonProperty(value = "name", required = false)
    protected String name;

    /**
     * Holds the encoded key store as text, so the whole key store travels in a single JSON string.
     */
    @JsonProperty(value = "content", required = true)
    protected String content;

    /**
     * Travels as a plain string next to the content it opens. If it is null, the "password" key is
     * omitted from the output.
     */
    @JsonProperty(value = "password", required = false)
    protected String password;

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

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
