package com.dalvavio.mobilecontrol.server.clientapi.backend.applemdm.macos;

import com.dd.plist.NSArray;
import com.dd.plist.NSData;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSNumber;
import com.dd.plist.NSObject;
import com.dd.plist.NSString;
import com.dalvavio.mobilecontrol.server.clientapi.backend.DeviceSyncTools;
import com.dalvavio.mobilecontrol.server.clientapi.backend.applemdm.CommandResultHandlerMethod;
import com.dalvavio.mobilecontrol.server.clientapi.backend.applemdm.TransitionPostProcessMethod;
import com.dalvavio.mobilecontrol.server.clientapi.backend.applemdm.TransitionPreProcessMethod;
import com.dalvavio.mobilecontrol.server.commons.assignedobject.AssignedObject;
import com.dalvavio.mobilecontrol.server.commons.customer.Customer;
import com.dalvavio.mobilecontrol.server.commons.device.Device;
import com.dalvavio.mobilecontrol.server.commons.device.DeviceDAO;
import com.dalvavio.mobilecontrol.server.commons.device.DeviceInformationUpdateDAO;
import com.dalvavio.mobilecontrol.server.commons.device.DevicePropertyType;
import com.dalvavio.mobilecontrol.server.commons.device.DeviceUtils;
import com.dalvavio.mobilecontrol.server.commons.device.ManagedState;
import com.dalvavio.mobilecontrol.server.commons.device.ManagementType;
import com.dalvavio.mobilecontrol.server.commons.device.installedapp.InstalledApp;
import com.dalvavio.mobilecontrol.server.commons.device.installedcertificate.CertificateType;
import com.dalvavio.mobilecontrol.server.commons.device.installedcertificate.InstalledCertificate;
import com.dalvavio.mobilecontrol.server.commons.events.EventGenerator;
import com.dalvavio.mobilecontrol.server.commons.exception.ClientApiOperationException;
import com.dalvavio.mobilecontrol.server.commons.exception.ClientApiOperationNoRollbackException;
import com.dalvavio.mobilecontrol.server.commons.exception.DecryptionException;
import com.dalvavio.mobilecontrol.server.commons.exception.ExceptionConstants;
import com.dalvavio.mobilecontrol.server.commons.exception.MessagingException;
import com.dalvavio.mobilecontrol.server.commons.exception.PlaceholderReplacementException;
import com.dalvavio.mobilecontrol.server.commons.exception.ScepConnectionException;
import com.dalvavio.mobilecontrol.server.commons.interceptors.DebugMethodCallInterceptor;
import com.dalvavio.mobilecontrol.server.commons.iosmdm.IOSMDMCommandResult;
import com.dalvavio.mobilecontrol.server.commons.ldap.LdapLookupException;
import com.dalvavio.mobilecontrol.server.commons.managedobject.app.AppRevision;
import com.dalvavio.mobilecontrol.server.commons.managedobject.app.AppType;
import com.dalvavio.mobilecontrol.server.commons.managedobject.macospolicy.MacOsPolicyRevision;
import com.dalvavio.mobilecontrol.server.commons.managedobject.macospolicy.MacOsPolicyType;
import com.dalvavio.mobilecontrol.server.commons.managedobject.revision.ManagedObjectRevision;
import com.dalvavio.mobilecontrol.server.commons.messaging.TriggerMessage;
import com.dalvavio.mobilecontrol.server.commons.servicestatus.transitions.TransitionPerformanceEvent;
import com.dalvavio.mobilecontrol.server.commons.tools.AdditionalStringUtils;
import com.dalvavio.mobilecontrol.server.commons.tools.BooleanParser;
import com.dalvavio.mobilecontrol.server.commons.tools.CommonUtilities;
import com.dalvavio.mobilecontrol.server.commons.tools.aes.AES;
import com.dalvavio.mobilecontrol.server.commons.tools.x509.CertTools;
import com.dalvavio.mobilecontrol.server.commons.transition.Transition;
import com.dalvavio.mobilecontrol.server.commons.transition.TransitionErrorCodes;
import com.dalvavio.mobilecontrol.server.commons.transition.TransitionState;
import com.dalvavio.mobilecontrol.server.commons.transition.TransitionType;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.security.SignatureException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.stream.Collectors;

import javax.annotation.Nonnull;
import javax.ejb.LocalBean;
import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.enterprise.event.Event;
import javax.inject.Inject;
import javax.interceptor.Interceptors;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.UriBuilder;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.codec.digest.DigestUtils;
import org.apache.commons.lang3.StringUtils;
import org.jboss.logging.Logger;

/**
 * Stateless Session Bean to handle the apple mdm device sync protocol.
 *
 */
@Stateless
@TransactionAttribute(value = TransactionAttributeType.NOT_SUPPORTED)
@Interceptors(value = DebugMethodCallInterceptor.class)
@LocalBean
public class MacOsMdmDaemonSyncHandler extends AbstractMacOsMdmSyncHandler {

    private static final Logger LOGGER = Logger.getLogger(MacOsMdmDaemonSyncHandler.class);

    /**
     * Transitions that should be processed prior to other mdm daemon transitions.
     */
    public static final Collection<TransitionType> PRIORITIZED_MDM_DAEMON_TRANSITION_TYPES = Collections.unmodifiableCollection(Arrays.asList(TransitionType.wipe, TransitionType.decommission, TransitionType.lock, TransitionType.install_app));

    /**
     * Non-prioritized transitions that are processed by the mdm daemon.
     */
    public static final Collection<TransitionType> MDM_DAEMON_TRANSITION_TYPES = Collections.unmodifiableCollection(Arrays.asList(TransitionType.sync, TransitionType.enroll));

    /**
     * All apple mdm commands that are required for a successful sync.
     */
    public static final List<String> REQUIRED_COMMANDS_FOR_SUCCESSFUL_SYNC = Collections.unmodifiableList(Arrays.asList(
            "InstalledApplicationList",
            "DeviceInformation",
            "SecurityInfo",
            "CertificateList"));

    /**
     * Filled with the transition type and an associated method to handle the transition pre processing.
     */
    static final Map<TransitionType, Method> TRANSITION_PRE_PROCESSORS;
    /**
     * Filled with the command id and an associated method to handle the command result.
     */
    static final Map<Long, Method> COMMAND_RESULT_HANDLERS;
    /**
     * Filled with the transition type and an associated method to handle the transition post processing.
     */
    static final Map<TransitionType, Method> TRANSITION_POST_PROCESSORS;

    public static final String APPLE_KERBEROS_KDC_CERTIFICATE = "com.apple.kerberos.kdc";

    public static final String COULD_NOT_PARSE_CERT_MESSAGE = "could not parse received certificate (\"%s\") from %s. %s";

