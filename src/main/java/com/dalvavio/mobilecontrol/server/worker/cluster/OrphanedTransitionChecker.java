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
import javax.annotation.Resource;
import javax.ejb.ConcurrencyManagement;
import javax.ejb.ConcurrencyManagementType;
import javax.ejb.DependsOn;
import javax.ejb.Singleton;
import javax.ejb.Startup;
import javax.ejb.Timeout;
import javax.ejb.TimerConfig;
import javax.ejb.TimerService;
import javax.inject.Inject;
import javax.interceptor.Interceptors;

import org.jboss.logging.Logger;

/**
 * Checker to find orphaned transitions without executors.
 *
 */
@Startup
@Singleton
@DependsOn({
                   // load the configuration first
                   "MdmSystemConfiguration",
                   // this initializes the cluster first
                   "ClusterNodeController",
                   // start maintenance timer service
                   "MaintenanceTimerService"})
@Interceptors({DebugMethodCallInterceptor.class})
@ConcurrencyManagement(ConcurrencyManagementType.BEAN)
public class OrphanedTransitionChecker implements Serializable {

    private static final long   serialVersionUID                    = 4547715709960163454L;

    private static final Logger LOGGER                              =
            Logger.getLogger(OrphanedTransitionChecker.class);

    private static final String ORPHANED_TRANSITION_CHECKER_TIMER   = "OrphanedTransitionCheckerTimer";

    // which transition states are relevant to this service, ignore later transitions
    static final         List<Integer> STATUS                       =
            Arrays.asList(TransitionState.STATE_DELAYED,
                          TransitionState.STATE_NEW,
                          TransitionState.STATE_RETRY,
                          TransitionState.STATE_NOTIFIED,
                          TransitionState.STATE_EXPORTED,
                          TransitionState.STATE_RESULT_RECEIVED,
                          TransitionState.STATE_WAITS_FOR_USER_INTERACTION, TransitionState.STATE_WAITS_FOR_EXECUTION,
                          TransitionState.STATE_DEVICE_IS_LOCKED,
                          TransitionState.STATE_WAIT_FOR_APP_CENTRAL_MIGRATE_SYNC
            );

    @Inject
    TransitionDAO              transitionDAO;

    @Inject
    MdmSystemConfiguration     mdmConfig;

    @Inject
    ClusterNodeController      clusterNodeController;

    @Resource
    TimerService               timerService;

    private Long               clusterOrphanedTransitionCheckInterval;

    /**
     * Initializes the timer.
     */
    @PostConstruct
    public void init() {
        // The configured interval is in seconds and the timer needs milliseconds, e.g. a setting
        // of 60 becomes 60000 ms. The product is a long, so large settings do not overflow int.
        clusterOrphanedTransitionCheckInterval = mdmConfig.getClusterOrphanedTransitionCheckInterval()
                                                  * 1000L;
        // start timer with configured delay
        LOGGER.info("creating timer \"" + ORPHANED_TRANSITION_CHECKER_TIMER
                    + "\" with " + clusterOrphanedTransitionCheckInterval + " ms delay");
        // The timer is single-action and not persistent (second TimerConfig argument false), so
        // only the rescheduling in orphanedCheckTimeout keeps the check running, and no timer
        // survives a server restart.
        timerService.createSingleActionTimer(clusterOrphanedTransitionCheckInterval,
                                             new TimerConfig(ORPHANED_TRANSITION_CHECKER_TIMER, false));
        LOGGER.info("timer \"" + ORPHANED_TRANSITION_CHECKER_TIMER + "\" created");
    }

    /**
     * On timeout, the master node checks for orphaned transitions; every node creates a new single action timer
     * afterwards.
     */
    @Timeout
    @SuppressWarnings("UnusedDeclaration") // used by container
    public synchronized void orphanedCheckTimeout() {

        // make sure always to restart timer
        boolean sleepLonger = false;

        // The finally block always schedules the next run, even on the early return for non-master
        // nodes or when the check throws. Without it the single-action timer chain would stop for
        // good.
        try {
            // if this node is not the master, don't check for orphaned transitions
            if (!clusterNodeController.isMasterNode()) {
                LOGGER.debug("skipping orphaned transitions check, because this is not the master node");
                // sleepLonger is still false here, so a non-master node polls again after 5
                // seconds and can take over promptly if it becomes master.
                return;
            }

            // check for orphaned transitions
            sleepLonger = checkOrphanedTransitions();
        } catch (RuntimeException e) {
            LOGGER.error("orphaned transitions check failed", e);
        } finally {
            // restart timer with configured delay
            if (sleepLonger) {
                // The full interval is used only when the last check saw no more than one batch of
                // orphans. In every other case, including errors, the next run comes after 5
                // seconds.
                timerService.createSingleActionTimer(clusterOrphanedTransitionCheckInterval,
                                                     new TimerConfig(ORPHANED_TRANSITION_CHECKER_TIMER, false));
            } else {
                // restart check as soon as possible, because there are more transitions to check
                timerService.createSingleActionTimer(5000, new TimerConfig(ORPHANED_TRANSITION_CHECKER_TIMER, false));
            }
        }
    }

