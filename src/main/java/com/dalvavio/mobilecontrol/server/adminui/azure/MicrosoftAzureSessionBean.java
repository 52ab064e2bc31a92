/*
 * Caches, for one session, the Azure admin access token and runs the sign-in round trip that
 * obtains it. checkSession reports whether a token is present and unexpired, raising the redirect
 * dialog flag if not. onConfirmRedirect stores a fresh state and nonce and sends the browser to
 * the login URL with the /admin/azurecallback callback. aquireAccessToken then exchanges the code,
 * verifies the id token's signature and nonce, and only then stores the token and its expiry.
 * Every method is synchronized, so concurrent requests in the same session read and write these
 * fields one at a time.
 */
package com.dalvavio.mobilecontrol.server.adminui.azure;

import com.auth0.jwk.JwkException;
import com.auth0.jwt.JWT;
import com.auth0.jwt.algorithms.Algorithm;
import com.auth0.jwt.exceptions.JWTVerificationException;
import com.auth0.jwt.interfaces.DecodedJWT;
import com.dalvavio.mobilecontrol.server.adminui.facescontext.FacesContextService;
import com.dalvavio.mobilecontrol.server.commons.azure.MicrosoftAzureAuthenticationService;
import com.dalvavio.mobilecontrol.server.commons.azure.SessionToken;
import com.dalvavio.mobilecontrol.server.commons.http.HttpConnectionException;
import com.dalvavio.mobilecontrol.server.commons.interceptors.DebugMethodCallInterceptor;
import com.dalvavio.mobilecontrol.server.commons.jwk.AzureJsonWebKeyProvider;
import com.dalvavio.mobilecontrol.server.commons.tools.ManagedSecureRandom;
import com.dalvavio.mobilecontrol.server.session.SessionInformation;

import java.io.IOException;
import java.io.Serializable;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.Map;
import java.util.UUID;

import javax.annotation.PreDestroy;
import javax.enterprise.context.SessionScoped;
import javax.inject.Inject;
import javax.inject.Named;
import javax.interceptor.Interceptors;

import org.apache.commons.lang3.StringUtils;

/**
 * This bean is used for caching the admin access token for using Microsoft Azure related features within a
 * session.
 */
@SessionScoped
@Named("microsoftAzureSessionBean")
@Interceptors(DebugMethodCallInterceptor.class)
public class MicrosoftAzureSessionBean implements Serializable {

    private static final long serialVersionUID = 6397686824157225657L;

    private String accessToken;
    /**
     * ISO string of a UTC ZonedDateTime; while it is null, checkSession accepts any non-empty
     * accessToken as unexpired.
     */
    private String adminTokenExpiryDate;

    /**
     * Set by checkSession when the token is missing or expired, cleared again by
     * onConfirmRedirect.
     */
    private boolean showRedirectDialog;

    /**
     * Replaced on every redirect and compared against the id token's nonce claim in
     * aquireAccessToken.
     */
    private String nonce;
    /**
     * A random UUID created per redirect and read through getState.
     */
    private String state;

    private String redirectTarget;

    @Inject
    private SessionInformation sessionInformation;
    @Inject
    private FacesContextService facesContextService;
    @Inject
    private MicrosoftAzureAuthenticationService azureService;
    @Inject
    private AzureJsonWebKeyProvider jwkProvider;

    @PreDestroy
    public synchronized void invalidateSession() {
        accessToken = null;
        adminTokenExpiryDate = null;
        clearCallbackData();
    }

    /**
     * Resets nonce and the redirect target but leaves state as it is.
     */
    public synchronized void clearCallbackData() {
        nonce = null;
        redirectTarget = null;
    }

