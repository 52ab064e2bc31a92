/*
 * Carries a user authentication request as Jackson deserializes it: the inherited timestamp and
 * app identifier, plus an auth_data block holding the inherited user, a password byte array and an
 * init vector byte array. Unknown JSON properties are dropped at both levels instead of failing
 * the parse. Both toString methods print only non-null fields, and the inner one writes a fixed
 * mask in place of either byte array.
 */
package com.dalvavio.mobilecontrol.server.clientapi.backend.app.v3.user.json;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class AuthUserRequestJSON extends UserInterfaceSimpleRequestJSON {

    /**
     * The JSON key auth_data differs from the field name, so this annotation is what binds them.
     */
    @JsonProperty(value = "auth_data", required = true)
    private AuthDataJSON authData;


    public void setAuthData(AuthDataJSON authData) {
        this.authData = authData;
    }


    public AuthDataJSON getAuthData() {
        return authData;
    }


    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("AuthUserJSON [");
        // Each entry is appended only when non-null, and the ", " separator belongs to the entry
        // before it. With only a timestamp set, the output is "AuthUserJSON [timestamp=..., ]".
        if (getTimestamp() != null) {
            builder.append("timestamp=");
            builder.append(getTimestamp());
            builder.append(", ");
        }
        if (getAppIdentifier() != null) {
            builder.append("appIdentifier=");
            builder.append(getAppIdentifier());
            builder.append(", ");
        }
        if (authData != null) {
            builder.append("authData=");
            builder.append(authData);
        }
        builder.append("]");
        return builder.toString();
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class AuthDataJSON extends UserInformationBasicJSON {

        /**
         * Jackson binds a byte[] from a Base64-encoded JSON string, so the client sends the
         * password bytes as Base64 text.
         */
        @JsonProperty(value = "password", required = true)
        private byte[] password;

        @JsonProperty(value = "passwordInitVector", required = true)
        private byte[] passwordInitVector;


        public byte[] getPassword() {
            return password;
        }


        public void setPassword(byte[] password) {
            this.password = password;
        }


        public byte[] getPasswordInitVector() {
            return passwordInitVector;
        }


        public void setPasswordInitVector(byte[] passwordInitVector) {
            this.passwordInitVector = passwordInitVector;
        }


        @Override
        public String toString() {
            StringBuilder builder = new StringBuilder();
            builder.append("AuthDataJSON [");
            if (getUser() != null) {
                builder.append("user=");
                builder.append(getUser());
                builder.append(", ");
            }
            // The mask is a fixed run of asterisks, so neither the length nor the content of
            // either array reaches the string.
            if (passwordInitVector != null) {
                builder.append("passwordInitVector=");
                builder.append("*******************");
            }
            if (password != null) {
                builder.append("password=");
                builder.append("*******************");
            }
            builder.append("]");
            return builder.toString();
        }
    }

}
