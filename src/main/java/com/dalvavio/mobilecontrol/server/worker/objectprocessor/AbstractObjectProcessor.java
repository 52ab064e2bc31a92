/*
 * Base class for worker processors that move a device transition through its states, each public
 * entry point in a transaction of its own. handleTransition reloads the transition and then does
 * one of two things. It postpones the transition when other active transitions exist for the same
 * device and customer, or it marks it STARTED and hands it to the subclass's
 * handleTransitionSpecific. handleTransitionTimeout maps the transition's current state to a
 * failure or a retry. The trigger helpers wake the device over the matching push channel and turn
 * each channel's result into NOTIFIED, a scheduled RETRY or COMPLETELY_FAILED, with retries capped
 * by counting earlier RETRY history entries; both entry points finish by passing the transition to
 * the shared state handler.
 */
package com.dalvavio.mobilecontrol.server.worker.objectprocessor;

import com.google.api.client.googleapis.json.GoogleJsonError;
import com.google.api.client.googleapis.json.GoogleJsonResponseException;
import com.dalvavio.mobilecontrol.server.commons.afw.AFWUtils;
import com.dalvavio.mobilecontrol.server.commons.apns.APNSConnectionManagerForApp;
import com.dalvavio.mobilecontrol.server.commons.apns.APNSConnectionManagerForSmSecApp;
import com.dalvavio.mobilecontrol.server.commons.apns.AppApnsResult;
import com.dalvavio.mobilecontrol.server.commons.device.Device;
import com.dalvavio.mobilecontrol.server.commons.mdmsystem.MdmSystemConfiguration;
import com.dalvavio.mobilecontrol.server.commons.servicestatus.transitions.TransitionPerformanceEvent;
import com.dalvavio.mobilecontrol.server.commons.transition.Transition;
import com.dalvavio.mobilecontrol.server.commons.transition.TransitionDAO;
import com.dalvavio.mobilecontrol.server.commons.transition.TransitionErrorCodes;
import com.dalvavio.mobilecontrol.server.commons.transition.TransitionHistory;
import com.dalvavio.mobilecontrol.server.commons.transition.TransitionState;
import com.dalvavio.mobilecontrol.server.commons.transition.TransitionStateHandler;
import com.dalvavio.mobilecontrol.server.commons.transition.TransitionType;
import com.dalvavio.mobilecontrol.server.worker.androidnotify.AndroidNotificationResult;
import com.dalvavio.mobilecontrol.server.worker.androidnotify.AndroidNotificationService;
import com.dalvavio.mobilecontrol.server.worker.apns.APNSConnectionManager;
import com.dalvavio.mobilecontrol.server.worker.fcm.FcmNotificationService;
import com.dalvavio.mobilecontrol.server.worker.windowsappnotify.WindowsAppNotificationResult;
import com.dalvavio.mobilecontrol.server.worker.windowsappnotify.WindowsAppNotificationService;
import com.dalvavio.mobilecontrol.server.worker.windowsappnotify.wns.AppWNSConnectionManager;
import com.dalvavio.mobilecontrol.server.worker.wns.WNSConnectionManager;
import com.dalvavio.mobilecontrol.server.worker.wns.WNSTriggerResult;

import java.util.Date;
import java.util.List;

import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.enterprise.event.Event;
import javax.inject.Inject;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.jboss.logging.Logger;

/**
 * Subclasses supply handleTransitionSpecific; the injected services and protected trigger helpers
 * let them notify devices and record the outcome on the transition without handling each push
 * channel's result codes themselves.
 */
public abstract class AbstractObjectProcessor {

    private static final Logger LOGGER = Logger.getLogger(AbstractObjectProcessor.class);

    /**
     * Used to reload transitions by id so each new transaction works on a managed instance; the
     * setters and state updates below act on that managed entity and are persisted when the
     * transaction commits.
     */
    @PersistenceContext
    protected EntityManager em;

    @Inject
    protected TransitionDAO transitionDAO;

    @Inject
    protected MdmSystemConfiguration config;

    @Inject
    protected APNSConnectionManager apnsConnectionManager;

    @Inject
    protected APNSConnectionManagerForApp apnsConnectionManagerForApp;

    @Inject
    protected APNSConnectionManagerForSmSecApp apnsConnectionManagerForSmSecApp;

    @Inject
    protected AndroidNotificationService androidNotificationService;

