/*
 * Serves the iOS MDM endpoints of the client API: device PUTs for commands and check-ins, app
 * manifest and file downloads for transitions, and an enrollment setup page built inline. Device
 * PUTs pass the device id, the mdm-signature header and the body bytes to backend beans via
 * SynchronousRetryHandler. Downloads call IPAFileProviderBean and turn a
 * ClientApiOperationException into its own Response. Setup is a GET that renders a form through
 * formatSetupHtml, then a POST that checks reCAPTCHA when it is enabled and asks
 * EnrollmentHandlingService for a profile. The POST answers with the profile, or with the form
 * again plus an error.
 */
package com.dalvavio.mobilecontrol.server.clientapi.webinterface.iosmdm;

import com.dalvavio.mobilecontrol.server.clientapi.backend.iosmdm.IOSMDMBean;
import com.dalvavio.mobilecontrol.server.clientapi.backend.iosmdm.IOSMDMCheckInBean;
import com.dalvavio.mobilecontrol.server.clientapi.backend.iosmdm.IPAFileProviderBean;
import com.dalvavio.mobilecontrol.server.commons.clientapi.backend.EnrollmentHandlingService;
import com.dalvavio.mobilecontrol.server.commons.exception.ClientApiOperationException;
import com.dalvavio.mobilecontrol.server.commons.exception.ExceptionConstants;
import com.dalvavio.mobilecontrol.server.commons.exception.SynchronousRetryHandler;
import com.dalvavio.mobilecontrol.server.commons.interceptors.DebugMethodCallInterceptor;
import com.dalvavio.mobilecontrol.server.commons.interceptors.DebugRequestAndResponseInterceptor;
import com.dalvavio.mobilecontrol.server.commons.mdmsystem.MdmSystemConfiguration;
import com.dalvavio.mobilecontrol.server.commons.os.OsPlatform;
import com.dalvavio.mobilecontrol.server.commons.recaptcha.ReCaptcha;
import com.dalvavio.mobilecontrol.server.commons.recaptcha.ReCaptchaException;
import com.dalvavio.mobilecontrol.server.commons.recaptcha.ReCaptchaResponse;
import com.dalvavio.mobilecontrol.server.commons.servicestatus.httprequests.HttpRequestKeyPerformanceContributor;
import com.dalvavio.mobilecontrol.server.commons.servicestatus.httprequests.HttpRequestKeyPerformanceInterceptor;
import com.dalvavio.mobilecontrol.server.commons.servicestatus.httprequests.HttpRequestPerformanceEventType;
import com.dalvavio.mobilecontrol.server.commons.tools.MessageUtils;

import java.util.Locale;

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
import javax.ws.rs.core.CacheControl;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.Response;

import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.commons.lang3.StringUtils;
import org.jboss.logging.Logger;

/**
 * Request-scoped JAX-RS resource mounted at the root path; every endpoint runs through the debug
 * and performance interceptors.
 */
@RequestScoped
@Path("/")
@Named("IosMdmInterface")
@Interceptors( {DebugMethodCallInterceptor.class, DebugRequestAndResponseInterceptor.class, HttpRequestKeyPerformanceInterceptor.class} )
public class IosMdmInterface {

