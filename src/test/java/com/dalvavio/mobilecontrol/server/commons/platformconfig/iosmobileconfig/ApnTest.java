package com.dalvavio.mobilecontrol.server.commons.platformconfig.iosmobileconfig;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dd.plist.NSArray;
import com.dd.plist.NSData;
import com.dd.plist.NSDictionary;
import com.dd.plist.PropertyListParser;

import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

/**
 * The APN payload (com.apple.apn.managed) written as plist and read back.
 */
class ApnTest {

    @Test
    void writesAndReadsApnPayloadPlist() throws Exception {
        final Apn apn = new Apn();
        apn.setDefaultsDataApnsApn("internet.example");
        apn.setDefaultsDataApnsUsername("user");
        apn.setDefaultsDataApnsPassword("pw");
        apn.setDefaultsDataApnsProxy("proxy.example.com");
        apn.setDefaultsDataApnsProxyPort(8080);

        final String plist = apn.toDict().toXMLPropertyList();
        final NSDictionary dict = (NSDictionary) PropertyListParser.parse(plist.getBytes(StandardCharsets.UTF_8));
        assertEquals("com.apple.apn.managed", dict.objectForKey("PayloadType").toString());
        assertEquals("com.apple.managedCarrier", dict.objectForKey("DefaultsDomainName").toString());
        final NSDictionary entry = (NSDictionary) ((NSArray) ((NSDictionary) dict.objectForKey("DefaultsData"))
                .objectForKey("apns")).objectAtIndex(0);
        assertEquals("internet.example", entry.objectForKey("apn").toString());
        assertTrue(entry.objectForKey("password") instanceof NSData);

        final Apn read = new Apn();
        read.fromDict(dict);
        assertEquals("internet.example", read.getDefaultsDataApnsApn());
        assertEquals("user", read.getDefaultsDataApnsUsername());
        assertEquals("pw", read.getDefaultsDataApnsPassword());
        assertEquals("proxy.example.com", read.getDefaultsDataApnsProxy());
        assertEquals(Integer.valueOf(8080), read.getDefaultsDataApnsProxyPort());
        assertEquals(apn.getPayloadUUID(), read.getPayloadUUID());
    }
}
