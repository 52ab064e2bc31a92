/*
 * View-scoped JSF bean that edits a customer's custom properties in memory and writes them back
 * only on save. It keeps two views of the same data in step: customerProperties, the sorted list
 * shown in the UI, and customCustomerPropertyCache, a key-to-value map that is the only input
 * onSaveCustomerProperties writes from. The dialog handlers share tmpCustomerProp,
 * newCustomerProperty and editedPropertyKey, so a dialog must be opened through
 * onNewCustomerProperty or onEditCustomerProperty before onApplyCustomerProperty or
 * onCancelCustomerProperty runs. A deletion must likewise be selected by onDeleteCustomerProperty
 * before onConfirmDeleteCustomerProperty removes it.
 */
package com.dalvavio.mobilecontrol.server.adminui.settings.dalvavio_setup;

import com.dalvavio.mobilecontrol.server.adminui.comparators.CustomerPropertyComparator;
import com.dalvavio.mobilecontrol.server.adminui.settings.AbstractSettingsBean;
import com.dalvavio.mobilecontrol.server.adminui.util.SecurityUtilities;
import com.dalvavio.mobilecontrol.server.adminui.util.Utilities;
import com.dalvavio.mobilecontrol.server.commons.customer.CustomerProperty;
import com.dalvavio.mobilecontrol.server.commons.customer.CustomerPropertyType;
import com.dalvavio.mobilecontrol.server.session.SessionInformation;
import com.dalvavio.mobilecontrol.server.session.service.customer.CustomerService;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import javax.annotation.PostConstruct;
import javax.faces.application.FacesMessage;
import javax.faces.view.ViewScoped;
import javax.inject.Inject;
import javax.inject.Named;

import org.jboss.logging.Logger;

@ViewScoped
@Named("customerPropertiesSettingsBean")
public class CustomerPropertiesSettingsBean extends AbstractSettingsBean implements Serializable {

    /**
     * Client id of the key input, used to attach the duplicate-key error to that field.
     */
    private static final String CMP_PROPERTY_NAME = "dalvavioSettingsForm:customerPropertyName";
    private static final long serialVersionUID = -3355212779751105187L;
    private static final Logger LOGGER = Logger.getLogger(CustomerPropertiesSettingsBean.class);
    @Inject
    private SessionInformation sessionInformation;
    @Inject
    private CustomerService customerService;

    private boolean showCustomerPropertyDialog = false;
    private boolean showCustomerPropertyDeleteDialog = false;
    private boolean newCustomerProperty;
    /**
     * onEditCustomerProperty stores the passed object itself, not a copy, so dialog edits change
     * that object directly; onApplyCustomerProperty relies on this identity to skip it in the
     * duplicate scan.
     */
    private CustomerProperty tmpCustomerProp = new CustomerProperty();
    // key of the edited property when its dialog was opened, as it stands in the cache
    private String editedPropertyKey;
    private List<CustomerProperty> customerProperties;
    /**
     * Holds only custom properties as key to value and is filled by refreshCustomerProperties;
     * being transient, it is not written with the serialized bean.
     */
    transient Map<String, String> customCustomerPropertyCache;

    @PostConstruct
    @Override
    public void init() {
        LOGGER.debug("init()");
        super.init();
        refreshCustomerProperties();
    }

    /**
     * Refreshes all customer properties of the customer object
     */
    public void refreshCustomerProperties() {
        LOGGER.debug("refreshCustomerProperties()");
        // A fresh map drops all unsaved UI changes; the cache is refilled from the reloaded list
        // so both start identical, and if two list entries share a key the later value wins.
        customCustomerPropertyCache = new HashMap<>();
        customerProperties = customerService.listCustomproperties(customerProvider.getCustomerId());

        // sync cache with customer props
        for (CustomerProperty customProp : customerProperties) {
            customCustomerPropertyCache.put(customProp.getPropertyKey(), customProp.getValue());
        }
    }

    /**
     * Mark the dialog as visible and mark the property as new.
     */
    public void onNewCustomerProperty() {
        LOGGER.debug("onNewCustomerProperty()");
        showCustomerPropertyDialog = true;
        newCustomerProperty = true;
        // A new object keeps fields from an earlier dialog from carrying over; the type is fixed
        // to custom because this bean manages only custom properties.
        tmpCustomerProp = new CustomerProperty();
        tmpCustomerProp.setType(CustomerPropertyType.custom);
    }

