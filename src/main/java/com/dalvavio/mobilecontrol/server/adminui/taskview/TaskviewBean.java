/*
 * A view-scoped JSF bean backs the transition table, either on the company-wide task view or on a
 * device's task tab. init works out which context it is in by looking for a component ID in the
 * current view. It then configures the shared TaskviewLoader with either an age cutoff or a device
 * ID, and sets a default descending sort on the scheduled date. Deleting takes two steps:
 * onDeleteTransition or onDeleteTransitions fills selectedTransitions and sets showDeleteDialog,
 * then onConfirmDeleteTransitions deletes the collected IDs and returns a redirect outcome. Filter
 * events reset the selection, and sort events capture the table's current sort meta.
 */
package com.dalvavio.mobilecontrol.server.adminui.taskview;

import com.dalvavio.mobilecontrol.server.adminui.converters.TransitionStateToString;
import com.dalvavio.mobilecontrol.server.adminui.locale.LocaleChanger;
import com.dalvavio.mobilecontrol.server.adminui.util.RequestParameter;
import com.dalvavio.mobilecontrol.server.adminui.util.RequestUrlBuilder;
import com.dalvavio.mobilecontrol.server.adminui.util.SecurityUtilities;
import com.dalvavio.mobilecontrol.server.adminui.util.Utilities;
import com.dalvavio.mobilecontrol.server.commons.customer.Customer;
import com.dalvavio.mobilecontrol.server.commons.customer.Customer_;
import com.dalvavio.mobilecontrol.server.commons.exception.ConcurrentModificationException;
import com.dalvavio.mobilecontrol.server.commons.exception.ObjectNotFoundException;
import com.dalvavio.mobilecontrol.server.commons.exception.PersistenceOperationException;
import com.dalvavio.mobilecontrol.server.commons.os.OsPlatform;
import com.dalvavio.mobilecontrol.server.commons.properties.SystemProperties;
import com.dalvavio.mobilecontrol.server.commons.transition.Transition;
import com.dalvavio.mobilecontrol.server.commons.transition.TransitionState;
import com.dalvavio.mobilecontrol.server.session.SessionInformation;
import com.dalvavio.mobilecontrol.server.session.SessionParams;
import com.dalvavio.mobilecontrol.server.session.service.customer.CustomerService;
import com.dalvavio.mobilecontrol.server.session.service.transition.TransitionService;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.annotation.PostConstruct;
import javax.faces.application.FacesMessage;
import javax.faces.component.UIComponent;
import javax.faces.component.UIViewRoot;
import javax.faces.context.FacesContext;
import javax.faces.event.AjaxBehaviorEvent;
import javax.faces.model.SelectItem;
import javax.faces.view.ViewScoped;
import javax.inject.Inject;
import javax.inject.Named;

import org.apache.commons.collections4.CollectionUtils;
import org.jboss.logging.Logger;
import org.primefaces.component.api.UIColumn;
import org.primefaces.component.datatable.DataTable;
import org.primefaces.event.data.SortEvent;
import org.primefaces.model.LazyDataModel;
import org.primefaces.model.SortMeta;
import org.primefaces.model.SortOrder;

/**
 * bean class for the taskview displaying all current transitions for the company or a single device. The taskview in every context can be used to delete transitions, open the history or
 * archive for transitions for a company
 */

@Named("taskview")
@ViewScoped
public class TaskviewBean implements Serializable {

    private static final long serialVersionUID = -687271505343039602L;
    private static final Logger LOGGER = Logger.getLogger(TaskviewBean.class);

    /**
     * Number of days, used only in init to compute the cutoff before which finished transitions
     * are hidden in the task view.
     */
    private static final int MAX_AGE_OF_FINISHED_TRANSITIONS = 3;

    // transition states
    public static final Integer TRANSITION_STATE_SCHEDULED = 1;
    public static final Integer TRANSITION_STATE_INPROGRESS = 2;
    public static final Integer TRANSITION_STATE_SUCCESSFUL = 3;
    public static final Integer TRANSITION_STATE_FAILED = 4;
    public static final Integer TRANSITION_STATE_SKIPPED = 5;

    @Inject
    private TransitionService transitionService;
    @Inject
    private SessionParams params;
    @Inject
    private SessionInformation sessionInfo;
    @Inject
    private CustomerService customerService;
    @Inject
    private LocaleChanger localeChanger;

    @Inject
    private TaskviewLoader loader;

    @Inject
    private SystemProperties systemProperties;

    // filtered items
    private List<Transition> filteredTransitions;

