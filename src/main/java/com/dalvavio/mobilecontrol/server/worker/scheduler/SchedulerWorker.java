/*
 * Selects device transitions assigned to this cluster node from the database and dispatches them
 * to a per-transition-type processor, either to start them or to time them out. It can also move
 * waiting transitions to underloaded nodes. Starting has two phases. loadTransitionsForTimer0
 * fills free capacity in a fixed priority order: enrollments, then task bundles with enrollment,
 * then new transitions, then the rest. handleQueryTimer0Sublist then takes a device lock per
 * transition before dispatching. The handleQueryTimerN methods each combine a state list with a
 * configured timeout in minutes. getObjectProcessor finds the processor by reflecting over the
 * annotated injected fields.
 */
package com.dalvavio.mobilecontrol.server.worker.scheduler;

import com.dalvavio.mobilecontrol.server.commons.distributedlocking.DeviceTransitionDistributedEntityLockManager;
import com.dalvavio.mobilecontrol.server.commons.errorhandling.ErrorEvent;
import com.dalvavio.mobilecontrol.server.commons.errorhandling.ErrorEvent.ErrorCategory;
import com.dalvavio.mobilecontrol.server.commons.errorhandling.ErrorEvent.Severity;
import com.dalvavio.mobilecontrol.server.commons.interceptors.DebugMethodCallInterceptor;
import com.dalvavio.mobilecontrol.server.commons.mdmsystem.MdmSystemConfiguration;
import com.dalvavio.mobilecontrol.server.commons.transition.Transition;
import com.dalvavio.mobilecontrol.server.commons.transition.TransitionState;
import com.dalvavio.mobilecontrol.server.commons.transition.TransitionType;
import com.dalvavio.mobilecontrol.server.worker.objectprocessor.AbstractObjectProcessor;
import com.dalvavio.mobilecontrol.server.worker.objectprocessor.ActivationLockBypassObjectProcessor;
import com.dalvavio.mobilecontrol.server.worker.objectprocessor.AirPlayWizardObjectProcessor;
import com.dalvavio.mobilecontrol.server.worker.objectprocessor.AppInstallObjectProcessor;
import com.dalvavio.mobilecontrol.server.worker.objectprocessor.AppUninstallObjectProcessor;
import com.dalvavio.mobilecontrol.server.worker.objectprocessor.CollectLogFilesObjectProcessor;
import com.dalvavio.mobilecontrol.server.worker.objectprocessor.ContainerLockObjectProcessor;
import com.dalvavio.mobilecontrol.server.worker.objectprocessor.ContainerRemoveAllSettingsObjectProcessor;
import com.dalvavio.mobilecontrol.server.worker.objectprocessor.ContainerResetPasswordObjectProcessor;
import com.dalvavio.mobilecontrol.server.worker.objectprocessor.ContainerUnlockObjectProcessor;
import com.dalvavio.mobilecontrol.server.worker.objectprocessor.DeviceDecommisonObjectProcessor;
import com.dalvavio.mobilecontrol.server.worker.objectprocessor.DeviceLocateObjectProcessor;
import com.dalvavio.mobilecontrol.server.worker.objectprocessor.DeviceLockObjectProcessor;
import com.dalvavio.mobilecontrol.server.worker.objectprocessor.DeviceMigrationObjectProcessor;
import com.dalvavio.mobilecontrol.server.worker.objectprocessor.DeviceWipeObjectProcessor;
import com.dalvavio.mobilecontrol.server.worker.objectprocessor.DisableLostModeObjectProcessor;
import com.dalvavio.mobilecontrol.server.worker.objectprocessor.EnableLostModeObjectProcessor;
import com.dalvavio.mobilecontrol.server.worker.objectprocessor.EnrollmentObjectProcessor;
import com.dalvavio.mobilecontrol.server.worker.objectprocessor.InstallProfileObjectProcessor;
import com.dalvavio.mobilecontrol.server.worker.objectprocessor.MessageObjectProcessor;
import com.dalvavio.mobilecontrol.server.worker.objectprocessor.ProfileUninstallObjectProcessor;
import com.dalvavio.mobilecontrol.server.worker.objectprocessor.ReconfigureSmcAppObjectProcessor;
import com.dalvavio.mobilecontrol.server.worker.objectprocessor.RemoveLockCodeObjectProcessor;
import com.dalvavio.mobilecontrol.server.worker.objectprocessor.ResetAppProtectionPasswordObjectProcessor;
import com.dalvavio.mobilecontrol.server.worker.objectprocessor.SMSecDecommissionObjectProcessor;
import com.dalvavio.mobilecontrol.server.worker.objectprocessor.ScheduleOsUpdateObjectProcessor;
import com.dalvavio.mobilecontrol.server.worker.objectprocessor.ScreamObjectProcessor;
import com.dalvavio.mobilecontrol.server.worker.objectprocessor.SynchronizationObjectProcessor;
import com.dalvavio.mobilecontrol.server.worker.objectprocessor.TaskBundleObjectProcessor;
import com.dalvavio.mobilecontrol.server.worker.objectprocessor.TeamViewerObjectProcessor;
import com.dalvavio.mobilecontrol.server.worker.objectprocessor.TriggerSmsecScanNowObjectProcessor;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Future;
import java.util.stream.Collectors;

