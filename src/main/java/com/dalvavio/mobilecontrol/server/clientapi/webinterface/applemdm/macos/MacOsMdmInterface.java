/*
 * Exposes the macOS MDM endpoints of the client API over JAX-RS. These cover device PUTs for MDM
 * commands and check-ins, the enrollment setup pages, the configuration profile download, and
 * package downloads for app transitions. Device PUTs pass the device id, the mdm-signature header
 * and the raw body bytes to the injected backend beans through SynchronousRetryHandler. The setup
 * and profile routes only bind macOS paths and delegate to AbstractAppleMdmInterface. The
 * protected overrides at the end supply that base class with the logger, the macOS message keys
 * and OsPlatform.macos.
 */
package com.dalvavio.mobilecontrol.server.clientapi.webinterface.applemdm.macos;

import com.dalvavio.mobilecontrol.server.clientapi.backend.applemdm.macos.MacOsMdmBean;
import com.dalvavio.mobilecontrol.server.clientapi.backend.applemdm.macos.MacOsMdmCheckInBean;
import com.dalvavio.mobilecontrol.server.clientapi.backend.applemdm.macos.PkgFileProviderBean;
import com.dalvavio.mobilecontrol.server.clientapi.webinterface.applemdm.AbstractAppleMdmInterface;
import com.dalvavio.mobilecontrol.server.commons.exception.SynchronousRetryHandler;
import com.dalvavio.mobilecontrol.server.commons.interceptors.DebugMethodCallInterceptor;
import com.dalvavio.mobilecontrol.server.commons.interceptors.DebugRequestAndResponseInterceptor;
import com.dalvavio.mobilecontrol.server.commons.os.OsPlatform;
import com.dalvavio.mobilecontrol.server.commons.servicestatus.httprequests.HttpRequestKeyPerformanceContributor;
import com.dalvavio.mobilecontrol.server.commons.servicestatus.httprequests.HttpRequestKeyPerformanceInterceptor;
import com.dalvavio.mobilecontrol.server.commons.servicestatus.httprequests.HttpRequestPerformanceEventType;
import com.dalvavio.mobilecontrol.server.commons.tools.MessageUtils;

import javax.enterprise.context.RequestScoped;
import javax.inject.Inject;
import javax.inject.Named;
import javax.interceptor.Interceptors;
import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.FormParam;
import javax.ws.rs.GET;
import javax.ws.rs.HeaderParam;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.Response;

import org.jboss.logging.Logger;

/**
 * Request-scoped, so each HTTP request gets its own instance with its own injected beans. Every
 * endpoint passes the debug and performance interceptors, and the methods marked with
 * HttpRequestKeyPerformanceContributor carry the event type named there.
 */
@RequestScoped
@Path("/")
@Named("MacOsMdmInterface")
@Interceptors( { DebugMethodCallInterceptor.class, DebugRequestAndResponseInterceptor.class,
        HttpRequestKeyPerformanceInterceptor.class } )
public class MacOsMdmInterface extends AbstractAppleMdmInterface {

    private static final Logger LOGGER = Logger.getLogger( MacOsMdmInterface.class );

    // Backend for check-in messages, used only by handlePutIosMdmCheckin.
    @Inject
    protected MacOsMdmCheckInBean checkInBean;
    // Backend for MDM command traffic, used only by handlePutMdmRequest.
    @Inject
    protected MacOsMdmBean mdmBean;
    // Backend for package downloads, used only by handleGetPkgFileForTransition.
    @Inject
    protected PkgFileProviderBean pkgFileProviderBean;

    // Only digits match the deviceId segment, so a path such as macos-mdm/abc does not reach this
    // method.
    @Override
    @PUT
    @Path( "macos-mdm/{deviceId: [0-9]*}" )
    @HttpRequestKeyPerformanceContributor( eventType = HttpRequestPerformanceEventType.MACOS_MDM )
    public Response handlePutMdmRequest( @PathParam( "deviceId" ) Long deviceId,
                                         @HeaderParam( "mdm-signature" ) String signature,
                                         byte[] data,
                                         @Context HttpServletRequest request ) {
        LOGGER.debug( "handlePutMdmRequest()" );

        // The backend call is wrapped in a lambda so that SynchronousRetryHandler controls how it
        // runs and builds the Response. The true flag and an error text ending in the device id,
        // such as 42 for macos-mdm/42, go to that handler.
        return SynchronousRetryHandler.processAndRetryInterfaceCall( () ->
                mdmBean.handleMdmRequest( deviceId, signature, data ), LOGGER, true,
                "could not process macOS mdm request for device with id " + deviceId );
    }


