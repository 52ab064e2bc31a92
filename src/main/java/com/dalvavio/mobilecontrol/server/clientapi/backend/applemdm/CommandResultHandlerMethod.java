package com.dalvavio.mobilecontrol.server.clientapi.backend.applemdm;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a method as the handler for one command result, found by reflection at runtime.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface CommandResultHandlerMethod {

    /**
     * id of the handled command
     *
     * @return command id
     */
    long commandId();


    /**
     * name of the handled command
     *
     * @return command name
     */
    String commandName();
}
