/*
 * Registers Jackson's JSON reader and writer as a JAX-RS provider for plain JSON and five vendor
 * media types, so bodies in any of them map to and from Java objects.
 */
package com.dalvavio.mobilecontrol.server.commons.clientapi;

import com.fasterxml.jackson.jaxrs.json.JacksonJsonProvider;

import javax.ws.rs.Consumes;
import javax.ws.rs.Produces;
import javax.ws.rs.ext.Provider;

/**
 * The class adds no behavior; only the annotations matter, and the read and write lists are
 * identical so any accepted type can also be answered.
 */
@Provider
@Consumes({ "application/vnd.dalvavio-v2+json", 
	        "application/vnd.dalvavio-v3+json", 
	        "application/vnd.dalvavio-v1+json", 
	        "application/vnd.dalvavio-smc-cloud-v1+json", 
	        "application/vnd.dalvavio-smc-cloud-v2+json",
			"application/json" })
@Produces({ "application/vnd.dalvavio-v2+json", 
	        "application/vnd.dalvavio-v3+json", 
	        "application/vnd.dalvavio-v1+json", 
	        "application/vnd.dalvavio-smc-cloud-v1+json", 
	        "application/vnd.dalvavio-smc-cloud-v2+json",
	        "application/json" })
public class DalvavioJacksonJsonProvider extends JacksonJsonProvider {
}
