package com.dalvavio.mobilecontrol.server.rs;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Annotation to use to exclude a resource method from authentication <br/>
 * {@link AuthorizationFilter} will skip the token check for these resource methods
 *
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD})
public @interface NoAuthTokenRequired {

}
