/*
 * Sorts import entries by ascending error code; failure codes are negative and OK is zero, so
 * failed lines come before valid ones.
 */
package com.dalvavio.mobilecontrol.server.commons.tools.appreputationimport;

import java.io.Serializable;
import java.util.Comparator;

public class AppReputationImportEntryComparator implements Comparator<AppReputationImportEntry>, Serializable {

  private static final long serialVersionUID = 3105904804670423994L;

  @Override
  public int compare (AppReputationImportEntry o1, AppReputationImportEntry o2) {
    // put all valid entries to the end
    if (o1.getErrorCode() > o2.getErrorCode()) {
      return 1;
    } else if (o1.getErrorCode() < o2.getErrorCode()) {
      return -1;
    }
    return 0;
  }

}
