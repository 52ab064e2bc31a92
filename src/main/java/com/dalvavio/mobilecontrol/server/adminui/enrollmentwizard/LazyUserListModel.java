/*
 * Supplies a PrimeFaces lazy data table with pages of users that a free-text search fetches from
 * the user service. Setting the search text first resets the cache, the paging state and the
 * table's first row. After that, load queries one page at a time, taking its sorting from the
 * stored field and direction rather than from the table's arguments. The latest page is kept in
 * userDtoListCache so getRowData can turn a row key, the cloud id, back into a user. Empty search
 * text, no results and service failures each set the row count to zero, clear the cache and queue
 * a global error message.
 */
package com.dalvavio.mobilecontrol.server.adminui.enrollmentwizard;

import com.dalvavio.mobilecontrol.server.adminui.facescontext.FacesContextService;
import com.dalvavio.mobilecontrol.server.adminui.util.Utilities;
import com.dalvavio.mobilecontrol.server.commons.exception.ExternalServiceIOException;
import com.dalvavio.mobilecontrol.server.commons.exception.ExternalServicePreconditionException;
import com.dalvavio.mobilecontrol.server.commons.user.BasicUserService;
import com.dalvavio.mobilecontrol.server.commons.user.UserDTO;
import com.dalvavio.mobilecontrol.server.commons.user.UserListDTO;
import com.dalvavio.mobilecontrol.server.commons.user.UserService;
import com.dalvavio.mobilecontrol.server.commons.user.UserSortfield;
import com.dalvavio.mobilecontrol.server.session.SessionInformation;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import javax.faces.application.FacesMessage;
import javax.faces.view.ViewScoped;
import javax.inject.Inject;
import javax.inject.Named;

import org.apache.commons.collections4.CollectionUtils;
import org.jboss.logging.Logger;
import org.primefaces.component.datatable.DataTable;
import org.primefaces.model.FilterMeta;
import org.primefaces.model.LazyDataModel;
import org.primefaces.model.SortMeta;
import org.primefaces.model.SortOrder;

/**
 * Helper class for the lazy loading capabilities of <code>p:dataTable</code>.
 */
@Named("lazyUserListModel")
@ViewScoped
public class LazyUserListModel extends LazyDataModel<UserDTO> {

  private static final long serialVersionUID = -4116483674841387491L;
  private static final Logger LOGGER = Logger.getLogger(LazyUserListModel.class);

  /**
   * Empty text means load does not query the service and queues search_params_not_given instead.
   */
  String searchText = "";
  /**
   * Passed unchanged as the service's sort direction flag. It is reset to true on each new search,
   * while sortFieldPec keeps its value.
   */
  Boolean sortDirectionPec = true;
  UserSortfield sortFieldPec = UserSortfield.DISPLAYNAME;
  /**
   * Starts empty, so getRowData finds nothing before the first successful load.
   */
  List<UserDTO> userDtoListCache = Collections.emptyList();

  @Inject
  private SessionInformation sessionInfo;

  @Inject
  private FacesContextService facesContextService;

  @Inject
  @BasicUserService
  UserService userService;

  /**
   * These are the forms that may hold the cloud user table. Only the first one in this order whose
   * view contains the table gets reset.
   */
  private static final List<String> FORM_ID_LIST = Arrays.asList("dashboardForm", "listDevicesForm", "showDeviceForm", "cloudUserForm", "listCloudUserForm");

  /**
   * Reset all field that is required for resetting filter and pagination after changed search string.
   */
  public void resetFilterAndPaginationValues() {
    sortDirectionPec = true;
    userDtoListCache = Collections.emptyList();
    // Zeroing the page size, row count and row index drops the paging state left over from the
    // previous search.
    setPageSize(0);
    setRowCount(0);
    setRowIndex(-1);

    // Looks up ids such as listDevicesForm:dataSetCloudUser in the current view root and keeps the
    // first match that is a DataTable.
    Optional<DataTable> dataTable = FORM_ID_LIST.stream()
        .map(formId -> facesContextService.getFacesContext().getViewRoot().findComponent(formId + ":dataSetCloudUser"))
        .filter(component -> component != null && component instanceof DataTable)
        .map(component -> (DataTable) component)
        .findFirst();

    if (dataTable.isPresent()) {
      // Putting the table back at row 0 makes the next load arrive with first 0, the only case in
      // which the row count is taken from the service.
      dataTable.get().setFirst(0);
    } else {
      LOGGER.warn("found no cloud user data table to reset. obviously we forgot something.");
    }
  }

  @Override
  public List<UserDTO> load(int first, int pageSize, String sortField, SortOrder sortOrder, Map<String, FilterMeta> filterBy) {
    UserListDTO result;
    List<UserDTO> userDtoList = null;
    int filteredCount = 0;

    try {
      if (!searchText.isEmpty()) {
        result = userService.searchByStringGetUserListDTO(
            searchText,
            sessionInfo.getCurrentCustomerId(),
            pageSize,
            first,
            sortFieldPec.getCentralTransferName(),
            sortDirectionPec
        );
        userDtoList = result.getItems();
        filteredCount = result.getFiltered();
        userDtoListCache = userDtoList; // we need this cache for #getRowData
        // Both a null and an empty item list count as no results.
        if (CollectionUtils.isEmpty(userDtoList)) {
          setRowCount(0);
          userDtoList = Collections.emptyList();
          userDtoListCache = Collections.emptyList();
          Utilities.addGlobalMessageToContext("ldap_results_not_found", FacesMessage.SEVERITY_ERROR);
        } else {
          // The filtered total is stored only for the first page. For example, 120 matches with a
          // page size of 25 set the count to 120 at first 0, and the pages at 25, 50 and so on
          // reuse it.
          if (first == 0) {
            setRowCount(filteredCount);
          }
        }
      } else {
        setRowCount(0);
        userDtoListCache = Collections.emptyList();
        LOGGER.debug("search parameters are not set");
        Utilities.addGlobalMessageToContext("search_params_not_given", FacesMessage.SEVERITY_ERROR);
      }
    } catch (ExternalServiceIOException | ExternalServicePreconditionException e) {
      setRowCount(0);
      userDtoListCache = Collections.emptyList();
      LOGGER.error("could not query user list from PEC", e);
      Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
      // Unlike the other branches, the failure branch returns an empty list right away.
      return Collections.emptyList();
    }
    return userDtoList;
  }

  @Override
  public List<UserDTO> load(int first, int pageSize, Map<String, SortMeta> sortBy, Map<String, FilterMeta> filterBy) {
    // The sort-map overload passes null sort arguments, which the main load does not read anyway.
    return load(first, pageSize, null, null, filterBy);
  }

  public void setSearchText(String searchText) {
    // The reset runs before the new text is stored, so any call, even with the same text, restarts
    // at the first page with an empty cache.
    resetFilterAndPaginationValues();
    this.searchText = searchText;
  }

  public String getSearchText() {
    return searchText;
  }

  public void setSortDirectionPec(Boolean sortDirectionPec) {
    this.sortDirectionPec = sortDirectionPec;
  }

  public void setSortFieldPec(UserSortfield sortFieldPec) {
    this.sortFieldPec = sortFieldPec;
  }

  @Override
  public UserDTO getRowData(String rowKey) {
    // Searches only the current page's cache, so a key from another page or an earlier search
    // gives null.
    return userDtoListCache.stream()
        .filter(userDto -> userDto.getCloudId().equals(rowKey))
        .findFirst()
        .orElse(null);
  }

  @Override
  public Object getRowKey(UserDTO object) {
    // The cloud id is the key that getRowData matches against the cache.
    return object.getCloudId();
  }
}
