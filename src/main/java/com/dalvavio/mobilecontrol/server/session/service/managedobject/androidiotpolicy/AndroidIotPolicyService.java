/*
 * Creates Android IoT policy objects for the customer held in the session and runs policy-specific
 * queries through one injected DAO. That DAO is stored both in the inherited profileDAO, which
 * getManagedObjectDAO hands to the base class, and in a typed field used for the queries here.
 * Both setters must be injected before the other methods run, since those read sessionInformation
 * or the DAO.
 */
package com.dalvavio.mobilecontrol.server.session.service.managedobject.androidiotpolicy;

import com.dalvavio.mobilecontrol.server.commons.customer.Customer;
import com.dalvavio.mobilecontrol.server.commons.device.installedprofile.InstalledProfile;
import com.dalvavio.mobilecontrol.server.commons.exception.NonUniqueException;
import com.dalvavio.mobilecontrol.server.commons.exception.ObjectNotFoundException;
import com.dalvavio.mobilecontrol.server.commons.exception.PersistenceOperationException;
import com.dalvavio.mobilecontrol.server.commons.interceptors.DebugMethodCallInterceptor;
import com.dalvavio.mobilecontrol.server.commons.interceptors.ServiceExceptionInterceptor;
import com.dalvavio.mobilecontrol.server.commons.managedobject.AbstractManagedObjectDAO;
import com.dalvavio.mobilecontrol.server.commons.managedobject.ManagedObject_;
import com.dalvavio.mobilecontrol.server.commons.managedobject.androidiotpolicy.AndroidIotPolicy;
import com.dalvavio.mobilecontrol.server.commons.managedobject.androidiotpolicy.AndroidIotPolicyDAO;
import com.dalvavio.mobilecontrol.server.session.SessionInformation;
import com.dalvavio.mobilecontrol.server.session.service.managedobject.AbstractProfileService;

import java.io.Serializable;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import javax.enterprise.context.Dependent;
import javax.inject.Inject;
import javax.interceptor.Interceptors;

@Dependent
@Interceptors({ DebugMethodCallInterceptor.class,      ServiceExceptionInterceptor.class })

public class AndroidIotPolicyService  extends AbstractProfileService<AndroidIotPolicy> implements Serializable{

    private static final long serialVersionUID = 7039207189687919961L;
    private AndroidIotPolicyDAO androidIotPolicyDAO;

    @Inject
    public void setSessionInformation(SessionInformation sessionInformation){
        this.sessionInformation = sessionInformation;
    }

    // Assigns the one injected DAO to both fields; dropping either assignment leaves base-class
    // operations or this class's queries with a null DAO.
    @Inject
    public void setProfileGateway(AndroidIotPolicyDAO policyGateway){
        profileDAO = policyGateway;
        androidIotPolicyDAO = policyGateway;
    }

    // Builds the policy in memory without persisting it: the session customer becomes both owner
    // and sole assigned customer, and a random UUID string becomes its identifier.
    public AndroidIotPolicy create(){
    	Customer customer = sessionInformation.getCurrentCustomer();

    	AndroidIotPolicy  policy = new AndroidIotPolicy();

    	policy.setCustomer(customer);

    	Set<Customer> assignedCustomers = new HashSet<Customer>();
    	assignedCustomers.add(customer);

      	policy.setAssignedCustomers(assignedCustomers);

    	//random guid as identifier
    	String identifier = UUID.randomUUID().toString();
    	policy.setAndroidIotPolicyIdentifier(identifier);

    	return policy;
    }

    // Scopes the lookup to the session's current customer id and passes three ManagedObject_
    // metamodel attributes: properties, assigned objects and assigned customers.
    public AndroidIotPolicy getWithCustomerObjectsMdmfileTaskbundle(Long objectId) throws ObjectNotFoundException, PersistenceOperationException, NonUniqueException {
		return  androidIotPolicyDAO.getByManagedObjectIdAndCustomerIdInAssignedCustomers(objectId, sessionInformation.getCurrentCustomerId(),true,true,ManagedObject_.managedObjectProperties,ManagedObject_.assignedObjects,ManagedObject_.assignedCustomers);
	}

	// Queries by the policy's identifier and its owning customer's id, not the session customer; a
	// policy without a customer throws NullPointerException here.
	public List<Long> getListOfIDevicesForManagedObject(AndroidIotPolicy policy) {
		return androidIotPolicyDAO.listDeviceIdsByIdentifierAndCustomerId(policy.getAndroidIotPolicyIdentifier(), policy.getCustomer().getCustomerId());
	}

	// Uses the same identifier and owning-customer pairing as the device id lookup above.
	public InstalledProfile getInstalledPolicyByIdentifier(AndroidIotPolicy policy) {
		return androidIotPolicyDAO.getInstalledProfileByIdentifier(policy.getAndroidIotPolicyIdentifier(), policy.getCustomer().getCustomerId());
	}

    @Override
    public AbstractManagedObjectDAO<AndroidIotPolicy> getManagedObjectDAO() {
        return profileDAO;
    }

}
