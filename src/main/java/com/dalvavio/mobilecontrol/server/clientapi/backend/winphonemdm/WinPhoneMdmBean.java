/*
 * Serves one SyncML device-management message from a Windows device in its own transaction, after
 * first offering a central-export redirect and a desktop migrate shortcut. It loads the device,
 * parses the XML body, restores the per-device session state from a cache and builds a response
 * header that mirrors the request. It then dispatches on the protocol state, either to init
 * handling (authentication and credential challenges) or to management handling, with other
 * transitions left to WindowsStateHandler and ManagementPhaseHandler. One WindowsMdmDTO carries
 * the session state, OS version and command-id generator through every helper, so each added
 * Status or command draws its id from that shared generator. A final response body drops the
 * cached state, and a non-final one stores it for the next message of the same session.
 */
package com.dalvavio.mobilecontrol.server.clientapi.backend.winphonemdm;

import com.dalvavio.mobilecontrol.server.clientapi.backend.centralexport.CentralExportRedirectPaths;
import com.dalvavio.mobilecontrol.server.clientapi.backend.centralexport.CentralExportRedirectService;
import com.dalvavio.mobilecontrol.server.clientapi.backend.winphonemdm.authenticator.AuthenticationException;
import com.dalvavio.mobilecontrol.server.clientapi.backend.winphonemdm.authenticator.Authenticator;
import com.dalvavio.mobilecontrol.server.clientapi.backend.winphonemdm.authenticator.ClientNonceNotFoundException;
import com.dalvavio.mobilecontrol.server.clientapi.backend.winphonemdm.management.ManagementPhaseHandler;
import com.dalvavio.mobilecontrol.server.clientapi.backend.winphonemdm.management.ManagementPhaseState;
import com.dalvavio.mobilecontrol.server.commons.cache.Cache;
import com.dalvavio.mobilecontrol.server.commons.cache.CacheContainer;
import com.dalvavio.mobilecontrol.server.commons.compliance.ComplianceCheckerBean;
import com.dalvavio.mobilecontrol.server.commons.device.Device;
import com.dalvavio.mobilecontrol.server.commons.device.DevicePropertyType;
import com.dalvavio.mobilecontrol.server.commons.device.DeviceUtils;
import com.dalvavio.mobilecontrol.server.commons.device.ManagedState;
import com.dalvavio.mobilecontrol.server.commons.events.CentralEvent;
import com.dalvavio.mobilecontrol.server.commons.events.EventData;
import com.dalvavio.mobilecontrol.server.commons.events.EventGenerator;
import com.dalvavio.mobilecontrol.server.commons.events.OnPremEvent;
import com.dalvavio.mobilecontrol.server.commons.exception.ClientApiOperationException;
import com.dalvavio.mobilecontrol.server.commons.exception.OptimisticLockExceptionUtilties;
import com.dalvavio.mobilecontrol.server.commons.exception.RequestParseException;
import com.dalvavio.mobilecontrol.server.commons.interceptors.DebugMethodCallInterceptor;
import com.dalvavio.mobilecontrol.server.commons.os.OsPlatform;
import com.dalvavio.mobilecontrol.server.commons.tools.SecureRandomStringUtils;
import com.dalvavio.mobilecontrol.server.commons.winphonemdm.protocols.IdGenerator;
import com.dalvavio.mobilecontrol.server.commons.winphonemdm.protocols.ProtocolTools;
import com.dalvavio.mobilecontrol.server.commons.winphonemdm.protocols.SyncMLStatusCodes;
import com.dalvavio.mobilecontrol.server.commons.winphonemdm.protocols.elements.AbstractCommand;
import com.dalvavio.mobilecontrol.server.commons.winphonemdm.protocols.elements.Alert;
import com.dalvavio.mobilecontrol.server.commons.winphonemdm.protocols.elements.Chal;
import com.dalvavio.mobilecontrol.server.commons.winphonemdm.protocols.elements.Cred;
import com.dalvavio.mobilecontrol.server.commons.winphonemdm.protocols.elements.Data;
import com.dalvavio.mobilecontrol.server.commons.winphonemdm.protocols.elements.Get;
import com.dalvavio.mobilecontrol.server.commons.winphonemdm.protocols.elements.Item;
import com.dalvavio.mobilecontrol.server.commons.winphonemdm.protocols.elements.Meta;
import com.dalvavio.mobilecontrol.server.commons.winphonemdm.protocols.elements.Status;
import com.dalvavio.mobilecontrol.server.commons.winphonemdm.protocols.elements.SyncBody;
import com.dalvavio.mobilecontrol.server.commons.winphonemdm.protocols.elements.SyncHdr;
import com.dalvavio.mobilecontrol.server.commons.winphonemdm.protocols.elements.SyncML;
import com.dalvavio.mobilecontrol.server.commons.winphonemdm.protocols.elements.Target;
import com.dalvavio.mobilecontrol.server.commons.xml.SafePersister;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Optional;

