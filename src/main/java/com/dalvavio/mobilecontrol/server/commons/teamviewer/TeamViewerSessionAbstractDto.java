/*
 * Holds the session fields that the request and response bodies of a session share, and maps each
 * camel-case field to its snake-case JSON key through the field annotation. Subclasses add their
 * own fields on top of these.
 */
package com.dalvavio.mobilecontrol.server.commons.teamviewer;

import com.fasterxml.jackson.annotation.JsonProperty;

public abstract class TeamViewerSessionAbstractDto {
   @JsonProperty("valid_until")
   private String validUntil;

   @JsonProperty("groupid")
   private String groupId;

   @JsonProperty("waiting_message")
   private String waitingMessage;

   @JsonProperty("description")
   private String description;

   @JsonProperty("assigned_userid")
   private String assignedUserId;

   @JsonProperty("custom_api")
   private String customApi;

   /**
    * Nested object under "end_customer", not a flat string like the other fields.
    */
   @JsonProperty("end_customer")
   private TeamViewerEndCustomer endCustomer;

   /**
    * The no-argument constructor lets Jackson create the concrete subclass before filling the
    * fields through the setters or the annotated fields.
    */
   public TeamViewerSessionAbstractDto() {
      super();
   }

   public String getValidUntil() {
      return validUntil;
   }

   public void setValidUntil( String validUntil ) {
      this.validUntil = validUntil;
   }

   public String getGroupId() {
      return groupId;
   }

   public void setGroupId( String groupId ) {
      this.groupId = groupId;
   }

   public String getWaitingMessage() {
      return waitingMessage;
   }

   public void setWaitingMessage( String waitingMessage ) {
      this.waitingMessage = waitingMessage;
   }

   public String getDescription() {
      return description;
   }

   public void setDescription( String description ) {
      this.description = description;
   }

   public String getAssignedUserId() {
      return assignedUserId;
   }

   public void setAssignedUserId( String assignedUserId ) {
      this.assignedUserId = assignedUserId;
   }

   public String getCustomApi() {
      return customApi;
   }

   public void setCustomApi( String customApi ) {
      this.customApi = customApi;
   }

   public TeamViewerEndCustomer getEndCustomer() {
      return endCustomer;
   }

   public void setEndCustomer( TeamViewerEndCustomer endCustomer ) {
      this.endCustomer = endCustomer;
   }
}
