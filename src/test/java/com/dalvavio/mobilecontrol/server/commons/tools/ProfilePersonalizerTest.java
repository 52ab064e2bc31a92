/*
 * Checks how ProfilePersonalizer reads and fills placeholders in profile text held in a
 * StringBuilder. One test gives a plist carrying only the CA challenge and SCEP proxy URL
 * placeholders, and expects just the challenge detector to match. The other passes the same email
 * containing an ampersand into a plist and a JSON profile. It expects XML escaping in the plist
 * and the raw value in JSON, so the replacement must choose its escaping from the builder's
 * content.
 */
package com.dalvavio.mobilecontrol.server.commons.tools;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class ProfilePersonalizerTest {

    @Test
    void scepProfileHoldsNoUserCertificateNorSmePlaceholder() {
        // The user-certificate and SME managed-doc detectors must stay false here even though the
        // text holds two other percent-delimited placeholders.
        final StringBuilder profile = new StringBuilder(
                "<dict><key>Challenge</key><string>%_CACHALLENGE_%</string>"
                        + "<key>URL</key><string>%_SCEPPROXYURL_%</string></dict>");

        assertTrue(ProfilePersonalizer.containsCaChallengePlaceholder(profile));
        assertFalse(ProfilePersonalizer.containsUserCertificatePlaceholder(profile));
        assertFalse(ProfilePersonalizer.containsSMEManagedDocPlaceholders(profile));
    }

    @Test
    void emailWithAmpersandKeepsItInPlistAndJsonProfiles() throws Exception {
        final StringBuilder plist = new StringBuilder("<dict><key>EmailAddress</key><string>%_EMAILADDRESS_%</string></dict>");
        final StringBuilder json = new StringBuilder("{\"email\":\"%_EMAILADDRESS_%\"}");

        // Both calls differ only in the builder, so any difference between the two results comes
        // from the profile's format.
        ProfilePersonalizer.replaceUserPropsPlaceholder(plist, "tom", "tom&jerry@example.com");
        ProfilePersonalizer.replaceUserPropsPlaceholder(json, "tom", "tom&jerry@example.com");

        // Only the ampersand is turned into the XML entity; the rest of the address passes through
        // unchanged.
        assertEquals("<dict><key>EmailAddress</key><string>tom&amp;jerry@example.com</string></dict>", plist.toString());
        assertEquals("{\"email\":\"tom&jerry@example.com\"}", json.toString());
    }
}
