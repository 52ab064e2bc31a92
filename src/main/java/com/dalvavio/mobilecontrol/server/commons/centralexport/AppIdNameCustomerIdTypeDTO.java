/*
 * Extends the object id, name and customer id holder with an app type; the constructor passes the
 * first three values to the parent and keeps the type itself.
 */
package com.dalvavio.mobilecontrol.server.commons.centralexport;

import com.dalvavio.mobilecontrol.server.commons.managedobject.app.AppType;

public class AppIdNameCustomerIdTypeDTO extends ObjectIdNameCustomerIdDTO {
  private AppType appType;

  public AppIdNameCustomerIdTypeDTO(Long objectId, String objectName, Long customerId, AppType appType) {
    super(objectId, objectName, customerId);

    this.appType = appType;
  }

  public AppType getAppType() {
    return appType;
  }

  public void setAppType(AppType appType) {
    this.appType = appType;
  }
}
