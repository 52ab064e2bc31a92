package com.dalvavio.mobilecontrol.server.adminui.profiles.ios;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;

import java.io.InputStream;

import org.apache.commons.codec.binary.Base64;
import org.junit.jupiter.api.Test;

class IosProfileModelManagerTest {

    // an uploaded web clip icon is shown before the payload is saved, as the decoded image bytes
    @Test
    void webclipIconServesDecodedUploadedIcon() throws Exception {
        final byte[] png = {(byte) 0x89, 'P', 'N', 'G', 1, 2, 3};
        final IosProfileModelManager manager = new IosProfileModelManager();
        manager.setTmpWebclipIcon(Base64.encodeBase64String(png));

        try (InputStream in = manager.getWebclipIcon().getStream()) {
            assertArrayEquals(png, in.readAllBytes());
        }
    }
}
