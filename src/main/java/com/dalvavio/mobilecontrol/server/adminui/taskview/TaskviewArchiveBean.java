/*
 * Backs a view-scoped JSF page that lists archived transitions through a lazy-loading table model,
 * and handles deletion and navigation to a transition's history. init builds the type and status
 * filter options for the current customer and sets an initial descending sort on the
 * scheduled-date column; onSort later replaces that sort map with the table's own. Deletion takes
 * two steps: onDeleteTransitions or onDeleteTransition fills selectedTransitions and raises
 * showDeleteDialog, then onConfirmDeleteTransitions checks rights again and deletes the remaining
 * ids. Rows tied to a task bundle task are dropped from the selection before deletion, and filter
 * events clear the selection.
 */
package com.dalvavio.mobilecontrol.server.adminui.taskview;

import com.dalvavio.mobilecontrol.server.adminui.converters.TransitionStateToString;
import com.dalvavio.mobilecontrol.server.adminui.locale.LocaleChanger;
import com.dalvavio.mobilecontrol.server.adminui.util.SecurityUtilities;
import com.dalvavio.mobilecontrol.server.adminui.util.Utilities;
import com.dalvavio.mobilecontrol.server.commons.customer.Customer;
import com.dalvavio.mobilecontrol.server.commons.customer.Customer_;
import com.dalvavio.mobilecontrol.server.commons.exception.ConcurrentModificationException;
import com.dalvavio.mobilecontrol.server.commons.exception.ObjectNotFoundException;
import com.dalvavio.mobilecontrol.server.commons.exception.PersistenceOperationException;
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
import org.primefaces.model.SortMeta;
import org.primefaces.model.SortOrder;

@Named("taskviewArchive")
@ViewScoped
public class TaskviewArchiveBean implements Serializable {
    private static final long serialVersionUID = 9181012523962011440L;

    private static final Logger LOGGER = Logger
            .getLogger(TaskviewArchiveBean.class);

    @Inject
    private TransitionService transitionService;

    @Inject
    private SessionInformation sessionInfo;

    @Inject
    private SessionParams params;

    @Inject
    private CustomerService customerService;

    @Inject
    private LocaleChanger localeChanger;

    /**
     * Lazy table model, exposed to the page through getTransitions.
     */
    @Inject
    private TaskviewArchiveLoader transitions;

    @Inject
    private SystemProperties systemProperties;

    /**
     * Written by the table through the setter; the bean itself never reads it.
     */
    private List<Transition> filteredTransitions;

    private List<Transition> selectedTransitions;

    /**
     * Sort state keyed by column key: set in init, then replaced wholesale in onSort.
     */
    private Map<String, SortMeta> preSortOrder;


    private SelectItem[] transitionTypesFilters;

    private SelectItem[] transitionStatusFilters;

    private boolean showDeleteDialog;

    /**
     * True after a global filter change (onHandleDataTableFilter), false after a column filter
     * event (onDataTableFilter).
     */
    private boolean currentlyFiltering;

    @PostConstruct
    public void init() {
        LOGGER.debug("init()");
        // The customer is loaded with its customerProperties attribute, which the type filter
        // options are built from together with the central UI flag.
        Customer customer = customerService.get(sessionInfo
                .getCurrentCustomerId(), Customer_.customerProperties);

        transitionTypesFilters = TaskviewUtilities
                .getTransitionTypeFilterAsSelectItems(customer, systemProperties.isCentralUI());

        transitionStatusFilters = TaskviewUtilities
                .getTransitionStateFilterAsSelectItems();

        preSortOrder = new HashMap<>();
        // The column is looked up by its absolute client id; if it is not found, no initial sort
        // is added and the map stays empty.
        UIViewRoot viewRoot = FacesContext.getCurrentInstance().getViewRoot();
        UIColumn uiColumn = (UIColumn) viewRoot
                .findComponent("transitionArchiveForm:taskviewArchive:sortByScheduledDate");
        if (uiColumn != null) {
            // Sorts on the scheduledDate field in descending order, so the newest scheduled
            // transitions come first.
            SortMeta sm1 = new SortMeta(uiColumn.getColumnKey(),
                    "scheduledDate", SortOrder.DESCENDING, null);
            preSortOrder.put(uiColumn.getColumnKey(), sm1);
        }
    }

    /**
     * Drops the selection on a column filter event, so a later delete acts only on rows picked
     * after filtering.
     */
    public void onDataTableFilter(AjaxBehaviorEvent event) {
        selectedTransitions = null;
        currentlyFiltering = false;
    }


    /**
     * Resets the selection when the global filter text changes.
     */
    public void onHandleDataTableFilter() {
        selectedTransitions = null;
        currentlyFiltering = true;
    }

