/*
 * Checks that AzureMtdSessionBean registers a tenant from an ID token only when the token's
 * audience matches the client_id in the configured sign-in URL. The bean helper wires in an
 * anonymous configuration and a registration handler that adds each registered display name to a
 * shared list. It also uses reflection to install a key provider that returns the test pair's
 * public key for any key id. idToken signs with the matching private key, so signatures always
 * verify and only the audience varies. The nonce is set on the bean before aquireTenantId and
 * matches the one in each token.
 */
package com.dalvavio.mobilecontrol.server.adminui.mobilethreatdefense;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.auth0.jwt.JWT;
import com.auth0.jwt.algorithms.Algorithm;
import com.dalvavio.mobilecontrol.server.commons.jwk.AzureJsonWebKeyProvider;
import com.dalvavio.mobilecontrol.server.commons.mdmsystem.MdmSystemConfiguration;
import com.dalvavio.mobilecontrol.server.commons.mobilethreatdefense.registration.AzureMtdProvisioningService;
import com.dalvavio.mobilecontrol.server.session.SessionInformation;

import java.lang.reflect.Field;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.jupiter.api.Test;

class AzureMtdSessionBeanTest {

    private static final String APPLICATION_ID = "0c1d2e3f-4a5b-6c7d-8e9f-0a1b2c3d4e5f";
    private static final String TENANT_ID = "11111111-2222-3333-4444-555555555555";

    @Test
    void onlyAnIdTokenForTheSignInUrlsApplicationRegistersItsTenant() throws Exception {
        // A new RSA pair is made on each run, and the same pair signs the tokens and supplies the
        // key that checks them.
        KeyPair keys = KeyPairGenerator.getInstance("RSA").generateKeyPair();
        List<String> registered = new ArrayList<>();
        AzureMtdSessionBean bean = bean(keys, registered);

        bean.nonce = "nonce-1";
        // A token for another application must throw IllegalArgumentException before anything
        // reaches the registration handler.
        assertThrows(IllegalArgumentException.class, () -> bean.aquireTenantId(idToken(keys, "another-application", "nonce-1")));
        assertTrue(registered.isEmpty(), registered.toString());

        bean.aquireTenantId(idToken(keys, APPLICATION_ID, "nonce-1"));
        // The registered display name is the tenant id taken from the token's issuer.
        assertEquals(List.of(TENANT_ID), registered);
    }

    private static String idToken(KeyPair keys, String audience, String nonce) {
        // The issuer carries TENANT_ID inside its path, and the expiry is one hour (3600000 ms)
        // ahead so the token is valid while the test runs.
        return JWT.create().withKeyId("key-1").withAudience(audience).withIssuer("https://sts.windows.net/" + TENANT_ID + "/")
                .withExpiresAt(new Date(System.currentTimeMillis() + 3600000L)).withClaim("nonce", nonce)
                .sign(Algorithm.RSA256((RSAPublicKey) keys.getPublic(), (RSAPrivateKey) keys.getPrivate()));
    }

    private static AzureMtdSessionBean bean(KeyPair keys, List<String> registered) throws Exception {
        AzureMtdSessionBean bean = new AzureMtdSessionBean();
        bean.mdmSystemConfiguration = new MdmSystemConfiguration() {
            @Override
            public String getCoreAzureMtdSignInUrl() {
                return "https://login.microsoftonline.com/common/oauth2/authorize?client_id=" + APPLICATION_ID
                        + "&response_type=id_token&redirect_uri=%s&response_mode=form_post&nonce=%s";
            }
        };
        bean.sessionInformation = new SessionInformation();
        bean.registrationHandler = new AzureMtdProvisioningService() {
            @Override
            public void registerCustomer(Long customerId, String displayName, String domain) {
                registered.add(displayName);
            }

            // Deregistration does nothing, since only registrations are recorded.
            @Override
            public void deregisterCustomer(Long customerId) {
            }
        };
        // jwkProvider is set through reflection with setAccessible, while the other collaborators
        // are assigned as plain fields.
        Field jwkProvider = AzureMtdSessionBean.class.getDeclaredField("jwkProvider");
        jwkProvider.setAccessible(true);
        jwkProvider.set(bean, new AzureJsonWebKeyProvider() {
            @Override
            public RSAPublicKey getPublicKeyByKid(String kid) {
                return (RSAPublicKey) keys.getPublic();
            }
        });
        return bean;
    }
}
