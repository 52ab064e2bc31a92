/*
 * Carries a send message action as Simple XML: the identifiers list names the target devices and
 * the nested Message holds the text for all of them. Unknown elements under the root are skipped
 * when reading.
 */
package com.dalvavio.mobilecontrol.server.ciscoise.action;

import java.util.ArrayList;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * Request envelope of the send message action: the devices to notify and the message for them.
 */
@Root(name = "ise_api", strict = false)
public class SendMessageRequest {

  @Element(name = "name", required = false)
  private String name;

  @Element(name = "api_version", required = false)
  private String apiVersion;

  /**
   * This list is required by default, so the wrapper element must be present. It is written as an
   * identifiers element with one identifier entry per device.
   */
  @ElementList(name = "identifiers", entry = "identifier", inline = false)
  private ArrayList<Identifier> identifiers;

  /**
   * The message element is also required, while its header and body are each optional, so an empty
   * message element is accepted.
   */
  @Element(name = "message")
  private Message message;

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public String getApiVersion() {
    return apiVersion;
  }

  public void setApiVersion(String apiVersion) {
    this.apiVersion = apiVersion;
  }

  public ArrayList<Identifier> getIdentifiers() {
    return identifiers;
  }

  public void setIdentifiers(ArrayList<Identifier> identifiers) {
    this.identifiers = identifiers;
  }

  public Message getMessage() {
    return message;
  }

  public void setMessage(Message message) {
    this.message = message;
  }

  /**
   * Header and body of the message; either may be left out.
   */
  public static class Message {

    /**
     * Both parts are optional, and a null part is left out when writing.
     */
    @Element(name = "message_header", required = false)
    private String messageHeader;

    @Element(name = "message_body", required = false)
    private String messageBody;

    public String getMessageHeader() {
      return messageHeader;
    }

    public void setMessageHeader(String messageHeader) {
      this.messageHeader = messageHeader;
    }

    public String getMessageBody() {
      return messageBody;
    }

    public void setMessageBody(String messageBody) {
      this.messageBody = messageBody;
    }
  }
}
