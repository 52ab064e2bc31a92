package com.dalvavio.mobilecontrol.server.clientapi.backend.applemdm.macos;

import static com.dalvavio.mobilecontrol.server.clientapi.backend.applemdm.macos.MacOsMdmConstant.CHECKIN_MESSAGETYPE_AUTHENTICATE;
import static com.dalvavio.mobilecontrol.server.clientapi.backend.applemdm.macos.MacOsMdmConstant.CHECKIN_MESSAGETYPE_CHECKOUT;
import static com.dalvavio.mobilecontrol.server.clientapi.backend.applemdm.macos.MacOsMdmConstant.CHECKIN_MESSAGETYPE_TOKENUPDATE;
import static com.dalvavio.mobilecontrol.server.clientapi.backend.applemdm.macos.MacOsMdmConstant.CHECKIN_MESSAGETYPE_USER_AUTHENTICATE;
import static com.dalvavio.mobilecontrol.server.clientapi.backend.applemdm.macos.MacOsMdmConstant.CHECKIN_PROPERTY_MESSAGETYPE;
import static com.dalvavio.mobilecontrol.server.clientapi.backend.applemdm.macos.MacOsMdmConstant.CHECKIN_PROPERTY_PUSHMAGIC;
import static com.dalvavio.mobilecontrol.server.clientapi.backend.applemdm.macos.MacOsMdmConstant.CHECKIN_PROPERTY_TOKEN;
import static com.dalvavio.mobilecontrol.server.clientapi.backend.applemdm.macos.MacOsMdmConstant.CHECKIN_PROPERTY_TOPIC;
import static com.dalvavio.mobilecontrol.server.clientapi.backend.applemdm.macos.MacOsMdmConstant.PROPERTY_UDID;
import static com.dalvavio.mobilecontrol.server.clientapi.backend.applemdm.macos.MacOsMdmConstant.PROPERTY_USERID;

import com.dd.plist.NSData;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSString;
import com.dalvavio.mobilecontrol.server.clientapi.backend.centralexport.CentralExportRedirectPaths;
import com.dalvavio.mobilecontrol.server.clientapi.backend.centralexport.CentralExportRedirectService;
import com.dalvavio.mobilecontrol.server.commons.customer.Customer;
import com.dalvavio.mobilecontrol.server.commons.customer.CustomerUtils;
import com.dalvavio.mobilecontrol.server.commons.device.Device;
import com.dalvavio.mobilecontrol.server.commons.device.DevicePropertyType;
import com.dalvavio.mobilecontrol.server.commons.device.DeviceUtils;
import com.dalvavio.mobilecontrol.server.commons.device.ManagedState;
import com.dalvavio.mobilecontrol.server.commons.events.EventGenerator;
import com.dalvavio.mobilecontrol.server.commons.exception.ClientApiOperationException;
import com.dalvavio.mobilecontrol.server.commons.exception.ExternalServiceIOException;
import com.dalvavio.mobilecontrol.server.commons.exception.ExternalServicePreconditionException;
import com.dalvavio.mobilecontrol.server.commons.exception.MessagingException;
import com.dalvavio.mobilecontrol.server.commons.interceptors.DebugMethodCallInterceptor;
import com.dalvavio.mobilecontrol.server.commons.ldap.LdapLookupException;
import com.dalvavio.mobilecontrol.server.commons.ldap.LdapLookupResult;
import com.dalvavio.mobilecontrol.server.commons.ldap.LdapLookupService;
import com.dalvavio.mobilecontrol.server.commons.messaging.Messaging;
import com.dalvavio.mobilecontrol.server.commons.messaging.TriggerMessage;
import com.dalvavio.mobilecontrol.server.commons.servicestatus.transitions.TransitionPerformanceEvent;
import com.dalvavio.mobilecontrol.server.commons.tools.AdditionalStringUtils;
import com.dalvavio.mobilecontrol.server.commons.tools.JSONTools;
import com.dalvavio.mobilecontrol.server.commons.transition.Transition;
import com.dalvavio.mobilecontrol.server.commons.transition.TransitionErrorCodes;
import com.dalvavio.mobilecontrol.server.commons.transition.TransitionState;
import com.dalvavio.mobilecontrol.server.commons.transition.TransitionType;
import com.dalvavio.mobilecontrol.server.commons.user.UserDTO;

