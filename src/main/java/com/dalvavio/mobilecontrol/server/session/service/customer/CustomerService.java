/*
 * Exposes customer and customer-property operations to the session layer, delegating the actual
 * reads and writes to the customer, property, privacy-event and event-history DAOs and to the
 * deletion and deregistration services. Many methods first check the caller through the injected
 * SessionInformation: reads of customer lists need an MTA account, while creating, deleting or
 * changing a foreign customer needs an MTA working in the MTA account. A failed check logs the
 * customer and user name and then throws SecurityException, which passes through the class-level
 * interceptors. Writes take the logged-in user name from the session as the modifier, so those
 * methods need a populated session, unlike the overloads marked as working without one.
 */
package com.dalvavio.mobilecontrol.server.session.service.customer;

import com.dalvavio.mobilecontrol.server.commons.customer.Customer;
import com.dalvavio.mobilecontrol.server.commons.customer.CustomerDAO;
import com.dalvavio.mobilecontrol.server.commons.customer.CustomerDeletionService;
import com.dalvavio.mobilecontrol.server.commons.customer.CustomerProperty;
import com.dalvavio.mobilecontrol.server.commons.customer.CustomerPropertyDAO;
import com.dalvavio.mobilecontrol.server.commons.customer.CustomerPropertyType;
import com.dalvavio.mobilecontrol.server.commons.customer.Customer_;
import com.dalvavio.mobilecontrol.server.commons.customer.ExtendedCustomer;
import com.dalvavio.mobilecontrol.server.commons.eventhistory.EventHistoryDAO;
import com.dalvavio.mobilecontrol.server.commons.interceptors.DebugMethodCallInterceptor;
import com.dalvavio.mobilecontrol.server.commons.interceptors.ServiceExceptionInterceptor;
import com.dalvavio.mobilecontrol.server.commons.privacyevent.PrivacyEvent;
import com.dalvavio.mobilecontrol.server.commons.privacyevent.PrivacyEventDAO;
import com.dalvavio.mobilecontrol.server.commons.sspgroupconfig.SspGroupConfigurationUtils;
import com.dalvavio.mobilecontrol.server.commons.user.UserDeregistrationService;
import com.dalvavio.mobilecontrol.server.session.SessionInformation;

import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;

import javax.enterprise.context.Dependent;
import javax.inject.Inject;
import javax.interceptor.Interceptors;

import org.jboss.logging.Logger;

/**
 * managing the Customer and CustomerPropeties entities
 */
@Dependent
@Interceptors(value = {DebugMethodCallInterceptor.class, ServiceExceptionInterceptor.class})
public class CustomerService implements Serializable {
    private static final long serialVersionUID = -6876896307339631628L;

    private static final Logger LOGGER = Logger.getLogger(CustomerService.class);

    // Source of the current customer, its id, the account kind and the logged-in user name; every
    // permission check and every session-derived modifier reads it.
    @Inject
    private SessionInformation sessionInformation;

    @Inject
    private CustomerDAO customerDAO;

    @Inject
    private CustomerPropertyDAO customerPropertyDAO;

    @Inject
    private PrivacyEventDAO privacyEventDAO;

    @Inject
    private EventHistoryDAO eventHistoryDAO;

    @Inject
    private CustomerDeletionService customerDeletionService;

    @Inject
    private UserDeregistrationService userDeregistrationService;

    // Uses the looser isMtaAccount check, as the other list methods do, rather than
    // isMtaWorkingInMtaAccount, which the write methods use.
    public List<ExtendedCustomer> listExtendendCustomer() {
        if (!sessionInformation.isMtaAccount()) {
            LOGGER.error("non mta \"" + sessionInformation.getLoggedInCustomerName() + ":" + sessionInformation.obfuscateLoggedInUserName() + "\" wants to list customers");

            throw new SecurityException("non mta cannot list customers");
        }

        return customerDAO.listExtendendCustomer();
    }

