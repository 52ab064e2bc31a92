package com.dalvavio.mobilecontrol.server.clientapi.backend.app.v2.results;

import java.lang.reflect.Method;

/**
 * Pairs the command name from a ResultHandlerMethod annotation with the method it annotates, for
 * dispatch by command id.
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
