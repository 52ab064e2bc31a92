/*
 * Holds the session's current customer, with its properties loaded, for one view and lets pages
 * read and change it. init loads the customer once; if loading fails, the user is sent home as the
 * MTA customer or logged out. Changes are handed to save as a change set, which is applied to the
 * held customer and then persisted. On a concurrent modification the customer is reloaded and the
 * same change set is applied and saved once more. The accessors read the held customer and so need
 * a successful load first.
 */
package com.dalvavio.mobilecontrol.server.adminui.customer;

import com.dalvavio.mobilecontrol.server.adminui.user.UserBean;
import com.dalvavio.mobilecontrol.server.adminui.util.Utilities;
import com.dalvavio.mobilecontrol.server.commons.customer.Customer;
import com.dalvavio.mobilecontrol.server.commons.customer.CustomerProperty;
import com.dalvavio.mobilecontrol.server.commons.customer.CustomerPropertyType;
import com.dalvavio.mobilecontrol.server.commons.customer.CustomerUtils;
import com.dalvavio.mobilecontrol.server.commons.customer.Customer_;
import com.dalvavio.mobilecontrol.server.commons.exception.ConcurrentModificationException;
import com.dalvavio.mobilecontrol.server.commons.exception.ObjectNotFoundException;
import com.dalvavio.mobilecontrol.server.commons.exception.PersistenceOperationException;
import com.dalvavio.mobilecontrol.server.commons.mdmsystem.MdmSystemConfiguration;
import com.dalvavio.mobilecontrol.server.commons.tools.BooleanParser;
import com.dalvavio.mobilecontrol.server.session.SessionInformation;
import com.dalvavio.mobilecontrol.server.session.service.customer.CustomerService;

import java.io.IOException;
import java.io.Serializable;
import java.security.GeneralSecurityException;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;

import javax.faces.application.FacesMessage;
import javax.faces.view.ViewScoped;
import javax.inject.Inject;

import org.jboss.logging.Logger;

@ViewScoped
public class CustomerProvider implements Serializable {

    private static final long serialVersionUID = -2058386729667648570L;

    private static final Logger LOGGER = Logger.getLogger(CustomerProvider.class);

    private static final String LOG_MSG_COULD_NOT_FIND_CUSTOMER = "could not find customer with id ";
    /**
     * Opens a quote that each call site closes after appending the customer.
     */
    private static final String LOG_MSG_COULD_NOT_SAVE_CUSTOMER = "could not save customer \"";

    @Inject
    private MdmSystemConfiguration mdmSystemConfiguration;

    @Inject
    private SessionInformation sessionInformation;

    @Inject
    private CustomerService customerService;

    @Inject
    private UserBean userBean;

    /**
     * Null until the first successful load. After each successful save it is replaced by the
     * instance the service returns.
     */
    private Customer customer;

    /**
     * Loads the customer only while none is held, so repeated calls during the view keep the same
     * instance; reloadCustomer forces a fresh load.
     */
    public void init() {
        if (customer == null) {
            loadCustomer();
        }
    }

    /**
     * On failure the field keeps its previous value, which is null on the first load. A missing
     * customer leads home unless an MTA is working in the MTA account itself, while a database
     * error always takes the logout path.
     */
    private void loadCustomer() {
        try {
            customer = customerService.get(sessionInformation.getCurrentCustomerId(), Customer_.customerProperties);
        } catch (ObjectNotFoundException ex) {
            LOGGER.error(String.format("%s: %s", LOG_MSG_COULD_NOT_FIND_CUSTOMER + sessionInformation.getCurrentCustomerId(), ex.getMessage()));
            LOGGER.debug("Stacktrace of caught error", ex);
            Utilities.addGlobalMessageToContext("could_not_find", FacesMessage.SEVERITY_ERROR);
            redirectFailsafe(!sessionInformation.isMtaWorkingInMtaAccount());
        } catch (PersistenceOperationException e) {
            LOGGER.error(LOG_MSG_COULD_NOT_FIND_CUSTOMER + sessionInformation.getCurrentCustomerId() + " - database error", e);
            Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
            redirectFailsafe(false);
        }
    }

    /**
     * Home is only reachable for an MTA account. If redirectToHome is true but the session is not
     * an MTA account, the user is logged out instead. If the logout itself fails, the user is sent
     * to the index page with an error message.
     */
    protected void redirectFailsafe(final boolean redirectToHome) {
        if (redirectToHome && sessionInformation.isMtaAccount()) {
            // switch back to the MTA customer and go to the home page
            sessionInformation.refreshCurrentCustomer(Customer.MTA_CUSTOMER_ID);
            Utilities.navigateToPage("/content/index.xhtml");
        } else {
            try {
                Utilities.navigateToPage(userBean.logout());
            } catch (IOException e) {
                LOGGER.error("could not logout current session for customer " + sessionInformation.getCurrentCustomerId(), e);
                Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
                Utilities.navigateToPage("/content/index.xhtml");
            }
        }
    }

    /**
     * Discards the held instance together with any changes that were applied to it but not saved.
     */
    public void reloadCustomer() {
        loadCustomer();
    }

    /**
     * Saves with one retry on a concurrent modification.
     */
    public void save(Consumer<Customer> customerChangeSet) {
        save(true, customerChangeSet);
    }

