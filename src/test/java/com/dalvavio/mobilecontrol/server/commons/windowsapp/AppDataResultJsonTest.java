package com.dalvavio.mobilecontrol.server.commons.windowsapp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.dalvavio.mobilecontrol.server.commons.tools.JSONTools;

import org.junit.jupiter.api.Test;

/**
 * A product of the Microsoft Store display catalog.
 */
class AppDataResultJsonTest {

    @Test
    void readsCatalogProduct() {
        final AppDataResultJson result = JSONTools.fromJson("{\"Product\":{\"ProductId\":\"9WZDNCRFJ3TJ\","
                + "\"LocalizedProperties\":[{\"ProductTitle\":\"Netflix\",\"PublisherName\":\"Netflix, Inc.\"}],"
                + "\"Properties\":{\"PackageFamilyName\":\"4DF9E0F8.Netflix_mcm4njqhnhss8\",\"Category\":\"Entertainment\"},"
                + "\"AlternateIds\":[{\"IdType\":\"LegacyWindowsStoreProductId\",\"Value\":\"7d1f8f2a-0000\"},"
                + "{\"IdType\":\"LegacyWindowsPhoneProductId\",\"Value\":\"c3a509cd-61d6-df11-a844-00237de2db9e\"}]}}",
                AppDataResultJson.class);
        assertEquals("9WZDNCRFJ3TJ", result.getProduct().getProductId());
        assertEquals("Netflix", result.getProductName());
        assertEquals("4DF9E0F8.Netflix_mcm4njqhnhss8", result.getPackageFamilyName());
        assertEquals("c3a509cd-61d6-df11-a844-00237de2db9e", result.getWindowsPhoneLegacyId());

        assertNull(JSONTools.fromJson("{\"Product\":{\"ProductId\":\"X\"}}", AppDataResultJson.class)
                .getWindowsPhoneLegacyId());
    }
}
