package com.dalvavio.mobilecontrol.server.adminui.mobilethreatdefense;

import com.auth0.jwk.JwkException;
import com.auth0.jwt.JWT;
import com.auth0.jwt.algorithms.Algorithm;
import com.auth0.jwt.exceptions.JWTVerificationException;
import com.auth0.jwt.interfaces.DecodedJWT;
import com.dalvavio.mobilecontrol.server.adminui.facescontext.FacesContextService;
import com.dalvavio.mobilecontrol.server.commons.interceptors.DebugMethodCallInterceptor;
import com.dalvavio.mobilecontrol.server.commons.jwk.AzureJsonWebKeyProvider;
import com.dalvavio.mobilecontrol.server.commons.mdmsystem.MdmSystemConfiguration;
import com.dalvavio.mobilecontrol.server.commons.mobilethreatdefense.registration.AzureMtdProvisioningException;
import com.dalvavio.mobilecontrol.server.commons.mobilethreatdefense.registration.AzureMtdProvisioningService;
import com.dalvavio.mobilecontrol.server.commons.mobilethreatdefense.registration.BasicAzureMtdProvisioningService;
import com.dalvavio.mobilecontrol.server.session.SessionInformation;

import java.io.IOException;
import java.io.Serializable;
import java.net.URLEncoder;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.Date;
import java.util.List;
import java.util.UUID;
import java.util.regex.Pattern;

import javax.annotation.PreDestroy;
import javax.enterprise.context.SessionScoped;
import javax.inject.Inject;
import javax.inject.Named;
import javax.interceptor.Interceptors;

import org.apache.commons.lang3.StringUtils;
import org.jboss.logging.Logger;

/**
 * This class is the session bean for handling Azure MTD identification. It handles authentication with the Azure server
 * by opening an AAD login page, and handling the MS callback. The callback is afterwards validated against the Microsoft
 * public keys. If the callback is successful, the customer is registered with the tenant id taken from the token.
 */
@SessionScoped
@Named("azureMtdSessionBean")
@Interceptors(DebugMethodCallInterceptor.class)
public class AzureMtdSessionBean implements Serializable {
    private static final long serialVersionUID = -7143279077550964294L;
    private static final Logger LOGGER = Logger.getLogger(AzureMtdSessionBean.class);

    /**
     * Both sides of the expiry comparison are converted to this zone.
     */
    public static final ZoneId UTC = ZoneId.of("UTC").normalized();
    public static final String ISSUER_PREFIX = "https://sts.windows.net/";
    public static final String ISSUER_SUFFIX = "/";

    /**
     * Anchored to the whole issuer. The tenant part must be GUID-shaped (8-4-4-4-12 hex digits)
     * and followed by exactly one trailing slash.
     */
    public static final String ISSUER_PATTERN = "^(" + ISSUER_PREFIX + ")[a-fA-F0-9]{8}-[a-fA-F0-9]{4}-[a-fA-F0-9]{4}-[a-fA-F0-9]{4}-[a-fA-F0-9]{12}/$";

    @Inject
    protected FacesContextService facesContextService;

    @Inject
    protected MdmSystemConfiguration mdmSystemConfiguration;

    @Inject
    protected SessionInformation sessionInformation;

    @Inject
    @BasicAzureMtdProvisioningService
    protected AzureMtdProvisioningService registrationHandler;

    @Inject
    private AzureJsonWebKeyProvider jwkProvider;

    /**
     * This is the nonce which is given to microsoft during AAD login. It is returned by them, and compared to this value.
     */
    protected String nonce;

    /**
     * This method redirects the call to the AAD login page.
     *
     * @throws IOException if building the redirect URL failed
     */
    public synchronized void onConfirmRedirect() throws IOException {
        // Each call replaces the nonce, so only the token from the latest redirect can pass the
        // nonce check.
        LOGGER.debug("onConfirmRedirect()");

        // A new random nonce is generated, and its value is given to the login path.
        nonce = UUID.randomUUID().toString();


        String serverName = facesContextService.getFacesContext().getExternalContext().getRequestServerName();

        // Generate a callback URL
        final String callback = "https://" + serverName + "/admin/mtdcallback";

        // Set the redirect destination with the callback and nonce

        // Here is URL encoded with UTF-8
        String redirectTarget = String.format(mdmSystemConfiguration.getCoreAzureMtdSignInUrl(),
                URLEncoder.encode(callback, "UTF-8"), nonce);

        // Redirect
        facesContextService.getFacesContext().getExternalContext().redirect(redirectTarget);
    }

