/*
 * Renders the enrollment-by-token setup page from fixed HTML fragments and serves the enrollment
 * mobileconfig for a token. GET handlers show the form, optionally pre-filled from a path token.
 * POST checks the reCAPTCHA answer unless the system configuration disables it, then asks
 * EnrollmentHandlingService for the configuration of the entered token on the subclass's platform.
 * A captcha failure or a service error re-renders the same page with a localized message instead
 * of returning an error status. Every page goes out with no-cache headers.
 */
package com.dalvavio.mobilecontrol.server.clientapi.webinterface.applemdm;

import com.dalvavio.mobilecontrol.server.commons.clientapi.backend.EnrollmentHandlingService;
import com.dalvavio.mobilecontrol.server.commons.mdmsystem.MdmSystemConfiguration;
import com.dalvavio.mobilecontrol.server.commons.os.OsPlatform;
import com.dalvavio.mobilecontrol.server.commons.recaptcha.ReCaptcha;
import com.dalvavio.mobilecontrol.server.commons.recaptcha.ReCaptchaException;
import com.dalvavio.mobilecontrol.server.commons.recaptcha.ReCaptchaResponse;
import com.dalvavio.mobilecontrol.server.commons.tools.MessageUtils;

import javax.inject.Inject;
import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.core.CacheControl;
import javax.ws.rs.core.Response;

import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.commons.lang3.StringUtils;
import org.jboss.logging.Logger;

/**
 * Shared part of the Apple MDM resources: the enrollment-by-token setup page and the download of
 * the enrollment mobileconfig. Subclasses map the paths and give the platform and its page texts.
 */
public abstract class AbstractAppleMdmInterface {

    /**
     * Sent by buildSetupPage as a header next to the Cache-Control value.
     */
    private static final String PRAGMA = "pragma";
    private static final String NO_CACHE = "no-cache";
    // Path tokens longer than this or not alphanumeric are not put into the setup page.
    private static final int MAX_TOKEN_LENGTH = 20;
    /**
     * Message key, not text; formatSetupHtml localizes it into the error box.
     */
    private static final String ENROLL_BY_TOKEN_CAPTCHA_INVALID = "general_captcha_invalid";
    // @formatter:off
    private static final String SETUP_HTML_1  = "<!DOCTYPE html><html lang=\"\u00a7\"><head><meta http-equiv=\"X-UA-Compatible\" content=\"IE=edge\"><meta name=\"viewport\" content=\"width=device-width, initial-scale=1\"><meta http-equiv=\"Cache-control\" content=\"no-cache\"><meta http-equiv=\"pragma\" content=\"no-cache\"><link rel=\"shortcut icon\" type=\"image/x-icon\" href=\"/resources/favicon.ico\"><script src=\"https://www.google.com/recaptcha/api.js\" async defer></script><title>";
    /**
     * formatSetupHtml joins the fragments in numeric order with localized text between them; the
     * section sign in SETUP_HTML_1 is replaced by the request's language tag.
     */
    private static final String SETUP_HTML_2  = "</title><link type=\"text/css\" rel=\"stylesheet\" href=\"/resources/css/iossetup.css";
    private static final String SETUP_HTML_3  = "\"/></head><body>";
    /**
     * These two fragments wrap the error text and are appended only when an error key is given.
     */
    private static final String SETUP_HTML_ERROR_4 = "<div class=\"error\"><p>";
    private static final String SETUP_HTML_ERROR_5 = "</p></div>";
    private static final String SETUP_HTML_6  = "<div class=\"content\"><form class=\"form\" method=\"post\" action=\"\"><h4>";
    private static final String SETUP_HTML_7  = "</h4>";
    /**
     * Written only while reCAPTCHA is enabled, with the configured site key between the two
     * fragments.
     */
    private static final String SETUP_HTML_8  = "<div class=\"g-recaptcha\" data-size=\"compact\" data-sitekey=\"";
    private static final String SETUP_HTML_9  = "\"></div>";
    /**
     * The input's CSS class and then its escaped value are inserted after this fragment and the
     * next.
     */
    private static final String SETUP_HTML_10 = "<input id=\"tokenInput\" class=\"";
    private static final String SETUP_HTML_11 = "\" autocomplete=\"off\" type=\"text\" name=\"tokenInput\" value=\"";
    private static final String SETUP_HTML_12 = "\" placeholder=\"";
    private static final String SETUP_HTML_13 = "\"><button class=\"button\" type=\"submit\" onclick=\"this.form.submit(); this.disabled=true;\">";
    private static final String SETUP_HTML_14 = "</button><p>";
    private static final String SETUP_HTML_15 = "</p></form></div><div class=\"noscript\"><noscript>";
    private static final String SETUP_HTML_16 = "</noscript></div></body></html>";
    // @formatter:on
    private static final String CONTENT_TYPE = "text/html;charset=UTF8";