    /**
     * Passes only if the user holds TRANSITION_DELETE, the transition exists and it has no task
     * bundle task. When called from an action rather than for rendering (methodCallByUi false), a
     * failed check also calls rejectRequest.
     */
    public boolean checkDeleteTransition(boolean methodCallByUi,
                                         Transition transition) {
        boolean status = SecurityUtilities.hasUserSufficientRights("TRANSITION_DELETE")
                && transition != null
                && transition.getAssociatedTaskBundleTask() == null;
        if (!status && !methodCallByUi) {
            SecurityUtilities.rejectRequest();
        }

        return status;
    }

    public boolean checkDeleteTransitions(boolean methodCallByUi) {
        // Passes true to the rights check so that it cannot reject on its own; rejection is
        // decided below from the combined result, which also fails for a null or empty selection.
        boolean status = checkDeleteTransitionsGenerally(true)
                && CollectionUtils.isNotEmpty(selectedTransitions);
        if (!status && !methodCallByUi) {
            SecurityUtilities.rejectRequest();
        }

        return status;
    }

    public boolean checkDeleteTransitionsGenerally(boolean methodCallByUi) {
        return SecurityUtilities.hasUserSufficientRights("TRANSITION_DELETE", methodCallByUi);
    }

    public boolean checkShowHistory(boolean methodCallByUi) {
        return SecurityUtilities.hasUserSufficientRights("TRANSITION_SHOW", methodCallByUi);
    }

    /**
     * Remembers the current sort order of the data table.
     *
     * @param event Sort Event
     */
    public void onSort(SortEvent event) {
        LOGGER.debug("onSort");
        UIViewRoot viewRoot = FacesContext.getCurrentInstance().getViewRoot();
        UIComponent tableComp = viewRoot
                .findComponent("transitionArchiveForm:taskviewArchive");
        DataTable table = (DataTable) tableComp;
        // Replaces the initial sort with whatever sort metadata the table holds after the user's
        // sort.
        preSortOrder = table.getSortMeta();
    }

    public String onShowHistory() {
        LOGGER.debug("onShowHistory()");
        // Save all parameters for later redirection.
        params.copyRequestParameters(FacesContext.getCurrentInstance()
                .getExternalContext().getRequestParameterMap());

        if (!checkShowHistory(false)) {
            return "";
        }
        return "/content/taskview/showHistory.xhtml?faces-redirect=true";
    }

    public String onDeleteTransitions() {
        LOGGER.debug("onDeleteTransitions()");
        if (!checkDeleteTransitions(false)) {
            return "";
        }

        // Builds a new list without rows tied to a task bundle task; for example, a selection of
        // three with one such row leaves two, and the dialog shows those two.
        List<Transition> realSelectedTransitionList = new ArrayList<>();
        for (Transition transition : selectedTransitions) {
            if (transition.getAssociatedTaskBundleTask() == null) {
                realSelectedTransitionList.add(transition);
            }
        }
        selectedTransitions = realSelectedTransitionList;

        showDeleteDialog = true;
        return "";
    }

    public String onConfirmDeleteTransitions() {
        LOGGER.debug("onConfirmDeleteTransitions()");
        // Closed first, so the dialog is hidden whether or not the deletion succeeds.
        showDeleteDialog = false;
        if (!checkDeleteTransitions(false)) {
            return "";
        }
        try {
            // Filters again because the selection can be replaced through setSelectedTransitions
            // between opening the dialog and confirming it.
            List<Long> ids = new ArrayList<>(selectedTransitions.size());
            for (Transition transition : selectedTransitions) {
                if (transition.getAssociatedTaskBundleTask() == null) {
                    ids.add(transition.getTransitionId());
                }
            }
            // All ids are removed in one service call.
            transitionService.deleteTransitions(ids);
            selectedTransitions.clear();
        } catch (PersistenceOperationException e) {
            LOGGER.error("could not delete transitions for customer with name "
                    + sessionInfo.getCurrentCustomer() + "- database error", e);
            Utilities.addGlobalMessageToContext("error_occurred",
                    FacesMessage.SEVERITY_ERROR);
        } catch (ConcurrentModificationException cme) {
            LOGGER.warn(String.format("%s: %s",
                    "could not delete selected transitions", cme.getMessage()));
            LOGGER.debug("Stacktrace of caught error", cme);
            Utilities.addGlobalMessageToContext("could_not_delete",
                    FacesMessage.SEVERITY_ERROR);
            // Unlike the database error case, this returns an empty outcome instead of
            // redirecting.
            return "";
        }
        return "/content/taskview/showArchive.xhtml?faces-redirect=true";
    }

