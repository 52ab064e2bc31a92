/*
 * Carries the result of the MAC address listing as two lists of RSMacEntry: entries for devices in
 * an allowed NAC state, and entries for every other device, each with a denied reason.
 */
package com.dalvavio.mobilecontrol.server.rs.nac;

import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class RSMacResponse {

   /**
    * Both lists stay null until set; getMacList always sets them, possibly to empty lists.
    */
   @XmlElement(required = true, nillable = false)
   private List<RSMacEntry> allowed;

   @XmlElement(required = true, nillable = false)
   private List<RSMacEntry> denied;

   public List<RSMacEntry> getAllowed() {
      return allowed;
   }

   public void setAllowed(List<RSMacEntry> allowed) {
      this.allowed = allowed;
   }

   public List<RSMacEntry> getDenied() {
      return denied;
   }

   public void setDenied(List<RSMacEntry> denied) {
      this.denied = denied;
   }

}
