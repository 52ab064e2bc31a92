/*
 * Marks a StatusCommandResultHandler method as the result handler for one command id. ResultsBean
 * reads commandId and commandName through reflection at class load, which runtime retention makes
 * possible.
 */
package com.dalvavio.mobilecontrol.server.clientapi.backend.app.v2.results;

import com.dalvavio.mobilecontrol.server.commons.os.OsPlatform;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface ResultHandlerMethod {
    
    long commandId();
    
    String commandName();

    OsPlatform[] supportedOsPlatforms() default {};

}
