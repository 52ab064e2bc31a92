package com.dalvavio.mobilecontrol.server.adminui.appmanagement.afw;

/**
 * One restriction value inside a bundle of a bundle array: the escaped key, the restriction type
 * and the value in the field matching the type.
 */
public class BundleValue {

  private String key;
  /**
   * The value sits in whichever of the four value fields matches the type. Nothing here checks
   * that, so read the field that the type names and expect the others to be null.
   */
  private String type;
  private String stringValue;
  private Boolean booleanValue;
  private Integer integerValue;
  private String[] collectionValue;

  public String getKey() {
    return key;
  }

  public void setKey(String key) {
    this.key = key;
  }

  public String getType() {
    return type;
  }

  public void setType(String type) {
    this.type = type;
  }

  public String getStringValue() {
    return stringValue;
  }

  public void setStringValue(String stringValue) {
    this.stringValue = stringValue;
  }

  public Boolean getBooleanValue() {
    return booleanValue;
  }

  public void setBooleanValue(Boolean booleanValue) {
    this.booleanValue = booleanValue;
  }

  public Integer getIntegerValue() {
    return integerValue;
  }

  public void setIntegerValue(Integer integerValue) {
    this.integerValue = integerValue;
  }

  public String[] getCollectionValue() {
    return collectionValue;
  }

  public void setCollectionValue(String[] collectionValue) {
    this.collectionValue = collectionValue;
  }

}