    @Inject
    protected WindowsAppNotificationService windowsAppNotificationService;

    @Inject
    protected WNSConnectionManager wnsConnectionManager;

    @Inject
    protected TransitionStateHandler transitionStateHandler;

    @Inject
    protected AppWNSConnectionManager appWNSConnectionManager;

    @Inject
    protected FcmNotificationService fcmNotificationService;

    /**
     * Passed into every updateTransitionState call in this class, so all state changes made here
     * report through the same event source.
     */
    @Inject
    protected Event<TransitionPerformanceEvent> transitionPerformanceEvents;

    /**
     * REQUIRES_NEW suspends any caller transaction, so the delay or start decision and the
     * subclass work commit or roll back on their own, independent of the code that scheduled this
     * call.
     */
    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    public void handleTransition(final Transition transition) {
        LOGGER.debug("handleTransition()");

        // reload the transition from the database
        Transition updatedTransition = em.find(Transition.class, transition.getTransitionId());
        // If no row exists any more for the id, the method returns without changing state and
        // without invoking the state handler.
        if (updatedTransition == null) {
            return;
        }

        // A transition is postponed rather than run while another active transition of the same
        // device and customer exists; see checkDelayTransition for the single exception.
        if (checkDelayTransition(updatedTransition)) {
            // The configured interval is in minutes: with an interval of 5, the new date is now
            // plus 5 × 60000 = 300000 ms. The long literal keeps the product from overflowing int
            // arithmetic for large intervals.
            Date delayDate = new Date(System.currentTimeMillis() + (60000L * config.getCoreRetryDelayedInterval()));
            LOGGER.debug("delay " + updatedTransition + " to new date " + delayDate);

            // Only the scheduled date and DELAYED state are set here; picking the transition up
            // again at that date is left to whatever reads the scheduled date.
            delayTransition(updatedTransition, delayDate);
        } else {
            LOGGER.debug("no delay necessary for " + updatedTransition);

            // STARTED is recorded before the subclass runs, so handleTransitionSpecific always
            // sees a transition in STARTED state and its own state change follows it.
            updatedTransition.updateTransitionState(TransitionState.STATE_STARTED, TransitionErrorCodes.NO_ERROR,
                    "system", transitionPerformanceEvents);

            // The subclass decides the next state, for example by calling one of the trigger
            // helpers below, which set NOTIFIED, RETRY or COMPLETELY_FAILED.
            handleTransitionSpecific(updatedTransition);
        }

        // Runs on both branches, so the state handler sees either the DELAYED state or whatever
        // state the subclass left.
        transitionStateHandler.handleTransitionState(updatedTransition);
    }

    /**
     * Called inside handleTransition's transaction after the transition has been set to STARTED;
     * the state it leaves is what handleTransitionState processes next.
     */
    protected abstract void handleTransitionSpecific(Transition transition);

    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    public void handleTransitionTimeout(final Long transitionId) {
        LOGGER.debug("handleTransitionTimeout()");
        Transition transition = em.find(Transition.class, transitionId);
        // The state reached when the timeout fires selects the outcome; only NOTIFIED is given
        // another chance, every other state ends as COMPLETELY_FAILED with a state-specific error
        // code.
        switch (transition.getStatus()) {
            // A device that was notified but never answered is retried with the wait-for-exported
            // retry limit and delay instead of the notify settings used by the trigger helpers.
            case TransitionState.STATE_NOTIFIED:
                retryTransitionOrCompletelyFailed(transition, TransitionErrorCodes.ERROR_NOTIFIED_TIMEOUT,
                        config.getCoreMaxWaitForExportedRetries(), config.getCoreWaitForExportedRetryDelay());
                break;

            // The device did not report back in time after export, so the transition fails without
            // retry.
            case TransitionState.STATE_EXPORTED:
                transition.updateTransitionState(TransitionState.STATE_COMPLETELY_FAILED,
                        TransitionErrorCodes.ERROR_EXPORTED_TIMEOUT, "system", transitionPerformanceEvents);
                break;

            // A result had arrived but was not processed before the timeout, which is recorded as
            // an internal timeout.
            case TransitionState.STATE_RESULT_RECEIVED:
                transition.updateTransitionState(TransitionState.STATE_COMPLETELY_FAILED,
                        TransitionErrorCodes.ERROR_INTERNAL_ERROR_TIMEOUT, "system", transitionPerformanceEvents);
                break;

            // The device waited on the user longer than the timeout allows.
            case TransitionState.STATE_WAITS_FOR_USER_INTERACTION:
                transition.updateTransitionState(TransitionState.STATE_COMPLETELY_FAILED, TransitionErrorCodes.ERROR_USER_INTERACTION_TIMEOUT,
                        "system", transitionPerformanceEvents);
                break;

            // These three waiting states share one execution-timeout error code.
            case TransitionState.STATE_WAITS_FOR_EXECUTION:
            case TransitionState.STATE_WAIT_FOR_APP_CENTRAL_MIGRATE_SYNC:
            case TransitionState.STATE_DEVICE_IS_LOCKED:
                transition.updateTransitionState(TransitionState.STATE_COMPLETELY_FAILED,
                        TransitionErrorCodes.ERROR_EXECUTION_TIMEOUT, "system", transitionPerformanceEvents);
                break;

            // Any other state has no timeout mapping; it is logged as an error and failed with the
            // generic internal error code.
            default:
                LOGGER.error("could not map error code for status " + transition.getStatus() + " in timeout");

                transition.updateTransitionState(TransitionState.STATE_COMPLETELY_FAILED,
                        TransitionErrorCodes.ERROR_INTERNAL_ERROR, "system", transitionPerformanceEvents);
        }

        // Called after every branch so the new state is processed the same way as in
        // handleTransition.
        transitionStateHandler.handleTransitionState(transition);
    }

