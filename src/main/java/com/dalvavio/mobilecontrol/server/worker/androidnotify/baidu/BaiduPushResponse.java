/*
 * Jackson-bound holder for the body of a Baidu push reply, mapping msg_id, send_time,
 * error_message and error_code onto fields. Every property is optional, so a missing key leaves
 * its field null. BaiduNotificationService treats a reply as successful only when both messageId
 * and sendTime are non-null.
 */
package com.dalvavio.mobilecontrol.server.worker.androidnotify.baidu;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Unknown keys in the reply are skipped, so extra fields from the service do not make parsing
 * fail.
 */
@JsonIgnoreProperties(ignoreUnknown=true)
public class BaiduPushResponse
{

   /**=================================================================================
    * FIELDS
    * =================================================================================
    */

   /** @see #getMessageId() */
   @JsonProperty(value="msg_id", required=false)
   private String messageId;

   /** @see #getSendTime() */
   @JsonProperty(value="send_time", required=false)
   private Long sendTime;

   /** @see #getErrorMessage() */
   @JsonProperty(value="error_message", required=false)
   private String errorMessage;

   /** @see #getErrorCode() */
   @JsonProperty(value="error_code", required=false)
   private Integer errorCode;

   /**=================================================================================
    * METHOD DEFINITIONS
    * =================================================================================
    */

   /** @see #errorMessage */
   public String getErrorMessage()
   {
      return errorMessage;
   }

   /** @see #errorCode */
   public Integer getErrorCode()
   {
      return errorCode;
   }

   /** @see #messageId */
   public String getMessageId()
   {
      return messageId;
   }

   /** @see #sendTime */
   public Long getSendTime()
   {
      // A boxed Long is used so that an absent send_time reads as null, which the sender can tell
      // apart from 0.
      return sendTime;
   }

   /** @see #messageId */
   public void setMessageId(String messageId)
   {
      this.messageId = messageId;
   }

   /** @see #sendTime */
   public void setSendTime(Long sendTime)
   {
      this.sendTime = sendTime;
   }

   /** @see #errorMessage */
   public void setErrorMessage(String errorMessage)
   {
      this.errorMessage = errorMessage;
   }

   /** @see #errorCode */
   public void setErrorCode(Integer errorCode)
   {
      this.errorCode = errorCode;
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public String toString()
   {
      // Missing fields print as "null", e.g. "BaiduPushResponse [messageId=null, sendTime=null,
      // errorMessage=..., errorCode=...]"; this text goes into the sender's error message.
      return "BaiduPushResponse [messageId=" + messageId + ", sendTime=" + sendTime + ", errorMessage=" + errorMessage
            + ", errorCode=" + errorCode + "]";
   }

}
