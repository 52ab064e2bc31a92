package com.dalvavio.mobilecontrol.server.clientapi.backend.applemdm.macos;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.dd.plist.NSData;
import com.dd.plist.NSDictionary;
import com.dd.plist.PropertyListParser;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import org.junit.jupiter.api.Test;

class MacOsMdmCommandBuilderTest {

    private static NSDictionary parse(final String plist) throws Exception {
        return (NSDictionary) PropertyListParser.parse(plist.getBytes(StandardCharsets.UTF_8));
    }

    private static UUID commandUuid(final NSDictionary command) {
        return UUID.fromString(command.objectForKey("CommandUUID").toString());
    }

    private static String requestType(final NSDictionary command) {
        return ((NSDictionary) command.objectForKey("Command")).objectForKey("RequestType").toString();
    }

    @Test
    void commandUuidCarriesTransitionOrAssignedObjectIdAndCommandId() throws Exception {
        // no transition: -1 in the high bits, as loadTransition expects
        final NSDictionary appList = parse(MacOsMdmCommandBuilder.createInstalledApplicationListCommand(null));
        assertEquals(new UUID(-1L, 1L), commandUuid(appList));
        assertEquals("InstalledApplicationList", requestType(appList));

        final NSDictionary lock = parse(MacOsMdmCommandBuilder.createLockDeviceCommand(17L, "123456"));
        assertEquals(new UUID(17L, 1001L), commandUuid(lock));
        assertEquals("123456", ((NSDictionary) lock.objectForKey("Command")).objectForKey("PIN").toString());

        final byte[] profile = "profile".getBytes(StandardCharsets.UTF_8);
        final NSDictionary install = parse(MacOsMdmCommandBuilder.createInstallAssignedProfileCommand(42L, profile));
        assertEquals(new UUID(42L, 2002L), commandUuid(install));
        assertEquals("InstallProfile", requestType(install));
        assertArrayEquals(profile, ((NSData) ((NSDictionary) install.objectForKey("Command")).objectForKey("Payload")).bytes());
    }
}
