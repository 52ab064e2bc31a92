/*
 * Starts task bundles that a compliance check asks for. For each id in the result's task bundle
 * set, the injected TaskBundleWizard creates a transition for the event's device. Transitions are
 * created only when the set is non-empty and the device is managed. Each transition is stamped
 * with the current time, the customer id from the device group, the creator name "system" and
 * TransitionCreator.system. A failure for one id is logged, and the remaining ids are still
 * processed.
 */
package com.dalvavio.mobilecontrol.server.commons.complianceevent;

import com.dalvavio.mobilecontrol.server.commons.compliance.ComplianceCheckerResult;
import com.dalvavio.mobilecontrol.server.commons.compliance.ComplianceEvent;
import com.dalvavio.mobilecontrol.server.commons.device.Device;
import com.dalvavio.mobilecontrol.server.commons.device.ManagedState;
import com.dalvavio.mobilecontrol.server.commons.exception.UnknownException;
import com.dalvavio.mobilecontrol.server.commons.interceptors.DebugMethodCallInterceptor;
import com.dalvavio.mobilecontrol.server.commons.transition.Transition;
import com.dalvavio.mobilecontrol.server.commons.transition.TransitionCreator;
import com.dalvavio.mobilecontrol.server.commons.transitionwizard.TaskBundleWizard;

import java.util.Date;
import java.util.Set;

import javax.enterprise.context.ApplicationScoped;
import javax.enterprise.event.Observes;
import javax.inject.Inject;
import javax.interceptor.Interceptors;

import org.apache.commons.collections4.CollectionUtils;
import org.jboss.logging.Logger;

/**
 * Compliance event handler for task bundle.
 */
@ApplicationScoped
@Interceptors(DebugMethodCallInterceptor.class)
public class ComplianceTaskBundleHandler implements ComplianceEventHandler {

    private static final long serialVersionUID = -6440596556946136314L;

    private static final Logger LOGGER = Logger.getLogger(ComplianceTaskBundleHandler.class);

    /**
     * Creates one task bundle transition per requested id.
     */
    @Inject
    private TaskBundleWizard wizard;

    /**
     * Observer for compliance event. Compliance checker returns set of task bundle ids
     * which needs to be executed for the device; a transition is created for each of them
     * if the device is managed.
     *
     * @param event Event produced by compliance checker.
     */
    @Override
    public void handleComplianceChangeEvent(@Observes final ComplianceEvent event) {
        final Device device           = event.getDevice();
        final ComplianceCheckerResult result = event.getResult();
        // May be null or empty, and then nothing happens.
        final Set<Long>  taskBundleIds = result.getTaskbundleIdToExecute();

        // CollectionUtils.isNotEmpty is false for both null and empty sets, so no transition is
        // attempted in either case.
        if (CollectionUtils.isNotEmpty(taskBundleIds)) {
            // Checked only after bundles are requested, so an unmanaged device with no bundles
            // logs nothing. With bundles it logs at info level and none are started, not even
            // partially.
            if(device.getManagedState() != ManagedState.managed) {
                LOGGER.info("could not start compliance task bundle(s) for " + device + ", because is not managed");
                return;
            }

            LOGGER.debug("compliance status for " + device + " needs to start task bundle(s)");

            // A Set holds each id at most once, so each id gets at most one transition per event.
            for (Long id : taskBundleIds) {
                try {
                    // The start date is the moment of handling. The customer id is taken through
                    // the device group.
                    final Transition t = wizard.createTaskBundleTransitionForDevice(device.getDeviceId(),
                            id,
                            new Date(),
                            device.getDeviceGroup().getCustomer().getCustomerId(),
                            "system",
                            TransitionCreator.system);
                    LOGGER.debug("compliance task bundle transition " + t + " created");
                } catch (UnknownException e) {
                    // Only UnknownException is caught here, so the loop moves on to the next id.
                    // Other exceptions from the wizard leave the method and end the loop.
                    LOGGER.error("could not start compliance task bundle with id " + id + " for " + device, e);
                }
            }
        }
    }
}