import javax.ejb.AsyncResult;
import javax.ejb.Asynchronous;
import javax.ejb.DependsOn;
import javax.ejb.EJBTransactionRolledbackException;
import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.enterprise.event.Event;
import javax.inject.Inject;
import javax.interceptor.Interceptors;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.persistence.PersistenceException;
import javax.persistence.TypedQuery;

import org.jboss.logging.Logger;

/**
 * Container transactions are switched off for every method by default, so only
 * rebalanceQuery0Transitions, which declares REQUIRES_NEW, runs inside its own transaction.
 * DependsOn makes the container initialise the MdmSystemConfiguration bean before this one.
 */
@Stateless
@TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
@DependsOn("MdmSystemConfiguration")
@Interceptors(DebugMethodCallInterceptor.class)
public class SchedulerWorker {
    private static final Logger LOGGER = Logger.getLogger(SchedulerWorker.class);
    /**
     * Used only by the third loading step, so new transitions are fetched before delayed or
     * retried ones fill the remaining slots.
     */
    public static final List<Integer> STATE_FOR_QUERY_0_PRIO = Collections.unmodifiableList(Arrays.asList(TransitionState.STATE_NEW));
    /**
     * The full set of startable states. It is shared by the enrollment, task bundle and final
     * loading queries and by rebalancing, and handleTransitionStateToBeStarted checks it again
     * before dispatch.
     */
    public static final List<Integer> STATE_FOR_QUERY_0 = Collections.unmodifiableList(Arrays.asList(TransitionState.STATE_NEW, TransitionState.STATE_DELAYED, TransitionState.STATE_RETRY));
    /**
     * This and the lists that follow each feed exactly one handleQueryTimerN method, which pairs
     * the list with its own configured timeout.
     */
    public static final List<Integer> STATE_FOR_QUERY_6 = Collections.unmodifiableList(Arrays.asList(TransitionState.STATE_NOTIFIED));
    public static final List<Integer> STATE_FOR_QUERY_7 = Collections.unmodifiableList(Arrays.asList(TransitionState.STATE_EXPORTED));
    public static final List<Integer> STATE_FOR_QUERY_8 = Collections.unmodifiableList(Arrays.asList(TransitionState.STATE_RESULT_RECEIVED));
    /**
     * Both waiting states share the single user-interaction timeout used in handleQueryTimer11.
     */
    public static final List<Integer> STATE_FOR_QUERY_11 = Collections.unmodifiableList(Arrays.asList(TransitionState.STATE_WAITS_FOR_USER_INTERACTION, TransitionState.STATE_WAIT_FOR_APP_CENTRAL_MIGRATE_SYNC));
    public static final List<Integer> STATE_FOR_QUERY_13 = Collections.unmodifiableList(Arrays.asList(TransitionState.STATE_WAITS_FOR_EXECUTION));
    /**
     * Counted per node in loadTransitionsForTimer0 to cap how many transitions this node may have
     * in progress at once.
     */
    public static final List<Integer> STATES_FOR_MAX_ACTIVE = Collections.unmodifiableList(Arrays.asList(TransitionState.STATE_STARTED, TransitionState.STATE_NOTIFIED, TransitionState.STATE_EXPORTED));

