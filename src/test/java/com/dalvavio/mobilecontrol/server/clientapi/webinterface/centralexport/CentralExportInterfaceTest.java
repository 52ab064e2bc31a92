package com.dalvavio.mobilecontrol.server.clientapi.webinterface.centralexport;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.dalvavio.mobilecontrol.server.clientapi.backend.centralexport.CentralExportInterfaceBeanV1;
import com.dalvavio.mobilecontrol.server.clientapi.backend.centralexport.CentralExportSession;
import com.dalvavio.mobilecontrol.server.commons.mdmsystem.MdmSystemConfiguration;

import java.lang.reflect.Field;

import javax.ws.rs.core.Response;

import org.junit.jupiter.api.Test;

class CentralExportInterfaceTest {

    private static final String CUSTOMER = "123e4567-e89b-12d3-a456-426614174000";

    @Test
    void requestWithoutMigrationTokenNeverReachesTheBean() throws Exception {
        CentralExportInterface centralExportInterface = new CentralExportInterface();
        set(centralExportInterface, "config", new MdmSystemConfiguration());
        set(centralExportInterface, "beanV1", new CentralExportInterfaceBeanV1() {
            @Override
            public Response pollDepSynchState(CentralExportSession entry) {
                throw new AssertionError("bean reached without a session");
            }
        });

        assertEquals(401, centralExportInterface.getDepSynchState(CUSTOMER, null, "unique-1").getStatus());
        assertEquals(401, centralExportInterface.getDepSynchState(CUSTOMER, "Basic abc", "unique-1").getStatus());
    }

    private static void set(Object target, String name, Object value) throws Exception {
        Field field = target.getClass().getDeclaredField(name);
        field.setAccessible(true);
        field.set(target, value);
    }
}