    public List<Customer> list() {
        if (!sessionInformation.isMtaAccount()) {
            LOGGER.error("non mta \"" + sessionInformation.getLoggedInCustomerName() + ":" + sessionInformation.obfuscateLoggedInUserName() + "\" wants to list customers");

            throw new SecurityException("non mta cannot list customers");
        }

        return customerDAO.list();
    }

    // Has no account check, so any caller can read the properties of any customer id it passes.
    public List<CustomerProperty> listCustomproperties(Long id) {
        return customerDAO.listCustomPropertiesByCustomerId(id);
    }

    /**
     * @param customerPropertyKey   to match on
     * @param customerPropertyValue to match on
     * @return a list of Customers that have this mapped customer property set to the parameter value
     */
    public List<Customer> listCustomerByCustomerProperty(final String customerPropertyKey, final String customerPropertyValue) {
        // Only MTA accounts may search across customers, because the result can include customers
        // other than the caller's own.
        if (!sessionInformation.isMtaAccount()) {
            LOGGER.error("non mta \"" + sessionInformation.getLoggedInCustomerName() + ":" + sessionInformation.obfuscateLoggedInUserName() + "\" wants to list customers");
            throw new SecurityException("non mta cannot list customers");
        }

        return customerDAO.listByCustomerProperty(customerPropertyKey, customerPropertyValue);
    }

    public List<Customer> listAllNonMta() {
        if (!sessionInformation.isMtaAccount()) {
            LOGGER.error("non mta \"" + sessionInformation.getLoggedInCustomerName() + ":" + sessionInformation.obfuscateLoggedInUserName() + "\" wants to list customers");

            throw new SecurityException("non mta cannot list customers");
        }

        return customerDAO.listAllNonMta();
    }

    // Only an MTA working in its own account may start a new customer, and that MTA customer is
    // the template for the one built below.
    public Customer create() {
        if (!sessionInformation.isMtaWorkingInMtaAccount()) {
            LOGGER.error("non mta \"" + sessionInformation.getLoggedInCustomerName() + ":" + sessionInformation.obfuscateLoggedInUserName() + "\" wants to create new customer");

            throw new SecurityException("non mta cannot create new customer");
        }

        Customer mtaCustomer = sessionInformation.getCurrentCustomer();

        return create(mtaCustomer);
    }

    // Builds a new customer in memory without persisting it or checking the session, so callers
    // must run their own checks and save it; a null mtaCustomer fails at the externalId copy.
    public Customer create(Customer mtaCustomer) {
        Customer customer = new Customer();
        customer.setDisplayname("");
        customer.setDisabled(false);
        // The new customer takes the external id of the MTA customer that creates it.
        customer.setExternalId(mtaCustomer.getExternalId());

        // set default values
        customer.setCustomerProperties(new HashMap<>());
        // Default password policy, stored as strings: a minimum length of 8 and at most 10 failed
        // logins.
        customer.setProperty("pwdpolicy.minLength", "8");
        customer.setProperty("pwdpolicy.maxFailedLogins", "10");

        // The set must exist before the add below; the default SSP group configuration is built
        // from the new customer itself, so it is tied to that customer.
        customer.setSspGroupConfigs(new HashSet<>());
        customer.getSspGroupConfigs().add(SspGroupConfigurationUtils.createDefaultSspGroupConfiguration(customer));
        return customer;
    }

    public Customer get(Long id, Object... collectionsToFetch) {
        // A caller may read its own customer, and an MTA account may read any customer; a null id
        // never equals the current id, so a non-MTA caller is rejected.
        if (!sessionInformation.getCurrentCustomerId().equals(id) && !sessionInformation.isMtaAccount()) {
            LOGGER.error("\"" + sessionInformation.getLoggedInCustomerName() + ":" + sessionInformation.obfuscateLoggedInUserName() + "\" wants to get a foreign customer");

            throw new SecurityException("cannot get a foreign customer");
        }

        // The extra arguments are passed unchanged to getById to choose which collections it
        // loads.
        return customerDAO.getById(id, collectionsToFetch);
    }

