/*
 * Carries one device id and one MAC string through JSON serialization, with no logic of its own.
 */
package com.dalvavio.mobilecontrol.server.rs.nac;

import com.fasterxml.jackson.annotation.JsonInclude;

import javax.xml.bind.annotation.XmlElement;

/**
 * One MAC address of one device; the denied reason is set only for denied entries.
 */
public class RSMacEntry {

   @XmlElement(required = true, nillable = false)
   private Long deviceId;

   @XmlElement(required = true, nillable = false)
   private String mac;

   /**
    * NON_NULL makes Jackson leave the property out of the JSON when it is null, instead of writing
    * deniedReason: null.
    */
   @XmlElement(required = false, nillable = false)
   @JsonInclude(JsonInclude.Include.NON_NULL)
   private String deniedReason;

   public Long getDeviceId() {
      return deviceId;
   }

   public void setDeviceId(Long deviceId) {
      this.deviceId = deviceId;
   }

   public String getMac() {
      return mac;
   }

   public void setMac(String mac) {
      this.mac = mac;
   }

   public String getDeniedReason() {
      return deniedReason;
   }

   public void setDeniedReason(String deniedReason) {
      this.deniedReason = deniedReason;
   }
}
