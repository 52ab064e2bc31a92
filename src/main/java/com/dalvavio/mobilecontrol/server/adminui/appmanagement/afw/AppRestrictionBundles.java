package com.dalvavio.mobilecontrol.server.adminui.appmanagement.afw;

import java.util.ArrayList;
import java.util.List;

/**
 * Class to store the different bundles for bundleArray for one bundleArray.
 *
 */
public class AppRestrictionBundles {

  /**
   * The bundles of the bundle array; each bundle carries a UUID to be recognized in the UI
   * and its values as key-value pairs
   */
  private List<Bundle> mapBundles = new ArrayList<Bundle>(); 
  
  /**
   * Defaults to false until set.
   */
  private boolean showDialog;

  /**
   * Gets the mapBundles
   *
   * This method returns a value of type {@link List}
   *
   * @return the mapBundles
   */
  public List<Bundle> getMapBundles() {
    // Returns the live list; adding to it changes this object, as the generator relies on.
    return mapBundles;
  }

  /**
   * Sets the mapBundles to given value
   *
   * @param mapBundles the mapBundles to set
   */
  public void setMapBundles(List<Bundle> mapBundles) {
    // Stores the given list itself; a null list makes later adds through the getter throw.
    this.mapBundles = mapBundles;
  }

  /**
   * Gets the showDialog
   *
   * <p>Determine if the confirm dialog should be shown for the delete button.
   * </p>
   * @return the showDialog
   */
  public boolean isShowDialog() {
    return showDialog;
  }

  /**
   * Sets the showDialog to given value
   *
   * @param showDialog the showDialog to set
   */
  public void setShowDialog(boolean showDialog) {
    this.showDialog = showDialog;
  }
}
