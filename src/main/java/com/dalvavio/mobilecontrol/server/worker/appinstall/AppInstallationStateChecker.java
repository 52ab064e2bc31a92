/*
 * Runs every 30 seconds on this cluster node and sends an MDM push notification to iOS devices so
 * they report their installed apps. It loads up to 100 pending app-install transitions that wait
 * for user interaction and then decides, from each one's poll count and last poll time, whether a
 * new push is due. The wait between pushes grows with the poll count, and a transition fails once
 * it reaches 30 polls. The push result either advances the poll bookkeeping, leaves the transition
 * untouched or marks it completely failed with a matching error code. Every loaded transition is
 * then passed to TransitionStateHandler; if loading fails, a HIGH-severity JPA ErrorEvent is fired
 * and the run is skipped.
 */
package com.dalvavio.mobilecontrol.server.worker.appinstall;

import com.dalvavio.mobilecontrol.server.commons.device.Device;
import com.dalvavio.mobilecontrol.server.commons.device.DeviceProperty;
import com.dalvavio.mobilecontrol.server.commons.device.DevicePropertyPK_;
import com.dalvavio.mobilecontrol.server.commons.device.DeviceProperty_;
import com.dalvavio.mobilecontrol.server.commons.device.Device_;
import com.dalvavio.mobilecontrol.server.commons.errorhandling.ErrorEvent;
import com.dalvavio.mobilecontrol.server.commons.interceptors.DebugMethodCallInterceptor;
import com.dalvavio.mobilecontrol.server.commons.mdmsystem.MdmSystemConfiguration;
import com.dalvavio.mobilecontrol.server.commons.os.OsPlatform;
import com.dalvavio.mobilecontrol.server.commons.os.Os_;
import com.dalvavio.mobilecontrol.server.commons.servicestatus.transitions.TransitionPerformanceEvent;
import com.dalvavio.mobilecontrol.server.commons.transition.Transition;
import com.dalvavio.mobilecontrol.server.commons.transition.TransitionErrorCodes;
import com.dalvavio.mobilecontrol.server.commons.transition.TransitionProperty;
import com.dalvavio.mobilecontrol.server.commons.transition.TransitionPropertyPK_;
import com.dalvavio.mobilecontrol.server.commons.transition.TransitionProperty_;
import com.dalvavio.mobilecontrol.server.commons.transition.TransitionState;
import com.dalvavio.mobilecontrol.server.commons.transition.TransitionStateHandler;
import com.dalvavio.mobilecontrol.server.commons.transition.TransitionType;
import com.dalvavio.mobilecontrol.server.commons.transition.Transition_;
import com.dalvavio.mobilecontrol.server.worker.apns.APNSConnectionManager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import javax.ejb.ConcurrencyManagement;
import javax.ejb.ConcurrencyManagementType;
import javax.ejb.DependsOn;
import javax.ejb.Schedule;
import javax.ejb.Singleton;
import javax.ejb.Startup;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.enterprise.event.Event;
import javax.inject.Inject;
import javax.interceptor.Interceptors;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.persistence.TypedQuery;
import javax.persistence.criteria.CriteriaBuilder;
import javax.persistence.criteria.CriteriaQuery;
import javax.persistence.criteria.Join;
import javax.persistence.criteria.Predicate;
import javax.persistence.criteria.Root;

import org.jboss.logging.Logger;

/**
 * Checks the app install state.
 */
@Singleton
@Startup
@TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
@DependsOn({"MdmSystemConfiguration", "APNSConnectionManager"})
@Interceptors(DebugMethodCallInterceptor.class)
@ConcurrencyManagement(ConcurrencyManagementType.CONTAINER)
public class AppInstallationStateChecker implements Serializable {

    private static final long serialVersionUID = 2499292502920321007L;
    private static final Logger LOGGER = Logger.getLogger(AppInstallationStateChecker.class);

    // Poll ceiling checked at the top of the loop (pollCount >= 30 fails the transition) and, one
    // below it, in the CONNECTION_FAILED branch.
    private static final int MAX_POLL_ATTEMPTS = 30;
    // Passed to setMaxResults, so one run handles at most 100 transitions; because results come
    // oldest updateDate first and each processed one gets a fresh updateDate, transitions left out
    // by the cap move to the front of a later run.
    private static final Integer MAX_TRANSITIONS_PER_ITERATION = 100;

