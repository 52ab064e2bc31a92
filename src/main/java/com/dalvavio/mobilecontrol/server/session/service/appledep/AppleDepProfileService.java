/*
 * Manages Apple DEP enrollment profiles. Most per-profile methods compare the session's current
 * customer id with the profile's customer id before calling the DAO, and throw SecurityException
 * when they differ. updateAnchorCertsOfAllServerProfiles runs only for an MTA working in the MTA
 * account. For each customer that has a DEP server token, it authenticates against DEP, redefines
 * every stored profile with the new anchor certificates and the current device assignments, then
 * stores the UUID that DEP returns, moving the customer's default-profile properties along with
 * it. Per-customer failures are logged and recorded rather than rethrown, so one customer's
 * failure does not stop the others.
 */
package com.dalvavio.mobilecontrol.server.session.service.appledep;

import com.dalvavio.mobilecontrol.server.commons.appledep.AppleDepAuthenticationService;
import com.dalvavio.mobilecontrol.server.commons.appledep.AppleDepDevice;
import com.dalvavio.mobilecontrol.server.commons.appledep.AppleDepProfile;
import com.dalvavio.mobilecontrol.server.commons.appledep.AppleDepProfileDAO;
import com.dalvavio.mobilecontrol.server.commons.appledep.AppleDepWebserviceInterface;
import com.dalvavio.mobilecontrol.server.commons.appledep.AuthDTO;
import com.dalvavio.mobilecontrol.server.commons.appledep.json.entity.DepProfile;
import com.dalvavio.mobilecontrol.server.commons.appledep.json.response.DefineAndAssignProfileResponse;
import com.dalvavio.mobilecontrol.server.commons.customer.Customer;
import com.dalvavio.mobilecontrol.server.commons.customer.CustomerDAO;
import com.dalvavio.mobilecontrol.server.commons.interceptors.DebugMethodCallInterceptor;
import com.dalvavio.mobilecontrol.server.commons.interceptors.ServiceExceptionInterceptor;
import com.dalvavio.mobilecontrol.server.commons.tools.JSONTools;
import com.dalvavio.mobilecontrol.server.session.SessionInformation;
import com.dalvavio.mobilecontrol.server.session.service.centralexport.CentralExportWriteLockInterceptor;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.enterprise.context.Dependent;
import javax.inject.Inject;
import javax.interceptor.Interceptors;

import org.apache.commons.lang3.StringUtils;
import org.jboss.logging.Logger;

@Dependent
@Interceptors({DebugMethodCallInterceptor.class, ServiceExceptionInterceptor.class})
public class AppleDepProfileService implements Serializable {

    private static final long serialVersionUID = -7992714049109680110L;

    private static final Logger LOGGER = Logger.getLogger(AppleDepProfileService.class);

    @Inject
    private AppleDepProfileDAO appleDepProfileGateway;

    @Inject
    private CustomerDAO customerDAO;

    @Inject
    private SessionInformation sessionInformation;

    @Inject
    private AppleDepWebserviceInterface webInterface;

    @Inject
    private AppleDepAuthenticationService authService;

    // Scoped to the session customer; listByCustomer is the variant that takes an explicit
    // customer id.
    public List<AppleDepProfile> list() {
        return appleDepProfileGateway.list(sessionInformation.getCurrentCustomerId());
    }

    // Expects the profile to carry its customer. The count is only returned when that customer is
    // the session's current one.
    public long countAssignedDevices(AppleDepProfile profile) {
        if (sessionInformation.getCurrentCustomerId().equals(profile.getCustomer().getCustomerId())) {
            // Counts by profile UUID, so the UUID must match the one stored for the device
            // assignments.
            return appleDepProfileGateway.countDevices(profile.getProfileUUID()).longValue();

        } else {
            throw new SecurityException("trying to cound apple dep profile's devices of different customer");
        }

    }

    // Deletion is only allowed for profiles owned by the current customer; the DAO also receives
    // the logged-in user name.
    @Interceptors(CentralExportWriteLockInterceptor.class)
    public void delete(AppleDepProfile profile) {
        if (sessionInformation.getCurrentCustomerId().equals(profile.getCustomer().getCustomerId())) {
            appleDepProfileGateway.delete(profile, sessionInformation.getLoggedInUserName());
        } else {
            throw new SecurityException("trying to delete apple dep profile of different customer");
        }
    }

    // Applies the same ownership check as delete before handing the profile and user name to the
    // DAO.
    @Interceptors(CentralExportWriteLockInterceptor.class)
    public void save(AppleDepProfile profile) {
        if (sessionInformation.getCurrentCustomerId().equals(profile.getCustomer().getCustomerId())) {
            appleDepProfileGateway.save(profile, sessionInformation.getLoggedInUserName());
        } else {
            throw new SecurityException("trying to save apple dep profile of different customer");
        }
    }

    // Also guarded by ownership; returns the DAO's set of devices currently assigned to the
    // profile.
    public Set<AppleDepDevice> getAssignedDevices(AppleDepProfile profile) {
        if (sessionInformation.getCurrentCustomerId().equals(profile.getCustomer().getCustomerId())) {
            return appleDepProfileGateway.getAssignedDevices(profile);
        } else {
            throw new SecurityException("trying to save apple dep profile of different customer");
        }

    }

