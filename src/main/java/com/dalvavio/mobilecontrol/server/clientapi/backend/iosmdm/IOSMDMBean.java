package com.dalvavio.mobilecontrol.server.clientapi.backend.iosmdm;

import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;
import com.dalvavio.mobilecontrol.server.clientapi.backend.applemdm.AppleDepEnrollmentTaskbundleTools;
import com.dalvavio.mobilecontrol.server.clientapi.backend.centralexport.CentralExportRedirectPaths;
import com.dalvavio.mobilecontrol.server.clientapi.backend.centralexport.CentralExportRedirectService;
import com.dalvavio.mobilecontrol.server.commons.compliance.ComplianceCheckerBean;
import com.dalvavio.mobilecontrol.server.commons.compliance.ComplianceCriteria;
import com.dalvavio.mobilecontrol.server.commons.compliance.ComplianceCriteriaSet;
import com.dalvavio.mobilecontrol.server.commons.compliance.ComplianceCriteriaType;
import com.dalvavio.mobilecontrol.server.commons.device.Device;
import com.dalvavio.mobilecontrol.server.commons.device.DeviceDAO;
import com.dalvavio.mobilecontrol.server.commons.device.DevicePropertyType;
import com.dalvavio.mobilecontrol.server.commons.device.DeviceUtils;
import com.dalvavio.mobilecontrol.server.commons.device.ManagedState;
import com.dalvavio.mobilecontrol.server.commons.errorhandling.ErrorEvent;
import com.dalvavio.mobilecontrol.server.commons.events.CentralEvent;
import com.dalvavio.mobilecontrol.server.commons.events.EventData;
import com.dalvavio.mobilecontrol.server.commons.events.EventGenerator;
import com.dalvavio.mobilecontrol.server.commons.events.OnPremEvent;
import com.dalvavio.mobilecontrol.server.commons.exception.ClientApiOperationException;
import com.dalvavio.mobilecontrol.server.commons.exception.ClientApiOperationNoRollbackException;
import com.dalvavio.mobilecontrol.server.commons.interceptors.DebugMethodCallInterceptor;
import com.dalvavio.mobilecontrol.server.commons.iosmdm.IOSMDMCommand;
import com.dalvavio.mobilecontrol.server.commons.os.OsPlatform;
import com.dalvavio.mobilecontrol.server.commons.tools.BooleanParser;
import com.dalvavio.mobilecontrol.server.commons.transition.Transition;
import com.dalvavio.mobilecontrol.server.commons.transition.TransitionDAO;
import com.dalvavio.mobilecontrol.server.commons.transition.TransitionState;
import com.dalvavio.mobilecontrol.server.commons.transition.TransitionStateHandler;
import com.dalvavio.mobilecontrol.server.commons.transition.taskbundle.TaskBundleTransition;

import java.util.Date;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import javax.ejb.LocalBean;
import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.enterprise.event.Event;
import javax.enterprise.inject.Default;
import javax.inject.Inject;
import javax.interceptor.Interceptors;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.ws.rs.core.Response;

import org.apache.commons.codec.binary.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;
import org.jboss.logging.Logger;

/**
 * Main bean for handling iOS MDM sync sessions.
 * <p>
 * An Idle state request from the device is handled by the IOSMDMPreProcessorBean which calculates the next
 * command for the iOS MDM session. Command results sent back by the device are processed by the
 * IOSMDMCommandResultHandler; afterwards the finished transition is post processed by the IOSMDMPostProcessorBean
 * and the next command of a following iOS MDM transition or of the assigned objects is sent, if any.
 */
@Stateless
@TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
@Interceptors(DebugMethodCallInterceptor.class)
@LocalBean
public class IOSMDMBean extends AbstractIOSMDMBean {

    private static final Logger LOGGER = Logger.getLogger(IOSMDMBean.class);

    @PersistenceContext
    private EntityManager em;

    @Inject
    private IOSMDMPreProcessorBean preProcessorBean;

    @Inject
    private IOSMDMPostProcessorBean postProcessorBean;

    @Inject
    @Default
    private IOSMDMCommandResultHandler commandResultHandler;

    @Inject
    private ComplianceCheckerBean complianceCheckerBean;

    @Inject
    private Event<ErrorEvent> errorEvent;

    @Inject
    @OnPremEvent
    @CentralEvent
    protected Event<EventData> eventDataEvents;

    @Inject
    protected AppleDepEnrollmentTaskbundleTools depEnrollmentTaskbundleTools;