import java.text.MessageFormat;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import javax.ejb.LocalBean;
import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.enterprise.event.Event;
import javax.inject.Inject;
import javax.interceptor.Interceptors;
import javax.naming.NamingException;
import javax.persistence.TypedQuery;
import javax.ws.rs.core.Response;

import org.jboss.logging.Logger;

/**
 * Stateless bean that handles macOS MDM check-ins. By default it runs outside any transaction;
 * only processCheckIn opts into a new one, so the handlers below share that transaction when
 * reached through it.
 */
@Stateless
@TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
@Interceptors(DebugMethodCallInterceptor.class)
@LocalBean
public class MacOsMdmCheckInBean extends AbstractMacOsMdmBean {

    /**
     * MessageFormat pattern; {0} is replaced with the user guid. The quotes around {0} are double
     * quotes, so MessageFormat leaves them as literal text.
     */
    private static final String COULD_NOT_LOOKUP_USER_WITH_GUID_0 =
            "could not lookup user with guid \"{0}\"";

    /**
     * Default logger.
     */
    private static final Logger LOGGER =
            Logger.getLogger(MacOsMdmCheckInBean.class);

    /* delay of the trigger message sent after a daemon push token was received */
    public static final int APNS_TRIGGER_DELAY = 10;

    /**
     * Used only to queue the delayed trigger message after a daemon token update.
     */
    @Inject
    private Messaging messagingService;

    /**
     * Connected per request for external user management and always closed in a finally block.
     */
    @Inject
    private LdapLookupService ldapLookupService;

    /**
     * Passed to Transition.updateTransitionState when active decommission transitions are
     * completed on check out.
     */
    @Inject
    private Event<TransitionPerformanceEvent> transitionPerformanceEvents;

    /**
     * Consulted before anything else so that a redirected device is never verified or parsed here.
     */
    @Inject
    private CentralExportRedirectService centralExportRedirectService;

    /**
     * Process a check in (from MDM daemon or MDM agent) that is not wrapped in an Apple MDM server message.
     * <p>
     * This is executed in a separate TX.
     *
     * @param deviceId id of the device that sent the check in.
     * @param data plist data with MDM check in (with wrapping tags <plist> and <dict>).
     * @param signature signature of request sent by device
     *
     * @return response with data to send back to device.
     *
     * @throws ClientApiOperationException if the check in message type is unknown
     */
    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    public Response processCheckIn(final Long deviceId,
                                   final byte[] data,
                                   final String signature)
            throws ClientApiOperationException {

        /* device may have to be redirected */
        final Optional<Response> redirectResponse =
                centralExportRedirectService.checkDeviceRedirect(deviceId, CentralExportRedirectPaths.MAC_OS_CHECKIN);

        // A redirect short-circuits all processing, including signature verification.
        if (redirectResponse.isPresent()) {
            return redirectResponse.get();
        }

        /* verify device data and signature */
        final Device device =
                loadDeviceAndVerifyRequestData(deviceId, signature, data);

        // Reached only after loadDeviceAndVerifyRequestData returned, so the device data and
        // signature have already been checked.
        LOGGER.debug("process macOS mdm check in for " + device);

        /* parse data */
        final NSDictionary dict = parseRequestData(data);
        // The message type may be null if the key is absent. In that case no branch matches and
        // the request fails with 400.
        final NSString messageType =
                getElementFromNsDict(dict, CHECKIN_PROPERTY_MESSAGETYPE, NSString.class);

        final Response returnValue;

        /* process message type */
        if (nsStringEquals(messageType, CHECKIN_MESSAGETYPE_AUTHENTICATE)) {
            // Authenticate needs no server-side state here; it is simply acknowledged with 200.
            returnValue = Response.ok().build();
        }
        else if (nsStringEquals(messageType, CHECKIN_MESSAGETYPE_USER_AUTHENTICATE)) {
            returnValue = handleUserAuthenticate(device, dict);
        }
        else if (nsStringEquals(messageType, CHECKIN_MESSAGETYPE_TOKENUPDATE)) {
            // Returns directly rather than through returnValue. The outcome is the same, because
            // returnValue would have been returned unchanged.
            return handleTokenUpdate(device, dict);
        }
        else if (nsStringEquals(messageType, CHECKIN_MESSAGETYPE_CHECKOUT)) {
            returnValue = handleCheckOut(device, dict);
        }
        else {
            // Unknown or missing message types become a 400 response carried by the exception, not
            // an empty 200.
            throw new ClientApiOperationException(
                    "received unkown check in message type " + messageType + " from " + device,
                    Response.status(Response.Status.BAD_REQUEST).build()
            );
        }

        // Every branch that reaches this point has assigned returnValue exactly once, which the
        // final local requires.
        return returnValue;
    }