    // Used only by loadTransitionsToCheck to build and run the criteria query.
    @PersistenceContext
    private EntityManager em;

    // Error handling
    @Inject
    private Event<ErrorEvent> errorEvent;

    // Supplies this node's name and the minimum gap between APNS triggers, both used to filter the
    // query.
    @Inject
    private MdmSystemConfiguration config;

    @Inject
    private APNSConnectionManager apnsConnectionManager;

    @Inject
    private TransitionStateHandler transitionStateHandler;

    // transition change event
    @Inject
    private Event<TransitionPerformanceEvent> transitionPerformanceEvents;


    // Run every 30 seconds.
    @Schedule(minute = "*", second = "0,30", hour = "*", persistent = false)
    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    private void doWork() {
        // log every call for debugging purposes
        Calendar cal = Calendar.getInstance();
        // %tT renders the time of day as hours:minutes:seconds for the debug line.
        String formatTemplate = "%tT";
        String formattedTime = String.format(formatTemplate, cal.getTime());
        LOGGER.debug("running app install state checker for " + formattedTime);

        // Stays null only when loading throws, and that path returns before the loop.
        List<Transition> transitions = null;

        try {
            // Any exception from the query, not just persistence ones, ends up in the catch below.
            transitions = loadTransitionsToCheck();
        } catch (Exception e) {
            // A random id ties the log entry to the fired ErrorEvent so the two can be matched.
            String errid = UUID.randomUUID().toString();
            String msg = "could not get list of all transitions which are in app installation status";
            LOGGER.error("[id=" + errid + "] " + msg, e);

            // Fire error event
            ErrorEvent event = new ErrorEvent(e, new Date(), null, null, null, ErrorEvent.Severity.HIGH, msg,
                    ErrorEvent.ErrorCategory.JPA, errid);
            errorEvent.fire(event);

            // Nothing is retried within this run; the next scheduled run queries again.
            return;
        }


        // Both poll properties are guaranteed non-null by the query, so the Long/Integer parsing
        // below gets a value.
        for (Transition transition : transitions) {

            // flag indicating if a new trigger needs to be sent, default is false
            boolean triggerNeeded = false;

            // update timestamp --> it's just necessary that if there was some modification,
            // the transition table itself is updated, not just the update timestamp for the transition
            transition.setUpdateDate(new Date());

            // last time a try to ask device for installed app(s) was made
            Long lastPollAttemptTimestamp = Long.valueOf(
                    transition.getPropertyValue("appInstallLastPollAttemptTimestamp"));

            // number of attempts to ask device for installed app(s)
            Integer pollCount = Integer.valueOf(
                    transition.getPropertyValue("appInstallPollCount"));

            // give up on transitions which reached the maximum number of poll attempts
            if (pollCount >= MAX_POLL_ATTEMPTS) {

                // A user-interaction timeout fails the transition; it still goes through the state
                // handler, and continue skips sending another push.
                transition.updateTransitionState(
                        TransitionState.STATE_COMPLETELY_FAILED,
                        TransitionErrorCodes.ERROR_USER_INTERACTION_TIMEOUT,
                        "system",
                        transitionPerformanceEvents);
                transitionStateHandler.handleTransitionState(transition);
                continue;
            }

            // Read once per transition so the same instant drives the gap check and is stored as
            // the new poll timestamp on success.
            long now = System.currentTimeMillis();

            // The first attempts are gonna be single APNS calls every 30 seconds
            if (pollCount < 10) {
                // Polls 0–9 need a 30 s gap: with the last poll 25000 ms ago no push is sent, at
                // 31000 ms one is; because triggerNeeded starts false, |= acts as a plain
                // assignment here.
                triggerNeeded |= (now - lastPollAttemptTimestamp >= 30000);
            }
            // medium period: single APNS calls every 3 minutes
            else if (pollCount < 20) {
                // Polls 10–19 need 180000 ms, that is 3 minutes.
                triggerNeeded |= (now - lastPollAttemptTimestamp >= 180000);
            }
            // long period: single APNS calls every 60 minutes
            else {
                // Polls 20–29 need 3600000 ms, one hour; adding up 10×30 s, 10×3 min and 10×60
                // min, a transition waits at least about 635 minutes of successful pushes before
                // the poll-limit failure.
                triggerNeeded |= (now - lastPollAttemptTimestamp >= 3600000);
            }


            if (triggerNeeded) {
                Device device = transition.getDevice();

                LOGGER.debug("sending push notification to device " + device + " to check app installation progress "
                        + "(pollCount=" + pollCount + ")");
                // The device's APNS token, magic value, profile identifier and last sync trigger
                // are all read from string device properties.
                APNSConnectionManager.TriggerResult result = apnsConnectionManager.sendMDMPushNotification(device,
                        device.getPropertyValue("Apple push server token"),
                        device.getPropertyValue("iOS MDM Magic Value"),
                        device.getPropertyValue("iOS MDM profile identifier"), device.getPropertyValue("Last Sync Trigger"), false, true);

                // Only SUCCESSFUL and CONNECTION_FAILED touch the poll bookkeeping; the
                // certificate and device-data cases fail the transition outright.
                switch (result) {

                    case SUCCESSFUL:
                        // Stored as strings because transition properties are string-valued; they
                        // are parsed back at the top of the next run.
                        transition.setProperty("appInstallLastPollAttemptTimestamp", String.valueOf(now));
                        transition.setProperty("appInstallPollCount",
                                String.valueOf(++pollCount));
                        break;

                    // No change at all, so the same transition is considered again on a later run.
                    case LAST_APNS_NOT_LONG_ENOUGH_AGO:
                        break;

                    case NO_APNS_DEVICE_DATA:
                        // The device lacks APNS data, so no push can ever reach it and the
                        // transition fails at once.
                        transition.updateTransitionState(
                                TransitionState.STATE_COMPLETELY_FAILED,
                                TransitionErrorCodes.ERROR_IOS_DEVICE_APNS_NOT_AVAILABLE,
                                "system",
                                transitionPerformanceEvents);

                        break;

                    case NO_APNS_CERT:
                        transition.updateTransitionState(
                                TransitionState.STATE_COMPLETELY_FAILED,
                                TransitionErrorCodes.ERROR_IOS_NO_APNS_CERT,
                                "system",
                                transitionPerformanceEvents);

                        break;

                    case APNS_CERT_EXPIRED:
                        transition.updateTransitionState(
                                TransitionState.STATE_COMPLETELY_FAILED,
                                TransitionErrorCodes.ERROR_IOS_APNS_CERT_EXPIRED,
                                "system",
                                transitionPerformanceEvents);

                        break;

                    case APNS_CERT_REVOKED:
                        transition.updateTransitionState(
                                TransitionState.STATE_COMPLETELY_FAILED,
                                TransitionErrorCodes.ERROR_IOS_APNS_CERT_REVOKED,
                                "system",
                                transitionPerformanceEvents);
                        break;

                    case CONNECTION_FAILED:
                        // failed to connect to APNS for MAX_POLL_ATTEMPTS, we should give up now
                        if (pollCount >= MAX_POLL_ATTEMPTS - 1) {
                            // With pollCount 29 the transition fails here without an increment;
                            // with 28 it becomes 29. The timestamp is not updated, so the gap
                            // check still passes and the push is retried on the next run.
                            transition.updateTransitionState(TransitionState.STATE_COMPLETELY_FAILED,
                                    TransitionErrorCodes.ERROR_IOS_APNS_CONNECTION_FAILED, "system",
                                    transitionPerformanceEvents);
                        } else {
                            transition.setProperty("appInstallPollCount",
                                    String.valueOf(++pollCount));
                        }
                        break;

                    default:
                        // Any result not listed above is treated as an internal error and fails
                        // the transition.
                        LOGGER.fatal("TriggerResult not handled " + result.name()
                                + ", transition state unknown, PLEASE CHECK.");
                        transition.updateTransitionState(TransitionState.STATE_COMPLETELY_FAILED,
                                TransitionErrorCodes.ERROR_INTERNAL_ERROR, "system",
                                transitionPerformanceEvents);
                        break;
                }
            }
            // Called for every transition that reaches this point, whether or not its state or
            // properties changed in this run.
            transitionStateHandler.handleTransitionState(transition);
        }
    }

