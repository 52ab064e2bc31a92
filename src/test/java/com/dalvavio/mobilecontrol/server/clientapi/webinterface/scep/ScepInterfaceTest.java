package com.dalvavio.mobilecontrol.server.clientapi.webinterface.scep;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.dalvavio.mobilecontrol.server.clientapi.backend.scep.SCEPBean;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.ws.rs.core.Response;

import org.junit.jupiter.api.Test;

class ScepInterfaceTest {

    @Test
    void getPkiOperationHandsTheDecodedMessageToTheBean() throws Exception {
        byte[] pkiMessage = "pki message".getBytes(StandardCharsets.UTF_8);
        CapturingScepBean bean = new CapturingScepBean();
        ScepInterface scepInterface = new ScepInterface();
        Field field = ScepInterface.class.getDeclaredField("scepBean");
        field.setAccessible(true);
        field.set(scepInterface, bean);

        scepInterface.getScep(42L, SCEPBean.SCEP_OPERATION_PKIOPERATION, Base64.getEncoder().encodeToString(pkiMessage));

        assertEquals(42L, bean.deviceId);
        assertArrayEquals(pkiMessage, bean.message);
        // an operation SCEP does not know never reaches the bean
        assertEquals(400, scepInterface.getScep(42L, "Unknown", null).getStatus());
        assertEquals(400, scepInterface.postScep(42L, SCEPBean.SCEP_OPERATION_GETCACERT, pkiMessage).getStatus());
    }

    private static class CapturingScepBean extends SCEPBean {
        private Long deviceId;
        private byte[] message;

        @Override
        public Response handlePKIOperation(Long deviceId, byte[] scepmsg) {
            this.deviceId = deviceId;
            this.message = scepmsg;
            return Response.ok().build();
        }
    }
}