    /**
     * Looks up the device's and customer's transitions in the active-with-task-bundle states. Any
     * hit means delay, except when the single hit is this transition's own task-bundle transition.
     * Example: active list holds only transition 42, and this transition's task-bundle task points
     * at bundle transition 42, so the result is false. With two active entries the result is true
     * even if one of them is the own bundle.
     */
    protected boolean checkDelayTransition(final Transition transition) {
        LOGGER.debug("checkDelayTransition()");

        Long deviceId = transition.getDevice().getDeviceId();
        Long customerId = transition.getCustomer().getCustomerId();

        List<Transition> activeTransitions = transitionDAO.list(deviceId, customerId,
                TransitionState.ACTIVE_TRANSITION_STATES_WITH_TASKBUNDLE);

        // An empty list means nothing competes for the device, so no delay.
        boolean delayTransition = !activeTransitions.isEmpty();
        // no delay if the only active transition is the one of the transition's own task bundle
        if (activeTransitions.size() == 1 && transition.getAssociatedTaskBundleTask() != null) {
            if (transition.getAssociatedTaskBundleTask().getTaskBundleTransition().getTransitionId()
                    .equals(activeTransitions.get(0).getTransitionId())) {
                delayTransition = false;
            }
        }

        return delayTransition;
    }

    /**
     * Sets only the date and the DELAYED state; it does not call the state handler, which
     * handleTransition does afterwards.
     */
    protected void delayTransition(final Transition transition, final Date delayDate) {
        transition.setScheduledDate(delayDate);
        transition.setUpdatedBy("system");
        transition.updateTransitionState(TransitionState.STATE_DELAYED, TransitionErrorCodes.NO_ERROR, "system",
                transitionPerformanceEvents);
    }

    /**
     * retries the transition or sets the transition to failed if the max number of retries has been exceeded
     *
     * @param transition               transition to retry again or complete
     * @param errorCode                error code in case of permanant failure
     * @param maxWaitForExportedRetries max number of retries
     * @param WaitForExportedRetryDelay interval between retries in seconds
     */
    protected void retryTransitionOrCompletelyFailed(Transition transition, int errorCode,
            int maxWaitForExportedRetries, long WaitForExportedRetryDelay) {
        // Prior attempts are counted from the transition's history rather than from a stored
        // counter, so the limit depends on how many RETRY entries the history holds.
        int retriesDone = countRetryHistories(transition);

        // Example with a maximum of 3: two RETRY entries in the history lead to another RETRY,
        // three lead to COMPLETELY_FAILED. A maximum of 0 makes every call fail completely because
        // the count is never below 0.
        if (retriesDone >= maxWaitForExportedRetries) {
            // transition has now failed completely
            transition.updateTransitionState(TransitionState.STATE_COMPLETELY_FAILED, errorCode, "system",
                    transitionPerformanceEvents);
        } else {
            transition.updateTransitionState(TransitionState.STATE_RETRY, errorCode,
                    "system", transitionPerformanceEvents);
            // The delay is in seconds: 30 gives a scheduled date of now plus 30000 ms.
            transition.setScheduledDate(new Date(System.currentTimeMillis() + (WaitForExportedRetryDelay * 1000L)));
        }

    }