    static {
        // The maps are built locally and then wrapped unmodifiable, so the static lookups can be
        // read concurrently by all bean instances without further locking.
        Map<TransitionType, Method> actualTransitionPreProcessors = new EnumMap<>(TransitionType.class);
        Map<Long, Method> actualCommandResultHandlers = new HashMap<>();
        Map<TransitionType, Method> actualTransitionPostProcessors = new EnumMap<>(TransitionType.class);
        // Handlers are discovered by annotation on this class's own declared methods only; methods
        // inherited from a superclass are not scanned. Two methods annotated with the same type or
        // command id leave only the last one seen, and getDeclaredMethods has no defined order.
        for (Method m : MacOsMdmDaemonSyncHandler.class.getDeclaredMethods()) {
            TransitionPreProcessMethod preProcess = m.getAnnotation(TransitionPreProcessMethod.class);
            if (preProcess != null) {
                actualTransitionPreProcessors.put(preProcess.type(), m);
            }
            CommandResultHandlerMethod handler = m.getAnnotation(CommandResultHandlerMethod.class);
            if (handler != null) {
                actualCommandResultHandlers.put(handler.commandId(), m);
            }
            TransitionPostProcessMethod postProcess = m.getAnnotation(TransitionPostProcessMethod.class);
            if (postProcess != null) {
                actualTransitionPostProcessors.put(postProcess.type(), m);
            }
        }
        TRANSITION_PRE_PROCESSORS = Collections.unmodifiableMap(actualTransitionPreProcessors);
        COMMAND_RESULT_HANDLERS = Collections.unmodifiableMap(actualCommandResultHandlers);
        TRANSITION_POST_PROCESSORS = Collections.unmodifiableMap(actualTransitionPostProcessors);
    }

    @Inject
    private DeviceInformationUpdateDAO deviceInformationUpdateDAO;

    @Inject
    private DeviceDAO deviceDAO;

    @Inject
    private Event<TransitionPerformanceEvent> transitionPerformanceEvents;

    /**
     * Common method to handle all normal mdm daemon protocol messages.
     *
     * @param device           device
     * @param dict             command result from the device
     * @param status           command result status
     * @return response to send back to the device
     *
     * @throws ClientApiOperationNoRollbackException if the message cannot be processed
     */
    @TransactionAttribute(value = TransactionAttributeType.MANDATORY)
    public MacOsMdmResponse handleMdmDaemonRequest(Device device, NSDictionary dict, NSString status) throws ClientApiOperationNoRollbackException, ClientApiOperationException {
        LOGGER.trace("handleMdmDaemonRequest()");

        MacOsMdmResponse response;
        if (nsStringEquals(status, "Idle")) {
            response = handleIdleState(device);
        } else {
            response = handleCommandResult(device, dict, status.toString());
        }

        // Only a final response (no further command queued) counts as a completed native sync, so
        // last-seen and compliance are updated once per full command chain rather than per step.
        if (response.isFinalResponse()) {
            // Update device sync dates.
            device.setLastSeenDate(new Date());
            device.setLastNativeSyncDate(new Date());
            complianceCheckerBean.checkDeviceCompliance(device);
        }

        return response;
    }

    /**
     * Device is idle, send next apple mdm command.
     *
     * @param device device
     * @return mdm response
     *
     * @throws ClientApiOperationNoRollbackException if the command plist cannot be created
     */
    protected MacOsMdmResponse handleIdleState(Device device) throws ClientApiOperationNoRollbackException {
        LOGGER.trace("handleIdleState()");

        // Prioritized transitions have first priority so the device can receive important commands.
        Transition prioritizedTransition = findActiveTransition(device, PRIORITIZED_MDM_DAEMON_TRANSITION_TYPES);
        if (prioritizedTransition != null) {
            MacOsMdmResponse responseFromTransition = createResponseFromTransition(prioritizedTransition, device);

            // A pre-processor that returns null means "skip", in which case the normal chain
            // starts with ProfileList.
            if (responseFromTransition != null) {
                // If null is returned go on with the next phase.
                return responseFromTransition;
            }
        }

        return new MacOsMdmResponse(buildResponseOkMediaTypeApplicationXml(MacOsMdmCommandBuilder.createProfileListCommand()));
    }

    /**
     * Start phase to remove assigned policies.
     *
     * @param device device
     * @return mdm response
     *
     * @throws ClientApiOperationNoRollbackException if the command plist cannot be created
     */
    protected MacOsMdmResponse startPhaseRemoveAssignedPolicy(Device device) throws ClientApiOperationNoRollbackException {
        LOGGER.trace("startPhaseRemoveAssignedPolicy()");

        // Check if there is a policy to remove
        Optional<AssignedObject> toRemove = checkAssignedMacOsPolicyToRemove(device, "native macos mdm daemon");
        if (toRemove.isPresent()) {
            return createRemoveAssignedObjectCommand(device, toRemove.get(), "native macos mdm daemon");
        }

        return startPhaseInstallAssignedPolicy(device);
    }

    /**
     * Start phase to install assigned policies.
     *
     * @param device device
     * @return mdm response
     *
     * @throws ClientApiOperationNoRollbackException if the command plist cannot be created
     */
    protected MacOsMdmResponse startPhaseInstallAssignedPolicy(Device device) throws ClientApiOperationNoRollbackException {
        LOGGER.trace("startPhaseInstallAssignedPolicy()");

        // Check if there is a policy to install
        Optional<AssignedObject> toInstall = checkAssignedMacOsPolicyToInstall(device, MacOsPolicyType.device, "native macos mdm daemon");
        if (toInstall.isPresent()) {
            return createInstallAssignedObjectCommand(device, toInstall.get());
        }

        return startPhaseNonPrioritizedTransition(device);
    }

    /**
     * Starts the phase for all not prioritized transitions.
     *
     * @param device device
     *
     * @return mdm response
     *
     * @throws ClientApiOperationNoRollbackException if the command plist cannot be created
     */
    protected MacOsMdmResponse startPhaseNonPrioritizedTransition(Device device) throws ClientApiOperationNoRollbackException {
        LOGGER.trace("startPhaseNonPrioritizedTransition()");

        // Check if there is a transition pending
        Transition transition = findActiveTransition(device, MDM_DAEMON_TRANSITION_TYPES);
        if (transition != null) {
            return createResponseFromTransition(transition, device);
        }

        // When nothing to do the apple mdm sync protocol continues with InstalledApplicationList command
        return new MacOsMdmResponse(buildResponseOkMediaTypeApplicationXml(MacOsMdmCommandBuilder.createInstalledApplicationListCommand(null)));
    }

