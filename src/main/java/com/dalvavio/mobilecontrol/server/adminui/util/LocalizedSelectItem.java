/*
 * Builds JSF select items whose label and description are message keys resolved through
 * Utilities.getLocalizedMessage, while the item value goes to SelectItem unchanged. Each
 * constructor mirrors one SelectItem constructor and passes the remaining flags through as given.
 */
package com.dalvavio.mobilecontrol.server.adminui.util;

import javax.faces.model.SelectItem;

/**
 * Class to provide localized SelectItem. The itemValues are NOT localized.
 */
public class LocalizedSelectItem extends SelectItem {

  private static final long serialVersionUID = -4539736074797969350L;

  /**
   * @see SelectItem#SelectItem(Object)
   */
  public LocalizedSelectItem(String msg) {
    // One key serves two roles: the raw key becomes the item value and its localized text becomes
    // the label, so the submitted value does not depend on the locale.
    super(msg, Utilities.getLocalizedMessage(msg));
  }

  /**
   * @see SelectItem#SelectItem(Object, String)
   */
  public LocalizedSelectItem(String object, String label) {
    super(object, Utilities.getLocalizedMessage(label));
  }

  /**
   * @see SelectItem#SelectItem(Object, String, String)
   */
  public LocalizedSelectItem(String object, String label, String description) {
    // The description is localized as well, so it must also be a message key rather than literal
    // text.
    super(
        object,
        Utilities.getLocalizedMessage(label),
        Utilities.getLocalizedMessage(description));
  }

  /**
   * @see SelectItem#SelectItem(Object, String, String, boolean)
   */
  public LocalizedSelectItem(String object,
      String label,
      String description,
      boolean disabled) {
    super(
        object,
        Utilities.getLocalizedMessage(label),
        Utilities.getLocalizedMessage(description),
        disabled);
  }

  /**
   * @see SelectItem#SelectItem(Object, String, String, boolean, boolean)
   */
  public LocalizedSelectItem(String object,
      String label,
      String description,
      boolean disabled,
      boolean escape) {
    // escape is passed through unchanged and applies to the localized label text.
    super(object,
        Utilities.getLocalizedMessage(label),
        Utilities.getLocalizedMessage(description),
        disabled,
        escape);
  }

  /**
   * @see SelectItem#SelectItem(Object, String, String, boolean, boolean, boolean)
   */
  public LocalizedSelectItem(String object,
      String label,
      String description,
      boolean disabled,
      boolean escape,
      boolean noSelectionOption) {
    super(object,
        Utilities.getLocalizedMessage(label),
        Utilities.getLocalizedMessage(description),
        disabled,
        escape,
        noSelectionOption);
  }

}
