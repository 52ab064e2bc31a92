/*
 * Describes a sort as an attribute name plus a direction, where UNSORTED is a third choice next to
 * ascending and descending. Both values are fixed once built.
 */
package com.dalvavio.mobilecontrol.server.adminui.lazyloading;

public class SortMetaDTO {

  public enum SmcSortOrder {
                            ASCENDING, DESCENDING, UNSORTED
  } // SmcSortOrder

  private String       sortField;

  private SmcSortOrder sortOrder;

  /**
   * @param sortField
   * @param sortOrder
   */
  public SortMetaDTO(String sortField, SmcSortOrder sortOrder) {
    super();
    this.sortField = sortField;
    this.sortOrder = sortOrder;
  }

  public String getSortField() {
    return sortField;
  }

  public SmcSortOrder getSortOrder() {
    return sortOrder;
  }
}