    @Inject
    private TransitionStateHandler transitionStateHandler;

    @Inject
    private DeviceDAO deviceDAO;

    @Inject
    private TransitionDAO transitionDAO;

    @Inject
    private CentralExportRedirectService centralExportRedirectService;


    @Inject
    protected IOSMDMAssignedObjectProcessorBean assignedObjectProcessorBean;

    /**
     * This method checks the request data, handles the idle state or the command result and builds the
     * response for the device.
     *
     * @param deviceId the device id
     * @param signature the signature header
     * @param data the request data which is checked with the signature
     * @return the response to the device containing the next command or an empty data in case of finished response
     * @throws ClientApiOperationException
     */
    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    public Response handleMdmRequest(Long deviceId, String signature, byte[] data)
            throws ClientApiOperationException, ClientApiOperationNoRollbackException {

        Optional<Response> redirectResponse = centralExportRedirectService.checkDeviceRedirect(
                deviceId, CentralExportRedirectPaths.IOS_MDM);
        if (redirectResponse.isPresent()) {
            return redirectResponse.get();
        }

        Device device = loadDeviceAndVerifyRequestData(deviceId, signature, data);
        getLogger().debug("process ios mdm request for " + device);

        if (centralExportRedirectService.checkAndCreateMigrateTransition(device)) {
            return Response.ok().build();
        }

        // remove control characters and characters outside the BMP which break the parsing of the request data
        String dataString = StringUtils.newStringUtf8(data).replaceAll("(\\p{Cc})|[^\\u0000-\\uFFFF]","");
        NSDictionary dict = parseRequestData(StringUtils.getBytesUtf8(dataString));

        // get status of the request
        NSObject status = dict.get("Status");
        Response response;
        if (status == null) {
            throw new ClientApiOperationException("could not find status in ios mdm request from " + device,
                    Response.status(Response.Status.BAD_REQUEST).build());
        }

        if ("Idle".equals(status.toString())) {
            // the pre processor bean determines the next command for the device
            response = preProcessorBean.handleIdleState(device);
        } else {
            // all other states indicate a command result from the device
            getLogger().debug("handling command result for " + device);
            response = handleCommandResult(device, status.toString(), dict);
        }

        if (response == null) {
            getLogger().debug("no more ios mdm commands for " + device);
            response = Response.ok().build();
        }

        return response;
    }

    /**
     * Calls the command result handler and checks if:
     * <p>
     * * there are more commands to send to the device
     * * the other methods of this handler should be skipped
     * * mdm transitions are targeted by the processed command result
     *
     * @param device the device
     * @param status the status from the device
     * @param dict the full request dictionary
     * @return the response to the device
     * @throws ClientApiOperationException
     * @throws ClientApiOperationNoRollbackException
     */
    Response handleCommandResult(Device device, String status, NSDictionary dict)
            throws ClientApiOperationException, ClientApiOperationNoRollbackException {

        getLogger().debug("handleCommandResult()");

        Response response;

        NSObject commandUUIDObject = dict.get("CommandUUID");
        if (commandUUIDObject == null) {
            throw new ClientApiOperationException("could not find command uuid in ios mdm request",
                    Response.status(Response.Status.BAD_REQUEST).build());
        }

        CommandResultResponse commandResponse;
        UUID commandUuid = UUID.fromString(commandUUIDObject.toString());

        // the least significant bits of the command UUID hold the command id,
        // the most significant bits hold the transition id
        Long commandId = commandUuid.getLeastSignificantBits();

        if (IOSMDMCommand.ASSIGNED_OBJECT_COMMAND_IDS.contains(commandId)) {
            return handleAssignedObjectCommand(device, status, dict, commandUuid, commandId);
        } else {
            Transition transition = loadTransitionFromCommandUuid(commandUuid, device.getDeviceId());

            commandResponse = commandResultHandler.handleCommandResult(device, status, dict, transition, commandId);

            device.setLastSeenDate(new Date());
            device.setLastNativeSyncDate(new Date());

            scheduleNextMdmSyncTrigger(device);

            if (commandResponse.getHasMoreCommands()) {
                response = Response.ok(commandResponse.getNextCommand(), "application/xml").build();
            } else if (commandResponse.getSkipCalculateTransitionResult()) {
                response = buildNoMoreCommandsResponse();
            } else if (transition != null) {
                response = handleNoMoreCommandsForTransition(device, transition);
            } else if (BooleanParser.isValueTrue(device.getPropertyValue("iOS auto enrolled device"))) {
                response = handleIosAutoEnrolledDevice(device);
            } else {
                commandResponse = assignedObjectProcessorBean.processAssignedObjects(device);
                if (commandResponse.getHasMoreCommands()) {
                    response = Response.ok(commandResponse.getNextCommand(), "application/xml").build();
                } else {
                    complianceCheckerBean.checkDeviceCompliance(device);
                    response = buildNoMoreCommandsResponse();
                }
            }

            DeviceUtils.refreshManagementType(device);
        }

        return response;
    }

