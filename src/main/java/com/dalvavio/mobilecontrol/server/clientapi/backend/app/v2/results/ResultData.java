package com.dalvavio.mobilecontrol.server.clientapi.backend.app.v2.results;

import com.dalvavio.mobilecontrol.server.clientapi.backend.app.v2.Command;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

/**
 * Body of a results request: the commands the device has executed, each with its result.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ResultData {

    /**
     * Starts empty, so a body without "commands" yields no results rather than null.
     */
    @JsonProperty("commands")
    private List<Command> commands = new ArrayList<>();

    public List<Command> getCommands() {
        return commands;
    }

    /**
     * Jackson may call this with an explicit JSON null, which replaces the empty default with
     * null.
     */
    public void setCommands(List<Command> commands) {
        this.commands = commands;
    }

    @Override
    public String toString() {
        // Each command prints via its own toString, which leaves the payload out.
        return "ResultData [commands=" + commands + "]";
    }
}