    /**
     * counts the number of retries done already
     *
     * @param transition transition to check
     * @return number of retries done
     */
    public int countRetryHistories(final Transition transition) {
        // An empty history yields 0 retries.
        List<TransitionHistory> histories = transition.getTransitionHistories();
        int retriesDone = 0;

        for (TransitionHistory history : histories) {
            // equals(STATE_RETRY) compares against a boxed Integer. This works for an Integer
            // status; a status stored as another numeric type would never match.
            if (history.getStatus().equals(TransitionState.STATE_RETRY)) {
                retriesDone++;
            }
        }
        return retriesDone;
    }

    /**
     * iOS and macOS both use the MDM push, but they read different magic value and profile
     * identifier properties and pass a different last flag. Any other OS raises
     * IllegalArgumentException before any push is sent and before any state change.
     */
    protected void triggerDeviceViaAPNS(final Transition transition, final Device device) {
        APNSConnectionManager.TriggerResult result;
        if (device.getOs().isIosPlatform()) { // iOS device
            result = apnsConnectionManager.sendMDMPushNotification(device,
                    device.getPropertyValue("Apple push server token"),
                    device.getPropertyValue("iOS MDM Magic Value"),
                    device.getPropertyValue("iOS MDM profile identifier"),
                    device.getPropertyValue("Last Sync Trigger"), true, true);
        } else if (device.getOs().isMacOsPlatform()) { // MacOs device
            result = apnsConnectionManager.sendMDMPushNotification(device,
                    device.getPropertyValue("Apple push server token"),
                    device.getPropertyValue("macOS MDM Daemon Magic Value"),
                    device.getPropertyValue("macOS MDM profile identifier"),
                    device.getPropertyValue("Last Sync Trigger"), true, false);
        } else {
            throw new IllegalArgumentException(device + " - device has wrong Os");
        }
        // Both OS branches share the same result-to-state mapping.
        handleApnsTriggerResult(transition, result);
    }

    /**
     * Sends an APNS notification to the MacOS MDM Agent
     *
     * @param transition
     * @param device
     */
    protected void triggerDeviceViaMacOsMdmAgentAPNS(final Transition transition, final Device device) {

        // Only macOS devices have the agent push; the property read is the agent's last user id,
        // and other OSes raise IllegalArgumentException without a state change.
        if (device.getOs().isMacOsPlatform()) { // MacOs device
            APNSConnectionManager.TriggerResult result = apnsConnectionManager.sendMacOsMDMAgentPushNotification(device,
                    device.getPropertyValue("Last MDM agent user id"));
            handleApnsTriggerResult(transition, result);
        } else {
            throw new IllegalArgumentException(device + " - device has wrong Os");
        }

    }

