package com.dalvavio.mobilecontrol.jobs;

import org.junit.jupiter.api.Test;

import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;

import static com.dalvavio.mobilecontrol.jobs.Devices.*;
import static com.dalvavio.mobilecontrol.jobs.StartedProgram.unique;
import static com.dalvavio.mobilecontrol.jobs.StartedProgram.update;
import static org.junit.jupiter.api.Assertions.*;

/**
 * A push reaching its service: the status sync of a Windows phone's SMC app with no command pending
 * sends a trigger through the TriggerQueue, whose handler (worker/messaging/TriggerMessageEventHandler)
 * logs in to WNS and pushes to the device's channel (the wns stand-in).
 */
class PushJobTest {

    @Test
    void statusSyncOfAWindowsPhonePushesToItsChannel() throws Exception {
        String channel = unique("channel");
        long deviceId = device(customer(), "windowsphone", "managed", "Client SMC App certificate", certificateBase64(),
                "Push status", "0", "Push channel URI", "https://stub.notify.windows.com:19445/w/?token=" + channel);

        byte[] status = "{\"device_information\":{},\"smc_app\":{\"version\":\"9.1\"}}".getBytes(StandardCharsets.UTF_8);
        HttpResponse<String> synced = send("POST", "/client-api/" + deviceId + "/status", AndroidEnrolmentJobTest.V2, status,
                appSignature(status));
        assertEquals(200, synced.statusCode(), synced.body());

        String push = recorded("wns", "/w/?token=" + channel);
        assertNotNull(push, "no push to the device's channel");
        assertTrue(push.contains("Bearer ") && push.contains("wns/raw") && push.contains("\"status\": 200"), push);
    }

    @Test
    void dueAndroidDeviceGetsItsAppSyncTriggerThoughAHundredDueChromeDevicesCameBefore() throws Exception {
        long customerId = customer();
        // the SMC app's status sync (clientapi/backend/app/v2/status/StatusBean) leaves both properties on a device
        // of any platform; worker/maintenance/MDMAppDeviceTriggerTimer triggers the due ones, 100 a minute
        String[] due = {"Next MDM App Sync Trigger", "0", "Last MDM App Sync Trigger", "0"};
        try {
            for (int i = 0; i < 100; i++) {
                device(customerId, "chrome", "managed", due);
            }
            long android = device(customerId, "android", "managed", due);
            for (int i = 0; i < 75 && "0".equals(property(android, "Last MDM App Sync Trigger")); i++) {
                Thread.sleep(2000);
            }
            assertNotEquals("0", property(android, "Last MDM App Sync Trigger"), "no trigger sent to the due Android device");
        } finally {
            update("DELETE p FROM deviceproperty p JOIN device d ON d.deviceid = p.deviceid JOIN devicegroup g ON g.devicegroupid = d.devicegroupid "
                    + "WHERE g.customerid = ? AND p.propertykey = 'Next MDM App Sync Trigger'", customerId);
        }
    }
}