    // selected items
    private List<Transition> selectedTransitions;

    // current sort order
    private Map<String, SortMeta> preSortOrder;

    /**
     * Built once in init from the customer and system properties; the getters hand out copies, or
     * an empty array while these are null.
     */
    private SelectItem[] transitionTypesFilters;
    private SelectItem[] transitionStatusFilters;

    // flag for showing dialog for transitionview
    private boolean showDeleteDialog;
    /**
     * Set to true by onHandleDataTableFilter and to false by onDataTableFilter; both handlers also
     * drop the current selection.
     */
    private boolean currentlyFiltering;


    protected String tableItemsPerPage;

    /**
     * Runs once per view, before the table loads, because the loader's context flags set here
     * decide which filters getFilters adds.
     */
    @PostConstruct
    public void init() {

        // get selected items based on chosen view -> company-wide vs. single-device
        LOGGER.debug("init()");

        // get initial filter values
        Customer customer = customerService.get(sessionInfo.getCurrentCustomerId(), Customer_.customerProperties);
        this.transitionTypesFilters = TaskviewUtilities.getTransitionTypeFilterAsSelectItems(customer, systemProperties.isCentralUI());
        this.transitionStatusFilters = TaskviewUtilities.getTransitionStateFilterAsSelectItems();

        preSortOrder = new HashMap<>();

        UIColumn uiColumn;

        UIViewRoot viewRoot = FacesContext.getCurrentInstance().getViewRoot();

        selectedTransitions = new ArrayList<>();

        // If this column ID exists, the bean is rendered on the task view; otherwise it assumes
        // the device page's tab view.
        if (viewRoot.findComponent("taskviewForm:taskview:sortByScheduledDate") != null) {
            uiColumn = ((UIColumn) viewRoot.findComponent("taskviewForm:taskview:sortByScheduledDate"));
            loader.setTaskView(true);
            // The product is computed in int before the subtraction: 3 * 86,400,000 = 259,200,000
            // ms, which fits. Any value above 24 days would exceed Integer.MAX_VALUE (25 days =
            // 2,160,000,000). Result: the current time minus three days.
            Date maxAgeOfFinishedTransitionsDate = new Date(System.currentTimeMillis() - MAX_AGE_OF_FINISHED_TRANSITIONS * 24 * 60 * 60 * 1000);
            loader.setMaxAgeOfFinishedTransitions(maxAgeOfFinishedTransitionsDate);
        } else {
            // If this column is missing as well, uiColumn stays null and no default sort is
            // registered.
            uiColumn = ((UIColumn) viewRoot.findComponent("showDeviceForm:deviceModelTabView:taskview:sortByScheduledDate"));
            loader.setTaskView(false);
            // The device ID comes from the "id" request parameter; when it is null, the loader
            // sets the row count to 0 instead of filtering by device.
            Long deviceId = RequestParameter.getRequestParameterAsLong("id");
            loader.setDeviceId(deviceId);
        }

        if (uiColumn != null) {
            // The default sort is keyed by the column's key, with field "scheduledDate" in
            // descending order, so the newest scheduled transitions appear first.
            SortMeta sm1 = new SortMeta(uiColumn.getColumnKey(), "scheduledDate", SortOrder.DESCENDING, null);
            preSortOrder.put(uiColumn.getColumnKey(), sm1);

        }

    }

    /**
     * check if delete rights for a limited transition are available
     * 
     * @param methodCallByUi true, if method was called from UI
     * @param transition
     * @return true if delete rights are available otherwise false
     */
    public boolean checkDeleteTransition(boolean methodCallByUi, Transition transition) {
        // Deletion requires the TRANSITION_DELETE right, a non-null transition, and a transition
        // not associated with a task bundle task.
        boolean status = SecurityUtilities.hasUserSufficientRights("TRANSITION_DELETE") && transition != null && transition.getAssociatedTaskBundleTask() == null;

        // UI rendering calls pass true and just get false back; action calls pass false, so a
        // failed check also rejects the request.
        if (!status && !methodCallByUi) {
            SecurityUtilities.rejectRequest();
        }

        return status;
    }

    /**
     * 
     * requires two checks, first a general check to check if the user may delete generally. Second, a check to see if the user has made a selection
     * 
     * @param methodCallByUi true, if method was called from UI; otherwise the request is rejected on failure
     * @return true if user may delete the selected transitions
     */