    /**
     * Supplies the node name used in every query, plus the batch sizes, concurrency cap and all
     * timeouts.
     */
    @Inject
    private MdmSystemConfiguration config;

    /**
     * Receives an ErrorEvent for each failure that is caught and logged, in addition to the log
     * entry.
     */
    @Inject
    private Event<ErrorEvent> errorEvents;

    // processors are looked up by their ObjectProcessorType annotation in getObjectProcessor

    @Inject
    @ObjectProcessorType(transitionType = TransitionType.enroll)
    private EnrollmentObjectProcessor enrollmentObjectProcessor;

    @Inject
    @ObjectProcessorType(transitionType = TransitionType.sync)
    private SynchronizationObjectProcessor synchronizationObjectProcessor;

    @Inject
    @ObjectProcessorType(transitionType = TransitionType.send_msg)
    private MessageObjectProcessor messageObjectProcessor;

    @Inject
    @ObjectProcessorType(transitionType = TransitionType.lock)
    private DeviceLockObjectProcessor deviceLockObjectProcessor;

    @Inject
    @ObjectProcessorType(transitionType = TransitionType.unlock)
    private RemoveLockCodeObjectProcessor removeLockCodeObjectProcessor;

    @Inject
    @ObjectProcessorType(transitionType = TransitionType.install_profile)
    private InstallProfileObjectProcessor installProfileObjectProcessor;

    @Inject
    @ObjectProcessorType(transitionType = TransitionType.uninstall_profile)
    private ProfileUninstallObjectProcessor profileUninstallObjectProcessor;

    @Inject
    @ObjectProcessorType(transitionType = TransitionType.install_app)
    private AppInstallObjectProcessor appInstallObjectProcessor;

    @Inject
    @ObjectProcessorType(transitionType = TransitionType.uninstall_app)
    private AppUninstallObjectProcessor appUninstallObjectProcessor;

    @Inject
    @ObjectProcessorType(transitionType = TransitionType.decommission)
    private DeviceDecommisonObjectProcessor deviceDecommissionObjectProcessor;

    @Inject
    @ObjectProcessorType(transitionType = TransitionType.wipe)
    private DeviceWipeObjectProcessor deviceWipeObjectProcessor;

    @Inject
    @ObjectProcessorType(transitionType = TransitionType.locate)
    private DeviceLocateObjectProcessor deviceLocateObjectProcessor;

    @Inject
    @ObjectProcessorType(transitionType = TransitionType.taskbundle)
    private TaskBundleObjectProcessor taskBundleObjectProcessor;

    @Inject
    @ObjectProcessorType(transitionType = TransitionType.airplay)
    private AirPlayWizardObjectProcessor airPlayWizardObjectProcessor;

    @Inject
    @ObjectProcessorType(transitionType = TransitionType.reset_app_protection_password)
    private ResetAppProtectionPasswordObjectProcessor resetAppProtectionPasswordObjectProcessor;

    @Inject
    @ObjectProcessorType(transitionType = TransitionType.container_lock)
    private ContainerLockObjectProcessor containerLockObjectProcessor;

    @Inject
    @ObjectProcessorType(transitionType = TransitionType.container_unlock)
    private ContainerUnlockObjectProcessor containerUnlockObjectProcessor;

    @Inject
    @ObjectProcessorType(transitionType = TransitionType.container_remove_all_settings)
    private ContainerRemoveAllSettingsObjectProcessor containerRemoveAllSettingsObjectProcessor;

    @Inject
    @ObjectProcessorType(transitionType = TransitionType.container_reset_password)
    private ContainerResetPasswordObjectProcessor containerResetPasswordObjectProcessor;

