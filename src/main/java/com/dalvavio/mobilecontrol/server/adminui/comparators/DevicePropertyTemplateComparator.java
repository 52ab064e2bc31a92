/*
 * Sorts DevicePropertyTemplate objects by their property key, ignoring case.
 */
package com.dalvavio.mobilecontrol.server.adminui.comparators;

import com.dalvavio.mobilecontrol.server.commons.device.DevicePropertyTemplate;

import java.io.Serializable;
import java.util.Comparator;

/**
 * Orders device property templates by their key ignoring case.
 */
public class DevicePropertyTemplateComparator implements Comparator<DevicePropertyTemplate>, Serializable {
    private static final long serialVersionUID = -1516043792301458470L;

    public DevicePropertyTemplateComparator() {
    }

    @Override
    public int compare(DevicePropertyTemplate o1, DevicePropertyTemplate o2) {
        // compareToIgnoreCase puts "abc" before "ABD" and returns 0 for "Key" against "KEY". A
        // null key on either side throws NullPointerException.
        return o1.getPropertyKey().compareToIgnoreCase(o2.getPropertyKey());
    }

}
