package com.dalvavio.mobilecontrol.server.clientapi.backend.winphonemdm;

import com.dalvavio.mobilecontrol.server.commons.device.Device;
import com.dalvavio.mobilecontrol.server.commons.device.DevicePropertyType;
import com.dalvavio.mobilecontrol.server.commons.device.DeviceUtils;
import com.dalvavio.mobilecontrol.server.commons.device.ManagedState;
import com.dalvavio.mobilecontrol.server.commons.events.CentralEvent;
import com.dalvavio.mobilecontrol.server.commons.events.EventData;
import com.dalvavio.mobilecontrol.server.commons.events.EventGenerator;
import com.dalvavio.mobilecontrol.server.commons.events.OnPremEvent;
import com.dalvavio.mobilecontrol.server.commons.exception.ClientApiOperationException;
import com.dalvavio.mobilecontrol.server.commons.interceptors.DebugMethodCallInterceptor;
import com.dalvavio.mobilecontrol.server.commons.managedobject.app.AppRevision;
import com.dalvavio.mobilecontrol.server.commons.servicestatus.transitions.TransitionPerformanceEvent;
import com.dalvavio.mobilecontrol.server.commons.transition.Transition;
import com.dalvavio.mobilecontrol.server.commons.transition.TransitionErrorCodes;
import com.dalvavio.mobilecontrol.server.commons.transition.TransitionState;
import com.dalvavio.mobilecontrol.server.commons.transition.TransitionStateHandler;
import com.dalvavio.mobilecontrol.server.commons.transition.TransitionType;
import com.dalvavio.mobilecontrol.server.commons.winphonemdm.protocols.AlertContainer;
import com.dalvavio.mobilecontrol.server.commons.winphonemdm.protocols.ProtocolTools;
import com.dalvavio.mobilecontrol.server.commons.winphonemdm.protocols.SyncMLStatusCodes;
import com.dalvavio.mobilecontrol.server.commons.winphonemdm.protocols.elements.Alert;
import com.dalvavio.mobilecontrol.server.commons.winphonemdm.protocols.elements.Chal;
import com.dalvavio.mobilecontrol.server.commons.winphonemdm.protocols.elements.Data;
import com.dalvavio.mobilecontrol.server.commons.winphonemdm.protocols.elements.Meta;
import com.dalvavio.mobilecontrol.server.commons.winphonemdm.protocols.elements.Replace;
import com.dalvavio.mobilecontrol.server.commons.winphonemdm.protocols.elements.Status;
import com.dalvavio.mobilecontrol.server.commons.winphonemdm.protocols.elements.SyncBody;
import com.dalvavio.mobilecontrol.server.commons.winphonemdm.protocols.elements.SyncHdr;
import com.dalvavio.mobilecontrol.server.commons.winphonemdm.protocols.elements.SyncML;

import java.util.List;

import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.enterprise.event.Event;
import javax.inject.Inject;
import javax.interceptor.Interceptors;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.persistence.TypedQuery;
import javax.ws.rs.core.Response;

import org.jboss.logging.Logger;

/**
 * contains the logic to handle the sync requests depending on the current protocol state
 *
 */
@Stateless
@TransactionAttribute (TransactionAttributeType.NOT_SUPPORTED)
@Interceptors (DebugMethodCallInterceptor.class)
public class WindowsStateHandler {

    private static final Logger LOGGER = Logger.getLogger(WindowsStateHandler.class);

    @PersistenceContext
    private EntityManager em;

    @Inject
    @OnPremEvent
    @CentralEvent
    protected Event<EventData> eventDataEvents;

    @Inject
    private TransitionStateHandler transitionStateHandler;

    @Inject
    private Event<TransitionPerformanceEvent> transitionPerformanceEvents;

    public WindowsStateHandler() {

    }

