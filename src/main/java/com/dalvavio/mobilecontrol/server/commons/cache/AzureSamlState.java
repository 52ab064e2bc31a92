package com.dalvavio.mobilecontrol.server.commons.cache;

/**
 * Holds the tenant, application and customer for an Azure SAML login, and the user whose SAML
 * response was validated with it, stored as a string in a cache.
 */
public class AzureSamlState extends CacheableAsString {

  private static final long serialVersionUID = 3321803841983218643L;

  private String azureTenantId;
  private String azureApplicationId;
  private String customerName;
  private String userId;

  public AzureSamlState() {
  }

  /**
   * Values are not checked; any may be null.
   */
  public AzureSamlState(String azureTenantId, String azureApplicationId, String customerName) {
    this.azureApplicationId = azureApplicationId;
    this.azureTenantId = azureTenantId;
    this.customerName = customerName;
  }

  public String getAzureTenantId() {
    return azureTenantId;
  }

  public String getAzureApplicationId() {
    return azureApplicationId;
  }

  public String getCustomerName() {
    return customerName;
  }

  public String getUserId() {
    return userId;
  }

  public void setUserId(String userId) {
    this.userId = userId;
  }

}
