/*
 * Builds the success reply of auto-enrollment as JSON: the inherited uuid and timestamp followed
 * by the enrollment URL.
 */
package com.dalvavio.mobilecontrol.server.clientapi.backend.autoenrollment.android.json;

import javax.json.JsonObject;

import org.apache.commons.lang3.StringUtils;

public class AutoenrollmentResponse extends AbstractResponse{
        private static final String JSON_FIELD_ENROLLMENT_URL = "enrollmentUrl";

        private String enrollmentUrl;

        /**
         * isBlank rejects null, empty and whitespace-only strings, even though the message
         * mentions only null.
         */
        public AutoenrollmentResponse(String enrollmentUrl){
            if(StringUtils.isBlank(enrollmentUrl)){
                throw new IllegalArgumentException("URL must not be null");
            }

            this.enrollmentUrl = enrollmentUrl;
        }

        /**
         * Each call builds a new object, but the uuid and timestamp stay the same because they
         * were fixed at construction.
         */
        public JsonObject getJsonObject(){
            return getJsonObjectBuilder()
                       .add(JSON_FIELD_ENROLLMENT_URL, enrollmentUrl)
                       .build();
        }

        /**
         * Serialises the JSON object to a compact string.
         */
        public String getJsonString(){
            return getJsonObject().toString();
        }
    }
