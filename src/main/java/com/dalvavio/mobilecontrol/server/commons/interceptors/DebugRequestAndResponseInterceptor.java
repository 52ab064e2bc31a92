/*
 * Logs, at debug level, the arguments an intercepted method receives and the value it returns,
 * with special handling for JAX-RS types. When this interceptor's logger has debug enabled,
 * handleRequest renders the parameters into one line, and handleResponse then proceeds with the
 * call and describes the result; otherwise the call proceeds untouched. Both write through the
 * target class's logger. Parameters annotated @ObscureToLog are masked, and Response results are
 * broken down into status, entity by media type, and headers.
 */
package com.dalvavio.mobilecontrol.server.commons.interceptors;

import com.dalvavio.mobilecontrol.server.commons.tools.JacksonObjectMapperTools;

import java.io.Serializable;
import java.lang.reflect.Method;
import java.lang.reflect.Parameter;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.interceptor.AroundInvoke;
import javax.interceptor.InvocationContext;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.UriInfo;

import org.jboss.logging.Logger;

/**
 * Interceptor intercepts all methods (of the same object)
 * in which it will be used and will log request content and response content.
 * <p>
 * The method in the interceptor is called every time the
 * intercepted method is invoked.
 */
@SuppressWarnings({"squid:S2057", "squid:S1948"})
public class DebugRequestAndResponseInterceptor implements Serializable {
    private static final long serialVersionUID = -4382883017783937664L;
    private static final Logger LOGGER = Logger.getLogger(DebugRequestAndResponseInterceptor.class);

    /**
     * Intercepts all method invocations to log method parameters and return value.
     */
    @AroundInvoke
    protected Object protocolInvocationOfMethod(InvocationContext ic) throws Exception {

        // Checks this interceptor's logger, and handleRequest checks the target's logger again, so
        // both must be at debug for the request line to appear.
        if (LOGGER.isDebugEnabled()) {
            // attempt to construct the internal logger of the intercepted class (the target of the intercepted
            // invocation):
            Class<?> callingClass = ic.getTarget().getClass();
            Logger classLogger = Logger.getLogger(callingClass);

            handleRequest(ic, classLogger);

            // The invocation itself happens inside handleResponse, after the request has been
            // logged.
            return handleResponse(ic, classLogger);
        } else {
            return ic.proceed();
        }
    }

    private void handleRequest(InvocationContext ic, Logger logger) throws Exception {
        if (logger.isDebugEnabled()) {
            StringBuilder content = new StringBuilder();
            URI uri = null;
            // Position of the current argument, used to find the matching declared Parameter and
            // its @ObscureToLog annotation.
            int loopCount = 0;

            for (Object parameter : ic.getParameters()) {

                boolean obscure = false;
                ObscureToLog obscureToLogAnnotation = null;
                // get obscure annotation
                Method method = ic.getMethod();
                Parameter[] parameters = method.getParameters();
                if (parameters != null && parameters.length > loopCount) {
                    obscureToLogAnnotation = parameters[loopCount].getAnnotation(ObscureToLog.class);
                    // @ObscureToLog(false) leaves the argument visible; only a true value masks
                    // it, and masking takes precedence over every other rendering.
                    if (obscureToLogAnnotation != null && obscureToLogAnnotation.value()) {
                        obscure = true;
                    }
                }
                // generate log string
                if (obscure) {
                    content.append("***-OBSCURED-***").append(",");
                } else if (parameter != null && UriInfo.class.isInstance(parameter)) {
                    UriInfo uriInfo = UriInfo.class.cast(parameter);
                    uri = uriInfo.getRequestUri();
                    content.append(uriInfo.getRequestUri()).append(",");
                } else if (parameter != null && parameter.getClass().isArray() && parameter instanceof byte[]) {
                    byte[] data = (byte[]) parameter;
                    content.append(new String(data, StandardCharsets.UTF_8)).append(",");
                } else if (parameter instanceof Object[]) {
                    Object[] array = (Object[]) parameter;
                    content.append("[");
                    StringBuilder innerContent = new StringBuilder();
                    for (Object element : array) {
                        innerContent.append(element).append(",");
                    }

                    if (innerContent.length() > 0) {
                        innerContent.deleteCharAt(innerContent.length() - 1);
                    }
                    content.append(innerContent.toString());
                    content.append("]");
                    content.append(",");
                } else {
                    content.append(parameter).append(",");
                }
                loopCount++;
            }
            // Removes the last comma, so the arguments "abc", null and the bytes of "hi" give
            // abc,null,hi. A single argument that renders as empty text also leaves content empty,
            // and the request is then logged as having no content.
            if (content.length() > 0) {
                content.deleteCharAt(content.length() - 1);
            }

            // Chooses one of four messages depending on whether any content and a request URI were
            // found.
            if (content.length() > 0 && uri != null) {
                logger.debug("received [" + content.toString() + "] on \"" + uri + "\"");
            } else if (content.length() > 0) {
                logger.debug("received [" + content.toString() + "]");
            } else if (uri != null) {
                logger.debug("received no content on \"" + uri + "\"");
            } else {
                logger.debug("received no content on request");
            }
        }
    }