    /**
     * Checks if there are transitions without valid executor nodes, but only transitions which have been modified
     * before a certain date. All transitions of the last minutes are ignored.
     */
    boolean checkOrphanedTransitions() {
        LOGGER.debug("checkOrphanedTransitions()");

        // get all active node names
        List<String> nodeNames =
                clusterNodeController.getAllActiveNodes()
                                               .stream()
                                               .map(NodeInformation::getNodeName)
                                               .collect(Collectors.toList());

        LOGGER.debug("active nodes " + nodeNames);

        // without any active node there is nothing to rebalance to
        if (nodeNames.isEmpty()) {
            LOGGER.warn("could not find any active cluster nodes, cancel orphaned transition checker");
            return true;
        }

        // Maximum number of transitions reassigned per run. Any remainder is picked up by the 5
        // second follow-up runs.
        int batch = mdmConfig.getClusterOrphanedTransitionCheckBatch();

        // only those transitions which have not been changed in the last X minutes
        Date date = Date.from(LocalDateTime.now()
                                           .minusMinutes(mdmConfig.getClusterOrphanedTransitionCheckSinceDifference())
                                           .atZone(ZoneId.systemDefault())
                                           .toInstant());

        // The count and the list both use the same node names, states and cutoff, but the list
        // computes its cutoff a second time, so the two may differ by the time elapsed between the
        // calls.
        Number totalAmount = transitionDAO.countWithoutGivenExecutors(nodeNames, STATUS, date);

        // reading transitions.
        List<Transition> orphanedTransitions;
        try {
            // Only transitions whose executor is not among the active nodes, whose state is in
            // STATUS and which are older than the cutoff are read, at most batch of them.
            orphanedTransitions = transitionDAO.listWithoutGivenExecutors(nodeNames,
                                                                          STATUS,
                                                                          Date.from(
                                                                                  LocalDateTime.now()
                                                                                               .minusMinutes(
                                                                                                       mdmConfig
                                                                                                               .getClusterOrphanedTransitionCheckSinceDifference())
                                                                                                   .atZone(
                                                                                                           ZoneId
                                                                                                                   .systemDefault())
                                                                                               .toInstant()),
                                                                          batch);
        } catch (PersistenceOperationException e) {
            LOGGER.error("could not check orphaned transitions", e);
            // false makes the caller retry in 5 seconds rather than wait the full interval.
            return false;
        }

        rebalanceToExistingNodes(ORPHANED_TRANSITION_CHECKER_TIMER, orphanedTransitions);

        // true when this batch covered every orphan found, e.g. a count of 120 with a batch of 100
        // returns false, so the remaining 20 follow shortly.
        return totalAmount.longValue() <= batch;
    }

    /**
     * Re-balances the given list of orphaned transitions from unknown nodes to one of the current active cluster nodes.
     */
    void rebalanceToExistingNodes(String nameForLog, List<Transition> orphanedTransitions) {
        // An empty list changes nothing and logs nothing.
        if (!orphanedTransitions.isEmpty()) {
            LOGGER.info(nameForLog + " found " + orphanedTransitions.size() + " transitions");

            // assign all transitions to active nodes
            for (Transition orphanedTransition : orphanedTransitions) {

                // get one random node as new executor
                String newExecutor = clusterNodeController.getRandomActiveNodeName();

                LOGGER.debug("assign transition \"" + orphanedTransition + "\" to node " + newExecutor);
                // Each transition picks its own random active node, which spreads a batch across
                // the cluster. Whatever getRandomActiveNodeName returns is stored unchecked.
                orphanedTransition.setExecutorNode(newExecutor);

                // A failed save is logged and skipped so the rest of the batch is still
                // reassigned. The transition keeps its old executor in the database and is found
                // again on a later run.
                try {
                    // save as the "system" user
                    transitionDAO.persistOrMerge(orphanedTransition, "system");
                } catch (PersistenceOperationException e) {
                    LOGGER.error(String.format("%s: %s",
                                               "could not save transition with id \""
                                               + orphanedTransition.getTransitionId() + "\" - database error",
                                               e.getMessage()));
                    LOGGER.error("Stacktrace of caught error", e);
                } catch (ConcurrentModificationException e) {
                    LOGGER.error(String.format("%s: %s",
                                               "could not save transition with id \""
                                               + orphanedTransition.getTransitionId() + "\" - concurrency issue",
                                               e.getMessage()));
                    LOGGER.debug("Stacktrace of caught error", e);
                }
            }
        }
    }


}