    @Inject
    @ObjectProcessorType(transitionType = TransitionType.reconfigure_smc_app)
    private ReconfigureSmcAppObjectProcessor reconfigureSmcAppObjectProcessor;

    @Inject
    @ObjectProcessorType(transitionType = TransitionType.activation_lock_bypass)
    private ActivationLockBypassObjectProcessor activationLockBypassObjectProcessor;

    @Inject
    @ObjectProcessorType(transitionType = TransitionType.decommission_smsec)
    private SMSecDecommissionObjectProcessor smSecDecommissionObjectProcessor;

    @Inject
    @ObjectProcessorType(transitionType = TransitionType.trigger_smsec_scan_now)
    private TriggerSmsecScanNowObjectProcessor triggerSmsecScanNowObjectProcessor;

    @Inject
    @ObjectProcessorType(transitionType = TransitionType.schedule_os_update)
    private ScheduleOsUpdateObjectProcessor scheduleOsUpdateObjectProcessor;

    @Inject
    @ObjectProcessorType(transitionType = TransitionType.enable_lost_mode)
    private EnableLostModeObjectProcessor enableLostModeObjectProcessor;

    @Inject
    @ObjectProcessorType(transitionType = TransitionType.disable_lost_mode)
    private DisableLostModeObjectProcessor disableLostModeObjectProcessor;

    @Inject
    @ObjectProcessorType(transitionType = TransitionType.scream)
    private ScreamObjectProcessor screamObjectProcessor;

    @Inject
    @ObjectProcessorType(transitionType = TransitionType.open_teamviewer_session)
    private TeamViewerObjectProcessor teamViewerObjectProcessor;

    @Inject
    @ObjectProcessorType(transitionType = TransitionType.migrate_device)
    private DeviceMigrationObjectProcessor deviceMigrationObjectProcessor;

    @Inject
    @ObjectProcessorType(transitionType = TransitionType.collect_client_log_files)
    private CollectLogFilesObjectProcessor collectLogFilesObjectProcessor;

    /**
     * Provides the per-device tryLock and release pair used around each start in
     * handleQueryTimer0Sublist.
     */
    @Inject
    private DeviceTransitionDistributedEntityLockManager deviceTransitionLockManager;

    /**
     * Runs every named query. In rebalanceQuery0Transitions it also tracks the loaded entities so
     * their changes are written on commit.
     */
    @PersistenceContext
    private EntityManager em;

    /**
     * Loads the transitions to be started by this node, limited by the open slots
     * (batch size and maximum count of active transitions on this node).
     *
     * @param partitionSize
     * @return the transitions to be started
     */
    public List<Transition> loadTransitionsForTimer0(int partitionSize) {
        // The start time is used only for the trace messages that report how long loading took.
        long then = System.currentTimeMillis();

        List<Transition> resultList = new ArrayList<>();

        // Example: processors give a base of 16 and partitionSize is 3, which allows 48. With a
        // cap of 100 and 70 active, openSlots is min(48, 30) = 30.
        int activeTransitionCount = countByNodeAndStatus(config.getJbossNodeName(), STATES_FOR_MAX_ACTIVE);
        int openSlots = Math.min(determineBaseOfQueryBatch() * partitionSize, config.getCoreMaxActiveTransitionCount() - activeTransitionCount);
        // Returns an empty list without running any selection query when the node is at or above
        // its cap, or when the batch base is zero.
        if (openSlots <= 0) {
            LOGGER.trace("loading list for query timer0 took ms: " + (System.currentTimeMillis() - then));
            return resultList;
        }
        // 1st: enrollments

        // 2nd: task bundles with enrollment

        // 3rd: prio transitions, then fill remaining slots with all of the other transitions

        TypedQuery<Transition> tq = queryTimer0EnrollmentsOnly(openSlots);
        // Each step requests only the slots still free and returns as soon as the list is full.
        // Continuing the example, 10 enrollments leave 20 slots for task bundles.
        resultList.addAll(tq.getResultList());
        if (resultList.size() >= openSlots) {
            LOGGER.trace("loading list for query timer0 took ms: " + (System.currentTimeMillis() - then));
            return resultList;
        }
        tq = queryTimer0TaskbundlesWithEnrollmentOnly(openSlots - resultList.size());
        resultList.addAll(tq.getResultList());
        if (resultList.size() >= openSlots) {
            LOGGER.trace("loading list for query timer0 took ms: " + (System.currentTimeMillis() - then));
            return resultList;
        }

        // IDs already loaded are excluded, so enrollments and task bundles that also match the new
        // state are not loaded twice.
        tq = queryTimer0AllOfTheOtherTransitions(openSlots - resultList.size(), resultList.stream().map(Transition::getTransitionId).collect(Collectors.toList()), STATE_FOR_QUERY_0_PRIO);
        resultList.addAll(tq.getResultList());
        if (resultList.size() >= openSlots) {
            LOGGER.trace("loading list for query timer0 took ms: " + (System.currentTimeMillis() - then));
            return resultList;
        }

        // This last query includes the new state again, but its exclusion list now also contains
        // the prioritised results. Only delayed, retried or leftover transitions can fill what
        // remains.
        tq = queryTimer0AllOfTheOtherTransitions(openSlots - resultList.size(), resultList.stream().map(Transition::getTransitionId).collect(Collectors.toList()), STATE_FOR_QUERY_0);
        resultList.addAll(tq.getResultList());
        LOGGER.trace("loading list for query timer0 took ms: " + (System.currentTimeMillis() - then));
        return resultList;
    }

