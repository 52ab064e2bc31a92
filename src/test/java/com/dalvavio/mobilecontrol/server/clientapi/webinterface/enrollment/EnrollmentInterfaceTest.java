package com.dalvavio.mobilecontrol.server.clientapi.webinterface.enrollment;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.dalvavio.mobilecontrol.server.clientapi.backend.app.v2.enrollment.EnrollmentBeanV2;
import com.dalvavio.mobilecontrol.server.clientapi.backend.app.v2.enrollment.json.CheckinRequestJson;
import com.dalvavio.mobilecontrol.server.commons.clientapi.backend.SupportedEnrollmentType;
import com.dalvavio.mobilecontrol.server.commons.tools.EnrollmentUtils;

import java.lang.reflect.Field;
import java.net.URI;

import javax.ws.rs.core.Response;

import org.jboss.resteasy.core.ResourceMethodInvoker;
import org.jboss.resteasy.core.ResourceMethodRegistry;
import org.jboss.resteasy.core.providerfactory.ResteasyProviderFactoryImpl;
import org.jboss.resteasy.mock.MockHttpRequest;
import org.junit.jupiter.api.Test;

class EnrollmentInterfaceTest {

    private static final String FQDN = "mdm.example.com";

    private static String route(MockHttpRequest request) throws Exception {
        ResourceMethodRegistry registry = new ResourceMethodRegistry(new ResteasyProviderFactoryImpl());
        registry.addPerRequestResource(EnrollmentInterface.class);
        registry.addPerRequestResource(AutoConfiguredEnrollmentInterface.class);
        ResourceMethodInvoker invoker = (ResourceMethodInvoker) registry.getResourceInvoker(request);
        return invoker.getResourceClass().getSimpleName() + "." + invoker.getMethod().getName();
    }

    private static String path(String url) {
        URI uri = URI.create(url);
        return uri.getRawPath().substring("/client-api".length()) + (uri.getRawQuery() == null ? "" : "?" + uri.getRawQuery());
    }

    @Test
    void enrollmentUrlsOfTheUrlBuilderRouteToTheirEndpoints() throws Exception {
        assertEquals("EnrollmentInterface.getEnroll", route(MockHttpRequest.get(path(
                EnrollmentUtils.generateEnrollmentUrl(FQDN, "AB12cd", "user@example.com", "a+b/c=", SupportedEnrollmentType.AFW_PROFILE_OWNER)))));
        assertEquals("EnrollmentInterface.getEnrollmentConfigRedirect", route(MockHttpRequest.get(path(
                EnrollmentUtils.generateConfigurationUrl(FQDN, "AB12cd", 7L, SupportedEnrollmentType.AFW_DEVICE_OWNER)))));
        assertEquals("EnrollmentInterface.getMobileConfig", route(MockHttpRequest.get(path(EnrollmentUtils.generateMobileConfigUrl(FQDN, 7L)))));
        assertEquals("EnrollmentInterface.putEnrollmentTask", route(MockHttpRequest.put(path(EnrollmentUtils.generateEnrollmentCheckinUrl(FQDN, "AB12cd")))
                .contentType("application/vnd.dalvavio-v2+json")));
        assertEquals("EnrollmentInterface.postCheckInV1", route(MockHttpRequest.post("/enroll/checkin").contentType("application/vnd.dalvavio-v1+json")));
        assertEquals("EnrollmentInterface.postCheckInV2", route(MockHttpRequest.post("/enroll/checkin").contentType("application/vnd.dalvavio-v2+json")));
        assertEquals("AutoConfiguredEnrollmentInterface.postCheckIn", route(MockHttpRequest.post(
                path(EnrollmentUtils.ENROLLMENT_THIRD_PARTY_EMM_AUTO_CONFIGURED + "/12/checkin")).contentType("application/vnd.dalvavio-v2+json")));
        assertEquals("AutoConfiguredEnrollmentInterface.postMtdCheckIn", route(MockHttpRequest.post(
                path(EnrollmentUtils.ENROLLMENT_THIRD_PARTY_EMM_AUTO_CONFIGURED + "/mtd-device/123e4567-e89b-12d3-a456-426614174000/checkin"))
                .contentType("application/vnd.dalvavio-v2+json")));
    }

    @Test
    void configuratorDeviceOfTheEnrollmentUrlTurnsTheCheckInIntoAnAutoEnrollment() throws Exception {
        CapturingEnrollmentBeanV2 bean = new CapturingEnrollmentBeanV2();
        EnrollmentInterface enrollmentInterface = new EnrollmentInterface();
        Field field = EnrollmentInterface.class.getDeclaredField("enrollmentBeanV2");
        field.setAccessible(true);
        field.set(enrollmentInterface, bean);
        String enrollmentUrl = EnrollmentUtils.generateEnrollmentUrlForConfiguratorAutoEnrolledDevice(FQDN, "AB12cd", "user@example.com", null, null, 5L);

        assertEquals(EnrollmentInterface.CONFIGURATOR_AUTO_ENROLLMENT_DEVICE_PARAM + "=5", enrollmentUrl.substring(enrollmentUrl.lastIndexOf('&') + 1));
        enrollmentInterface.postCheckInV2(new CheckinRequestJson(), 5L);
        assertEquals("auto enrollment of device 5", bean.call);
        enrollmentInterface.postCheckInV2(new CheckinRequestJson(), null);
        assertEquals("enrollment by token", bean.call);
    }

    private static class CapturingEnrollmentBeanV2 extends EnrollmentBeanV2 {
        private String call;

        @Override
        public Response processCheckInEnrollment(CheckinRequestJson request) {
            call = "enrollment by token";
            return Response.ok().build();
        }

        @Override
        public Response processAutoEnrollCheckIn(CheckinRequestJson request, Long deviceId) {
            call = "auto enrollment of device " + deviceId;
            return Response.ok().build();
        }
    }
}