    /**
     * Standard handling for the results of a APNS trigger mechanism
     *
     * @param transition transition to handle
     * @param result     result of the APNS trigger
     */
    protected void handleApnsTriggerResult(final Transition transition, APNSConnectionManager.TriggerResult result) {
        // Success sets NOTIFIED and waits for the device. Missing device data, certificate
        // problems and connection failures go through the notify retry limit and delay, so they
        // fail completely only after repeated attempts. A changed push topic fails at once.
        switch (result) {
            case SUCCESSFUL:
                transition.updateTransitionState(TransitionState.STATE_NOTIFIED, TransitionErrorCodes.NO_ERROR,
                        "system", transitionPerformanceEvents);
                break;

            case NO_APNS_DEVICE_DATA:
                retryTransitionOrCompletelyFailed(transition, TransitionErrorCodes.ERROR_IOS_DEVICE_APNS_NOT_AVAILABLE,
                        config.getCoreMaxNotifyRetries(), config.getCoreNotifyRetryDelay());
                break;

            case NO_APNS_CERT:
                retryTransitionOrCompletelyFailed(transition, TransitionErrorCodes.ERROR_IOS_NO_APNS_CERT,
                        config.getCoreMaxNotifyRetries(), config.getCoreNotifyRetryDelay());
                break;

            case APNS_CERT_EXPIRED:
                retryTransitionOrCompletelyFailed(transition, TransitionErrorCodes.ERROR_IOS_APNS_CERT_EXPIRED,
                        config.getCoreMaxNotifyRetries(), config.getCoreNotifyRetryDelay());
                break;

            case APNS_CERT_REVOKED:
                retryTransitionOrCompletelyFailed(transition, TransitionErrorCodes.ERROR_IOS_APNS_CERT_REVOKED,
                        config.getCoreMaxNotifyRetries(), config.getCoreNotifyRetryDelay());
                break;

            case CONNECTION_FAILED:
                retryTransitionOrCompletelyFailed(transition, TransitionErrorCodes.ERROR_IOS_APNS_CONNECTION_FAILED,
                        config.getCoreMaxNotifyRetries(), config.getCoreNotifyRetryDelay());
                break;

            // A changed topic is not retried: the same push would meet the same condition, so the
            // transition is failed immediately.
            case APNS_TOPIC_CHANGED:
                transition.updateTransitionState(TransitionState.STATE_COMPLETELY_FAILED,
                        TransitionErrorCodes.ERROR_APNS_PUSH_TOPIC_CHANGED, "system",
                        transitionPerformanceEvents);
                break;

            // Catches result values not listed above; they are logged and treated as an internal
            // error rather than left in STARTED.
            default:
                LOGGER.error("TriggerResult \"" + result.name()
                        + "\" not handled, transition state unknown. This is an internal error.");

                transition.updateTransitionState(TransitionState.STATE_COMPLETELY_FAILED,
                        TransitionErrorCodes.ERROR_INTERNAL_ERROR, "system", transitionPerformanceEvents);
        }
    }

    /**
     * Sends a silent "Synchronize" command through the app push channel. Unlike the MDM push,
     * missing token, UDID or app push data fail the transition at once; only a connection failure
     * is retried with the notify settings.
     */
    protected void triggerDeviceViaAppAPNS(final Transition transition, final Device device) {
        AppApnsResult result = apnsConnectionManagerForApp
                .sendSilentCommandPushNotification(device, "Synchronize", null, null);
        switch (result) {

            case successful:
                transition.updateTransitionState(TransitionState.STATE_NOTIFIED, TransitionErrorCodes.NO_ERROR,
                        "system", transitionPerformanceEvents);
                break;

            case noDeviceAppApnsToken:
                transition.updateTransitionState(TransitionState.STATE_COMPLETELY_FAILED, TransitionErrorCodes.ERROR_IOS_DEVICE_APP_APNS_TOKEN_NOT_AVAILABLE,
                        "system", transitionPerformanceEvents);
                break;

            case noDeviceUdid:
                transition.updateTransitionState(TransitionState.STATE_COMPLETELY_FAILED, TransitionErrorCodes.ERROR_IOS_DEVICE_UDID_NOT_AVAILABLE,
                        "system", transitionPerformanceEvents);
                break;

            case noAppApnsData:
                transition.updateTransitionState(TransitionState.STATE_COMPLETELY_FAILED,
                        TransitionErrorCodes.ERROR_IOS_DEVICE_APP_APNS_DATA_NOT_AVAILABLE, "system", transitionPerformanceEvents);
                break;

            case connectionFailed:
                retryTransitionOrCompletelyFailed(transition, TransitionErrorCodes.ERROR_IOS_APP_APNS_CONNECTION_FAILED,
                        config.getCoreMaxNotifyRetries(), config.getCoreNotifyRetryDelay());
                break;

            default:
                transition.updateTransitionState(TransitionState.STATE_COMPLETELY_FAILED, TransitionErrorCodes.ERROR_INTERNAL_ERROR,
                        "system", transitionPerformanceEvents);
                break;
        }
    }

