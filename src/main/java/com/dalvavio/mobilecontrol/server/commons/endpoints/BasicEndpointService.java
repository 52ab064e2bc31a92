package com.dalvavio.mobilecontrol.server.commons.endpoints;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import javax.inject.Qualifier;

/**
 * Can be used as a qualifier for an {@link EndpointService} to be able to distinguish between multiple
 * implementations of the {@link EndpointService} interface.
 */
@Qualifier
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE, ElementType.PARAMETER, ElementType.CONSTRUCTOR, ElementType.FIELD, ElementType.TYPE_PARAMETER})
public @interface BasicEndpointService {

}
