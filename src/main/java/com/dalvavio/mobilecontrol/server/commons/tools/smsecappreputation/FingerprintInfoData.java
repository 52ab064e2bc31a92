/*
 * Wraps a set of FingerprintInfo entries and converts it to and from JSON with the shared
 * unconfigured Jackson mapper. Any mapping failure is turned into an unchecked javax.json
 * JsonException.
 */
package com.dalvavio.mobilecontrol.server.commons.tools.smsecappreputation;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.dalvavio.mobilecontrol.server.commons.tools.JacksonObjectMapperTools;

import java.io.StringWriter;
import java.util.HashSet;
import java.util.Set;

import javax.json.JsonException;

@JsonIgnoreProperties(ignoreUnknown = true)
public class FingerprintInfoData {

    /**
     * Starts empty, so a new instance writes an empty set. FingerprintInfo does not override
     * equals or hashCode, so entries with equal content are not merged.
     */
    Set<FingerprintInfo> fingerprints = new HashSet<>();

    /**
     * Any exception, including malformed JSON, is rethrown as JsonException with the cause kept.
     */
    public static FingerprintInfoData readFromBytes(byte[] bytes) {
        try {
            return JacksonObjectMapperTools.OBJECT_MAPPER_UNCONFIGURED.readValue(bytes, FingerprintInfoData.class);
        } catch (Exception e) {
            throw new JsonException("could not read fingerprintinfo data from json", e);
        }
    }

    public String toJsonString() {
        StringWriter sw = new StringWriter();
        try {
            JacksonObjectMapperTools.OBJECT_MAPPER_UNCONFIGURED.writeValue(sw, this);
        } catch (Exception e) {
            throw new JsonException("could not write json string", e);
        }
        return sw.toString();
    }


    public Set<FingerprintInfo> getFingerprints() {
        return fingerprints;
    }

    public void setFingerprints(Set<FingerprintInfo> fingerprints) {
        this.fingerprints = fingerprints;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("FingerprintInfoData [");
        // The setter can store null; the output is then just the outer brackets.
        if (fingerprints != null) {
            builder.append("params=[");
            for (FingerprintInfo fpi : fingerprints) {
                builder.append(fpi);
                builder.append("; ");
            }
            builder.append("];");
        }
        builder.append("]");
        return builder.toString();
    }


}
