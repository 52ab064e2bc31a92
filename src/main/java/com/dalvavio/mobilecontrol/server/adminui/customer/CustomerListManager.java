/*
 * Backs a view-scoped customer list page. When the bean is created it loads every customer with
 * its extended data, and it also loads the session's current customer to derive license and
 * certificate flags for warning banners. Row actions check the user's rights before they navigate
 * to the customer page or open a delete dialog. Deletion takes two steps: onDeleteCustomer loads
 * the customer into tmpCustomer and raises showDeleteDialog, then onConfirmDeleteCustomer deletes
 * that customer, reloads the list and redirects home. The filter methods turn column values into
 * localized text, and the active-state text matches the values in statusOptions.
 */
package com.dalvavio.mobilecontrol.server.adminui.customer;

import com.dalvavio.mobilecontrol.server.adminui.locale.LocaleChanger;
import com.dalvavio.mobilecontrol.server.adminui.settings.apple_setup.AppleSetupTabsBean;
import com.dalvavio.mobilecontrol.server.adminui.user.UserBean;
import com.dalvavio.mobilecontrol.server.adminui.util.SecurityUtilities;
import com.dalvavio.mobilecontrol.server.adminui.util.Utilities;
import com.dalvavio.mobilecontrol.server.commons.customer.Customer;
import com.dalvavio.mobilecontrol.server.commons.customer.CustomerUtils;
import com.dalvavio.mobilecontrol.server.commons.customer.Customer_;
import com.dalvavio.mobilecontrol.server.commons.customer.ExtendedCustomer;
import com.dalvavio.mobilecontrol.server.commons.exception.ConcurrentModificationException;
import com.dalvavio.mobilecontrol.server.commons.exception.ObjectNotFoundException;
import com.dalvavio.mobilecontrol.server.commons.exception.PersistenceOperationException;
import com.dalvavio.mobilecontrol.server.commons.mdmsystem.MdmSystemConfiguration;
import com.dalvavio.mobilecontrol.server.commons.tools.x509.APNSKeystoreTools;
import com.dalvavio.mobilecontrol.server.commons.tools.x509.KeystoreTools;
import com.dalvavio.mobilecontrol.server.session.SessionInformation;
import com.dalvavio.mobilecontrol.server.session.SessionParams;
import com.dalvavio.mobilecontrol.server.session.service.customer.CustomerService;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.annotation.PostConstruct;
import javax.faces.application.FacesMessage;
import javax.faces.context.FacesContext;
import javax.faces.model.SelectItem;
import javax.faces.view.ViewScoped;
import javax.inject.Inject;
import javax.inject.Named;

import org.jboss.logging.Logger;

@Named("customerListManager")
@ViewScoped
public class CustomerListManager implements Serializable {

    private static final long serialVersionUID = -2430347848733440666L;

    private static final Logger LOGGER = Logger.getLogger(CustomerListManager.class);

    @Inject
    private CustomerService customerService;

    @Inject
    private SessionParams params;

    @Inject
    private SessionInformation sessionInformation;

    @Inject
    private MdmSystemConfiguration config;

    @Inject
    private UserBean userBean;
    
    @Inject
    private LocaleChanger localeChanger;
    
    /**
     * Filled by init and again after a deletion, and replaced by an empty list whenever loading
     * fails, so the table never receives null from these paths.
     */
    private List<ExtendedCustomer> customers;
    
    /**
     * Only stored and returned here, through the setter the view calls.
     */
    private List<ExtendedCustomer> filteredCustomers;
    
    /**
     * The device count captured by onDeleteCustomer for the dialog; cleared together with
     * tmpCustomer after a successful deletion.
     */
    private Long tmpTotalDevices;
    
    /**
     * The customer chosen in onDeleteCustomer and deleted in onConfirmDeleteCustomer; it stays set
     * when the delete fails or is cancelled.
     */
    private Customer tmpCustomer;

    private boolean showDeleteDialog = false;

    private boolean apnsCertExpired;
    