    /**
     * Same mapping as triggerDeviceViaAppAPNS; the only difference is the connection manager used
     * to send the silent "Synchronize" command.
     */
    protected void triggerDeviceViaSmSecAppAPNS(final Transition transition, final Device device) {
        AppApnsResult result = apnsConnectionManagerForSmSecApp
                .sendSilentCommandPushNotification(device, "Synchronize", null, null);
        switch (result) {

            case successful:
                transition.updateTransitionState(TransitionState.STATE_NOTIFIED, TransitionErrorCodes.NO_ERROR,
                        "system", transitionPerformanceEvents);
                break;

            case noDeviceAppApnsToken:
                transition.updateTransitionState(TransitionState.STATE_COMPLETELY_FAILED, TransitionErrorCodes.ERROR_IOS_DEVICE_APP_APNS_TOKEN_NOT_AVAILABLE,
                        "system", transitionPerformanceEvents);
                break;

            case noDeviceUdid:
                transition.updateTransitionState(TransitionState.STATE_COMPLETELY_FAILED, TransitionErrorCodes.ERROR_IOS_DEVICE_UDID_NOT_AVAILABLE,
                        "system", transitionPerformanceEvents);
                break;

            case noAppApnsData:
                transition.updateTransitionState(TransitionState.STATE_COMPLETELY_FAILED,
                        TransitionErrorCodes.ERROR_IOS_DEVICE_APP_APNS_DATA_NOT_AVAILABLE, "system", transitionPerformanceEvents);
                break;

            case connectionFailed:
                retryTransitionOrCompletelyFailed(transition, TransitionErrorCodes.ERROR_IOS_APP_APNS_CONNECTION_FAILED,
                        config.getCoreMaxNotifyRetries(), config.getCoreNotifyRetryDelay());
                break;

            default:
                transition.updateTransitionState(TransitionState.STATE_COMPLETELY_FAILED, TransitionErrorCodes.ERROR_INTERNAL_ERROR,
                        "system", transitionPerformanceEvents);
                break;
        }
    }

    protected void triggerDeviceViaGCM(final Transition transition, final Device device, final String appPrefix) {
        // The transition id is sent as a string along with the sync command.
        AndroidNotificationResult result = androidNotificationService.sendSyncCommand(device, appPrefix, String.valueOf(transition.getTransitionId()));

        switch (result) {
            case SUCCESSFUL:
                // now wait for the ack from the device
                transition.updateTransitionState(TransitionState.STATE_NOTIFIED, TransitionErrorCodes.NO_ERROR,
                        "system", transitionPerformanceEvents);
                break;

            // A missing registration id is retried rather than failed, so it can still succeed if
            // registration data arrives before the retry limit is reached.
            case NO_SERVICE_DATA:
                retryTransitionOrCompletelyFailed(transition, TransitionErrorCodes.ERROR_GCM_MISSING_REGISTRATION_ID,
                        config.getCoreMaxNotifyRetries(), config.getCoreNotifyRetryDelay());
                break;

            // INTERNAL_ERROR and NOTIFICATION_FAILED share one error code, as do CONNECTION_FAILED
            // and SERVICE_ERROR below.
            case INTERNAL_ERROR:
                retryTransitionOrCompletelyFailed(transition, TransitionErrorCodes.ERROR_GCM_NOTIFICATION_FAILED,
                        config.getCoreMaxNotifyRetries(), config.getCoreNotifyRetryDelay());
                break;

            case NOTIFICATION_FAILED:
                retryTransitionOrCompletelyFailed(transition, TransitionErrorCodes.ERROR_GCM_NOTIFICATION_FAILED,
                        config.getCoreMaxNotifyRetries(), config.getCoreNotifyRetryDelay());
                break;

            case CONNECTION_FAILED:
                retryTransitionOrCompletelyFailed(transition, TransitionErrorCodes.ERROR_GCM_CONNECTION_FAILED,
                        config.getCoreMaxNotifyRetries(), config.getCoreNotifyRetryDelay());
                break;

            case SERVICE_ERROR:
                //GCM service error
                retryTransitionOrCompletelyFailed(transition, TransitionErrorCodes.ERROR_GCM_CONNECTION_FAILED,
                        config.getCoreMaxNotifyRetries(), config.getCoreNotifyRetryDelay());
                break;

            // Unlisted results are logged and failed as internal errors without retry.
            default:
                LOGGER.error("GCMTriggerResult \"" + result.name()
                        + "\" not handled, transition state unknown. This is an internal error.");

                transition.updateTransitionState(TransitionState.STATE_COMPLETELY_FAILED, TransitionErrorCodes.ERROR_INTERNAL_ERROR,
                        "system", transitionPerformanceEvents);
                break;
        }
    }

    /**
     * Uses an empty app prefix for callers that have none.
     */
    protected void triggerDeviceViaGCM(final Transition transition, final Device device) {
        triggerDeviceViaGCM(transition, device, "");
    }