    public void onEditCustomerProperty(CustomerProperty prop) {
        LOGGER.debug("onEditCustomerProperty()");

        if (!checkUpdateCustomCustomerTab(false)) {
            Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
            LOGGER.error("user has insufficient rights, action not allowed.");
            return;
        }

        this.tmpCustomerProp = prop;
        // The key as it stood when the dialog opened is remembered so it can be restored on cancel
        // or rejection and its old cache entry found on apply.
        this.editedPropertyKey = prop.getPropertyKey();
        showCustomerPropertyDialog = true;
        newCustomerProperty = false;
    }

    public void onCancelCustomerProperty() {
        LOGGER.debug("onCancelCustomerProperty()");
        // For an edit only the key is reset; other fields changed in the dialog stay on the
        // object. A new property was never added to the list, so closing the dialog is enough.
        if (!newCustomerProperty) {
            tmpCustomerProp.setPropertyKey(editedPropertyKey);
        }
        this.showCustomerPropertyDialog = false;
        this.newCustomerProperty = false;
    }

    public void onCancelDeleteCustomerPropertyDialog() {
        LOGGER.debug("onCancelDeleteCustomerPropertyDialog()");
        this.showCustomerPropertyDeleteDialog = false;
    }

    /**
     * Apply the new/modified customer property
     */
    public void onApplyCustomerProperty() {
        LOGGER.debug("onApplyCustomerProperty()");

        boolean duplicate = false;

        //check if the key alias was already used
        if (newCustomerProperty && customerProvider.containsKey(tmpCustomerProp.getPropertyKey())) {
            if (CustomerPropertyType.custom.equals(customerProvider.getPropertyType(tmpCustomerProp.getPropertyKey()))
                && customCustomerPropertyCache.containsKey(tmpCustomerProp.getPropertyKey())) {
                duplicate = true;
            } else if (!CustomerPropertyType.custom
                .equals(customerProvider.getPropertyType(tmpCustomerProp.getPropertyKey()))) {
                duplicate = true;
            }
        } else {
            //check alias in cache
            if (newCustomerProperty && customCustomerPropertyCache.containsKey(tmpCustomerProp.getPropertyKey())) {
                duplicate = true;
            }
        }

        //an edited key must not match another property or a non custom key
        if (!newCustomerProperty) {
            for (CustomerProperty prop : customerProperties) {
                // The identity check skips the edited object itself, so keeping its own key is not
                // a duplicate.
                if (prop != tmpCustomerProp && prop.getPropertyKey().equals(tmpCustomerProp.getPropertyKey())) {
                    duplicate = true;
                }
            }
            // An edited key may match a stored customer key only when that stored property is
            // custom.
            if (customerProvider.containsKey(tmpCustomerProp.getPropertyKey()) && !CustomerPropertyType.custom
                .equals(customerProvider.getPropertyType(tmpCustomerProp.getPropertyKey()))) {
                duplicate = true;
            }
        }

        if (!duplicate) {
            if (newCustomerProperty) {
                //add to the view model
                customerProperties.add(tmpCustomerProp);
            }
            //update cache
            if (!newCustomerProperty) {
                // The old key is removed first so a rename leaves no stale entry; renaming "a" to
                // "b" with value "1" leaves only b=1 in the cache.
                customCustomerPropertyCache.remove(editedPropertyKey);
            }
            customCustomerPropertyCache.put(tmpCustomerProp.getPropertyKey(), tmpCustomerProp.getValue());
            Collections.sort(customerProperties, new CustomerPropertyComparator());
            this.showCustomerPropertyDialog = false;
            Utilities.addGlobalMessageToContext("new_value_set_please_save", FacesMessage.SEVERITY_INFO);
        } else {
            if (!newCustomerProperty) {
                // Restoring the key undoes the rejected rename on the listed object; the dialog
                // stays open because its flag is left unchanged.
                tmpCustomerProp.setPropertyKey(editedPropertyKey);
            }
            Utilities.addErrorToComponent(CMP_PROPERTY_NAME, "propertykey_duplicate", FacesMessage.SEVERITY_ERROR);
        }
    }

    /**
     * Selects the property with the given key and shows the delete confirmation dialog.
     */
    public void onDeleteCustomerProperty(String propertyKey) {
        LOGGER.debug("onDeleteCustomerProperty()");

        if (!checkUpdateCustomCustomerTab(false)) {
            return;
        }

        // The first matching key is taken; if none matches, tmpCustomerProp keeps its previous
        // value and that object is what a confirmation would delete.
        for (CustomerProperty prop : customerProperties) {
            if (prop.getPropertyKey().equals(propertyKey)) {
                tmpCustomerProp = prop;
                break;
            }
        }
        this.showCustomerPropertyDeleteDialog = true;
    }