import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.enterprise.event.Event;
import javax.inject.Inject;
import javax.interceptor.Interceptors;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.persistence.PersistenceException;
import javax.ws.rs.core.Response;

import org.apache.commons.net.util.Base64;
import org.jboss.logging.Logger;
import org.simpleframework.xml.Serializer;

/**
 * Transactions are not supported at class level, so only handleMdmRequest, which asks for
 * REQUIRES_NEW, runs its work inside a transaction.
 */
@Stateless
@TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
@Interceptors({DebugMethodCallInterceptor.class})
public class WinPhoneMdmBean {
    private static final Logger LOGGER = Logger.getLogger(WinPhoneMdmBean.class);
    // Every response built by createSyncMLResponse carries this type, whatever type the request
    // used.
    private static final String CONTENT_TYPE_XML = "application/vnd.syncml.dm+xml";
    // Requests sent with this type are rejected in parseSyncMLRequest rather than decoded.
    private static final String CONTENT_TYPE_WBXML = "application/vnd.syncml.dm+wbxml";
    // Used as the Meta type of every nonce challenge sent to the device and passed to
    // createServerCred when the server authenticates itself.
    private static final String serverAuthType = "syncml:auth-md5";

    @PersistenceContext
    private EntityManager em;

    @Inject
    private ManagementPhaseHandler managementHandler;

    @Inject
    private ComplianceCheckerBean complianceCheckerBean;

    @Inject
    private WindowsStateHandler windowsStateHandler;

    @Inject
    private CacheContainer windowsMdmCacheContainer;
    
    
    // Carries the unenroll event raised in checkCred when a device reports that the user
    // unenrolled it.
    @Inject @OnPremEvent @CentralEvent
    protected Event<EventData> eventDataEvents;
    
    @Inject
    private CentralExportRedirectService centralExportRedirectService;

