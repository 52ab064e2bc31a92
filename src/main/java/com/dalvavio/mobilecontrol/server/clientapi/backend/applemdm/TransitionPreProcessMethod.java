/*
 * Runtime-visible method annotation whose single type() value ties the annotated method to one
 * TransitionType for lookup via reflection.
 */
package com.dalvavio.mobilecontrol.server.clientapi.backend.applemdm;

import com.dalvavio.mobilecontrol.server.commons.transition.TransitionType;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface TransitionPreProcessMethod {

    TransitionType type();
}
