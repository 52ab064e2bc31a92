/*
 * Backs the event history table page and keeps its severity dropdown, row selection and default
 * sort for the life of one view. On creation it builds the dropdown, turns the severity stored in
 * the shared EventHistoryFilter back into a dropdown code, passes the stored flags to the
 * EventHistoryLoader, and sets up a newest-first sort on the reported-at column. When the table
 * filters, the dropdown code is mapped to an acknowledged flag and a severity, which are written
 * back to EventHistoryFilter and handed to the loader as query predicates. Acknowledging sends the
 * selected rows' IDs to EventHistoryService, but only for users with the acknowledge right. The
 * remaining methods are render checks and formatting helpers used by the page.
 */
package com.dalvavio.mobilecontrol.server.adminui.eventhistory;

import com.dalvavio.mobilecontrol.server.adminui.dashboard.EventHistoryFilter;
import com.dalvavio.mobilecontrol.server.adminui.facescontext.FacesContextService;
import com.dalvavio.mobilecontrol.server.adminui.locale.LocaleChanger;
import com.dalvavio.mobilecontrol.server.adminui.util.SecurityUtilities;
import com.dalvavio.mobilecontrol.server.adminui.util.Utilities;
import com.dalvavio.mobilecontrol.server.commons.eventhistory.EventHistory;
import com.dalvavio.mobilecontrol.server.commons.eventhistory.PlaceholderMissingEventHistory;
import com.dalvavio.mobilecontrol.server.commons.events.EventSeverity;
import com.dalvavio.mobilecontrol.server.commons.events.EventType;
import com.dalvavio.mobilecontrol.server.commons.exception.PersistenceOperationException;
import com.dalvavio.mobilecontrol.server.commons.tools.MessageUtils;
import com.dalvavio.mobilecontrol.server.session.service.eventhistory.EventHistoryService;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.PostConstruct;
import javax.faces.component.UIViewRoot;
import javax.faces.event.AjaxBehaviorEvent;
import javax.faces.model.SelectItem;
import javax.faces.view.ViewScoped;
import javax.inject.Inject;
import javax.inject.Named;

import org.apache.commons.collections4.CollectionUtils;
import org.jboss.logging.Logger;
import org.primefaces.PrimeFaces;
import org.primefaces.component.api.UIColumn;
import org.primefaces.model.SortMeta;
import org.primefaces.model.SortOrder;

@Named("eventHistoryListManager")
@ViewScoped
public class EventHistoryListManager implements Serializable
{

    private static final long serialVersionUID = 920404996377402693L;

    private static final Logger LOGGER = Logger
            .getLogger(EventHistoryListManager.class);

    @Inject
    private EventHistoryService eventHistoryService;

    @Inject
    private EventHistoryFilter eventHistoryFilter;

    @Inject
    private LocaleChanger localeChanger;

    @Inject
    private FacesContextService contextService;

    @Inject
    private EventHistorySecurityContext eventHistorySecurityContext;

    @Inject
    protected PrimeFaces primeFaces;

    /**
     * Lazy data model for the table; being dependent-scoped, it lives as long as this bean, so
     * filters set on it persist across the table's load requests.
     */
    @Inject
    private EventHistoryLoader eventHistories;

    // Filtering logic is implemented in eventHistories.
    private List<EventHistory> filteredEvents;

    /**
     * Rows ticked in the table; becomes null after each filter change, which the acknowledge
     * checks treat as empty.
     */
    private List<EventHistory> selectedEventHistories = new ArrayList<>();

    private List<SelectItem> selectableEventSeverities;

    /**
     * Holds one of the FILTER_EVENTHISTORY_* codes and drives both the severity filter and the
     * acknowledged filter.
     */
    private String selectedEventSeverity;

    /**
     * Column key to SortMeta for the table's initial sort; left empty when the reported-at column
     * cannot be found.
     */
    private Map<String, SortMeta> preSortOrder;

    // True while the event history is being filtered.
    private boolean currentlyFiltering;

    protected static final String FILTER_EVENTHISTORY_ALL = "ALL";

    protected static final String FILTER_EVENTHISTORY_LOW = "LOW";

    protected static final String FILTER_EVENTHISTORY_MEDIUM = "MED";

    protected static final String FILTER_EVENTHISTORY_HIGH = "HIGH";

    /**
     * ACK is offered as a severity choice but selects acknowledged events with no severity
     * restriction, while every other code shows only unacknowledged events.
     */
    protected static final String FILTER_EVENTHISTORY_ACKOWLEDGED = "ACK";

