/*
 * Base for the auto-enrollment JSON replies: each instance gets a random UUID and its creation
 * time, and subclasses start their JSON objects from a builder that already holds both.
 */
package com.dalvavio.mobilecontrol.server.clientapi.backend.autoenrollment.android.json;

import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.UUID;

import javax.json.Json;
import javax.json.JsonObjectBuilder;

public abstract class AbstractResponse{
        private static final String JSON_FIELD_TIMESTAMP = "timestamp";
        private static final String JSON_FIELD_UUID = "uuid";

        private UUID uuid = UUID.randomUUID();
        private ZonedDateTime timestamp = ZonedDateTime.now();

        /**
         * ISO_INSTANT converts the zoned time to UTC and ends it with Z, so the server's own zone
         * offset does not appear in the output.
         */
        protected JsonObjectBuilder getJsonObjectBuilder(){
            return Json.createObjectBuilder()
                       .add(JSON_FIELD_UUID, uuid.toString())
                       .add(JSON_FIELD_TIMESTAMP, timestamp.format(DateTimeFormatter.ISO_INSTANT));
        }
    }
