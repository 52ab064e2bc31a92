/*
 * Wraps DeviceGroupDAO so that every persistence call gets its context from the injected
 * SessionInformation. Most methods read the current customer id from the session and forward it
 * with the caller's arguments. The delete paths also pass the logged-in user name, while save
 * takes the user name from its caller. create builds an unsaved group tied to the current
 * customer, which a caller can later hand to save. The service keeps no state of its own, so every
 * call reads the session again.
 */
package com.dalvavio.mobilecontrol.server.session.service.devicegroup;

import com.dalvavio.mobilecontrol.server.commons.customer.Customer;
import com.dalvavio.mobilecontrol.server.commons.devicegroup.DeviceGroup;
import com.dalvavio.mobilecontrol.server.commons.devicegroup.DeviceGroupDAO;
import com.dalvavio.mobilecontrol.server.commons.exception.ConcurrentModificationException;
import com.dalvavio.mobilecontrol.server.commons.exception.ObjectNotFoundException;
import com.dalvavio.mobilecontrol.server.commons.exception.OperationFailedException;
import com.dalvavio.mobilecontrol.server.commons.exception.PersistenceOperationException;
import com.dalvavio.mobilecontrol.server.commons.interceptors.DebugMethodCallInterceptor;
import com.dalvavio.mobilecontrol.server.commons.interceptors.ServiceExceptionInterceptor;
import com.dalvavio.mobilecontrol.server.session.SessionInformation;

import java.io.Serializable;
import java.util.List;

import javax.enterprise.context.Dependent;
import javax.inject.Inject;
import javax.interceptor.Interceptors;

/**
 * The Service Class for backend service requests regarding device groups
 *
 */
@Dependent
@Interceptors({ DebugMethodCallInterceptor.class, ServiceExceptionInterceptor.class })
public class DeviceGroupService implements Serializable {

    /** serial version UID */
    private static final long serialVersionUID = -69717504682104252L;

    /**
     * The sessionInformation
     */
    @Inject
    private SessionInformation sessionInformation;

    /**
     * The DeviceGroupDAO
     */
    @Inject
    private DeviceGroupDAO deviceGroupDAO;

    // The customer id is read from the session on each call, so the result follows whichever
    // customer the session currently points to.
    public List<DeviceGroup> listDeviceGroups() {
        return this.deviceGroupDAO.list(sessionInformation.getCurrentCustomerId());
    }

    /**
     * Creates a new non persistent device group with the current customer
     *
     * @return a new non persistent device group with the current customer
     */
    public DeviceGroup create() {
        DeviceGroup deviceGroup = new DeviceGroup();
        // Binds the group to the session's customer object rather than to an id.
        deviceGroup.setCustomer(sessionInformation.getCurrentCustomer());
        // Auto-enrollment starts switched off, so a caller must turn it on before saving if it is
        // wanted.
        deviceGroup.setAutoEnrollmentEnabled(false);

        return deviceGroup;
    }

    // The id and the current customer id go to the DAO together; withCustomerProperties and
    // collectionsToFetch pass through unchanged, and an empty array is passed when no collections
    // are given.
    public DeviceGroup get(Long id, boolean withCustomerProperties, Object... collectionsToFetch) {
        return deviceGroupDAO.find(id, sessionInformation.getCurrentCustomerId(), withCustomerProperties,
                collectionsToFetch);
    }

    public DeviceGroup getByName(String name) {
        return deviceGroupDAO.getDeviceGroupByName(sessionInformation.getCurrentCustomerId(), name);
    }

    /**
     * Delete the passed device group
     *
     * @param deviceGroup
     *            the device group to delete
     * @throws OperationFailedException
     *             if the operation failed
     */
    public void delete(DeviceGroup deviceGroup) throws OperationFailedException {
        // Unlike the lookups, no customer id is passed here; only the group and the logged-in user
        // name reach the DAO.
        deviceGroupDAO.delete(deviceGroup, sessionInformation.getLoggedInUserName());
    }

    public List<Customer> getListOfDepCustomerReferences(DeviceGroup deviceGroup) {
        return this.deviceGroupDAO.getListOfDepCustomerReferences(deviceGroup);
    }

    // Delegates to the DAO's getListOfAndroidAutoEnrollmentSettingsReferences without any session
    // data.
    public List<Customer> getListOfAndroidAutoEnrollmentCustomerReferences(DeviceGroup deviceGroup) {
        return this.deviceGroupDAO.getListOfAndroidAutoEnrollmentSettingsReferences(deviceGroup);
    }

    /**
     * Save a device group.
     */
    public void save(DeviceGroup deviceGroupDataObject, String currentUserName) {
        // The user name comes from the caller, not from the session as it does in delete.
        this.deviceGroupDAO.save(deviceGroupDataObject, currentUserName);
    }

    // One criteria set id is applied to all listed group ids together with the current customer
    // id; the corporate variant below follows the same pattern with the DAO's corporate method.
    public void changeEmployeeComplianceCriteriaSetForDeviceGroups(List<Long> deviceGroupIds,
            Long complianceCriteraSetId) {
        deviceGroupDAO.changeEmployeeComplianceCriteraSet(deviceGroupIds, complianceCriteraSetId,
                sessionInformation.getCurrentCustomerId());
    }

    public void changeCorporateComplianceCriteriaSetForDeviceGroups(List<Long> deviceGroupIds,
            Long complianceCriteraSetId) {
        deviceGroupDAO.changeCorporateComplianceCriteraSet(deviceGroupIds, complianceCriteraSetId,
                sessionInformation.getCurrentCustomerId());
    }
    
	public List<DeviceGroup> listDeviceGroupsByInstallProfileIdentifier(String profileIdentifier) {
		return deviceGroupDAO.listDeviceGroupsByInstallProfileIdentifier(profileIdentifier, sessionInformation.getCurrentCustomerId());
	}

	// Hands the old group and the target group id to the DAO's delete-with-move call, taking both
	// the customer id and the user name from the session; the four checked exceptions propagate
	// from the DAO unchanged.
	public void deleteDeviceGroupWithMovingDevicesToOtherDeviceGroup(DeviceGroup oldDeviceGroup, Long newDeviceGroupId) throws PersistenceOperationException, ConcurrentModificationException, ObjectNotFoundException, OperationFailedException {
		this.deviceGroupDAO.deleteWithMovingToOtherDeviceGroup(oldDeviceGroup, newDeviceGroupId, sessionInformation.getCurrentCustomerId(), sessionInformation.getLoggedInUserName());		
	}

}
