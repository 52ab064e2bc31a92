package com.dalvavio.mobilecontrol.server.commons.tools.qrcode;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;

class QRCodeUtilsTest {

    @Test
    void dataCapacityOfLevelLMatchesStandard() {
        // data codewords of error correction level L (ISO/IEC 18004 table 7)
        assertEquals(19, QRCodeUtils.getNumDataCodewords(1));
        assertEquals(34, QRCodeUtils.getNumDataCodewords(2));
        assertEquals(108, QRCodeUtils.getNumDataCodewords(5));
        assertEquals(274, QRCodeUtils.getNumDataCodewords(10));
        assertEquals(861, QRCodeUtils.getNumDataCodewords(20));
        assertEquals(2956, QRCodeUtils.getNumDataCodewords(40));
    }

    @Test
    void versionGrowsWithDataAndFinderPatternsArePlaced() {
        // 17 bytes fit version 1 (21 modules), 18 bytes need version 2 (25 modules)
        boolean[][] v1 = QRCodeUtils.encode(new byte[17]);
        assertEquals(21, v1.length);
        assertEquals(25, QRCodeUtils.encode(new byte[18]).length);
        // finder pattern: dark ring, light ring, dark 3x3 center
        assertTrue(v1[0][0] && v1[0][6] && v1[6][0] && v1[6][6] && v1[3][3]);
        assertFalse(v1[1][1] || v1[5][5] || v1[7][7]);
        assertThrows(IllegalArgumentException.class, () -> QRCodeUtils.encode(new byte[2954]));
    }

    @Test
    void pngHasRequestedSize() throws Exception {
        BufferedImage image = ImageIO.read(new ByteArrayInputStream(
                QRCodeUtils.createPNGQRCode("https://smc.example.com/enroll?token=abc", 210, 210, 0)));
        assertEquals(210, image.getWidth());
        assertEquals(210, image.getHeight());
    }
}
