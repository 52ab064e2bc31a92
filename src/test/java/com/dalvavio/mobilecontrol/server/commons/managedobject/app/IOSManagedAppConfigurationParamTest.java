package com.dalvavio.mobilecontrol.server.commons.managedobject.app;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

class IOSManagedAppConfigurationParamTest {

    @Test
    void paramsKeepTypeKeyAndValueThroughTheStoredJson() {
        IOSManagedAppConfiguration config = new IOSManagedAppConfiguration();
        config.getParams().add(new IOSManagedAppConfigurationParam(IOSManagedAppConfigurationParam.ParamType.integer, "port", "8443"));
        config.getParams().add(new IOSManagedAppConfigurationParam(IOSManagedAppConfigurationParam.ParamType.bool, "managed", "true"));

        IOSManagedAppConfiguration back = IOSManagedAppConfiguration.readFromBytes(config.toJsonString().getBytes(StandardCharsets.UTF_8));

        assertEquals(2, back.getParams().size());
        IOSManagedAppConfigurationParam port = back.getParams().get(0);
        assertEquals(IOSManagedAppConfigurationParam.ParamType.integer, port.getType());
        assertEquals("port", port.getParamKey());
        assertEquals("8443", port.getParamValue());
        assertEquals(IOSManagedAppConfigurationParam.ParamType.bool, back.getParams().get(1).getType());
    }
}