    private boolean apnsCertRevoked;
    
    private Customer customer;

    private boolean advancedLicenseAvailable;

    private boolean smSecOnly;

    private boolean trustfulSigningCertExpired;

    /**
     * The first entry has an empty value. The other two use their localized labels as values so
     * that they equal the strings returned by activeStateFilter. The labels are resolved once,
     * when the bean is constructed.
     */
    private SelectItem[] statusOptions = {
        new SelectItem("", Utilities.getLocalizedMessage("general_activated_state")),
        new SelectItem(Utilities.getLocalizedMessage("general_active"), Utilities.getLocalizedMessage("general_active")),
        new SelectItem(Utilities.getLocalizedMessage("general_inactive"), Utilities.getLocalizedMessage("general_inactive"))
    };

    /**
     * Runs once per view after injection. The list load is guarded and falls back to an empty
     * list. The current customer must be loaded before the flags below, because each flag is
     * computed from it.
     */
    @PostConstruct
    public void init() {
        LOGGER.debug("init()");

        try {
            customers = customerService.listExtendendCustomer();
        } catch (PersistenceOperationException e) {
            LOGGER.error("could not load customer list for " + sessionInformation.obfuscateLoggedInUserName() + " - database error", e);
            Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
            customers = new ArrayList<>();
        }

        // Unlike the list load, this call has no try block, so a failure here propagates out of
        // init.
        customer = customerService.get(sessionInformation.getCurrentCustomerId(), Customer_.customerProperties);

        // APNS flags are only computed when a certificate is installed; otherwise apnsCertExpired
        // is false here and apnsCertRevoked keeps its default of false.
        apnsCertExpired = false;
        advancedLicenseAvailable = CustomerUtils.hasAdvancedFeatures(customer);
        smSecOnly = CustomerUtils.isSmSecOnly(customer);

        if (CustomerUtils.isApnsCertificateInstalled(customer)) {
            apnsCertExpired = APNSKeystoreTools.isCertExpiredCalculated(customer, config);
            apnsCertRevoked = APNSKeystoreTools.isCertRevoked(customer);
        }

        // Checked whether or not an APNS certificate exists, using the expiry date stored under
        // this property key.
        this.trustfulSigningCertExpired = KeystoreTools.isCertExpired(customer, "TRUSTFUL_SIGNING_KEYSTORE_EXPIRY_DATE");
    }

    /**
     * Each of the three right checks passes methodCallByUi through unchanged to SecurityUtilities
     * along with its own right name.
     */
    public boolean checkCustomerCreate(final boolean methodCallByUi) {
        return SecurityUtilities.hasUserSufficientRights("CUSTOMER_CREATE", methodCallByUi);
    }

    public boolean checkCustomerUpdate(final boolean methodCallByUi) {
        return SecurityUtilities.hasUserSufficientRights("CUSTOMER_UPDATE", methodCallByUi);
    }

    public boolean checkCustomerShow(final boolean methodCallByUi) {
        return SecurityUtilities.hasUserSufficientRights("CUSTOMER_SHOW", methodCallByUi);
    }

    /**
     * Copies the request parameters into the session parameters so the customer page can read them
     * after the redirect, then picks the right to check. For example, objectId 5 with editMode
     * true needs CUSTOMER_UPDATE, and objectId 5 with editMode false needs CUSTOMER_SHOW. A failed
     * check returns an empty outcome instead of the redirect. When none of the three cases
     * applies, no right is checked and the redirect is returned.
     */
    public String onShowCustomer() {
        LOGGER.debug("showCustomer()");

        params.copyRequestParameters(FacesContext.getCurrentInstance().getExternalContext().getRequestParameterMap());
        Long customerId = params.getParamAsLong("smc_param_objectId");
        Boolean editMode = params.getParamAsBoolean("smc_param_editMode");

        if (customerId != null && editMode) {
            if (!checkCustomerUpdate(false)) {
                return "";
            }
        } else if (customerId != null && !editMode) {
            if (!checkCustomerShow(false)) {
                return "";
            }
        } else if (params.getParamAsBoolean("smc_param_createNew")) {
            if (!checkCustomerCreate(false)) {
                return "";
            }
        }

        return "/content/mta/customer/showCustomer.xhtml?faces-redirect=true";
    }