    public String onDeleteTransition(Long transitionId) {
        LOGGER.debug("onDeleteTransition()");
        if (transitionId == null) {
            return "";
        }
        try {
            // The selection is replaced before the lookup, so a failed lookup or rights check
            // leaves it empty rather than holding an earlier selection.
            selectedTransitions = new ArrayList<>();
            Transition transition =
                    transitionService.get(transitionId);

            // Called with methodCallByUi false, so a failed check also rejects the request.
            if (!checkDeleteTransition(false, transition)) {
                return "";
            }
            selectedTransitions.add(transition);
        } catch (ObjectNotFoundException e) {
            LOGGER.error(String.format("%s: %s", "could not find transition with id " + transitionId, e.getMessage()));
            LOGGER.debug("Stacktrace of caught error", e);
            Utilities.addGlobalMessageToContext("could_not_delete_item", FacesMessage.SEVERITY_ERROR);
            return "";
        } catch (PersistenceOperationException e) {
            LOGGER.error("could not delete transition with id " + transitionId + " - database error", e);
            Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
            return "";
        }
        // The dialog opens with just this one transition selected; onConfirmDeleteTransitions
        // performs the actual deletion.
        showDeleteDialog = true;
        return "";
    }

    public void onCancelDialogAction() {
        showDeleteDialog = false;
    }

    public String scheduledDateFilter(Date scheduledDate) {
        // Formats with the locale's combined date and time pattern.
        return Utilities.getLocalizedDate(scheduledDate,
                localeChanger.getPatternBoth(), localeChanger.getCurrentLocale());
    }


    /**
     * Removes the task-bundle rows from the existing list in place, so selectedTransitions must be
     * non-null and modifiable.
     */
    public void removeSelectedTaskBundleTransitions() {
        List<Transition> taskBundleTaskTransitionToRemove = selectedTransitions.stream()
                .filter(taskBundleTransition -> taskBundleTransition.getAssociatedTaskBundleTask() != null)
                .collect(Collectors.toList());
        selectedTransitions.removeAll(taskBundleTaskTransitionToRemove);
    }

    public String determineTransitionStatusIcon(Integer status) {
        return TransitionState.getTransitionStateIconForStatus(status);
    }

    public String getConvertedTransitionStatus(Integer status) {
        TransitionStateToString converter = new TransitionStateToString();
        // The converter is given no context or component, only the status value.
        return converter.getAsString(null, null, status);
    }

    /*********** getter / setter *********/
    public TaskviewArchiveLoader getTransitions() {
        return transitions;
    }

    public List<Transition> getFilteredTransitions() {
        return filteredTransitions;
    }

    public void setFilteredTransitions(List<Transition> filteredTransitions) {
        this.filteredTransitions = filteredTransitions;
    }

    public Map<String, SortMeta> getPreSortOrder() {
        return preSortOrder;
    }

    public void setPreSortOrder(Map<String, SortMeta> preSortOrder) {
        this.preSortOrder = preSortOrder;
    }

    public SelectItem[] getTransitionTypesFilters() {
        // Returns an empty array when the options are unset, otherwise a shallow copy, so callers
        // cannot change the bean's array.
        if (transitionTypesFilters == null) {
            return new SelectItem[0];
        }
        return Arrays.copyOf(transitionTypesFilters,
                transitionTypesFilters.length);
    }

    public void setTransitionTypesFilters(SelectItem[] transitionTypesFilters) {
        this.transitionTypesFilters = transitionTypesFilters;
    }

    public boolean isShowDeleteDialog() {
        return showDeleteDialog;
    }

    public void setShowDeleteDialog(boolean showDeleteDialog) {
        this.showDeleteDialog = showDeleteDialog;
    }

    public List<Transition> getSelectedTransitions() {
        return selectedTransitions;
    }

    public void setSelectedTransitions(List<Transition> selectedTransitions) {
        this.selectedTransitions = selectedTransitions;
    }

    public boolean isCurrentlyFiltering() {
        return currentlyFiltering;
    }

    public void setCurrentlyFiltering(boolean currentlyFiltering) {
        this.currentlyFiltering = currentlyFiltering;
    }

    public String onCancel() {
        return "/content/taskview/taskview.xhtml?faces-redirect=true";
    }

    public String getMaxScheduledDate() {
        // Today's date in the locale's date-only pattern; a new formatter is made on each call.
        SimpleDateFormat formater = new SimpleDateFormat(localeChanger.getPatternDate());
        return formater.format(new Date());
    }

    public SelectItem[] getTransitionStatusFilters() {
        // Unlike getTransitionTypesFilters, this returns the bean's own array and may return null.
        return transitionStatusFilters;
    }

    /**
     * A wrapper method to reuse the exception message generation function in the
     * general utility class.
     */
    public String generateSearchFieldExceptionMessage(boolean sr,
                                                      String field1, String field2, String field3) {

        return Utilities.generateSearchFieldExceptionMessage(sr, field1,
                field2, field3);

    }
}
