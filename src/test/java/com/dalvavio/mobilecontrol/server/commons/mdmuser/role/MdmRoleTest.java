package com.dalvavio.mobilecontrol.server.commons.mdmuser.role;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class MdmRoleTest {

    private static MdmRight right(long id, String name) {
        MdmRight right = new MdmRight();
        right.setRightId(id);
        right.setName(name);
        return right;
    }

    @Test
    void rightsAreIdentifiedByName() {
        MdmRole role = new MdmRole();
        role.getMdmRights().add(right(1L, "WEBSERVICE_ALLOWED"));
        role.getMdmRights().add(right(2L, "WEBSERVICE_ALLOWED"));
        role.getMdmRights().add(right(3L, "UPDATE_LICENSE_SETTINGS"));

        assertEquals(2, role.getMdmRights().size());
        assertTrue(role.getMdmRights().contains(right(99L, "UPDATE_LICENSE_SETTINGS")));
    }
}