    /**
     * Central method to switch and handle the different mdm command results.
     *
     * @param device device
     * @param dict   command result
     * @param status status
     *
     * @return mdm response
     *
     * @throws ClientApiOperationException if the command cannot be handled
     */
    protected MacOsMdmResponse handleCommandResult(Device device, NSDictionary dict, String status) throws ClientApiOperationException, ClientApiOperationNoRollbackException {
        LOGGER.debug("handleCommandResult()");

        NSString commandUuidNsString = getElementFromNsDict(dict, "CommandUUID", NSString.class);
        if (commandUuidNsString == null) {
            throw new ClientApiOperationException("could not find command uuid in apple MDM request", Response.status(Response.Status.BAD_REQUEST).build());
        }

        // The least significant 64 bits of the command UUID carry the command id that selects the
        // handler; for 2001 and 2002 the most significant bits carry the assigned object id
        // instead (see handleCommandResultRemoveAssignedPolicy). A malformed UUID string makes
        // UUID.fromString throw IllegalArgumentException, which is not caught here.
        UUID commandUuid = UUID.fromString(commandUuidNsString.toString());
        long commandId = commandUuid.getLeastSignificantBits();
        // Assigned-policy commands have no transition and no annotated handler, so they are
        // dispatched directly before the COMMAND_RESULT_HANDLERS lookup.
        if (commandId == 2001L) {
            return handleCommandResultRemoveAssignedPolicy(device, dict, status, commandUuid);
        } else if (commandId == 2002L) {
            return handleCommandResultInstallAssignedPolicy(device, dict, status, commandUuid);
        } else {
            Transition transition = loadTransition(commandUuid);
            // NotNow means the device is busy; the transition state is updated and the connection
            // ends without another command, so the sequence resumes on the next Idle.
            if ("NotNow".equals(status)) {
                if (transition != null) {
                    transition.updateTransitionState(TransitionState.STATE_DEVICE_IS_LOCKED, TransitionErrorCodes.ERROR_DEVICE_CLAIMS_TO_BE_BUSY, "system", transitionPerformanceEvents);
                }

                // Device is busy. End connection.
                return new MacOsMdmResponse(false);
            } else {
                Method resultHandler = COMMAND_RESULT_HANDLERS.get(commandId);
                if (resultHandler == null) {
                    // An unknown command id still answers HTTP 200 so the device does not retry
                    // the same result.
                    throw new ClientApiOperationException("could not find a result handler for command id " + commandId + " for " + device, Response.status(Response.Status.OK).build());
                }

                try {
                    // The handler is invoked reflectively with exactly (device, dict, status,
                    // transition); a handler with any other signature fails here with
                    // IllegalArgumentException. Checked exceptions thrown inside a handler arrive
                    // wrapped in InvocationTargetException and are rethrown as a no-rollback
                    // exception.
                    Object resultObj = resultHandler.invoke(this, device, dict, status, transition);
                    return (MacOsMdmResponse) resultObj;
                } catch (ReflectiveOperationException | IllegalArgumentException e) {
                    throw new ClientApiOperationNoRollbackException("could not handle apple mdm result for command id " + commandId + " with status \"" + status + "\" from " + device, e, Response.ok().build());
                }
            }
        }
    }

    /**
     * Handles the result of an InstallApplication command.
     *
     * @param device     device
     * @param dict       command result
     * @param status     status
     * @param transition transition associated to the command result
     *
     * @return mdm response
     */
    @CommandResultHandlerMethod(commandId = 2003L, commandName = "InstallApplication")
    protected MacOsMdmResponse handleCommandResultInstallApplication(Device device, NSDictionary dict, String status, Transition transition) {
        LOGGER.trace("handleCommandResultInstallApplication()");

        if (transition != null) {
            if ("Acknowledged".equals(status)) {
                transition.updateTransitionState(TransitionState.STATE_RESULT_SUCCESSFUL, TransitionErrorCodes.NO_ERROR, "system", transitionPerformanceEvents);
            } else {
                transition.updateTransitionState(TransitionState.STATE_COMPLETELY_FAILED, TransitionErrorCodes.ERROR_UNKNOWN, "system", transitionPerformanceEvents);
            }
            addCommandResult(transition, "InstallApplication", status, dict);
        }

        return new MacOsMdmResponse(buildResponseOkMediaTypeApplicationXml(MacOsMdmCommandBuilder.createInstalledApplicationListCommand(transition)));
    }

    /**
     * Handles the result of an InstallEnterpriseApplication command.
     *
     * @param device     device
     * @param dict       command result
     * @param status     status
     * @param transition transition associated to the command result
     *
     * @return mdm response
     */
    @CommandResultHandlerMethod(commandId = 2004L, commandName = "InstallEnterpriseApplication")
    protected MacOsMdmResponse handleCommandResultInstallEnterpriseApplication(Device device, NSDictionary dict, String status, Transition transition) {
        LOGGER.trace("handleCommandResultInstallApplication()");

        if (transition != null) {
            if ("Acknowledged".equals(status)) {
                transition.updateTransitionState(TransitionState.STATE_WAITS_FOR_EXECUTION, TransitionErrorCodes.NO_ERROR, "system", transitionPerformanceEvents);
            } else {
                transition.updateTransitionState(TransitionState.STATE_COMPLETELY_FAILED, TransitionErrorCodes.ERROR_UNKNOWN, "system", transitionPerformanceEvents);
            }
            addCommandResult(transition, "InstallEnterpriseApplication", status, dict);
        }

        return new MacOsMdmResponse(buildResponseOkMediaTypeApplicationXml(MacOsMdmCommandBuilder.createInstalledApplicationListCommand(transition)));
    }

    /**
     * Handles the result of the install assigned policy command.
     *
     * @param device      device
     * @param dict        command result
     * @param status      status
     * @param commandUuid command uuid
     *
     * @return response to send back to the device
     *
     * @throws ClientApiOperationNoRollbackException if the command plist cannot be created
     */
    protected MacOsMdmResponse handleCommandResultInstallAssignedPolicy(Device device, NSDictionary dict, String status, UUID commandUuid) throws ClientApiOperationNoRollbackException {
        LOGGER.trace("handleInstallAssignedPolicyResult()");

        handleInstallAssignedObjectResult(device, dict, status, commandUuid, "native macos mdm daemon");

        // Go on with further phases.
        return startPhaseNonPrioritizedTransition(device);
    }

    /**
     * Handles the InstalledApplicationList command result.
     *
     * @param device     device
     * @param dict       result
     * @param status     status
     * @param transition associated transition
     *
     * @return mdm response
     */
    @CommandResultHandlerMethod(commandId = 1L, commandName = "InstalledApplicationList")
    protected MacOsMdmResponse handleCommandResultInstalledApplicationList(Device device, NSDictionary dict, String status, Transition transition) {
        LOGGER.trace("handleCommandInstalledApplicationList()");

        if ("Acknowledged".equals(status)) {
            List<InstalledApp> installedApps = new ArrayList<>();

            NSArray installedApplicationList = getElementFromNsDict(dict, "InstalledApplicationList", NSArray.class);
            // Assumes an Acknowledged result always contains InstalledApplicationList; a missing
            // list causes a NullPointerException on getArray.
            for (NSObject obj : installedApplicationList.getArray()) {
                NSDictionary appDict = safeNsObjectCast(obj, NSDictionary.class);

                String appIdentifier = getStringValueFromNsString(getElementFromNsDict(appDict, "Identifier", NSString.class), "?");
                String appVersion = getStringValueFromNsString(getElementFromNsDict(appDict, "ShortVersion", NSString.class), "?");
                String appName = getStringValueFromNsString(getElementFromNsDict(appDict, "Name", NSString.class), "?");
                // Four-byte UTF-8 characters such as emoji are stripped from the name; a name left
                // blank afterwards becomes "?".
                appName = AdditionalStringUtils.removeFourByteUTF8Characters(appName);
                if (StringUtils.isBlank(appName)) {
                    appName = "?";
                }

                InstalledApp app = new InstalledApp(appIdentifier, appName);
                app.setVersion(appVersion);

                installedApps.add(app);
            }

            DeviceSyncTools.synchronizeInstalledApps(device, installedApps);
        }

        if (transition != null) {
            addCommandResult(transition, "InstalledApplicationList", status, dict);
        }

        return new MacOsMdmResponse(buildResponseOkMediaTypeApplicationXml(MacOsMdmCommandBuilder.createMdmDaemonDeviceInformationCommand(transition)));
    }

