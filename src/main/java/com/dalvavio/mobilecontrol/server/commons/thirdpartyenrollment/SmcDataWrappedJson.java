/*
 * Wraps a single SmcDataValue under the JSON key "smcData", so the value can be written or read as
 * one nested object. A null value is left out on output, and unknown keys are ignored on input.
 */
package com.dalvavio.mobilecontrol.server.commons.thirdpartyenrollment;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonAutoDetect.Visibility;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonInclude.Include;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonAutoDetect( getterVisibility = Visibility.NONE, isGetterVisibility = Visibility.NONE )
@JsonInclude( Include.NON_NULL )
@JsonIgnoreProperties( ignoreUnknown = true )
public class SmcDataWrappedJson {
   @JsonProperty( value = "smcData" )
   private SmcDataValue smcData;

   /**
    * Jackson needs this no-argument constructor to create the wrapper before it sets smcData.
    */
   public SmcDataWrappedJson() {
   }

   public SmcDataWrappedJson( SmcDataValue value ) {
      super();
      this.smcData = value;
   }

   public SmcDataValue getSmcData() {
      return smcData;
   }

   public void setSmcData( SmcDataValue smcData ) {
      this.smcData = smcData;
   }
}
