/*
 * Pairs a command name with the reflective Method that handles its result; both are set once in
 * the constructor and only read afterwards.
 */
package com.dalvavio.mobilecontrol.server.clientapi.backend.applemdm;

import java.lang.reflect.Method;

public class ResultHandlerMethodContainer {

    private String commandName;

    private Method method;


    public ResultHandlerMethodContainer(String commandName, Method method) {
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
