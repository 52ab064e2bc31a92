/*
 * Serves both directions of the command exchange through Jackson: the server fills it and writes
 * it into the status response, and the device sends it back with result set. Unknown properties
 * are ignored when reading. The optional fields are dropped from the JSON when null, so a command
 * that has not run carries no result key.
 */
package com.dalvavio.mobilecontrol.server.clientapi.backend.app.v2;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

/**
 * A command of the client API v2: sent to the device in the status response and reported back
 * with its result in the results request.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Command {

    @JsonProperty("command")
    private String command;

    /**
     * command_uuid and reference_id lack the NON_NULL rule, so they are always written, as null
     * when unset.
     */
    @JsonProperty("command_uuid")
    private String commandUuid;

    @JsonProperty("reference_id")
    private String referenceId;

    @JsonProperty(value = "command_parameters", required = false)
    @JsonInclude(JsonInclude.Include.NON_NULL)
    private List<CommandParameter> commandParameters;

    /**
     * Jackson writes a byte array as a Base64 string and reads it back the same way.
     */
    @JsonProperty(value = "command_payload", required = false)
    @JsonInclude(JsonInclude.Include.NON_NULL)
    private byte[] commandPayLoad;

    @JsonProperty(value = "result", required = false)
    @JsonInclude(JsonInclude.Include.NON_NULL)
    private String result;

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

    public List<CommandParameter> getCommandParameters() {
        return commandParameters;
    }

    public void setCommandParameters(List<CommandParameter> commandParameters) {
        this.commandParameters = commandParameters;
    }

    public byte[] getCommandPayLoad() {
        return commandPayLoad;
    }

    public void setCommandPayLoad(byte[] commandPayLoad) {
        this.commandPayLoad = commandPayLoad;
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    /**
     * Command parameters are left out as well; only the identifying fields and the result are
     * printed.
     */
    @Override
    public String toString() {
        // The payload is left out, it may hold a whole configuration profile.
        return "Command [command=" + command + ", commandUuid=" + commandUuid + ", referenceId=" + referenceId
                + ", result=" + result + "]";
    }

    /**
     * One key/value parameter of a command.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class CommandParameter {

        /**
         * There are no setters, so when reading Jackson sets these fields directly after calling
         * the private constructor.
         */
        @JsonProperty("param_key")
        private String paramKey;

        @JsonProperty("param_value")
        private String paramValue;

        // Necessary for Jackson, when a device echoes parameters in its results
        private CommandParameter() {
        }

        /**
         * This is the constructor the server uses to build parameters. With no setters, a
         * parameter cannot change after it is built.
         */
        public CommandParameter(String paramKey, String paramValue) {
            this.paramKey = paramKey;
            this.paramValue = paramValue;
        }

        public String getParamKey() {
            return paramKey;
        }

        public String getParamValue() {
            return paramValue;
        }
    }
}
