package com.dalvavio.mobilecontrol.server.clientapi.webinterface.userattestation;

import com.dalvavio.mobilecontrol.server.commons.interceptors.DebugMethodCallInterceptor;
import com.dalvavio.mobilecontrol.server.commons.interceptors.DebugRequestAndResponseInterceptor;

import javax.ejb.Stateless;
import javax.inject.Named;
import javax.interceptor.Interceptors;
import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.HeaderParam;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.Response;

/**
 * User attestation communication with end user devices.
 */
@Path( "/{deviceId: [0-9]*}/user-attestations" )
@Named( "UserAttestationInterface" )
@Stateless
@Interceptors( { DebugMethodCallInterceptor.class, DebugRequestAndResponseInterceptor.class } )
public class UserAttestationV3Interface
{
  // Header carrying the request timestamp. It is accepted so the signature inputs match the signed
  // endpoints, but it is never read.
  private static final String TIMESTAMP_HEADER = "x-smc-timestamp";

  /**
   * Endpoint for fetching the active user attestations of a device; not supported, always answers 404.
   *
   * @param signature Message Signature
   *
   * @return a 404 response
   */
  @GET
  @Path( "/" )
  @Produces( "application/vnd.dalvavio-v3+json" )
  public Response getActiveUserAttestationsV1( @HeaderParam( HttpHeaders.ACCEPT_LANGUAGE ) String lang,
                                               @SuppressWarnings( "unused" ) @PathParam( "deviceId" ) Long deviceId,
                                               @SuppressWarnings( "unused" ) @HeaderParam( "mdm-signature" ) String signature,
                                               @SuppressWarnings( "unused" ) @HeaderParam( TIMESTAMP_HEADER ) String timestamp )
  {
    // The language, device ID, signature and timestamp are declared only to keep the request
    // shape. None is evaluated, so every request gets 404 regardless of device or signature.
    return Response.status( Response.Status.NOT_FOUND ).build();
  }

  /**
   * Endpoint for fetching a user attestation by ID; not supported, always answers 404.
   *
   * @param signature Message Signature
   *
   * @return a 404 response
   */
  @GET
  @Path( "/{attestationId}" )
  @Produces( "application/vnd.dalvavio-v3+json" )
  public Response getUserAttestations( @HeaderParam( HttpHeaders.ACCEPT_LANGUAGE ) String lang,
                                       @SuppressWarnings( "unused" ) @PathParam( "deviceId" ) Long deviceId,
                                       @SuppressWarnings( "unused" ) @PathParam( "attestationId" ) String attestationId,
                                       @SuppressWarnings( "unused" ) @HeaderParam( "mdm-signature" ) String signature,
                                       @SuppressWarnings( "unused" ) @HeaderParam( TIMESTAMP_HEADER ) String timestamp )
  {
    // Any attestation ID, even one that exists, yields 404. Clients must treat this as "not
    // available", not as an unknown ID.
    return Response.status( Response.Status.NOT_FOUND ).build();
  }

  /**
   * Endpoint for processing a user attestation result; not supported, always answers 404.
   *
   * @param postData  The request JSON data.
   * @param signature Message Signature
   *
   * @return a 404 response
   */
  @POST
  @Path( "/{attestationId}" )
  @Consumes( "application/json" )
  @Produces( "application/vnd.dalvavio-v3+json" )
  public Response processUserAttestationResultV1( @SuppressWarnings( "unused" ) @PathParam( "deviceId" ) Long deviceId,
                                                  @SuppressWarnings( "unused" ) @PathParam( "attestationId" ) String attestationId,
                                                  @SuppressWarnings( "unused" ) @HeaderParam( "mdm-signature" ) String signature,
                                                  @SuppressWarnings( "unused" ) @HeaderParam( TIMESTAMP_HEADER ) String timestamp,
                                                  byte[] postData )
  {
    // The posted body is never parsed, so malformed or empty JSON still gets 404, not 400.
    return Response.status( Response.Status.NOT_FOUND ).build();
  }
}