    protected void triggerDeviceViaAppMPNS(final Transition transition, final Device device) {
        // Every listed failure, including INTERNAL_ERROR, is retried with the notify settings;
        // only unlisted results fail at once.
        WindowsAppNotificationResult result = windowsAppNotificationService.sendNotificationSyncTrigger(device);

        switch (result) {
            case SUCCESSFUL:
                transition.updateTransitionState(TransitionState.STATE_NOTIFIED, TransitionErrorCodes.NO_ERROR,
                        "system", transitionPerformanceEvents);
                break;

            case NO_CONNECTION_DATA:
                retryTransitionOrCompletelyFailed(transition, TransitionErrorCodes.ERROR_WINPHONE_MPNS_MISSING_REGISTRATION_URL,
                        config.getCoreMaxNotifyRetries(), config.getCoreNotifyRetryDelay());

                break;

            case CONNECTION_FAILED:
                retryTransitionOrCompletelyFailed(transition, TransitionErrorCodes.ERROR_WINPHONE_MPNS_NOTIFICATION_FAILED,
                        config.getCoreMaxNotifyRetries(), config.getCoreNotifyRetryDelay());
                break;

            case INTERNAL_ERROR:
                retryTransitionOrCompletelyFailed(transition, TransitionErrorCodes.ERROR_INTERNAL_ERROR,
                        config.getCoreMaxNotifyRetries(), config.getCoreNotifyRetryDelay());
                break;

            default:
                LOGGER.error("AppMpnsResult \"" + result.name()
                        + "\" not handled, transition state unknown. This is an internal error.");

                transition.updateTransitionState(TransitionState.STATE_COMPLETELY_FAILED, TransitionErrorCodes.ERROR_INTERNAL_ERROR,
                        "system", transitionPerformanceEvents);
                break;
        }
    }

    protected void triggerDeviceViaWNS(final Transition transition, final Device device) {
        // Every listed WNS failure result is retried with the notify limit and delay; only
        // unmapped results fail immediately.
        WNSTriggerResult result = wnsConnectionManager.triggerDevice(device);

        switch (result) {
            case SUCCESS_NOTIFICATION_RECEIVED:
                transition.updateTransitionState(TransitionState.STATE_NOTIFIED, TransitionErrorCodes.NO_ERROR,
                        "system", transitionPerformanceEvents);
                break;

            case FAILURE_DEVICE_NOT_REGISTERED:
                retryTransitionOrCompletelyFailed(transition, TransitionErrorCodes.ERROR_WNS_DEVICE_NOT_REGISTERED,
                        config.getCoreMaxNotifyRetries(), config.getCoreNotifyRetryDelay());
                break;

            case FAILURE_INVALID_CREDENTIALS:
                retryTransitionOrCompletelyFailed(transition, TransitionErrorCodes.ERROR_WNS_INVALID_CREDENTIALS,
                        config.getCoreMaxNotifyRetries(), config.getCoreNotifyRetryDelay());
                break;

            case FAILURE_NOTIFICATION_CHANNELTHROTTLED:
                retryTransitionOrCompletelyFailed(transition, TransitionErrorCodes.ERROR_WNS_NOTIFICATION_CHANNELTHROTTLED,
                        config.getCoreMaxNotifyRetries(), config.getCoreNotifyRetryDelay());
                break;

            case FAILURE_NOTIFICATION_DROPPED:
                retryTransitionOrCompletelyFailed(transition, TransitionErrorCodes.ERROR_WNS_NOTIFICATION_DROPPED,
                        config.getCoreMaxNotifyRetries(), config.getCoreNotifyRetryDelay());
                break;

            case FAILURE_UNKNOWN:
                retryTransitionOrCompletelyFailed(transition, TransitionErrorCodes.ERROR_WNS_UNKNOWN,
                        config.getCoreMaxNotifyRetries(), config.getCoreNotifyRetryDelay());
                break;

            default:
                LOGGER.error("WNSTriggerResult \"" + result.name()
                        + "\" not handled, transition state unknown. This is an internal error.");

                transition.updateTransitionState(TransitionState.STATE_COMPLETELY_FAILED, TransitionErrorCodes.ERROR_INTERNAL_ERROR,
                        "system", transitionPerformanceEvents);
                break;
        }

        // additionally send a raw app notification for sync transitions
        if (TransitionType.sync.equals(transition.getTransitionType())) {
            LOGGER.debug("Sending raw notification for device sync. deviceId: " + device.getDeviceId());
            appWNSConnectionManager.sendWnsRawNotificationSyncTrigger(device);
        }
    }

