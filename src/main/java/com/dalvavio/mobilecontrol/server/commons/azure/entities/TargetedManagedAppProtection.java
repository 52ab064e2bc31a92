/*
 * Adds an isAssigned flag to a parsed managed app protection, and the superclass initializer fills
 * the base fields first.
 */
package com.dalvavio.mobilecontrol.server.commons.azure.entities;

import javax.json.JsonObject;

public class TargetedManagedAppProtection extends ManagedAppProtection {

  private static final long serialVersionUID = 4949349152736710245L;
  private static final String JSON_VALUE_IS_ASSIGNED ="isAssigned";
  private boolean isAssigned;

  void initTargetedManagedAppProtection(JsonObject obj) {
    super.initManagedAppProtection(obj);
    // If the isAssigned member is missing or not a boolean, the flag defaults to false.
    this.isAssigned = obj.getBoolean(JSON_VALUE_IS_ASSIGNED, false);
  }
  
  public boolean isAssigned() {
    return isAssigned;
  }

  public void setAssigned(boolean isAssigned) {
    this.isAssigned = isAssigned;
  }
}
