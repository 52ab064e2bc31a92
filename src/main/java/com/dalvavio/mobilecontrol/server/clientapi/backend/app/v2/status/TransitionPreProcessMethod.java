package com.dalvavio.mobilecontrol.server.clientapi.backend.app.v2.status;

import com.dalvavio.mobilecontrol.server.commons.os.OsPlatform;
import com.dalvavio.mobilecontrol.server.commons.transition.TransitionType;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a method as the preprocessing step for a transition type,
 * optionally limited to the given OS platforms.
 */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface TransitionPreProcessMethod {
    /**
     * Transition type whose preprocessing the annotated method handles.
     */
    TransitionType type();

    /**
     * Empty by default; the attribute name suggests this means no platform limit, but that depends
     * on how the annotation is read at runtime.
     */
    OsPlatform[] supportedOsPlatforms() default {};
}
