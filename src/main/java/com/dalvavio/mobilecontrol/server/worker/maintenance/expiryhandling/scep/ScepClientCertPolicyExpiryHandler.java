/*
 * Handles SCEP client certificate renewal for device properties that come from applied policies.
 * getDeviceProperties runs the policy-specific DAO query. getExpirationInfos reads the policy id
 * from the second ';'-separated part of the property key as a number and hands it to the base
 * createExpirationInfos. The window, the durations and the reinstall on expiry come from
 * AbstractScepClientCertExpiryHandler.
 */
package com.dalvavio.mobilecontrol.server.worker.maintenance.expiryhandling.scep;

import com.dalvavio.mobilecontrol.server.commons.customer.Customer;
import com.dalvavio.mobilecontrol.server.commons.device.DevicePropertyAndDurationDto;
import com.dalvavio.mobilecontrol.server.commons.interceptors.DebugMethodCallInterceptor;
import com.dalvavio.mobilecontrol.server.commons.maintenance.expiryhandling.CustomerDependentObjectExpiryHandler;

import java.util.List;
import java.util.Set;

import javax.ejb.Singleton;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.enterprise.context.ApplicationScoped;
import javax.interceptor.Interceptors;

import org.jboss.logging.Logger;

/**
 * The SCEP client Cert Expiry Handler for device properties that are
 * the result of applied policies.
 */
@Singleton
@Interceptors(DebugMethodCallInterceptor.class)
@ApplicationScoped
@TransactionAttribute(value = TransactionAttributeType.NOT_SUPPORTED)
public class ScepClientCertPolicyExpiryHandler extends AbstractScepClientCertExpiryHandler implements CustomerDependentObjectExpiryHandler<DevicePropertyAndDurationDto> {

    private static final long serialVersionUID = 470281080331873762L;

    private final static org.jboss.logging.Logger LOGGER = org.jboss.logging.Logger.getLogger(ScepClientCertPolicyExpiryHandler.class);

    @Override
    List<DevicePropertyAndDurationDto> getDeviceProperties(Long customerId, Long startDate, Long endDate) {
        // The customer id and the epoch-millisecond window come straight from the base
        // getSignificantObjects.
        return deviceDAO.listDevicePropertiesForScepRenewalPolicy(customerId, startDate, endDate);
    }

    @Override
    public Set<ExpirationInfo> getExpirationInfos(final DevicePropertyAndDurationDto devicePropertyDto, Customer customer) {

        // the policy id is the second ';'-separated part of the property key
        String profileIdAsString = devicePropertyDto.getDeviceProperty().getPropertyKey().split(";")[1];
        // The key must contain at least one ';' and a numeric second part. For example,
        // "scep;42;x" gives "42" and then 42L, while a non-numeric part throws
        // NumberFormatException.
        Long profileId = Long.valueOf(profileIdAsString);
        // The resulting set always has one entry carrying this policy id, which handleExpiration
        // later reinstalls.
        return createExpirationInfos(devicePropertyDto, customer, profileId);
    }

    @Override
    org.jboss.logging.Logger getLogger() {
        return LOGGER;
    }

    /**
     * Returns a fixed simple class name rather than deriving it through reflection.
     */
    public String getClassName() {
        return "ScepClientCertPolicyExpiryHandler";
    }
}