    /**
     * Handles the DeviceInformation command result.
     *
     * @param device     devices
     * @param dict       result
     * @param status     status
     * @param transition associated transition (only set during sync)
     *
     * @return mdm response
     */
    @CommandResultHandlerMethod(commandId = 2L, commandName = "DeviceInformation")
    protected MacOsMdmResponse handleCommandResultDeviceInformation(Device device, NSDictionary dict, String status, Transition transition) {
        LOGGER.trace("handleCommandResultDeviceInformation()");

        if ("Acknowledged".equals(status)) {
            NSDictionary queryResponses = getElementFromNsDict(dict, "QueryResponses", NSDictionary.class);
            String modelName = null;

            // Keys are matched case-insensitively for the MAC and OS fields but case-sensitively
            // for Model and OSUpdateSettings; any other key is stored as a device property under
            // its own name.
            for (Map.Entry<String, NSObject> entry : queryResponses.entrySet()) {
                if ("WiFiMAC".equalsIgnoreCase(entry.getKey())) {
                    DeviceUtils.setProperty(device, "Wi-Fi MAC address", entry.getValue().toString());
                } else if ("EthernetMACs".equalsIgnoreCase(entry.getKey())) {
                    DeviceUtils.setProperty(device, "LAN MAC address", convertEthernetMacs(entry));
                } else if ("OSVersion".equalsIgnoreCase(entry.getKey())) {
                    String version = String.valueOf(entry.getValue());
                    device.setProperty(entry.getKey(), version, DevicePropertyType.device);

                    updateDeviceOs(device, version);
                } else if ("Model".equals(entry.getKey())) {
                    modelName = String.valueOf(entry.getValue());
                    device.setProperty(entry.getKey(), String.valueOf(entry.getValue()), DevicePropertyType.device);
                } else if ("OSUpdateSettings".equals(entry.getKey())) {
                    NSDictionary osUpdateSettings = safeNsObjectCast(entry.getValue(), NSDictionary.class);

                    NSNumber automaticSecurityUpdatesEnabled = getElementFromNsDict(osUpdateSettings, "AutomaticSecurityUpdatesEnabled", NSNumber.class);
                    // Missing OS update flags are recorded as false rather than skipped, unlike
                    // the SecurityInfo flags, which are only written when present.
                    device.setProperty("OSUpdateSettings_AutomaticSecurityUpdatesEnabled", BooleanParser.parseStringNumber(getBooleanValueFromNsNumber(automaticSecurityUpdatesEnabled, false)), DevicePropertyType.device);

                    NSNumber automaticCheckEnabled = getElementFromNsDict(osUpdateSettings, "AutoCheckEnabled", NSNumber.class);
                    device.setProperty("OSUpdateSettings_AutoCheckEnabled", BooleanParser.parseStringNumber(getBooleanValueFromNsNumber(automaticCheckEnabled, false)), DevicePropertyType.device);

                    NSNumber automaticOSInstallationEnabled = getElementFromNsDict(osUpdateSettings, "AutomaticOSInstallationEnabled", NSNumber.class);
                    device.setProperty("OSUpdateSettings_AutomaticOSInstallationEnabled", BooleanParser.parseStringNumber(getBooleanValueFromNsNumber(automaticOSInstallationEnabled, false)), DevicePropertyType.device);

                    NSNumber automaticAppInstallationEnabled = getElementFromNsDict(osUpdateSettings, "AutomaticAppInstallationEnabled", NSNumber.class);
                    device.setProperty("OSUpdateSettings_AutomaticAppInstallationEnabled", BooleanParser.parseStringNumber(getBooleanValueFromNsNumber(automaticAppInstallationEnabled, false)), DevicePropertyType.device);
                } else {
                    device.setProperty(entry.getKey(), String.valueOf(entry.getValue()), DevicePropertyType.device);
                }
            }
            // Called even when no Model key arrived, in which case modelName is null.
            deviceInformationUpdateDAO.updateMacOsModelName(device, modelName);
        }

        if (transition != null) {
            // transition is set to null during automatic sync between server and device
            addCommandResult(transition, "DeviceInformation", status, dict);
        }

        return new MacOsMdmResponse(buildResponseOkMediaTypeApplicationXml(MacOsMdmCommandBuilder.createCertificateListCommand(transition)));
    }

    /**
     * Handles the CertificateList command result.
     *
     * @param device     devices
     * @param dict       result
     * @param status     status
     * @param transition associated transition (only set during sync)
     *
     * @return mdm response
     */
    @CommandResultHandlerMethod(commandId = 3L, commandName = "CertificateList")
    protected MacOsMdmResponse handleCommandResultCertificateList(Device device, NSDictionary dict, String status, Transition transition) {
        LOGGER.trace("handleCommandResultCertificateList()");

        if ("Acknowledged".equals(status)) {
            List<InstalledCertificate> receivedCertificates = new ArrayList<>();

            NSArray certificates = getElementFromNsDict(dict, "CertificateList", NSArray.class);
            for (NSObject obj : certificates.getArray()) {
                InstalledCertificate installedCert = new InstalledCertificate();

                NSDictionary certDict = safeNsObjectCast(obj, NSDictionary.class);

                NSString commonName = getElementFromNsDict(certDict, "CommonName", NSString.class);
                installedCert.setCommonName(getStringValueFromNsString(commonName, "unknown"));

                NSNumber isIdentity = getElementFromNsDict(certDict, "IsIdentity", NSNumber.class);
                // Any certificate not flagged as identity is recorded as root.
                if (getBooleanValueFromNsNumber(isIdentity, false)) {
                    installedCert.setCertificateType(CertificateType.identity);
                } else {
                    installedCert.setCertificateType(CertificateType.root);
                }

                NSData certData = getElementFromNsDict(certDict, "Data", NSData.class);
                // Certificates that fail to parse are logged and left out of receivedCertificates,
                // so synchronization treats them as not installed.
                parseCertificateData(device, receivedCertificates, installedCert, commonName, certData);
            }

            DeviceSyncTools.synchronizeInstalledCertificates(device, receivedCertificates);
        }

        if (transition != null) {
            // transition is set to null during automatic sync between server and device
            addCommandResult(transition, "CertificateList", status, dict);
        }

        return new MacOsMdmResponse(buildResponseOkMediaTypeApplicationXml(MacOsMdmCommandBuilder.createSecurityInfoCommand(transition)));
    }

