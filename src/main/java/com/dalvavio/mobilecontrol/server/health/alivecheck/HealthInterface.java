package com.dalvavio.mobilecontrol.server.health.alivecheck;

import com.dalvavio.mobilecontrol.server.commons.properties.SystemProperties;

import java.io.File;

import javax.enterprise.context.RequestScoped;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.core.Response;

/**
 * This class implements the Service to check the Health Status of SMC.
 */
@RequestScoped
@Path("")
public class HealthInterface {
    private static final String FAILED_SUFFIX = ".failed";
    private static final String OK_ENTITY = "200 - OK";
    
	@GET
	@Path("")
    public Response getStatus(){
	    // The root path answers exactly like "/health", so both give 500 with no body on a failed
	    // deployment.
	    if(!checkDeployment()) return Response.status(500).build();
        return Response.status(200).entity(OK_ENTITY).build();
    }
	
    /**
     * @return a {@link Response} that returns 200 - OK if the System Health is good
     *  and 500 if one of the Deployments is in a failed State.
     */
    @GET
    @Path("/health")
    public Response getHealthStatus() {
        if(!checkDeployment()) return Response.status(500).build();
        return Response.status(200).entity(OK_ENTITY).build();
    }

    /**
     * Checks if all deployments are OK
     *
     * @return false if one of the Deployments failed
     */
    boolean checkDeployment() {
        // listFiles returns null when the directory is missing or unreadable, and that case is
        // reported as healthy.
        File[] listFiles = new File(SystemProperties.JBOSS_DEPLOYMENTS_DIR).listFiles();

        if (listFiles != null) {
            for (File f: listFiles) {
                // Any single entry ending in ".failed" makes the whole check fail, whether it is a
                // file or a directory.
                if (f.getName().endsWith(FAILED_SUFFIX)) {
                    return false;
                }
            }
        }
        return true;
    }
}