    /**
     * User authenticate check in from device.
     *
     * @param device device that sent this message
     * @param dict   parsed check in data
     *
     * @return response with data to send
     */
    protected Response handleUserAuthenticate(final Device device, final NSDictionary dict) {

        // Every failure path in this method answers 410 Gone, whether the user is missing, the
        // lookup fails or the management mode is unsupported.
        LOGGER.debug("handleUserAuthenticate()");

        /**
         * Each user entry contains the following data:
         * <user from check in>: {
         *      "Network user": "1"
         * }
         */

        final Customer customer = device.getDeviceGroup().getCustomer();

        // userId is dereferenced with toString() below without a null check, so a UserAuthenticate
        // without a UserID fails before any response is built.
        final NSString userId =
                getElementFromNsDict(dict, PROPERTY_USERID, NSString.class);

        // The fallback "unknown" is used only for the guid passed to lookups and to log messages.
        final String guid = getStringValueFromNsString(userId, "unknown");

        // The stored agent data is keyed by user id, and each value is that user's property map.
        final Map<String, Map> mdmAgentApnsData =
                DeviceUtils.loadMacOsMdmAgentApnsData(device);

        // The same user id string is used as the key when the entry is written back below.
        final Map<String, String> userSpecificMdmAgentData =
                retrieveUserSpecificMdmAgentData(userId.toString(), mdmAgentApnsData);

        Response response;

        // The user management mode chooses the lookup backend. Only "external" and "cloud" are
        // handled; any other mode gets 410.
        if ("external".equals(CustomerUtils.getUserManagementMode(customer))) {

            /* handle user authenticate for external/ldap user */

            try {
                // Must connect before getDetailedByGuid; the connection is released in the finally
                // block on every path.
                ldapLookupService.connect(customer);

                // A null result means no directory entry for this guid and is treated as a deleted
                // user.
                LdapLookupResult result = ldapLookupService.getDetailedByGuid(guid, null);

                if (result == null) {
                    /* user no longer exists */
                    response = Response.status(Response.Status.GONE).build();
                }
                else {
                    /* valid user */
                    userSpecificMdmAgentData.put("Network user", "1");
                    // Puts the entry back in case retrieveUserSpecificMdmAgentData returned a new
                    // map that is not yet in mdmAgentApnsData.
                    mdmAgentApnsData.put(userId.toString(), userSpecificMdmAgentData);
                    // The whole agent map is re-serialized to JSON, so entries for other users are
                    // rewritten unchanged.
                    device.setProperty("MDM agent user data",
                            JSONTools.toJsonString(mdmAgentApnsData),
                            DevicePropertyType.device);

                    // The user is flagged as a network user only on success. A GONE outcome leaves
                    // the stored data untouched.
                    response = Response.status(Response.Status.OK).build();
                }
            }
            catch (NamingException|LdapLookupException e) {
                // Directory errors are logged and mapped to GONE, the same as a missing user.
                LOGGER.error(MessageFormat.format(COULD_NOT_LOOKUP_USER_WITH_GUID_0, guid), e);

                response = Response.status(Response.Status.GONE).build();
            }
            finally {
                // Runs on success and on failure, so a lookup exception never leaves the
                // connection open.
                ldapLookupService.closeQuietly();
            }
        }
        else if ("cloud".equals(CustomerUtils.getUserManagementMode(customer))) {

            /* handle user authenticate for cloud user */
            try {
                // The lookup is scoped to the device's customer, so a guid from another customer
                // is not resolved here.
                final UserDTO user = userService.getUserByGuid(customer.getCustomerId(), guid);

                // A null user is treated like a removed directory entry and answered with 410.
                if (user == null) {
                    /* user no longer exists */
                    response = Response.status(Response.Status.GONE).build();
                }
                else {
                    /* valid user */
                    userSpecificMdmAgentData.put("Network user", "1");
                    // Same write-back as the external branch; both store the "Network user" flag
                    // under the user id.
                    mdmAgentApnsData.put(userId.toString(), userSpecificMdmAgentData);
                    // Same key and property type as the external branch, so both modes share one
                    // storage format.
                    device.setProperty("MDM agent user data",
                            JSONTools.toJsonString(mdmAgentApnsData),
                            DevicePropertyType.device);

                    // 200 tells the device the user was accepted.
                    response = Response.status(Response.Status.OK).build();
                }
            } catch (ExternalServicePreconditionException e) {
                // WARN-level precondition failures are logged without a stack trace; other levels
                // include it.
                if (Logger.Level.WARN.equals(e.getLevel())) {
                    // Logged at error level even though the exception carries WARN; only the stack
                    // trace is dropped.
                    LOGGER.error(MessageFormat.format(COULD_NOT_LOOKUP_USER_WITH_GUID_0, guid) + ": " + e.getMessage());
                }
                else {
                    // Non-WARN precondition failures are logged with the full exception.
                    LOGGER.error(MessageFormat.format(COULD_NOT_LOOKUP_USER_WITH_GUID_0, guid), e);
                }

                // Precondition failures, like IO failures, end in 410 rather than an error status.
                response = Response.status(Response.Status.GONE).build();
            }
            catch (ExternalServiceIOException e) {
                // Service IO errors are not retried and map to GONE.
                LOGGER.error(MessageFormat.format(COULD_NOT_LOOKUP_USER_WITH_GUID_0, guid), e);

                // Each catch block assigns response, so it is always set at the return.
                response = Response.status(Response.Status.GONE).build();
            }
        }
        else {
            // Reached for any mode other than "external" or "cloud", including a null mode.
            LOGGER.warn("\"UserAuthenticate\" check-in message type is not supported for " + device + ", because " +
                        customer + " does not have matching user management mode");

            // Unsupported modes are answered like a missing user.
            response = Response.status(Response.Status.GONE).build();
        }

        // Non-null on every path through the branches above.
        return response;
    }

