package com.dalvavio.mobilecontrol.server.commons.customer.sspconfig;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

/**
 * Describes possible values for ownership fields in ssp device provisioning
 */
public enum SspPreselectedOwnership {
  /**
   * Neither corporate nor private ownership preselected
   */
  NO_PRESELECT(Arrays.asList(SspOwnerShip.DEVICE_OWNER_PRIVATE, SspOwnerShip.DEVICE_OWNER_CORPORATE),
      SspOwnerShip.DEVICE_OWNER_NONE),
  /**
   * Corporate ownership preselected, private ownership possible
   */
  CORPORATE_PRESELECTED(Arrays.asList(
      SspOwnerShip.DEVICE_OWNER_PRIVATE, SspOwnerShip.DEVICE_OWNER_CORPORATE),
      SspOwnerShip.DEVICE_OWNER_CORPORATE),
  /**
   * Private ownership preselected, corporate ownership possible
   */
  EMPLOYEE_PRESELECTED(Arrays.asList(
      SspOwnerShip.DEVICE_OWNER_PRIVATE, SspOwnerShip.DEVICE_OWNER_CORPORATE),
      SspOwnerShip.DEVICE_OWNER_PRIVATE),
  /**
   * Only corporate ownership available
   */
  CORPORATE_FIXED(Arrays.asList(
      SspOwnerShip.DEVICE_OWNER_CORPORATE),
      SspOwnerShip.DEVICE_OWNER_CORPORATE),
  /**
   * Only private ownership available
   */
  EMPLOYEE_FIXED(Arrays.asList(
      SspOwnerShip.DEVICE_OWNER_PRIVATE),
      SspOwnerShip.DEVICE_OWNER_PRIVATE);

  /**
   * The lists come from Arrays.asList, so they are fixed-size: add or remove throws
   * UnsupportedOperationException, while set would alter the constant for every caller.
   */
  private List<SspOwnerShip> allowedSelections;
  private SspOwnerShip preselected;

  SspPreselectedOwnership(List<SspOwnerShip> allowedSelections,
      SspOwnerShip preselected) {
    this.allowedSelections = allowedSelections;
    this.preselected = preselected;
  }

  /**
   * Returns the shared list itself, not a copy.
   */
  public List<SspOwnerShip> getAllowedSelections() {
    return allowedSelections;
  }

  /**
   * Transfer names of the allowed choices in list order, for example ["private", "corporate"] for
   * NO_PRESELECT. No constant lists DEVICE_OWNER_NONE, so this never holds null.
   */
  public List<String> getAllowedSelectionsAsString() {
    return allowedSelections.stream().map(
        SspOwnerShip::getTransferName).collect(Collectors.toList());
  }

  public SspOwnerShip getPreselected() {
    return preselected;
  }

  /**
   * Gives null for NO_PRESELECT, whose preselected value is DEVICE_OWNER_NONE.
   */
  public String getPreselectedAsString(){
    return preselected.getTransferName();
  }
}
