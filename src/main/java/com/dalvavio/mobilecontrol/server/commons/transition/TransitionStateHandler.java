/*
 * Acts once a transition has reached a final state (completely failed, successful or skipped). It
 * stamps the execution date, then either finishes a standalone transition or advances the task
 * bundle the transition belongs to. A standalone transition may update the device's SSP state,
 * triggers an optional compliance check, starts the device's next delayed transition and fires an
 * event. A bundle task does one of three things: it fails the bundle and skips its waiting tasks,
 * hands over to the next inactive task, or completes the bundle when no task remains. Entities are
 * changed in place within the caller's transaction.
 */
package com.dalvavio.mobilecontrol.server.commons.transition;

import com.dalvavio.mobilecontrol.server.commons.cluster.ClusterInformationDAO;
import com.dalvavio.mobilecontrol.server.commons.compliance.ComplianceCheckerBean;
import com.dalvavio.mobilecontrol.server.commons.device.SSPState;
import com.dalvavio.mobilecontrol.server.commons.events.CentralEvent;
import com.dalvavio.mobilecontrol.server.commons.events.EventData;
import com.dalvavio.mobilecontrol.server.commons.events.EventGenerator;
import com.dalvavio.mobilecontrol.server.commons.events.OnPremEvent;
import com.dalvavio.mobilecontrol.server.commons.interceptors.DebugMethodCallInterceptor;
import com.dalvavio.mobilecontrol.server.commons.servicestatus.transitions.TransitionPerformanceEvent;
import com.dalvavio.mobilecontrol.server.commons.tools.BooleanParser;
import com.dalvavio.mobilecontrol.server.commons.transition.taskbundle.TaskBundleTransition;
import com.dalvavio.mobilecontrol.server.commons.transition.taskbundle.TaskBundleTransitionTask;

import java.util.Date;
import java.util.List;
import java.util.Optional;

import javax.ejb.EJBTransactionRolledbackException;
import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.enterprise.event.Event;
import javax.inject.Inject;
import javax.interceptor.Interceptors;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;

import org.jboss.logging.Logger;

/**
 * The class default NOT_SUPPORTED is overridden to MANDATORY on both public entry points, so they
 * join the caller's transaction and the container rejects calls made without one.
 */
@Stateless
@Interceptors(DebugMethodCallInterceptor.class)
@TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
public class TransitionStateHandler {
    private static final Logger LOGGER = Logger.getLogger(TransitionStateHandler.class);

    @Inject
    private ComplianceCheckerBean complianceCheckerBean;

    /**
     * Events fired by pushEvent carry both the OnPremEvent and the CentralEvent qualifiers.
     */
    @Inject
    @OnPremEvent
    @CentralEvent
    protected Event<EventData> eventDataEvents;

    /**
     * Handed to TransitionUtils.startNextDelayedTransition whenever a standalone transition or a
     * whole bundle ends.
     */
    @PersistenceContext
    private EntityManager em;

    @Inject
    private TransitionDAO transitionDAO;

    @Inject
    private ClusterInformationDAO clusterInformationDAO;

    /**
     * Passed to every updateTransitionState call made on bundles and tasks here.
     */
    @Inject
    private Event<TransitionPerformanceEvent> transitionPerformanceEvents;

    /**
     * Non-final states such as new, running or waiting are ignored; only failed, successful and
     * skipped transitions are processed, with compliance checks.
     */
    @TransactionAttribute(TransactionAttributeType.MANDATORY)
    public void handleTransitionState(Transition transition) {
        if (TransitionState.FINAL_TRANSITON_STATES.contains(transition.getStatus())) {
            handleFinalState(transition, true);
        }
    }

    /**
     * Same filter as handleTransitionState, but no device compliance check runs on either the
     * standalone or the bundle path.
     */
    @TransactionAttribute(TransactionAttributeType.MANDATORY)
    public void handleTransitionStateWithoutComplianceCheck(Transition transition) {
        if (TransitionState.FINAL_TRANSITON_STATES.contains(transition.getStatus())) {
            handleFinalState(transition, false);
        }
    }