    /**
     * Handle the status information sent together with the sync initiation (Status (SyncHdr)).
     * Depending on the content returned the state and authentication state have to be updated.
     *
     * @param requestML    received protocol message
     * @param windowsMdmDto to access attributes containing device and server nonces, command id generator, oma dm session id
     * @param device       used to access device specific persistent data
     * @return true if the state changed from "sent credentials" or "resending credentials" to managed. False otherwise
     */
    public boolean handleSyncRequest(final SyncML requestML, final WindowsMdmDTO windowsMdmDto,
                                     final Device device) {

        //get the status elements of the request
        List<Status> statusList = requestML.getSyncBody().getStatusList();

        //check the device response
        //if the status code is 212 server credentials are okay and sync can start
        //set protocol state to managed and mark state change as true
        for (Status status : statusList) {

            if (status.getCmd().equals("SyncHdr")) {

                // Throws NumberFormatException if the SyncHdr status content is not a plain
                // integer; nothing in this method catches it.
                long code = Long.parseLong(status.getData().getContent());

                //if server credentials are not valid, then resend the credentials
                //or reset the protocol state to STATE_START
                if (code == SyncMLStatusCodes.STATUS_407_MISSING_CREDENTIALS || code == SyncMLStatusCodes.STATUS_401_INVALID_CREDENTIALS) {
                    // A second rejection while already resending credentials keeps the state at
                    // RESENDING_CREDENTIALS, so the server keeps answering with fresh credentials.
                    // From any state other than CREDENTIALS_SENT the session is reset to START and
                    // the auth state to 0 instead.
                    if (windowsMdmDto.getWindowsMdmState().getProtocolState() ==
                            ProtocolState.STATE_RESENDING_CREDENTIALS) {
                        switchState(ProtocolState.STATE_RESENDING_CREDENTIALS, windowsMdmDto);
                    } else if (windowsMdmDto.getWindowsMdmState().getProtocolState() !=
                            ProtocolState.STATE_CREDENTIALS_SENT) {
                        switchAuthState(AuthState.AUTH_STATE_UNAUTHENTICATED, windowsMdmDto);
                        switchState(ProtocolState.STATE_START, windowsMdmDto);
                    } else {
                        switchState(ProtocolState.STATE_RESENDING_CREDENTIALS, windowsMdmDto);
                    }
                } else if ((windowsMdmDto.getWindowsMdmState().getProtocolState() ==
                        ProtocolState.STATE_RESENDING_CREDENTIALS
                        || windowsMdmDto.getWindowsMdmState().getProtocolState() == ProtocolState.STATE_CREDENTIALS_SENT) &&
                        (code == SyncMLStatusCodes.STATUS_212_AUTHENTICATION_ACCEPTED || code == SyncMLStatusCodes.STATUS_200_OK)) {
                    //for status code 212, the server authentication was expected to be accepted by the
                    // client.
                    // for 200 the client claims that he authenticated the server

                    //protocol state will switch to managed

                    switchState(ProtocolState.STATE_MANAGEMENT, windowsMdmDto);

                    // Returns on the first SyncHdr status that reaches management, so any later
                    // status elements in the list are not examined and no challenge in this status
                    // is stored.
                    LOGGER.debug("dmSessionId: " + requestML.getSyncHdr().getSessionId());
                    return true;
                }

                // A challenge can arrive with any status code, also after a 401/407. Its next
                // nonce is stored as a server device property so the next server credentials can
                // be built from it.
                Chal chal = status.getChal();
                if (chal != null) {
                    Meta chalMeta = chal.getMeta();

                    //get the next nonce and store it, required for further authentication of client
                    String serverNonce = chalMeta.getNextNonce();
                    device.setProperty("OmaDmServerNonce", serverNonce, DevicePropertyType.server);

                    //set the server authentication type
                    windowsMdmDto.getWindowsMdmState().setServerAuthType(chalMeta.getType());
                }
                LOGGER.debug("processed sync header for " + device);
            }
        }
        // Also false when the list holds no SyncHdr status or only rejection or challenge
        // statuses.
        return false;
    }

    /**
     * creates the initiation status for the client and confirms the device information replace.
     *
     * @param device        used to access device specific persistent data
     * @param requestML     the received message
     * @param respBody      message body of the response message. Modified by this method.
     * @param windowsMdmDto to access attributes containing device and server nonces, command id generator, oma dm session id
     * @return true if the response was marked as final (unenrollment, app result alert or session abort by the client)
     * @throws ClientApiOperationException if the initiation alert is missing in the received message
     */

