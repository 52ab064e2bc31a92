package com.dalvavio.mobilecontrol.server.commons.interceptors;

import com.google.common.base.Stopwatch;

import java.io.Serializable;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import javax.interceptor.AroundInvoke;
import javax.interceptor.InvocationContext;

import org.jboss.logging.Logger;

/**
 * Generic interceptor that logs the time measurement of a method.
 * Only method annotated with {@link javax.interceptor.Interceptors} get a time measurement.
 * <p>
 * The elapsed time of the intercepted method is logged at debug level after its invocation.
 */
@SuppressWarnings({"squid:S2057", "squid:S1948"})
public class DebugTimeMeasureInterceptor implements Serializable {

    private static final long serialVersionUID = -8267353128310460503L;

    private static final Logger LOGGER = Logger.getLogger(DebugTimeMeasureInterceptor.class);

    /**
     * Measures the duration of the invocation when debug logging is enabled.
     */
    @AroundInvoke
    protected Object measureTime(InvocationContext invocationContext) throws Exception {
        // The stopwatch is started only if debug is enabled on entry. The finally block then logs
        // the elapsed time even when the call throws.
        Stopwatch stopwatch = null;

        try {
            // obtainLogger can be overridden to supply a different logger. It is consulted both
            // before and after the call.
            if (obtainLogger().isDebugEnabled()) {
                stopwatch = Stopwatch.createStarted();
            }

            return invocationContext.proceed();
        } finally {
            if (stopwatch != null) {
                long elapsedTimeInMillis = stopwatch.stop().elapsed(TimeUnit.MILLISECONDS);

                String className = invocationContext.getTarget().getClass().getName();
                String parameterList =
                        Arrays.stream(invocationContext.getMethod().getParameterTypes()).map(param -> param.getName())
                              .collect(Collectors.joining(", "));
                String methodName = invocationContext.getMethod().getName() + "(" + parameterList + ")";

                // Uses fully qualified names, for example "a.B.save(java.lang.String, long) took
                // 12 ms".
                obtainLogger().debugf("%s.%s took %d ms", className, methodName, elapsedTimeInMillis);
            }
        }
    }

    protected Logger obtainLogger() {
        return LOGGER;
    }

}