    /**
     * Reassigns at maximum {@link com.dalvavio.mobilecontrol.server.commons.mdmsystem.MdmSystemConfiguration#getClusterOrphanedTransitionCheckBatch()} Transitions in a new
     * Transaction to nodes whose count is below the given balance.
     *
     * @param countByNode
     * @return the number of reassigned transitions
     */
    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    public int rebalanceQuery0Transitions(Map<String, Integer> countByNode, int balance) {
        // Serves both as the index of the next loaded transition to reassign and as the count
        // returned.
        int currentListPosition = 0;
        // Loads up to the configured batch of startable transitions, passing this node's name as
        // the executor parameter. The empty exclusion list selects the query variant without
        // param4.
        TypedQuery<Transition> tqTransitions = queryTimer0AllOfTheOtherTransitions(config.getClusterOrphanedTransitionCheckBatch(), Collections.<Long>emptyList(), STATE_FOR_QUERY_0);
        List<Transition> resultList = tqTransitions.getResultList();
        if (resultList.isEmpty()) {
            return currentListPosition; // == 0 in this case
        }

        // Nodes are filled in the map's iteration order, so nodes that come earlier take
        // reassigned transitions first.
        for (Map.Entry<String, Integer> entry : countByNode.entrySet()) {
            int currentNodeCount = entry.getValue();
            String currentNodeName = entry.getKey();

            // Example: balance 5, counts {A: 3, B: 5}, and 4 transitions loaded. A receives
            // positions 0 and 1, B needs none, and 2 is returned while the other two stay
            // unchanged.
            while (currentNodeCount < balance) {
                // The entities were loaded inside this method's own new transaction, so JPA writes
                // the changed executor node when that transaction commits. No explicit merge or
                // flush is done.
                resultList.get(currentListPosition).setExecutorNode(currentNodeName);
                currentNodeCount++;
                currentListPosition++;
                // Stops as soon as every loaded transition has been reassigned, even if some nodes
                // are still below balance.
                if (currentListPosition == resultList.size()) {
                    return currentListPosition;
                }
            }
        }

        // Reached when every node has reached the balance before the loaded list ran out.
        return currentListPosition;
    }

    public int countByNodeAndStatus(final String nodeName, List<Integer> states) {
        // The count is read as a Number and narrowed with intValue, so the numeric type the
        // provider returns for the count does not matter.
        final TypedQuery<Number> tqActive = em.createNamedQuery("Transition.countByExecuterAndStatus", Number.class);
        tqActive.setParameter("param1", nodeName);
        tqActive.setParameter("param2", states);

        return tqActive.getSingleResult().intValue();
    }