    @TransactionAttribute (TransactionAttributeType.REQUIRES_NEW)
    public boolean protocolStateStart(final Device device, final SyncML requestML,
                                      final SyncBody respBody, final WindowsMdmDTO windowsMdmDto)
            throws ClientApiOperationException {


        // if user unenrolls (device unenrollment)
        // finish the active transition and mark device as decommissioned
        if (device.getOs().isWinDesktopPlatform() && ProtocolTools.isUserUnenrolledRequest(requestML)) {

            // An unenroll request for an already decommissioned device only sets FINAL, so
            // repeated unenroll messages fire no second event and reset nothing.
            if (!ManagedState.decommissioned.equals(device.getManagedState())) {
                Transition activeTransition = findActiveTransition(device);
                if (activeTransition != null) {
                    // A pending decommission is completed as a success (state 100, error 0). Any
                    // other active transition is ended with state -3 and error -55, because the
                    // device left management before it could finish.
                    if (TransitionType.decommission.equals(activeTransition.getTransitionType())) {
                        updateTransition(activeTransition.getTransitionId(),
                                TransitionState.STATE_RESULT_SUCCESSFUL,
                                TransitionErrorCodes.NO_ERROR);
                    } else {
                        updateTransition(activeTransition.getTransitionId(),
                                TransitionState.STATE_COMPLETELY_FAILED,
                                TransitionErrorCodes.ERROR_DEVICE_NOT_MANAGED);
                    }
                }

                LOGGER.debug("protocolStateStart coming from WindowsStateHandler");
                // The event is fired before the reset, so the generated event data still sees the
                // device as it was before its data is cleared.
                eventDataEvents.fire(EventGenerator.generateUnenrollEventData(device, "mdm_agent"));
                // reset all device data and mark as decommissioned
                DeviceUtils.resetAllDeviceData(device, ManagedState.decommissioned);
            }

            // set FINAL flag of response message
            respBody.setFinal(true);
            // Returning true ends the exchange here; the initiation alert is not needed and not
            // checked for unenroll requests.
            return true;
        }

        // install apps and uninstall apps need another handling as the FINAL flag of the response was set,
        // because installation results may arrive *after* software is installed
        if (checkForInstallWin32AppAlert(device, requestML.getSyncBody())) {
            // set FINAL here as the protocol will be ignored in the next step
            respBody.setFinal(true);
            // The three result alerts are checked in this order and the first match wins, so only
            // one app result per message updates a transition.
            return true;
        }
        if (checkForInstallAppStoreAlert(device, requestML.getSyncBody())) {
            // set FINAL here as the protocol will be ignored in the next step
            respBody.setFinal(true);
            return true;
        }
        if (checkForUninstallAppAlert(device, requestML.getSyncBody())) {
            // set FINAL here as the protocol will be ignored in the next step
            respBody.setFinal(true);
            return true;
        }

        LOGGER.debug("protocol state START for " + device);

        boolean sessionAborted = false;

        //identify type of initiation
        Alert initAlert = ProtocolTools.getInitiationAlert(requestML.getSyncBody());
        // Checked only after the unenroll and app result paths, so a message carrying only a
        // result alert is accepted without an initiation alert.
        if (initAlert == null) {
            throw new ClientApiOperationException("initiation alert not found in protocol message",
                    Response.status(Response.Status.BAD_REQUEST).build());

        }

        // An alert that is neither client-triggered, server-triggered nor a session abort is still
        // confirmed with 200 and continues to INIT.
        if (ProtocolTools.isClientTriggered(initAlert)) {
            LOGGER.debug("client triggered the synchronisation " + device);
        } else if (ProtocolTools.isServerTriggered(initAlert)) {
            LOGGER.debug("server triggered the synchronisation" + device);
        } else if (ProtocolTools.isSessionAbort(initAlert)) {
            //client sent a session abort
            LOGGER.warn("received session abort from client" + device);
            sessionAborted = true;
        }

        //create status to confirm client initialisation
        Status stat = new Status(windowsMdmDto.getCmdIdGen().next());
        stat.setCmd("Alert");
        stat.setMsgRef(requestML.getSyncHdr().getMsgID());
        stat.setCmdRef(initAlert.getCmdID().toString());
        stat.setData(new Data(Integer.toString(SyncMLStatusCodes.STATUS_200_OK)));

        respBody.addCommand(stat);

        Replace replace = ProtocolTools.getDevInfoReplace(requestML.getSyncBody());
        // Without a device information Replace, a session abort is sent, but the state still moves
        // to INIT unless the client itself aborted.
        if (replace == null) {
            LOGGER.warn("no replace for device information present");

            //by creating a session abort command, the client starts from the beginning

            respBody.addCommand(ProtocolTools.createSessionAbort(windowsMdmDto.getCmdIdGen().next()));

        } else {
            stat = new Status(windowsMdmDto.getCmdIdGen().next());
            stat.setCmd("Replace");
            stat.setCmdRef(replace.getCmdID().toString());
            stat.setMsgRef(requestML.getSyncHdr().getMsgID());
            stat.setData(new Data(Integer.toString(SyncMLStatusCodes.STATUS_200_OK)));

            respBody.addCommand(stat);
        }

        //confirmed client header
        //switch state to STATE_INIT
        if (!sessionAborted) {
            // On a client session abort the state is left unchanged and the response is final;
            // only a non-aborted start moves to INIT.
            switchState(ProtocolState.STATE_INIT, windowsMdmDto);
        } else {
            // if the client aborts the session, send the final response
            respBody.setFinal(true);
            return true;
        }
        return false;
    }