    protected Object handleResponse(InvocationContext ic, Logger logger) throws Exception {
        // Proceeds before any response logging; an exception from the target propagates without
        // being logged here.
        Object returner = ic.proceed();

        // Branches on the declared return type: a method declared to return Response gets the
        // detailed breakdown, while a method declared as Object that returns a Response is logged
        // only through toString in the next branch.
        if (returner != null && ic.getMethod().getReturnType().equals(javax.ws.rs.core.Response.class)) {
            if (returner instanceof Response) {
                Response response = Response.class.cast(returner);

                logger.debug("responding request with status " + response.getStatus());
                if (logger.isDebugEnabled()) {
                    // Media types are compared by their full string, so a type carrying
                    // parameters, such as application/json;charset=UTF-8, matches neither this
                    // check nor the JSON check and is logged by a later branch.
                    MediaType mediaType = response.getMediaType();
                    // header determines datatype of the response
                    if (mediaType != null && MediaType.APPLICATION_OCTET_STREAM_TYPE.toString()
                                                                                    .equals(mediaType.toString())) {
                        // Octet-stream bodies are never printed; only their length is logged, and
                        // only when the entity is a byte[].
                        String metaInformation = "no further information given (length could not be determined)";
                        if (response.getEntity() instanceof byte[] && response.getEntity() != null) {
                            byte[] data = (byte[]) response.getEntity();
                            metaInformation = data.length + " Bytes of data";
                        }
                        logger.debug("response to request is an octec-stream with " + metaInformation);
                    } else if (mediaType != null && MediaType.APPLICATION_JSON.equals(mediaType.toString())) {
                        try {
                            // Serializes the entity with an unconfigured Jackson mapper. A failure
                            // is logged together with the entity's toString instead of being
                            // thrown, so it never changes the returned value.
                            String jsonString =
                                    JacksonObjectMapperTools.OBJECT_MAPPER_UNCONFIGURED.writeValueAsString(response.getEntity());
                            logger.debug("response to request is json \"" + jsonString + "\"");
                        } catch (Exception e) {
                            logger.debug("response to request should be json data, but it cannot be converted \"" +
                                                 response.getEntity() + "\"", e);
                        }
                    } else if (response.getEntity() instanceof byte[]) {
                        logger.debug("response to request is \"" +
                                             new String((byte[]) response.getEntity(), StandardCharsets.UTF_8) + "\"");
                    } else {
                        logger.debug("response to request is \"" + response.getEntity() + "\"");
                    }

                    // Each header value is logged on its own line, so a header with two values
                    // produces two entries.
                    Set<Map.Entry<String, List<Object>>> headers = response.getHeaders().entrySet();
                    for (Map.Entry<String, List<Object>> entry : headers) {
                        for (Object val : entry.getValue()) {
                            logger.debug("header: " + entry.getKey() + "=" + val);
                        }
                    }
                }
            }
        } else if (returner != null && !ic.getMethod().getReturnType().equals(void.class)) {
            // a simple clazz is returned and it should be logged
            logger.debug("response to request is \"" + returner.toString() + "\"");
        } else if (returner == null && !ic.getMethod().getReturnType().equals(void.class)) {
            // A null result from a non-void method is logged as NULL, while void methods produce
            // no response entry.
            logger.debug("response to request is \"NULL\"");
        }
        // in all other cases:
        // return type void is returned or return type is no Response type instance -> no further logging

        return returner;
    }
}