    @Interceptors(CentralExportWriteLockInterceptor.class)
    public boolean updateAnchorCertsOfAllServerProfiles(List<String> anchorCerts) {

        // Stays false only if every customer authenticated and finished without an exception. It
        // is inverted on return, so true means full success, including when no customer has a
        // token.
        boolean errorOccured = false;
        // This is the only method here that touches other customers, hence the stricter MTA-in-MTA
        // check instead of the ownership comparison.
        if (sessionInformation.isMtaWorkingInMtaAccount()) {
            // Customers are selected by the presence of the server token property, not by having
            // profiles.
            List<Customer> customers = customerDAO.listAllWherePropertyKeyExists("apple.dep.serverToken");
            for (Customer customer : customers) {
                Long customerId = customer.getCustomerId();
                // The default-profile UUIDs are read before any profile is redefined, so they can
                // be matched against the old UUIDs below.
                String defaultPropertyValue = customerDAO.getCustomerPropertyValue(customerId, "apple.dep.defaultProfile");
                String defaultMacOsPropertyValue = customerDAO.getCustomerPropertyValue(customerId, "apple.dep.defaultMacOsProfile");

                try {
                    AuthDTO authDTO = authService.authenticate(authService.getServerTokenFromCustomer(customer.getCustomerId()));
                    // When terms must be accepted, an event is fired. The condition below then
                    // fails, so the customer is skipped and counted as an error.
                    if (authDTO.isHasToAcceptTerms()) {
                        authService.fireEventForAcceptingTermsOfUse(customer.getCustomerId());
                    }

                    if (authDTO.isValid() && !authDTO.isExpired() && !authDTO.isHasToAcceptTerms()) {
                        for (AppleDepProfile depProfile : appleDepProfileGateway.list(customerId)) {
                            DepProfile json = depProfile.toJson();
                            json.setAnchorCerts(anchorCerts);
                            // The device list is reset and rebuilt from the stored assignments, so
                            // devices from the profile's saved JSON are not reused.
                            json.setDevices(new ArrayList<>());
                            appleDepProfileGateway.getAssignedDevices(depProfile).forEach(entity -> {
                                json.addDeviceSerialNumber(entity.getSerialNumber());
                            });

                            // Defining the profile again yields a new UUID in the response. Every
                            // later step uses that UUID instead of the old one.
                            DefineAndAssignProfileResponse response = webInterface.defineProfile(authDTO, json);

                            // set new UID if profile was default profile
                            if (StringUtils.isNotEmpty(defaultPropertyValue) && defaultPropertyValue.equals(depProfile.getProfileUUID())) {
                                // Example: if the default property is "A" and the profile's old
                                // UUID is "A", the response UUID "B" replaces it. This comparison
                                // must therefore happen before the UUID is overwritten below.
                                customerDAO.insertOrUpdateCustomerProperty(
                                        customerId,
                                        "apple.dep.defaultProfile",
                                        response.getProfileUUID(),
                                        sessionInformation.getLoggedInUserName());

                            }

                            // set new UID if profile was default macOS profile
                            if (StringUtils.isNotEmpty(defaultMacOsPropertyValue) && defaultMacOsPropertyValue.equals(depProfile.getProfileUUID())) {
                                customerDAO.insertOrUpdateCustomerProperty(
                                        customerId,
                                        "apple.dep.defaultMacOsProfile",
                                        response.getProfileUUID(),
                                        sessionInformation.getLoggedInUserName());
                            }

                            // Overwriting the UUID and stored JSON keeps the local profile in step
                            // with what DEP now holds.
                            depProfile.setProfileUUID(response.getProfileUUID());
                            depProfile.setJson(JSONTools.toJsonStringB64(json));

                            appleDepProfileGateway.save(depProfile, sessionInformation.getLoggedInUserName());
                            // Logs once per profile, not once per customer.
                            LOGGER.info("updated DEP profiles new anchor certificates of " + customer);
                        }
                    } else {
                        // DEP token authentication failed
                        errorOccured = true;
                        LOGGER.warn("DEP authentication failed for " + customer);
                    }
                } catch (Exception e) {
                    // An exception ends this customer's loop. Profiles saved before the failure
                    // stay saved, and the remaining ones for that customer are skipped.
                    errorOccured = true;
                    LOGGER.error("could not update DEP profiles new anchor certificates of " + customer, e);
                }

            }
        } else {
            throw new SecurityException("trying to update apple dep profiles of all customers as non MTA");
        }

        return !errorOccured;
    }

    // An MTA account may list any customer's profiles. Any other session may only list its own
    // customer; a null id therefore fails the check.
    public List<AppleDepProfile> listByCustomer(Long customerId) {
        if (!sessionInformation.isMtaAccount() && !sessionInformation.getCurrentCustomerId().equals(customerId)) {
            throw new SecurityException("non mta tries to list dep profiles of customerid " + customerId);
        }
        return appleDepProfileGateway.listByCustomer(customerId);
    }
}
