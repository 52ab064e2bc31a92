/*
 * View-scoped JSF bean behind the privacy part of the general settings form. It shows the current
 * customer's privacy event log, with select lists for filtering it by type and source, and it
 * drives two confirm dialogs. One dialog switches the customer's location capability on or off,
 * and the other switches installed-apps visibility on or off. Each confirm handler writes through
 * CustomerService with the logged-in user name, and granting needs a non-blank reason. After the
 * write, the handler reloads the customer, reloads the event list (re-applying any active table
 * filter) and shows the saved message. The show, confirm and cancel handlers set the dialog flags
 * that the page reads.
 */
package com.dalvavio.mobilecontrol.server.adminui.settings.general;

import com.dalvavio.mobilecontrol.server.adminui.facescontext.FacesContextService;
import com.dalvavio.mobilecontrol.server.adminui.settings.AbstractSettingsBean;
import com.dalvavio.mobilecontrol.server.adminui.util.SecurityUtilities;
import com.dalvavio.mobilecontrol.server.adminui.util.Utilities;
import com.dalvavio.mobilecontrol.server.commons.customer.CustomerUtils;
import com.dalvavio.mobilecontrol.server.commons.privacyevent.PrivacyEvent;
import com.dalvavio.mobilecontrol.server.session.SessionInformation;
import com.dalvavio.mobilecontrol.server.session.service.customer.CustomerService;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

import javax.annotation.PostConstruct;
import javax.faces.context.FacesContext;
import javax.faces.model.SelectItem;
import javax.faces.view.ViewScoped;
import javax.inject.Inject;
import javax.inject.Named;

import org.apache.commons.lang3.StringUtils;
import org.jboss.logging.Logger;
import org.primefaces.component.datatable.DataTable;
import org.primefaces.component.datatable.feature.DataTableFeatureKey;
import org.primefaces.component.datatable.feature.FilterFeature;

