package com.dalvavio.mobilecontrol.server.commons.jwk;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.dalvavio.mobilecontrol.server.commons.tools.JSONTools;

import org.junit.jupiter.api.Test;

class JsonWebKeySetTest {

    @Test
    void readsTheRfc7517MembersAndIgnoresOthers() {
        String jwks = "{\"keys\":[{\"kty\":\"RSA\",\"kid\":\"key-1\",\"use\":\"sig\",\"alg\":\"RS256\",\"n\":\"0vx7\",\"e\":\"AQAB\","
                + "\"x5c\":[\"MIIC\"],\"x5t\":\"abc\"},{\"kty\":\"RSA\",\"kid\":\"key-2\"}],\"extra\":true}";

        JsonWebKeySet set = JSONTools.fromJson(jwks, JsonWebKeySet.class);

        assertEquals(2, set.getKeys().size());
        JsonWebKey first = set.getKeys().get(0);
        assertEquals("key-1", first.getKeyIdentifier());
        assertEquals("RSA", first.getKeyType());
        assertEquals("sig", first.getPublicKeyUse());
        assertEquals("RS256", first.getAlgorithm());
        assertEquals("0vx7", first.getModulus());
        assertEquals("AQAB", first.getExponent());
        assertEquals("MIIC", first.getX509CertificateChain().get(0));
        assertEquals("key-2", set.getKeys().get(1).getKeyIdentifier());
    }

    @Test
    void writesTheShortMemberNames() {
        JsonWebKey key = new JsonWebKey();
        key.setKeyIdentifier("key-1");
        key.setKeyType("RSA");
        JsonWebKeySet set = new JsonWebKeySet();
        set.getKeys().add(key);

        JsonWebKeySet back = JSONTools.fromJson(JSONTools.toJsonString(set), JsonWebKeySet.class);

        assertEquals("key-1", back.getKeys().get(0).getKeyIdentifier());
        assertEquals("RSA", back.getKeys().get(0).getKeyType());
    }
}
