/*
 * Exposes Apple DEP device operations for the session's current customer. Each method takes the
 * customer id, customer or logged-in user name from the injected SessionInformation and passes it
 * to either the device DAO or the synchronization service. Methods that change data or start a
 * sync are also wrapped by CentralExportWriteLockInterceptor, in addition to the class-level debug
 * and exception interceptors. findBySerialNumber differs from the rest: it takes the customer id
 * from its caller rather than from the session.
 */
package com.dalvavio.mobilecontrol.server.session.service.appledep;

import com.dalvavio.mobilecontrol.server.commons.appledep.AppleDepDevice;
import com.dalvavio.mobilecontrol.server.commons.appledep.AppleDepDeviceDAO;
import com.dalvavio.mobilecontrol.server.commons.appledep.AppleDepDeviceSynchronizationService;
import com.dalvavio.mobilecontrol.server.commons.interceptors.DebugMethodCallInterceptor;
import com.dalvavio.mobilecontrol.server.commons.interceptors.ServiceExceptionInterceptor;
import com.dalvavio.mobilecontrol.server.session.SessionInformation;
import com.dalvavio.mobilecontrol.server.session.service.centralexport.CentralExportWriteLockInterceptor;

import java.io.Serializable;
import java.util.List;

import javax.enterprise.context.Dependent;
import javax.inject.Inject;
import javax.interceptor.Interceptors;

@Dependent
@Interceptors({DebugMethodCallInterceptor.class, ServiceExceptionInterceptor.class})
public class AppleDepDeviceService implements Serializable {

    private static final long serialVersionUID = -6565177736825930790L;

    @Inject
    private SessionInformation sessionInformation;

    @Inject
    private AppleDepDeviceSynchronizationService appleDepDeviceSynchronizationService;

    @Inject
    private AppleDepDeviceDAO appleDepDeviceGateway;

    // Returns only the devices of the session's current customer.
    public List<AppleDepDevice> list() {
        return appleDepDeviceGateway.list(sessionInformation.getCurrentCustomerId());
    }

    // The serial number list is passed through unchanged, together with the current customer id
    // and the logged-in user name.
    @Interceptors(CentralExportWriteLockInterceptor.class)
    public void assignProfileToDevices(String selectedProfileToAssign, List<String> serialNumbersOfSucceededDevices) {
        appleDepDeviceGateway.assignProfileToDevices(
                selectedProfileToAssign,
                serialNumbersOfSucceededDevices,
                sessionInformation.getCurrentCustomerId(),
                sessionInformation.getLoggedInUserName());
    }

    // Same parameters as the assignment path, minus a profile, so the DAO unassigns whatever
    // profile each listed device has for this customer.
    @Interceptors(CentralExportWriteLockInterceptor.class)
    public void removeProfileFromDevices(List<String> serialNumbersOfSucceededDevices) {
        appleDepDeviceGateway.removeProfileFromDevices(
                serialNumbersOfSucceededDevices,
                sessionInformation.getCurrentCustomerId(),
                sessionInformation.getLoggedInUserName());
    }

    // Hands the whole session customer to the synchronization service, not just its id.
    @Interceptors(CentralExportWriteLockInterceptor.class)
    public void setLastSyncTimestamp() {
        appleDepDeviceSynchronizationService.setLastSyncTimestamp(sessionInformation.getCurrentCustomer());
    }

    // Runs under the write lock interceptor, like the other changing calls; the service receives
    // the current customer entity.
    @Interceptors(CentralExportWriteLockInterceptor.class)
    public void synchronizeAppleDepDevicesForCustomerAsync() {
        appleDepDeviceSynchronizationService.synchronizeAppleDepDevicesForCustomerAsync(sessionInformation.getCurrentCustomer());
    }

    // Has no session check, so the caller decides which customer's device is looked up.
    public AppleDepDevice findBySerialNumber(String requestSerialNumber, Long customerId){
        return appleDepDeviceGateway.findBySerialNumberAndCustomerId(requestSerialNumber, customerId);
    }

}
