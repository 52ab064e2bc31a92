/*
 * Orders customers so that any customer whose id equals Customer.MTA_CUSTOMER_ID sorts first, and
 * the rest follow by name, ignoring case.
 */
package com.dalvavio.mobilecontrol.server.adminui.comparators;

import com.dalvavio.mobilecontrol.server.commons.customer.Customer;

import java.io.Serializable;
import java.util.Comparator;

public class CustomerComparator implements Comparator<Customer>, Serializable {
    private static final long serialVersionUID = -5932818939829886305L;

    public CustomerComparator() {
    }

    @Override
    public int compare(Customer o1, Customer o2) {
        // make sure that the MTA customer is on the top
        if (o1.getCustomerId().equals(Customer.MTA_CUSTOMER_ID)) {
            // Two MTA customers compare as equal, which keeps the ordering consistent.
            return o2.getCustomerId().equals(Customer.MTA_CUSTOMER_ID) ? 0 : -1;
        } else if (o2.getCustomerId().equals(Customer.MTA_CUSTOMER_ID)) {
            return 1;
        }

        // For example, "beta" against "Alpha" gives a positive result, so "Alpha" sorts first.
        return o1.getName().compareToIgnoreCase(o2.getName());
    }

}