    private static final String PRAGMA = "pragma";
    private static final String NO_CACHE = "no-cache";
    // Upper bound for a token taken from the setup URL. getSetupWithToken prefills only tokens of
    // 1 to 20 alphanumeric characters, so a 21-character token or one such as ab-12 yields an
    // empty input field.
    private static final int MAX_TOKEN_LENGTH = 20;
    private static final String COULD_NOT_HANDLE_IOS_MDM_PUT_REQUEST_FOR_DEVICE_WITH_ID = "could not handle ios mdm put request for device with id ";
    // A message key, not text: formatSetupHtml resolves it through MessageUtils before putting it
    // into the error block.
    private static final String ENROLL_IOS_BY_TOKEN_CAPTCHA_INVALID = "general_captcha_invalid";
    // @formatter:off
    private static final String SETUP_HTML_1  = "<!DOCTYPE html><html lang=\"\u00a7\"><head><meta http-equiv=\"X-UA-Compatible\" content=\"IE=edge\"><meta name=\"viewport\" content=\"width=device-width, initial-scale=1\"><meta http-equiv=\"Cache-control\" content=\"no-cache\"><meta http-equiv=\"pragma\" content=\"no-cache\"><link rel=\"shortcut icon\" type=\"image/x-icon\" href=\"/resources/favicon.ico\"><script src=\"https://www.google.com/recaptcha/api.js\" async defer></script><title>";
    private static final String SETUP_HTML_2  = "</title><link type=\"text/css\" rel=\"stylesheet\" href=\"/resources/css/iossetup.css";
    private static final String SETUP_HTML_3  = "\"/></head><body>";
    private static final String SETUP_HTML_ERROR_4 = "<div class=\"error\"><p>";
    private static final String SETUP_HTML_ERROR_5 = "</p></div>";
    // The form's empty action posts back to the current URL, so a page loaded from
    // ios-mdm/setup/{token} posts to the POST route that carries the path token.
    private static final String SETUP_HTML_6  = "<div class=\"content\"><form class=\"form\" method=\"post\" action=\"\"><h4>";
    private static final String SETUP_HTML_7  = "</h4>";
    private static final String SETUP_HTML_8  = "<div class=\"g-recaptcha\" data-size=\"compact\" data-sitekey=\"";
    private static final String SETUP_HTML_9  = "\"></div>";
    private static final String SETUP_HTML_10 = "<input id=\"tokenInput\" class=\"";
    private static final String SETUP_HTML_11 = "\" autocomplete=\"off\" type=\"text\" name=\"tokenInput\" value=\"";
    private static final String SETUP_HTML_12 = "\" placeholder=\"";
    private static final String SETUP_HTML_13 = "\"><button class=\"button\" type=\"submit\" onclick=\"this.form.submit(); this.disabled=true;\">";
    private static final String SETUP_HTML_14 = "</button><p>";
    private static final String SETUP_HTML_15 = "</p></form></div><div class=\"noscript\"><noscript>";
    private static final String SETUP_HTML_16 = "</noscript></div></body></html>";
    // @formatter:on
    private static final String CONTENT_TYPE = "text/html;charset=UTF8";

    private static final Logger LOGGER = Logger.getLogger( IosMdmInterface.class );

    @Inject
    private IOSMDMCheckInBean checkInBean;
    @Inject
    private IOSMDMBean mdmBean;
    @Inject
    private IPAFileProviderBean ipaFileProviderBean;
    // Turns a submitted token into either a configuration profile or an error to redisplay.
    @Inject
    private EnrollmentHandlingService enrollmentHandlingService;
    @Inject
    private ReCaptcha reCaptcha;
    // Supplies the reCAPTCHA disabled switch and the site key; both the rendered page and the POST
    // check depend on them.
    @Inject
    private MdmSystemConfiguration mdmSystemConfiguration;


    @PUT
    @Path( "ios-mdm/{deviceId: [0-9]*}" )
    @HttpRequestKeyPerformanceContributor( eventType = HttpRequestPerformanceEventType.IOS_MDM )
    public Response putIosMdm( @PathParam( "deviceId" ) Long deviceId, @HeaderParam( "mdm-signature" ) String signature, byte[] data, @Context HttpServletRequest request ) {
        LOGGER.debug( "putIosMdm()" );

        // The backend call is wrapped so that SynchronousRetryHandler controls its execution and
        // produces the Response; the error text ends with the device id.
        return SynchronousRetryHandler.processAndRetryInterfaceCall( () ->
                mdmBean.handleMdmRequest( deviceId, signature, data ), LOGGER, true, COULD_NOT_HANDLE_IOS_MDM_PUT_REQUEST_FOR_DEVICE_WITH_ID + deviceId );
    }

    @PUT
    @Path( "ios-mdm-checkin/{deviceId: [0-9]*}" )
    @HttpRequestKeyPerformanceContributor( eventType = HttpRequestPerformanceEventType.IOS_MDM )
    public Response putIosMdmCheckin( @PathParam( "deviceId" ) Long deviceId, @HeaderParam( "mdm-signature" ) String signature, byte[] data ) {
        LOGGER.debug( "putIosMdmCheckin()" );

        // Check-ins use the same wrapping, but this backend takes the data before the signature.
        return SynchronousRetryHandler.processAndRetryInterfaceCall( () ->
                checkInBean.processCheckIn( deviceId, data, signature ), LOGGER, true, "could not process ios mdm check in for device with id " + deviceId );
    }

