/*
 * Maps the JSON returned for a created or queried session. It adds the fields the server fills in,
 * such as the session code, the state, the timestamps and the two links, to the fields inherited
 * from the abstract base. The class annotations decide which properties are read and which are
 * written.
 */
package com.dalvavio.mobilecontrol.server.commons.teamviewer;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonAutoDetect.Visibility;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonInclude.Include;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * With getter detection off, the properties come from the annotated fields and not from the public
 * getters. NON_NULL leaves unset fields out when the object is written. ignoreUnknown keeps
 * parsing from failing when the response carries keys this class does not declare.
 */
@JsonAutoDetect( getterVisibility = Visibility.NONE, isGetterVisibility = Visibility.NONE )
@JsonInclude( Include.NON_NULL )
@JsonIgnoreProperties( ignoreUnknown = true )
public class TeamViewerSessionResponse extends TeamViewerSessionAbstractDto {
   @JsonProperty("code")
   private String code;

   @JsonProperty("state")
   private String state;

   @JsonProperty("assigned_at")
   private String assignedAt;

   @JsonProperty("end_customer_link")
   private String endCustomerLink;

   @JsonProperty("supporter_link")
   private String supporterLink;

   /**
    * All timestamps stay as the raw strings from the response. Nothing here parses them, so
    * callers must parse them before comparing or doing date arithmetic.
    */
   @JsonProperty("created_at")
   private String createdAt;

   public TeamViewerSessionResponse() {
      super();
   }

   public String getCode() {
      return code;
   }

   public void setCode( String code ) {
      this.code = code;
   }

   public String getState() {
      return state;
   }

   public void setState( String state ) {
      this.state = state;
   }

   public String getAssignedAt() {
      return assignedAt;
   }

   public void setAssignedAt( String assignedAt ) {
      this.assignedAt = assignedAt;
   }

   public String getEndCustomerLink() {
      return endCustomerLink;
   }

   public void setEndCustomerLink( String endCustomerLink ) {
      this.endCustomerLink = endCustomerLink;
   }

   public String getSupporterLink() {
      return supporterLink;
   }

   public void setSupporterLink( String supporterLink ) {
      this.supporterLink = supporterLink;
   }

   public String getCreatedAt() {
      return createdAt;
   }

   public void setCreatedAt( String created_at ) {
      this.createdAt = created_at;
   }
}
