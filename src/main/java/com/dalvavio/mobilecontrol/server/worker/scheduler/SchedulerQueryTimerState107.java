/*
 * Finds transitions in the device-locked state whose update date is older than a configured
 * timeout and passes each to the object processor for its transition type. init turns the timeout
 * into milliseconds and starts a non-persistent single-action timer. timeout calls
 * processTransitions only while legacy transitions are enabled or some customer is in active
 * migration, then always creates exactly one next timer: SHORT_INTERVAL when work remains or a
 * persistence error stopped a batch, and the configured interval otherwise. processTransitions
 * counts matching rows for this node, loads one batch and hands each row to
 * handleTransitionTimeout.
 */
package com.dalvavio.mobilecontrol.server.worker.scheduler;

import com.dalvavio.mobilecontrol.server.commons.centralexport.CentralExportDAO;
import com.dalvavio.mobilecontrol.server.commons.errorhandling.ErrorEvent;
import com.dalvavio.mobilecontrol.server.commons.interceptors.DebugMethodCallInterceptor;
import com.dalvavio.mobilecontrol.server.commons.mdmsystem.MdmSystemConfiguration;
import com.dalvavio.mobilecontrol.server.commons.transition.Transition;
import com.dalvavio.mobilecontrol.server.commons.transition.TransitionDAO;
import com.dalvavio.mobilecontrol.server.commons.transition.TransitionState;
import com.dalvavio.mobilecontrol.server.worker.objectprocessor.AbstractObjectProcessor;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.UUID;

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
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.enterprise.event.Event;
import javax.inject.Inject;
import javax.interceptor.Interceptors;
import javax.persistence.PersistenceException;

import org.jboss.logging.Logger;

/**
 * Only timeout declares NOT_SUPPORTED. With container-managed concurrency and no lock annotation,
 * timeout runs hold the default write lock and do not overlap.
 */
@Singleton
@Startup
@DependsOn("MdmSystemConfiguration")
@Interceptors( { DebugMethodCallInterceptor.class })
@ConcurrencyManagement(ConcurrencyManagementType.CONTAINER)
public class SchedulerQueryTimerState107 implements Serializable {

    private static final long serialVersionUID = -4342728755479331722L;

    private static final Logger LOGGER = Logger.getLogger(SchedulerQueryTimerState107.class);

    public static final String QUERY_TIMER_107_NAME = "QUERY_TIMER_STATE_107";

    public static final long SHORT_INTERVAL = 5_000l;

    // Unmodifiable, so callers cannot alter this shared public constant that is passed to the DAO
    // and the worker.
    public static final List<Integer> STATE_FOR_QUERY_107 = Collections.unmodifiableList(Arrays.asList(TransitionState.STATE_DEVICE_IS_LOCKED));

    private static final String CREATE_TIMER_LOG_TEMPLATE = "creating timer \"%s\" with %dms interval";

    @Resource
    TimerService timerService;

    @Inject
    MdmSystemConfiguration config;

    @Inject
    SchedulerWorker schedulerWorker;

    @Inject
    CentralExportDAO centralExportDAO;

    @Inject
    TransitionDAO transitionDAO;

    @Inject
    Event<ErrorEvent> errorEvents;

    protected long timerInterval;

    protected long transitionTimeoutInMillis;

    @PostConstruct
    public void init() {

        timerInterval = config.getCoreQueryInterval107();
        // Multiplying by 60,000 treats the setting as minutes: a value of 30 becomes 1,800,000 ms.
        transitionTimeoutInMillis = 60_000l * config.getCoreDeviceIsLockedTimeout();

        LOGGER.info(String.format(CREATE_TIMER_LOG_TEMPLATE, QUERY_TIMER_107_NAME, timerInterval));
        timerService.createSingleActionTimer(timerInterval, new TimerConfig(QUERY_TIMER_107_NAME, false));
        LOGGER.info("timer \"" + QUERY_TIMER_107_NAME + "\" created");

    }

