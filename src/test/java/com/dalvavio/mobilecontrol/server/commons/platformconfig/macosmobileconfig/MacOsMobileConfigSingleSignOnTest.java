package com.dalvavio.mobilecontrol.server.commons.platformconfig.macosmobileconfig;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

class MacOsMobileConfigSingleSignOnTest {

    @Test
    void singleSignOnSurvivesPlistRoundTripAndCountsAsPayload() throws Exception {
        MacOsMobileConfig config = new MacOsMobileConfig();
        assertTrue(config.isEmpty());

        MacOsSingleSignOn sso = new MacOsSingleSignOn();
        sso.setName("Corp SSO");
        sso.setPrincipalName("alice");
        sso.setRealm("CORP.EXAMPLE.COM");
        config.addSingleSignOn(sso);
        assertFalse(config.isEmpty());
        assertTrue(config.getPayloads().contains(sso));

        MacOsMobileConfig read = MacOsMobileConfig.fromPlist(config.toPlist().getBytes(StandardCharsets.UTF_8));
        assertEquals(1, read.getSingleSignOns().size());
        MacOsSingleSignOn readSso = read.getSingleSignOns().get(0);
        assertEquals("Corp SSO", readSso.getName());
        assertEquals("alice", readSso.getPrincipalName());
        assertEquals("CORP.EXAMPLE.COM", readSso.getRealm());
        assertEquals(sso.getPayloadUUID(), readSso.getPayloadUUID());

        read.removeSingleSignOn(readSso);
        assertTrue(read.getPayloads().isEmpty());
    }
}
