package com.dalvavio.mobilecontrol.server.clientapi.webinterface.jwks;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.dalvavio.mobilecontrol.server.commons.mdmsystem.MdmSystemConfiguration;

import java.lang.reflect.Field;

import org.junit.jupiter.api.Test;

class JwksInterfaceTest {

    @Test
    void keySetUrlOfTheExportingServerIsServedFromTheConfiguredKeySet() throws Exception {
        assertEquals("{\"keys\":[]}", withJwks("{\"keys\":[]}").getMigrationJwks().getEntity());
        // a server that signs no migration tokens has no key set to publish
        assertEquals(404, withJwks(null).getMigrationJwks().getStatus());
    }

    private static JwksInterface withJwks(String jwks) throws Exception {
        JwksInterface jwksInterface = new JwksInterface();
        Field field = JwksInterface.class.getDeclaredField("config");
        field.setAccessible(true);
        field.set(jwksInterface, new MdmSystemConfiguration() {
            @Override
            public String getMigrationJwks() {
                return jwks;
            }
        });
        return jwksInterface;
    }
}