    // The manifest and file downloads share the deviceId/transitionId/checksum path shape, while
    // the backend takes transitionId first.
    @GET
    @Path( "ios-mdm/ipa-manifest/{deviceId: [0-9]*}/{transitionId: [0-9]*}/{checksum}" )
    @HttpRequestKeyPerformanceContributor( eventType = HttpRequestPerformanceEventType.CLIENT_API_DOWNLOADS )
    public Response getIpaManfifest( @PathParam( "deviceId" ) Long deviceId, @PathParam( "transitionId" ) Long transitionId, @PathParam( "checksum" ) String checksum ) {
        LOGGER.debug( "getIpaManfifest()" );

        try {
            return ipaFileProviderBean.getIpaManifest( transitionId, deviceId, checksum );
        } catch ( ClientApiOperationException e ) {
            // A known failure is logged through ExceptionConstants, and its embedded Response goes
            // to the client instead of the exception propagating. Other exception types are not
            // caught here.
            ExceptionConstants.handleKnownException( LOGGER, e, "could not handle get ipa manifest request" );
            return e.getResponse();
        }
    }

    @GET
    @Path( "ios-mdm/ipa-file/{deviceId: [0-9]*}/{transitionId: [0-9]*}/{checksum}" )
    @HttpRequestKeyPerformanceContributor( eventType = HttpRequestPerformanceEventType.CLIENT_API_DOWNLOADS )
    public Response getIpaFile( @PathParam( "deviceId" ) Long deviceId, @PathParam( "transitionId" ) Long transitionId, @PathParam( "checksum" ) String checksum ) {
        LOGGER.debug( "getIpaFile()" );

        try {
            return ipaFileProviderBean.getIpaFile( transitionId, deviceId, checksum );
        } catch ( ClientApiOperationException e ) {
            ExceptionConstants.handleKnownException( LOGGER, e, "could not handle get ipa file request" );
            return e.getResponse();
        }
    }

    // Builds the whole setup page as one string. outlineInput switches the input's CSS class from
    // token to outline token, the token is HTML-escaped into the input value, and errorMsg is a
    // message key that adds the error block only when it is not blank. For example, locale de-DE,
    // token ABC and a null error give a page with lang de-DE, value ABC and no error div.
    String formatSetupHtml( MessageUtils msgUtils, boolean outlineInput, String token, String errorMsg ) {
        StringBuilder sb = new StringBuilder();

        // Replaces the section-sign placeholder with the locale's language tag, for example en-US.
        sb.append( SETUP_HTML_1.replace( "\u00a7", msgUtils.getLocale().toLanguageTag() ) );
        sb.append( msgUtils.getLocalizedMessage( "enroll_ios_by_token_title" ) );
        sb.append( SETUP_HTML_2 );

        sb.append( SETUP_HTML_3 );

        // With isNotBlank, a null, empty or whitespace-only key produces no error block.
        if ( StringUtils.isNotBlank( errorMsg ) ) {
            sb.append( SETUP_HTML_ERROR_4 );
            sb.append( msgUtils.getLocalizedMessage( errorMsg ) );
            sb.append( SETUP_HTML_ERROR_5 );
        }

        sb.append( SETUP_HTML_6 );
        sb.append( msgUtils.getLocalizedMessage( "enroll_ios_by_token_caption" ) );
        sb.append( SETUP_HTML_7 );

        // Uses the same switch as postSetup, so the widget is rendered exactly when the POST will
        // verify its answer.
        if ( !mdmSystemConfiguration.getCoreReCaptchaDisabled() ) {
            sb.append( SETUP_HTML_8 ).append( mdmSystemConfiguration.getCoreReCaptchaSiteKey() ).append( SETUP_HTML_9 );
        }

        sb.append( SETUP_HTML_10 );
        if ( outlineInput ) {
            sb.append( "outline token" );
        } else {
            sb.append( "token" );
        }
        // escapeHtml4 turns quotes and angle brackets in the token into entities, so the value
        // attribute stays intact.
        sb.append( SETUP_HTML_11 ).append( StringEscapeUtils.escapeHtml4( token ) ).append( SETUP_HTML_12 ).append( msgUtils.getLocalizedMessage( "enroll_ios_by_token_token" ) );
        sb.append( SETUP_HTML_13 ).append( msgUtils.getLocalizedMessage( "enroll_ios_by_token_button" ) );
        sb.append( SETUP_HTML_14 ).append( msgUtils.getLocalizedMessage( "enroll_ios_by_token_description" ) );

        sb.append( SETUP_HTML_15 ).append( msgUtils.getLocalizedMessage( "enroll_ios_by_token_javascript_required" ) );

        sb.append( SETUP_HTML_16 );

        return sb.toString();
    }

