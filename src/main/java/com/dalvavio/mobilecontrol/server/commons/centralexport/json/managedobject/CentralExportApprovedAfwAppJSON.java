/*
 * Turns an ApprovedAfwApp entity into a JSON export object for the central export. fromEntity
 * first lets the shared managed-object helper fill the common fields from the entity and export
 * context into a fresh instance. It then copies seven string properties one to one, and Jackson
 * reads and writes them through the getters and setters.
 */
package com.dalvavio.mobilecontrol.server.commons.centralexport.json.managedobject;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.dalvavio.mobilecontrol.server.commons.afw.ApprovedAfwApp;
import com.dalvavio.mobilecontrol.server.commons.centralexport.json.CentralExportJSON;

/**
 * When reading JSON back, Jackson skips properties that have no matching setter here instead of
 * failing, so exports carrying extra fields can still be read.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CentralExportApprovedAfwAppJSON extends CentralExportManagedObjectJSON {

  protected String productId;
  protected String productPricing;
  protected String detailsUrl;
  protected String workDetailsUrl;
  protected String category;
  protected String page;
  protected String distributionChannel;

  public static CentralExportApprovedAfwAppJSON fromEntity(ApprovedAfwApp afwApp, CentralExportJSON exportJSON) {
    CentralExportApprovedAfwAppJSON json = new CentralExportApprovedAfwAppJSON();
    // The shared helper runs before the type-specific setters, so if it ever touched one of these
    // seven fields, the copy below would be the value that stays.
    CentralExportManagedObjectJSON.fromEntity(afwApp, json, exportJSON);
    json.setProductId(afwApp.getProductId());
    json.setProductPricing(afwApp.getProductPricing());
    json.setDetailsUrl(afwApp.getDetailsUrl());
    json.setWorkDetailsUrl(afwApp.getWorkDetailsUrl());
    json.setCategory(afwApp.getCategory());
    json.setPage(afwApp.getPage());
    json.setDistributionChannel(afwApp.getDistributionChannel());
    return json;
  }

  public String getProductId() {
    return productId;
  }

  public void setProductId(String productId) {
    this.productId = productId;
  }

  public String getProductPricing() {
    return productPricing;
  }

  public void setProductPricing(String productPricing) {
    this.productPricing = productPricing;
  }

  public String getDetailsUrl() {
    return detailsUrl;
  }

  public void setDetailsUrl(String detailsUrl) {
    this.detailsUrl = detailsUrl;
  }

  public String getWorkDetailsUrl() {
    return workDetailsUrl;
  }

  public void setWorkDetailsUrl(String workDetailsUrl) {
    this.workDetailsUrl = workDetailsUrl;
  }

  public String getCategory() {
    return category;
  }

  public void setCategory(String category) {
    this.category = category;
  }

  public String getPage() {
    return page;
  }

  public void setPage(String page) {
    this.page = page;
  }

  public String getDistributionChannel() {
    return distributionChannel;
  }

  public void setDistributionChannel(String distributionChannel) {
    this.distributionChannel = distributionChannel;
  }

  @Override
  public String toString() {
    // Of the type-specific fields only productId is printed; the rest of the text comes from the
    // parent's toString.
    return "CentralExportApprovedAfwAppJSON [productId=" + productId + " " + super.toString() + "]";
  }
}