    public void onConfirmDeleteCustomerProperty() {
        LOGGER.debug("onConfirmDeleteCustomerProperty()");

        if (!checkUpdateCustomCustomerTab(false)) {
            return;
        }

        showCustomerPropertyDeleteDialog = false;
        // Removal is from UI state only; the customer keeps the property until save, where its
        // missing cache key queues it for removal.
        customCustomerPropertyCache.remove(tmpCustomerProp.getPropertyKey());
        customerProperties.remove(tmpCustomerProp);
        Utilities.addGlobalMessageToContext("new_value_set_please_save", FacesMessage.SEVERITY_INFO);
    }

    /**
     * Save the custom customer properties
     */
    public void onSaveCustomerProperties() {
        LOGGER.debug("onSaveCustomerProperties()");

        if (!checkUpdateCustomCustomerTab(false)) {
            return;
        }

        // Collected before saving from the currently stored properties: each custom one whose key
        // is no longer in the cache is queued, while non-custom properties are never queued.
        List<String> entriesToRemove = new ArrayList<>();
        for (Entry<String, CustomerProperty> propertyEntry : customerProvider.getCustomerProperties().entrySet()) {
            if (CustomerPropertyType.custom.equals(propertyEntry.getValue().getType())
                && !customCustomerPropertyCache.containsKey(propertyEntry.getKey())) {
                entriesToRemove.add(propertyEntry.getKey());
            }
        }

        // Every cache entry is written as custom, changed or not, then queued keys are removed; a
        // key in the cache is never queued, so the two loops never touch the same key.
        customerProvider.save((customer) -> {
            for (Entry<String, String> propertyEntry : customCustomerPropertyCache.entrySet()) {
                customer.setProperty(propertyEntry.getKey(), propertyEntry.getValue(),
                    CustomerPropertyType.custom);
            }

            //remove customer properties which are removed in the UI
            for (String keyToRemove : entriesToRemove) {
                customer.getCustomerProperties().remove(keyToRemove);
            }
        });
    }

    /**
     * This method returns true if the user has sufficient rights.
     */
    public boolean checkUpdateCustomCustomerTab(boolean methodCallByUi) {
        // Both the update right and the tab visibility rule must hold.
        return SecurityUtilities.hasUserSufficientRights("UPDATE_CUSTOM_CUSTOMER_PROPS_SETTINGS", methodCallByUi) &&
            checkShowCustomCustomerTab();
    }

    /**
     * Returns true unless an MTA is working in an MTA account.
     */
    public boolean checkShowCustomCustomerTab() {
        return !sessionInformation.isMtaWorkingInMtaAccount();
    }

    // Getters & Setters

    public boolean isShowCustomerPropertyDialog() {
        return showCustomerPropertyDialog;
    }

    public void setShowCustomerPropertyDialog(boolean showCustomerPropertyDialog) {
        this.showCustomerPropertyDialog = showCustomerPropertyDialog;
    }

    public boolean isShowCustomerPropertyDeleteDialog() {
        return showCustomerPropertyDeleteDialog;
    }

    public void setShowCustomerPropertyDeleteDialog(boolean showCustomerPropertyDeleteDialog) {
        this.showCustomerPropertyDeleteDialog = showCustomerPropertyDeleteDialog;
    }

    public CustomerProperty getTmpCustomerProp() {
        return tmpCustomerProp;
    }

    public void setTmpCustomerProp(CustomerProperty tmpCustomerProp) {
        // Replacing the object here does not update editedPropertyKey or newCustomerProperty.
        this.tmpCustomerProp = tmpCustomerProp;
    }

    public List<CustomerProperty> getCustomerProperties() {
        // The live list is returned, so changes by callers alter the view model; only the cache is
        // saved, so such changes persist only if the cache is updated too.
        return customerProperties;
    }

    public void setCustomerProperties(List<CustomerProperty> customerProperties) {
        this.customerProperties = customerProperties;
    }

    public boolean isNewCustomerProperty() {
        return newCustomerProperty;
    }

    public void setNewCustomerProperty(boolean newCustomerProperty) {
        this.newCustomerProperty = newCustomerProperty;
    }
}
