/*
 * Turns the Authorization header of a central export request into a CentralExportSession once the
 * auth0 JWT library has checked the token's RSA signature, issuer, audience and expiry. The
 * verifying key is the public key of a certificate in the migration keystore, which is opened from
 * the configuration's Base64 form with its password. Each caught failure ends in null, not an
 * exception, and the password array is cleared on every way out of the method.
 */
package com.dalvavio.mobilecontrol.server.clientapi.webinterface.centralexport;

import static com.dalvavio.mobilecontrol.server.commons.centralexport.CentralExportConstants.CLIENT_API_MIGRATION_PATH;

import com.auth0.jwt.JWT;
import com.auth0.jwt.algorithms.Algorithm;
import com.auth0.jwt.exceptions.JWTVerificationException;
import com.auth0.jwt.interfaces.DecodedJWT;
import com.dalvavio.mobilecontrol.server.clientapi.backend.centralexport.CentralExportSession;
import com.dalvavio.mobilecontrol.server.commons.mdmsystem.MdmSystemConfiguration;
import com.dalvavio.mobilecontrol.server.commons.tools.CommonUtilities;
import com.dalvavio.mobilecontrol.server.commons.tools.KeyStoreUtils;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPublicKey;
import java.util.NoSuchElementException;

import org.apache.commons.lang3.StringUtils;
import org.jboss.logging.Logger;

/**
 * Builds the session of a central export request from its bearer token: the migration JWT that
 * CentralExportManagerService.createTargetExchangeFile signed with the first key of the migration
 * keystore, for this server as issuer and its central export endpoint as audience.
 */
final class CentralExportSessionFactory {

    private static final Logger LOGGER = Logger.getLogger(CentralExportSessionFactory.class);
    /**
     * The trailing space is part of the prefix and the match is case-sensitive, so "bearer x" or a
     * bare "Bearer" yields null. StringUtils.startsWith is null-safe, so a missing header ends
     * there too.
     */
    private static final String BEARER = "Bearer ";

    private CentralExportSessionFactory() {
    }

    // Returns null when the header holds no bearer token or the token does not verify.
    static CentralExportSession createSession(MdmSystemConfiguration config, String authorization, String uniqueFlag) {
        if (!StringUtils.startsWith(authorization, BEARER)) {
            return null;
        }
        // Declared outside the try so that the finally block can clear it even when opening the
        // keystore fails.
        char[] pwd = null;
        try {
            pwd = config.getCoreMigrationKeyStorePassword();
            KeyStore keyStore = KeyStoreUtils.openKeystoreB64(config.getCoreMigrationKeyStore(), pwd);
            // Only the first alias is used. An empty keystore throws NoSuchElementException, which
            // the catch turns into null.
            X509Certificate cert = (X509Certificate) keyStore.getCertificate(keyStore.aliases().nextElement());
            DecodedJWT trustedJwt = JWT.require(Algorithm.RSA256((RSAPublicKey) cert.getPublicKey(), null))
                    .withIssuer(config.getCoreServerFqdn())
                    .withAudience("https://" + config.getCoreServerFqdn() + "/client-api" + CLIENT_API_MIGRATION_PATH + "/")
                    .build()
                    .verify(StringUtils.trim(authorization.substring(BEARER.length())));
            // A token without an exp claim gives 0 here.
            long expiresAt = trustedJwt.getExpiresAt() != null ? trustedJwt.getExpiresAt().getTime() : 0L;
            return new CentralExportSession(trustedJwt.getClaim("centralCustomerId").asString(), trustedJwt.getClaim("migrationId").asString(),
                    uniqueFlag, expiresAt);
        } catch (JWTVerificationException | GeneralSecurityException | IOException | IllegalArgumentException | NoSuchElementException e) {
            // Only the message is logged at info; the stack trace goes to debug only.
            LOGGER.info("could not verify migration token: " + e.getMessage());
            LOGGER.debug("Stacktrace of caught error", e);
            return null;
        } finally {
            CommonUtilities.clearCharArrays(pwd);
        }
    }
}
