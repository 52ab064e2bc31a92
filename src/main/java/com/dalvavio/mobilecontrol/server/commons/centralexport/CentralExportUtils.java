/*
 * Static helpers that build the host name and the JWK Set URL of Central's migration endpoints,
 * plus two logging helpers. The region and account come either directly or from the customerRegion
 * and centralAccount claims of an already verified JWT. The JWT overloads delegate to the string
 * overloads, and the URL builder calls the host builder. Every path therefore runs the same blank
 * checks before the template is filled in.
 */
package com.dalvavio.mobilecontrol.server.commons.centralexport;

import com.auth0.jwt.interfaces.DecodedJWT;

import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Collection;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.text.StrSubstitutor;
import org.jboss.logging.Logger;

public class CentralExportUtils {

    private CentralExportUtils() {
        // prevent instantiation
    }

    /**
     * The ${host} placeholder is filled with the result of buildCentralMigrationServerFqdn.
     */
    private static final String CENTRAL_JWKS_URL_PATTERN = "https://${host}/client-api/jwks/migration/";
    private static final String CENTRAL_FQDN = "smc-device-if-cloudstation-${region}.${account}.central.example";

    private static void validateAccount(String account) {
        // StringUtils.isBlank counts null, empty and whitespace-only values as blank, so each of
        // them is rejected with IllegalArgumentException.
        if(StringUtils.isBlank(account)) {
            throw new IllegalArgumentException("Account must not be blank");
        }
    }

    private static void validateRegion(String region) {
        if(StringUtils.isBlank(region)) {
            throw new IllegalArgumentException("Region must not be blank");
        }
    }

    private static void validateJwt(DecodedJWT trustedJwt) {
        if(trustedJwt == null) {
            throw new IllegalArgumentException("JWT must not be null");
        }
    }

    /**
     * Returns the JWK Set URL of Central's JWKS-API.
     */
    public static final String buildCentralMigrationJsonWebKeySetUrl(DecodedJWT trustedJwt) {
        validateJwt(trustedJwt);
        // A null or blank claim value is rejected by the validation in the string overload.
        return buildCentralMigrationJsonWebKeySetUrl(
                trustedJwt.getClaim("customerRegion").asString(),
                trustedJwt.getClaim("centralAccount").asString());
    }

    /**
     * Returns the FQDN of Central's device interface server.
     */
    public static final String buildCentralMigrationServerFqdn(DecodedJWT trustedJwt) {
        validateJwt(trustedJwt);
        return buildCentralMigrationServerFqdn(
                trustedJwt.getClaim("customerRegion").asString(),
                trustedJwt.getClaim("centralAccount").asString());
    }

    /**
     * Returns the JWK Set URL of Central's JWKS-API.
     */
    public static final String buildCentralMigrationJsonWebKeySetUrl(String region, String account) {
        // Validation has to run before Map.of, which would otherwise throw NullPointerException on
        // a null value instead of the clearer IllegalArgumentException.
        validateRegion(region);
        validateAccount(account);
        Map<String, String> substitutes = Map.of("host", buildCentralMigrationServerFqdn(region, account));
        return StrSubstitutor.replace(CENTRAL_JWKS_URL_PATTERN, substitutes);
    }

    /**
     * Returns the FQDN of Central's device interface server.
     */
    public static final String buildCentralMigrationServerFqdn(String region, String account) {
        validateRegion(region);
        validateAccount(account);
        Map<String, String> substitutes = Map.of("account", account, "region", region);
        // StrSubstitutor replaces ${region} and ${account} in the template, so region eu and
        // account acme put eu and acme into those two places. A placeholder without a matching key
        // would stay in the output unchanged.
        return StrSubstitutor.replace(CENTRAL_FQDN, substitutes);
    }

    /**
     * Writes the current UTC server time to the log.
     */
    public static void logTime(org.jboss.logging.Logger logger, String message, String customerId) {
        // The timestamp is in UTC, formatted dd-MM-yyyy HH:mm:ss, and follows the customer ID; the
        // line is logged at warn level.
        logger.warn(message + " for customer: " + customerId + " "
                + ZonedDateTime.now(ZoneOffset.UTC).format(DateTimeFormatter.ofPattern("dd-MM-yyyy HH:mm:ss")));
    }

    /**
     * Writes the size of a collection to the log.
     */
    public static void logCollectionSize(Logger logger, String message, Collection<?> collection, final String customerUuid) {
        // The collection must not be null because its size is read. The message follows the count,
        // so three apps give "has 3 apps".
        logger.warn("The import for customer " + customerUuid + " has " + collection.size() + ' ' + message);
    }
}
