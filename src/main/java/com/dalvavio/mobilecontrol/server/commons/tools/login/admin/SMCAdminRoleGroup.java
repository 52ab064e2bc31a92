package com.dalvavio.mobilecontrol.server.commons.tools.login.admin;

import com.dalvavio.mobilecontrol.server.commons.tools.login.SMCGroup;

// Role group of a admin login; holds the granted rights.
public class SMCAdminRoleGroup extends SMCGroup {

    private static final long serialVersionUID = 1L;

    public SMCAdminRoleGroup() {
        // Equal to any other admin role group, never to the ssp one of the same name.
        super(ROLES_GROUP);
    }
}