    /**
     * handles mdm requests
     *
     * @throws ClientApiOperationException if device not found or if the authentication state is invalid
     */
    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    public Response handleMdmRequest(Long deviceId, byte[] data, String contentType, int attempts) throws ClientApiOperationException {
        // The redirect check comes before the device is loaded, so a redirected device gets the
        // redirect response and its cached state is never read or changed.
        Optional<Response> redirectResponse = centralExportRedirectService.checkDeviceRedirect(deviceId, CentralExportRedirectPaths.WINDOWS_MDM);

        if (redirectResponse.isPresent()) {
            return redirectResponse.get();
        }

        Device device = loadDevice(deviceId);

        // A desktop device with a pending migrate transition gets an empty 200 response with no
        // SyncML body, and the cache is not touched.
        if (OsPlatform.windowsdesktop.equals( device.getOs().getPlatform()) && centralExportRedirectService.checkAndCreateMigrateTransition(device)) {
            return Response.ok().build();
        }

        WindowsMdmDTO windowsMdmDto = new WindowsMdmDTO();

        // Command ids in the response are drawn from this generator, seeded with 100, and shared
        // by every helper through the DTO.
        windowsMdmDto.setCmdIdGen(new IdGenerator(100L));
        Cache<Long, WindowsMdmState> cache = windowsMdmCacheContainer.getCache("windowsMdmStateCache", WindowsMdmState.class);

        SyncML requestML = null;
        try {
            // Parsing happens before the cache is read, so a malformed or WBXML request returns
            // 400 and leaves any cached state unchanged.
            requestML = parseSyncMLRequest(data, contentType);
        } catch (RequestParseException e2) {
            LOGGER.error("could not parse windows phone mdm request", e2);
            return Response.status(Response.Status.BAD_REQUEST).build();
        }

        LOGGER.debug("initialize windows mdm state cache for deviceId \"" + deviceId + "\"");
        // On a cache miss a new WindowsMdmState is used, so a device without cached state is
        // handled as a new session.
        WindowsMdmState state = cache.get(deviceId);
        if (state != null) {
            windowsMdmDto.setWindowsMdmState(state);
        } else {
            windowsMdmDto.setWindowsMdmState(new WindowsMdmState());
        }

        LOGGER.debug("process windows phone mdm request for " + device);

        
        SyncHdr reqHdr = requestML.getSyncHdr();

        long msgId;
        // The MsgID must be numeric; a non-numeric value throws NumberFormatException here, before
        // the try block, so the cached state is neither cleared nor rewritten.
        msgId = Long.parseLong(requestML.getSyncHdr().getMsgID());

        // The response MsgID comes from a generator seeded with the request MsgID, which keeps it
        // tied to the message being answered.
        IdGenerator msgIdGen = new IdGenerator(msgId);

        // session data
        SyncML responseML = new SyncML();
        // The session id is echoed, and the request source becomes the response target while the
        // request target becomes the response source.
        SyncHdr respHdr = new SyncHdr("1.2", "DM/1.2", requestML.getSyncHdr().getSessionId(), msgIdGen.next().toString(),
                ProtocolTools.targetFromSource(requestML.getSyncHdr().getSource()),
                ProtocolTools.sourceFromTarget(requestML.getSyncHdr().getTarget()));
        SyncBody respBody = new SyncBody();

        responseML.setSyncHdr(respHdr);
        responseML.setSyncBody(respBody);
        // The body starts final; the auth, start and management steps below set it to false when
        // the session must go on.
        responseML.getSyncBody().setFinal(true);

        try {
            // The OS version is read from the device's Results in this message and stays null when
            // the device sent none.
            windowsMdmDto.setOsVersion(WindowsMdmUtilities.getOsVersionFromResultList(requestML.getSyncBody().getResultList()));
            LOGGER.debug("fetched OS version " + windowsMdmDto.getOsVersion() + " of " + device);

            // A missing OS version while in management state means the device did not answer the
            // OS version query sent last time, so the session state is replaced by a fresh one.
            if (windowsMdmDto.getOsVersion() == null &&
                    ProtocolState.STATE_MANAGEMENT.equals(windowsMdmDto.getWindowsMdmState().getProtocolState())) {
                LOGGER.debug("resetting windows mdm state cache for deviceId \"" + deviceId + "\" , because os version is missing, and we are in management state. Last sync was probably not successful.");
                windowsMdmDto.setWindowsMdmState(new WindowsMdmState());
            }

            // When the handler reports a pending sync, the session is kept open and a management
            // phase is started before the state switch below runs.
            if (windowsStateHandler.handleSyncRequest(requestML, windowsMdmDto, device)
                ){
                respBody.setFinal(false);
                managementHandler.handlePhaseStart(device, windowsMdmDto);
            }

            AbstractCommand osVersionCommand = null;
            // Built up front so the same instance can be added in management state and removed
            // again by reference if the session ends as final; removing it when it was never added
            // changes nothing.
            osVersionCommand = WindowsMdmUtilities.getOsVersionCommnd();
            
            // A user-unenroll alert from a desktop device in the wipe-or-unenroll phase forces the
            // START path, so the alert is handled by the start and init logic rather than by
            // management.
            if (device.getOs().isWinDesktopPlatform() && ProtocolTools.isUserUnenrolledRequest(requestML)) {
                if (ManagementPhaseState.STATE_DEVICE_WIPE_OR_UNENROLL.equals(windowsMdmDto.getWindowsMdmState().getMdmState())) {
                    windowsMdmDto.getWindowsMdmState().setProtocolState(ProtocolState.STATE_START);
                }
            }

            // handle state
            switch (windowsMdmDto.getWindowsMdmState().getProtocolState()) {
                case STATE_START:
                    // When protocolStateStart reports the response as not final, the init step
                    // runs within this same request instead of waiting for another message.
                    boolean isFinal = windowsStateHandler.protocolStateStart(device, requestML, respBody, windowsMdmDto);
                    if (!isFinal) {
                        LOGGER.debug("protocol state START for " + device + ", processing INIT");
                        processInitMessage(requestML, responseML, device, windowsMdmDto);
                    }
                    break;
                case STATE_INIT:
                    LOGGER.debug("protocol state INIT for " + device);
                    processInitMessage(requestML, responseML, device, windowsMdmDto);
                    break;

                case STATE_RESENDING_CREDENTIALS:
                    windowsStateHandler.protocolStateresendingCredentials(device, responseML, reqHdr, windowsMdmDto);
                    break;

                case STATE_MANAGEMENT:
                    LOGGER.debug("protocol state MANAGEMENT for " + device);
                    // The OS version query goes first in management responses, so the next message
                    // returns the version checked at the top of this method.
                    responseML.getSyncBody().addCommand(osVersionCommand);
                    processManagementMessage(requestML, responseML, device, windowsMdmDto);
                    break;
                // No commands are added here, so the response is only the mirrored header plus
                // whatever the sync handler added above.
                case STATE_CREDENTIALS_SENT:
                    LOGGER.debug("unexpected state STATE_CREDENTIALS_SENT for device " + device);
                    break;
                default:
                    LOGGER.error("unknown state: " + windowsMdmDto.getWindowsMdmState().getProtocolState() + " " +
                            "management phase state: " + windowsMdmDto.getWindowsMdmState().getMdmState() + " " +
                            "auth state: " + windowsMdmDto.getWindowsMdmState().getAuthState() + " " +
                            "os version: " + windowsMdmDto.getOsVersion() + " " +
                            "device id: " + deviceId);
                    break;
            }

            // session is final => remove state from cache, so that next session is starting fresh
            if (responseML.getSyncBody().isFinal()) {
                LOGGER.debug("removing windows mdm state cache for deviceId \"" + deviceId + "\" , because session is finished from our site");
                cache.remove(deviceId);
                responseML.getSyncBody().getCommandList().remove(osVersionCommand);
            } else {
                LOGGER.debug("setting windows mdm state cache for deviceId \"" + deviceId + "\", " + windowsMdmDto.getWindowsMdmState());
                cache.put(deviceId, windowsMdmDto.getWindowsMdmState());
            }

            return createSyncMLResponse(responseML, device);
        } catch (ClientApiOperationException caoe) {
            LOGGER.debug("removing windows mdm state cache for deviceId \"" + deviceId + "\" , because ClientApiOperationException occured");
            // Any ClientApiOperationException clears the session state before it is rethrown, so
            // the device's next message starts a new session.
            cache.remove(deviceId);
            throw caoe;
        } catch (Exception e) {
            // An optimistic lock failure keeps the cached state while attempts is at most
            // MAX_OPTIMISTIC_LOCK_RETRIES, so a call that is tried again sees the same session; at
            // MAX the state is still kept, and at MAX plus one it is removed.
            if (OptimisticLockExceptionUtilties.isOptimisticLockException(e) && attempts <= OptimisticLockExceptionUtilties.MAX_OPTIMISTIC_LOCK_RETRIES) {
                // keep the cached state; the exception is rethrown below
            } else {
                OptimisticLockExceptionUtilties.logPotentialOptimisticLockException(LOGGER, e, "removing windows mdm state cache for deviceId \"" + deviceId + "\" , because Exception occured");
                cache.remove(deviceId);
            }
            throw e;
        }
    }