    /**
     * @return needs to fetch some additional association for editing the customer
     */
    public Customer findCustomerToEdit(Long customerId) {
        // Same own-customer-or-MTA rule as get.
        if (!sessionInformation.getCurrentCustomerId().equals(customerId) && !sessionInformation.isMtaAccount()) {
            LOGGER.error("\"" + sessionInformation.getLoggedInCustomerName() + ":" + sessionInformation.obfuscateLoggedInUserName() + "\" wants to get a foreign customer");

            throw new SecurityException("cannot get a foreign customer");
        }

        // Loads the properties, device groups, compliance criteria sets and users together, as the
        // edit view needs them.
        return customerDAO.getById(customerId, Customer_.customerProperties, Customer_.deviceGroups,
                Customer_.complianceCriteriaSets, Customer_.users);
    }

    /**
     * only MTA is allowed to delete a customer;
     * deregisters the customer's users and then deletes the customer
     */
    public void delete(Customer customer) {
        if (!sessionInformation.isMtaWorkingInMtaAccount()) {
            LOGGER.error("non mta \"" + sessionInformation.getLoggedInCustomerName() + ":" + sessionInformation.obfuscateLoggedInUserName() + "\" wants to delete a customer");

            throw new SecurityException("non mta cannot create delete customer");
        }

        // Users are deregistered before the customer is deleted, so this runs while the customer
        // and its users still exist.
        final Long customerId = customer.getCustomerId();
        userDeregistrationService.deregisterUsers(customerId);
        customerDeletionService.delete(customerId, sessionInformation.getLoggedInUserName());
    }

    public Customer save(Customer customer) {
        // For a non-MTA caller a null id would also fail the next check, because the current id
        // never equals null; this check catches it first with the creation message.
        if (customer.getCustomerId() == null && !sessionInformation.isMtaWorkingInMtaAccount()) {
            LOGGER.error("non mta \"" + sessionInformation.getLoggedInCustomerName() + ":" + sessionInformation.obfuscateLoggedInUserName() + "\" wants to create new customer");

            throw new SecurityException("non mta cannot create new customer");
        }

        // An existing customer may be changed by its own account or by an MTA working in the MTA
        // account, so a user of customer 5 may save customer 5 but is rejected when saving
        // customer 7.
        if (!sessionInformation.getCurrentCustomerId().equals(customer.getCustomerId()) && !sessionInformation.isMtaWorkingInMtaAccount()) {
            LOGGER.error("\"" + sessionInformation.getLoggedInCustomerName() + ":" + sessionInformation.obfuscateLoggedInUserName() + "\" wants to change foreign customer");

            throw new SecurityException("cannot change foreign customer");
        }

        // Callers should keep using this returned instance rather than the argument they passed
        // in.
        final Customer mergedCustomer = customerDAO.save(customer, sessionInformation.getLoggedInUserName());

        return mergedCustomer;
    }

    // Applies the same two checks as save, then passes only the customer id to the DAO.
    public void updateExternalLdapUser(Customer customer) {
        if (customer.getCustomerId() == null && !sessionInformation.isMtaWorkingInMtaAccount()) {
            LOGGER.error("non mta \"" + sessionInformation.getLoggedInCustomerName() + ":" + sessionInformation.obfuscateLoggedInUserName() + "\" wants to create new customer");

            throw new SecurityException("non mta cannot create new customer");
        }

        if (!sessionInformation.getCurrentCustomerId().equals(customer.getCustomerId()) && !sessionInformation.isMtaWorkingInMtaAccount()) {
            LOGGER.error("\"" + sessionInformation.getLoggedInCustomerName() + ":" + sessionInformation.obfuscateLoggedInUserName() + "\" wants to change foreign customer");

            throw new SecurityException("cannot change foreign customer");
        }

        customerDAO.updateExternalUserForCustomer(customer.getCustomerId());
    }