    protected void parseCertificateData(Device device, List<InstalledCertificate> receivedCertificates, InstalledCertificate installedCert, NSString commonName, NSData certData) {
        try {
            X509Certificate cert = (X509Certificate) CertTools.getCertFromByteArray(certData.bytes());
            if (cert == null) {
                throw new CertificateException("parsed certificate is null.");
            }

            // The fingerprint is the SHA-256 hex of the DER encoding, a 64-character lowercase
            // string.
            installedCert.setFingerprint(DigestUtils.sha256Hex(cert.getEncoded()));
            installedCert.setSubjectDN(cert.getSubjectX500Principal().toString());
            installedCert.setIssuerDN(cert.getIssuerX500Principal().toString());
            installedCert.setValidFrom(cert.getNotBefore());
            installedCert.setValidTo(cert.getNotAfter());
            installedCert.setX509Data(Base64.encodeBase64String(cert.getEncoded()));
            receivedCertificates.add(installedCert);
        } catch (CertificateException e) {
            // Both branches currently log the same message text.
            if (APPLE_KERBEROS_KDC_CERTIFICATE.equals(String.valueOf(commonName))) {
                LOGGER.error(String.format("could not parse received certificate (\"%s\") from %s. %s", installedCert.getCommonName(), device, e.getMessage()));
            } else {
                LOGGER.error(String.format(COULD_NOT_PARSE_CERT_MESSAGE, installedCert.getCommonName(), device, e.getMessage()));
            }
            LOGGER.trace("Stacktrace of caught error", e);
        }
    }

    /**
     * Handles the security info query.
     *
     * @param device     device
     * @param dict       command result
     * @param status     status
     * @param transition associated transition (only set during sync)
     *
     * @return mdm response
     *
     * @throws ClientApiOperationNoRollbackException if the device properties cannot be saved
     */
    @CommandResultHandlerMethod(commandId = 4L, commandName = "SecurityInfo")
    protected MacOsMdmResponse handleCommandResultSecurityInfo(Device device, NSDictionary dict, String status, Transition transition) throws ClientApiOperationNoRollbackException {
        LOGGER.trace("handleCommandResultSecurityInfo()");

        if ("Acknowledged".equals(status)) {
            NSDictionary securityInfo = getElementFromNsDict(dict, "SecurityInfo", NSDictionary.class);

            NSNumber fdeEnabled = getElementFromNsDict(securityInfo, "FDE_Enabled", NSNumber.class);
            if (fdeEnabled != null) {
                device.setProperty("FDE_Enabled", BooleanParser.parseStringNumber(getBooleanValueFromNsNumber(fdeEnabled, false)), DevicePropertyType.device);
            }

            NSNumber fdeHasInstitutionalRecoveryKey = getElementFromNsDict(securityInfo, "FDE_HasInstitutionalRecoveryKey", NSNumber.class);
            if (fdeHasInstitutionalRecoveryKey != null) {
                device.setProperty("FDE_HasInstitutionalRecoveryKey", BooleanParser.parseStringNumber(getBooleanValueFromNsNumber(fdeHasInstitutionalRecoveryKey, false)), DevicePropertyType.device);
            }

            NSNumber fdeHasPersonalRecoveryKey = getElementFromNsDict(securityInfo, "FDE_HasPersonalRecoveryKey", NSNumber.class);
            if (fdeHasPersonalRecoveryKey != null) {
                device.setProperty("FDE_HasPersonalRecoveryKey", BooleanParser.parseStringNumber(getBooleanValueFromNsNumber(fdeHasPersonalRecoveryKey, false)), DevicePropertyType.device);
            }

            NSDictionary firmwarePasswordStatus = getElementFromNsDict(securityInfo, "FirmwarePasswordStatus", NSDictionary.class);
            if (firmwarePasswordStatus != null) {
                NSNumber firmwarePasswordEnabled = getElementFromNsDict(firmwarePasswordStatus, "PasswordExists", NSNumber.class);
                device.setProperty("FirmwarePasswordStatus_PasswordExists", BooleanParser.parseStringNumber(getBooleanValueFromNsNumber(firmwarePasswordEnabled, false)), DevicePropertyType.device);
            }

            NSDictionary firewallSettings = getElementFromNsDict(securityInfo, "FirewallSettings", NSDictionary.class);
            if (firewallSettings != null) {
                NSNumber firewallEnabled = getElementFromNsDict(firewallSettings, "FirewallEnabled", NSNumber.class);
                device.setProperty("FirewallEnabled", BooleanParser.parseStringNumber(getBooleanValueFromNsNumber(firewallEnabled, false)), DevicePropertyType.device);
            }
        }

        if (transition != null) {
            // transition is set to null during automatic sync between server and device
            addCommandResult(transition, "SecurityInfo", status, dict);
            // SecurityInfo is the last command of the sync chain, so the transition is
            // post-processed here and the response carries no further command.
            postProcessTransition(transition, device);
        } else if (BooleanParser.isValueTrue(device.getPropertyValue("AppleDepEnrollment"))) {
            // A device enrolled via Apple DEP is forwarded to the managed state after the initial sync.
            device.removeProperty("AppleDepEnrollment");

            processDeviceManagedNow(device);
        }

        return new MacOsMdmResponse();
    }

    /**
     * Handles the result of an erase device action.
     *
     * @param device     device
     * @param dict       command result
     * @param status     status
     * @param transition associated transition (only set during sync)
     *
     * @return mdm response
     *
     * @throws ClientApiOperationNoRollbackException if the device cannot be updated in the database
     */
    @CommandResultHandlerMethod(commandId = 1002L, commandName = "EraseDevice")
    protected MacOsMdmResponse handleCommandResultEraseDevice(Device device, NSDictionary dict, String status, Transition transition) throws ClientApiOperationNoRollbackException {
        LOGGER.trace("handleCommandResultEraseDevice()");

        if ("Acknowledged".equals(status)) {
            // On acknowledgement all device data is reset to wiped even when no transition is
            // attached.
            DeviceUtils.resetAllDeviceData(device, ManagedState.wiped);
        }

        if (transition != null) {
            if ("Acknowledged".equals(status)) {
                // The encrypted wipe pin is copied from the transition so it stays available for
                // the device after the wipe; processDeviceManagedNow removes it again on
                // re-enrollment.
                device.setProperty("Wipe passcode", transition.getPropertyValue("wipePin"), DevicePropertyType.device);
            }
            addCommandResult(transition, "EraseDevice", status, dict);
            postProcessTransition(transition, device);
        }

        return new MacOsMdmResponse();
    }

    /**
     * Handles the result of an DeviceLock action.
     *
     * @param device     device
     * @param dict       command result
     * @param status     status
     * @param transition associated transition
     *
     * @return mdm response
     *
     * @throws ClientApiOperationNoRollbackException if the transition cannot be updated in the database
     */
    @CommandResultHandlerMethod(commandId = 1001L, commandName = "DeviceLock")
    protected MacOsMdmResponse handleCommandResultDeviceLock(Device device, NSDictionary dict, String status, Transition transition) throws ClientApiOperationNoRollbackException {
        LOGGER.trace("handleCommandResultEraseDevice()");

        if (transition != null) {
            if ("Acknowledged".equals(status)) {
                device.setProperty("Unlock passcode", transition.getPropertyValue("lockPin"), DevicePropertyType.device);
            }
            addCommandResult(transition, "DeviceLock", status, dict);
            postProcessTransition(transition, device);
        }

        return new MacOsMdmResponse();
    }

