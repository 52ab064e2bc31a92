package com.dalvavio.mobilecontrol.server.commons.centralexport;

/**
 * Object contains object Id and Name and relation to customer id
 */
public class ObjectIdNameCustomerIdDTO extends ObjectIdNameDTO {
  private Long customerId;
  
  /**
   * Carries the owning customer's id alongside the id and name held by the base DTO.
   */
  public ObjectIdNameCustomerIdDTO(Long objectId, String objectName, Long customerId) {
    super(objectId, objectName);
    this.customerId = customerId;
  }

  public Long getCustomerId() {
    return customerId;
  }
}
