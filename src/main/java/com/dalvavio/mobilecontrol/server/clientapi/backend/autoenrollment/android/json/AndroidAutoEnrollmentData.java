/*
 * Holds an enrollment token read from provisioning JSON in one of two layouts: the token under "t"
 * at the top level, or under "t" inside the admin extras bundle object.
 */
package com.dalvavio.mobilecontrol.server.clientapi.backend.autoenrollment.android.json;

import java.io.ByteArrayInputStream;

import javax.json.Json;
import javax.json.JsonObject;
import javax.json.JsonReader;

public class AndroidAutoEnrollmentData{
        static final String FIELD_TOKEN = "t";
        static final String FIELD_ADMIN_EXTRAS_BUNDLE = "android.app.extra.PROVISIONING_ADMIN_EXTRAS_BUNDLE";

        private String token;

        public AndroidAutoEnrollmentData(String token){
            this.token = token;
        }

        /**
         * Null input throws IllegalArgumentException. Under javax.json, getString throws
         * NullPointerException when "t" is missing and ClassCastException when it is not a string.
         * The reader is closed by the try-with-resources block on every path.
         */
        public static AndroidAutoEnrollmentData fromKmeByteArray(byte[] bytes){
            if(bytes == null){
                throw new IllegalArgumentException("Bytes must not be null");
            }

            try(JsonReader reader = Json.createReader(new ByteArrayInputStream(bytes))){
                JsonObject readObject = reader.readObject();
                return new AndroidAutoEnrollmentData(readObject.getString(FIELD_TOKEN));
            }
        }

        /**
         * Same as fromKmeByteArray, except the token is read one level down; getJsonObject returns
         * null when the bundle is absent, so the following getString throws NullPointerException.
         */
        public static AndroidAutoEnrollmentData fromZeroTouchByteArray(byte[] bytes){
            if(bytes == null){
                throw new IllegalArgumentException("Bytes must not be null");
            }

            try(JsonReader reader = Json.createReader(new ByteArrayInputStream(bytes))){
                JsonObject readObject = reader.readObject()
                                              .getJsonObject(FIELD_ADMIN_EXTRAS_BUNDLE);
                return new AndroidAutoEnrollmentData(readObject.getString(FIELD_TOKEN));
            }
        }

        public String getToken(){
            return token;
        }
    }
