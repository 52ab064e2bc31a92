package com.dalvavio.mobilecontrol.server.commons.tools.login;

import java.io.Serializable;
import java.security.Principal;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashSet;
import java.util.Objects;
import java.util.Set;

/**
 * A named group of principals put into the subject by the login modules (the container reads the
 * group "CallerPrincipal" for the caller and "Roles" for the rights).
 */
public abstract class SMCGroup implements Principal, Serializable {

    private static final long serialVersionUID = 1L;

    public static final String CALLER_PRINCIPAL_GROUP = "CallerPrincipal";

    public static final String ROLES_GROUP = "Roles";

    private final String name;

    /**
     * Insertion order is kept, and a principal equal to one already present is not added twice.
     */
    private final Set<Principal> members = new LinkedHashSet<>();

    protected SMCGroup(String name) {
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }

    // false if the principal is already a member
    public boolean addMember(Principal user) {
        return members.add(user);
    }

    public boolean removeMember(Principal user) {
        return members.remove(user);
    }

    public boolean isMember(Principal member) {
        return members.contains(member);
    }

    // members in the order they were added
    public Enumeration<Principal> members() {
        // A view over the live set: adding or removing members while it is read makes nextElement
        // throw ConcurrentModificationException.
        return Collections.enumeration(members);
    }

    @Override
    public int hashCode() {
        // Members take no part in equality: groups of the same class and name are equal whatever
        // they hold, and an admin and an ssp group of the same name are not.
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
        return Objects.equals(name, ((SMCGroup) obj).name);
    }

    @Override
    public String toString() {
        // For example "Roles[a, b]" for the group Roles with members a and b.
        return name + members;
    }
}
