/*
 * Lets beans obtain the PrimeFaces helper through @Inject instead of calling PrimeFaces.current()
 * themselves. Because the producer result is request-scoped, it is created on first use within a
 * request.
 */
package com.dalvavio.mobilecontrol.server.session.service.primefaces;

import com.dalvavio.mobilecontrol.server.commons.interceptors.DebugMethodCallInterceptor;

import javax.enterprise.context.RequestScoped;
import javax.enterprise.inject.Produces;
import javax.interceptor.Interceptors;

import org.primefaces.PrimeFaces;

/**
 * Produces the current {@link PrimeFaces} instance for injection,
 * one per request.
 */
@RequestScoped
@Interceptors(DebugMethodCallInterceptor.class)
public class PrimeFacesBroker {

    @Produces
    @RequestScoped
    public PrimeFaces producePrimeFaces(){
        // The value is taken once per request scope and reused by all injection points in that
        // request.
        return PrimeFaces.current();
    }
}