    @PostConstruct
    public void init()
    {
        LOGGER.debug("init()");
        try
        {
            // The insertion order is the dropdown order, and item 0 (ALL) is the default when no
            // severity is stored.
            selectableEventSeverities = new ArrayList<>();
            selectableEventSeverities.add(new SelectItem(FILTER_EVENTHISTORY_ALL, Utilities.getLocalizedMessage(
                    "filter_eventHistory_all")));
            selectableEventSeverities.add(new SelectItem(FILTER_EVENTHISTORY_HIGH, Utilities.getLocalizedMessage(
                    "filter_eventHistory_high")));
            selectableEventSeverities.add(new SelectItem(FILTER_EVENTHISTORY_MEDIUM, Utilities.getLocalizedMessage(
                    "filter_eventHistory_medium")));
            selectableEventSeverities.add(new SelectItem(FILTER_EVENTHISTORY_LOW, Utilities.getLocalizedMessage(
                    "filter_eventHistory_low")));
            selectableEventSeverities.add(new SelectItem(FILTER_EVENTHISTORY_ACKOWLEDGED,
                    Utilities.getLocalizedMessage("filter_eventHistory_acknowledged")));

            // With no stored severity the loader is not touched here, so it keeps its default of
            // showing unacknowledged events of every severity.
            if (eventHistoryFilter.getSelectedSeverity() == null)
            {
                selectedEventSeverity = selectableEventSeverities.get(0).getValue().toString();
            }
            else
            {
                EventSeverity severity = eventHistoryFilter.getSelectedSeverity();

                // Reverse of mapSelectedEventSeverity; a severity outside these three leaves the
                // dropdown value null.
                if (EventSeverity.LOW.equals(severity))
                {
                    selectedEventSeverity = FILTER_EVENTHISTORY_LOW;
                }
                else if (EventSeverity.MEDIUM.equals(severity))
                {
                    selectedEventSeverity = FILTER_EVENTHISTORY_MEDIUM;
                }
                else if (EventSeverity.HIGH.equals(severity))
                {
                    selectedEventSeverity = FILTER_EVENTHISTORY_HIGH;
                }

                // Pushed before the first lazy load so the table opens with the same filters as
                // the last visit, for example (false, HIGH) after HIGH was chosen.
                eventHistories.setAdditionalFilters(eventHistoryFilter.getAcknowledged(),
                        eventHistoryFilter.getSelectedSeverity());
            }

            preSortOrder = new HashMap<>();
            UIViewRoot viewRoot = contextService.getFacesContext().getViewRoot();
            // Looked up by full client id; the cast fails if a different component type ever has
            // this id, and null means the component was not found.
            UIColumn uiColumn = (UIColumn) viewRoot.findComponent(
                    "listEventHistoriesForm:eventHistoryDataTable:colReportedAt");

            // Sorts by the reportedAt field in descending order, newest first, keyed by the
            // column's own key so the table matches it to that column.
            if (uiColumn != null)
            {
                // Create a SortMeta element.
                SortMeta sortMeta = new SortMeta(uiColumn.getColumnKey(), "reportedAt", SortOrder.DESCENDING, null);
                preSortOrder.put(uiColumn.getColumnKey(), sortMeta);
            }
        }
        catch (PersistenceOperationException e)
        {
            // The error is logged and not rethrown, so the bean is still created, keeping whatever
            // fields were set before the failure.
            LOGGER.error(String.format("%s: %s", "could not load eventHistoryList - Database error", e
                    .getMessage()));
            LOGGER.debug("Stacktrace of caught error", e);
        }
    }

    /**
     * Runs only a client-side script that hides or shows the header select-all box; the table data
     * is reloaded through the filter handler instead.
     */
    public void onChangeSeverity(AjaxBehaviorEvent e)
    {
        // Hide the select all checkbox for acknowledged events, show it otherwise.
        if (FILTER_EVENTHISTORY_ACKOWLEDGED.equals(selectedEventSeverity))
        {
            primeFaces.executeScript("$('.column_checkbox').addClass('hide-select-all-chkbox');");
        }
        else
        {
            primeFaces.executeScript("$('.column_checkbox').removeClass('hide-select-all-chkbox');");
        }
    }

    /////////////
    // Actions //
    /////////////

