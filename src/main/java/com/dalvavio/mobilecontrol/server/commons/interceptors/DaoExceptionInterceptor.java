package com.dalvavio.mobilecontrol.server.commons.interceptors;

import com.dalvavio.mobilecontrol.server.commons.errorhandling.ErrorEvent;
import com.dalvavio.mobilecontrol.server.commons.errorhandling.ExceptionHandler;

import java.io.Serializable;

import javax.enterprise.event.Event;
import javax.inject.Inject;
import javax.interceptor.AroundInvoke;
import javax.interceptor.InvocationContext;

import org.jboss.logging.Logger;

/**
 * Interceptor intercepts all methods (of the same object)
 * in which it will be used and will handle exceptions
 * in a global way.
 * <p>
 * The method in the interceptor is called every time the
 * intercepted method is invoked.
 */
public class DaoExceptionInterceptor implements Serializable {
    private static final long serialVersionUID = -6980747874399855013L;
    private static final Logger LOGGER = Logger.getLogger(DaoExceptionInterceptor.class);

    @Inject
    private Event<ErrorEvent> errorEvents;

    /**
     * Intercepts all method invocations so that runtime exceptions will be handled.
     */
    @AroundInvoke
    protected Object handleGatewayException(InvocationContext ic) throws Exception {
        // Only runtime exceptions are passed to the handler, and whatever exception it returns is
        // thrown in place of the original. Checked exceptions from the target propagate unchanged.
        try {
            return ic.proceed();
        } catch (RuntimeException e) {
            throw ExceptionHandler.handleDaoExceptions(e, LOGGER, errorEvents, ic);
        }
    }
}
