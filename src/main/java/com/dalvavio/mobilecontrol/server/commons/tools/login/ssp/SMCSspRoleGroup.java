package com.dalvavio.mobilecontrol.server.commons.tools.login.ssp;

import com.dalvavio.mobilecontrol.server.commons.tools.login.SMCGroup;

// Role group of a ssp login; holds the granted rights.
public class SMCSspRoleGroup extends SMCGroup {

    private static final long serialVersionUID = 1L;

    public SMCSspRoleGroup() {
        // Equal to any other ssp role group, never to the admin one of the same name.
        super(ROLES_GROUP);
    }
}
