package com.dalvavio.mobilecontrol.server.ciscoise.devices;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.dalvavio.mobilecontrol.server.commons.xml.SafePersister;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

class BatchDevicesRequestTest {

    @Test
    void readsTheQueriedValues() throws Exception {
        String xml = "<ise_api><name>attributes</name><api_version>2</api_version>"
                + "<valueList><value>AABBCCDDEEFF</value><value>112233445566</value></valueList></ise_api>";

        BatchDevicesRequest request = new SafePersister().read(BatchDevicesRequest.class, xml);

        assertEquals(Arrays.asList("AABBCCDDEEFF", "112233445566"), request.getValueList());
    }
}