    public synchronized void aquireAccessToken(final String code, final String callback)
            throws IOException, HttpConnectionException, JWTVerificationException, IllegalArgumentException,
            JwkException {

        final SessionToken token = azureService.aquireAdminAccessToken(
                sessionInformation.getCurrentCustomerId(), code, callback);

        // Decoding without verification only reads the header's key id, which selects the public
        // key used next.
        final String kid = JWT.decode(token.getIdToken()).getKeyId();
        if (StringUtils.isBlank(kid)) {
            throw new IllegalArgumentException("KID must not be blank");
        }

        // RSA256 with only a public key can verify but not sign; verify throws
        // JWTVerificationException when the signature or the standard time claims fail.
        final DecodedJWT trustedJwt = JWT.require(Algorithm.RSA256(jwkProvider.getPublicKeyByKid(kid), null)).build()
                .verify(token.getIdToken());
        // The nonce must have come from createNewNonce during onConfirmRedirect before this
        // callback runs.
        if (StringUtils.isEmpty(nonce)) {
            throw new IllegalStateException("Nonce had to be set.");
        }

        // Comparison ignores case; a missing nonce claim yields null, which never matches and so
        // raises SecurityException.
        if (!nonce.equalsIgnoreCase(trustedJwt.getClaim("nonce").asString())) {
            throw new SecurityException("failed validating id_token");
        }

        accessToken = token.getAccessToken();
        // Example: an expiresIn of 3600 received at 10:00 UTC stores an expiry of 11:00 UTC.
        adminTokenExpiryDate = ZonedDateTime.now(ZoneId.of("UTC")).plusSeconds(token.getExpiresIn()).toString();
    }

    public synchronized boolean checkSession() {

        // Fails when the token is null or empty, or when the current UTC time is past the stored
        // expiry.
        if (StringUtils.isEmpty(accessToken) || (adminTokenExpiryDate != null
                && ZonedDateTime.now(ZoneId.of("UTC")).isAfter(ZonedDateTime.parse(adminTokenExpiryDate)))) {

            showRedirectDialog = true;
            return false;

        }

        return true;
    }

    public synchronized void onConfirmRedirect() throws IOException {

        // Built from the request's server name, always with https and no port.
        final String callback = "https://" + facesContextService.getFacesContext().getExternalContext()
                .getRequestServerName() + "/admin/azurecallback";

        final Map<String, String> azureSettings = azureService
                .loadAzureSettings(sessionInformation.getCurrentCustomerId());

        showRedirectDialog = false;
        // After login the user is sent to the policy list, whichever page triggered the dialog.
        redirectTarget = "/admin/content/azure/mam/listMamPolicies.xhtml";

        // createNewState and createNewNonce run while the URL is built, so each login attempt
        // overwrites the previous state and nonce.
        facesContextService.getFacesContext().getExternalContext().redirect(
                azureService.getLoginUrl(azureSettings.get("microsoft.azure.tenantid"),
                        azureSettings.get("microsoft.azure.applicationid"), createNewState(),
                        callback, createNewNonce()));
    }

    public synchronized void onCancelRedirect() throws IOException {

        facesContextService.getFacesContext().getExternalContext()
                .redirect("/admin/content/index.xhtml?faces-redirect=true");
    }

    public synchronized boolean isShowRedirectDialog() {
        return showRedirectDialog;
    }

    public synchronized void setShowRedirectDialog(boolean showRedirectDialog) {
        this.showRedirectDialog = showRedirectDialog;
    }

    public synchronized String getAdminToken() {
        return accessToken;
    }

    public synchronized void setAdminToken(String adminToken) {
        this.accessToken = adminToken;
    }

    public synchronized String getNonce() {
        return nonce;
    }

    public synchronized String getState() {
        return state;
    }

    public synchronized String getRedirectTarget() {
        return this.redirectTarget;
    }

    public synchronized String createNewState() {
        state = UUID.randomUUID().toString();
        return state;
    }

    public synchronized String createNewNonce() {
        // The nonce is the decimal form of a random long and may be negative, e.g. "-42".
        nonce = String.valueOf(ManagedSecureRandom.getInstance().nextLong());
        return nonce;
    }
}
