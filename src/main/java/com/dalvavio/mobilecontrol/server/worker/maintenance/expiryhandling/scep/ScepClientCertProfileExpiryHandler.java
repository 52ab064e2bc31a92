/*
 * Handles SCEP client certificate renewal for device properties that come from installed generic
 * profiles. getDeviceProperties runs the profile-specific DAO query. getExpirationInfos reads a
 * textual profile identifier from the property key and resolves it to a managed object id through
 * genericProfileDAO, scoped to the customer. Only when that lookup finds an id does it call the
 * base createExpirationInfos. The base class handles the window, the durations and the reinstall
 * on expiry.
 */
package com.dalvavio.mobilecontrol.server.worker.maintenance.expiryhandling.scep;

import com.dalvavio.mobilecontrol.server.commons.customer.Customer;
import com.dalvavio.mobilecontrol.server.commons.device.DevicePropertyAndDurationDto;
import com.dalvavio.mobilecontrol.server.commons.interceptors.DebugMethodCallInterceptor;
import com.dalvavio.mobilecontrol.server.commons.maintenance.expiryhandling.CustomerDependentObjectExpiryHandler;
import com.dalvavio.mobilecontrol.server.commons.managedobject.GenericProfileDAO;

import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import javax.ejb.Singleton;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.enterprise.context.ApplicationScoped;
import javax.inject.Inject;
import javax.interceptor.Interceptors;

import org.jboss.logging.Logger;

/**
 * The SCEP client Cert Expiry Handler for device properties that are
 * the result of installed generic profiles.
 */
@Singleton
@Interceptors(DebugMethodCallInterceptor.class)
@ApplicationScoped
@TransactionAttribute(value = TransactionAttributeType.NOT_SUPPORTED)
public class ScepClientCertProfileExpiryHandler extends AbstractScepClientCertExpiryHandler implements CustomerDependentObjectExpiryHandler<DevicePropertyAndDurationDto> {

    private static final long serialVersionUID = 1304362165667778240L;

    private final static org.jboss.logging.Logger LOGGER = org.jboss.logging.Logger.getLogger(ScepClientCertProfileExpiryHandler.class);

    @Inject
    private GenericProfileDAO genericProfileDAO;

    @Override
    List<DevicePropertyAndDurationDto> getDeviceProperties(Long customerId, Long startDate, Long endDate) {
        // The customer id and the epoch-millisecond window come straight from the base
        // getSignificantObjects.
        return deviceDAO.listDevicePropertiesForScepRenewalProfile(customerId, startDate, endDate);
    }

    @Override
    public Set<ExpirationInfo> getExpirationInfos(DevicePropertyAndDurationDto devicePropertyDto, Customer customer) {

        // Starts empty, and stays that way when no profile matches the identifier.
        Set<ExpirationInfo> expirationInfos = new HashSet<>();

        // the profile identifier is the second ';'-separated part of the property key
        String profileIdentifier = devicePropertyDto.getDeviceProperty().getPropertyKey().split(";")[1];
        // Here the second key part is an identifier string, not a number. For example,
        // "scep;wifi-profile" looks up "wifi-profile" among this customer's generic profiles.
        Optional<Long> profileId = genericProfileDAO.getManagedObjectIdByProfileIdentifier(customer.getCustomerId(), profileIdentifier);

        // If no profile with that identifier exists for the customer, no expiration info is
        // produced, so this property never triggers a reinstall.
        if (profileId.isPresent()) {
            expirationInfos = createExpirationInfos(devicePropertyDto, customer,
                    profileId.get()
            );
        }

        return expirationInfos;
    }

    @Override
    org.jboss.logging.Logger getLogger() {
        return LOGGER;
    }

    /**
     * Returns a fixed simple class name rather than deriving it through reflection.
     */
    public String getClassName() {
        return "ScepClientCertProfileExpiryHandler";
    }
}
