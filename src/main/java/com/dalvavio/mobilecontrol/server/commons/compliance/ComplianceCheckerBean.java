/*
 * Runs the compliance check for a single device, then announces the result to CDI observers, or
 * reports a failure through an error event. Both entry points follow the same path: skip devices
 * whose customer is disabled, run the shared checker with a flag that is true when the system runs
 * as central backend or central UI, flush the persistence context, then fire a ComplianceEvent.
 * They differ in transaction handling: the Device overload must join the caller's transaction,
 * while the id overload loads the device in a new transaction of its own.
 */
package com.dalvavio.mobilecontrol.server.commons.compliance;

import com.dalvavio.mobilecontrol.server.commons.device.Device;
import com.dalvavio.mobilecontrol.server.commons.errorhandling.ErrorEvent;
import com.dalvavio.mobilecontrol.server.commons.exception.ComplianceCheckException;
import com.dalvavio.mobilecontrol.server.commons.interceptors.DebugMethodCallInterceptor;
import com.dalvavio.mobilecontrol.server.commons.mdmsystem.MdmSystemConfiguration;
import com.dalvavio.mobilecontrol.server.commons.properties.SystemProperties;

import java.util.Date;
import java.util.UUID;

import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.enterprise.event.Event;
import javax.inject.Inject;
import javax.interceptor.Interceptors;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;

import org.jboss.logging.Logger;

@Stateless
@TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
@Interceptors(DebugMethodCallInterceptor.class)
public class ComplianceCheckerBean {
    private static final Logger LOGGER = Logger.getLogger(ComplianceCheckerBean.class);
    /**
     * One checker instance is shared by every pooled instance of this bean.
     */
    private static final ComplianceChecker COMPLIANCE_CHECKER = new ComplianceChecker();

    @Inject
    private Event<ComplianceEvent> complianceEvent;

    @Inject
    private Event<ErrorEvent> errorEvents;
    @Inject
    MdmSystemConfiguration mdmSystemConfig;

    @Inject
    private SystemProperties systemProperties;

    @PersistenceContext
    private EntityManager em;

    /**
     * MANDATORY makes the container reject calls made without an active transaction, so the
     * caller's transaction covers the check, the flush and the observers. Null is returned both
     * when the customer is disabled and when the check fails, so callers must handle it.
     */
    @TransactionAttribute(TransactionAttributeType.MANDATORY)
    public ComplianceCheckerResult checkDeviceCompliance(final Device device) {
        if (device.getDeviceGroup().getCustomer().getDisabled()) {
            LOGGER.info("skipping compliance check for device with disabled customer and device " + device);
            return null;
        }
        try {
            final ComplianceCheckerResult result = COMPLIANCE_CHECKER.checkDevice(device, (systemProperties.
                    isCentralBackend() ||
                    systemProperties.
                            isCentralUI()));
            // ensure consistence for upcoming steps
            em.flush();

            // Observers run during fire, after the flush, so database queries they issue in this
            // transaction see the pending entity changes.
            complianceEvent.fire(new ComplianceEvent(result, device));
            return result;
        } catch (final ComplianceCheckException e) {
            // The random id appears both in the log line and in the ErrorEvent, linking the two
            // records of one failure.
            final String errid = UUID.randomUUID().toString();

            final String errorMsg = "could not check compliance for " + device;
            LOGGER.error("[id=" + errid + "] " + errorMsg, e);
            errorEvents.fire(new ErrorEvent(e, new Date(),
                    null, null, null, ErrorEvent.Severity.HIGH,
                    errorMsg,
                    ErrorEvent.ErrorCategory.COMPLIANCE_CHECK, errid));
            return null;
        }
    }

    /**
     * REQUIRES_NEW gives each call its own transaction, independent of any transaction the caller
     * holds. Nothing is returned in any case, and a device id that is not found is only logged.
     */
    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    public void checkDeviceCompliance(final Long deviceId) {
        try {
            final Device device = em.find(Device.class, deviceId);
            if (device == null) {
                LOGGER.error("could not find a device with id " + deviceId);
                return;
            }
            if (device.getDeviceGroup().getCustomer().getDisabled()) {
                LOGGER.info("skipping compliance check for device with disabled customer and device id " + deviceId);
                return;
            }
            final ComplianceCheckerResult result = COMPLIANCE_CHECKER.checkDevice(device, (systemProperties.
                    isCentralBackend() ||
                    systemProperties.
                            isCentralUI()));
            // ensure consistence for upcoming steps
            em.flush();

            complianceEvent.fire(new ComplianceEvent(result, device));
        } catch (final ComplianceCheckException e) {
            final String errid = UUID.randomUUID().toString();

            final String errorMsg = "could not check compliance for device with id " + deviceId;
            LOGGER.error("[id=" + errid + "] " + errorMsg, e);
            errorEvents.fire(new ErrorEvent(e, new Date(),
                    null, null, null, ErrorEvent.Severity.HIGH,
                    errorMsg,
                    ErrorEvent.ErrorCategory.COMPLIANCE_CHECK, errid));
        }
    }
}
