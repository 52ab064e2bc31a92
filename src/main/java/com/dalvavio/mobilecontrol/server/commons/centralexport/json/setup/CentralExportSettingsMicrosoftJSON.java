/*
 * Bean holding the winDesktopMdmSyncInterval value for export, ignoring unknown JSON keys on read.
 */
package com.dalvavio.mobilecontrol.server.commons.centralexport.json.setup;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class CentralExportSettingsMicrosoftJSON {

  /**
   * Boxed Long, so null means unset, unlike a primitive zero.
   */
  private Long winDesktopMdmSyncInterval;

  public Long getWinDesktopMdmSyncInterval() {
    return winDesktopMdmSyncInterval;
  }

  public void setWinDesktopMdmSyncInterval(Long winDesktopMdmSyncInterval) {
    this.winDesktopMdmSyncInterval = winDesktopMdmSyncInterval;
  }

}
