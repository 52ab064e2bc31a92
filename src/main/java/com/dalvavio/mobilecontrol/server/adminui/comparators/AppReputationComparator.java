package com.dalvavio.mobilecontrol.server.adminui.comparators;

import com.dalvavio.mobilecontrol.server.commons.appreputation.AppReputationJson;

import java.io.Serializable;
import java.util.Comparator;

/**
 * Orders the apps of an app group by name ignoring case, apps of the same name by identifier;
 * missing values come first.
 */
public class AppReputationComparator implements Comparator<AppReputationJson>, Serializable {
    private static final long serialVersionUID = -3366215093780112044L;

    /**
     * A single stateless instance is shared. nullsFirst sorts a null name or identifier before any
     * text instead of throwing.
     */
    private static final Comparator<String> TEXT = Comparator.nullsFirst(String.CASE_INSENSITIVE_ORDER);

    public AppReputationComparator() {
    }

    @Override
    public int compare(AppReputationJson o1, AppReputationJson o2) {
        int result = TEXT.compare(o1.getName(), o2.getName());
        // The identifier breaks ties, for example between "Mail" and "mail".
        if (result == 0) {
            result = TEXT.compare(o1.getIdentifier(), o2.getIdentifier());
        }
        return result;
    }

}