    // Builds the Status for the request header, then chooses the auth response from the cached
    // auth state: challenge, credential check, plain 200, no data, or abort. Any unknown state
    // throws with a 500 response.
    protected void processInitMessage(SyncML request, SyncML response, Device device, WindowsMdmDTO windowsMdmDto) throws ClientApiOperationException {
        LOGGER.debug("processInitMessage()");
        SyncHdr reqHdr = request.getSyncHdr();

        // add Status for SyncHdr
        // Only respond to first command of type SyncHdr
        Status stat = new Status(windowsMdmDto.getCmdIdGen().next());
        stat.setCmd("SyncHdr");
        // CmdRef "0" and MsgRef point the Status at the request's SyncHdr, with source and target
        // refs swapped to the request's view.
        stat.setCmdRef("0");
        stat.setMsgRef(reqHdr.getMsgID());
        stat.addSourceRef(reqHdr.getTarget().getLocURI());
        stat.addTargetRef(reqHdr.getSource().getLocURI());
        response.getSyncBody().addCommand(stat);

        // handle authentication stuff
        switch (windowsMdmDto.getWindowsMdmState().getAuthState()) {
            // no auth state so far
            case AuthState.AUTH_STATE_UNAUTHENTICATED:
                Cred cred = reqHdr.getCred();

                // no cred => fire 407 response
                if (cred == null) {
                    handleAuthStateWithoutCred(stat, device, windowsMdmDto);
                }

                // got cred => check cred
                else {
                    handleAuthStateCheckCred(stat, device, cred, request, response, windowsMdmDto);
                }
                break;

            // was logged in, meaning the device waits for a response from the server
            case AuthState.AUTH_STATE_AUTHENTICATED:
                stat.setData(new Data(Integer.toString(SyncMLStatusCodes.STATUS_200_OK)));
                break;

            // The Status goes out without Data, so no result code is sent for this header.
            case AuthState.AUTH_STATE_INVALID_CREDENTIALS: // was not logged in
                break;

            // was not logged in, client sends new credentials or responses on server challenge
            case AuthState.AUTH_STATE_MISSING_CREDENTIALS:
                // client did not send any cred data => abort session
                cred = reqHdr.getCred();
                // The device was already challenged with 407 and still sent no credentials, so the
                // session is aborted after a second 407.
                if (cred == null) {
                    stat.setData(new Data(Integer.toString(SyncMLStatusCodes.STATUS_407_MISSING_CREDENTIALS)));
                    response.getSyncBody().addCommand(ProtocolTools.createSessionAbort(windowsMdmDto.getCmdIdGen().next()));
                }

                // client is responding on 407
                else {
                    checkCred(stat, device, cred, request, response, windowsMdmDto);
                }
                break;

            // should not happen
            default:
                String str = "invalid authentication state: " + windowsMdmDto.getWindowsMdmState().getAuthState();
                LOGGER.warn(str + device);
                throw new ClientApiOperationException(str, Response.status(Response.Status.INTERNAL_SERVER_ERROR).build());
        }
    }