    /**
     * Handles a command result from command for processing a single assigned object
     * @param device the device
     * @param status the status from the device
     * @param dict the full request dictionary
     * @param commandUuid the command uuid
     * @param commandId the command id
     * @return a response
     */
    protected Response handleAssignedObjectCommand(Device device, String status, NSDictionary dict, UUID commandUuid,
            Long commandId) {
        LOGGER.trace("handleAssignedObjectCommand()");
        CommandResultResponse commandResponseForAssignedObject = assignedObjectProcessorBean.
                handleAssignedObjectCommandResult(device, status, dict, commandId, commandUuid.getMostSignificantBits());

        if (commandResponseForAssignedObject.getHasMoreCommands()) {
            return Response.ok(commandResponseForAssignedObject.getNextCommand(), "application/xml").build();
        } else {
            return buildNoMoreCommandsResponse();
        }
    }

    /**
     * Post processes the transition whose commands are finished and sends the next command of a following
     * iOS MDM transition or of the assigned objects, if any.
     *
     * @param device the device
     * @param transition the transition without more commands
     * @return the response to the device
     * @throws ClientApiOperationNoRollbackException
     */
    protected Response handleNoMoreCommandsForTransition(Device device, Transition transition)
            throws ClientApiOperationNoRollbackException {
        getLogger().trace("handleNoMoreCommandsForTransition");

        try {
            postProcessorBean.postProcessTransition(transition, device);
        } catch (ClientApiOperationNoRollbackException e) {
            String errid = UUID.randomUUID().toString();
            String msg = "could not post process " + transition + " for " + device;
            getLogger().error("[id=" + errid + "] " + msg, e);
            errorEvent.fire(new ErrorEvent(e, new Date(), null, null, device, ErrorEvent.Severity.HIGH, msg,
                    ErrorEvent.ErrorCategory.OTHER, errid));

            transitionStateHandler.handleTransitionState(transition);
            throw e;
        }

        // check transition state
        transitionStateHandler.handleTransitionState(transition);

        Response response;

        Optional<Transition> optionalNextTransition = findNextIosMdmTransition(transition);
        if (optionalNextTransition.isPresent()) {
            Transition nextTransition = optionalNextTransition.get();
            getLogger().debug("device has more active iOS mdm transitions, send next command in response");

            response = preProcessorBean.createResponseFromTransition(nextTransition, device);
            // check transition state
            transitionStateHandler.handleTransitionState(nextTransition);
        } else {
            CommandResultResponse commandResponse = assignedObjectProcessorBean.processAssignedObjects(device);
            if (commandResponse.getHasMoreCommands()) {
                response = Response.ok(commandResponse.getNextCommand(), "application/xml").build();
            } else {
                getLogger().debug("device has no more active iOS mdm transitions, end sync session");

                response = buildNoMoreCommandsResponse();
            }
        }

        return response;
    }

    protected Optional<Transition> findNextIosMdmTransition(Transition transition) {
        Transition nextTransition = null;
        if (transition.getAssociatedTaskBundleTask() != null) {
            TaskBundleTransition taskBundleTransition = transition.getAssociatedTaskBundleTask().getTaskBundleTransition();
            if (taskBundleTransition.getCurrentTask() != null
                    && preProcessorBean.isValidIosMdmTransition(
                            taskBundleTransition.getCurrentTask().getAssociatedTransition())) {
                nextTransition = taskBundleTransition.getCurrentTask().getAssociatedTransition();
            }
        }

        return Optional.ofNullable(nextTransition);
    }

    /**
     * Creates the plist Response for ending the ios mdm session
     *
     * @return the ok response with empty data in it
     */
    protected Response buildNoMoreCommandsResponse() {
        // empty data means "no pending requests" in a mdm device conversation
        return Response.ok("", "application/xml").build();
    }

