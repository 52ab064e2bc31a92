package com.dalvavio.mobilecontrol.server.rs.meta;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * The server version as returned by the meta resource.
 */
@XmlRootElement
public class RSVersion {

   @XmlElement(required = true, nillable = false)
   private String version;

   public String getVersion() {
      return version;
   }

   public void setVersion(String version) {
      this.version = version;
   }
}
