package com.dalvavio.mobilecontrol.server.commons.tools.login.admin;

import com.dalvavio.mobilecontrol.server.commons.tools.login.SMCRightPrincipal;

// A right granted to a admin login.
public class SMCAdminRightPrincipal extends SMCRightPrincipal {

    private static final long serialVersionUID = 1L;

    public SMCAdminRightPrincipal(String name) {
        // Equal to another admin right of the same name, never to an ssp right.
        super(name);
    }
}