    /**
     * The change set must give the same result when it runs twice, because a retry applies it
     * again to a freshly loaded customer and the first application is lost with the old instance.
     * For example: the first save throws ConcurrentModificationException, the customer is
     * reloaded, the change set is reapplied and the second save succeeds with the info message.
     * Any exception thrown by the change set itself, such as IllegalStateException, is caught by
     * the generic handlers and shown as an error.
     */
    public void save(boolean saveSecondTime, Consumer<Customer> customerChangeSet) {
        try {
            customerChangeSet.accept(customer);
            customer = customerService.save(customer);
            Utilities.addGlobalMessageToContext("general_modifications_saved", FacesMessage.SEVERITY_INFO);
        } catch (ConcurrentModificationException cme) {
                LOGGER.warn(LOG_MSG_COULD_NOT_SAVE_CUSTOMER + " in first attempt " + customer + "\"", cme);
                if (saveSecondTime) {
                    try {
                        loadCustomer();
                        customerChangeSet.accept(customer);
                        customer = customerService.save(customer);
                        Utilities.addGlobalMessageToContext("general_modifications_saved", FacesMessage.SEVERITY_INFO);
                    } catch (ConcurrentModificationException cme2) {
                        // Reloading after the second conflict leaves the held customer matching
                        // the stored state instead of carrying the unsaved changes.
                        loadCustomer();
                        LOGGER.warn(LOG_MSG_COULD_NOT_SAVE_CUSTOMER + " in second attempt " + customer + "\"", cme2);
                        Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
                    } catch (PersistenceOperationException poe) {
                        LOGGER.error(LOG_MSG_COULD_NOT_SAVE_CUSTOMER + customer + "\"", poe);
                        Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
                    } catch (Exception e) {
                        LOGGER.error(LOG_MSG_COULD_NOT_SAVE_CUSTOMER + customer + "\"", e);
                        Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
                    }
                } else {
                    LOGGER.warn(LOG_MSG_COULD_NOT_SAVE_CUSTOMER + " in second attempt " + customer + "\"", cme);
                    Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
                }
        } catch (PersistenceOperationException poe) {
            LOGGER.error(LOG_MSG_COULD_NOT_SAVE_CUSTOMER + customer + "\"", poe);
            Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
        } catch (Exception e) {
            LOGGER.error(LOG_MSG_COULD_NOT_SAVE_CUSTOMER + customer + "\"", e);
            Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
        }
    }

    /**
     * Creates the customer's SGN certificate if necessary and saves the customer when one was created.
     *
     * @throws GeneralSecurityException in case of issues with certificate creation.
     */
    public void createSGNCertificateIfNecessary() throws GeneralSecurityException {
        // This first call changes the held customer directly, and it returns true only when a
        // certificate was actually created.
        boolean created = CustomerUtils.createSGNCertificateIfNecessary(customer, mdmSystemConfiguration);
        if (created) {
            // The change set creates the certificate again if needed, so a retry on a freshly
            // loaded customer still persists one; on the first attempt it is already present.
            save(c -> {
                try {
                    CustomerUtils.createSGNCertificateIfNecessary(c, mdmSystemConfiguration);
                } catch (GeneralSecurityException e) {
                    // A Consumer cannot throw checked exceptions, so the error is wrapped. The
                    // generic Exception handler in save catches it and reports it as an error
                    // message, so it does not propagate to the caller.
                    throw new IllegalStateException(e);
                }
            });
        }
    }

    /**
     * Returns the held instance itself, so changes made through it are only persisted by a later
     * save.
     */
    public Customer get() {
        return customer;
    }

    public Long getCustomerId() {
        return customer.getCustomerId();
    }

    public boolean isMtaCustomer() {
        return customer.isMtaCustomer();
    }

    public String getName() {
        return customer.getName();
    }

    public String getPropertyValue(String propertyKey) {
        return customer.getPropertyValue(propertyKey);
    }

    public String getPropertyValueOrDefault(String propertyKey, String defaultValue) {
        return CustomerUtils.getPropertyValueOrDefault(customer, propertyKey, defaultValue);
    }

    public boolean isValueTrueOrDefault(String propertyKey, boolean defaultValue) {
        return BooleanParser.isValueTrueOrDefault(customer.getPropertyValue(propertyKey), defaultValue);
    }

    public boolean getPropertyValueAsBoolean(String propertyKey) {
        return BooleanParser.isValueTrue(customer.getPropertyValue(propertyKey));
    }

    /**
     * A missing key yields CustomerPropertyType.unknown rather than null.
     */
    public CustomerPropertyType getPropertyType(String propertyKey) {
        CustomerProperty property = customer.getCustomerProperties().get(propertyKey);
        if (property != null) {
            return property.getType();
        } else {
            return CustomerPropertyType.unknown;
        }
    }

    public Map<String, CustomerProperty> getCustomerProperties() {
        // Changing the returned map does not change the customer's map, but the property objects
        // inside it are shared.
        return new HashMap<>(customer.getCustomerProperties());
    }

    public CustomerProperty getProperty(String propertyKey) {
        return customer.getProperty(propertyKey);
    }

    public boolean containsKey(String propertyKey) {
        // Tests only whether the key is present, whatever its value.
        return customer.getCustomerProperties().containsKey(propertyKey);
    }

    /**
     * Checks whether this customer has a property whose key begins with the given prefix.
     *
     * @param propertyKeyPrefix
     *              the prefix to check
     *
     * @return {@code true}, if customer has a property whose key begins with the given prefix,
     *         otherwise {@code false}
     */
    public boolean hasPropertyStartsWithKey(String propertyKeyPrefix) {
        // Scans every key in turn until one matches; for example, the prefix "scep_" matches the
        // key "scep_url".
        for (String key : customer.getCustomerProperties().keySet()) {
            if (key.startsWith(propertyKeyPrefix)) {
                return true;
            }
        }
        return false;
    }
}
