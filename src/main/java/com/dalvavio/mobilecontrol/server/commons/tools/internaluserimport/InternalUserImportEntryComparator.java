package com.dalvavio.mobilecontrol.server.commons.tools.internaluserimport;

import java.io.Serializable;
import java.util.Comparator;

/**
 * Comparator for internal user import entries.
 * Error code OK is always bigger than any defined error codes.
 */
public class InternalUserImportEntryComparator implements Comparator<InternalUserImportEntry>, Serializable {

    private static final long serialVersionUID = -8295114857181447988L;

    /**
     * Orders entries by error code alone, ascending; all error codes are negative, so failed
     * entries sort before OK (0), and UNKNOWN_ERROR (-1) sorts last among errors.
     */
    @Override
    public int compare(InternalUserImportEntry o1, InternalUserImportEntry o2) {

        if (o1.getErrorCode() > o2.getErrorCode()) {
            return 1;
        }

        if (o1.getErrorCode() < o2.getErrorCode()) {
            return -1;
        }

        return 0;
    }
}
