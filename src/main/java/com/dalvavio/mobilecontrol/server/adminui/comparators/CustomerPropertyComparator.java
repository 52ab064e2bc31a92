/*
 * Sorts CustomerProperty objects by their property key, ignoring case.
 */
package com.dalvavio.mobilecontrol.server.adminui.comparators;

import com.dalvavio.mobilecontrol.server.commons.customer.CustomerProperty;

import java.io.Serializable;
import java.util.Comparator;

/**
 * Orders customer properties by their key ignoring case.
 */
public class CustomerPropertyComparator implements Comparator<CustomerProperty>, Serializable {
    private static final long serialVersionUID = 6203381465012218835L;

    public CustomerPropertyComparator() {
    }

    @Override
    public int compare(CustomerProperty o1, CustomerProperty o2) {
        // compareToIgnoreCase puts "abc" before "ABD" and returns 0 for "Key" against "KEY". A
        // null key on either side throws NullPointerException.
        return o1.getPropertyKey().compareToIgnoreCase(o2.getPropertyKey());
    }

}