    // Checks the client credentials, then sends server credentials in the response header whatever
    // the check decided. A null server credential overwrites the Status from checkCred with 403
    // and aborts the session.
    private void handleAuthStateCheckCred(Status stat, Device device, Cred cred, SyncML request, SyncML response, WindowsMdmDTO windowsMdmDto) {
        checkCred(stat, device, cred, request, response, windowsMdmDto);

        // send server credentials for authentication if the device may still synchronize
        Cred serverCred = WindowsMdmUtilities.createServerCred(device, serverAuthType);

        if (serverCred != null) {
            response.getSyncHdr().setCred(serverCred);
            LOGGER.debug("authenticating against " + device);
        } else {
            stat.setData(new Data(Integer.toString(SyncMLStatusCodes.STATUS_403_FORBIDDEN)));
            response.getSyncBody().addCommand(ProtocolTools.createSessionAbort(windowsMdmDto.getCmdIdGen().next()));
            LOGGER.info(device + " no longer has the permission to synchronize with the server");
        }
    }

    // Picks an Authenticator for the credential type and logs the device in. On success it
    // switches to authenticated auth state and the CREDENTIALS_SENT protocol state and answers
    // 212. Wrong credentials give 401, a missing client nonce gives a fresh 407 challenge, and an
    // AuthenticationException gives 401 and an abort.
    private void checkCred(Status stat, Device device, Cred cred, SyncML request, SyncML response, WindowsMdmDTO windowsMdmDto) {
        try {
            Authenticator auth = Authenticator.getInstance(cred);
            if (auth.login(cred, device)) {
                LOGGER.debug("client successfully logged in");
                switchAuthState(AuthState.AUTH_STATE_AUTHENTICATED, windowsMdmDto);
                switchState(ProtocolState.STATE_CREDENTIALS_SENT, windowsMdmDto);
                stat.setData(new Data(Integer.toString(SyncMLStatusCodes.STATUS_212_AUTHENTICATION_ACCEPTED)));

                // check for unenrolled alert
                if (ProtocolTools.isUserUnenrolledRequest(request)) {
                    if (device.getManagedState() == ManagedState.decommissioned) {
                        LOGGER.info("received unenrolled alert from device \"" + device + "\" as result of the earlier decommission");
                    } else {
                        LOGGER.info("received user-unenrolled alert from device \"" + device + "\", setting checked-out state");
                        eventDataEvents.fire(EventGenerator.generateUnenrollEventData(device, "mdm_agent"));

                        // The reset happens after the event is fired, so the event data is built
                        // from the device before its data is cleared.
                        DeviceUtils.resetAllDeviceData(device, ManagedState.checkedOut);
                        complianceCheckerBean.checkDeviceCompliance(device);
                    }
                    response.getSyncBody().setFinal(true);
                } else {
                    // query os version
                    response.getSyncBody().addCommand(WindowsMdmUtilities.getOsVersionCommnd());
                    if (device.getOs().isWinDesktopPlatform()) {
                        // This Get uses a fixed command id of 16 instead of drawing one from the
                        // shared command-id generator.
                        Get getWin32 = new Get(Long.valueOf("16"));
                        getWin32.addItem(new Item(new Target("./Vendor/MSFT/Win32AppInventory/Win32InstalledProgram")));
                        response.getSyncBody().addCommand(getWin32);
                    }

                    // mark device as bootstrapped
                    device.setProperty("OmaDmBootstrapped", "1", DevicePropertyType.server);

                    // all other results will be received in the next session, so this session is not final
                    response.getSyncBody().setFinal(false);
                }
            } else {
                // Only the auth state and the 401 change here; no abort is added, so the session's
                // end is decided by the final flag and later messages.
                LOGGER.debug("client not logged in, credentials are wrong");
                switchAuthState(AuthState.AUTH_STATE_INVALID_CREDENTIALS, windowsMdmDto);
                stat.setData(new Data(Integer.toString(SyncMLStatusCodes.STATUS_401_INVALID_CREDENTIALS)));
            }

        } catch (ClientNonceNotFoundException nfe) {
            // client nonce not found => send new one in order to re-login
            LOGGER.warn(nfe.getMessage());

            Meta m = new Meta();
            m.setType(serverAuthType);
            m.setFormat("b64");
            // The nonce is 16 random alphanumeric characters, encoded as UTF-8 bytes and then
            // Base64, and matches the declared "b64" format.
            String nonce = Base64.encodeBase64String(SecureRandomStringUtils.randomAlphanumeric(16).getBytes(StandardCharsets.UTF_8));
            m.setNextNonce(nonce);
            // store nonce for next client request
            device.setProperty("OmaDmClientNonce", nonce, DevicePropertyType.server);
            Chal chal = new Chal(m);
            stat.setChal(chal);
            stat.setData(new Data(Integer.toString(SyncMLStatusCodes.STATUS_407_MISSING_CREDENTIALS)));

        } catch (AuthenticationException e) {
            LOGGER.warn("could not check client credentials " + device, e);
            switchAuthState(AuthState.AUTH_STATE_INVALID_CREDENTIALS, windowsMdmDto);
            stat.setData(new Data(Integer.toString(SyncMLStatusCodes.STATUS_401_INVALID_CREDENTIALS)));

            // The abort ends the session; with the auth state set to invalid, the header Status
            // carries 401.
            response.getSyncBody().addCommand(ProtocolTools.createSessionAbort(windowsMdmDto.getCmdIdGen().next()));
        }
    }

