/*
 * Carries the two Windows desktop push values, read from the JSON keys "host" and "wns_host",
 * which Jackson binds after creating the object through its no-argument constructor. Unknown keys
 * are ignored.
 */
package com.dalvavio.mobilecontrol.server.clientapi.backend.app.v3.status.json;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.dalvavio.mobilecontrol.server.commons.tools.AdditionalStringUtils;

@JsonIgnoreProperties(ignoreUnknown = true)
public class PushInformationWindowsDesktopJson extends PushInformationJson
{

   /**
    * Both properties are marked not required, so either may stay null when its key is absent from
    * the JSON.
    */
   @JsonProperty(value = "host", required = false)
   private String host;

   @JsonProperty(value = "wns_host", required = false)
   private String wnsHost;

   public PushInformationWindowsDesktopJson()
   {
      super();
   }

   @Override
   public String toString()
   {
      // Passes both values through an AdditionalStringUtils helper rather than appending them to
      // the string directly.
      return "PushInformationWindowsDesktopJson [host=" + AdditionalStringUtils.obfuscate(host) + ", wnsHost= " +
         AdditionalStringUtils.obfuscate(wnsHost) + "]";
   }

   public String getHost()
   {
      return host;
   }

   public void setHost(String host)
   {
      this.host = host;
   }

   public String getWnsHost()
   {
      return wnsHost;
   }

   public void setWnsHost(String wnsHost)
   {
      this.wnsHost = wnsHost;
   }


}
