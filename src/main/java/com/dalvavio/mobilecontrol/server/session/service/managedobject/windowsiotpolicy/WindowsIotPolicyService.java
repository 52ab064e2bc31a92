/*
 * Builds new Windows IoT policy objects for the session's current customer and exposes the
 * injected policy DAO to the base class through getManagedObjectDAO. Session information, policy
 * DAO and customer DAO all arrive by setter injection into fields this class does not declare
 * itself, so they must be injected before create or getManagedObjectDAO is called.
 */
package com.dalvavio.mobilecontrol.server.session.service.managedobject.windowsiotpolicy;

import com.dalvavio.mobilecontrol.server.commons.customer.Customer;
import com.dalvavio.mobilecontrol.server.commons.customer.CustomerDAO;
import com.dalvavio.mobilecontrol.server.commons.interceptors.DebugMethodCallInterceptor;
import com.dalvavio.mobilecontrol.server.commons.interceptors.ServiceExceptionInterceptor;
import com.dalvavio.mobilecontrol.server.commons.managedobject.AbstractManagedObjectDAO;
import com.dalvavio.mobilecontrol.server.commons.managedobject.windowsiotpolicy.WindowsIotPolicy;
import com.dalvavio.mobilecontrol.server.commons.managedobject.windowsiotpolicy.WindowsIotPolicyDAO;
import com.dalvavio.mobilecontrol.server.session.SessionInformation;
import com.dalvavio.mobilecontrol.server.session.service.managedobject.AbstractProfileService;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

import javax.enterprise.context.Dependent;
import javax.inject.Inject;
import javax.interceptor.Interceptors;

@Dependent
@Interceptors({ DebugMethodCallInterceptor.class, ServiceExceptionInterceptor.class })

public class WindowsIotPolicyService extends AbstractProfileService< WindowsIotPolicy > implements Serializable{

    private static final long serialVersionUID = -519487134007679592L;

    @Inject
    public void setSessionInformation(SessionInformation sessionInformation){
        this.sessionInformation = sessionInformation;
    }

    @Inject
    public void setPolicyDAO(WindowsIotPolicyDAO winIotPolicyDAO ) {
        profileDAO = winIotPolicyDAO;
    }

    // customerDAO is only stored here; no method in this class reads it.
    @Inject
    public void setCustomerDao(CustomerDAO customerDAO) {
        this.customerDAO = customerDAO;
    }

	// Builds the policy in memory only; the session customer becomes owner and the only assigned
	// customer, and unlike the Android variant no identifier is set.
	public WindowsIotPolicy create() {

    	Customer customer = sessionInformation.getCurrentCustomer();

    	WindowsIotPolicy  windowsIotPolicy = new WindowsIotPolicy();

    	windowsIotPolicy.setCustomer(customer);

    	//set current customer as assigned
    	Set<Customer> assignedCustomers = new HashSet<Customer>();
    	assignedCustomers.add(customer);

    	windowsIotPolicy.setAssignedCustomers(assignedCustomers);

    	return windowsIotPolicy;
	}

    // Returns whatever setPolicyDAO stored, or null if injection has not happened yet.
    @Override
    public AbstractManagedObjectDAO<WindowsIotPolicy> getManagedObjectDAO() {
        return profileDAO;
    }

}