    // Moves to the missing-credentials auth state, so the next message is handled by that case,
    // and answers with a 407 challenge built like the one in checkCred, storing the same nonce on
    // the device.
    private void handleAuthStateWithoutCred(Status stat, Device device, WindowsMdmDTO windowsMdmDto) {
        // => auth type is set to syncml:auth-md5 and "chal" is filled with server challenge
        switchAuthState(AuthState.AUTH_STATE_MISSING_CREDENTIALS, windowsMdmDto);
        Meta m = new Meta();
        m.setType(serverAuthType);
        m.setFormat("b64");
        String nonce = Base64.encodeBase64String(SecureRandomStringUtils.randomAlphanumeric(16).getBytes(StandardCharsets.UTF_8));
        m.setNextNonce(nonce);
        // store nonce for next client request
        device.setProperty("OmaDmClientNonce", nonce, DevicePropertyType.server);
        Chal chal = new Chal(m);
        stat.setChal(chal);
        stat.setData(new Data(Integer.toString(SyncMLStatusCodes.STATUS_407_MISSING_CREDENTIALS)));
    }

    // Answers the request header with 200, handles each Alert, and then always hands the message
    // to the management phase handler, even after a session-abort alert has ended the phase.
    protected void processManagementMessage(SyncML request, SyncML response, Device device, WindowsMdmDTO windowsMdmDto) throws ClientApiOperationException {
              
        SyncHdr reqHdr = request.getSyncHdr();

        // add Status for SyncHdr
        // Only respond to first command of type SyncHdr
        Status stat = new Status(windowsMdmDto.getCmdIdGen().next());       
        stat.setCmd("SyncHdr");
        stat.setCmdRef("0");
        stat.setMsgRef(reqHdr.getMsgID());
        stat.addSourceRef(reqHdr.getTarget().getLocURI());
        stat.addTargetRef(reqHdr.getSource().getLocURI());
        stat.setData(new Data(Integer.toString(SyncMLStatusCodes.STATUS_200_OK)));
        response.getSyncBody().addCommand(stat);

        // handle alert commands
        List<Alert> alertList = request.getSyncBody().getAlertList();
        for (Alert alert : alertList) {
            // The alert data must be exactly the string "1223"; any other content, including the
            // same number with spaces, gets a 200 Status instead.
            if (alert.getData().getContent().equals(Integer.toString(1223))) {
                LOGGER.debug("session abort received, ending session..." + device);
                // Ends the management phase without adding a Status for this alert.
                managementHandler.handlePhaseEnd(device, false, windowsMdmDto);
            } else {
                // response with success
                Status alertStatus = ProtocolTools.createStatusForAlert(alert,
                        windowsMdmDto.getCmdIdGen().next(),
                        reqHdr.getMsgID(),
                        SyncMLStatusCodes.STATUS_200_OK);
                response.getSyncBody().addCommand(alertStatus);
            }
        }
        LOGGER.debug("calling handlePhaseMessage with osVersion " + windowsMdmDto.getOsVersion());
        managementHandler.handlePhaseMessage(request, response, device, windowsMdmDto);
    }

