package com.dalvavio.mobilecontrol.server.rs.app;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.Arrays;

import javax.ws.rs.WebApplicationException;

import org.junit.jupiter.api.Test;

class RSAppTest {

    @Test
    void valueOfReadsTheAppFieldsAndProperties() {
        RSApp app = RSApp.valueOf("{\"name\":\"Mail\",\"description\":\"d\",\"category\":\"Office\","
                + "\"fileUrl\":\"https://example.org/app.apk\",\"appIdentifier\":\"org.example.mail\",\"managed\":true,"
                + "\"properties\":[{\"propertyKey\":\"k\",\"propertyValue\":\"v\"}],\"recommendedDeviceGroups\":[3,4],"
                + "\"unknown\":1}");

        assertEquals("Mail", app.getName());
        assertEquals("Office", app.getCategory());
        assertEquals("org.example.mail", app.getAppIdentifier());
        assertEquals(Boolean.TRUE, app.getManaged());
        assertEquals("k", app.getProperties().get(0).getPropertyKey());
        assertEquals("v", app.getProperties().get(0).getPropertyValue());
        assertEquals(Arrays.asList(3L, 4L), app.getRecommendedDeviceGroups());
    }

    @Test
    void malformedJsonIsABadRequest() {
        WebApplicationException e = assertThrows(WebApplicationException.class, () -> RSApp.valueOf("{name"));
        assertEquals(400, e.getResponse().getStatus());
    }
}