    /**
     * Check of the alert sent by the OEM client contains the result of a app store app installation.
     *
     * @param device   the Device to check the alert
     * @param syncBody the syncbody to analyze
     * @return true if alert was analyzed, false if this alert was not found
     */
    protected boolean checkForInstallAppStoreAlert(final Device device, final SyncBody syncBody) {
        // Always returns true once this alert type is present, even when no matching transition is
        // found or the lookup fails, so the caller still ends the exchange with FINAL.
        AlertContainer installAppStoreAlertData = ProtocolTools.getAlertForType(syncBody, "Reversed-Domain-Name:com.microsoft.mdm.EnterpriseStoreAppInstall.result");
        if (installAppStoreAlertData != null) {

            try {
                // check, if there is a running install app transition for this device
                Transition activeTransition = findActiveTransition(device);
                // Only a single active install_app transition is matched; the alert's LocURI must
                // contain the revision's WindowsFamilyName property for the result to be applied.
                if (activeTransition != null && TransitionType.install_app.equals(activeTransition.getTransitionType())) {
                    // identify the right transition by looking at the
                    // WindowsFamilyName-property of the apprevision belonging to this transition.
                    AppRevision revisionObject = em.find(AppRevision.class, activeTransition.getManagedObjectRevision().getManagedObjectRevisionId());
                    if (installAppStoreAlertData.getLocURI().contains(revisionObject.getPropertyValue("WindowsFamilyName"))) {
                        setTransitionStatus(installAppStoreAlertData.getData(), activeTransition.getTransitionId());
                    }
                }
            } catch (Exception e) {
                // Any failure, such as a missing revision or property, is logged and swallowed so
                // the sync response is still built.
                LOGGER.info("Could not verify app store install result alert for device " + device, e);
            }
            return true;
        }
        return false;
    }

    /**
     * Check of the alert sent by the OEM client contains the result of a app store app uninstallation.
     *
     * @param device   the Device to check the alert
     * @param syncBody the syncbody to analyze
     * @return true if alert was analyzed, false if this alert was not found
     */
    protected boolean checkForUninstallAppAlert(final Device device, final SyncBody syncBody) {
        AlertContainer unInstallAppAlertData = ProtocolTools.getAlertForType(syncBody, "Reversed-Domain-Name:com.microsoft.mdm.EnterpriseAppUninstall.result");
        if (unInstallAppAlertData != null) {

            try {
                // check, if there is a running uninstall app transition for this device
                Transition activeTransition = findActiveTransition(device);
                if (activeTransition != null && TransitionType.uninstall_app.equals(activeTransition.getTransitionType())) {
                    String appId = activeTransition.getPropertyValue("appIdentifier");
                    // e.g. we try to find in the alert the part "com.example.testApp"
                    // from the command that was send to the client e.g. "com.example.testApp_l3h0x09n2jeyr"
                    // so we compare only the first part of this identifier
                    String name = appId;
                    // Only the part before the first underscore is matched, e.g.
                    // "com.example.testApp_l3h0x09n2jeyr" becomes "com.example.testApp". An
                    // identifier without an underscore is matched in full.
                    if (name.contains("_")) {
                        name = appId.split("_")[0];
                    }
                    if (unInstallAppAlertData.getLocURI().contains(name)) {
                        setTransitionStatus(unInstallAppAlertData.getData(), activeTransition.getTransitionId());
                    }
                }
            } catch (Exception e) {
                LOGGER.info("Could not verify app uninstall result alert for device " + device, e);
            }

            return true;
        }
        return false;
    }