    /**
     * Handles the result of the ProfileList command.
     *
     * @param device     device
     * @param dict       profile list command result
     * @param status     command result status
     * @param transition not used
     *
     * @return mdm response
     */
    @CommandResultHandlerMethod(commandId = 5L, commandName = "ProfileList")
    protected MacOsMdmResponse handleCommandResultProfileList(Device device, NSDictionary dict, String status, Transition transition) throws ClientApiOperationNoRollbackException {
        LOGGER.trace("handleCommandResultProfileList()");

        List<String> installedProfileIds = parseProfileListCommandResult(dict, status);

        updateAssignedPolicyStatus(device, installedProfileIds, "native macos mdm daemon");

        return startPhaseRemoveAssignedPolicy(device);
    }

    /**
     * handles the result of the remove assigned policy command and continues with further phases.
     *
     * @param device      device
     * @param dict        command result
     * @param status      status
     * @param commandUUID command uuid
     *
     * @return mdm response
     * @throws ClientApiOperationNoRollbackException if the command plist cannot be created
     */
    protected MacOsMdmResponse handleCommandResultRemoveAssignedPolicy(Device device, NSDictionary dict, String status, UUID commandUUID) throws ClientApiOperationNoRollbackException {
        LOGGER.trace("handleRemoveAssignedPolicyResult()");

        // -1 means no error code was read; it is only replaced when the status is "Error".
        int errorCode = -1;
        if ("Error".equals(status)) {
            errorCode = extractErrorCodeFromResult(dict);
        }

        MacOsMdmResponse response;
        if (checkRemoveProfileCommandIsSuccessfully(status, errorCode)) {
            LOGGER.debug("remove profile command successful for " + device);
            // For remove commands the assigned object id is encoded in the UUID's most significant
            // bits; removing it locally only after success keeps the server list matching the
            // device.
            Long assignedObjectId = commandUUID.getMostSignificantBits();
            device.getAssignedObjects().removeIf(ao -> ao.getAssignedObjectId().equals(assignedObjectId));

            // Go on with further phases.
            response = startPhaseInstallAssignedPolicy(device);
        } else {
            LOGGER.error("could not remove installed macOS policy from " + device + ", status is " + status + ", error code is " + errorCode);

            // Assigned policy could not be removed from the device. Go on with the next phase.
            response = startPhaseNonPrioritizedTransition(device);
        }
        return response;
    }

    /**
     * Creates a InstallMobileConfig mdm command.
     *
     * @param device    device
     * @param toInstall assigned object to install
     * @return mdm response
     * @throws ClientApiOperationNoRollbackException if the command plist cannot be created
     */
    protected MacOsMdmResponse createInstallAssignedObjectCommand(Device device, AssignedObject toInstall) throws ClientApiOperationNoRollbackException {
        LOGGER.debug("create install profile command for " + device + " and " + toInstall);

        ManagedObjectRevision revision = managedObjectRevisionService.getLastRevision(toInstall.getAssigned().getManagedObjectId());
        // Only macOS policy revisions can be turned into profiles; any other type is a programming
        // error and is thrown unchecked.
        if (!(revision instanceof MacOsPolicyRevision)) {
            throw new IllegalArgumentException("assigned object revision is not instance of macOS policy revision");
        }

        try {
            byte[] profileData = personalizeAndSignProfileData((MacOsPolicyRevision) revision, device);
            String cmdPlist = MacOsMdmCommandBuilder.createInstallAssignedProfileCommand(toInstall.getAssignedObjectId(), profileData);

            // The revision is marked as being applied before the device confirms; the install
            // result handler then records the outcome.
            toInstall.setActiveRevision("native macos mdm daemon - currently applying", revision);
            return new MacOsMdmResponse(buildResponseOkMediaTypeApplicationXml(cmdPlist));
        } catch (PlaceholderReplacementException | LdapLookupException | IOException | SignatureException |
                ScepConnectionException e) {
            ExceptionConstants.handleKnownException(LOGGER, e, "could not generate mobile config to apply macos device policy revision " + toInstall);

            setErrorCodeForAssignedObject(toInstall, "native macos mdm daemon", e);

            // Assigned policy couldn't be created. Go on with the next processing phase.
            return startPhaseNonPrioritizedTransition(device);
        }
    }

    /**
     * Uses a transition to create the mdm message that should be send back to the device.
     *
     * @param transition transition to process
     * @param device     device
     *
     * @return response to send back to the device
     *
     * @throws ClientApiOperationNoRollbackException if the correct logic to process the transition cannot be found
     */
    protected MacOsMdmResponse createResponseFromTransition(Transition transition, Device device) throws ClientApiOperationNoRollbackException {
        LOGGER.trace("createResponseFromTransition()");

        Response response = null;

        try {
            Method preProcessTransitionMethod = TRANSITION_PRE_PROCESSORS.get(transition.getTransitionType());
            // A transition type with no registered pre-processor leaves preProcessTransitionMethod
            // null and causes a NullPointerException here, which this catch does not cover.
            Object resultObj = preProcessTransitionMethod.invoke(this, transition, device);
            if (resultObj == null) {
                LOGGER.debug("skipping " + transition.getTransitionType() + "command for " + device);
                return null;
            }
            response = (Response) resultObj;

            // Only a response with a body (a command plist) moves the transition to state 7; the
            // decommission 401 has no entity and sets the state itself. Status 11 is left
            // unchanged.
            if (response.getEntity() != null && 11 != transition.getStatus().intValue()) {
                transition.updateTransitionState(TransitionState.STATE_EXPORTED, TransitionErrorCodes.NO_ERROR, "system", transitionPerformanceEvents);
            }
            LOGGER.debug("created " + transition.getTransitionType() + "command for " + device);
        } catch (IllegalAccessException | IllegalArgumentException | InvocationTargetException e) {
            String msg = "could not create response (command plist) from " + transition + " for " + device;

            LOGGER.error(msg, e);
            throw new ClientApiOperationNoRollbackException(msg, e, Response.serverError().build());
        }

        return new MacOsMdmResponse(response);
    }

    /**
     * Creates the lock device command plist and returns the http response to send back to the device.
     *
     * @param transition lock transition
     * @param device     device
     *
     * @return response to send back to the device
     *
     * @throws DecryptionException is thrown when the pin cannot be decrypted
     */
    @TransitionPreProcessMethod(type = TransitionType.lock)
    protected Response preProcessLockTransition(Transition transition, Device device) throws DecryptionException {
        LOGGER.debug("preProcessLockTransition()");

        String pin = decryptPinCode(transition.getPropertyValue("lockPin"), transition.getCustomer().getCustomerId());

        String cmdPlist = MacOsMdmCommandBuilder.createLockDeviceCommand(transition.getTransitionId(), pin);

        return buildResponseOkMediaTypeApplicationXml(cmdPlist);
    }

    /**
     * Creates a http401 response to unenroll the device from MDM.
     *
     * @param device     device
     * @param transition transition
     *
     * @return response to send back to the device
     */
    @TransitionPreProcessMethod(type = TransitionType.decommission)
    protected Response preProcessDecommissionTransition(Transition transition, Device device) {
        LOGGER.trace("preProcessDecommissionTransition()");

        // There is no guarantee that the device will receive the http401 response (for
        // example due to a network error).
        transition.updateTransitionState(TransitionState.STATE_EXPORTED, TransitionErrorCodes.NO_ERROR, "system", transitionPerformanceEvents);

        LOGGER.info("created HTTP401 response to decommission " + device);
        // HTTP 401 on an MDM check-in makes the device drop its enrollment.
        return Response.status(Response.Status.UNAUTHORIZED).build();
    }

