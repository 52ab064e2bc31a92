/*
 * Pairs a reflectively found result handler method with the command name from its annotation;
 * ResultsBean keeps one per command id.
 */
package com.dalvavio.mobilecontrol.server.clientapi.backend.app.v3.results;

import java.lang.reflect.Method;

/**
 * container for one result handler, containing method and command name.
 */
public class ResultsHandlerMethodContainer {
    private String commandName;
    private Method method;

    public ResultsHandlerMethodContainer(String commandName, Method method) {
        this.commandName = commandName;
        this.method = method;
    }

    public String getCommandName() {
        return commandName;
    }

    public Method getMethod() {
        return method;
    }
}
