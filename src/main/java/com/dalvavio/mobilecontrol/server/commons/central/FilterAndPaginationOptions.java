/*
 * Mutable, serializable carrier of list request settings that callers fill through setters before
 * passing it on. A new instance has no filter text or sort field, offset 0, limit 0 and
 * sortDirection false, so by the class rules it asks for every entry from the start in descending
 * order.
 */
package com.dalvavio.mobilecontrol.server.commons.central;

import java.io.Serializable;

/**
 * Filter text, sort order and page of a list request; a limit of 0 or less means no limit.
 */
public class FilterAndPaginationOptions implements Serializable {

  private static final long serialVersionUID = -2290719358461271054L;

  private String filterText;

  private String sortField;

  // true means ascending
  private boolean sortDirection;

  /**
   * Number of entries to skip before the page starts; for example, offset 40 with limit 20 asks
   * for entries 41 to 60.
   */
  private int offset;

  private int limit;

  public String getFilterText() {
    return filterText;
  }

  public void setFilterText(String filterText) {
    this.filterText = filterText;
  }

  public String getSortField() {
    return sortField;
  }

  public void setSortField(String sortField) {
    this.sortField = sortField;
  }

  public boolean isSortDirection() {
    return sortDirection;
  }

  public void setSortDirection(boolean sortDirection) {
    this.sortDirection = sortDirection;
  }

  public int getOffset() {
    return offset;
  }

  public void setOffset(int offset) {
    this.offset = offset;
  }

  public int getLimit() {
    return limit;
  }

  public void setLimit(int limit) {
    this.limit = limit;
  }

  @Override
  public String toString() {
    return "FilterAndPaginationOptions [filterText=" + filterText + ", sortField=" + sortField + ", sortDirection=" + sortDirection
        + ", offset=" + offset + ", limit=" + limit + "]";
  }
}