    /**
     * Creates the erase device command plist and returns the http response to send back to the device.
     *
     * @param transition wipe transition
     * @param device     device
     * @return response to send back to the device
     *
     * @throws DecryptionException is thrown when the pin cannot be decrypted
     */
    @TransitionPreProcessMethod(type = TransitionType.wipe)
    protected Response preProcessWipeTransition(Transition transition, Device device) throws DecryptionException {
        LOGGER.trace("preProcessWipeTransition()");

        String wipePin = decryptPinCode(transition.getPropertyValue("wipePin"), transition.getCustomer().getCustomerId());

        String cmdPlist = MacOsMdmCommandBuilder.createEraseDeviceCommand(transition.getTransitionId(), wipePin);

        return buildResponseOkMediaTypeApplicationXml(cmdPlist);
    }

    /**
     * Creates the InstalledApplicationList command plist and returns the http response to send back to the device.
     *
     * @param device     device
     * @param transition sync transition
     * @return response to send back to the device
     */
    @TransitionPreProcessMethod(type = TransitionType.sync)
    protected Response preProcessSyncTransition(Transition transition, Device device) {
        LOGGER.trace("preProcessSyncTransition()");

        return buildResponseOkMediaTypeApplicationXml(MacOsMdmCommandBuilder.createInstalledApplicationListCommand(transition));
    }

    /**
     * Creates the install application command plist and returns the http response to send back to the device.
     *
     * @param transition install app transition
     * @param device     device
     *
     * @return response to send back to the device
     */
    @TransitionPreProcessMethod(type = TransitionType.install_app)
    protected Response preProcessInstallAppTransition(Transition transition, Device device) {
        LOGGER.trace("preProcessInstallAppTransition()");

        // Assumes the revision exists; a missing AppRevision causes a NullPointerException on
        // getAppType.
        AppRevision appRevision = em.find(AppRevision.class, transition.getManagedObjectRevision().getManagedObjectRevisionId());

        String cmdPlist;
        if (AppType.macosPkgFile.equals(appRevision.getAppType())) {
            Customer customer = transition.getCustomer();
            String customerFqdn = mdmSystemConfig.getCustomerizedServerUrl(customer);

            String downloadUrl = buildDownloadUrl(transition, device, appRevision, customerFqdn);

            cmdPlist = MacOsMdmCommandBuilder.createInstallEnterpriseApplicationCommand(transition, appRevision, downloadUrl);
        } else {
            cmdPlist = MacOsMdmCommandBuilder.createInstallApplicationCommand(transition, appRevision);
        }

        return buildResponseOkMediaTypeApplicationXml(cmdPlist);
    }

    /**
     * @param transition  transition that should be processed
     * @param device      device for which the transition should be processed
     * @param appRevision app revision that points to the installation file
     * @param customerFqdn customers fully qualified domain name
     *
     * @return URL where the app installation package can be downloaded
     */
    protected String buildDownloadUrl(@Nonnull Transition transition, @Nonnull Device device, @Nonnull AppRevision appRevision, @Nonnull String customerFqdn) {
        return UriBuilder.fromPath("/client-api/macos-mdm/installPkg/{arg1}/{arg2}/{arg3}")
                .scheme("https")
                .host(customerFqdn)
                .build(device.getDeviceId(), transition.getTransitionId(), appRevision.getChecksum()).toString();
    }

    /**
     * Creates a InstalledApplicationList command.
     *
     * @param device     device
     * @param transition transition
     *
     * @return response to send back to the device
     */
    @TransitionPreProcessMethod(type = TransitionType.enroll)
    protected Response preProcessEnrollTransition(Transition transition, Device device) {
        LOGGER.trace("preProcessEnrollTransition()");

        return buildResponseOkMediaTypeApplicationXml(MacOsMdmCommandBuilder.createInstalledApplicationListCommand(transition));
    }

    /**
     * Sets the transition to completed if all required mdm commands are successfully processed.
     *
     * @param transition transition to be updated
     * @param device     device
     */
    @TransitionPostProcessMethod(type = TransitionType.enroll)
    protected void postProcessEnrollTransition(Transition transition, Device device) {
        LOGGER.debug("postProcessEnrollTransition");

        // State 8 is set first so the final state update always follows an intermediate one.
        transition.updateTransitionState(TransitionState.STATE_RESULT_RECEIVED, TransitionErrorCodes.NO_ERROR, "system", transitionPerformanceEvents);
        // The enrollment completes only if all four required commands were acknowledged within
        // this transition's results; otherwise it fails with error -45.
        if (allDeviceDataRequested(transition)) {
            transition.updateTransitionState(TransitionState.STATE_RESULT_SUCCESSFUL, TransitionErrorCodes.NO_ERROR, "system", transitionPerformanceEvents);

            processDeviceManagedNow(device);
        } else {
            transition.updateTransitionState(TransitionState.STATE_COMPLETELY_FAILED, TransitionErrorCodes.ERROR_IOS_MDM_ERROR, "system", transitionPerformanceEvents);
        }
    }

    /**
     * Finishes up the enrollment process.
     *
     * @param device device
     */
    protected void processDeviceManagedNow(Device device) {
        LOGGER.trace("processDeviceManagedNow()");

        eventDataEvents.fire(EventGenerator.generateEnrollmentEventData(device, "mdm_agent", true));

        device.setManagedState(ManagedState.managed);

        // Other devices with the same serial are unmanaged so that only this enrollment stays
        // active.
        deviceDAO.unmanageDevicesWithSameSerial(device, "system");

        device.setManagementType(ManagementType.FULL_MDM);
        device.removeProperty("Wipe passcode");

        if (DeviceUtils.isActiveSyncIdReset(device)) {
            device.setProperty("ActiveSync ID", "", DevicePropertyType.custom);
        }

        Map<String, Map> mdmAgentData = DeviceUtils.loadMacOsMdmAgentApnsData(device);
        // The first user entry that has both a push token and push magic gets the trigger; without
        // one no message is sent.
        Optional<String> userIdOptional = mdmAgentData.entrySet().stream()
                .filter(e -> e.getValue().containsKey("Push token"))
                .filter(e -> e.getValue().containsKey("Push magic"))
                .map(e -> e.getKey())
                .findFirst();

        if (userIdOptional.isPresent()) {
            TriggerMessage triggerMessage = TriggerMessage.buildMacOsMdmAgentTriggerMessage(device.getDeviceId(), userIdOptional.get(), APNS_TRIGGER_DELAY);

            try {
                messagingService.sendTriggerMessage(triggerMessage);
            } catch (MessagingException e) {
                LOGGER.error(String.format("%s: %s", "could not send trigger message to worker for " + device, e.getMessage()));
                LOGGER.debug("Stacktrace of caught error", e);
            }
        }
    }

