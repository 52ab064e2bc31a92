/*
 * Jackson binding for three strings: token, customerId and url. Getter detection is off, so the
 * JSON is built from the annotated fields only. NON_NULL drops unset fields, and unknown keys in
 * the input are ignored.
 */
package com.dalvavio.mobilecontrol.server.commons.thirdpartyenrollment;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonAutoDetect.Visibility;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonInclude.Include;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * The configuration code of a third party enrollment (security token, customer id and enrollment
 * URL), given to the SMC app as Base64 encoded JSON.
 */
@JsonAutoDetect( getterVisibility = Visibility.NONE, isGetterVisibility = Visibility.NONE )
@JsonInclude( Include.NON_NULL )
@JsonIgnoreProperties( ignoreUnknown = true )
public class SmcDataJson {
   /**
    * Exact key names matter here, because whatever reads this JSON looks them up by name.
    */
   @JsonProperty( value = "token" )
   private String token;

   @JsonProperty( value = "customerId" )
   private String customerId;

   @JsonProperty( value = "url" )
   private String url;

   /**
    * Jackson needs this no-argument constructor to read the object from JSON.
    */
   public SmcDataJson() {
   }

   /**
    * Any argument may be null. For example, new SmcDataJson("t", null, "u") writes only the token
    * and url keys, and customerId is absent from the output.
    */
   public SmcDataJson( String token, String customerId, String url ) {
      this.token = token;
      this.customerId = customerId;
      this.url = url;
   }

   public String getToken() {
      return token;
   }

   public void setToken( String token ) {
      this.token = token;
   }

   public String getCustomerId() {
      return customerId;
   }

   public void setCustomerId( String customerId ) {
      this.customerId = customerId;
   }

   public String getUrl() {
      return url;
   }

   public void setUrl( String url ) {
      this.url = url;
   }
}
