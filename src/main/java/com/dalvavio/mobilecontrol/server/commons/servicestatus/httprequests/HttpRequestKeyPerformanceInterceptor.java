/*
 * Wraps method calls. For a method that carries HttpRequestKeyPerformanceContributor and declares
 * Response as its return type, it fires an HttpRequestPerformanceEvent with the annotation's event
 * type and the status family of the returned response.
 */
package com.dalvavio.mobilecontrol.server.commons.servicestatus.httprequests;

import java.io.Serializable;

import javax.enterprise.event.Event;
import javax.inject.Inject;
import javax.interceptor.AroundInvoke;
import javax.interceptor.InvocationContext;
import javax.ws.rs.core.Response;

public class HttpRequestKeyPerformanceInterceptor implements Serializable {

  private static final long serialVersionUID = 5165175866968126369L;

  @Inject private Event<HttpRequestPerformanceEvent> events;

  @AroundInvoke
  protected Object protocolInvocationOfMethod(InvocationContext ic) throws Exception {

    if (ic.getMethod().isAnnotationPresent(HttpRequestKeyPerformanceContributor.class)
        && ic.getMethod().getReturnType().equals(Response.class)) {
      Object returnValue = ic.proceed();
      // A null return value fires no event, and neither does a thrown exception, which propagates
      // unchanged.
      if (returnValue instanceof Response) {
        events.fire(new HttpRequestPerformanceEvent(ic.getMethod()
            .getAnnotation(HttpRequestKeyPerformanceContributor.class).eventType(),
            ((Response) returnValue).getStatusInfo().getFamily()));
      }

      return returnValue;
    } else {
      return ic.proceed();
    }
  }

}