    /**
     * This function acquires the tenant id from microsoft.
     *
     * @param idToken from Microsoft
     * @throws AzureMtdProvisioningException if registration failed.
     */
    public synchronized void aquireTenantId(String idToken) throws AzureMtdProvisioningException, JWTVerificationException, IllegalArgumentException, JwkException {

        // onConfirmRedirect must run first in this session. After a successful registration the
        // nonce is cleared, so a second token cannot be accepted without a new redirect.
        if (StringUtils.isEmpty(nonce)) {
            throw new IllegalStateException("Nonce had to be set.");
        }

        // Decoding does not verify anything yet. The key id from the unverified header only
        // selects which public key the signature is checked against.
        final DecodedJWT decodeJwt = JWT.decode(idToken);
        final String kid = decodeJwt.getKeyId();
        if (StringUtils.isBlank(kid)) {
            throw new IllegalArgumentException("KID must not be blank");
        }

        // JwtVerifier will throw an exception if validation failed
        final DecodedJWT trustedJwt = JWT.require(Algorithm.RSA256(jwkProvider.getPublicKeyByKid(kid), null)).build().verify(idToken);

        // anti replay check
        if (!nonce.equalsIgnoreCase(trustedJwt.getClaim("nonce").asString())) {
            throw new SecurityException("failed validating id_token");
        }

        // additional checks
        expiryCheck(trustedJwt.getExpiresAt());
        audienceCheck(trustedJwt.getAudience());
        // The issuer must pass this check before extractTenantId runs, so the extracted value can
        // only contain hex digits and hyphens.
        issuerCheck(trustedJwt.getIssuer());

        final String tenantId = extractTenantId(trustedJwt.getIssuer());

        // now everything is fine, register customer with this id
        registrationHandler.registerCustomer(sessionInformation.getCurrentCustomerId(), tenantId, sessionInformation.getLoggedInUserName());
        // Reached only when verification, the checks and registration all succeed. On any
        // exception the nonce stays set and a retry with a new token is still possible.
        clearCallbackData();
    }

    /**
     * This method removes the nonce from the session if it isn't needed anymore.
     */
    @PreDestroy
    public void clearCallbackData() {
        nonce = null;
    }

    String extractTenantId(String issuer) {
        return StringUtils.remove(StringUtils.remove(issuer, ISSUER_PREFIX), ISSUER_SUFFIX);
    }

    /**
     * The token must be issued for the application that the sign-in URL names as client_id.
     */
    void audienceCheck(final List<String> aud) {
        final String clientId = StringUtils.substringBetween(mdmSystemConfiguration.getCoreAzureMtdSignInUrl() + "&", "client_id=", "&");
        if (aud == null || !aud.contains(clientId)) {
            throw new IllegalArgumentException("JWT audience is invalid");
        }
    }

    void issuerCheck(final String iss) {
        if (StringUtils.isBlank(iss)) {
            throw new IllegalArgumentException("JWT issuer is missing");
        }

        final Pattern pattern = Pattern.compile(AzureMtdSessionBean.ISSUER_PATTERN);
        if (!pattern.matcher(iss).matches()) {
            throw new IllegalArgumentException("JWT issuer is invalid");
        }
    }

    /**
     * A null expiry is rejected instead of being treated as non-expiring.
     */
    void expiryCheck(Date expiresAt) {
        if (expiresAt == null) {
            throw new IllegalArgumentException("JWT expiry date missing");
        } else {
            // The token is still accepted at exactly its expiry instant; it fails only once the
            // current time is strictly after it.
            if (ZonedDateTime.now(UTC).isAfter(ZonedDateTime.ofInstant(expiresAt.toInstant(), UTC))) {
                throw new IllegalStateException("JWT is expired");
            }
        }
    }
}