    /**
     * Calculates the batch base: the number of available processors, limited to 1..16,
     * multiplied by the configured query threads per CPU.
     *
     * @return the base of the query batch
     */
    int determineBaseOfQueryBatch() {
        // The processor count is clamped to 1..16 before scaling. For example, 32 processors with
        // 4 threads per CPU gives 16 * 4 = 64. A configured value of 0 makes the base 0.
        return Math.min(16, Math.max(1, Runtime.getRuntime().availableProcessors())) * config.getCoreQueryThreadsPerCpu0();
    }

    /**
     * There are two named queries so that param4 is only bound when the chosen query declares it.
     * JPA rejects a parameter the query does not have.
     */
    TypedQuery<Transition> queryTimer0AllOfTheOtherTransitions(int openSlots, List<Long> listForNotIn, List<Integer> states) {
        TypedQuery<Transition> tq;
        if (listForNotIn.isEmpty()) {
            tq = em.createNamedQuery("Transition.select_all_by_status_executor_scheduled_date", Transition.class);

        } else {
            tq = em.createNamedQuery("Transition.select_all_by_status_executor_scheduled_date_and_not_in", Transition.class);

        }
        tq.setParameter("param1", states);
        tq.setParameter("param2", config.getJbossNodeName());
        // The current time is taken when the query is built, and it is compared with the
        // transitions' scheduled date.
        tq.setParameter("param3", new Date());
        if (!listForNotIn.isEmpty()) {
            tq.setParameter("param4", listForNotIn);
        }

        tq.setMaxResults(openSlots > 0? openSlots: 0); // setMaxResults rejects negative values
        return tq;
    }

    TypedQuery<Transition> queryTimer0TaskbundlesWithEnrollmentOnly(int openSlots) {
        // Unlike the final step, this query takes no exclusion list.
        final TypedQuery<Transition> tq = em.createNamedQuery("Transition.select_all_taskbundles_with_enrollment_by_status_executor_scheduled_date", Transition.class);
        tq.setParameter("param1", STATE_FOR_QUERY_0);
        tq.setParameter("param2", config.getJbossNodeName());
        tq.setParameter("param3", new Date());
        tq.setMaxResults(openSlots > 0? openSlots: 0); // setMaxResults rejects negative values
        return tq;
    }

    TypedQuery<Transition> queryTimer0EnrollmentsOnly(int openSlots) {
        // Restricts the startable states to the enroll type through param4.
        final TypedQuery<Transition> tq = em.createNamedQuery("Transition.select_all_by_status_executor_scheduled_date_and_type", Transition.class);
        tq.setParameter("param1", STATE_FOR_QUERY_0);
        tq.setParameter("param2", config.getJbossNodeName());
        tq.setParameter("param3", new Date());
        tq.setParameter("param4", TransitionType.enroll);
        tq.setMaxResults(openSlots > 0? openSlots: 0); // setMaxResults rejects negative values
        return tq;
    }

    /**
     * Handles a list of Transitions asynchronously.
     *
     * @param transitions
     * @return the number of transitions that failed
     */
    @Asynchronous
    public Future<Long> handleQueryTimer0Sublist(List<Transition> transitions) {
        // Counts only exceptions that escape handleTransitionStateToBeStarted. Transitions skipped
        // for lack of a lock, and persistence failures already caught inside that method, are not
        // counted.
        Long errors = 0L;
        for (Transition t : transitions) {
            try {
                // tryLock is keyed by device. When it returns false the transition is skipped in
                // this run rather than waited for.
                if (deviceTransitionLockManager.tryLock(t.getDevice())) {
                    handleTransitionStateToBeStarted(t);
                } else {
                    LOGGER.debug("Skipping transition because I don't have the deviceTransition lock");
                    continue;
                }
            } catch (Exception e) {
                LOGGER.error("could not handle query state 0", e);
                errorEvents.fire(new ErrorEvent(e, new Date(), null, null, null, Severity.HIGH, "could not handle query state 0", ErrorCategory.JPA, UUID.randomUUID().toString()));
                errors++;
            } finally {
                // The finally block runs on every path through the loop body, including the
                // continue and the caught exception.
                deviceTransitionLockManager.release(t.getDevice());
            }
        }
        // Wraps the error count in the container's Future type so the caller can collect it once
        // the asynchronous run finishes.
        return new AsyncResult<>(errors);
    }

