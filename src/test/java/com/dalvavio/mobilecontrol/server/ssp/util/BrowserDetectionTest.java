package com.dalvavio.mobilecontrol.server.ssp.util;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class BrowserDetectionTest {

    @Test
    void phonesAndTabletsAreMobile() {
        assertTrue(BrowserDetection.isMobile("Mozilla/5.0 (iPhone; CPU iPhone OS 17_1 like Mac OS X) AppleWebKit/605.1.15 "
                + "(KHTML, like Gecko) Version/17.1 Mobile/15E148 Safari/604.1"));
        assertTrue(BrowserDetection.isMobile("Mozilla/5.0 (Linux; Android 14; SM-X710) AppleWebKit/537.36 "
                + "(KHTML, like Gecko) Chrome/120.0.0.0 Safari/537.36"));
        assertTrue(BrowserDetection.isMobile("Mozilla/5.0 (iPad; CPU OS 12_5 like Mac OS X) AppleWebKit/605.1.15"));
    }

    @Test
    void desktopsAndMissingHeaderAreNotMobile() {
        assertFalse(BrowserDetection.isMobile("Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 "
                + "(KHTML, like Gecko) Chrome/120.0.0.0 Safari/537.36 Edg/120.0.0.0"));
        assertFalse(BrowserDetection.isMobile("Mozilla/5.0 (Macintosh; Intel Mac OS X 10_15_7) AppleWebKit/605.1.15 "
                + "(KHTML, like Gecko) Version/17.1 Safari/605.1.15"));
        assertFalse(BrowserDetection.isMobile(null));
    }
}
