package com.dalvavio.mobilecontrol.server.rs.app;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import javax.ws.rs.WebApplicationException;

import org.junit.jupiter.api.Test;

class RSAppTest {

    @Test
    void malformedJsonIsABadRequest() {
        WebApplicationException e = assertThrows(WebApplicationException.class, () -> RSApp.valueOf("{name"));
        assertEquals(400, e.getResponse().getStatus());
    }
}
