/*
 * Verifies that CentralExportSessionFactory builds a session only from a Bearer JWT signed with
 * the key in the server's core migration keystore and addressed to the central export audience.
 * The test makes an RSA key pair and wraps it with a self-signed certificate into a Base64 PKCS12
 * keystore. A stub MdmSystemConfiguration exposes that keystore, and the test signs tokens with
 * the same key. A valid token yields the customer and migration claims plus the passed unique
 * flag. A foreign signature, another audience, a missing Bearer prefix or a null header each yield
 * null.
 */
package com.dalvavio.mobilecontrol.server.clientapi.webinterface.centralexport;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.auth0.jwt.JWT;
import com.auth0.jwt.algorithms.Algorithm;
import com.dalvavio.mobilecontrol.server.clientapi.backend.centralexport.CentralExportSession;
import com.dalvavio.mobilecontrol.server.commons.mdmsystem.MdmSystemConfiguration;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.util.Date;

import org.apache.commons.codec.binary.Base64;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.junit.jupiter.api.Test;

class CentralExportSessionFactoryTest {

    private static final String FQDN = "central.example.com";
    /**
     * Audience the factory accepts: the central export path under the core server FQDN. The
     * other-audience token below differs only by lacking the last path segment.
     */
    private static final String AUDIENCE = "https://" + FQDN + "/client-api/centralexport/";

    @Test
    void sessionComesOnlyFromAMigrationTokenThisServerSigned() throws Exception {
        // This key pair both signs the accepted tokens and goes into the keystore the config
        // exposes.
        KeyPair own = keyPair();
        MdmSystemConfiguration config = configWithMigrationKeystore(own);

        // as CentralExportManagerService.createTargetExchangeFile issues it
        String token = JWT.create().withAudience(AUDIENCE).withIssuer(FQDN)
                .withClaim("centralCustomerId", "123e4567-e89b-12d3-a456-426614174000").withClaim("migrationId", "migration-1")
                .sign(Algorithm.RSA256((RSAPublicKey) own.getPublic(), (RSAPrivateKey) own.getPrivate()));

        // The header carries the Bearer prefix. The third argument is not in the token and reaches
        // the session as its unique flag.
        CentralExportSession session = CentralExportSessionFactory.createSession(config, "Bearer " + token, "unique-1");
        assertEquals("123e4567-e89b-12d3-a456-426614174000", session.getCustomerUuid());
        assertEquals("migration-1", session.getMigrationUuid());
        assertEquals("unique-1", session.getUniqueFlag());

        // A second, independent key pair whose public key is in no keystore the config exposes, so
        // its signature cannot verify.
        KeyPair foreign = keyPair();
        String foreignToken = JWT.create().withAudience(AUDIENCE).withIssuer(FQDN).withClaim("centralCustomerId", "x")
                .sign(Algorithm.RSA256((RSAPublicKey) foreign.getPublic(), (RSAPrivateKey) foreign.getPrivate()));
        // Signed with the right key and issuer but addressed to the parent client-api path, so
        // only the audience check can reject it.
        String otherAudience = JWT.create().withAudience("https://" + FQDN + "/client-api/").withIssuer(FQDN).withClaim("centralCustomerId", "x")
                .sign(Algorithm.RSA256((RSAPublicKey) own.getPublic(), (RSAPrivateKey) own.getPrivate()));

        assertNull(CentralExportSessionFactory.createSession(config, "Bearer " + foreignToken, "unique-1"));
        assertNull(CentralExportSessionFactory.createSession(config, "Bearer " + otherAudience, "unique-1"));
        // The same valid token without the Bearer prefix also gives null, so the prefix is
        // required.
        assertNull(CentralExportSessionFactory.createSession(config, token, "unique-1"));
        // A null authorization header gives null rather than an exception.
        assertNull(CentralExportSessionFactory.createSession(config, null, "unique-1"));
    }

    /**
     * Each call draws a new random pair, so the own and foreign keys never match.
     */
    private static KeyPair keyPair() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        return generator.generateKeyPair();
    }

    private static MdmSystemConfiguration configWithMigrationKeystore(KeyPair pair) throws Exception {
        X500Name name = new X500Name("CN=" + FQDN);
        // Self-signed certificate, with issuer and subject both CN=FQDN, valid from one minute
        // before now for one hour (60000 ms and 3600000 ms), so it is current while the test runs.
        X509Certificate cert = new JcaX509CertificateConverter().getCertificate(new JcaX509v3CertificateBuilder(name, BigInteger.ONE,
                new Date(System.currentTimeMillis() - 60000L), new Date(System.currentTimeMillis() + 3600000L), name, pair.getPublic())
                .build(new JcaContentSignerBuilder("SHA256withRSA").build(pair.getPrivate())));
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        // Loading with a null stream initialises an empty keystore, which must happen before any
        // entry can be set.
        keyStore.load(null, null);
        // The private key and its one-certificate chain go under alias migration with password pw,
        // the same password the stub below returns.
        keyStore.setKeyEntry("migration", pair.getPrivate(), "pw".toCharArray(), new Certificate[]{cert});
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        keyStore.store(out, "pw".toCharArray());
        // The configuration holds the keystore as a Base64 string of the PKCS12 bytes and not as a
        // file path.
        String keyStoreB64 = Base64.encodeBase64String(out.toByteArray());

        // Anonymous configuration overriding three getters: the keystore, its password, and the
        // FQDN that the tokens also use as issuer and audience host.
        return new MdmSystemConfiguration() {
            @Override
            public String getCoreMigrationKeyStore() {
                return keyStoreB64;
            }

            @Override
            public char[] getCoreMigrationKeyStorePassword() {
                return "pw".toCharArray();
            }

            @Override
            public String getCoreServerFqdn() {
                return FQDN;
            }
        };
    }
}