    @Timeout
    @TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
    public void timeout() {
        // Chooses the next delay. It stays false when processing is skipped or fails outside the
        // batch loop.
        boolean stillWorkToDo = false;
        try {
            if (config.getTransitionsLegacyLevel() ||
                    centralExportDAO.isAnyCustomerInActiveMigration()) {
                stillWorkToDo = processTransitions();
            }
        } catch (Exception e) {
            // Reached by failures that processTransitions does not handle, such as in the count
            // query. stillWorkToDo stays false, so the retry uses the normal interval.
            LOGGER.error("query timer 107 run failed", e);
        } finally {
            // Runs on every exit, so even when processTransitions fails, the timer is recreated
            // once with the normal interval.
            if (!stillWorkToDo) {
                LOGGER.info(String.format(CREATE_TIMER_LOG_TEMPLATE, QUERY_TIMER_107_NAME, timerInterval));
                timerService.createSingleActionTimer(timerInterval, new TimerConfig(QUERY_TIMER_107_NAME, false));
            } else {
                LOGGER.info(String.format(CREATE_TIMER_LOG_TEMPLATE, QUERY_TIMER_107_NAME, SHORT_INTERVAL));
                timerService.createSingleActionTimer(SHORT_INTERVAL, new TimerConfig(QUERY_TIMER_107_NAME, false));
            }
        }
    }

    boolean processTransitions() {
        // Retrieve holdout transitions from DB
        boolean stillWorkToDo = false;
        int batch = config.getCoreDeviceIsLockedProcessBatchSize();
        // Rows updated at or before this cutoff count as timed out; with a 1,800,000 ms timeout,
        // the cutoff is 30 minutes before now.
        Date oldestUpdateDate = new Date(System.currentTimeMillis() - transitionTimeoutInMillis);

        // Count all timed out transitions
        long totalAmount = transitionDAO.countTransitionsByStatusWithUpdateDateLowerEqualThan(STATE_FOR_QUERY_107,
                oldestUpdateDate, config.getJbossNodeName());

        // Nothing is pending, so the caller schedules the normal interval.
        if (totalAmount == 0) {
            LOGGER.info("Found no timed out transitions, during " + QUERY_TIMER_107_NAME);
            return false;
        }

        try {
            List<Transition> timedOutTransitions = schedulerWorker.getTransitionsForTimer(STATE_FOR_QUERY_107,
                    oldestUpdateDate, batch);
            // Runs sequentially. A PersistenceException rethrown by handleTransitionTimeout skips
            // the rest of the batch.
            timedOutTransitions.stream()
                    .forEach(this::handleTransitionTimeout);

            LOGGER.info("Processed "
                    + timedOutTransitions.size() + " timed out transitions of totally "
                    + totalAmount + ", during " + QUERY_TIMER_107_NAME);
        } catch (PersistenceException e) {
            // retried on the next, shorter timer run
            LOGGER.debug("Stacktrace of caught error", e);
            stillWorkToDo = true;
        }

        // The count was taken before processing, so 250 rows with batch 100 give true and a 5 s
        // retry, while exactly 100 rows give false.
        stillWorkToDo |= totalAmount > batch;
        return stillWorkToDo;

    }

    // Looks up the processor for the transition's type and delegates by id. A PersistenceException
    // is logged, published as a HIGH severity JPA ErrorEvent with a random id, and rethrown, so
    // processTransitions stops the batch and asks for the short retry.
    void handleTransitionTimeout(final Transition transition) {

        try {
            AbstractObjectProcessor op = schedulerWorker.getObjectProcessor(transition.getTransitionType());
            op.handleTransitionTimeout(transition.getTransitionId());
        } catch (PersistenceException e) {
            LOGGER.error("Could not process " + transition + ", during " + QUERY_TIMER_107_NAME);
            errorEvents.fire(new ErrorEvent(e,
                    new Date(),
                    null,
                    null,
                    null,
                    ErrorEvent.Severity.HIGH,
                    "could not process " + transition,
                    ErrorEvent.ErrorCategory.JPA,
                    UUID.randomUUID().toString()));
            throw e;
        }

    }

    // Set in init; exposes the timer interval, and the getter below exposes the device-locked
    // timeout in ms.
    public long getTimerInterval() {
        return timerInterval;
    }

    public long getTransitionTimeoutInMillis() {
        return transitionTimeoutInMillis;
    }

}
