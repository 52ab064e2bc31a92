package com.dalvavio.mobilecontrol.server.adminui.comparators;

import java.io.Serializable;
import java.util.Comparator;

import javax.faces.model.SelectItem;

/**
 * Orders select items by the text of their value (e.g. time zone ids); items without a value come
 * first.
 */
public class SelectItemValueComparator implements Comparator<SelectItem>, Serializable {
    private static final long serialVersionUID = -4730146233596108525L;

    public SelectItemValueComparator() {
    }

    @Override
    public int compare(SelectItem o1, SelectItem o2) {
        String value1 = o1.getValue() == null ? null : o1.getValue().toString();
        String value2 = o2.getValue() == null ? null : o2.getValue().toString();
        // Natural order is case sensitive, and values compare as text, so "10" sorts before "9".
        return Comparator.nullsFirst(Comparator.<String>naturalOrder()).compare(value1, value2);
    }

}