    // Check-ins follow the same wrapping as the MDM PUT, but this backend takes the body before
    // the signature, unlike handleMdmRequest.
    @Override
    @PUT
    @Path( "macos-mdm-checkin/{deviceId: [0-9]*}" )
    @HttpRequestKeyPerformanceContributor( eventType = HttpRequestPerformanceEventType.MACOS_MDM )
    public Response handlePutIosMdmCheckin( @PathParam( "deviceId" ) Long deviceId, @HeaderParam( "mdm-signature" ) String signature, byte[] data ) {
        LOGGER.debug( "handlePutIosMdmCheckin()" );

        return SynchronousRetryHandler.processAndRetryInterfaceCall( () ->
                checkInBean.processCheckIn( deviceId, data, signature ), LOGGER, true,
                "could not process macOS mdm check in for device with id " + deviceId );
    }

    // Only binds the macOS setup path that carries a token segment; building the page is left to
    // the base class implementation.
    @Override
    @GET
    @Path( "macos-mdm/setup/{enrollmentToken}" )
    public Response handleGetSetupWithToken( @Context HttpServletRequest requestContext, @PathParam( "enrollmentToken" ) String enrollmentToken ) {
        LOGGER.debug( "handleGetSetupWithToken()" );
        return super.handleGetSetupWithToken( requestContext, enrollmentToken );
    }

    // Setup page without a token, delegated unchanged.
    @Override
    @GET
    @Path( "macos-mdm/setup" )
    public Response handleGetSetup( @Context HttpServletRequest requestContext ) {
        LOGGER.debug( "handleGetSetup()" );
        return super.handleGetSetup( requestContext );
    }

    // Form post from the setup page: tokenInput and g-recaptcha-response are forwarded as they
    // are, and no checks are made here.
    @Override
    @POST
    @Path( "macos-mdm/setup" )
    public Response handlePostSetup( @Context HttpServletRequest requestContext, @FormParam( "tokenInput" ) String token, @FormParam( "g-recaptcha-response" ) String recaptchaResponse ) {
        LOGGER.debug( "handlePostSetup()" );
        return super.handlePostSetup( requestContext, token, recaptchaResponse );
    }

    // Variant of the form post with a path token; all four arguments, the path token included,
    // reach the base class.
    @Override
    @POST
    @Path( "macos-mdm/setup/{enrollmentToken}" )
    public Response handlePostSetupWithPathParam( @Context HttpServletRequest requestContext, @FormParam( "tokenInput" ) String token, @FormParam( "g-recaptcha-response" ) String recaptchaResponse, @PathParam( "enrollmentToken" ) String enrollmentToken ) {
        LOGGER.debug( "handlePostSetupWithPathParam()" );
        return super.handlePostSetupWithPathParam( requestContext, token, recaptchaResponse, enrollmentToken );
    }

    @Override
    @GET
    @Path( "macos-mdm/mobileconfig/{enrollmentToken}" )
    public Response handleGetMobileConfig( @Context HttpServletRequest requestContext, @PathParam( "enrollmentToken" ) String enrollmentToken ) {
        LOGGER.debug( "handleGetMobileConfig()" );
        return super.handleGetMobileConfig( requestContext, enrollmentToken );
    }

    // The trailing segment is the checksum of the app revision, as MacOsMdmDaemonSyncHandler
    // builds the download URL; together with transitionId and deviceId it selects the package.
    @GET
    @Path( "macos-mdm/installPkg/{deviceId: [0-9]*}/{transitionId: [0-9]*}/{checksum}" )
    @HttpRequestKeyPerformanceContributor( eventType = HttpRequestPerformanceEventType.CLIENT_API_DOWNLOADS )
    public Response handleGetPkgFileForTransition( @PathParam( "deviceId" ) Long deviceId, @PathParam( "transitionId" ) Long transitionId, @PathParam( "checksum" ) String checksum ) {
        LOGGER.debug( "handleGetPkgFileForTransition()" );

        // The backend takes transitionId before deviceId, the reverse of the path order. Its
        // Response is returned directly, without the SynchronousRetryHandler wrapper that the PUTs
        // use.
        return pkgFileProviderBean.getPkgFile( transitionId, deviceId, checksum );
    }

    // These overrides supply the macOS-specific parts to the base class: this class's logger, the
    // caption and description message keys resolved through the MessageUtils passed in, and the
    // platform value.
    @Override
    protected Logger getLogger() {
        return LOGGER;
    }

    @Override
    protected String getSetupPageTokenCaption( MessageUtils msgUtils ) {
        return msgUtils.getLocalizedMessage( "enroll_macos_by_token_caption" );
    }

    @Override
    protected String getSetupPageTokenDescription( MessageUtils msgUtils ) {
        return msgUtils.getLocalizedMessage( "enroll_macos_by_token_description" );
    }

    @Override
    protected OsPlatform getOsPlatform() {
        return OsPlatform.macos;
    }
}
