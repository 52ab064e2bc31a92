package com.dalvavio.mobilecontrol.server.commons.tools.login.admin;

import com.dalvavio.mobilecontrol.server.commons.tools.login.SMCGroup;

// Caller group of a admin login; holds the SMCPrincipal.
public class SMCAdminCallerGroup extends SMCGroup {

    private static final long serialVersionUID = 1L;

    public SMCAdminCallerGroup() {
        // Equal to any other SMCAdminCallerGroup, never to an ssp caller group, though both have
        // this name.
        super(CALLER_PRINCIPAL_GROUP);
    }
}
