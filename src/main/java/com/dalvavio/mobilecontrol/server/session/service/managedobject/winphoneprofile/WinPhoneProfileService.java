/*
 * Prepares and supplies Windows phone profiles for the current session on top of
 * AbstractProfileService, using an injected profile DAO, session information and customer DAO. The
 * setters fill base-class fields. create prefills a new profile from the session's current
 * customer, getListOfSSPCustomerReferences queries customers through the customer DAO, and
 * getManagedObjectDAO returns the injected profile DAO to the base class.
 */
package com.dalvavio.mobilecontrol.server.session.service.managedobject.winphoneprofile;

import com.dalvavio.mobilecontrol.server.commons.customer.Customer;
import com.dalvavio.mobilecontrol.server.commons.customer.CustomerDAO;
import com.dalvavio.mobilecontrol.server.commons.interceptors.DebugMethodCallInterceptor;
import com.dalvavio.mobilecontrol.server.commons.interceptors.ServiceExceptionInterceptor;
import com.dalvavio.mobilecontrol.server.commons.managedobject.AbstractManagedObjectDAO;
import com.dalvavio.mobilecontrol.server.commons.managedobject.winphoneprofile.WindowsPhoneProfile;
import com.dalvavio.mobilecontrol.server.commons.managedobject.winphoneprofile.WindowsPhoneProfileDAO;
import com.dalvavio.mobilecontrol.server.session.SessionInformation;
import com.dalvavio.mobilecontrol.server.session.service.managedobject.AbstractProfileService;

import java.io.Serializable;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.enterprise.context.Dependent;
import javax.inject.Inject;
import javax.interceptor.Interceptors;

/**
 * Each injection point gets its own instance; calls run through the debug interceptor before the
 * exception interceptor.
 */
@Dependent
@Interceptors(value = {DebugMethodCallInterceptor.class, ServiceExceptionInterceptor.class})
public class WinPhoneProfileService extends AbstractProfileService<WindowsPhoneProfile> implements Serializable {

    private static final long serialVersionUID = 7039207189687919961L;

    @Inject
    public void setProfileDAO(WindowsPhoneProfileDAO windowsPhoneProfileDAO) {
        this.profileDAO = windowsPhoneProfileDAO;
    }

    @Inject
    public void setSessionInformation(SessionInformation sessionInformation) {
        this.sessionInformation = sessionInformation;
    }

    @Inject
    public void setCustomerDao(CustomerDAO customerDAO) {
        this.customerDAO = customerDAO;
    }

    public WindowsPhoneProfile create() {
        final Customer customer = sessionInformation.getCurrentCustomer();
        WindowsPhoneProfile windowsPhoneProfile = new WindowsPhoneProfile();
        windowsPhoneProfile.setCustomer(customer);

        // A one-element set makes the owning customer also the only assigned customer; with no
        // current customer, the owner and the set entry would both be null.
        Set<Customer> customers = new HashSet<Customer>();
        customers.add(customer);
        windowsPhoneProfile.setAssignedCustomers(customers);
        windowsPhoneProfile.setVersion("1");
        return windowsPhoneProfile;
    }

    public List<Customer> getListOfSSPCustomerReferences(WindowsPhoneProfile windowsPhoneProfile) {
        // Delegates entirely to the customer DAO, so it throws a NullPointerException if
        // setCustomerDao was never called.
        return (customerDAO.listBySspReferenced(windowsPhoneProfile));
    }

    @Override
    public AbstractManagedObjectDAO<WindowsPhoneProfile> getManagedObjectDAO() {
        return profileDAO;
    }
}
