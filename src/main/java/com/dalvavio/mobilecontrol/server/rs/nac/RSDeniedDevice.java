/*
 * Holds one device id and the text reason it was denied, as filled in by
 * RSNetworkAccessControlBean.getUserList.
 */
package com.dalvavio.mobilecontrol.server.rs.nac;

import javax.xml.bind.annotation.XmlElement;

/**
 * contains infos about a single device
 */
public class RSDeniedDevice {

   @XmlElement(required = true, nillable = false)
   private Long deviceId;

   /**
    * Set to one of the two fixed reason texts defined in RSNetworkAccessControlBean.
    */
   @XmlElement(required = true, nillable = false)
   private String deniedReason;

   public Long getDeviceId() {
      return deviceId;
   }

   public void setDeviceId(Long deviceId) {
      this.deviceId = deviceId;
   }

   public String getDeniedReason() {
      return deniedReason;
   }

   public void setDeniedReason(String deniedReason) {
      this.deniedReason = deniedReason;
   }

}