    // Renders the setup form in the request locale and prefills the path token only when it passes
    // the length and alphanumeric checks. Otherwise it shows the same page with an empty field
    // instead of an error.
    @GET
    @Path( "ios-mdm/setup/{enrollmentToken}" )
    public Response getSetupWithToken( @Context HttpServletRequest requestContext, @PathParam( "enrollmentToken" ) String enrollmentToken ) {
        Locale requestLocale = requestContext.getLocale();
        MessageUtils messageUtils = new MessageUtils( requestLocale.toLanguageTag() );
        CacheControl cacheControl = new CacheControl();
        cacheControl.setNoCache( true );

        if ( StringUtils.isNotEmpty( enrollmentToken ) && enrollmentToken.length() <= MAX_TOKEN_LENGTH && StringUtils.isAlphanumeric( enrollmentToken ) ) {
            return prepareResponse().entity( formatSetupHtml( messageUtils, false, enrollmentToken, null ) ).header( PRAGMA, NO_CACHE ).cacheControl( cacheControl ).build();
        }

        return prepareResponse().entity( formatSetupHtml( messageUtils, false, "", null ) ).header( PRAGMA, NO_CACHE ).cacheControl( cacheControl ).build();
    }

    @GET
    @Path( "ios-mdm/setup" )
    public Response getSetup( @Context HttpServletRequest requestContext ) {
        // Reuses the token route with an empty token; that token fails isNotEmpty, so the empty
        // form is rendered.
        return getSetupWithToken( requestContext, "" );
    }

    @POST
    @Path( "ios-mdm/setup" )
    public Response postSetup( @Context HttpServletRequest requestContext, @FormParam( "tokenInput" ) String token, @FormParam( "g-recaptcha-response" ) String recaptchaResponse ) {
        Locale requestLocale = requestContext.getLocale();
        MessageUtils messageUtils = new MessageUtils( requestLocale.toLanguageTag() );
        CacheControl cacheControl = new CacheControl();
        cacheControl.setNoCache( true );

        // The captcha is checked first. A failed or unverifiable captcha re-renders the form with
        // an empty token and the captcha error key, and the token is never looked up.
        if ( !mdmSystemConfiguration.getCoreReCaptchaDisabled() ) {
            try {
                ReCaptchaResponse captchaResp = reCaptcha.verify( recaptchaResponse );
                if ( !captchaResp.isSuccess() ) {
                    return prepareResponse().entity( formatSetupHtml( messageUtils, false, "", ENROLL_IOS_BY_TOKEN_CAPTCHA_INVALID ) )
                            .header( PRAGMA, NO_CACHE ).cacheControl( cacheControl ).build();
                }
            } catch ( ReCaptchaException e ) {
                // The user sees a verification failure the same way as an invalid captcha; only
                // the log records the cause.
                LOGGER.warn( "could not verify reCAPTCHA", e );
                return prepareResponse().entity( formatSetupHtml( messageUtils, false, "", ENROLL_IOS_BY_TOKEN_CAPTCHA_INVALID ) )
                        .header( PRAGMA, NO_CACHE ).cacheControl( cacheControl ).build();
            }
        }

        // The DTO holds either an error key, together with the token and outline flag to
        // redisplay, or the profile entity. A non-null error message selects the form path.
        EnrollmentHandlingService.MobileConfigResultDTO configResultDTO = enrollmentHandlingService.getMobileConfig( token, OsPlatform.ios );
        if ( configResultDTO.getErrorMsg() != null ) {
            return prepareResponse().entity( formatSetupHtml( messageUtils, configResultDTO.isOutlineInput(), configResultDTO.getToken(), configResultDTO.getErrorMsg() ) )
                    .header( PRAGMA, NO_CACHE ).cacheControl( cacheControl ).build();
        } else {
            // Success answers with the Apple configuration-profile MIME type and a
            // Content-Disposition filename, without the no-cache headers used for the HTML pages.
            return Response.ok( configResultDTO.getEntity(), "application/x-apple-aspen-config" ).header( "Content-Disposition", "filename=config.mobileconfig" ).build();
        }
    }

    @POST
    @Path( "ios-mdm/setup/{enrollmentToken}" )
    public Response postSetupWithPathParam( @Context HttpServletRequest requestContext, @FormParam( "tokenInput" ) String token, @FormParam( "g-recaptcha-response" ) String recaptchaResponse, @PathParam( "enrollmentToken" ) String enrollmentToken ) {
        // Delegates to postSetup with the form fields, so this route behaves the same as the plain
        // setup POST.
        return postSetup( requestContext, token, recaptchaResponse );
    }

    // Base builder for HTML pages: 200 OK and the HTML content type with its UTF-8 charset.
    // Callers add the entity and cache headers.
    Response.ResponseBuilder prepareResponse() {
        return Response.ok().type( CONTENT_TYPE );
    }
}
