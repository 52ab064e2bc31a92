package com.dalvavio.mobilecontrol.jobs;

import java.net.URI;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;

import org.junit.jupiter.api.Test;

import static com.dalvavio.mobilecontrol.jobs.StartedProgram.*;
import static org.junit.jupiter.api.Assertions.*;

/** Windows enrolment discovery (wpenrollmentapi/EnrollmentInterface, EnrollmentBean.handleDiscoveryRequest). */
class WindowsDiscoveryJobTest {

    @Test
    void discoveryHandsOutThePolicyAndEnrolmentServicesThatTheServerServes() throws Exception {
        String request = "<s:Envelope xmlns:s=\"http://www.w3.org/2003/05/soap-envelope\" xmlns:a=\"http://www.w3.org/2005/08/addressing\">"
                + "<s:Header><a:MessageID>uuid:" + unique("m") + "</a:MessageID></s:Header><s:Body>"
                + "<Discover xmlns=\"http://schemas.microsoft.com/windows/management/2012/01/enrollment\"><request>"
                + "<EmailAddress>user@smc.test</EmailAddress><RequestVersion>5.0</RequestVersion></request></Discover></s:Body></s:Envelope>";
        Session device = new Session();
        HttpResponse<String> answer = device.send(HttpRequest.newBuilder(URI.create(URL + "/EnrollmentServer/Discovery.svc"))
                .header("Content-Type", "application/soap+xml").POST(HttpRequest.BodyPublishers.ofString(request)));
        assertEquals(200, answer.statusCode(), answer.body());

        String base = "https://" + value("SELECT value FROM mdm_system WHERE paramkey = 'config.core.ServerFqdn'");
        for (String service : new String[] {"/EnrollmentServer/PolicyService.svc", "/EnrollmentServer/Service.svc"}) {
            assertTrue(answer.body().contains(base + service), answer.body());
            // the device's next request reaches a served endpoint (an empty SOAP message is refused, not unknown)
            int status = device.send(HttpRequest.newBuilder(URI.create(URL + service)).header("Content-Type", "application/soap+xml")
                    .POST(HttpRequest.BodyPublishers.ofString("<x/>"))).statusCode();
            assertNotEquals(404, status, service);
        }
    }
}
