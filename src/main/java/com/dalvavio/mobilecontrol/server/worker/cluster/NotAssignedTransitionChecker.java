/*
 * Once a minute, on the master node only, finds transitions in open states that have no executor
 * node, using a cutoff date and a batch value from configuration, and assigns each to a randomly
 * chosen active node. The first master-side tick after deployment does nothing. The scheduled
 * method is synchronized under bean-managed concurrency, so ticks never overlap. A save failure on
 * one transition is logged and the rest are still processed.
 */
package com.dalvavio.mobilecontrol.server.worker.cluster;

import com.dalvavio.mobilecontrol.server.commons.cluster.NodeInformation;
import com.dalvavio.mobilecontrol.server.commons.exception.ConcurrentModificationException;
import com.dalvavio.mobilecontrol.server.commons.exception.PersistenceOperationException;
import com.dalvavio.mobilecontrol.server.commons.interceptors.DebugMethodCallInterceptor;
import com.dalvavio.mobilecontrol.server.commons.mdmsystem.MdmSystemConfiguration;
import com.dalvavio.mobilecontrol.server.commons.transition.Transition;
import com.dalvavio.mobilecontrol.server.commons.transition.TransitionDAO;
import com.dalvavio.mobilecontrol.server.commons.transition.TransitionState;

import java.io.Serializable;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import javax.annotation.PostConstruct;
import javax.ejb.ConcurrencyManagement;
import javax.ejb.ConcurrencyManagementType;
import javax.ejb.DependsOn;
import javax.ejb.Schedule;
import javax.ejb.Singleton;
import javax.ejb.Startup;
import javax.inject.Inject;
import javax.interceptor.Interceptors;

import org.jboss.logging.Logger;

/**
 * checks for not assigned transitions within the active nodes in the cluster.
 */
@Startup
@Singleton
@DependsOn({ "MdmSystemConfiguration", "ClusterNodeController", "MaintenanceTimerService" })
@Interceptors(DebugMethodCallInterceptor.class)
@ConcurrencyManagement(ConcurrencyManagementType.BEAN)
public class NotAssignedTransitionChecker implements Serializable {

    private static final long serialVersionUID = -7795374486277981014L;

    private static final Logger LOGGER = Logger.getLogger(NotAssignedTransitionChecker.class);

    /** name of the checker timer, used in log messages */
    private static final String NOT_ASSIGNED_TRANSITION_CHECKER_TIMER = "NotAssignedTransitionCheckerTimer";

    // Only transitions in these states are picked up; transitions in any other state are never
    // reassigned here.
    private static final List<Integer> STATUS = Arrays.asList(TransitionState.STATE_DELAYED, TransitionState.STATE_NEW, TransitionState.STATE_RETRY, TransitionState.STATE_NOTIFIED, TransitionState.STATE_EXPORTED, TransitionState.STATE_RESULT_RECEIVED, TransitionState.STATE_WAITS_FOR_USER_INTERACTION, TransitionState.STATE_WAITS_FOR_EXECUTION);

    @Inject
    TransitionDAO transitionDAO;

    @Inject
    MdmSystemConfiguration mdmConfig;

    @Inject
    ClusterNodeController clusterNodeController;

    // Set in init and cleared on the first master tick, so exactly one master-side run is skipped;
    // ticks on other nodes return before reaching this flag and do not use it up.
    private boolean skipNonAssignedCheck;

    @PostConstruct
    public void init() {
        this.skipNonAssignedCheck = true;
    }

    @Schedule(minute = "*/1", hour = "*", persistent = false)
    public synchronized void notAssignedCheckTimeout() {
        // Uses the master name cached by ClusterNodeController, which is refreshed at second 40 of
        // each minute.
        if (!clusterNodeController.isMasterNode()) {
            LOGGER.debug("skipping not assigned transitions check, because this is not the master node");
            return;
        }

        if(skipNonAssignedCheck) {
            LOGGER.info("Skipping first iteration of NotAssignedTransitionCheckerTimer");
            skipNonAssignedCheck = false;
            return;
        }

        checkNotAssignedTransitions();
    }

    void checkNotAssignedTransitions() {
        LOGGER.debug("checkNotAssignedTransitions()");

        // The names serve only for the emptiness check and logging; each target node comes from
        // getRandomActiveNodeName.
        final List<String> nodeNames = clusterNodeController.getAllActiveNodes().stream().map(NodeInformation::getNodeName).collect(Collectors.toList());

        LOGGER.debug("active nodes " + nodeNames);

        if (nodeNames.isEmpty()) {
            LOGGER.warn("could not find any active cluster nodes, cancel not assigned transition checker");

            return;
        }

        final List<Transition> orphanedTransitions;
        try {
            // Cutoff is now minus the configured minutes in the system time zone; for example, a
            // setting of 10 at 12:30 gives 12:20. The configured batch value is passed with it.
            orphanedTransitions = transitionDAO.listWithoutAnyExecutors(STATUS, Date.from(
                            LocalDateTime.now().minusMinutes(mdmConfig.getClusterNotAssignedTransitionCheckUntilBoundary()).atZone(ZoneId.systemDefault()).toInstant()),
                    mdmConfig.getClusterOrphanedTransitionCheckBatch());
        } catch (PersistenceOperationException e) {
            LOGGER.error("could not check orphaned transitions", e);
            // On a query error nothing is reassigned this tick; the next minute tries again.
            return;
        }

        rebalanceToExistingNodes(NOT_ASSIGNED_TRANSITION_CHECKER_TIMER, orphanedTransitions);
    }

    void rebalanceToExistingNodes(String nameForLog, List<Transition> orphanedTransitions) {
        // found orphaned transitions?
        if (!orphanedTransitions.isEmpty()) {
            LOGGER.info(nameForLog + " found " + orphanedTransitions.size() + " transitions");

            // re-assign orphaned transitions to existing nodes (re-balance)
            for (Transition orphanedTransition : orphanedTransitions) {
                // A node is drawn per transition, so one batch can be spread over several nodes,
                // or several transitions can land on the same node.
                final String newExecutor = clusterNodeController.getRandomActiveNodeName();

                LOGGER.debug("assign transition \"" + orphanedTransition + "\" to node " + newExecutor);

                orphanedTransition.setExecutorNode(newExecutor);
                try {
                    // Each transition is saved separately, so one failure does not undo the
                    // others. A transition that fails to save is found again on a later tick if it
                    // is still unassigned.
                    transitionDAO.persistOrMerge(orphanedTransition, "system");
                } catch (PersistenceOperationException e) {
                    LOGGER.error(String.format("%s: %s", "could not save transition with id \"" + orphanedTransition.getTransitionId() + "\" - database error", e.getMessage()));
                    LOGGER.error("Stacktrace of caught error", e);
                } catch (ConcurrentModificationException e) {
                    LOGGER.error(String.format("%s: %s", "could not save transition with id \"" + orphanedTransition.getTransitionId() + "\" - concurrency issue", e.getMessage()));
                    // Unlike database errors, concurrency conflicts log their stack trace only at
                    // debug level.
                    LOGGER.debug("Stacktrace of caught error", e);
                }
            }
        }
    }
}
