/*
 * Orders internal user groups alphabetically by name, ignoring case.
 */
package com.dalvavio.mobilecontrol.server.adminui.comparators;

import com.dalvavio.mobilecontrol.server.commons.user.internal.InternalUserGroup;

import java.io.Serializable;
import java.util.Comparator;

public class InternalUserGroupNameComparator implements Comparator<InternalUserGroup>, Serializable {
    private static final long serialVersionUID = -8077495876728771746L;

    public InternalUserGroupNameComparator() {
    }

    @Override
    public int compare(InternalUserGroup o1, InternalUserGroup o2) {
        // Both names are lower-cased with the default locale before comparing, so "admins" sorts
        // before "Users".
        return o1.getName().toLowerCase().compareTo(o2.getName().toLowerCase());
    }

}
