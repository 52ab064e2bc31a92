/*
 * Writes a trace entry for each intercepted business or timeout method. The entry gives the method
 * name with simple parameter type names and, for JAX-RS resources, the URL path built from the
 * class and method @Path values. It is written through the target class's logger, while this
 * interceptor's own logger decides whether anything is built at all.
 */
package com.dalvavio.mobilecontrol.server.commons.interceptors;

import java.io.Serializable;
import java.lang.reflect.Method;

import javax.interceptor.AroundInvoke;
import javax.interceptor.AroundTimeout;
import javax.interceptor.InvocationContext;
import javax.ws.rs.Path;

import org.jboss.logging.Logger;

/**
 * Generic interceptor that logs beans and methods being called.
 * <p>
 * The method in the interceptor is called just before the
 * intercepted method is invoked.
 */
@SuppressWarnings({"squid:S2057", "squid:S1948"})
public class DebugMethodCallInterceptor implements Serializable {

    private static final long serialVersionUID = 1976843541131919200L;

    private static final Logger LOGGER = Logger.getLogger(DebugMethodCallInterceptor.class);

    /**
     * Writes a trace log entry with the invoked method signature and, if present, its URL path.
     */
    @AroundTimeout
    @AroundInvoke
    protected Object protocolInvocationOfMethod(InvocationContext ic) throws Exception {

        // Only this class's trace level is checked here; the target's logger then applies its own
        // level when the entry is written.
        if (LOGGER.isTraceEnabled()) {
            Class<?> callingClass = ic.getTarget().getClass();
            Logger logger = Logger.getLogger(callingClass);

            traceLogOfInvocation(ic, logger);
        }

        return ic.proceed();
    }

    void traceLogOfInvocation(InvocationContext ic, Logger logger) {
        Method method = ic.getMethod();
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(method.getName()).append("(");

        for( Class<?> paramClass : method.getParameterTypes()) {
            stringBuilder.append(paramClass.getSimpleName());
            stringBuilder.append(",");
        }
        // Drops the trailing comma, so find(String, Long) is logged as find(String,Long), and a
        // method without parameters gives find().
        if (method.getParameterTypes().length > 0) {
            stringBuilder.deleteCharAt(stringBuilder.length() - 1);
        }
        stringBuilder.append(")");
        Path pathAnnotationMethod = method.getAnnotation(Path.class);
        if (pathAnnotationMethod != null) {
            String path = "";
            Path pathAnnotationClass = ic.getTarget().getClass().getAnnotation(Path.class);
            // A class path that is empty or just a slash is left out. Values are joined without
            // adding a separator: class /devices and method /{id} give /devices/{id}, and method
            // /{id} on a class with / gives /{id}.
            if (pathAnnotationClass != null && pathAnnotationClass.value().length() > 0 &&
                    !"/".equals(pathAnnotationClass.value())){
                path = path.concat(pathAnnotationClass.value());
            }
            path = path.concat(pathAnnotationMethod.value());
            stringBuilder.append(String.format(" - URL-Path[%s]", path));
        }
        logger.trace(stringBuilder.toString());
    }


}