    protected void handleFinalState(Transition transition, boolean runComplianceCheck) {
        LOGGER.debug("handleFinalState()");

        // An EJBTransactionRolledbackException from any step is logged and not rethrown, so the
        // caller gets no exception; on the standalone path the event is then not fired.
        try {
            // Set for every final transition, bundle tasks included, before branching.
            transition.setExecutionDate(new Date());

            // No associated bundle task means standalone; only this path fires an event for the
            // transition itself, while the bundle path fires one for the bundle when it ends.
            if (transition.getAssociatedTaskBundleTask() == null) {
                handleFinalStateNonTaskbundleTransition(transition, runComplianceCheck);

                pushEvent(transition);
            } else {
                handleFinalStateTransitionPartOfTaskbundle(transition, runComplianceCheck);
            }
        } catch (EJBTransactionRolledbackException e) {
            LOGGER.error("could not process " + transition);
        }
    }

    private void pushEvent(Transition transition) {
        eventDataEvents.fire(EventGenerator.generateTransitionEventData(transition));
    }

    protected void handleFinalStateTransitionPartOfTaskbundle(Transition transition, boolean runComplianceCheck) {
        LOGGER.debug("handleFinalStateTransitionPartOfTaskbundle()");
        final TaskBundleTransition taskBundleTransition = transition.getAssociatedTaskBundleTask().getTaskBundleTransition();

        // Fail-fast case: the task failed and its continue flag is not true. A failed task whose
        // flag is true falls through to the next branch and is treated like a finished one.
        if (Integer.valueOf(TransitionState.STATE_COMPLETELY_FAILED).equals(transition.getStatus()) && !BooleanParser.isValueTrue(transition.getPropertyValue(TransitionPropertyKeys.CONTINUE_TASKBUNDLE_ON_FAILURE))) {
            LOGGER.info(taskBundleTransition.getCurrentTask() + " of " + taskBundleTransition + " has failed");

            // The bundle passes through STATE_RESULT_RECEIVED before STATE_COMPLETELY_FAILED. Its
            // current task is cleared and its execution date set in between, and the final update
            // records ERROR_PROCESS_TRANSITION.
            taskBundleTransition.updateTransitionState(TransitionState.STATE_RESULT_RECEIVED, TransitionErrorCodes.NO_ERROR, "system", transitionPerformanceEvents);
            taskBundleTransition.setCurrentTask(null);
            taskBundleTransition.setExecutionDate(new Date());
            taskBundleTransition.updateTransitionState(TransitionState.STATE_COMPLETELY_FAILED, TransitionErrorCodes.ERROR_PROCESS_TRANSITION, "system", transitionPerformanceEvents);

            // the remaining, not yet started tasks of the bundle are skipped
            List<TaskBundleTransitionTask> tasks = transitionDAO.listTaskBundleTransitionTasksByTransitionId(taskBundleTransition.getTransitionId());
            // Only tasks still in STATE_NOT_ACTIVE are skipped; tasks that already ran keep their
            // states, and each skipped task gets scheduled and execution dates of now.
            for (TaskBundleTransitionTask task : tasks) {
                if (task.getAssociatedTransition().getStatus().equals(TransitionState.STATE_NOT_ACTIVE)) {
                    LOGGER.debug("skipping " + task + " of " + taskBundleTransition);
                    task.getAssociatedTransition().setScheduledDate(new Date());
                    task.getAssociatedTransition().setExecutionDate(new Date());
                    task.getAssociatedTransition().updateTransitionState(TransitionState.STATE_SKIPPED, TransitionErrorCodes.NO_ERROR, "system", transitionPerformanceEvents);
                }
            }
            if (runComplianceCheck) {
                complianceCheckerBean.checkDeviceCompliance(taskBundleTransition.getDevice());
            }

            // A device without SSP state is left alone, and one already marked finished keeps that
            // state.
            if (taskBundleTransition.getDevice().getSspState() != null && !SSPState.SELFPROVISIONING_FINISHED.equals(taskBundleTransition.getDevice().getSspState())) {
                taskBundleTransition.getDevice().setSspState(SSPState.SELFPROVISIONING_FAILED);
            }

            pushEvent(taskBundleTransition);

            // The device is taken from the finished task, and its next delayed transition may
            // start now that the bundle is closed.
            TransitionUtils.startNextDelayedTransition(transition.getDevice(), em, LOGGER);
        } else if (TransitionState.FINAL_TRANSITON_STATES.contains(transition.getStatus())) {
            // The first STATE_NOT_ACTIVE task in the DAO's listing order is chosen, so the task
            // sequence follows that order. Example: tasks in states 100, 12 and 12 make the second
            // task the next one.
            List<TaskBundleTransitionTask> tasks = transitionDAO.listTaskBundleTransitionTasksByTransitionId(taskBundleTransition.getTransitionId());
            Optional<TaskBundleTransitionTask> optionalNextTask = tasks.stream().filter(task -> task.getAssociatedTransition().getStatus().equals(TransitionState.STATE_NOT_ACTIVE)).findFirst();
            if (optionalNextTask.isPresent()) {
                TaskBundleTransitionTask nextTask = optionalNextTask.get();
                LOGGER.debug("starting " + nextTask + " of " + taskBundleTransition);
                nextTask.getAssociatedTransition().setScheduledDate(new Date());
                // STATE_NEW with a scheduled date of now and a random active cluster node as
                // executor queues the next task, possibly on another node. No event and no
                // compliance check happen between tasks.
                nextTask.getAssociatedTransition().updateTransitionState(TransitionState.STATE_NEW, TransitionErrorCodes.NO_ERROR, "system", transitionPerformanceEvents);
                nextTask.getAssociatedTransition().setExecutorNode(clusterInformationDAO.getRandomActiveNode());

                taskBundleTransition.setCurrentTask(nextTask);
            } else {
                LOGGER.debug(taskBundleTransition + " has no more tasks");
                // No inactive task is left, so the bundle ends as STATE_RESULT_SUCCESSFUL even if
                // earlier tasks failed under the continue flag.
                taskBundleTransition.updateTransitionState(TransitionState.STATE_RESULT_RECEIVED, TransitionErrorCodes.NO_ERROR, "system", transitionPerformanceEvents);
                taskBundleTransition.setCurrentTask(null);
                taskBundleTransition.setExecutionDate(new Date());
                taskBundleTransition.updateTransitionState(TransitionState.STATE_RESULT_SUCCESSFUL, TransitionErrorCodes.NO_ERROR, "system", transitionPerformanceEvents);

                // Any existing SSP state, a failed one included, becomes
                // SELFPROVISIONING_FINISHED.
                if (taskBundleTransition.getDevice().getSspState() != null) {
                    taskBundleTransition.getDevice().setSspState(SSPState.SELFPROVISIONING_FINISHED);
                }

                if (runComplianceCheck) {
                    complianceCheckerBean.checkDeviceCompliance(taskBundleTransition.getDevice());
                }

                pushEvent(taskBundleTransition);

                TransitionUtils.startNextDelayedTransition(transition.getDevice(), em, LOGGER);
            }
        }
    }

