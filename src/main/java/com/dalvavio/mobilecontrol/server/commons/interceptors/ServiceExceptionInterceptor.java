/*
 * Wraps each intercepted call so that results and checked exceptions pass through unchanged. Any
 * RuntimeException goes to ExceptionHandler along with the target's simple class name, the method
 * name and the call arguments, and the exception that ExceptionHandler returns is thrown in place
 * of the original.
 */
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
 * Interceptor that passes runtime exceptions of intercepted service methods
 * to the {@link ExceptionHandler}.
 */
public class ServiceExceptionInterceptor implements Serializable {

	private static final long serialVersionUID = 340594987329767185L;

	private static final Logger LOGGER = Logger.getLogger(ServiceExceptionInterceptor.class);

	/**
	 * Event source passed to ExceptionHandler on every caught RuntimeException; the container
	 * injects it.
	 */
	@Inject
	private Event<ErrorEvent> errorEvents;

	/**
	 * Actual interceptor method
	 */
	@AroundInvoke
	protected Object handleServiceException(InvocationContext ic) throws Exception {

		try {
			return ic.proceed();
		} catch (RuntimeException e) {
			throw ExceptionHandler.handleServiceExceptions(e, LOGGER, ic.getTarget().getClass().getSimpleName(),
					ic.getMethod().getName(), errorEvents, ic.getParameters());
		}

	}

}