    public boolean checkDeleteTransitions(boolean methodCallByUi) {
        // The general check is called with true so that any rejection is decided here. A null or
        // empty selection fails, which is the case right after a filter event nulls it.
        boolean status = checkDeleteTransitionsGenerally(true) && CollectionUtils.isNotEmpty(selectedTransitions);

        if (!status && !methodCallByUi) {
            SecurityUtilities.rejectRequest();
        }

        return status;
    }

    /**
     * general-only check for the delete-button in the device context
     * 
     * @param methodCallByUi true, if method was called from UI
     * @return true if user may delete transitions (without checking the selection)
     */
    public boolean checkDeleteTransitionsGenerally(boolean methodCallByUi) {
        boolean status;
        // The methodCallByUi flag is passed through unchanged to SecurityUtilities.
        status = SecurityUtilities.hasUserSufficientRights("TRANSITION_DELETE", methodCallByUi);
        return status;

    }

    public boolean checkShowHistory(boolean methodCallByUi) {
        return SecurityUtilities.hasUserSufficientRights("TRANSITION_SHOW", methodCallByUi);
    }

    public boolean checkShowTransitionArchive(boolean methodCallByUi) {
        return SecurityUtilities.hasUserSufficientRights("TRANSITIONHISTORY_BROWSE", methodCallByUi);
    }

    public String determineTransitionStatusIcon(Integer status) {
        return TransitionState.getTransitionStateIconForStatus(status);
    }

    public void onDataTableFilter(AjaxBehaviorEvent event) {
        // Nulling the selection (rather than emptying it) makes checkDeleteTransitions return
        // false until the table sets a new selection.
        selectedTransitions = null;
        currentlyFiltering = false;
    }


    public void onHandleDataTableFilter() {
        selectedTransitions = null;
        currentlyFiltering = true;
    }

    public boolean isShowDeleteDialog() {
        return showDeleteDialog;
    }

    public boolean isTaskview() {
        return loader.isTaskView();
    }


    public void onCancelDeleteTransition() {
        LOGGER.debug("onCancelDeleteTransition()");
        showDeleteDialog = false;
    }


    /**
     * Second step of deletion, called from the confirm dialog. It returns a redirect outcome on
     * success and "" (stay on the page) on rejection or error.
     */
    public String onConfirmDeleteTransitions(boolean fromDevice, Long deviceId, OsPlatform platform) {
        LOGGER.debug("onConfirmDeleteTransitions()");

        // hide the dialog first
        showDeleteDialog = false;

        // Checked again with false because the action can be invoked without passing through the
        // UI checks; a failure rejects the request.
        if (!checkDeleteTransitions(false)) {
            // security violation
            return "";
        }

        // try to delete all selected transitions and trigger a message if not successful
        try {
            // collect the ids of all selected transitions that don't belong to a task bundle task
            List<Long> ids = new ArrayList<Long>(selectedTransitions.size());
            // Task bundle transitions are filtered again here because setSelectedTransitions can
            // change the selection after onDeleteTransitions prepared the dialog.
            for (Transition transition : selectedTransitions) {
                if (transition.getAssociatedTaskBundleTask() == null) {
                    ids.add(transition.getTransitionId());
                }
            }

            // The selection is cleared only after a successful delete; on either exception it is
            // kept, and a global error message explains the failure.
            transitionService.deleteTransitions(ids);
            selectedTransitions.clear();
        } catch (PersistenceOperationException e) {
            LOGGER.error("could not delete transitions - database error", e);
            Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
            return "";
        } catch (ConcurrentModificationException e) {
            LOGGER.error(String.format("%s: %s", "could not delete transitions - concurrency issue", e.getMessage()));
            LOGGER.debug("Stacktrace of caught error", e);
            Utilities.addGlobalMessageToContext("could_not_delete", FacesMessage.SEVERITY_ERROR);
            return "";
        }

        // forward the user back to the device view or the taskview
        if (fromDevice) {

            String base = null;

            // Chooses the device page by platform; any other platform leaves base null.
            switch (platform) {
            case android:
                base = "/content/devices/showDevice/androidDevice.xhtml";
                break;
            case ios:
                base = "/content/devices/showDevice/iosDevice.xhtml";
                break;
            case windowsphone:
                base = "/content/devices/showDevice/windowsMobileDevice.xhtml";
                break;
            case windowsdesktop:
                base = "/content/devices/showDevice/windowsDesktopDevice.xhtml";
                break;
            default:
                break;
            }

            // Example: platform android and deviceId 42 give androidDevice.xhtml with parameters
            // id=42, tab=task and faces-redirect=true.
            RequestUrlBuilder rub = new RequestUrlBuilder(base);
            rub.addParameter("id", String.valueOf(deviceId));
            rub.addParameter("tab", "task");
            rub.addParameter("faces-redirect", "true");
            return rub.buildUrl();

        }
        // Without fromDevice, the user is redirected to the task view page regardless of the
        // deviceId and platform arguments.
        return "/content/taskview/taskview.xhtml?faces-redirect=true";
    }