    /**
     * Token update check in from device.
     *
     * @param device device that sent this message
     * @param dict   parsed check in data
     *
     * @return response with data to send
     */
    protected Response handleTokenUpdate(final Device device, final NSDictionary dict) {

        // Answers 200 whichever path is taken; storage failures surface as exceptions instead.
        LOGGER.debug("handleTokenUpdate()");

        /**
         * all check-ins with present UserID field are handled as
         * a mdm agent check in and not mdm daemon check in
         */

        final NSString udid = getElementFromNsDict(dict, PROPERTY_UDID, NSString.class);

        // pushMagic, topic and token are dereferenced in both handlers without null checks, so all
        // three must be present.
        final NSString pushMagic = getElementFromNsDict(dict, CHECKIN_PROPERTY_PUSHMAGIC, NSString.class);

        // Stored as the profile topic and read together with the push token.
        final NSString topic = getElementFromNsDict(dict, CHECKIN_PROPERTY_TOPIC, NSString.class);

        // Token is raw binary (NSData) and is stored hex-encoded.
        final NSData token = getElementFromNsDict(dict, CHECKIN_PROPERTY_TOKEN, NSData.class);

        // The presence of UserID alone decides between the agent path and the daemon path.
        final NSString userId = getElementFromNsDict(dict, PROPERTY_USERID, NSString.class);

        // Agent updates are stored per user inside the JSON map; daemon updates go to device
        // properties.
        if (userId != null) {
            // The agent path sends no trigger message.
            handleMdmAgentTokenUpdate(device, dict, userId, pushMagic, topic, token);
        }
        else {
            // udid is used only on this path and must be non-null here.
            handleMdmDaemonTokenUpdate(device, udid, pushMagic, topic, token);
        }

        // The device always gets 200 here, even if the trigger message failed to send.
        return Response.ok().build();
    }

