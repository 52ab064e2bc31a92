package com.dalvavio.mobilecontrol.server.clientapi.webinterface.smc;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.dalvavio.mobilecontrol.server.clientapi.backend.app.v3.ClientApiConstants;
import com.dalvavio.mobilecontrol.server.clientapi.webinterface.chromeextension.ChromeExtensionInterface;
import com.dalvavio.mobilecontrol.server.clientapi.webinterface.results.ResultsInterface;
import com.dalvavio.mobilecontrol.server.clientapi.webinterface.smsec.SmSecInterface;
import com.dalvavio.mobilecontrol.server.clientapi.webinterface.sse.SseInterface;
import com.dalvavio.mobilecontrol.server.clientapi.webinterface.ssw.SswInterface;
import com.dalvavio.mobilecontrol.server.clientapi.webinterface.status.StatusInterface;
import com.dalvavio.mobilecontrol.server.clientapi.webinterface.unenroll.UnenrollInterface;
import com.dalvavio.mobilecontrol.server.commons.tools.EnrollmentUtils;

import java.net.URI;

import org.jboss.resteasy.core.ResourceMethodInvoker;
import org.jboss.resteasy.core.ResourceMethodRegistry;
import org.jboss.resteasy.core.providerfactory.ResteasyProviderFactoryImpl;
import org.jboss.resteasy.mock.MockHttpRequest;
import org.junit.jupiter.api.Test;

class SmcInterfaceTest {

    private static final String V2 = "application/vnd.dalvavio-v2+json";
    private static final String V3 = "application/vnd.dalvavio-v3+json";

    // Routes a POST below /client-api among all resources that serve the app URLs of a device.
    private static String route(String url, String accept) throws Exception {
        ResourceMethodRegistry registry = new ResourceMethodRegistry(new ResteasyProviderFactoryImpl());
        for (Class<?> resource : new Class<?>[]{SmcInterface.class, StatusInterface.class, ResultsInterface.class, UnenrollInterface.class,
                SmSecInterface.class, SseInterface.class, SswInterface.class, ChromeExtensionInterface.class}) {
            registry.addPerRequestResource(resource);
        }
        MockHttpRequest request = MockHttpRequest.post(URI.create(url).getRawPath().substring("/client-api".length())).accept(accept);
        ResourceMethodInvoker invoker = (ResourceMethodInvoker) registry.getResourceInvoker(request);
        return invoker.getResourceClass().getSimpleName() + "." + invoker.getMethod().getName();
    }

    @Test
    void apiVersionAndAppSuffixPickTheResource() throws Exception {
        String appUrl = EnrollmentUtils.generateClientApiUrl("mdm.example.com", 42L);

        assertEquals("StatusInterface.postStatus", route(appUrl + "/status", V2));
        assertEquals("SmcInterface.postStatus", route(appUrl + "/status", V3));
        assertEquals("ResultsInterface.postResult", route(appUrl + "/results", V2));
        assertEquals("SmcInterface.postResults", route(appUrl + "/results", V3));
        assertEquals("UnenrollInterface.postUnenroll", route(appUrl + "/unenroll", V2));
        assertEquals("SmcInterface.postUnenroll", route(appUrl + "/unenroll", V3));

        assertEquals("SmSecInterface.postStatus", route(appUrl + "/" + ClientApiConstants.CLIENT_API_RESOURCE_SUFFIX_SMSEC + "/status", V3));
        assertEquals("SseInterface.postResults", route(appUrl + "/" + ClientApiConstants.CLIENT_API_RESOURCE_SUFFIX_SSE + "/results", V3));
        assertEquals("SswInterface.postSgnKeyring", route(appUrl + "/" + ClientApiConstants.CLIENT_API_RESOURCE_SUFFIX_SSW + "/sgn-keyring", V3));
        assertEquals("ChromeExtensionInterface.postUnenroll",
                route(appUrl + "/" + ClientApiConstants.CLIENT_API_RESOURCE_SUFFIX_CHROME_EXTENSION + "/unenroll", V3));
    }
}