    /**
     * Check of the alert sent by the OEM client contains the result of a desktop classic app installation.
     *
     * @param device   the Device to check the alert
     * @param syncBody the syncbody to analyze
     * @return true if alert was analyzed, false if this alert was not found
     */
    protected boolean checkForInstallWin32AppAlert(final Device device, final SyncBody syncBody) {
        // Handled first in protocolStateStart, so a message carrying this alert never reaches the
        // app store or uninstall checks.
        AlertContainer installAppAlertData = ProtocolTools.getAlertForType(syncBody, "Reversed-Domain-Name:com.microsoft.mdm.win32csp_install");
        if (installAppAlertData != null) {

            try {
                // check, if there is a running install app transition for this device
                Transition activeTransition = findActiveTransition(device);
                if (activeTransition != null && TransitionType.install_app.equals(activeTransition.getTransitionType())) {
                    AppRevision revisionObject = em.find(AppRevision.class, activeTransition.getManagedObjectRevision().getManagedObjectRevisionId());
                    // Unlike the app store check, this matches the LocURI against the revision
                    // identifier.
                    if (installAppAlertData.getLocURI().contains(revisionObject.getIdentifier())) {
                        setTransitionStatus(installAppAlertData.getData(), activeTransition.getTransitionId());
                    }
                }
            } catch (Exception e) {
                LOGGER.info("Could not verify app install win32 result alert for device " + device, e);
            }

            return true;
        }
        return false;
    }

    // Only "0" counts as success (state 100). The two listed alert codes map to errors -81 and
    // -120, and any other value, including null, maps to -90. All failures use state -3.
    private void setTransitionStatus(final String code, final Long id) {
        // maps the result code of the alert to the transition state and error code
        if ("0".equals(code)) {
            updateTransition(id, TransitionState.STATE_RESULT_SUCCESSFUL, TransitionErrorCodes.NO_ERROR);
        } else if ("-2145844844".equals(code)) {
            updateTransition(id, TransitionState.STATE_COMPLETELY_FAILED, TransitionErrorCodes.ERROR_NOT_FOUND);
        } else if ("-2147023277".equals(code)) {
            updateTransition(id, TransitionState.STATE_COMPLETELY_FAILED, TransitionErrorCodes.ERROR_INSTALL_PACKAGE_NOT_VERIFIED);
        } else {
            LOGGER.info("Unknown errorcode " + code + " for install app result");
            updateTransition(id, TransitionState.STATE_COMPLETELY_FAILED, TransitionErrorCodes.ERROR_UNKNOWN);
        }
    }

