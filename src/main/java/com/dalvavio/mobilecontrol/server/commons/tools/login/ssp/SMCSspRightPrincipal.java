package com.dalvavio.mobilecontrol.server.commons.tools.login.ssp;

import com.dalvavio.mobilecontrol.server.commons.tools.login.SMCRightPrincipal;

// A right granted to a ssp login.
public class SMCSspRightPrincipal extends SMCRightPrincipal {

    private static final long serialVersionUID = 1L;

    public SMCSspRightPrincipal(String name) {
        // Equal to another ssp right of the same name, never to an admin right.
        super(name);
    }
}
