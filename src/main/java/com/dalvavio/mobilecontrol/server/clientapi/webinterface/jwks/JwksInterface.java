package com.dalvavio.mobilecontrol.server.clientapi.webinterface.jwks;

import com.dalvavio.mobilecontrol.server.commons.interceptors.DebugMethodCallInterceptor;
import com.dalvavio.mobilecontrol.server.commons.interceptors.DebugRequestAndResponseInterceptor;
import com.dalvavio.mobilecontrol.server.commons.mdmsystem.MdmSystemConfiguration;

import javax.enterprise.context.RequestScoped;
import javax.inject.Inject;
import javax.inject.Named;
import javax.interceptor.Interceptors;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.apache.commons.lang3.StringUtils;
import org.jboss.logging.Logger;

/**
 * Publishes the public keys of the migration JWTs that this server signs, where the exporting
 * servers look them up (CentralExportUtils: "https://${host}/client-api/jwks/migration/").
 */
@RequestScoped
@Path("/")
@Named("JwksInterface")
@Interceptors({DebugMethodCallInterceptor.class, DebugRequestAndResponseInterceptor.class})
public class JwksInterface {

    private static final Logger LOGGER = Logger.getLogger(JwksInterface.class);

    @Inject
    private MdmSystemConfiguration config;

    // Serves the configured key set verbatim as JSON. The string is not parsed or checked here, so
    // a malformed configuration reaches the exporting servers unchanged.
    @GET
    @Path("jwks/migration/")
    public Response getMigrationJwks() {
        String jwks = config.getMigrationJwks();
        // Only a server that signs migration JWTs has a key set configured.
        if (StringUtils.isBlank(jwks)) {
            LOGGER.debug("no migration json web key set configured");
            // Answers 404 rather than an empty body, so a caller can tell that this server
            // publishes no migration keys.
            return Response.status(Response.Status.NOT_FOUND).build();
        }
        return Response.ok(jwks, MediaType.APPLICATION_JSON_TYPE).build();
    }
}
