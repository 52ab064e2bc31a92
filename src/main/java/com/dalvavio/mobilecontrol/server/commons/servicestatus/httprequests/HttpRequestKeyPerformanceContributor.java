/*
 * Annotation kept at runtime on methods, naming the request event type that the interceptor
 * records for the method's responses.
 */
package com.dalvavio.mobilecontrol.server.commons.servicestatus.httprequests;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface HttpRequestKeyPerformanceContributor {
  HttpRequestPerformanceEventType eventType();
}