    public void onAcknowledgeEventHistories()
    {
        // Check if rights to acknowledge event history are generally available.
        if (!checkAcknowledgeEventHistoryGenerally())
        {
            return;
        }

        // Also covers the null selection left by onHandleDataTableFilter, so no service call is
        // made with an empty ID list.
        if (CollectionUtils.isEmpty(selectedEventHistories))
        {
            return;
        }

        // Get the IDs from the selected eventHistories.
        List<Long> ids = new ArrayList<>();

        for (EventHistory eventHistory : selectedEventHistories)
        {
            ids.add(eventHistory.getEventHistoryId());
        }

        // The selection is cleared after the call so a repeated action does not resend rows that
        // were already acknowledged.
        eventHistoryService.setAcknowledged(ids);
        selectedEventHistories.clear();
    }

    ////////////
    // Checks //
    ////////////

    public boolean checkAcknowledgeEventHistoryGenerally()
    {
        return eventHistorySecurityContext.hasEventHistoryAcknowledgeRight();
    }

    /**
     * With methodCallByUi true the result only steers rendering; with false, as when guarding an
     * action, a false result such as no right or no selected rows also calls
     * SecurityUtilities.rejectRequest before returning.
     */
    public boolean checkAcknowledgeEventHistory(boolean methodCallByUi)
    {

        boolean status = checkAcknowledgeEventHistoryGenerally() && CollectionUtils.isNotEmpty(selectedEventHistories);

        if (!status && !methodCallByUi)
        {
            SecurityUtilities.rejectRequest();
        }

        return status;
    }

    ///////////
    // Mapps //
    ///////////

    private EventSeverity mapSelectedEventSeverity()
    {
        // ALL and ACK both map to null, meaning no severity predicate; for example "MED" gives
        // MEDIUM.
        EventSeverity eventSeverity = null;

        if (FILTER_EVENTHISTORY_LOW.equals(selectedEventSeverity))
        {
            eventSeverity = EventSeverity.LOW;
        }
        else if (FILTER_EVENTHISTORY_MEDIUM.equals(selectedEventSeverity))
        {
            eventSeverity = EventSeverity.MEDIUM;
        }
        else if (FILTER_EVENTHISTORY_HIGH.equals(selectedEventSeverity))
        {
            eventSeverity = EventSeverity.HIGH;
        }

        // The choice is stored in the shared filter so that init can restore it the next time the
        // page opens.
        eventHistoryFilter.setSelectedSeverity(eventSeverity);

        return eventSeverity;
    }

    private boolean mapSelectedAckwoledged()
    {
        boolean acknowledged = false;

        // Only ACK yields true, so LOW, MED, HIGH and ALL all store false, which the loader turns
        // into an unacknowledged-only filter.
        if (FILTER_EVENTHISTORY_ACKOWLEDGED.equals(selectedEventSeverity))
        {
            acknowledged = true;
        }

        eventHistoryFilter.setAcknowledged(acknowledged);

        return acknowledged;
    }

    //////////
    //Render//
    //////////

    /**
     * Determines whether the multi select checkbox is to be shown.
     *
     * @return boolean is checkbox shown or not
     */
    public boolean showMultiSelectChkBox()
    {
        // Mirrors onChangeSeverity: acknowledged events cannot be acknowledged again, so
        // multi-select is hidden for ACK.
        if (FILTER_EVENTHISTORY_ACKOWLEDGED.equals(selectedEventSeverity))
        {
            return false;
        }

        return true;
    }

    public boolean showDescriptionAsLink(EventHistory eventHistory)
    {
        boolean showDescriptionAsLink = false;

        EventType type = eventHistory.getType();

        // These types render their description as a link; PLACEHOLDER_MISSING returns straight
        // away and is a link only when it is a PlaceholderMissingEventHistory carrying a profile.
        switch (type)
        {
            case CUSTOMER_NO_APNS_CERTIFICATE:
            case CUSTOMER_RENEW_APNS_CERTIFICATE:
            case CUSTOMER_RENEW_SMC_LICENSE:
            case CUSTOMER_RENEW_APPLE_DEP_TOKEN:
            case CUSTOMER_RENEW_APPLE_VPP_TOKEN:
            case CUSTOMER_RENEW_KNOX_LICENSE:
            case CUSTOMER_RENEW_SSL_SERVER_CERT:
            case CUSTOMER_APNS_EXPIRED:
            case CUSTOMER_APNS_RENEWED:
            case CUSTOMER_APNS_REVOKED:
            case CUSTOMER_AFW_ENTERPRISE_NOT_ENROLLED:
            case PROFILE_RENEW_INSTALLED_CERTIFICATE:
            case CUSTOMER_DEP_REQUIRES_ACCEPTING_TERMS_OF_USE:
                showDescriptionAsLink = true;
                break;
            case PLACEHOLDER_MISSING:
                if (eventHistory instanceof PlaceholderMissingEventHistory)
                {
                    PlaceholderMissingEventHistory missingEventHistory = (PlaceholderMissingEventHistory) eventHistory;
                    return (missingEventHistory.getProfile() != null);
                }
                else
                {
                    return false;
                }

            default:
                break;
        }

        return showDescriptionAsLink;
    }

