/*
 * Groups the denied devices of one user name. RSNetworkAccessControlBean.getUserList keys these
 * objects by user name and appends devices to the list returned by getDeniedDevices.
 */
package com.dalvavio.mobilecontrol.server.rs.nac;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class RSDeniedNacUserResponse {

   /**
    * the id of a user
    */
   @XmlElement(required = true, nillable = false)
   private String userIdentifier;

   /**
    * list of devices with the denied status
    */
   @XmlElement(required = true, nillable = false)
   private List<RSDeniedDevice> deniedDevices;

   /**
    * Starts with an empty mutable list, so callers can add to getDeniedDevices() directly without
    * setting a list first.
    */
   public RSDeniedNacUserResponse() {
      deniedDevices = new ArrayList<RSDeniedDevice>();
   }

   public String getUserIdentifier() {
      return userIdentifier;
   }

   public void setUserIdentifier(String userIdentifier) {
      this.userIdentifier = userIdentifier;
   }

   public List<RSDeniedDevice> getDeniedDevices() {
      return deniedDevices;
   }

   public void setDeniedDevices(List<RSDeniedDevice> deniedDevices) {
      this.deniedDevices = deniedDevices;
   }

   /**
    * Hashes only userIdentifier while equals also compares deniedDevices; objects that are equal
    * always share a user identifier and therefore a hash, so the pair stays consistent.
    */
   @Override
   public int hashCode() {
      final int prime = 31;
      int result = 1;
      result = prime * result + ((userIdentifier == null) ? 0 : userIdentifier.hashCode());
      return result;
   }

   @Override
   public boolean equals(Object obj) {
      if (this == obj) {
         return true;
      }
      if (obj == null) {
         return false;
      }
      if (getClass() != obj.getClass()) {
         return false;
      }
      RSDeniedNacUserResponse other = (RSDeniedNacUserResponse) obj;
      // Two responses with the same user but different device lists are unequal, even though they
      // hash alike.
      if (deniedDevices == null) {
         if (other.deniedDevices != null) {
            return false;
         }
      }
      else if (!deniedDevices.equals(other.deniedDevices)) {
         return false;
      }
      if (userIdentifier == null) {
         if (other.userIdentifier != null) {
            return false;
         }
      }
      else if (!userIdentifier.equals(other.userIdentifier)) {
         return false;
      }
      return true;
   }

}
