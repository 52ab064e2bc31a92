/*
 * Jackson-mapped holder for the "keys" array of a JSON object; other members of the input are
 * skipped on reading instead of failing, and the list is the only state kept.
 */
package com.dalvavio.mobilecontrol.server.commons.jwk;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A JSON Web Key Set (RFC 7517): {"keys": [...]}.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class JsonWebKeySet implements Serializable {

    private static final long serialVersionUID = 2871150294765108437L;

    /**
     * Starts as an empty list, so reading input without a "keys" member leaves an empty list
     * rather than null; setKeys can still replace it with null.
     */
    @JsonProperty("keys")
    private List<JsonWebKey> keys = new ArrayList<>();

    public List<JsonWebKey> getKeys() {
        return keys;
    }

    public void setKeys(List<JsonWebKey> keys) {
        this.keys = keys;
    }

    @Override
    public String toString() {
        return "JsonWebKeySet [keys=" + keys + "]";
    }
}