    // timers with timeout
    public void handleQueryTimer6() {
        // The timeout is in minutes. For example, a notified timeout of 15 gives a cutoff of now
        // minus 900000 ms, which is passed as the update-date parameter.
        Date date = new Date(System.currentTimeMillis() - (60000L * config.getCoreNotifiedTimeout()));
        try {
            // A limit of 0 leaves the query unbounded, so every matching transition on this node
            // is handled in one run.
            List<Transition> transitions = getTransitionsForTimer(STATE_FOR_QUERY_6, date, 0);
            for (Transition t : transitions) {
                handleTransitionStateTimedOut(t);
            }
        } catch (Exception e) {
            // The try block covers the whole loop, so an exception escaping one transition ends
            // this run for the rest. handleTransitionStateTimedOut already absorbs
            // PersistenceException itself.
            LOGGER.error("could not handle query state 6", e);
            errorEvents.fire(new ErrorEvent(e, new Date(), null, null, null, Severity.HIGH, "could not handle query state 6", ErrorCategory.JPA, UUID.randomUUID().toString()));
        }
    }

    public void handleQueryTimer7() {
        // Same pattern as the notified timer, using the exported states and the exported timeout.
        Date date = new Date(System.currentTimeMillis() - (60000L * config.getCoreExportedTimeout()));
        try {
            List<Transition> transitions = getTransitionsForTimer(STATE_FOR_QUERY_7, date, 0);
            for (Transition t : transitions) {
                handleTransitionStateTimedOut(t);
            }
        } catch (Exception e) {
            LOGGER.error("could not handle query state 7", e);
            errorEvents.fire(new ErrorEvent(e, new Date(), null, null, null, Severity.HIGH, "could not handle query state 7", ErrorCategory.JPA, UUID.randomUUID().toString()));
        }
    }

    public void handleQueryTimer8() {
        // Same pattern, using the result-received state and its own timeout.
        Date date = new Date(System.currentTimeMillis() - (60000L * config.getCoreResultReceivedTimeout()));
        try {
            List<Transition> transitions = getTransitionsForTimer(STATE_FOR_QUERY_8, date, 0);
            for (Transition t : transitions) {
                handleTransitionStateTimedOut(t);
            }
        } catch (Exception e) {
            LOGGER.error("could not handle query state 8", e);
            errorEvents.fire(new ErrorEvent(e, new Date(), null, null, null, Severity.HIGH, "could not handle query state 8", ErrorCategory.JPA, UUID.randomUUID().toString()));
        }
    }

    public void handleQueryTimer11() {
        // Same pattern, using the two user-interaction waiting states and the shared interaction
        // timeout.
        Date date = new Date(System.currentTimeMillis() - (60000L * config.getCoreWaitsForUserInteractionTimeout()));
        try {
            List<Transition> transitions = getTransitionsForTimer(STATE_FOR_QUERY_11, date, 0);
            for (Transition t : transitions) {
                handleTransitionStateTimedOut(t);
            }
        } catch (Exception e) {
            LOGGER.error("could not handle query state 11", e);
            errorEvents.fire(new ErrorEvent(e, new Date(), null, null, null, Severity.HIGH, "could not handle query state 11", ErrorCategory.JPA, UUID.randomUUID().toString()));
        }
    }

    public void handleQueryTimer13() {
        // Same pattern, using the waits-for-execution state and its timeout.
        Date date = new Date(System.currentTimeMillis() - (60000L * config.getCoreWaitsForExecutionTimeout()));
        try {
            List<Transition> transitions = getTransitionsForTimer(STATE_FOR_QUERY_13, date, 0);
            for (Transition t : transitions) {
                handleTransitionStateTimedOut(t);
            }
        } catch (Exception e) {
            LOGGER.error("could not handle query state 13", e);
            errorEvents.fire(new ErrorEvent(e, new Date(), null, null, null, Severity.HIGH, "could not handle query state 13", ErrorCategory.JPA, UUID.randomUUID().toString()));
        }
    }