    /**
     * loads the Device
     *
     * @return the Device object
     * @throws ClientApiOperationException if device was not found
     */
    private Device loadDevice(Long deviceId) throws ClientApiOperationException {
        LOGGER.debug("loadDevice()");

        Device device = null;
        try {
            device = em.find(Device.class, deviceId);
        } catch (PersistenceException e) {
            LOGGER.error("could not find device with id " + deviceId, e);
            throw new ClientApiOperationException("could not find device with id " + deviceId, Response.status(Response.Status.INTERNAL_SERVER_ERROR).build());
        }
        if (device == null) {
            LOGGER.error("could not find device with id " + deviceId);
            throw new ClientApiOperationException("could not find device with id " + deviceId, Response.status(Response.Status.UNAUTHORIZED).build());
        }
        return device;
    }

    // Only logs and sets the auth state on the DTO's WindowsMdmState; the change lasts past this
    // message only if handleMdmRequest writes that state back to the cache.
    protected void switchAuthState(int newState, WindowsMdmDTO windowsMdmDto) {
        LOGGER.debug("moving from auth state " + windowsMdmDto.getWindowsMdmState().getAuthState() + " to " + newState);
        windowsMdmDto.getWindowsMdmState().setAuthState(newState);
    }

    // Same as switchAuthState, for the protocol state that handleMdmRequest switches on.
    protected void switchState(ProtocolState newState, WindowsMdmDTO windowsMdmDto) {
        LOGGER.debug("moving from protocol state " + windowsMdmDto.getWindowsMdmState().getProtocolState() + " to " + newState);
        windowsMdmDto.getWindowsMdmState().setProtocolState(newState);
    }