    @Inject
    protected EnrollmentHandlingService enrollmentHandlingService;
    @Inject
    protected ReCaptcha reCaptcha;
    @Inject
    protected MdmSystemConfiguration mdmSystemConfiguration;

    /**
     * Implemented by the platform subclasses; nothing in this class calls this method or the
     * check-in handler.
     */
    public abstract Response handlePutMdmRequest(Long deviceId, String signature, byte[] data, HttpServletRequest request);

    public abstract Response handlePutIosMdmCheckin(Long deviceId, String signature, byte[] data);

    protected abstract Logger getLogger();

    protected abstract String getSetupPageTokenCaption(MessageUtils msgUtils);

    protected abstract String getSetupPageTokenDescription(MessageUtils msgUtils);

    /**
     * Passed to EnrollmentHandlingService so the mobileconfig is produced for the subclass's
     * platform.
     */
    protected abstract OsPlatform getOsPlatform();

    public Response handleGetSetupWithToken(HttpServletRequest requestContext, String enrollmentToken) {
        // The request locale selects both the page's lang attribute and the language of every
        // localized text.
        MessageUtils messageUtils = new MessageUtils(requestContext.getLocale().toLanguageTag());

        // A path token pre-fills the input only if it is 1-20 alphanumeric characters.
        String token = "";
        // For example "AB12cd" is placed in the field, while "AB-12" or a 21-character token
        // leaves it empty.
        if (StringUtils.isNotEmpty(enrollmentToken) && enrollmentToken.length() <= MAX_TOKEN_LENGTH
                && StringUtils.isAlphanumeric(enrollmentToken)) {
            token = enrollmentToken;
        }
        // The first display has no outline and no error box.
        return buildSetupPage(formatSetupHtml(messageUtils, false, token, null));
    }

    public Response handleGetSetup(HttpServletRequest requestContext) {
        // The empty token fails the isNotEmpty check above, so the field starts empty.
        return handleGetSetupWithToken(requestContext, "");
    }

    public Response handlePostSetup(HttpServletRequest requestContext, String token, String recaptchaResponse) {
        // Built before the captcha check so the error page is localized too.
        MessageUtils messageUtils = new MessageUtils(requestContext.getLocale().toLanguageTag());

        // With reCAPTCHA enabled, a failed or unverifiable response shows the empty form again
        // with the captcha error; the token is not looked up.
        if (!mdmSystemConfiguration.getCoreReCaptchaDisabled()) {
            try {
                ReCaptchaResponse captchaResp = reCaptcha.verify(recaptchaResponse);
                // A rejected answer shows the form again with the entered token dropped.
                if (!captchaResp.isSuccess()) {
                    return buildSetupPage(formatSetupHtml(messageUtils, false, "", ENROLL_BY_TOKEN_CAPTCHA_INVALID));
                }
            } catch (ReCaptchaException e) {
                // A verification failure is logged as a warning and treated like a wrong answer.
                getLogger().warn("could not verify reCAPTCHA", e);
                return buildSetupPage(formatSetupHtml(messageUtils, false, "", ENROLL_BY_TOKEN_CAPTCHA_INVALID));
            }
        }
        // With reCAPTCHA disabled the token goes straight to the service.
        return createMobileConfigResponse(messageUtils, token);
    }

    public Response handlePostSetupWithPathParam(HttpServletRequest requestContext, String token, String recaptchaResponse,
                                                 String enrollmentToken) {
        // The path token is ignored on POST; only the form field counts.
        return handlePostSetup(requestContext, token, recaptchaResponse);
    }