    public String reportedAtFilter(Long reportedAt)
    {
        // reportedAt is epoch milliseconds and is formatted with the combined date-and-time
        // pattern for the current locale.
        return Utilities.getLocalizedDate(new Date(reportedAt), localeChanger.getPatternBoth(), localeChanger
                .getCurrentLocale());
    }

    public void onHandleDataTableFilter()
    {
        // Both mapping methods also write their result to eventHistoryFilter: "ACK" passes (true,
        // null), "HIGH" passes (false, HIGH) and "ALL" passes (false, null).
        eventHistories.setAdditionalFilters(mapSelectedAckwoledged(), mapSelectedEventSeverity());

        // Earlier selections may no longer be visible after filtering, so the selection is dropped
        // rather than kept.
        selectedEventHistories = null;

        // Only set to true here; resetting it is left to callers of the setter.
        setCurrentlyFiltering(true);
    }

    public String generateSearchFieldExceptionMessage(boolean searchRequired, String field)
    {
        return Utilities.generateSearchFieldExceptionMessage(searchRequired, field);
    }

    /*************************************************
     * MISC
     *************************************************/
    public String getMaxScheduledDate()
    {
        // Formats today's date with the locale's date-only pattern; a new formatter is built on
        // each call.
        SimpleDateFormat formater = new SimpleDateFormat(localeChanger.getPatternDate());

        return formater.format(new Date());
    }

    public boolean checkShowDevice(boolean methodCallByUi)
    {
        // Passes methodCallByUi through, so the UI-call semantics are those of
        // SecurityUtilities.hasUserSufficientRights.
        return SecurityUtilities.hasUserSufficientRights("DEVICE_SHOW", methodCallByUi);
    }

    public boolean checkShowUser(boolean methodCallByUi)
    {
        return SecurityUtilities.hasUserSufficientRights("USER_SHOW", methodCallByUi);
    }

    /*************************************************
     * GETTER AND SETTER
     *************************************************/

    public EventHistoryLoader getEventHistories()
    {
        return eventHistories;
    }

    public List<EventHistory> getSelectedEventHistories()
    {
        return selectedEventHistories;
    }

    public void setSelectedEventHistories(List<EventHistory> selectedEventHistories)
    {
        this.selectedEventHistories = selectedEventHistories;
    }

    public String getDescription(EventHistory eventHistory)
    {
        // Supplies the date pattern, date-time pattern and locale, plus the localized-message
        // lookup, so the description text is localized the same way as the rest of the page.
        return MessageUtils.mapEventHistoryTypeToDescription(eventHistory, localeChanger.getPatternDate(), localeChanger
                .getPatternBoth(), localeChanger.getCurrentLocale(), Utilities::getLocalizedMessage);
    }

    public boolean isCurrentlyFiltering()
    {
        return currentlyFiltering;
    }

    public void setCurrentlyFiltering(boolean currentlyFiltering)
    {
        this.currentlyFiltering = currentlyFiltering;
    }

    public List<SelectItem> getSelectableEventSeverities()
    {
        return selectableEventSeverities;
    }

    public void setSelectableEventSeverities(List<SelectItem> selectableEventSeverities)
    {
        this.selectableEventSeverities = selectableEventSeverities;
    }

    public String getSelectedEventSeverity()
    {
        return selectedEventSeverity;
    }

    public void setSelectedEventSeverity(String selectedEventSeverity)
    {
        this.selectedEventSeverity = selectedEventSeverity;
    }

    public Map<String, SortMeta> getPreSortOrder()
    {
        return preSortOrder;
    }

    public List<EventHistory> getFilteredEvents()
    {
        return filteredEvents;
    }

    public void setFilteredEvents(List<EventHistory> filteredEvents)
    {
        this.filteredEvents = filteredEvents;
    }

}