    /**
     * Update user data (current login name(s), push data) on MDM Agent token update.
     *
     * @param device device that sent this message.
     * @param dict   parsed check in data.
     * @param userId user id from the check in
     */
    protected void handleMdmAgentTokenUpdate(final Device device,
                                             final NSDictionary dict,
                                             final NSString userId,
                                             final NSString pushMagic,
                                             final NSString topic,
                                             final NSData token) {
        // Replaces the push data of this user's entry and keeps the entries of other users.
        LOGGER.info("received mdm agent token update for " + device);

        /* retrieve current mdm agent data */
        final Map<String, Map> mdmAgentApnsData = DeviceUtils.loadMacOsMdmAgentApnsData(device);

        // Returns the existing entry for this user id, or one that is then put back below.
        final Map<String, String> userSpecificMdmAgentData =
                retrieveUserSpecificMdmAgentData(userId.toString(), mdmAgentApnsData);

        /* update current user name of user with associated id */
        updateMdmAgentUserName(userSpecificMdmAgentData, dict);

        // Overwrites any previous push values, so the latest token update wins.
        userSpecificMdmAgentData.put("Push magic", pushMagic.toString());
        // Two hex characters per byte; for example, a 32-byte token becomes a 64-character string.
        userSpecificMdmAgentData.put("Push token", AdditionalStringUtils.byteToHexStr(token.bytes()));
        // Stored with the push token; both are read from this same user entry.
        userSpecificMdmAgentData.put("Profile topic", topic.toString());

        /* store updated user entry */

        mdmAgentApnsData.put(userId.toString(), userSpecificMdmAgentData);

        // Persisted as one JSON blob under the "MDM agent user data" property.
        device.setProperty("MDM agent user data",
                JSONTools.toJsonString(mdmAgentApnsData),
                DevicePropertyType.device);
    }

    /**
     * Save push data for MDM Daemon and sends trigger message to worker.
     *
     * @param device device that sent this message.
     */
    protected void handleMdmDaemonTokenUpdate(final Device device,
                                              final NSString udid,
                                              final NSString pushMagic,
                                              final NSString topic,
                                              final NSData token) {
        // Writes the daemon values to device-level properties, overwriting earlier ones.
        getLogger().info("received mdm daemon token update for " + device);

        // Stored under the "UDID" key, the same name the check-in uses.
        device.setProperty(PROPERTY_UDID, udid.toString(), DevicePropertyType.device);

        // Overwritten on every daemon token update.
        device.setProperty("macOS MDM Daemon Magic Value", pushMagic.toString(), DevicePropertyType.device);

        // Overwritten together with the push token below.
        device.setProperty("macOS MDM profile identifier", topic.toString(), DevicePropertyType.device);

        // Hex-encoded like the agent token; for example, 32 bytes become 64 characters.
        device.setProperty("Apple push server token",
                AdditionalStringUtils.byteToHexStr(token.bytes()),
                DevicePropertyType.device);

        /* send message to mdm worker */
        final TriggerMessage triggerMessage = TriggerMessage.buildMacOsMdmDaemonTriggerMessage(device.getDeviceId(), APNS_TRIGGER_DELAY);
        // The properties are already set before sending, so a send failure loses only the trigger,
        // not the stored data.
        try {
            // Delayed by APNS_TRIGGER_DELAY; the unit depends on TriggerMessage.
            messagingService.sendTriggerMessage(triggerMessage);

        } catch (MessagingException e) {
            // Failure is logged only; the check-in still answers 200.
            LOGGER.error(String.format("%s: %s", "could not send trigger message to worker for " + device, e.getMessage()));
            // The stack trace is logged only at debug level.
            LOGGER.debug("Stacktrace of caught error", e);
        }
    }

