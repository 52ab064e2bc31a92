/*
 * Base for right principals that are identified by name alone; equality also requires the same
 * concrete class.
 */
package com.dalvavio.mobilecontrol.server.commons.tools.login;

import java.io.Serializable;
import java.security.Principal;
import java.util.Objects;

/**
 * A right granted to the caller; its name is the role name the container checks
 * (isUserInRole).
 */
public abstract class SMCRightPrincipal implements Principal, Serializable {

    private static final long serialVersionUID = 1L;

    private final String name;

    protected SMCRightPrincipal(String name) {
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public int hashCode() {
        // Including the class keeps hashCode in line with equals, under which an admin right and
        // an ssp right with the same name differ.
        return Objects.hash(getClass(), name);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        return Objects.equals(name, ((SMCRightPrincipal) obj).name);
    }

    @Override
    public String toString() {
        return name;
    }
}