    // Builds a criteria query whose predicates are all ANDed together by where().
    List<Transition> loadTransitionsToCheck() {
        // Cut-off for the device's "Last Sync Trigger": only devices triggered at least the
        // configured gap before now qualify, e.g. a 60000 ms gap at now=1000000 gives 940000.
        long lastTriggerAttempt = System.currentTimeMillis() - config.getCoreMinApnsTriggerAttemptGap();

        CriteriaBuilder cb = em.getCriteriaBuilder();
        CriteriaQuery<Transition> cq = cb.createQuery(Transition.class);
        Root<Transition> root = cq.from(Transition.class);

        List<Predicate> predicates = new ArrayList<>();

        // Restricts to install_app transitions executed by this node that are in the
        // waiting-for-user-interaction state.
        Predicate executorNodePredicate = cb.equal(root.get(Transition_.executorNode), config.getJbossNodeName());
        Predicate transitionTypePredicate =
                cb.equal(root.get(Transition_.transitionType), TransitionType.install_app);
        // status 11: waiting for the app installation
        Predicate transitionStatePredicate = cb.equal(root.get(Transition_.status), TransitionState.STATE_WAITS_FOR_USER_INTERACTION);

        predicates.add(cb.and(executorNodePredicate, transitionTypePredicate, transitionStatePredicate));

        // Two separate inner joins on the property collection let one property row match the
        // timestamp key and another the count key; transitions missing either property, or holding
        // a null value, are excluded.
        Join<Transition, TransitionProperty> transitionPropertyJoin1 = root.join(Transition_.transitionProperties);
        Predicate property1Predicate1 = cb.equal(
                transitionPropertyJoin1.get(TransitionProperty_.id).get(TransitionPropertyPK_.propertyKey),
                "appInstallLastPollAttemptTimestamp");

        Predicate property1Predicate2 = cb.isNotNull(
                transitionPropertyJoin1.get(TransitionProperty_.value));

        predicates.add(cb.and(property1Predicate1, property1Predicate2));


        Join<Transition, TransitionProperty> transitionPropertyJoin2 = root.join(Transition_.transitionProperties);
        Predicate property2Predicate1 = cb.equal(
                transitionPropertyJoin2.get(TransitionProperty_.id).get(TransitionPropertyPK_.propertyKey),
                "appInstallPollCount");

        Predicate property2Predicate2 = cb.isNotNull(
                transitionPropertyJoin2.get(TransitionProperty_.value));

        predicates.add(cb.and(property2Predicate1, property2Predicate2));


        // filter on the OS platform
        Join<Transition, Device> deviceJoin = root.join(Transition_.device);
        // Only iOS devices qualify, since the push goes through APNS.
        Predicate deviceJoinOsPredicate1 = cb.equal(deviceJoin.get(Device_.os).get(Os_.platform), OsPlatform.ios);
        predicates.add(deviceJoinOsPredicate1);

        Join<Device, DeviceProperty> devicePropertyJoin = deviceJoin.join(Device_.deviceProperties);

        Predicate lastSyncKey =
                cb.equal(devicePropertyJoin.get(DeviceProperty_.id).get(DevicePropertyPK_.propertyKey),
                        "Last Sync Trigger");
        // The property value is a string, so the cut-off is compared as a string, not as a number.
        Predicate lastSyncValue =
                cb.lessThanOrEqualTo(devicePropertyJoin.get(DeviceProperty_.value), String.valueOf(lastTriggerAttempt));

        predicates.add(cb.and(lastSyncKey, lastSyncValue));

        // Ordering by updateDate ascending makes the least recently processed transitions come
        // first under the result cap.
        cq.select(root)
                .where(predicates.toArray(new Predicate[predicates.size()]))
                .orderBy(cb.asc(root.get(Transition_.updateDate)));

        TypedQuery<Transition> q = em.createQuery(cq);

        q.setMaxResults(MAX_TRANSITIONS_PER_ITERATION);

        return q.getResultList();
    }

}
