/*
 * Runtime marker on result handler methods. ResultsBean.createResultHandlerMap reads it through
 * reflection and keys each handler by commandId.
 */
package com.dalvavio.mobilecontrol.server.clientapi.backend.app.v3.results;

import com.dalvavio.mobilecontrol.server.commons.os.OsPlatform;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface ResultHandlerMethod {

	/**
	 * Matched against the low 64 bits of the command UUID in each result.
	 */
	long commandId();

	String commandName();

	OsPlatform[] supportedOsPlatforms() default {};
	
	// false if the command result is handled without a transition
	boolean isTransitionBasedCommand() default true;
}
