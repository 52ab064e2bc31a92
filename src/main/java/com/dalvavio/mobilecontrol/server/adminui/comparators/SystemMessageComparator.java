/*
 * Orders system messages by ascending start date, so the earliest start comes first.
 */
package com.dalvavio.mobilecontrol.server.adminui.comparators;

import com.dalvavio.mobilecontrol.server.commons.systemmessage.SystemMessage;

import java.io.Serializable;
import java.util.Comparator;

public class SystemMessageComparator implements Comparator<SystemMessage>, Serializable{
    private static final long serialVersionUID = -620405823039973864L;

    @Override
    public int compare(SystemMessage o1, SystemMessage o2) {
        // Equal start dates give 0, so the sort decides the order of those messages.
        int ret = o1.getStartDate().compareTo(o2.getStartDate());
        return ret;
    }
}
