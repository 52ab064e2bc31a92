package com.dalvavio.mobilecontrol.server.commons.appledep.json.entity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dalvavio.mobilecontrol.server.commons.appledep.json.request.LimitableRequest;
import com.dalvavio.mobilecontrol.server.commons.appledep.json.response.DeviceDetailsResponse;
import com.dalvavio.mobilecontrol.server.commons.appledep.json.response.DevicesResponse;
import com.dalvavio.mobilecontrol.server.commons.tools.JSONTools;

import org.junit.jupiter.api.Test;

/**
 * DEP web service JSON (fetch devices, device details, server token, paged request) through
 * JSONTools.
 */
class DepDeviceJsonTest {

    @Test
    void readsDepDevicesAndServerTokenAndWritesRequest() {
        final String fetched = "{\"devices\":[{\"serial_number\":\"C8TJ500QF1MN\",\"model\":\"IPAD\","
                + "\"description\":\"IPAD WI-FI 16GB\",\"color\":\"black\",\"asset_tag\":\"233\","
                + "\"profile_status\":\"assigned\",\"profile_uuid\":\"43BC1A2B7E0A4F28A8A1D0C7D4B9B0E1\","
                + "\"profile_assign_time\":\"2013-01-01T00:00:00Z\",\"device_assigned_date\":\"2013-01-01T00:00:00Z\","
                + "\"device_assigned_by\":\"user@example.com\",\"os\":\"iOS\",\"device_family\":\"iPad\"}],"
                + "\"cursor\":\"MTM4MzI1NzY3\",\"fetched_until\":\"2013-01-01T00:00:00Z\",\"more_to_follow\":true}";
        final DevicesResponse response = JSONTools.fromJson(fetched, DevicesResponse.class);
        final DepDevice device = response.getDevices().get(0);
        assertEquals("C8TJ500QF1MN", device.getSerialNumber());
        assertEquals("233", device.getAssetTag());
        assertEquals("assigned", device.getProfileStatus());
        assertEquals("43BC1A2B7E0A4F28A8A1D0C7D4B9B0E1", device.getProfileUUID());
        assertEquals("2013-01-01T00:00:00Z", device.getProfileAssignTime());
        assertEquals("user@example.com", device.getDeviceAssignedBy());
        assertEquals("MTM4MzI1NzY3", response.getCursor());
        assertTrue(response.isMoreToFollow());

        final DeviceDetailsResponse details = JSONTools.fromJson(
                "{\"devices\":{\"C8TJ500QF1MN\":{\"serial_number\":\"C8TJ500QF1MN\",\"response_status\":\"SUCCESS\","
                        + "\"device_family\":\"Mac\",\"os\":\"OSX\",\"profile_status\":\"pushed\"}}}",
                DeviceDetailsResponse.class);
        final DetailedDepDevice detailed = details.getDevices().get("C8TJ500QF1MN");
        assertEquals("Mac", detailed.getDeviceFamily());
        assertEquals("pushed", detailed.getProfileStatus());

        final ServerToken token = JSONTools.fromJson("{\"consumer_key\":\"CK_1\",\"consumer_secret\":\"CS_1\","
                + "\"access_token\":\"AT_1\",\"access_secret\":\"AS_1\",\"access_token_expiry\":\"2030-01-01T00:00:00Z\"}",
                ServerToken.class);
        assertEquals("CK_1", token.getConsumerKey());
        assertEquals("AS_1", token.getAccessSecret());
        assertEquals("2030-01-01T00:00:00Z", token.getAccessTokenExpiry());

        final LimitableRequest request = new LimitableRequest();
        request.setLimit(100);
        final String first = JSONTools.toJsonString(request);
        assertEquals("{\"limit\":100}", first);
        request.setCursor("MTM4MzI1NzY3");
        assertTrue(JSONTools.toJsonString(request).contains("\"cursor\":\"MTM4MzI1NzY3\""));
        assertFalse(first.contains("cursor"));
    }
}
