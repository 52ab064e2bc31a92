package com.dalvavio.mobilecontrol.server.clientapi.backend.app.v3.status;

import com.dalvavio.mobilecontrol.server.commons.os.OsPlatform;
import com.dalvavio.mobilecontrol.server.commons.transition.TransitionType;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Annotation to mark specific methods in process transitions to contain preprocessing for specific transition types.
 */
@Target({ ElementType.METHOD })
@Retention(RetentionPolicy.RUNTIME)
public @interface TransitionPreProcessMethod {
	/**
	 * Transition type to be processed.
	 * 
	 */
	public TransitionType type();
	
	/**
	 * Specifies for which OS transition data should be processed
	 * 
	 */
	public OsPlatform[] supportedOsPlatforms() default {};
	
	/**
	 * If set to true, ONLY process transitions for primary app.
	 * 
	 * Default: Process transitions for all apps.
	 * 
	 */
	public boolean primaryAppOnly() default false;
}