    /**
     * First step for deleting a single row: it makes that transition the whole selection and opens
     * the confirm dialog.
     */
    public String onDeleteTransition(Long transitionId) {
        LOGGER.debug("onDeleteTransition()");
        if (transitionId == null) {
            // nothing to delete
            return "";
        }
        try {
            // insert the transition into the selected transitions to force the dialog to contain only this transition
            selectedTransitions = new ArrayList<>();

            // load the transition in order to trigger the security check
            Transition transition = transitionService.get(transitionId);

            // With false, a missing right or a task bundle transition rejects the request, and the
            // dialog is not shown.
            if (!checkDeleteTransition(false, transition)) {
                // request was rejected by the security check
                return "";
            }

            selectedTransitions.add(transition);

        } catch (ObjectNotFoundException e) {
            LOGGER.error(String.format("%s: %s", "could not find transition with id " + transitionId, e.getMessage()));
            LOGGER.debug("Stacktrace of caught error", e);
            Utilities.addGlobalMessageToContext("could_not_delete_item", FacesMessage.SEVERITY_ERROR);
            return "";
        } catch (PersistenceOperationException e) {
            LOGGER.error(String.format("could not delete transition with id %s - database error", transitionId), e);
            Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
            return "";
        }

        // trigger the rendering of the dialog
        showDeleteDialog = true;
        return "";
    }

    /**
     * Initializes deletion of selected items.
     */
    public String onDeleteTransitions() {

        LOGGER.debug("onDeleteTransitions()");
        // Fails and rejects when the user lacks the delete right or nothing is selected.
        if (!checkDeleteTransitions(false)) {
            // security violation
            return "";
        }

        // Example: selecting three rows, one of which belongs to a task bundle task, leaves two
        // rows in the selection shown in the dialog.
        List<Transition> realSelectedTransitionList = new ArrayList<Transition>();
        for (Transition transition : selectedTransitions) {
            if (transition.getAssociatedTaskBundleTask() == null) {
                realSelectedTransitionList.add(transition);
            }
        }
        selectedTransitions = realSelectedTransitionList;

        // trigger the rendering of the dialog
        showDeleteDialog = true;
        return "";
    }


    public String onShowHistory() {
        LOGGER.debug("onShowHistory()");
        // Request parameters are copied into the session params before the permission check, so
        // the history page can read them after the redirect.
        params.copyRequestParameters(FacesContext.getCurrentInstance().getExternalContext().getRequestParameterMap());

        if (!checkShowHistory(false)) {
            return "";
        }

        return "/content/taskview/showHistory.xhtml?faces-redirect=true";
    }

    public String onShowTransitionArchive() {
        LOGGER.debug("onShowTransitionArchive()");

        if (!checkShowTransitionArchive(false)) {
            return "";
        }

        return "/content/taskview/showArchive.xhtml?faces-redirect=true";
    }

    public void onSort(SortEvent event) {
        LOGGER.debug("onSort");
        UIViewRoot viewRoot = FacesContext.getCurrentInstance().getViewRoot();
        UIComponent tableComp = null;

        // Uses the same table IDs that init used to detect the context.
        if (loader.isTaskView()) {
            tableComp = viewRoot.findComponent("taskviewForm:taskview");
        } else {
            tableComp = viewRoot.findComponent("showDeviceForm:deviceModelTabView:taskview");
        }
        DataTable table = (DataTable) tableComp;
        // Keeps the table's current sort so the view-scoped bean can hand it back through
        // getPreSortOrder on later renders.
        preSortOrder = table.getSortMeta();
    }


    /**
     * action that only logs, so that invoking it rerenders the taskview
     */
    public void refreshTaskview() {
        LOGGER.debug("refreshTaskview()");
    }

    public String scheduledDateFilter(Date scheduledDate) {
        // Formats the date with the locale's combined date and time pattern and the current
        // locale.
        return Utilities.getLocalizedDate(scheduledDate, localeChanger.getPatternBoth(), localeChanger.getCurrentLocale());
    }

    public void onCancelDialogAction() {
        showDeleteDialog = false;
    }

