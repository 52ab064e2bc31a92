/*
 * Keeps a non-persistent single-action timer rescheduling itself. Only while legacy transitions
 * are enabled or some customer is in active migration, it loads transitions through
 * SchedulerWorker, hands them back in sublists that each yield a Future, and waits on all of them.
 * Each run first calls checkAndPerformRebalance, which compares node loads at most about every ten
 * minutes using a cache keyed by the timer name. Every timeout creates exactly one follow-up timer
 * in its finally block: the configured interval when idle or disabled, and 1 ms otherwise, so busy
 * runs follow back to back.
 */
package com.dalvavio.mobilecontrol.server.worker.scheduler;

import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;
import com.google.common.collect.Lists;
import com.dalvavio.mobilecontrol.server.commons.centralexport.CentralExportDAO;
import com.dalvavio.mobilecontrol.server.commons.cluster.NodeInformation;
import com.dalvavio.mobilecontrol.server.commons.interceptors.DebugMethodCallInterceptor;
import com.dalvavio.mobilecontrol.server.commons.mdmsystem.MdmSystemConfiguration;
import com.dalvavio.mobilecontrol.server.commons.transition.Transition;
import com.dalvavio.mobilecontrol.server.worker.cluster.ClusterNodeController;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import javax.annotation.PostConstruct;
import javax.annotation.Resource;
import javax.ejb.ConcurrencyManagement;
import javax.ejb.ConcurrencyManagementType;
import javax.ejb.DependsOn;
import javax.ejb.Singleton;
import javax.ejb.Startup;
import javax.ejb.Timeout;
import javax.ejb.Timer;
import javax.ejb.TimerConfig;
import javax.ejb.TimerService;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.inject.Inject;
import javax.interceptor.Interceptors;

import org.jboss.logging.Logger;

/**
 * Container-managed concurrency without lock annotations gives every method the default write
 * lock, so timeouts never overlap. DependsOn makes the configuration and cluster controller ready
 * before init reads from them.
 */
@Singleton
@Startup
@TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
@DependsOn({"MdmSystemConfiguration", "ClusterNodeController"})
@Interceptors( { DebugMethodCallInterceptor.class })
@ConcurrencyManagement(ConcurrencyManagementType.CONTAINER)
public class SchedulerQueryTimerState0 implements Serializable {

    private static final long serialVersionUID = 2275682995507212706L;

    private static final Logger LOGGER = Logger.getLogger(SchedulerQueryTimerState0.class);

    public static final String QUERY_TIMER_0_NAME = "QUERY_TIMER_STATE_0";

    @Resource
    private TimerService timerService;

    @Inject
    private MdmSystemConfiguration config;

    @Inject
    private SchedulerWorker schedulerWorker;

    @Inject
    private ClusterNodeController clusterNodeController;

    @Inject
    private CentralExportDAO centralExportDAO;

    private long interval;

    // Holds the time of the last finished rebalance check under one key. It has no expiry, and the
    // first lookup stores the current time, so the first rebalance can come only ten minutes after
    // the first run.
    private Cache<String, Long> timer0Cache = CacheBuilder.newBuilder()
            .build();

    @PostConstruct
    public void init() {

        interval = config.getCoreQueryInterval0();
        LOGGER.info("creating timer \"" + QUERY_TIMER_0_NAME + "\" with " + interval + "ms delay");
        timerService.createSingleActionTimer(interval, new TimerConfig(QUERY_TIMER_0_NAME, false));
        LOGGER.info("timer \"" + QUERY_TIMER_0_NAME + "\" created");

    }

