package com.dalvavio.mobilecontrol.server.wpenrollmentapi.protocol;

import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

class DOMToolsTest {

    // the hardened parser refuses documents with a DOCTYPE
    @Test
    void rejectsDoctype() {
        assertThrows(Exception.class,
                () -> DOMTools.documentFromString("<!DOCTYPE x [<!ENTITY e \"v\">]><x>&e;</x>"));
    }
}
