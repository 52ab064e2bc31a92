/*
 * Counts apps per page-and-category pair and distinct categories per page, so callers can list
 * pages or categories over a limit. Call increaseAppCount once per app placement, then query the
 * two getter methods; counts only grow.
 */
package com.dalvavio.mobilecontrol.server.adminui.appmanagement.afw;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

public class AfwStoreLayoutPageCategoryCounter {

  public static class PageCategoryDTO {
    private String page;
    private String category;

    public PageCategoryDTO(String page, String category) {
      this.page = page;
      this.category = category;
    }

    public String getPage() {
      return page;
    }

    public String getCategory() {
      return category;
    }

  }

  /**
   * Keyed by page followed by category; keeps the first DTO created for each key.
   */
  private Map<String, PageCategoryDTO> pageCategoryDTOMap = new HashMap<>();
  private Map<String, Set<String>> categoriesPerPage = new HashMap<>();
  private Map<String, Integer> appsPerCatgeory = new HashMap<>();

  public AfwStoreLayoutPageCategoryCounter() {
    pageCategoryDTOMap = new HashMap<>();
    categoriesPerPage = new HashMap<>();
    appsPerCatgeory = new HashMap<>();
  }

  /**
   * Creates the page's set on first use; adding a category the set already holds changes nothing.
   */
  private void putCategoryIfAbsent(String page, String category) {
    Set<String> categoriesOfCurrentPage = categoriesPerPage.get(page);

    if (categoriesOfCurrentPage == null) {
      categoriesOfCurrentPage = new HashSet<>();
    }
    categoriesOfCurrentPage.add(category);
    categoriesPerPage.put(page, categoriesOfCurrentPage);
  }

  /**
   * Example: ("home", "games") uses key "homegames"; the first call stores count 1, and a second
   * call raises it to 2.
   */
  public void increaseAppCount(String page, String category) {
    String key = page + category;

    pageCategoryDTOMap.putIfAbsent(key, new PageCategoryDTO(page, category));
    putCategoryIfAbsent(page, category);

    Integer count = appsPerCatgeory.get(key);

    if (count == null) {
      appsPerCatgeory.put(key, 1);
    } else {
      appsPerCatgeory.put(key, count + 1);
    }
  }

  /**
   * The comparison is strict: with a maximum of 3, a page with 4 categories is listed and one with
   * 3 is not. The result order follows HashMap iteration.
   */
  public List<String> getPagesExceedingMaxCategories(long maxCategoriesPerPage) {
    return categoriesPerPage.entrySet().stream()
                            .filter(pageEntry -> pageEntry.getValue().size() > maxCategoriesPerPage)
                            .map(pageEntry -> pageEntry.getKey())
                            .collect(Collectors.toList());
  }

  /**
   * Returns the stored DTO for each key whose count is strictly above the limit.
   */
  public List<PageCategoryDTO> getCategoriesExeedingMaxApps(long maxAppsPerCategory) {
    return appsPerCatgeory.entrySet().stream()
                          .filter(entry -> entry.getValue() > maxAppsPerCategory)
                          .map(entry -> pageCategoryDTOMap.get(entry.getKey()))
                          .collect(Collectors.toList());
  }
}
