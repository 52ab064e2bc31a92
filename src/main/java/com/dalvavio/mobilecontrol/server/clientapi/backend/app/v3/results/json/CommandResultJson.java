/*
 * Carries one command outcome reported by a device app as JSON, which Jackson maps through the
 * snake_case property names onto plain fields with getters and setters. Unknown input properties
 * are skipped instead of failing deserialization. The optional parameter list and binary payload
 * are left out of written JSON when null. Each result can hold a list of nested key/value
 * parameter objects alongside an opaque payload.
 */
package com.dalvavio.mobilecontrol.server.clientapi.backend.app.v3.results.json;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Arrays;
import java.util.List;

/**
 * Json representation of a single command result.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CommandResultJson {

    /**
     * Used as reference id on commands that should not trigger the result processing.
     * This can be sent instead of a transition reference to force the server to ignore the result.
     */
    public static final String REFERENCE_ID_IGNORE_RESULTS = "ignore-results";

    @JsonProperty(value = "command", required = true)
    private String command;

    @JsonProperty(value = "command_uuid", required = true)
    private String commandUuid;

    @JsonProperty(value = "reference_id", required = true)
    private String referenceId;

    @JsonProperty(value = "result", required = true)
    private String result;

    @JsonProperty(value = "status", required = true)
    private String status;

    /**
     * Null means the app sent no parameters; in that case the property is omitted from serialized
     * output instead of being written as null.
     */
    @JsonProperty(value = "command_parameters", required = false)
    @JsonInclude(JsonInclude.Include.NON_NULL)
    private List<CommandParameterJson> commandParameters;

    /**
     * This can be any data that is needed as a payload on the server side
     */
    @JsonProperty(value = "command_payload", required = false)
    @JsonInclude(JsonInclude.Include.NON_NULL)
    private byte[] commandPayLoad;

    @Override
    public String toString() {
        // Arrays.toString prints the payload bytes themselves rather than the array's identity
        // hash, and prints "null" when no payload was sent.
        return "CommandResultJson [command=" + command + ", commandUuid=" + commandUuid + ", referenceId="
                + referenceId + ", result=" + result + ", status=" + status + ", commandParameters=" + commandParameters
                + ", commandPayLoad=" + Arrays.toString(commandPayLoad) + "]";
    }

    public String getCommand() {
        return command;
    }

    public void setCommand(String command) {
        this.command = command;
    }

    public String getCommandUuid() {
        return commandUuid;
    }

    public void setCommandUuid(String commandUuid) {
        this.commandUuid = commandUuid;
    }

    public String getReferenceId() {
        return referenceId;
    }

    public void setReferenceId(String referenceId) {
        this.referenceId = referenceId;
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public List<CommandParameterJson> getCommandParameters() {
        return commandParameters;
    }

    public void setCommandParameters(List<CommandParameterJson> commandParameters) {
        this.commandParameters = commandParameters;
    }

    public byte[] getCommandPayLoad() {
        return commandPayLoad;
    }

    public void setCommandPayLoad(byte[] commandPayLoad) {
        this.commandPayLoad = commandPayLoad;
    }


    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class CommandParameterJson {

        @JsonProperty(value = "param_key", required = true)
        private String paramKey;

        @JsonProperty(value = "param_value", required = true)
        private String paramValue;

        /**
         * Declaring the two-argument constructor removes the implicit default one, so this
         * no-argument constructor is what lets Jackson create an instance during deserialization
         * before filling in the key and value.
         */
        public CommandParameterJson() {
        }

        public CommandParameterJson(String paramKey, String paramValue) {
            this.paramKey = paramKey;
            this.paramValue = paramValue;
        }

        public String getParamKey() {
            return paramKey;
        }

        public void setParamKey(String paramKey) {
            this.paramKey = paramKey;
        }

        public String getParamValue() {
            return paramValue;
        }

        public void setParamValue(String paramValue) {
            this.paramValue = paramValue;
        }
    }

}