    /**
     * Direct download of the mobileconfig of the enrollment with the given token (no captcha, the
     * link is sent to the user). An invalid token shows the setup page with the error.
     */
    public Response handleGetMobileConfig(HttpServletRequest requestContext, String enrollmentToken) {
        // This path runs no captcha check before the service call.
        MessageUtils messageUtils = new MessageUtils(requestContext.getLocale().toLanguageTag());
        return createMobileConfigResponse(messageUtils, enrollmentToken);
    }

    private Response createMobileConfigResponse(MessageUtils messageUtils, String token) {
        // The platform from the subclass picks which enrollment configuration the service looks
        // up.
        EnrollmentHandlingService.MobileConfigResultDTO configResultDTO = enrollmentHandlingService.getMobileConfig(token, getOsPlatform());
        // A non-null error message means no configuration; the page is rebuilt from the token and
        // outline flag the service returns, so it decides what the field shows.
        if (configResultDTO.getErrorMsg() != null) {
            return buildSetupPage(formatSetupHtml(messageUtils, configResultDTO.isOutlineInput(), configResultDTO.getToken(),
                    configResultDTO.getErrorMsg()));
        }
        // Served as application/x-apple-aspen-config under the file name config.mobileconfig.
        return Response.ok(configResultDTO.getEntity(), "application/x-apple-aspen-config")
                .header("Content-Disposition", "filename=config.mobileconfig").build();
    }

    // Assembles the setup page; only the token is HTML-escaped. errorMsg is a message key, a blank
    // key omits the error box.
    protected String formatSetupHtml(MessageUtils msgUtils, boolean outlineInput, String token, String errorMsg) {
        StringBuilder sb = new StringBuilder();

        // For a request locale of German in Germany the tag is "de-DE", which becomes the html
        // lang attribute.
        sb.append(SETUP_HTML_1.replace("\u00a7", msgUtils.getLocale().toLanguageTag()));
        sb.append(msgUtils.getLocalizedMessage("enroll_ios_by_token_title"));
        sb.append(SETUP_HTML_2);
        sb.append(SETUP_HTML_3);

        // A null, empty or whitespace-only key adds no error box.
        if (StringUtils.isNotBlank(errorMsg)) {
            sb.append(SETUP_HTML_ERROR_4);
            sb.append(msgUtils.getLocalizedMessage(errorMsg));
            sb.append(SETUP_HTML_ERROR_5);
        }

        sb.append(SETUP_HTML_6);
        sb.append(getSetupPageTokenCaption(msgUtils));
        sb.append(SETUP_HTML_7);

        // The same switch as in handlePostSetup, so the widget appears only when POST verifies it.
        if (!mdmSystemConfiguration.getCoreReCaptchaDisabled()) {
            sb.append(SETUP_HTML_8).append(mdmSystemConfiguration.getCoreReCaptchaSiteKey()).append(SETUP_HTML_9);
        }

        sb.append(SETUP_HTML_10);
        // An outlined input gets class "outline token", a normal one just "token".
        sb.append(outlineInput ? "outline token" : "token");
        // escapeHtml4 keeps a token such as a"b inside the value attribute by turning it into
        // a&quot;b.
        sb.append(SETUP_HTML_11).append(StringEscapeUtils.escapeHtml4(token)).append(SETUP_HTML_12)
                .append(msgUtils.getLocalizedMessage("enroll_ios_by_token_token"));
        // The inline onclick submits the form and then disables the button.
        sb.append(SETUP_HTML_13).append(msgUtils.getLocalizedMessage("enroll_ios_by_token_button"));
        sb.append(SETUP_HTML_14).append(getSetupPageTokenDescription(msgUtils));
        sb.append(SETUP_HTML_15).append(msgUtils.getLocalizedMessage("enroll_ios_by_token_javascript_required"));
        sb.append(SETUP_HTML_16);

        return sb.toString();
    }

    private Response buildSetupPage(String html) {
        CacheControl cacheControl = new CacheControl();
        cacheControl.setNoCache(true);
        return Response.ok().type(CONTENT_TYPE).entity(html)
                .header(PRAGMA, NO_CACHE).cacheControl(cacheControl).build();
    }
}
