/*
 * Pairs a JAX-RS response with a final flag: the no-argument constructor gives a final 200 OK, and
 * the boolean constructor gives a 200 OK with the chosen flag.
 */
package com.dalvavio.mobilecontrol.server.clientapi.backend.applemdm.macos;

import javax.ws.rs.core.Response;

public class MacOsMdmResponse {

    private Response response;

    private boolean finalResponse;

    public MacOsMdmResponse() {
        finalResponse = true;
        this.response = Response.ok().build();
    }

    public MacOsMdmResponse(final boolean finalResponse) {
        this.finalResponse = finalResponse;
        this.response = Response.ok().build();
    }
    
    /**
     * A response passed in here is always marked not final, and no setter can change that later.
     */
    public MacOsMdmResponse(final Response response) {
        this.response = response;
        finalResponse = false;
    }
    
    public Response getResponse() {
        return response;
    }

    public boolean isFinalResponse() {
        return finalResponse;
    }
   
}
