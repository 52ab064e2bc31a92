/*
 * On the master node only, finds devices whose last compliance check is older than six hours and
 * runs a compliance check on each of them. Device ids are first gathered from the DAO and then
 * passed one at a time to the compliance checker bean. On other nodes, or when the device query
 * fails, no device is checked.
 */
package com.dalvavio.mobilecontrol.server.worker.maintenance;

import com.dalvavio.mobilecontrol.server.commons.compliance.ComplianceCheckerBean;
import com.dalvavio.mobilecontrol.server.commons.device.Device;
import com.dalvavio.mobilecontrol.server.commons.device.DeviceDAO;
import com.dalvavio.mobilecontrol.server.commons.exception.PersistenceOperationException;
import com.dalvavio.mobilecontrol.server.commons.interceptors.DebugMethodCallInterceptor;
import com.dalvavio.mobilecontrol.server.worker.cluster.ClusterNodeController;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.ejb.DependsOn;
import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.inject.Inject;
import javax.interceptor.Interceptors;

import org.jboss.logging.Logger;

@Stateless
@DependsOn("ClusterNodeController")
@TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
@Interceptors({DebugMethodCallInterceptor.class})
public class ScheduledComplianceChecker {

    private static final Logger LOGGER = Logger.getLogger(ScheduledComplianceChecker.class);

    // Six hours in milliseconds: 6 × 60 × 60 × 1000 = 21,600,000, which fits in int range before
    // it is widened to long.
    private static final long MAX_LAST_COMPLIANCE_CHECK_AGE = 6 * 60 * 60 * 1000;

    @Inject
    private ClusterNodeController clusterNodeController;

    @Inject
    private DeviceDAO deviceDAO;

    @Inject
    private ComplianceCheckerBean complianceCheckerBean;

    public void doWork() {

        if (!clusterNodeController.isMasterNode()) {
            LOGGER.debug("skipping scheduled compliance checker, because this "
                    + "is not the master node");
            return;
        }

        // The cutoff is in epoch milliseconds; with a current time of 1,000,000,000,000 it is
        // 999,978,400,000. It is sent to the DAO as a decimal string for the LastComplianceCheck
        // property.
        long maxLastComplianceCheck = System.currentTimeMillis() - MAX_LAST_COMPLIANCE_CHECK_AGE;
        List<Device> tmpDevices;
        List<Long> deviceIds = new ArrayList<>();
        try {
            tmpDevices = deviceDAO.listDevicesWithPropertyLowerValue("LastComplianceCheck",
                    String.valueOf(maxLastComplianceCheck));

            for (Device d : tmpDevices)
                deviceIds.add(d.getDeviceId());

        } catch (PersistenceOperationException e) {
            final String errorMsg = "could not get list of devices with last compliance check older than "
                    + new Date(maxLastComplianceCheck);
            LOGGER.error(errorMsg, e);
            return;
        }

        if (!deviceIds.isEmpty())
            LOGGER.debug("found " + deviceIds.size() + " devices with last compliance check older than "
                    + new Date(maxLastComplianceCheck));
        else
            LOGGER.debug("0 devices with last compliance check older than "
                    + new Date(maxLastComplianceCheck));

        // Exceptions from checkDeviceCompliance are not caught here, so one failing device stops
        // the checks for every id after it.
        for (Long deviceId : deviceIds)
            this.complianceCheckerBean.checkDeviceCompliance(deviceId);
    }

}
