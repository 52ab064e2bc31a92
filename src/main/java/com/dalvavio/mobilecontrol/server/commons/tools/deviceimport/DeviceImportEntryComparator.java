/*
 * Orders device import entries by error code, ascending: since OK is 0 and failures are negative,
 * the most negative codes sort first and successful entries last.
 */
package com.dalvavio.mobilecontrol.server.commons.tools.deviceimport;

import java.io.Serializable;
import java.util.Comparator;

public class DeviceImportEntryComparator implements Comparator<DeviceImportEntry>, Serializable {
    private static final long serialVersionUID = -1304723775726382117L;

    @Override
    public int compare(DeviceImportEntry o1, DeviceImportEntry o2) {
		if (o1.getErrorCode() > o2.getErrorCode()) {
			return 1;
		} else if (o1.getErrorCode() < o2.getErrorCode()) {
			return -1;
		} else {
			// Equal codes compare as 0, so a stable sort such as List.sort keeps those entries in
			// their existing order.
			return 0;
		}
	}

}