    /**
     * The client rejected the server credentials of the current authentication request (status code 401 or 407).
     * New server credentials have to be sent to the client.
     *
     * @param device    used to access device specific data
     * @param responseML  to add the authentication element and to confirm the client authentication
     * @param reqHdr      message header of the request received from the client
     * @param windowsMdmDto to access attributes containing device and server nonces, command id generator, oma dm session id
     */
    public void protocolStateresendingCredentials(final Device device, final SyncML responseML,
                                                  final SyncHdr reqHdr, final WindowsMdmDTO windowsMdmDto) {

        LOGGER.debug("protocol state RESENDING CREDENTIALS for " + device);

        //pass the server credential to the device
        responseML.getSyncHdr().setCred(WindowsMdmUtilities.createServerCred(device, windowsMdmDto.getWindowsMdmState().getServerAuthType()));

        //create status element to confirm client authentication
        Status stat = new Status(windowsMdmDto.getCmdIdGen().next());
        stat.setCmd("SyncHdr");
        // CmdRef "0" refers to the SyncHdr of the request; source and target are swapped because
        // the status describes the client's header from the server's side.
        stat.setCmdRef("0");
        stat.setMsgRef(reqHdr.getMsgID());

        //switch the source and target elements
        stat.addSourceRef(reqHdr.getTarget().getLocURI());
        stat.addTargetRef(reqHdr.getSource().getLocURI());

        responseML.getSyncBody().addCommand(stat);
        // The data is set after the status has been added to the body; this takes effect only if
        // addCommand keeps the same object.
        stat.setData(new Data(Integer.toString(SyncMLStatusCodes.STATUS_212_AUTHENTICATION_ACCEPTED)));

        responseML.getSyncBody().addCommand(WindowsMdmUtilities.getOsVersionCommnd());
        // the next message to the client is not the last message
        responseML.getSyncBody().setFinal(false);
    }

    /**
     * Switches the authentication state to the given new state. No further validation performed.
     *
     * @param newState      the new authentication state to set
     * @param windowsMdmDto used to get the windows Mdm state containing the authentication state
     */
    protected void switchAuthState(final int newState, final WindowsMdmDTO windowsMdmDto) {
        // Any int is accepted; 0 is the value used when a session is reset to START.
        LOGGER.debug("moving from auth state " + windowsMdmDto.getWindowsMdmState().getAuthState() + " to " + newState);
        windowsMdmDto.getWindowsMdmState().setAuthState(newState);
    }

    /**
     * Switches the protocol state to the given new state. No further validation performed.
     *
     * @param newState      the new protocol state to set
     * @param windowsMdmDto used to get the windows Mdm state containing the protocol state
     */
    protected void switchState(final ProtocolState newState, final WindowsMdmDTO windowsMdmDto) {
        LOGGER.debug("moving from protocol state " + windowsMdmDto.getWindowsMdmState().getProtocolState() + " to " + newState);
        windowsMdmDto.getWindowsMdmState().setProtocolState(newState);
    }

    /**
     * get the active transition on this device
     *
     * @param device the device to look up the active transition for
     * @return Transition, the active transition or null when no single active transition was found
     */
    Transition findActiveTransition(final Device device) {
        LOGGER.debug("findActiveTransition()");
        TypedQuery<Transition> tq = em.createNamedQuery("Transition.find_all_for_device_with_status", Transition.class);
        tq.setParameter("param1", device.getDeviceId());
        // The customer is taken through the device group, so a device without a group or customer
        // fails here with a NullPointerException.
        tq.setParameter("param2", device.getDeviceGroup().getCustomer().getCustomerId());
        tq.setParameter("param3", TransitionState.ACTIVE_TRANSITION_STATES);
        List<Transition> result = tq.getResultList();

        // Returns a transition only when exactly one is active; with none or with several the
        // result is null, so callers then leave every transition unchanged rather than pick one.
        if (result != null && result.size() == 1) {
            return result.get(0);
        }

        return null;
    }

    /**
     * Update the transition with a new state and a error code.
     *
     * @param id        the transition-ID to be modified
     * @param state     the new state of the transition
     * @param errorCode the error code to be set
     */
    void updateTransition(final Long id, final Integer state, final Integer errorCode) {
        // A null id is ignored silently, so a transition without an id is never updated.
        if (id == null) {
            return;
        }

        // The transition is assumed to exist; if em.find returns null, the next call throws.
        Transition tmp = em.find(Transition.class, id);

        LOGGER.debug("updating transition \"" + tmp + "\" to state \"" + state + "\" and errorCode \"" + errorCode + "\"");
        // The state is changed first and only then is the state handler called, so follow-up
        // handling sees the new state. The change is attributed to "system".
        tmp.updateTransitionState(state, errorCode, "system", transitionPerformanceEvents);
        LOGGER.debug("updateTransition coming from WindowsStateHandler calling handleTransitionState");
        transitionStateHandler.handleTransitionState(tmp);
    }
}