    /**
     * Parses the request message out of the given POST data
     */
    protected SyncML parseSyncMLRequest(byte[] data, String mimeType) throws RequestParseException {
        SyncML result = null;

        if (CONTENT_TYPE_WBXML.equalsIgnoreCase(mimeType)) {
            LOGGER.error("WBXML is no longer supported. Please re-enroll the device.");
            throw new RequestParseException("WBXML is no longer supported. Please re-enroll the device.");
        }

        else {
            byte[] msg = data;
            try {
                ByteArrayInputStream in = new ByteArrayInputStream(msg);
                Serializer serializer = new SafePersister();
                result = serializer.read(SyncML.class, in);
            } catch (Exception e) {
                throw new RequestParseException("could not parse windows phone request message", e);
            }
        }
        return result;
    }

    // Writes the response graph as UTF-8 XML; if writing fails it returns an empty 500 response,
    // by which time handleMdmRequest has already updated the cache.
    protected Response createSyncMLResponse(SyncML syncMLGraph, Device device) {
        Response response = null;
        try {
            Serializer serializer = new SafePersister();
            ByteArrayOutputStream plainOut = new ByteArrayOutputStream();
            Writer writer = new OutputStreamWriter(plainOut, StandardCharsets.UTF_8);
            String contentType;
            
            contentType = CONTENT_TYPE_XML;
            serializer.write(syncMLGraph, writer);
            // Closing flushes the writer's buffer into the byte stream; reading the bytes before
            // this could lose the end of the document.
            writer.close();

            // create response
            response = Response.ok(plainOut.toByteArray()).type(contentType).build();
            LOGGER.debug("successfully created SyncML response for " + device);
        } catch (Exception e) {
            LOGGER.error("could not create windows phone mdm response message for " + device, e);
            response = Response.serverError().build();
        }
        return response;
    }
}
