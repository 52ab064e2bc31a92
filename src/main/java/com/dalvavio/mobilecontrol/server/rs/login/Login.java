package com.dalvavio.mobilecontrol.server.rs.login;

import com.qmino.miredot.annotations.ReturnType;
import com.dalvavio.mobilecontrol.server.commons.interceptors.DebugMethodCallInterceptor;
import com.dalvavio.mobilecontrol.server.commons.interceptors.DebugRequestAndResponseInterceptor;
import com.dalvavio.mobilecontrol.server.commons.interceptors.ObscureToLog;
import com.dalvavio.mobilecontrol.server.rs.NoAuthTokenRequired;

import javax.enterprise.context.RequestScoped;
import javax.inject.Inject;
import javax.inject.Named;
import javax.interceptor.Interceptors;
import javax.ws.rs.FormParam;
import javax.ws.rs.GET;
import javax.ws.rs.HeaderParam;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.Response.Status;

import org.apache.commons.lang3.StringUtils;
import org.jboss.logging.Logger;

/**
 * This rest service implements a little login mechanism the clients can use to
 * get an auth token to use later in the session. The server will remember this
 * token for a predefined time.
 */
@RequestScoped
@Named(value = "Login")
@Path("/")
@Interceptors({DebugMethodCallInterceptor.class, DebugRequestAndResponseInterceptor.class})
public class Login {
    private static final Logger LOGGER = Logger.getLogger(Login.class);

    @Inject
    private LoginBean loginBean;

    @POST
    @Path("/logout")
    @ReturnType("java.lang.Void")
    public Response logout(@HeaderParam("X-SMCRS-Auth-Session") String authToken) {
        // Logout always answers 200, also for an unknown, expired or missing token, so a client
        // cannot tell whether the token was still valid.
        this.loginBean.logout(authToken);
        return Response.ok().build();
    }

    @POST
    @Produces( {MediaType.APPLICATION_JSON})
    @Path("/login")
    @NoAuthTokenRequired
    @ReturnType("com.dalvavio.mobilecontrol.server.rs.login.LoginResponse")
    public Response login(
            @FormParam("customer") String customerName,
            @FormParam("user") String userName,
            @FormParam("password") @ObscureToLog String password) {

        // check if every parameter is set
        if (StringUtils.isAnyEmpty(customerName, userName, password)) {
            // An empty or missing customer, user or password gets 401 without touching the
            // database, the same status as an unknown user.
            return Response.status(Status.UNAUTHORIZED).build();
        }

        // try to find in db and creating an entry in cache
        Response response = null;
        // Any exception from the bean, including one raised while its transaction commits, becomes
        // a plain 500 so no stack trace reaches the client.
        try {
            response = loginBean.login(customerName, userName, password);
        } catch (Exception e) {
            LOGGER.error("could not handle login request", e);
            response = Response.serverError().build();
        }
        return response;
    }

    /**
     * This method may be used to check the accessibility of the server from a client.
     * @return the HTTP response status code will be 200 if the service is accessible.
     */
    @GET
    @Path("/test")
    @ReturnType("java.lang.Void")
    public Response accessibilityCheck() {
        // Needs no token or body; a 200 only shows that the service is reachable and says nothing
        // about credentials.
        return Response.ok().build();
    }
}
