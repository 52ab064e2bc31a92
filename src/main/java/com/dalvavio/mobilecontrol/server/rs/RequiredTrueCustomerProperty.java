package com.dalvavio.mobilecontrol.server.rs;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Annotation to use to check for enabled customer properties
 *
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD, ElementType.TYPE})
public @interface RequiredTrueCustomerProperty {
    // Name of the customer property that must read as true for the call to be allowed.
    String propertyKey();
}
