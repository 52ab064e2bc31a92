/*
 * Fluent builder that fills one WnsSmcServicesMessage and renders it as JSON with the shared
 * Jackson mapper. Each setter returns the builder for chaining, and buildMessageJson can be called
 * after any sequence of setter calls.
 */
package com.dalvavio.mobilecontrol.server.worker.windowsappnotify.wns;

import com.dalvavio.mobilecontrol.server.commons.tools.JacksonObjectMapperTools;

import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;

import org.apache.commons.codec.binary.Base64;
import org.jboss.logging.Logger;

/**
 * Builds WNS message object and renders json.
 *
 */
public class WnsSmcServicesMessageBuilder {
    private static Logger LOGGER = Logger.getLogger(WnsSmcServicesMessageBuilder.class);

    private WnsSmcServicesMessage message = new WnsSmcServicesMessage();

    public WnsSmcServicesMessageBuilder() {
        // An empty header map is installed up front so that addHeader can put entries without a
        // null check.
        message.setWnsHeaders(new HashMap<>());
    }

    public WnsSmcServicesMessageBuilder setWnsUri(String wnsUri) {
        this.message.setWnsUri(wnsUri);
        return this;
    }

    /**
     * Adding the same name twice keeps only the last value, since the map is a HashMap.
     */
    public WnsSmcServicesMessageBuilder addHeader(String name, String value) {
        this.message.getWnsHeaders().put(name, value);
        return this;
    }

    public WnsSmcServicesMessageBuilder setWnsData(String wnsData) {
        // encode data string with base64
        final String b64Data = Base64.encodeBase64String(wnsData.getBytes(StandardCharsets.UTF_8));

        message.setWnsData(b64Data);

        return this;
    }

    /**
     * Any serialization error is logged and swallowed, so the caller then receives null instead of
     * an exception.
     */
    public String buildMessageJson() {
        try (StringWriter sw = new StringWriter()) {
            JacksonObjectMapperTools.OBJECT_MAPPER_UNCONFIGURED.writeValue(sw, message);

            return sw.toString();
        } catch (Exception e) {
            LOGGER.error("could not write SMC Services WNS message", e);
        }
        return null;
    }
}
