package com.dalvavio.mobilecontrol.server.commons.login;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import javax.inject.Qualifier;

/**
 * Qualifier annotation for injecting {@link CloudSessionInformation} objects to avoid confusion with {@link CloudSessionInformation} objects for
 * admins.
 *
 */
@Qualifier
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE, ElementType.PARAMETER, ElementType.CONSTRUCTOR, ElementType.FIELD, ElementType.TYPE_PARAMETER})
public @interface BasicCloudSessionInformation {

}