    public void saveAndCloneMtaSettings(Customer customer) {
        // Same creation and foreign-customer checks as save; the DAO also receives the logged-in
        // user name as the modifier.
        if (customer.getCustomerId() == null && !sessionInformation.isMtaWorkingInMtaAccount()) {
            LOGGER.error("non mta \"" + sessionInformation.getLoggedInCustomerName() + ":" + sessionInformation.obfuscateLoggedInUserName() + "\" wants to create new customer");

            throw new SecurityException("non mta cannot create new customer");
        }

        if (!sessionInformation.getCurrentCustomerId().equals(customer.getCustomerId()) && !sessionInformation.isMtaWorkingInMtaAccount()) {
            LOGGER.error("\"" + sessionInformation.getLoggedInCustomerName() + ":" + sessionInformation.obfuscateLoggedInUserName() + "\" wants to change foreign customer");

            throw new SecurityException("cannot change foreign customer");
        }

        customerDAO.saveAndCloneMtaSettings(customer, sessionInformation.getLoggedInUserName());
    }

    // Looks the customer up by name instead of id and has no session check.
    public String userManagementModeOfCustomerName(String customerName) {
        return customerDAO.getUserManagementModeByCustomerName(customerName);
    }

    /**
     * works without session.
     */
    public String getCustomerPropertyValue(Long customerId, String propertyKey) {
        // Reads nothing from sessionInformation, so it can be called where no user is logged in.
        return customerDAO.getCustomerPropertyValueByCustomerIdAndPropKey(customerId, propertyKey);
    }

    public double getAppFileSizeMbAndroid() {
        // The session overloads resolve the current customer id and then delegate to the id-based
        // variant.
        final Long customerId = sessionInformation.getCurrentCustomerId();
        return getAppFileSizeMbAndroid(customerId);
    }

    /**
     * Works without session
     */
    public double getAppFileSizeMbAndroid(Long customerId) {
        // Divides the DAO value by 1024 twice in floating point, so 52428800 gives 50.0; a null
        // value from the DAO throws at longValue.
        return customerDAO.getAppUploadFileSizeAndroidByCustomerId(customerId).longValue() / 1024.0 / 1024.0;
    }

    public double getAppFileSizeMbIos() {
        final Long customerId = sessionInformation.getCurrentCustomerId();
        return getAppFileSizeMbIos(customerId);
    }

    /**
     * Works without session
     */
    public double getAppFileSizeMbIos(Long customerId) {
        // Same conversion as the Android variant, based on the iOS upload size.
        return customerDAO.getAppUploadFileSizeIosByCustomerId(customerId).longValue() / 1024.0 / 1024.0;
    }

    public double getAppFileSizeMbMacOs() {
        final Long customerId = sessionInformation.getCurrentCustomerId();
        return getAppFileSizeMbMacOs(customerId);
    }

    /**
     * Works without session
     */
    public double getAppFileSizeMbMacOs(Long customerId) {
        // Same conversion as the Android variant, based on the macOS upload size.
        return customerDAO.getAppUploadFileSizeMacOsByCustomerId(customerId).longValue() / 1024.0 / 1024.0;
    }

    public double getDocFileSizeMb(Long customerId) {
        // Same conversion for document uploads; this variant has no session overload.
        return customerDAO.getDocUploadFileSizeByCustomerId(customerId).longValue() / 1024.0 / 1024.0;
    }

    public Long countTotalCustomers() {
        return customerDAO.countTotalCustomers();
    }

    public void unbindAppleDep(Customer customer) {
        // No account check here; the deletion service receives the logged-in user name.
        customerDeletionService.unbindAppleDep(customer, sessionInformation.getLoggedInUserName());
    }

    public List<PrivacyEvent> listAllPrivacyEventsFromCustomer(Long customerId) {
        return privacyEventDAO.listAllPrivacyEventsByCustomer(customerId);
    }

