/*
 * Produces the error replies of auto-enrollment as JSON strings. Each public method builds a fresh
 * instance, so every string carries its own new uuid and timestamp, followed by "error" with a
 * fixed code. The result has the form {"uuid":…,"timestamp":…,"error":"forbidden"}.
 */
package com.dalvavio.mobilecontrol.server.clientapi.backend.autoenrollment.android.json;

import javax.json.JsonObject;

public class ErrorResponse extends AbstractResponse{
        private static final String JSON_FIELD_ERROR = "error";
        private static final String ERROR_MSG_UNAUTHORIZED = "unauthorized";
        private static final String ERROR_MSG_FORBIDDEN = "forbidden";
        private static final String ERROR_MSG_CONFLICT_AFW_NOT_CONFIGURED = "afw_not_configured";
        private String error;

        private ErrorResponse(){}

        private ErrorResponse(String error){
            this.error = error;
        }

        private static ErrorResponse buildUnauthorized(){
            return new ErrorResponse(ERROR_MSG_UNAUTHORIZED);
        }

        private static ErrorResponse buildForbidden(){
            return new ErrorResponse(ERROR_MSG_FORBIDDEN);
        }

        /**
         * The reason becomes the error field verbatim; the only caller passes the fixed code for
         * an unconfigured setting.
         */
        private static ErrorResponse buildConflict(String reason){
            return new ErrorResponse(reason);
        }

        /**
         * javax.json builders reject a null value, so an instance with no error string throws
         * NullPointerException here.
         */
        private JsonObject getJsonObject(){
            return getJsonObjectBuilder()
                       .add(JSON_FIELD_ERROR, error)
                       .build();
        }

        /**
         * The constructors and builders are private, so these static methods are the only way to
         * get an error reply.
         */
        public static String buildUnauthorizedJsonString(){
            return buildUnauthorized().getJsonObject()
                                      .toString();
        }

        public static String buildForbiddenJsonString(){
            return buildForbidden().getJsonObject()
                                   .toString();
        }

        /**
         * Yields the "afw_not_configured" code in the error field.
         */
        public static String buildConflictAfwNotConfiguredJsonString(){
            return buildConflict(ERROR_MSG_CONFLICT_AFW_NOT_CONFIGURED).getJsonObject()
                                                                       .toString();
        }
    }
