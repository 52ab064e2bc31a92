package com.dalvavio.mobilecontrol.server.clientapi.webinterface.centralexport;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.dalvavio.mobilecontrol.server.clientapi.backend.centralexport.CentralExportInterfaceBeanV1;
import com.dalvavio.mobilecontrol.server.clientapi.backend.centralexport.CentralExportSession;
import com.dalvavio.mobilecontrol.server.commons.mdmsystem.MdmSystemConfiguration;

import java.lang.reflect.Field;

import javax.ws.rs.core.Response;

import org.jboss.resteasy.core.ResourceMethodInvoker;
import org.jboss.resteasy.core.ResourceMethodRegistry;
import org.jboss.resteasy.core.providerfactory.ResteasyProviderFactoryImpl;
import org.jboss.resteasy.mock.MockHttpRequest;
import org.junit.jupiter.api.Test;

class CentralExportInterfaceTest {

    private static final String CUSTOMER = "123e4567-e89b-12d3-a456-426614174000";
    private static final String MANAGED_OBJECT = "223e4567-e89b-12d3-a456-426614174000";

    private static String route(MockHttpRequest request) throws Exception {
        ResourceMethodRegistry registry = new ResourceMethodRegistry(new ResteasyProviderFactoryImpl());
        registry.addPerRequestResource(CentralExportInterface.class);
        return ((ResourceMethodInvoker) registry.getResourceInvoker(request)).getMethod().getName();
    }

    // The paths as CentralExportHttpClient appends them to "/client-api".
    @Test
    void pathsOfTheExportingClientRouteToTheirEndpoints() throws Exception {
        assertEquals("postImportPreview", route(MockHttpRequest.post("/centralexport/v1/import-previews/" + CUSTOMER)));
        assertEquals("postBusinessDataV2", route(MockHttpRequest.post("/centralexport/v2/data-migrations/" + CUSTOMER)));
        assertEquals("getBusinessDataResult", route(MockHttpRequest.get("/centralexport/v2/data-migration-results/" + CUSTOMER)));
        assertEquals("postBinarySegment", route(MockHttpRequest.post("/centralexport/v1/binary-migrations/" + CUSTOMER + "/managedobjects/"
                + MANAGED_OBJECT + "/indices/3/true")));
        assertEquals("getNextSegmentIndex", route(MockHttpRequest.get("/centralexport/v1/binary-migrations/" + CUSTOMER + "/managedobjects/" + MANAGED_OBJECT)));
        assertEquals("putDevice", route(MockHttpRequest.put("/centralexport/v1/device-migrations/" + CUSTOMER)));
        assertEquals("getDepSynchState", route(MockHttpRequest.get("/centralexport/v1/dep-synch-states/" + CUSTOMER)));
    }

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