    /**
     * Perform device/user checkout.
     *
     * @param device device that sent this check out message.
     * @param dict   parsed check in data.
     *
     * @return response 200 OK.
     */
    protected Response handleCheckOut(final Device device, final NSDictionary dict) {

        // Always answers 200. The agent path removes only the user entry; the daemon path
        // unenrolls the whole device.
        LOGGER.info("received check out for " + device);

        // As in token update, the presence of UserID marks an agent check out.
        final NSString userId = getElementFromNsDict(dict, PROPERTY_USERID, NSString.class);

        // Agent check outs leave the device enrollment untouched.
        if (userId != null) {
             /* this check out request comes from an mdm agent so
             the respective user entry for this mdm agent can be removed */
            final Map<String, Map> mdmAgentApnsData =
                    DeviceUtils.loadMacOsMdmAgentApnsData(device);

            // Removing an absent key is a no-op, so repeated check outs are harmless.
            mdmAgentApnsData.remove(userId.toString());

            // Rewrites the map without this user; the other users' entries stay.
            device.setProperty("MDM agent user data",
                               JSONTools.toJsonString(mdmAgentApnsData),
                               DevicePropertyType.device);
        }
        else {
            /* this check out message comes from macos mdm daemon, so perform
            device check out or decommission if device has an active
            decommission transition */

            final TypedQuery<Transition> query = em.createNamedQuery("Transition.selectByDeviceAndTypeAndStatus",
                    Transition.class);
            // Named parameters param1 to param3 must match the named query's definition.
            query.setParameter("param1", device.getDeviceId());
            // Only decommission transitions are selected.
            query.setParameter("param2", TransitionType.decommission);
            // Any of the active states counts as an active decommission.
            query.setParameter("param3", TransitionState.ACTIVE_TRANSITION_STATES);

            // An empty result means plain check out rather than decommission.
            final List<Transition> result = query.getResultList();

            // Final local assigned exactly once by the branches below.
            final ManagedState managedState;

            // One or more active decommission transitions turn the check out into a completed
            // decommission.
            if (!result.isEmpty()) {
                /* has an active decommission transition */

                /* set all transitions to executed */
                for (Transition transition : result) {
                    // Marks the transition as done; the arguments 100, 0 and "system" are passed
                    // as given.
                    transition.updateTransitionState(TransitionState.STATE_RESULT_SUCCESSFUL, TransitionErrorCodes.NO_ERROR, "system",
                            transitionPerformanceEvents);

                    // Each completed transition goes through the state handler.
                    transitionStateHandler.handleTransitionState(transition);
                }

                // Decommissioned takes precedence over checked out when any transition matched.
                managedState = ManagedState.decommissioned;

                // Logged before the device data is actually reset below.
                LOGGER.info("device " + device + " has been decommissioned and device data has been reset");
            }
            else {
                /* set device to checked out */
                managedState = ManagedState.checkedOut;

                // Logged before the device data is actually reset below.
                LOGGER.info("device " + device + " has been checked out and device data has been reset");
            }

            // The unenroll event is fired before the reset, while the device data is still intact.
            eventDataEvents.fire(EventGenerator.generateUnenrollEventData(device, "mdm_agent"));
            // Wipes device data and sets the chosen managed state.
            DeviceUtils.resetAllDeviceData(device, managedState);

            /* re-check compliance */
            complianceCheckerBean.checkDeviceCompliance(device);
        }

        return Response.ok().build();
    }

    /**
     * Get the logger for this class.
     */
    @Override
    public Logger getLogger() {
        // Returns the class logger, which the base class uses.
        return LOGGER;
    }

}