    @Timeout
    protected void timeout(final Timer timer) throws InterruptedException {

        boolean sleepLonger = false;

        try {

            if (!config.getTransitionsLegacyLevel() &&
                    !centralExportDAO.isAnyCustomerInActiveMigration()) {
                sleepLonger = true;
                return;
            }

            checkAndPerformRebalance();

            // Retrieve holdout transitions from DB

            final long then = System.currentTimeMillis();
            final List<Future<Long>> futures = new ArrayList<>();
            final int partitionSize = config.getCoreQueryPartitionSize0();

            List<Transition> relevantTransitions = schedulerWorker.loadTransitionsForTimer0(partitionSize);

            if (relevantTransitions.isEmpty()) {
                sleepLonger = true;
                LOGGER.trace("No open tasks for me");
                return;
            }

            LOGGER.debug("Processing " + relevantTransitions.size() + " transitions");

            // Age of the last loaded transition: one scheduled 16 minutes ago gives 960,000 ms,
            // which reaches the 900,000 ms limit and logs the warning.
            long timeDiffOfRecentTask =
                    System.currentTimeMillis() -
                            relevantTransitions.get(relevantTransitions.size() - 1).getScheduledDate().toInstant()
                                    .toEpochMilli();

            if (timeDiffOfRecentTask >= TimeUnit.MINUTES.toMillis(15)) {
                LOGGER.warn("Task processing takes more than 15 minutes effectively");
            }

            // Cuts consecutive sublists of partitionSize, the last possibly shorter: 250
            // transitions with size 100 give sublists of 100, 100 and 50. A size below 1 makes
            // Guava throw IllegalArgumentException, which the catch logs before a 1 ms retry.
            for (List<Transition> sublist : Lists.partition(relevantTransitions, partitionSize)) {
                futures.add(schedulerWorker.handleQueryTimer0Sublist(sublist));
            }

            // Blocks on each Future in list order. An ExecutionException from one sublist stops
            // the waiting on the rest and goes to the catch.
            for (Future<Long> result : futures) {
                Long errors = result.get();
                if (errors > 0) {
                    LOGGER.warn("Completed sublist, total errors: " + errors);
                } else {
                    LOGGER.trace("Completed sublist, total errors: " + errors);
                }
            }

            long timeDiff = System.currentTimeMillis() - then;
            if (timeDiff > TimeUnit.MINUTES.toMillis(1)) {
                LOGGER.warn("Processing took " + timeDiff + " ms");
            } else {
                LOGGER.debug("Processing took " + timeDiff + " ms");
            }

        } catch (RuntimeException | ExecutionException e) {
            // InterruptedException from Future.get is not caught here and leaves the method, yet
            // the finally block still creates the next timer.
            LOGGER.error("query timer 0 run failed", e);
        } finally {
            // Runs on every exit, including errors, so the timer chain never breaks and is never
            // doubled; an error leaves sleepLonger false and retries after 1 ms.
            if (sleepLonger) {
                timerService.createSingleActionTimer(interval, new TimerConfig(QUERY_TIMER_0_NAME, false));
            } else {
                timerService.createSingleActionTimer(1L, new TimerConfig(QUERY_TIMER_0_NAME, false));
            }
        }

    }

    // Cache.get with a loader returns the stored timestamp, or stores and returns the current
    // time, and declares ExecutionException for a failing loader. Once ten minutes have passed, it
    // counts query-0 transitions per node, takes an even share by integer division, and asks
    // SchedulerWorker to shed load when this node exceeds that share by more than the threshold.
    void checkAndPerformRebalance() throws ExecutionException {

        //Rebalancing query tasks every ten minutes
        if (System.currentTimeMillis() -
                timer0Cache.get(QUERY_TIMER_0_NAME, System::currentTimeMillis) > TimeUnit.MINUTES.toMillis(10)) {

            Collection<NodeInformation> allActiveNodes = clusterNodeController.getAllActiveNodes();
            Map<String, Integer> countByNode = new HashMap<>();
            // Zero and one active node both yield 1 here, so rebalancing needs two or more nodes;
            // otherwise only the timestamp is renewed.
            if (Math.max(1, allActiveNodes.size()) != 1) {
                int sum = 0;
                for (NodeInformation node : allActiveNodes) {
                    // Skipping this node keeps it out of the map of target nodes; it is counted
                    // once below.
                    if (!node.getNodeName().equals(config.getJbossNodeName())) {
                        int count = schedulerWorker.countByNodeAndStatus(node.getNodeName(),
                                SchedulerWorker.STATE_FOR_QUERY_0);
                        sum += count;
                        countByNode.put(node.getNodeName(), count);
                    }
                }

                int thisNodeCount = schedulerWorker.countByNodeAndStatus(config.getJbossNodeName(),
                        SchedulerWorker.STATE_FOR_QUERY_0);
                sum += thisNodeCount;
                LOGGER.debug("Total amount of active transitions across worker: " + sum);
                // Divides by the other nodes plus this one and drops remainders. With this node at
                // 30 and others at 10 and 20, the sum is 60, so balance is 60 / 3 = 20 and diff is
                // 10; a sum of 61 would also give 20.
                int balance = sum / (countByNode.size() + 1);

                int diff = thisNodeCount - balance;
                LOGGER.debug("This node diff is " + diff);

                if (diff > config.getCoreQuery0RebalanceThreshold()) {
                    // The timestamp is renewed only if at least diff transitions were moved.
                    // Otherwise the next timeout retries instead of waiting ten minutes.
                    if (schedulerWorker.rebalanceQuery0Transitions(countByNode, balance) >= diff) {
                        timer0Cache.put(QUERY_TIMER_0_NAME, System.currentTimeMillis());
                    }
                } else {
                    timer0Cache.put(QUERY_TIMER_0_NAME, System.currentTimeMillis());
                }

            } else {
                timer0Cache.put(QUERY_TIMER_0_NAME, System.currentTimeMillis());
            }

        }

    }

}