    protected void triggerDeviceViaFCM(final Transition transition, final Device device, final String appInformationPrefix) {
        // Besides the transition id, the current time in milliseconds is passed to the FCM service
        // with each sync command.
        AndroidNotificationResult result = fcmNotificationService.sendSyncCommand(device, appInformationPrefix, String.valueOf(transition.getTransitionId()),
                System.currentTimeMillis());

        switch (result) {
            case SUCCESSFUL:
                // now wait for the ack from the device
                transition.updateTransitionState(TransitionState.STATE_NOTIFIED, TransitionErrorCodes.NO_ERROR,
                        "system", transitionPerformanceEvents);
                break;

            case NO_SERVICE_DATA:
                // Passing a maximum of 0 means the retry count is always at least the limit, so a
                // missing registration id fails the transition completely at once; the 0 delay is
                // never used.
                retryTransitionOrCompletelyFailed(transition, TransitionErrorCodes.ERROR_FCM_MISSING_REGISTRATION_ID, 0, 0L);
                break;

            // Every other result, including values not listed here, is logged and retried with the
            // notify settings instead of failing immediately.
            default:
                LOGGER.error("could not trigger " + device + " via fcm, trigger result is " + result);
                retryTransitionOrCompletelyFailed(transition, TransitionErrorCodes.ERROR_FCM_NOTIFICATION_FAILED,
                        config.getCoreMaxNotifyRetries(), config.getCoreNotifyRetryDelay());
                break;
        }
    }

    /**
     * Transform the Error Messages received from the afw client to transition errors
     * @param googleException
     * @param transition
     */
    protected void handleAfwError(GoogleJsonResponseException googleException, Transition transition) {
        // Starts from the general error code; it is only refined when the response details
        // identify a more specific case.
        int transitionError = TransitionErrorCodes.ERROR_AFW_GENERAL;

        int errorCode = googleException.getStatusCode();
        // The HTTP status is stored on the transition in every case, even when the response
        // carries no details.
        transition.setProperty("afwErrorCode",
                               String.valueOf(errorCode));
        // Without details only the status property is recorded and the general error code is used.
        GoogleJsonError details = googleException.getDetails();
        if (details != null) {
            // The top-level message is stored first; a non-blank message from the first error
            // entry below replaces it.
            if (StringUtils.isNotBlank(details.getMessage())) {
                transition.setProperty("afwErrorMessage", details.getMessage());
            }
            // A 500 status takes precedence over the error list, so an internal server error is
            // never mapped by reason or location.
            if (500 == errorCode) {
                // internal error
                transitionError = TransitionErrorCodes.ERROR_AFW_GOOGLE_INTERNAL_ERROR;
            } else if (CollectionUtils.isNotEmpty(details.getErrors())) {
                // try the first entry and get the reason
                GoogleJsonError.ErrorInfo errorInfo = details.getErrors().get(0);
                if (StringUtils.isNotBlank(errorInfo.getMessage())) {
                    transition.setProperty("afwErrorMessage", errorInfo.getMessage());
                }
                String reason = errorInfo.getReason();
                transition.setProperty("afwErrorReason", reason);
                // A 403 whose first entry has domain "androidenterprise" is mapped by its reason
                // string through AFWUtils; other 403 responses keep the general code.
                if (403 == errorCode && "androidenterprise".equals(errorInfo.getDomain())) {
                    // try to determine an appropriate error state
                    transitionError = AFWUtils.mapAfwErrorReasonToTransitionErrorCode(reason);
                } else if (404 == errorCode && "global".equals(errorInfo.getDomain())) {
                    // try to determine an appropriate error state
                    transitionError = AFWUtils.AFW_NOT_FOUND_ERROR_TO_TRANSITION_STATE.getOrDefault(errorInfo.getLocation(), TransitionErrorCodes.ERROR_AFW_GENERAL);
                }
            }
        }

        // Every AFW error ends the transition as COMPLETELY_FAILED; the code only selects the
        // error code and properties, there is no retry path.
        transition.updateTransitionState(TransitionState.STATE_COMPLETELY_FAILED, transitionError, "system",
                transitionPerformanceEvents);

    }

}