    /**
     * Deletion requires both the right and a device count of exactly zero. A count of 3 or a null
     * count makes this false, because Long 0 equals neither.
     */
    public boolean checkDeleteCustomer(final boolean methodCallByUi, final Long totalDevices) {
        return SecurityUtilities.hasUserSufficientRights("CUSTOMER_DELETE", methodCallByUi)
                && Long.valueOf(0).equals(totalDevices);
    }

    /**
     * Does not delete anything. It re-checks the rights and the device count, then loads the
     * customer and opens the confirmation dialog. A null id returns before any lookup. Every path
     * returns an empty outcome, so the page stays where it is.
     */
    public String onDeleteCustomer(final Long id, final Long totalDevices) {
        LOGGER.debug("onDeleteCustomer()");

        if (!checkDeleteCustomer(false, totalDevices)) {
            return "";
        }

        if (id == null) {
            return "";
        }

        try {
            tmpCustomer = customerService.get(id);
            tmpTotalDevices = totalDevices;
            showDeleteDialog = true;
            return "";
        } catch (ObjectNotFoundException e) {
            LOGGER.error(String.format("%s: %s", "could not find customer with id " + id, e.getMessage()));
            LOGGER.debug("Stacktrace of caught error", e);
            Utilities.addGlobalMessageToContext("could_not_find", FacesMessage.SEVERITY_ERROR);
            return "";
        } catch (PersistenceOperationException e) {
            LOGGER.error("could not find customer with id " + id + " - database error", e);
            Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
            return "";
        }
    }

    /**
     * The dialog is closed first so that it is hidden on every return path, including failed
     * checks. The rights and the zero-device rule are checked again with the count sent by the
     * dialog, and then the customer stored by onDeleteCustomer is deleted.
     */
    public String onConfirmDeleteCustomer(final Long totalDevices) {
        LOGGER.info("onConfirmDeleteCustomer");
        showDeleteDialog = false;

        if (!checkDeleteCustomer(false, totalDevices)) {
            return "";
        }

        try {
            customerService.delete(tmpCustomer);
        } catch (PersistenceOperationException poe) {
            Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
            LOGGER.error("could not delete customer", poe);
            return "";
        } catch (ConcurrentModificationException cme) {
            Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
            LOGGER.error(String.format("%s: %s", "could not delete customer - it has been deleted by another transaction", cme.getMessage()));
            LOGGER.debug("Stacktrace of caught error", cme);
            return "";
        }

        // Cleared only after a successful delete; on failure the earlier returns leave both fields
        // set.
        tmpCustomer = null;
        tmpTotalDevices = null;

        // The customer is already deleted at this point, so a failed reload only empties the list
        // and adds an error message, and the method still goes on to the refresh and the redirect.
        try {
            customers = customerService.listExtendendCustomer();
        } catch (PersistenceOperationException e) {
            LOGGER.error("could not load customer list for " + sessionInformation.obfuscateLoggedInUserName() + " - database error", e);
            Utilities.addGlobalMessageToContext("could_not_delete_item", FacesMessage.SEVERITY_ERROR);
            customers = new ArrayList<>();
        } catch (ConcurrentModificationException e) {
            LOGGER.error(String.format("%s: %s", "could not load customer list for " + sessionInformation.obfuscateLoggedInUserName() + " - concurrency issue", e.getMessage()));
            LOGGER.debug("Stacktrace of caught error", e);
            Utilities.addGlobalMessageToContext("could_not_delete_item", FacesMessage.SEVERITY_ERROR);
            customers = new ArrayList<>();
        }

        // Lets the session's user bean rebuild its customer list so that the deleted customer no
        // longer appears there.
        userBean.refreshCustomerListForMTA();

        Utilities.addGlobalMessageToContext("general_object_deleted", FacesMessage.SEVERITY_INFO);
        return "/content/index.xhtml?faces-redirect=true";
    }