    protected void handleFinalStateNonTaskbundleTransition(Transition transition, boolean runComplianceCheck) {
        LOGGER.debug("handleFinalStateNonTaskbundleTransition()");

        // Only SSP-created enrollments of Windows phone or desktop devices that have an SSP state
        // update that state; all other transitions go straight to the compliance check.
        if (TransitionType.enroll.equals(transition.getTransitionType()) && (transition.getDevice().getOs().isWinPhonePlatform() || transition.getDevice().getOs().isWinDesktopPlatform()) &&
                transition.getDevice().getSspState() != null && TransitionCreator.ssp.equals(transition.getTransitionCreator())) {

            if (transition.getStatus().equals(TransitionState.STATE_COMPLETELY_FAILED)) {
                transition.getDevice().setSspState(SSPState.SELFPROVISIONING_FAILED);
            } else if (transition.getStatus().equals(TransitionState.STATE_RESULT_SUCCESSFUL) || transition.getStatus().equals(TransitionState.STATE_SKIPPED)) {
                transition.getDevice().setSspState(SSPState.SELFPROVISIONING_FINISHED);
            }
        }

        if (runComplianceCheck) {
            complianceCheckerBean.checkDeviceCompliance(transition.getDevice());
        }

        // Runs for every standalone transition, after the optional compliance check.
        TransitionUtils.startNextDelayedTransition(transition.getDevice(), em, LOGGER);
    }
}