    public void modifyCustomerLocationCapability(Long customerId, boolean locateGranted, String userName, String reason) {
        // The acting user name and the reason come from the caller, not from the session.
        customerDAO.modifyCustomerLocationCapability(customerId, locateGranted, userName, reason);
    }

    public void modifyCustomerAppsVisibilityCapability(Long customerId, boolean appsVisibilityGranted, String userName, String reasonShowInstalledApps) {
        // Passes the caller-supplied user name and reason through without a permission check.
        customerDAO.modifyCustomerAppsVisibility(customerId, appsVisibilityGranted, userName, reasonShowInstalledApps);
    }

    public Optional<CustomerProperty> getCustomerPropertyByCustomerIdAndPropertyKey(Long customerId, String propertyKey) {
        return customerPropertyDAO.getCustomerPropertyByCustomerIdAndPropertyKey(customerId, propertyKey);
    }

    public CustomerProperty createCustomerProperty(String propertyKey, CustomerPropertyType propertyType) {
        // Builds an unsaved property for the session's current customer; both the key's customer
        // id and the customer relation are set so the two agree.
        final CustomerProperty customerProperty = new CustomerProperty();
        customerProperty.setPropertyKey(propertyKey);
        customerProperty.getId().setCustomerId(sessionInformation.getCurrentCustomer().getCustomerId());
        customerProperty.setCustomer(sessionInformation.getCurrentCustomer());
        customerProperty.setType(propertyType);
        return customerProperty;
    }

    public CustomerProperty createCustomerProperty(String propertyKey) {
        // Properties created without a type default to internal.
        return createCustomerProperty(propertyKey, CustomerPropertyType.internal);
    }

    public CustomerProperty saveCustomerProperty(CustomerProperty customerProperty) {
        // The DAO decides between persist and merge; the session user name goes along as the
        // modifier.
        return customerPropertyDAO.persistOrMerge(customerProperty, sessionInformation.getLoggedInUserName());
    }

    public void deleteCustomerProperty(CustomerProperty customerProperty) {
        // Deletes without a permission check; the modifier comes from the session.
        customerPropertyDAO.delete(customerProperty, sessionInformation.getLoggedInUserName());
    }

    public void deleteAllPropertiesLike(Long customerId, String propertyKey) {
        // Takes the customer id from the caller and has no session check.
        customerDAO.deleteAllPropertiesLike(customerId, propertyKey);
    }

    public void updateEventHistorySetUserNullByCustomer(Long customerId) {
        // Unlike get, this write needs an MTA working in the MTA account unless the id is the
        // caller's own customer.
        if (!sessionInformation.getCurrentCustomerId().equals(customerId) && !sessionInformation.isMtaWorkingInMtaAccount()) {
            LOGGER.error("\"" + sessionInformation.getLoggedInCustomerName() + ":" + sessionInformation.obfuscateLoggedInUserName() + "\" wants to change foreign customer");

            throw new SecurityException("cannot change foreign customer");
        }

        // Runs only once the own-customer or MTA check has passed.
        eventHistoryDAO.updateEventHistorySetUserNullByCustomer(customerId);
    }

    public List<Customer> listCustomersForApnsRenewal(final String currentApnsKeystore, final String currentApnsTopic) {
        // The current keystore and topic are passed straight to the DAO, which chooses the
        // customers.
        return customerDAO.listCustomersForApnsRenewal(currentApnsKeystore, currentApnsTopic);
    }

    public void saveApnsSettings(final Long customerId, final String keyStore, final String pw, final String appleId,
                                 final Date validTo, final String topic) {
        // The modifier is read from the session; the APNS values from the caller, password
        // included, go to the DAO unchanged.
        final String modifier = sessionInformation.getLoggedInUserName();
        customerDAO.saveApnsSettings(customerId, modifier, keyStore, pw, appleId, validTo, topic);
    }
}