    // helper functions

    public List<Transition> getTransitionsForTimer(List<Integer> transitionStates, Date date, int maxResults) {
        // param2 restricts the results to transitions whose executor is this node, and param3
        // carries the update-date cutoff.
        final TypedQuery<Transition> tq = em.createNamedQuery("Transition.select_all_by_status_executor_update_date", Transition.class);
        tq.setParameter("param1", transitionStates);
        tq.setParameter("param2", config.getJbossNodeName());
        tq.setParameter("param3", date);
        // Only a positive maxResults sets a limit. Zero or a negative value means no limit.
        if (maxResults > 0) {
            tq.setMaxResults(maxResults);
        }

        return tq.getResultList();
    }

    public void handleTransitionStateToBeStarted(Transition transition) {
        // Only the startable statuses 0, -1 and 1 (STATE_FOR_QUERY_0) may be handed on. Any other
        // status, or null, is logged and left untouched.
        if (!STATE_FOR_QUERY_0.contains(transition.getStatus())) {
            LOGGER.fatal("could not handle state for " + transition);
            return;
        }

        try {
            // The processor is chosen by transition type and handed the whole entity.
            AbstractObjectProcessor op = getObjectProcessor(transition.getTransitionType());
            op.handleTransition(transition);
        } catch (PersistenceException | EJBTransactionRolledbackException e) {
            LOGGER.error("could not process " + transition);
            errorEvents.fire(new ErrorEvent(e, new Date(), null, null, null, Severity.HIGH, "could not process " + transition, ErrorCategory.JPA, UUID.randomUUID().toString()));
        }
    }


    public void handleTransitionStateTimedOut(Transition t) {
        try {
            AbstractObjectProcessor op = getObjectProcessor(t.getTransitionType());
            // The timeout path hands over only the transition ID, not the entity.
            op.handleTransitionTimeout(t.getTransitionId());
        } catch (PersistenceException e) {
            LOGGER.error("could not process " + t);
            errorEvents.fire(new ErrorEvent(e, new Date(), null, null, null, Severity.HIGH, "could not process " + t, ErrorCategory.JPA, UUID.randomUUID().toString()));
        }
    }

    public AbstractObjectProcessor getObjectProcessor(TransitionType transitionType) {
        // Scans the fields declared by SchedulerWorker itself, so fields declared in any subclass
        // are never considered.
        Field[] fields = SchedulerWorker.class.getDeclaredFields();
        for (Field f : fields) {
            ObjectProcessorType objectProcessor = f.getAnnotation(ObjectProcessorType.class);
            // The first matching field is returned. If two fields carried the same type, the
            // winner would depend on getDeclaredFields order, which is unspecified.
            if (objectProcessor != null && objectProcessor.transitionType().equals(transitionType)) {
                try {
                    // Reading a private field works without setAccessible because the reflective
                    // access check sees SchedulerWorker itself as the caller.
                    return (AbstractObjectProcessor) f.get(this);
                } catch (IllegalArgumentException | IllegalAccessException e) {
                    // After a failed read the loop keeps scanning the remaining fields.
                    LOGGER.error(String.format("%s: %s", "could not get object processor for transitionType: " + transitionType, e.getMessage()));
                    LOGGER.debug("Stacktrace of caught error", e);
                }
            }
        }

        // Returned when no annotated field matches the given type, or when every matching field
        // failed to be read.
        return null;
    }

    /**
     * Runtime retention is required so getObjectProcessor can read the annotation through
     * reflection. The FIELD target limits it to the injected processor fields.
     */
    @Retention(RetentionPolicy.RUNTIME)
    @Target({ElementType.FIELD})
    public @interface ObjectProcessorType {
        TransitionType transitionType();
    }
}
