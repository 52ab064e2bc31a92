/*
 * Checks the session token header before each JAX-RS resource method runs, and stops the request
 * with an error response when the check fails. It reads the matched resource method and class from
 * the RESTEasy invoker, and their annotations decide what is checked. Methods marked
 * NoAuthTokenRequired skip every check, and DenyAll methods get 403. Other methods need a
 * non-empty token header, and a required customer property must be true where one is named. The
 * token and the collected role list then go to LoginBean.authorize, which makes the final
 * decision.
 */
package com.dalvavio.mobilecontrol.server.rs;

import com.dalvavio.mobilecontrol.server.commons.tools.BooleanParser;
import com.dalvavio.mobilecontrol.server.rs.login.LoginBean;
import com.dalvavio.mobilecontrol.server.rs.login.LoginData;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.annotation.security.DenyAll;
import javax.annotation.security.RolesAllowed;
import javax.inject.Inject;
import javax.ws.rs.container.ContainerRequestContext;
import javax.ws.rs.container.ContainerRequestFilter;
import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.core.Response;
import javax.ws.rs.ext.Provider;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.jboss.logging.Logger;
import org.jboss.resteasy.core.Headers;
import org.jboss.resteasy.core.ResourceMethodInvoker;
import org.jboss.resteasy.core.ServerResponse;

/**
 * This filter looks for authentication header inside the initial HTTP request and will forward to the input if it is valid.
 **/
@Provider
public class AuthorizationFilter implements ContainerRequestFilter {

    private static final Logger LOGGER = Logger.getLogger(AuthorizationFilter.class);

    /**
     * The header with the dalvavio session token
     */
    public static final String AUTH_TOKEN_HEADER = "X-SMCRS-Auth-Session";

    /**
     * Serves two roles: it looks up the cached login data for a token in the customer property
     * check, and it gives the final token and role decision.
     */
    @Inject
    private LoginBean loginBean;

    @Override
    public void filter(ContainerRequestContext requestContext) throws IOException {
        LOGGER.debug("filter()");

        /*
         * Get the resource method and class which match the requested URL
         */
        ResourceMethodInvoker methodInvoker = (ResourceMethodInvoker) requestContext.getProperty("org.jboss.resteasy.core.ResourceMethodInvoker");
        // The invoker comes from a RESTEasy request property, so the filter depends on resource
        // matching having already happened; it is not marked as pre-matching.
        Method method = methodInvoker.getMethod();
        Class<?> clazz = methodInvoker.getResourceClass();

        /*
         * Check if authorization is expected
         */
        if (!method.isAnnotationPresent(NoAuthTokenRequired.class)) {

            /*
             * Access denied for all
             */
            if (method.isAnnotationPresent(DenyAll.class)) {
                // DenyAll is checked before any token handling, so even a valid token on such a
                // method gets 403.
                LOGGER.warn("could not handle " + requestContext.getUriInfo().getPath() + " " + requestContext.getMethod() + " request(s), method " + method.getName() + " is annotated with deny all");
                requestContext.abortWith(new ServerResponse("HTTP_FORBIDDEN", 403, new Headers()));
                return;
            }

            // The list always starts with WEBSERVICE_ALLOWED. For example,
            // @RolesAllowed({"ADMIN"}) yields [WEBSERVICE_ALLOWED, ADMIN]. Only a method-level
            // RolesAllowed is read; a class-level one is not used.
            List<String> roles = new ArrayList<>();
            roles.add("WEBSERVICE_ALLOWED");

            /*
             * Check for roles (and get them if available)
             */
            if (method.isAnnotationPresent(RolesAllowed.class)) {
                RolesAllowed rolesAllowed = method.getAnnotation(RolesAllowed.class);
                roles.addAll(Arrays.asList(rolesAllowed.value()));
            }

            /*
             * Get request headers
             */
            final MultivaluedMap<String, String> headers = requestContext.getHeaders();

            /*
             * Fetch authorization header
             */
            final List<String> authorizationHeaders = headers.get(AUTH_TOKEN_HEADER);

            // A missing header and a header with no values both end in 401 before any login
            // lookup.
            if (CollectionUtils.isEmpty(authorizationHeaders)) {
                LOGGER.warn("could not find " + AUTH_TOKEN_HEADER + " header in request");
                requestContext.abortWith(new ServerResponse("HTTP_UNAUTHORIZED", 401, new Headers()));
                return;
            }

            // If the header is repeated, only its first value is used as the token.
            final String authToken = authorizationHeaders.get(0);

            if (authToken.isEmpty()) {
                LOGGER.warn("received auth token is empty");
                requestContext.abortWith(new ServerResponse("HTTP_UNAUTHORIZED", 401, new Headers()));
                return;
            }

            if (method.isAnnotationPresent(RequiredTrueCustomerProperty.class) || clazz.isAnnotationPresent(RequiredTrueCustomerProperty.class)) {
                RequiredTrueCustomerProperty requiredTrueCustomerProperty = clazz.getAnnotation(RequiredTrueCustomerProperty.class);
                // When both the class and the method carry the annotation, the method's wins. For
                // example, class key "a" and method key "b" means "b" is checked.
                if (requiredTrueCustomerProperty == null || method.isAnnotationPresent(RequiredTrueCustomerProperty.class)) {
                    requiredTrueCustomerProperty = method.getAnnotation(RequiredTrueCustomerProperty.class);
                }
                LoginData loginData = loginBean.retrieveLoginDataFromCache(authToken);
                // Gives 401 when the key is empty, when no login data is cached for the token, or
                // when the property value does not parse as true by BooleanParser.
                if (StringUtils.isEmpty(requiredTrueCustomerProperty.propertyKey()) || loginData == null || !BooleanParser.isValueTrue(loginData.getCustomerProperty(requiredTrueCustomerProperty.propertyKey()))) {
                    requestContext.abortWith(new ServerResponse("HTTP_UNAUTHORIZED", 401, new Headers()));
                }
            }

            // A null result lets the request reach the resource method, and a non-null Response is
            // sent back as the abort response.
            Response response = loginBean.authorize(authToken, roles);

            if (response != null) {
                requestContext.abortWith(response);
            }
        }
    }
}
