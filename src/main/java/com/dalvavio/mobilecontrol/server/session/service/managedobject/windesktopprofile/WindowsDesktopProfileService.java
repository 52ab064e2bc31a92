/*
 * Prepares and supplies Windows desktop profiles for the current session, combining
 * container-injected collaborators with the shared logic of AbstractProfileService. The three
 * setters fill fields held by the base class. create reads the session's current customer to
 * prefill a new profile, and getManagedObjectDAO hands the injected profile DAO back to the base
 * class.
 */
package com.dalvavio.mobilecontrol.server.session.service.managedobject.windesktopprofile;

import com.dalvavio.mobilecontrol.server.commons.customer.Customer;
import com.dalvavio.mobilecontrol.server.commons.customer.CustomerDAO;
import com.dalvavio.mobilecontrol.server.commons.interceptors.DebugMethodCallInterceptor;
import com.dalvavio.mobilecontrol.server.commons.interceptors.ServiceExceptionInterceptor;
import com.dalvavio.mobilecontrol.server.commons.managedobject.AbstractManagedObjectDAO;
import com.dalvavio.mobilecontrol.server.commons.managedobject.windesktopprofile.WindowsDesktopProfile;
import com.dalvavio.mobilecontrol.server.commons.managedobject.windesktopprofile.WindowsDesktopProfileDAO;
import com.dalvavio.mobilecontrol.server.session.SessionInformation;
import com.dalvavio.mobilecontrol.server.session.service.managedobject.AbstractProfileService;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

import javax.enterprise.context.Dependent;
import javax.inject.Inject;
import javax.interceptor.Interceptors;

/**
 * Dependent scope gives each injection point its own instance; business method calls pass through
 * the debug interceptor first, then the exception interceptor, in the listed order.
 */
@Dependent
@Interceptors(value = { DebugMethodCallInterceptor.class, ServiceExceptionInterceptor.class })
public class WindowsDesktopProfileService extends
        AbstractProfileService<WindowsDesktopProfile> implements
        Serializable {

    private static final long serialVersionUID = 2849625461295248518L;

    /**
     * Inject the profile DAO.
     *
     * @param winDesktopProfileDAO
     *            instance of windows desktop profile DAO
     */
    @Inject
    public void setProfileDAO(WindowsDesktopProfileDAO winDesktopProfileDAO) {
        // Sets the field that getManagedObjectDAO returns, so inherited DAO-backed operations
        // depend on this injection having happened.
        super.profileDAO = winDesktopProfileDAO;
    }

    @Inject
    public void setSessionInformation(SessionInformation sessionInformation) {
        this.sessionInformation = sessionInformation;
    }

    @Inject
    public void setCustomerDao(CustomerDAO customerDAO) {
        this.customerDAO = customerDAO;
    }

    public WindowsDesktopProfile create() {
        final Customer customer = sessionInformation.getCurrentCustomer();
        WindowsDesktopProfile windowsDesktopProfile = new WindowsDesktopProfile();
        windowsDesktopProfile.setCustomer(customer);

        // The owner doubles as the sole assigned customer; the profile is returned with version
        // "1" and is not saved through the DAO here.
        Set<Customer> customers = new HashSet<Customer>();
        customers.add(customer);
        windowsDesktopProfile.setAssignedCustomers(customers);
        windowsDesktopProfile.setVersion("1");

        return windowsDesktopProfile;
    }

    @Override
    public AbstractManagedObjectDAO<WindowsDesktopProfile> getManagedObjectDAO() {
        return profileDAO;
    }
}
