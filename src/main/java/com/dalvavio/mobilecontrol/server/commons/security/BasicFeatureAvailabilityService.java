/*
 * Declares a runtime-retained CDI qualifier annotation, which FeatureAvailabilityServiceImpl
 * carries so that injection points annotated with it can select that implementation.
 */
package com.dalvavio.mobilecontrol.server.commons.security;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import javax.inject.Qualifier;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE, ElementType.PARAMETER, ElementType.CONSTRUCTOR, ElementType.FIELD,
        ElementType.TYPE_PARAMETER})
@Qualifier
public @interface BasicFeatureAvailabilityService {
}
