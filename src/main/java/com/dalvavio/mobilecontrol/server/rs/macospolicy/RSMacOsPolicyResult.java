package com.dalvavio.mobilecontrol.server.rs.macospolicy;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.dalvavio.mobilecontrol.server.commons.managedobject.ManagedObject;
import com.dalvavio.mobilecontrol.server.commons.tools.JacksonObjectMapperTools;

import java.io.IOException;

import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.Response.Status;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import org.jboss.logging.Logger;

/**
 * class that represents the data of a policy object for mac os devices that are desribed in xml format such as eg a
 * mobileconfig file
 * 
 */
@XmlRootElement
@JsonIgnoreProperties(ignoreUnknown = true)
public class RSMacOsPolicyResult {

  @JsonIgnore
  private static final Logger logger = Logger
          .getLogger(RSMacOsPolicyResult.class);

  @XmlElement(required = true, nillable = false)
  protected String name;
  @XmlElement(required = true, nillable = false)
  protected String version;
  @XmlElement(required = true, nillable = false)
  protected Long rcsObjectId;
  /** indicates whether the policy is editable by the customer or not **/
  @XmlElement(required = true, nillable = false)
  protected boolean editable;

  /**
   * creates a RSMacOsPolicyResult object from a managed object
   * 
   * @param managedObjectPolicy
   * @param customerId
   */
  public RSMacOsPolicyResult(ManagedObject managedObjectPolicy, Long customerId) {
    // Throws NullPointerException if the managed object or its customer is null.
    this.name = managedObjectPolicy.getName();
    this.rcsObjectId = managedObjectPolicy.getManagedObjectId();
    this.version = managedObjectPolicy.getVersion();
    // Editable only when the policy belongs to the requesting customer; a null customerId throws
    // NullPointerException.
    this.editable = customerId.equals(managedObjectPolicy.getCustomer().getCustomerId());
  }

  /**
   * No-arg constructor for Jackson and JAXB; a policy built this way starts as editable until the
   * data sets the field.
   */
  public RSMacOsPolicyResult() {
    editable = true;
  }

  public String getName() {
    return name;
  }

  public String getVersion() {
    return version;
  }

  public Long getRcsObjectId() {
    return rcsObjectId;
  }

  /**
   * indicates whether the policy data is editable by the customer or not
   */
  public boolean isEditable() {
    return editable;
  }

  /**
   * Parses JSON into this class, ignoring unknown properties; any parse or I/O failure is logged
   * and returned to the client as 400 Bad Request.
   */
  public static RSMacOsPolicyResult valueOf(String data) {
    try {
      return JacksonObjectMapperTools.OBJECT_MAPPER_UNCONFIGURED.readValue(data, RSMacOsPolicyResult.class);
    } catch (IOException e) {
      logger.error("could not read rs macos profile", e);
      throw new WebApplicationException(Status.BAD_REQUEST);
    }
  }

}