    /**
     * Sets the transition to completed if all required mdm commands are successfully processed.
     *
     * @param transition transition to be updated
     * @param device     device
     */
    @TransitionPostProcessMethod(type = TransitionType.sync)
    protected void postProcessSyncTransition(Transition transition, Device device) {
        LOGGER.debug("postProcessSyncTransition");

        transition.updateTransitionState(TransitionState.STATE_RESULT_RECEIVED, TransitionErrorCodes.NO_ERROR, "system", transitionPerformanceEvents);
        if (allDeviceDataRequested(transition)) {
            transition.updateTransitionState(TransitionState.STATE_RESULT_SUCCESSFUL, TransitionErrorCodes.NO_ERROR, "system", transitionPerformanceEvents);
        } else {
            transition.updateTransitionState(TransitionState.STATE_COMPLETELY_FAILED, TransitionErrorCodes.ERROR_IOS_MDM_ERROR, "system", transitionPerformanceEvents);
        }
    }

    /**
     * Post processor for lock transitions.
     *
     * @param transition lock transition
     * @param device     device
     */
    @TransitionPostProcessMethod(type = TransitionType.lock)
    protected void postProcessLockTransition(Transition transition, Device device) {
        LOGGER.debug("postProcessLockTransition()");

        defaultTransitionPostProcessor(transition, "DeviceLock");
    }

    /**
     * Post processor for wipe transitions.
     *
     * @param transition wipe transition
     * @param device     device
     */
    @TransitionPostProcessMethod(type = TransitionType.wipe)
    protected void postProcessWipeTransition(Transition transition, Device device) {
        LOGGER.debug("postProcessWipeTransition");

        defaultTransitionPostProcessor(transition, "EraseDevice");
    }

    /**
     * Default post processor method.
     *
     * @param transition     transition to process
     * @param commandName    command to handle the transition
     */
    protected void defaultTransitionPostProcessor(Transition transition, String commandName) {
        LOGGER.debug("postProcessTransition()");

        List<IOSMDMCommandResult> results = readCommandResultsFromTranstion(transition);
        Optional<IOSMDMCommandResult> result = results.stream()
                .filter(cmdResult -> commandName.equals(cmdResult.getCommandName()))
                .findFirst();

        if (result.isPresent()) {
            // Only the first stored result for the command counts; a missing result fails with
            // -26, a non-acknowledged result with -45.
            if ("Acknowledged".equals(result.get().getResult())) {
                transition.updateTransitionState(TransitionState.STATE_RESULT_SUCCESSFUL, TransitionErrorCodes.NO_ERROR, "system", transitionPerformanceEvents);
            } else {
                LOGGER.info("result for apple mdm command \"" + commandName + "\" is \"" + result.get().getResult() + "\", set " + transition + " to failed state");
                transition.updateTransitionState(TransitionState.STATE_COMPLETELY_FAILED, TransitionErrorCodes.ERROR_IOS_MDM_ERROR, "system", transitionPerformanceEvents);
            }
        } else {
            LOGGER.info("could not find result for apple mdm command \"" + commandName + "\", set " + transition + " to failed state");
            transition.updateTransitionState(TransitionState.STATE_COMPLETELY_FAILED, TransitionErrorCodes.ERROR_RESULT_NOT_FOUND, "system", transitionPerformanceEvents);
        }
    }

    /**
     * Calls the registered post processor method for the transition.
     *
     * @param transition transition to process
     * @param device     device for which the transition should be processed
     *
     * @throws ClientApiOperationNoRollbackException if the transition cannot be processed
     */
    protected void postProcessTransition(Transition transition, Device device) throws ClientApiOperationNoRollbackException {
        LOGGER.debug("postProcessTransition()");

        try {
            Method postProcessMethod = TRANSITION_POST_PROCESSORS.get(transition.getTransitionType());
            // Types without a post-processor, such as install_app, skip the state changes but are
            // still passed to the state handler.
            if (postProcessMethod != null) {
                // Moves to state 8 and keeps the current error code before the post-processor sets
                // the final state.
                transition.updateTransitionState(TransitionState.STATE_RESULT_RECEIVED, transition.getErrorCode(), "system", transitionPerformanceEvents);
                postProcessMethod.invoke(this, transition, device);
            }
            transitionStateHandler.handleTransitionStateWithoutComplianceCheck(transition);
        } catch (InvocationTargetException | IllegalAccessException | IllegalArgumentException e) {
            throw new ClientApiOperationNoRollbackException("could not post process " + transition + " and " + device, e, Response.ok().build());
        }
    }


    /**
     * @param transition transition for which the check should be made
     *
     * @return indicates that all required device data (apps, device information, security info, certificates) is processed
     */
    protected boolean allDeviceDataRequested(Transition transition) {
        List<IOSMDMCommandResult> results = readCommandResultsFromTranstion(transition);
        List<String> acknowledgedCommands = results.stream()
                .filter(result -> "Acknowledged".equals(result.getResult()))
                .map(result -> result.getCommandName()).collect(Collectors.toList());

        // Duplicate or extra acknowledged commands do not matter; all four required names must
        // appear at least once.
        return acknowledgedCommands.containsAll(REQUIRED_COMMANDS_FOR_SUCCESSFUL_SYNC);
    }

    protected void updateDeviceOs(Device device, String version) {
        LOGGER.trace("updateDeviceOs()");
        deviceInformationUpdateDAO.updateDeviceOs(device, version, "macOS");
    }

    protected String convertEthernetMacs(Map.Entry<String, NSObject> entry) {
        NSArray ethernetMACs = safeNsObjectCast(entry.getValue(), NSArray.class);
        StringBuilder lanMacAddress = new StringBuilder();
        for (NSObject obj : ethernetMACs.getArray()) {
            // Separates entries with ", ", for example "a, b"; an empty array yields an empty
            // string.
            if (StringUtils.isNotEmpty(lanMacAddress)) {
                lanMacAddress.append(", ");
            }
            lanMacAddress.append(String.valueOf(obj));
        }
        return lanMacAddress.toString();
    }

    protected byte[] personalizeAndSignProfileData(MacOsPolicyRevision policyRevision, Device device) throws PlaceholderReplacementException, LdapLookupException, IOException, SignatureException, ScepConnectionException {
        byte[] profileData = profileTools.getProfileData(policyRevision);
        // The profile is personalized as UTF-8 text and then re-encoded before signing, so the
        // signature covers the personalized bytes.
        StringBuilder data = new StringBuilder(new String(profileData, StandardCharsets.UTF_8));
        profileTools.personalizeData(data, device, policyRevision, Optional.empty());
        profileData = data.toString().getBytes(StandardCharsets.UTF_8);
        return signPolicyData(device, profileData);
    }

    protected String decryptPinCode(String encryptedPin, Long customerId) throws DecryptionException {
        byte[] decryptionKey = mdmSystemConfig.generateCustomerSpecificKey(customerId);

        try {
            byte[] pinBytes = AES.decodeAndDecrypt(encryptedPin, decryptionKey);
            return new String(pinBytes, StandardCharsets.UTF_8);
        } finally {
            // The customer-specific key is cleared even when decryption throws.
            CommonUtilities.clearByteArrays(decryptionKey);
        }
    }

    @Override
    public Logger getLogger() {
        return LOGGER;
    }
}
