package com.dalvavio.mobilecontrol.server.commons.mdmsystem;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;

import com.dalvavio.mobilecontrol.setup.tools.Utility;

import org.junit.jupiter.api.Test;

class MdmSystemConfigurationTest {

    private static final String INIT_TIMESTAMP = "1465896235123";
    private static final String LICENSE_ID = "0f8fad5b-d9cb-469f-a165-70867728950e";

    // the server must derive the same keys as the setup tool that re-encrypts the stored values
    @Test
    void keysAreDerivedLikeTheSetupTool() {
        byte[] keyData = MdmSystemConfiguration.getAesKeyData(INIT_TIMESTAMP, LICENSE_ID);
        assertArrayEquals(Utility.generateAesKey(INIT_TIMESTAMP, LICENSE_ID), MdmSystemConfiguration.sha256(keyData));
        assertArrayEquals(Utility.generateCustomerSpecificKey(4711L, INIT_TIMESTAMP, LICENSE_ID),
                MdmSystemConfiguration.generateCustomerSpecificKey(keyData, 4711L));
        assertArrayEquals(Utility.generateCustomerSpecificKey(0L, INIT_TIMESTAMP, LICENSE_ID),
                MdmSystemConfiguration.generateCustomerSpecificKey(keyData, 0L));
    }
}
