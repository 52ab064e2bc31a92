/*
 * Runs a compliance check for every device of the customer named in a ComplianceCheckMessage.
 * Messages without a customer id are consumed without doing any work. Device ids are loaded first.
 * If loading fails, the failure is logged, reported as a high-severity JPA ErrorEvent with a fresh
 * random id, and rethrown. Otherwise the devices are checked one at a time, in list order.
 */
package com.dalvavio.mobilecontrol.server.worker.messaging;

import com.dalvavio.mobilecontrol.server.commons.compliance.ComplianceCheckerBean;
import com.dalvavio.mobilecontrol.server.commons.device.DeviceDAO;
import com.dalvavio.mobilecontrol.server.commons.errorhandling.ErrorEvent;
import com.dalvavio.mobilecontrol.server.commons.interceptors.DebugMethodCallInterceptor;
import com.dalvavio.mobilecontrol.server.commons.messaging.ComplianceCheckMessage;

import java.io.Serializable;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import javax.enterprise.context.ApplicationScoped;
import javax.enterprise.event.Event;
import javax.enterprise.event.Observes;
import javax.inject.Inject;
import javax.interceptor.Interceptors;

import org.jboss.logging.Logger;

@ApplicationScoped
@Interceptors({DebugMethodCallInterceptor.class})
public class ComplianceCheckMessageEventHandler implements Serializable {

    private static final long serialVersionUID = 4111009168119883347L;

    private static final Logger LOGGER = Logger.getLogger(ComplianceCheckMessageEventHandler.class);

    @Inject
    private ComplianceCheckerBean complianceCheckerBean;

    @Inject
    private DeviceDAO deviceDAO;

    @Inject
    private Event<ErrorEvent> errorEvents;

    public void handleComplianceCheckMessageEvent(@Observes ComplianceCheckMessage message) {
        LOGGER.debug("Handling " + message);
        if (message.getCustomerId() == null) {
            LOGGER.info("CustomerId is missing, consuming message without making changes");
            return;
        }

        // Declared outside the try so the loop can use it; the catch always rethrows, so the loop
        // never sees null.
        List<Long> deviceIds = null;
        try {
            deviceIds = deviceDAO.listIds(message.getCustomerId());
        } catch (RuntimeException e) {
            String errorMsg = "could not get list of device ids for customer id " + message.getCustomerId();
            LOGGER.error(errorMsg, e);
            // A new UUID for every failure, which gives each error report its own id.
            String errid = UUID.randomUUID().toString();
            errorEvents.fire(new ErrorEvent(e, new Date(),
                    null,
                    null,
                    null,
                    ErrorEvent.Severity.HIGH,
                    errorMsg,
                    ErrorEvent.ErrorCategory.JPA,
                    errid));
            // Rethrown after reporting, so the caller still sees the failure and no compliance
            // checks run.
            throw e;
        }
        // An empty list does nothing; an exception from one check ends the loop and leaves the
        // remaining devices unchecked.
        for (Long deviceId : deviceIds) {
            complianceCheckerBean.checkDeviceCompliance(deviceId);
        }
    }
}
