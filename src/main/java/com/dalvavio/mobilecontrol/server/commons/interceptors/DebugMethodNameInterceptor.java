package com.dalvavio.mobilecontrol.server.commons.interceptors;

import java.io.Serializable;
import java.lang.reflect.Method;

import javax.interceptor.AroundInvoke;
import javax.interceptor.AroundTimeout;
import javax.interceptor.InvocationContext;

import org.jboss.logging.Logger;

/**
 * Generic interceptor that logs beans and methods being called.
 * <p>
 * The method in the interceptor is called just before the
 * intercepted method is invoked.
 */
public class DebugMethodNameInterceptor implements Serializable {

    private static final long serialVersionUID = -6026199491675529218L;

    private static final Logger LOGGER = Logger.getLogger(DebugMethodNameInterceptor.class);

    /**
     * Writes a debug log entry with the invoked method signature.
     */
    @AroundTimeout
    @AroundInvoke
    protected Object protocolInvocationOfMethod(InvocationContext ic) throws Exception {

        // The level check uses this interceptor's logger, while the entry goes to the target
        // class's logger, which must also have debug enabled.
        if (LOGGER.isDebugEnabled()) {
            Class<?> callingClass = ic.getTarget().getClass();
            Logger logger = Logger.getLogger(callingClass);

            debugLogOfInvocation(ic, logger);
        }

        return ic.proceed();
    }

    /**
     * Logs the method name with the simple names of its parameter types, for example
     * "save(Device,boolean)" or "list()".
     */
    void debugLogOfInvocation(InvocationContext ic, Logger logger) {
        Method method = ic.getMethod();
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(method.getName()).append("(");

        for( Class<?> paramClass : method.getParameterTypes()) {
            stringBuilder.append(paramClass.getSimpleName());
            stringBuilder.append(",");
        }
        if (method.getParameterTypes().length > 0) {
            stringBuilder.deleteCharAt(stringBuilder.length() - 1);
        }
        stringBuilder.append(")");
        logger.debug(stringBuilder.toString());
    }


}
