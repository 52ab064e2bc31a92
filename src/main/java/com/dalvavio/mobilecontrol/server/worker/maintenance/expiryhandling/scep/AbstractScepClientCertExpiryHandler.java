/*
 * Base class for the SCEP client certificate renewal handlers. getSignificantObjects skips the MTA
 * customer and asks the subclass's getDeviceProperties for device properties whose renewal falls
 * between now and MAX_DURATION days ahead. Subclasses take a profile id from each property key and
 * pass it to createExpirationInfos, which builds the due date. handleExpiration later takes that
 * profile id back out of the ExpirationInfo and reinstalls the profile or policy through
 * installProfileWizard. The injected deviceDAO is shared with the subclasses for their queries.
 */
package com.dalvavio.mobilecontrol.server.worker.maintenance.expiryhandling.scep;

import com.dalvavio.mobilecontrol.server.commons.customer.Customer;
import com.dalvavio.mobilecontrol.server.commons.device.Device;
import com.dalvavio.mobilecontrol.server.commons.device.DeviceDAO;
import com.dalvavio.mobilecontrol.server.commons.device.DeviceProperty;
import com.dalvavio.mobilecontrol.server.commons.device.DevicePropertyAndDurationDto;
import com.dalvavio.mobilecontrol.server.commons.maintenance.expiryhandling.CustomerDependentObjectExpiryHandler;
import com.dalvavio.mobilecontrol.server.commons.tools.TimestampConstants;
import com.dalvavio.mobilecontrol.server.commons.transition.TransitionCreator;
import com.dalvavio.mobilecontrol.server.commons.transitionwizard.InstallProfileWizard;

import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.inject.Inject;

import org.jboss.logging.Logger;

/**
 * The SCEP client Cert Expiry Handler for {@link DeviceProperty} objects.
 */
public abstract class AbstractScepClientCertExpiryHandler implements CustomerDependentObjectExpiryHandler<DevicePropertyAndDurationDto> {

    private static final long serialVersionUID = -5574569983860650860L;

    // Renew 14 days before expiration
    public static final long MAX_DURATION = 14;

    private static final String DEFAULT_NAME = null;

    @Inject
    DeviceDAO deviceDAO;

    @Inject
    InstallProfileWizard installProfileWizard;

    @Override
    public long[] getDurations() {
        // One entry per whole day from 14 down to 1, led by MAX_DURATION so the first day matches
        // the query window used in getSignificantObjects.
        return new long[]{MAX_DURATION, 13, 12, 11, 10, 9, 8, 7, 6, 5, 4, 3, 2, 1};
    }

    @Override
    public List<DevicePropertyAndDurationDto> getSignificantObjects(final Customer customer) {
        // The MTA customer always gets an empty list, so its devices never get SCEP renewals from
        // this handler.
        if (Customer.MTA_CUSTOMER_ID.equals(customer.getCustomerId())) {
            // the MTA customer is not checked
            return Collections.emptyList();
        }

        // Window in epoch milliseconds: from now to now plus MAX_DURATION times GAP_1_DAY, that is
        // 14 day gaps ahead.
        Long startDate = new Date().getTime();
        Long endDate = new Date().getTime() + (MAX_DURATION * TimestampConstants.GAP_1_DAY);
        getLogger().debug("renew for customer: " + customer.getCustomerId() + " from " + startDate + " to " + endDate);
        return getDeviceProperties(customer.getCustomerId(), startDate, endDate);
    }

    protected Set<ExpirationInfo> createExpirationInfos(DevicePropertyAndDurationDto devicePropertyDto,
                                                        Customer customer, Long profileId) {


        Set<ExpirationInfo> expirationInfos = new HashSet<>();

        // The renewal duration arrives as a string and is parsed with Long.valueOf below, so it
        // must hold a decimal millisecond count.
        String duration = devicePropertyDto.getScepRenewalInMillis();

        DeviceProperty deviceProperty = devicePropertyDto.getDeviceProperty();

        // Both values must be numeric strings or Long.valueOf throws NumberFormatException. For
        // example, a value of "1000000" and a duration of "500" give a due date at 1000500 ms.
        Long certInstallationMillis = Long.valueOf(deviceProperty.getValue());
        Long renewalDurationMillis = Long.valueOf(duration);

        Date dateToCheck = new Date(certInstallationMillis + renewalDurationMillis);
        // The set always holds exactly one entry, with a null name and the caller's profile id.
        expirationInfos.add(new ExpirationInfo(dateToCheck, DEFAULT_NAME, profileId));

        return expirationInfos;
    }

    @Override
    public void handleExpiration(DevicePropertyAndDurationDto devicePropertyDto, ExpirationInfo expirationInfo, long daysLeft) {
        Device device = devicePropertyDto.getDeviceProperty().getDevice();
        // The customer is reached through the device's group.
        Long customerId = device.getDeviceGroup().getCustomer().getCustomerId();
        // The cast assumes the additional info is the Long profile id that a subclass passed to
        // createExpirationInfos.
        Long profileId = (Long) expirationInfo.getAdditionalInfo();
        // Installs with the current date as start, acting as the system user and the system
        // transition creator.
        installProfileWizard.installAnyProfileOrPolicyForScepRenewal(device.getDeviceId(),
                profileId,
                new Date(),
                customerId,
                "system",
                TransitionCreator.system);
    }

    abstract Logger getLogger();

    /**
     * Returns the DTOs whose renewal falls in the given epoch-millisecond window for one customer.
     */
    abstract List<DevicePropertyAndDurationDto> getDeviceProperties(Long customerId, Long startDate, Long endDate);
}
