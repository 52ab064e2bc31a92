package com.dalvavio.mobilecontrol.server.adminui.appmanagement.afw;

import java.util.Map;

/**
 * One bundle containing set of restrictions for bundle array.
 */
public class Bundle {

  private Map<String, BundleValue> bundlevalues;
  private String uuid;
  
  
  /**
   * Gets the bundlevalues
   *
   * This method returns a value of type {@link Map}
   *
   * @return the bundlevalues
   */
  public Map<String, BundleValue> getBundlevalues() {
    // Null until set; the generator always sets a new map before adding values.
    return bundlevalues;
  }
  
  /**
   * Sets the bundlevalues to given value 
   *
   * @param bundleValues 
   */
  public void setBundlevalues(Map<String, BundleValue> bundleValues) {
    bundlevalues = bundleValues;
  }
  
  /**
   * Gets the uuid
   *
   * This method returns a value of type {@link String}
   *
   * @return the uuid
   */
  public String getUuid() {
    return uuid;
  }
  
  /**
   * Sets the uuid to given value 
   *
   * @param uuid 
   */
  public void setUuid(String uuid) {
    // Used to tell bundles apart in the UI, so it should be unique within one array.
    this.uuid = uuid;
  }

  /**
   * Copies all values from other bundle into new object (shallow copy).
   * @param bundle
   * @return the new bundle
   */
  public Bundle copyBundle(Bundle bundle) {
    // The copy shares the value map with the source, so editing values of one bundle changes the
    // other. The receiver is not used; only the argument is read.
    Bundle b = new Bundle();
    b.setBundlevalues(bundle.getBundlevalues());
    b.setUuid(bundle.getUuid());
    return b;
  }
  
}