    public String getConvertedTransitionStatus(Integer status) {
        // A new converter is created per call; the faces context and component arguments are
        // passed as null.
        TransitionStateToString converter = new TransitionStateToString();
        return converter.getAsString(null, null, status);

    }

    /**
     * Removes all selected transitions that belong to a task bundle task from the selection.
     */
    public void removeSelectedTaskBundleTransitions() {
        // Matching transitions are collected first and removed afterwards, so the list is not
        // modified while the stream iterates over it; removeAll relies on Transition equality.
        List<Transition> taskBundleTaskTransitionToRemove = selectedTransitions.stream().filter(taskBundleTransition -> taskBundleTransition.getAssociatedTaskBundleTask() != null)
                .collect(Collectors.toList());
        selectedTransitions.removeAll(taskBundleTaskTransitionToRemove);
    }

    /**
     * @param filteredTransitions the filteredTransitions to set
     */
    public void setFilteredTransitions(List<Transition> filteredTransitions) {
        this.filteredTransitions = filteredTransitions;
    }

    public void setParams(SessionParams params) {
        this.params = params;
    }

    /**
     * @param preSortOrder the preSortOrder to set
     */
    public void setPreSortOrder(Map<String, SortMeta> preSortOrder) {
        this.preSortOrder = preSortOrder;
    }

    /**
     * @param selectedTransitions the selectedTransitions to set
     */
    public void setSelectedTransitions(List<Transition> selectedTransitions) {
        this.selectedTransitions = selectedTransitions;
    }

    public void setSessionInfo(SessionInformation sessionInfo) {
        this.sessionInfo = sessionInfo;
    }

    public void setShowDeleteDialog(boolean showDeleteDialog) {
        this.showDeleteDialog = showDeleteDialog;
    }


    /**
     * @param taskview the taskview to set
     */
    public void setTaskview(boolean taskview) {
        loader.setTaskView(taskview);
    }

    public void setTransitionService(TransitionService transitionService) {
        this.transitionService = transitionService;
    }

    /**
     * @param transitionStatusFilters the transitionStatusFilters to set
     */
    public void setTransitionStatusFilters(SelectItem[] transitionStatusFilters) {
        this.transitionStatusFilters = transitionStatusFilters;
    }


    /**
     * @param transitionTypesFilters the transitionTypesFilters to set
     */
    public void setTransitionTypesFilters(SelectItem[] transitionTypesFilters) {
        this.transitionTypesFilters = transitionTypesFilters;
    }


    /**
     * @return true if is currentlyFiltering
     */
    public boolean isCurrentlyFiltering() {
        return currentlyFiltering;
    }

    /**
     * @param currentlyFiltering the currentlyFiltering to set
     */
    public void setCurrentlyFiltering(boolean currentlyFiltering) {
        this.currentlyFiltering = currentlyFiltering;
    }

    public List<Transition> getFilteredTransitions() {
        return filteredTransitions;
    }

    public Logger getLogger() {
        return LOGGER;
    }

    public SessionParams getParams() {
        return params;
    }

    public Map<String, SortMeta> getPreSortOrder() {
        return preSortOrder;
    }

    public List<Transition> getSelectedTransitions() {
        return selectedTransitions;
    }

    public SessionInformation getSessionInfo() {
        return sessionInfo;
    }

    /**
     * The loader itself is the lazy data model, so the context set in init applies to every page
     * load.
     */
    public LazyDataModel<Transition> getTransitions() {
        return loader;
    }

    public TransitionService getTransitionService() {
        return transitionService;
    }

    public SelectItem[] getTransitionStatusFilters() {
        if (transitionStatusFilters == null) {
            return new SelectItem[0];
        }
        // Callers receive a copy, so modifying the returned array does not change the bean's
        // filter options.
        return Arrays.copyOf(transitionStatusFilters, transitionStatusFilters.length);
    }


    public SelectItem[] getTransitionTypesFilters() {
        if (transitionTypesFilters == null) {
            return new SelectItem[0];
        }
        return Arrays.copyOf(transitionTypesFilters, transitionTypesFilters.length);
    }

    public String getMaxScheduledDate() {
        // Returns today's date formatted with the locale's date-only pattern; a new formatter is
        // created for each call.
        SimpleDateFormat formater = new SimpleDateFormat(localeChanger.getPatternDate());
        return formater.format(new Date());
    }


    /**
     * Delegates unchanged to Utilities.
     */
    public String generateSearchFieldExceptionMessage(boolean sr, String field1, String field2, String field3) {
        return Utilities.generateSearchFieldExceptionMessage(sr, field1, field2, field3);
    }
}