    public void onCancelDialogAction() {
        showDeleteDialog = false;
    }

    /**
     * Maps a customer's disabled flag to the same localized text that statusOptions uses as its
     * values: true gives the inactive label and false gives the active label.
     */
    public String activeStateFilter(final Boolean disabled) {
        if (disabled) {
            return Utilities.getLocalizedMessage("general_inactive");
        } else {
            return Utilities.getLocalizedMessage("general_active");
        }
    }

    /**
     * Comparison ignores case, so "INTERNAL" yields the internal label. A null type or any unknown
     * type falls through to the "none" label.
     */
    public String ldapTypeFilter(final String type) {
        if ("none".equalsIgnoreCase(type)) {
            return Utilities.getLocalizedMessage("customer_mgnt_ldap_none");
        } else if ("internal".equalsIgnoreCase(type)) {
            return Utilities.getLocalizedMessage("customer_mgnt_ldap_internal");
        } else if ("external".equalsIgnoreCase(type)) {
            return Utilities.getLocalizedMessage("customer_mgnt_ldap_external");
        }
        return Utilities.getLocalizedMessage("customer_mgnt_ldap_none");
    }

    /**
     * A null date stands for unlimited validity. Any other date is formatted with the date pattern
     * and locale of the current LocaleChanger.
     */
    public String validUntilFilter(final Date validUntil) {
        if (validUntil == null) {
            return Utilities.getLocalizedMessage("customer_mgnt_editCustomer_unlimitedValidity");
        }
        return Utilities.getLocalizedDate(validUntil, localeChanger.getPatternDate(), localeChanger.getCurrentLocale());
    }

    /**
     * Returns a new instant on every call, so a page can compare dates against the time of
     * rendering.
     */
    public Date getCurrentDate() {
        return new Date();
    }

    public List<ExtendedCustomer> getCustomers() {
        return customers;
    }

    public Customer getTmpCustomer() {
        return tmpCustomer;
    }

    public boolean isShowDeleteDialog() {
        return showDeleteDialog;
    }

    public List<ExtendedCustomer> getFilteredCustomers() {
        return filteredCustomers;
    }

    public void setFilteredCustomers(List<ExtendedCustomer> filteredCustomers) {
        this.filteredCustomers = filteredCustomers;
    }

    public SelectItem[] getStatusOptions() {
        return statusOptions;
    }

    public void setStatusOptions(SelectItem[] statusOptions) {
        this.statusOptions = statusOptions;
    }

    public Long getTmpTotalDevices() {
        return tmpTotalDevices;
    }

    public boolean isApnsCertExpired() {
        return this.apnsCertExpired;
    }
    
    public boolean isApnsCertRevoked() {
        return this.apnsCertRevoked;
    }

    public boolean isAdvancedLicenseAvailable() {
        return this.advancedLicenseAvailable;
    }

    public boolean isTrustfulSigningCertExpired() {
        return this.trustfulSigningCertExpired;
    }

    /**
     * Only init reads customer, so a value set here affects nothing until init runs again.
     */
    protected void setCustomer(Customer customer) {
        this.customer = customer;
    }

    public boolean isSmSecOnly() {
        return smSecOnly;
    }

    /**
     * The message receives a link to the APNS tab of the Apple setup page as its single argument;
     * the revoked message below is built the same way.
     */
    public String getApnsExpiredMessage() {
        return Utilities.getLocalizedMessage("header_apnsCertExpired", new String[]{AppleSetupTabsBean.AppleSetupTabs.APNS.buildUrlToTab()});
    }

    public String getApnsRevokedMessage() {
        return Utilities.getLocalizedMessage("errordescr_server_iosmdm_apns_cert_revoked", new String[]{AppleSetupTabsBean.AppleSetupTabs.APNS.buildUrlToTab()});
    }
}