    /**
     * Checks the enrollment state of an auto enrolled iOS device and creates the transition to finishe this enrollment
     *
     * @param device
     */
    protected Response handleIosAutoEnrolledDevice(Device device) throws ClientApiOperationNoRollbackException {
        Response response;
        getLogger().debug("all iOS MDM information for auto enrolled iOS device requested");
        if (checkAutoEnrollmentNeedsSmcAppInstallation(device)) {
            getLogger().debug("auto enrolled iOS device needs SMC app installation");
            device.setProperty("iOS auto enrolled device needs smc app", BooleanParser.parseStringNumber(true), DevicePropertyType.server);

            Transition installSmcClientTransition = preProcessorBean.generateInstallSmcAppTransition(device);
            // only the flag for this enrollment should be removed
            device.removeProperty("AppleDepEnrollmentInstallSmcClient");

            response = preProcessorBean.createResponseFromTransition(installSmcClientTransition, device);
        } else {
            getLogger().debug("auto enrolled " + device + " is now managed");

            deviceDAO.unmanageDevicesWithSameSerial(device, "system");

            device.setManagedState(ManagedState.managed);

            eventDataEvents.fire(EventGenerator.generateEnrollmentEventData(device, "mdm_agent", true));
            response = buildNoMoreCommandsResponse();

            // check for and create the DEP enrollment task bundle transition
            depEnrollmentTaskbundleTools.checkAndCreateDepEnrollmentTaskbundleTransition(device);
        }

        // remove flag as completely processed
        device.removeProperty("iOS auto enrolled device");

        // initialize compliance checking for possibly new iOS device
        complianceCheckerBean.checkDeviceCompliance(device);

        return response;
    }

    /**
     * Checks the auto enrolled iOS device if it needs installation of the bundled iOS SMC app
     *
     * @param device the iOS device with auto enrollment flag
     * @return true if the SMC app must be installed
     */
    protected boolean checkAutoEnrollmentNeedsSmcAppInstallation(Device device) {
        boolean needsSmcClient;

        if (BooleanParser.isValueTrue(device.getPropertyValue("AppleDepEnrollment"))) {
            needsSmcClient =
                    BooleanParser.isValueTrue(
                            device.getPropertyValue("AppleDepEnrollmentInstallSmcClient"));
        } else {
            needsSmcClient = device.getDeviceGroup().getInstallClientAfterAutoEnrollment();
        }

        return needsSmcClient;
    }

    /**
     * tries to load the transition from the deciphered command uuid
     *
     * @param commandUuid the command uuid of the command result
     * @param deviceId the device id
     * @return the active transition or null
     */
    protected Transition loadTransitionFromCommandUuid(UUID commandUuid, Long deviceId) {
        Long transitionId = commandUuid.getMostSignificantBits();
        Transition transition;

        if (transitionId >= 0) {
            Optional<Transition> transitionResult =
                    transitionDAO.getByTransitionIdDeviceIdAndStates(transitionId, deviceId, TransitionState.ACTIVE_TRANSITION_STATES_WITH_TASKBUNDLE);
            if (transitionResult.isPresent()) {
                transition = transitionResult.get();
            } else {
                transition = null;
            }
        } else {
            transition = null;
        }

        return transition;
    }

    /**
     * Schedules the next MDM sync timer
     *
     * @param device the device for which the timer should be scheduled
     */
    protected void scheduleNextMdmSyncTrigger(Device device) {
        // default to one day which should be refined by the compliance criteria
        long offset = TimeUnit.DAYS.toMillis(1);

        ComplianceCriteriaSet criteriaSet = DeviceUtils.getActiveComplianceCriteriaSet(device);
        ComplianceCriteria criterion = criteriaSet.getComplianceCriteria(
                ComplianceCriteriaType.general_max_client_sync_gap, OsPlatform.ios);

        if (criterion != null && ! "-1".equals(criterion.getValue())) {
            long maxDiff = NumberUtils.toLong(criterion.getValue(), TimeUnit.DAYS.toMillis(1));
            // set trigger to 95% of the time difference in order to provide some safety buffer for the next sync session
            offset = (long) (maxDiff * 0.95);
        }

        long nextMdmSyncTrigger = System.currentTimeMillis() + offset;
        LOGGER.debug("next scheduled ios mdm sync trigger for " + device + " is at " + new Date(nextMdmSyncTrigger));

        device.setProperty("Next iOS MDM Sync Trigger", String.valueOf(nextMdmSyncTrigger), DevicePropertyType.server);
    }

    @Override
    protected Logger getLogger() {
        return LOGGER;
    }

    @Override
    protected EntityManager getEntityManager() {
        return em;
    }
}
