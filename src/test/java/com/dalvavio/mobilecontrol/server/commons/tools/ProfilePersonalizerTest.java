package com.dalvavio.mobilecontrol.server.commons.tools;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class ProfilePersonalizerTest {

    @Test
    void scepProfileHoldsNoUserCertificateNorSmePlaceholder() {
        // This profile carries only the CA challenge and SCEP proxy URL placeholders, so the other
        // two checks must come back false.
        final StringBuilder profile = new StringBuilder(
                "<dict><key>Challenge</key><string>%_CACHALLENGE_%</string>"
                        + "<key>URL</key><string>%_SCEPPROXYURL_%</string></dict>");

        assertTrue(ProfilePersonalizer.containsCaChallengePlaceholder(profile));
        assertFalse(ProfilePersonalizer.containsUserCertificatePlaceholder(profile));
        assertFalse(ProfilePersonalizer.containsSMEManagedDocPlaceholders(profile));
    }
}