@Named("privacySettingsBean")
@ViewScoped
public class PrivacySettingsBean extends AbstractSettingsBean implements
        Serializable {
    private static final long serialVersionUID = -5934033488448421870L;

    private static final Logger LOGGER = Logger.getLogger(PrivacySettingsBean.class);

    /**
     * Client id of the privacy events data table, looked up from the view root in
     * initPrivacyEvents; it has to match the nesting of form, tab view and table ids in the page
     * for findComponent to find it.
     */
    private static final String PRIVACY_EVENTS_TABLE = "generalSettingsForm:generalTabView:privacyEvents";

    @Inject
    private SessionInformation sessionInformation;

    @Inject
    private CustomerService customerService;

    @Inject
    private FacesContextService facesContextService;

    /**
     * Computed once in init, so a change in rights or account state is only seen when a new view
     * creates a new bean.
     */
    private boolean showPrivacyTab;

    /**
     * Set true by onShowLocateModifyDialog and back to false by every locate confirm or cancel
     * handler, including the enable handler when its reason is missing.
     */
    private boolean showLocateDialog;

    private boolean showAppsVisibilityDialog;

    /**
     * Reason typed in the locate dialog; it is required only for enabling and is reset to "" after
     * a successful enable.
     */
    private String reason;

    /**
     * Reason for granting apps visibility, handled like reason: required to grant, reset to ""
     * after success.
     */
    private String reasonShowInstalledApps;

    /**
     * Loaded for the customer id held in sessionInformation, while the confirm handlers modify the
     * id from customerProvider.
     */
    private List<PrivacyEvent> privacyEvents;

    /**
     * Fixed when the view is created by setCurrentDate() and not refreshed afterwards.
     */
    private Date currentDate;

    private List<SelectItem> privacyEventTypes;

    private List<SelectItem> privacyEventSources;

    /**
     * Filled through setFilteredEvents; null until a filter has produced a result, and
     * initPrivacyEvents treats non-null as "a filter is active".
     */
    private List<PrivacyEvent> filteredEvents;


    @PostConstruct
    public void init() {
        super.init();
        // The select lists for the event type and source filters are built once per view.
        privacyEventTypes = Utilities.generatePrivacyEventTypeSelectItems();
        privacyEventSources = Utilities.generatePrivacyEventSourceSelectItems();
        setCurrentDate();
        initPrivacyEvents();
        // Runs last in init, after the base class setup and the event list are in place.
        showPrivacyTab = checkShowPrivacyTab();
    }


    /**
     * Reloads the full event list from the service and, if the table has been filtered, re-runs
     * its filter so the displayed rows reflect the new data.
     */
    protected void initPrivacyEvents() {
        privacyEvents = customerService.listAllPrivacyEventsFromCustomer(sessionInformation.getCurrentCustomerId());
        // the table's filters, once set, are applied to the reloaded list as well, in this request, as a filter
        // request (FilterFeature) applies them
        if (filteredEvents != null) {
            FacesContext context = FacesContext.getCurrentInstance();
            DataTable table = (DataTable) context.getViewRoot().findComponent(PRIVACY_EVENTS_TABLE);
            // setValue(null) drops the table's local value so it reads privacyEvents again through
            // its value expression, and rowIndex -1 clears the current row before filtering.
            table.setValue(null);
            table.setRowIndex(-1);
            ((FilterFeature) table.getFeature(DataTableFeatureKey.FILTER)).filter(context, table, table.getFilterBy());
        }
    }


    /**
     * Show Locate change dialog
     */

    public void onShowLocateModifyDialog() {
        LOGGER.debug("onShowLocateModifyDialog()");
        showLocateDialog = true;
    }


    /**
     * Show Apps Visibilitiy modify dialog
     */

    public void onShowAppsVisibilityModifyDialog() {
        LOGGER.debug("onShowAppsVisibilityModifyDialog()");
        showAppsVisibilityDialog = true;
    }


    protected void setCurrentDate() {
        currentDate = new Date(System.currentTimeMillis());
    }


    /**
     * Enable locate
     */

    public void onConfirmEnableLocateDialog() {
        LOGGER.debug("onConfirmEnableLocateDialog()");
        // A null, empty or whitespace-only reason changes nothing: the text area gets a required
        // error and the dialog still closes below.
        if (StringUtils.isNotBlank(reason)) {
            customerService.modifyCustomerLocationCapability(customerProvider
                            .getCustomerId(), true, sessionInformation.getLoggedInUserName(),
                    reason);
            customerProvider.reloadCustomer();
            initPrivacyEvents();
            facesContextService.displayGeneralModificationsSavedMessage();
            reason = "";
        } else {
            facesContextService.addRequiredErrorToComponent("generalSettingsForm:locateReasonTextArea");
        }
        // The flag is cleared in both branches, so a missing reason closes the dialog and leaves
        // only the error message.
        showLocateDialog = false;
    }


    /**
     * Disable locate
     */

    public void onConfirmDisableLocateDialog() {
        LOGGER.debug("onConfirmDisableLocateDialog()");
        // Disabling needs no reason, so null is passed as the reason.
        customerService.modifyCustomerLocationCapability(customerProvider
                .getCustomerId(), false, sessionInformation.getLoggedInUserName(), null);
        customerProvider.reloadCustomer();
        initPrivacyEvents();
        facesContextService.displayGeneralModificationsSavedMessage();
        showLocateDialog = false;
    }


    /**
     * Grant Apps Visibillity
     */

    public void onConfirmAppsVisibilityGrantedDialog() {
        LOGGER.debug("onConfirmAppVisibillityGrantedDialog()");

        // With one argument, isNoneBlank behaves like isNotBlank: null, "" and whitespace fail.
        if (StringUtils.isNoneBlank(reasonShowInstalledApps)) {
            customerService.modifyCustomerAppsVisibilityCapability(customerProvider
                            .getCustomerId(), true, sessionInformation.getLoggedInUserName(),
                    reasonShowInstalledApps);
            customerProvider.reloadCustomer();
            initPrivacyEvents();
            facesContextService.displayGeneralModificationsSavedMessage();
            reasonShowInstalledApps = "";
        } else {
            facesContextService.addRequiredErrorToComponent("generalSettingsForm:appsVisibilityReasonTextArea");
        }
        showAppsVisibilityDialog = false;
        // userBean is refreshed after both branches, including when the missing reason stopped the
        // grant.
        userBean.refresh();
    }


    /**
     * Apps Visibility Revoked
     */

    public void onConfirmAppsVisibilityRevokedDialog() {
        LOGGER.debug("onConfirmAppsVisibilityRevokedDialog()");
        customerService.modifyCustomerAppsVisibilityCapability(customerProvider
                .getCustomerId(), false, sessionInformation.getLoggedInUserName(), null);
        customerProvider.reloadCustomer();
        initPrivacyEvents();
        facesContextService.displayGeneralModificationsSavedMessage();
        showAppsVisibilityDialog = false;
        // Revoking, like disabling locate, needs no reason and refreshes userBean afterwards.
        userBean.refresh();
    }


    /**
     * Cancel locate modify dialog: can be used to enable and disable the
     * localisation capability.
     */

    public void onCancelLocateModifyDialog() {
        LOGGER.debug("onCancelLocateModifyDialog()");
        showLocateDialog = false;
    }

    public void onCancelAppVisibilityModifyDialog() {
        LOGGER.debug("onCancelAppVisibilityModifyDialogs()");
        showAppsVisibilityDialog = false;
    }

    public boolean hasAdminLocateRights() {
        // Reads the customer property "general.allowAdminLocate" as a boolean.
        return customerProvider.getPropertyValueAsBoolean("general.allowAdminLocate");
    }


    public boolean checkModifyLocalizationAuthorization(boolean methodCallByUi) {
        return SecurityUtilities.hasUserSufficientRights("MODIFY_LOCALIZATION_AUTHORIZATION", methodCallByUi);
    }

    public boolean checkShowPrivacyTab() {
        // All three must hold: SMC available, not an MTA working in the MTA account, and the
        // SHOW_PRIVACY_SETTINGS_TAB right; evaluation stops at the first false.
        return userBean.isSmcAvailable() && !sessionInformation.isMtaWorkingInMtaAccount()
                && checkShowPrivacySettingsTab(true);
    }

    public boolean checkModifyAppsVisibilityAuthorization(boolean methodCallByUi) {
        return SecurityUtilities.hasUserSufficientRights("MODIFY_APPS_VISIBILITY_AUTHORIZATION", methodCallByUi);
    }

    public boolean isAppsVisibilityGranted() {
        // Both apps visibility checks read the customer currently held by customerProvider, so
        // they show the state after reloadCustomer.
        return CustomerUtils.isAppVisibilityGranted(customerProvider.get());
    }

    public boolean hasAdminInstalledAppsVisibilityRight() {
        return CustomerUtils.hasAdminInstalledAppsVisibilityRight(customerProvider.get());
    }

    protected boolean checkShowPrivacySettingsTab(boolean methodCallByUi) {
        return SecurityUtilities.hasUserSufficientRights("SHOW_PRIVACY_SETTINGS_TAB", methodCallByUi);
    }

    public boolean isLocateCapabilityGranted() {
        // The locate state shown on the page comes from the customer property
        // "general.locateCapabilityGranted".
        return customerProvider.getPropertyValueAsBoolean("general.locateCapabilityGranted");
    }


    // getters & setters

    public boolean isShowPrivacyTab() {
        return showPrivacyTab;
    }

    public void setShowPrivacyTab(boolean showPrivacyTab) {
        this.showPrivacyTab = showPrivacyTab;
    }

    public boolean isShowLocateDialog() {
        return showLocateDialog;
    }

    public void setShowLocateDialog(boolean showLocateDialog) {
        this.showLocateDialog = showLocateDialog;
    }

    public boolean isShowAppsVisibilityDialog() {
        return showAppsVisibilityDialog;
    }

    public void setShowAppsVisibilityDialog(boolean showAppsVisibilityDialog) {
        this.showAppsVisibilityDialog = showAppsVisibilityDialog;
    }


    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public String getReasonShowInstalledApps() {
        return reasonShowInstalledApps;
    }

    public void setReasonShowInstalledApps(String reasonShowInstalledApps) {
        this.reasonShowInstalledApps = reasonShowInstalledApps;
    }

    public List<PrivacyEvent> getPrivacyEvents() {
        return privacyEvents;
    }

    public void setPrivacyEvents(List<PrivacyEvent> privacyEvents) {
        this.privacyEvents = privacyEvents;
    }

    public Date getCurrentDate() {
        return currentDate;
    }

    public void setCurrentDate(Date currentDate) {
        this.currentDate = currentDate;
    }

    public List<SelectItem> getPrivacyEventTypes() {
        return privacyEventTypes;
    }

    public void setPrivacyEventTypes(List<SelectItem> privacyEventTypes) {
        this.privacyEventTypes = privacyEventTypes;
    }

    public List<SelectItem> getPrivacyEventSources() {
        return privacyEventSources;
    }

    public void setPrivacyEventSources(List<SelectItem> privacyEventSources) {
        this.privacyEventSources = privacyEventSources;
    }

    public List<PrivacyEvent> getFilteredEvents() {
        return filteredEvents;
    }

    public void setFilteredEvents(List<PrivacyEvent> filteredEvents) {
        this.filteredEvents = filteredEvents;
    }

}
