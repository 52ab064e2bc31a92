package com.dalvavio.mobilecontrol.server.clientapi.webinterface.enrollment;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.dalvavio.mobilecontrol.server.clientapi.backend.app.v2.enrollment.EnrollmentBeanV2;
import com.dalvavio.mobilecontrol.server.clientapi.backend.app.v2.enrollment.json.CheckinRequestJson;
import com.dalvavio.mobilecontrol.server.commons.tools.EnrollmentUtils;

import java.lang.reflect.Field;

import javax.ws.rs.core.Response;

import org.junit.jupiter.api.Test;

class EnrollmentInterfaceTest {

    private static final String FQDN = "mdm.example.com";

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
