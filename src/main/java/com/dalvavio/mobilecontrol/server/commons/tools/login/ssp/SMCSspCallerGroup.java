package com.dalvavio.mobilecontrol.server.commons.tools.login.ssp;

import com.dalvavio.mobilecontrol.server.commons.tools.login.SMCGroup;

// Caller group of a ssp login; holds the SMCPrincipal.
public class SMCSspCallerGroup extends SMCGroup {

    private static final long serialVersionUID = 1L;

    public SMCSspCallerGroup() {
        // Equal to any other ssp caller group, never to the admin one of the same name.
        super(CALLER_PRINCIPAL_GROUP);
    }
}
