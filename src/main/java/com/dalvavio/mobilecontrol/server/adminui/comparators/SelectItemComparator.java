package com.dalvavio.mobilecontrol.server.adminui.comparators;

import java.io.Serializable;
import java.util.Comparator;

import javax.faces.model.SelectItem;

/**
 * Orders select items by their label ignoring case; items without a label come first.
 */
public class SelectItemComparator implements Comparator<SelectItem>, Serializable {
    private static final long serialVersionUID = 2211408939472263001L;

    public SelectItemComparator() {
    }

    @Override
    public int compare(SelectItem o1, SelectItem o2) {
        // Labels that are equal ignoring case compare as 0, so a stable sort keeps them in their
        // input order.
        return Comparator.nullsFirst(String.CASE_INSENSITIVE_ORDER).compare(o1.getLabel(), o2.getLabel());
    }

}
