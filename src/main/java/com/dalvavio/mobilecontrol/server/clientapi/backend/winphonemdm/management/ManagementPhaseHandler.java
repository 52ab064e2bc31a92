/*
 * Runs the server side of the OMA-DM management phase for Windows phone and desktop devices as a
 * state machine driven by successive SyncML messages from the device. handlePhaseStart resets the
 * per-device state to STATE_START, handlePhaseMessage dispatches each incoming message to the
 * private handler annotated for the current state, and handlePhaseEnd writes assignment,
 * sync-trigger and compliance changes back to the device. Each state handler first parses the
 * statuses and results that answer the commands sent in the previous round, then asks
 * WindowsMdmCommandBuilder for the next commands and switches state. WindowsMdmState on the DTO
 * (mdm state, command map, active revision id) outlives a message, while WindowsMdmParams is
 * rebuilt for each call and set to null at its end. Profile payloads are read from encrypted MDM
 * files with a customer-specific key that is cleared after use.
 */
package com.dalvavio.mobilecontrol.server.clientapi.backend.winphonemdm.management;

import com.dalvavio.mobilecontrol.server.clientapi.backend.DeviceSyncTools;
import com.dalvavio.mobilecontrol.server.clientapi.backend.ProfileTools;
import com.dalvavio.mobilecontrol.server.clientapi.backend.winphonemdm.WindowsMdmDTO;
import com.dalvavio.mobilecontrol.server.clientapi.backend.winphonemdm.WindowsMdmState;
import com.dalvavio.mobilecontrol.server.clientapi.backend.winphonemdm.WindowsMdmUtilities;
import com.dalvavio.mobilecontrol.server.commons.assignedobject.ActiveAssignedObject;
import com.dalvavio.mobilecontrol.server.commons.assignedobject.AssignedObject;
import com.dalvavio.mobilecontrol.server.commons.cache.Cache;
import com.dalvavio.mobilecontrol.server.commons.cache.CacheContainer;
import com.dalvavio.mobilecontrol.server.commons.clientapi.backend.winphonemdm.DalvavioEnrollmentTokenProvider;
import com.dalvavio.mobilecontrol.server.commons.compliance.ComplianceCheckerBean;
import com.dalvavio.mobilecontrol.server.commons.compliance.ComplianceCriteria;
import com.dalvavio.mobilecontrol.server.commons.compliance.ComplianceCriteriaSet;
import com.dalvavio.mobilecontrol.server.commons.compliance.ComplianceCriteriaType;
import com.dalvavio.mobilecontrol.server.commons.customer.Customer;
import com.dalvavio.mobilecontrol.server.commons.device.Device;
import com.dalvavio.mobilecontrol.server.commons.device.DeviceDAO;
import com.dalvavio.mobilecontrol.server.commons.device.DeviceInformationUpdateDAO;
import com.dalvavio.mobilecontrol.server.commons.device.DevicePropertyType;
import com.dalvavio.mobilecontrol.server.commons.device.DeviceUtils;
import com.dalvavio.mobilecontrol.server.commons.device.ManagedState;
import com.dalvavio.mobilecontrol.server.commons.device.installedapp.InstalledApp;
import com.dalvavio.mobilecontrol.server.commons.device.installedcertificate.CertificateType;
import com.dalvavio.mobilecontrol.server.commons.device.installedcertificate.InstalledCertificate;
import com.dalvavio.mobilecontrol.server.commons.device.installedprofile.InstalledProfile;
import com.dalvavio.mobilecontrol.server.commons.events.CentralEvent;
import com.dalvavio.mobilecontrol.server.commons.events.EventData;
import com.dalvavio.mobilecontrol.server.commons.events.EventGenerator;
import com.dalvavio.mobilecontrol.server.commons.events.OnPremEvent;
import com.dalvavio.mobilecontrol.server.commons.exception.ClientApiOperationException;
import com.dalvavio.mobilecontrol.server.commons.interceptors.DebugMethodCallInterceptor;
import com.dalvavio.mobilecontrol.server.commons.managedobject.GenericProfileDAO;
import com.dalvavio.mobilecontrol.server.commons.managedobject.ManagedObjectType;
import com.dalvavio.mobilecontrol.server.commons.managedobject.ManagedObjectUtils;
import com.dalvavio.mobilecontrol.server.commons.managedobject.app.AppRevision;
import com.dalvavio.mobilecontrol.server.commons.managedobject.app.AppType;
import com.dalvavio.mobilecontrol.server.commons.managedobject.revision.ManagedObjectRevision;
import com.dalvavio.mobilecontrol.server.commons.managedobject.revision.ManagedObjectRevisionService;
import com.dalvavio.mobilecontrol.server.commons.managedobject.windesktopprofile.WindowsDesktopProfile;
import com.dalvavio.mobilecontrol.server.commons.managedobject.windesktopprofile.WindowsDesktopProfileDAO;
import com.dalvavio.mobilecontrol.server.commons.managedobject.windesktopprofile.WindowsDesktopProfileRevision;
import com.dalvavio.mobilecontrol.server.commons.managedobject.winphoneprofile.WindowsPhoneProfile;
import com.dalvavio.mobilecontrol.server.commons.managedobject.winphoneprofile.WindowsPhoneProfileDAO;
import com.dalvavio.mobilecontrol.server.commons.managedobject.winphoneprofile.WindowsPhoneProfileRevision;
import com.dalvavio.mobilecontrol.server.commons.mdmfile.MdmFile;
import com.dalvavio.mobilecontrol.server.commons.mdmfile.MdmFileInputStream;
import com.dalvavio.mobilecontrol.server.commons.mdmsystem.MdmSystemConfiguration;
import com.dalvavio.mobilecontrol.server.commons.os.OsPlatform;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.windows.Payload;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.windows.Result;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.windows.Scep;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.windows.WindowsConfig;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.windows.windesktop.WindowsDesktopConfig;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.windows.winphone.WindowsPhoneConfig;
import com.dalvavio.mobilecontrol.server.commons.servicestatus.transitions.TransitionPerformanceEvent;
import com.dalvavio.mobilecontrol.server.commons.tools.CommonUtilities;
import com.dalvavio.mobilecontrol.server.commons.tools.ProfilePersonalizer;
import com.dalvavio.mobilecontrol.server.commons.tools.ScepCaChallengeTools;
import com.dalvavio.mobilecontrol.server.commons.tools.aes.AES;
import com.dalvavio.mobilecontrol.server.commons.tools.x509.CertTools;
import com.dalvavio.mobilecontrol.server.commons.transition.Transition;
import com.dalvavio.mobilecontrol.server.commons.transition.TransitionErrorCodes;
import com.dalvavio.mobilecontrol.server.commons.transition.TransitionState;
import com.dalvavio.mobilecontrol.server.commons.transition.TransitionStateHandler;
import com.dalvavio.mobilecontrol.server.commons.transition.TransitionType;
import com.dalvavio.mobilecontrol.server.commons.winphonemdm.OmaDmCommand;
import com.dalvavio.mobilecontrol.server.commons.winphonemdm.OmaDmCommandParameter;
import com.dalvavio.mobilecontrol.server.commons.winphonemdm.protocols.SyncMLStatusCodes;
import com.dalvavio.mobilecontrol.server.commons.winphonemdm.protocols.elements.Data;
import com.dalvavio.mobilecontrol.server.commons.winphonemdm.protocols.elements.Item;
import com.dalvavio.mobilecontrol.server.commons.winphonemdm.protocols.elements.Results;
import com.dalvavio.mobilecontrol.server.commons.winphonemdm.protocols.elements.Status;
import com.dalvavio.mobilecontrol.server.commons.winphonemdm.protocols.elements.SyncML;

import java.io.IOException;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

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
import javax.xml.stream.XMLStreamException;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.codec.digest.DigestUtils;
import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;
import org.jboss.logging.Logger;

/**
 * Handles the OMA-DM management phase of Windows devices: generates the
 * commands and parses the DM-client responses.
 *
 */
@Stateless
@TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
@Interceptors(DebugMethodCallInterceptor.class)
public class ManagementPhaseHandler
{
    private static final String FOUND_TRANSITION_OF_TYPE = "found transition of type \"";
    /**
     * Matches one path segment after a slash and captures it; only word characters and hyphens are
     * allowed, so a segment holding braces or dots does not match and its inventory item is
     * skipped.
     */
    private static final String REGEX_FOR_ID = "/([\\w\\-]*)";
    private static final Logger LOGGER = Logger
            .getLogger(ManagementPhaseHandler.class);

    /**
     * Used for finds, references and the named transition query; the public entry points are
     * MANDATORY, so this context works inside the caller's transaction even though the class
     * default is NOT_SUPPORTED.
     */
    @PersistenceContext
    private EntityManager em;

    @Inject
    private WindowsPhoneProfileDAO profileGateway;

    @Inject
    private WindowsDesktopProfileDAO profileDesktopGateway;

    @Inject
    private GenericProfileDAO genericProfileDAO;

    /**
     * Supplies the enrollment token that handlePhaseStart stores as the AET on the per-call
     * parameters.
     */
    @Inject
    private DalvavioEnrollmentTokenProvider enrollmentTokenProvider;

    /**
     * Provides the configured push PFN compared in handleGetInformationResults and the
     * customer-specific keys used to decrypt and encrypt profile payloads.
     */
    @Inject
    private MdmSystemConfiguration mdmSystemConfiguration;

    /**
     * Gives the newest revision of an assigned profile; that revision is recorded as the one to
     * apply and later marked active on the assignment.
     */
    @Inject
    private ManagedObjectRevisionService managedObjectRevisionService;

    @Inject
    private DeviceInformationUpdateDAO deviceInformationUpdateDAO;

    /**
     * Called after every transition state change made through updateTransition, so follow-up
     * handling of a transition always runs right after its state is stored.
     */
    @Inject
    private TransitionStateHandler transitionStateHandler;

    @Inject
    private ComplianceCheckerBean complianceCheckerBean;

    @Inject
    private ProfileTools profileTools;

    /**
     * Builds every SyncML command this handler sends; the protected create methods below only
     * forward to it, which keeps the command layout in one place.
     */
    @Inject
    private WindowsMdmCommandBuilder windowsMdmCommandBuilder;

    @Inject
    private ScepCaChallengeTools scepCaChallengeTools;

    /**
     * Holds the cache named "windowsMdmStateCache", keyed by device id, from which
     * personalizeProfiles reuses a SCEP challenge instead of asking the CA again.
     */
    @Inject
    private CacheContainer windowsMdmCacheContainer;

    @Inject
    private DeviceDAO deviceDAO;

    /**
     * Fires enrollment and unenrollment events; the two qualifiers route the same event to both
     * observer sets.
     */
    @Inject
    @OnPremEvent
    @CentralEvent
    protected Event<EventData> eventDataEvents;

    /**
     * Passed into Transition.updateTransitionState so that every state change of a transition can
     * emit a performance event.
     */
    @Inject
    private Event<TransitionPerformanceEvent> transitionPerformanceEvents;

    /**
     * Prepares the DTO for a new management phase: command map emptied, state set to STATE_START
     * and the DTO's command-id generator shared with the parameters so ids continue one sequence.
     * An enroll transition is completed here once the device has synced apps or is a desktop; the
     * parameters are discarded at the end, so only WindowsMdmState carries over to
     * handlePhaseMessage.
     */
    @TransactionAttribute(TransactionAttributeType.MANDATORY)
    public void handlePhaseStart(Device device, WindowsMdmDTO windowsMdmDto) {

        // Zeroing this server property marks the pending sync trigger as consumed now that the
        // device has connected.
        device.setPropertyNumber("Last Windows MDM Sync Trigger", 0L, DevicePropertyType.server);

        windowsMdmDto.setWindowsMdmParams(new WindowsMdmParams());
        windowsMdmDto.getWindowsMdmParams().setCmdIdGen(windowsMdmDto.getCmdIdGen());
        // A fresh map drops command bookkeeping from any earlier session, so status codes of this
        // session are never matched against old command ids.
        windowsMdmDto.getWindowsMdmState().setCommandMap(new HashMap<>());
        windowsMdmDto.getWindowsMdmState().setMdmState(ManagementPhaseState.STATE_START);
        windowsMdmDto.getWindowsMdmParams().setAet(enrollmentTokenProvider.getToken());

        windowsMdmDto.getWindowsMdmParams().setActiveTransition(findActiveTransition(device));

        // if we have an ongoing enroll transition, set it to successful
        if (windowsMdmDto.getWindowsMdmParams().getActiveTransition() != null
                && TransitionType.enroll.equals(windowsMdmDto.getWindowsMdmParams().getActiveTransition().getTransitionType())) {
            // Enroll success needs either a recorded app sync or a desktop platform; for example,
            // a phone with no last app sync date keeps its enroll transition open and stays
            // unmanaged for this phase.
            Date lastAppSync = device.getLastAppSyncDate();
            if (lastAppSync != null || OsPlatform.windowsdesktop.equals(device.getOs().getPlatform())) {
                updateTransition(windowsMdmDto.getWindowsMdmParams().getActiveTransition().getTransitionId(), TransitionState.STATE_RESULT_SUCCESSFUL, TransitionErrorCodes.NO_ERROR);
                device.setManagedState(ManagedState.managed);
                // The flag persists in WindowsMdmState and makes handlePhaseEnd unmanage other
                // devices with the same serial at the end of this first sync.
                windowsMdmDto.getWindowsMdmState().setFirstSyncAfterEnrollment(true);
                eventDataEvents.fire(EventGenerator.generateEnrollmentEventData(device, "mdm_agent", true));
                DeviceUtils.refreshManagementType(device);
            }
        }
        // Only WindowsMdmState survives; the parameters built here are per-call scratch data.
        windowsMdmDto.setWindowsMdmParams(null);
    }

    /**
     * Checks the assigned profiles and sets/removes the configurations on the
     * device.
     *
     * @param device
     *            The Device to check.
     * @param windowsMdmDto
     */
    protected void checkProfilesToSetAndRemove(Device device, WindowsMdmDTO windowsMdmDto) {
        if (CollectionUtils.isNotEmpty(device.getAssignedObjects())) {
            for (AssignedObject assignedObject : device.getAssignedObjects()) {

                // Only Windows phone and desktop profile assignments are considered. The parameter
                // fields are single-valued, so when several assignments match, each later one
                // overwrites what an earlier one set for the same field.
                if (ManagedObjectType.winphoneProfile.equals(assignedObject.getManagedObjectType())
                        || ManagedObjectType.windesktopProfile.equals(assignedObject.getManagedObjectType())) {
                    ManagedObjectRevision activeForNativeWindows = null;

                    // The active revision is looked up under the client key for each platform; the
                    // desktop key is checked second, so when both keys exist the desktop revision
                    // wins.
                    if(assignedObject.getActiveAssignedObjects().containsKey("native windows phone client")){
                        activeForNativeWindows = assignedObject.getActiveAssignedObjects().get("native windows phone client").getActive();
                    }

                    if(assignedObject.getActiveAssignedObjects().containsKey("native windows desktop client")){
                        activeForNativeWindows = assignedObject.getActiveAssignedObjects().get("native windows desktop client").getActive();
                    }

                    // The revision id is recorded only when none is set yet, because
                    // WindowsMdmState persists across messages and later states overwrite it after
                    // removing or applying a profile.
                    if (activeForNativeWindows != null && windowsMdmDto.getWindowsMdmState().getActiveManagedObjectRevisionId() == null) {
                        windowsMdmDto.getWindowsMdmState()
                                .setActiveManagedObjectRevisionId(activeForNativeWindows.getManagedObjectRevisionId());
                    }

                    // new assignment or deletion is pending...
                    // but try to load the profile for deletion.. the profile
                    // has to be successfully removed prior to deletion of
                    // assignment...
                    if (assignedObject.getAssigned() == null && activeForNativeWindows != null) {
                        // No assignment left but a revision still active: the active revision is
                        // loaded so its nodes can be removed, and the assignment is kept for
                        // deletion at phase end.
                        try {
                            windowsMdmDto.getWindowsMdmParams().setWindowsConfigToRemove(loadWindowsConfigRevision(
                                    activeForNativeWindows.getManagedObjectRevisionId(), device.getOs().getPlatform()));
                        } catch (Exception e) {
                            // A load failure is only logged; the assignment is still marked for
                            // deletion below, so handlePhaseEnd removes it even when no removal
                            // commands could be built.
                            LOGGER.error("could not load profile to remove from object \"" + activeForNativeWindows + "\"",
                                    e);
                        }
                        windowsMdmDto.getWindowsMdmParams().setAssignedObjectToDelete(assignedObject);
                        LOGGER.debug("profile \"" + activeForNativeWindows + "\" will be removed");
                        // A profile on its way out no longer needs a SCEP renewal start date, so
                        // it is dropped together with the assignment.
                        DeviceUtils.removeScepRenewalStartDate(device, activeForNativeWindows.getManagedObjectId());

                    } else if (assignedObject.getAssigned() != null && activeForNativeWindows == null) {
                        // New assignment with nothing active yet: the current profile content is
                        // loaded for installation.
                        try {
                            windowsMdmDto.getWindowsMdmParams().setWindowsConfigToApply(
                                    loadWindowsConfig(assignedObject.getAssigned().getManagedObjectId(),
                                            assignedObject.getAssigned().getCustomer().getCustomerId(), device.getOs().getPlatform()));
                        } catch (Exception e) {
                            LOGGER.error("could not load profile to install from object \"" + assignedObject.getAssigned() + "\"",
                                    e);
                        }
                        // The newest revision is remembered so that the apply state and
                        // handlePhaseEnd can record exactly this revision as active.
                        windowsMdmDto.getWindowsMdmParams().setProfileRevisionToApply(
                                managedObjectRevisionService.getLastRevision(assignedObject.getAssigned().getManagedObjectId()));

                        windowsMdmDto.getWindowsMdmParams().setAssignedObjectToUpdate(assignedObject);
                        LOGGER.debug("profile \"" + assignedObject.getAssigned() + "\" will be installed");

                    } else if (assignedObject.getAssigned() != null && activeForNativeWindows != null) {
                        // Both assigned and active: the active entry for the device's own platform
                        // is compared with the assignment; for any other platform it stays null
                        // when handed to isUpdateOfPolicyNeeded.
                        ActiveAssignedObject activeAssignedObject = null;

                        if (OsPlatform.windowsdesktop.equals(device.getOs().getPlatform())) {
                            activeAssignedObject = assignedObject.getActiveAssignedObjects().get("native windows desktop client");


                        } else if (OsPlatform.windowsphone.equals(device.getOs().getPlatform())) {
                            activeAssignedObject = assignedObject.getActiveAssignedObjects().get("native windows phone client");

                        }
                        // When an update is needed the old revision is loaded for removal and the
                        // new content for installation, so the phase runs remove then apply, as
                        // for a replacement.
                        if (ManagedObjectUtils.isUpdateOfPolicyNeeded(activeAssignedObject, assignedObject)) {
                            try {
                                windowsMdmDto.getWindowsMdmParams().setWindowsConfigToRemove(loadWindowsConfigRevision(
                                        activeForNativeWindows.getManagedObjectRevisionId(),
                                        device.getOs().getPlatform()));
                            } catch (Exception e) {
                                LOGGER.error(
                                        "could not load profile to remove from object \"" + activeForNativeWindows + "\"", e);
                            }

                            try {
                                windowsMdmDto.getWindowsMdmParams()
                                        .setWindowsConfigToApply(loadWindowsConfig(
                                                assignedObject.getAssigned().getManagedObjectId(),
                                                assignedObject.getAssigned().getCustomer().getCustomerId(),
                                                device.getOs().getPlatform()));
                            } catch (Exception e) {
                                LOGGER.error("could not load profile to install from object \"" + assignedObject.getAssigned()
                                        + "\"", e);
                            }

                            windowsMdmDto.getWindowsMdmParams().setProfileRevisionToApply(managedObjectRevisionService
                                    .getLastRevision(assignedObject.getAssigned().getManagedObjectId()));
                            windowsMdmDto.getWindowsMdmParams().setAssignedObjectToUpdate(assignedObject);
                            LOGGER.debug("assigned and active profiles differ, profile \"" + activeForNativeWindows
                                    + "\" will be replaced by \"" + assignedObject.getAssigned() + "\"");

                        }
                    }
                    // With a removal pending, the installed-profile records are cleared so that
                    // updateInstalledProfiles or updateInstalledScepProfile can rebuild them after
                    // this session.
                    if (windowsMdmDto.getWindowsMdmParams().getWindowsConfigToRemove() != null
                            && device.getInstalledProfiles() != null) {
                        LOGGER.debug("clearing currently installedProfiles");
                        device.getInstalledProfiles().clear();
                    }
                }

            }
        }
    }

    /**
     * Applies the outcome of a phase to the device. When performPhaseEndAfterMdmPhase is true the
     * caller's parameters, already filled during the message, are kept; otherwise fresh ones are
     * made. Assignment changes and the next sync trigger are written only for managed devices, and
     * compliance is checked only when no transition is active.
     */
    @TransactionAttribute(TransactionAttributeType.MANDATORY)
    public void handlePhaseEnd(Device device, boolean performPhaseEndAfterMdmPhase, WindowsMdmDTO windowsMdmDto) {

        if (!performPhaseEndAfterMdmPhase) {
            windowsMdmDto.setWindowsMdmParams(new WindowsMdmParams());
        }

        // The active transition is looked up again because a state handler may have just completed
        // or failed it.
        windowsMdmDto.getWindowsMdmParams().setActiveTransition(findActiveTransition(device));

        device.setLastSeenDate(new Date());
        device.setLastNativeSyncDate(new Date());

        // Recomputed here so that fresh parameters, as well as reused ones, carry the assignment
        // to delete or update.
        checkProfilesToSetAndRemove(device,windowsMdmDto);

        if (device.getManagedState().equals(ManagedState.managed)){
            // Only managed devices get a next trigger time; unmanaged or wiped devices keep
            // whatever value they had.
            scheduleNextMdmSyncTrigger(device);

            if (windowsMdmDto.getWindowsMdmParams().getAssignedObjectToDelete() != null) {
                // Removal uses a reference for the stored id instead of the object held in the
                // parameters, which was read in an earlier step of this call.
                device.getAssignedObjects()
                        .remove(em.getReference(AssignedObject.class, windowsMdmDto.getWindowsMdmParams().getAssignedObjectToDelete().getAssignedObjectId()));
            }
            if (windowsMdmDto.getWindowsMdmParams().getAssignedObjectToUpdate() != null) {
                // The assignment is re-read through the entity manager so that the active-revision
                // change below is made on a managed instance; getProfileRevisionToApply must be
                // set whenever an assignment to update is, since it is dereferenced here.
                windowsMdmDto.getWindowsMdmParams()
                        .setAssignedObjectToUpdate(em.find(AssignedObject.class,
                                windowsMdmDto.getWindowsMdmParams().getAssignedObjectToUpdate().getAssignedObjectId()));
                LOGGER.debug("handlePhaseEnd()" + device);
                ManagedObjectRevision reference = em
                        .getReference(ManagedObjectRevision.class,
                                windowsMdmDto.getWindowsMdmParams().getProfileRevisionToApply().getManagedObjectRevisionId());
                // The same client keys as in checkProfilesToSetAndRemove decide where the revision
                // is recorded: phone platforms use the phone key and every other platform the
                // desktop key.
                if (device.getOs().isWinPhonePlatform()) {
                    windowsMdmDto.getWindowsMdmParams().getAssignedObjectToUpdate()
                            .setActiveRevision("native windows phone client", reference);
                } else {
                    windowsMdmDto.getWindowsMdmParams().getAssignedObjectToUpdate()
                            .setActiveRevision("native windows desktop client", reference);
                }
                handleActiveAssignedObjectsDuringPhaseEnd(device, windowsMdmDto);
            }

            // Set by handlePhaseStart when an enroll transition completed; other devices with the
            // same serial are unmanaged, with "system" as the actor.
            if (windowsMdmDto.getWindowsMdmState().isFirstSyncAfterEnrollment()) {
                deviceDAO.unmanageDevicesWithSameSerial(device, "system");
            }
        }

        // Compliance is skipped while a transition is active, for example during a wipe or lock in
        // progress.
        if (windowsMdmDto.getWindowsMdmParams().getActiveTransition() == null) {
            complianceCheckerBean.checkDeviceCompliance(device);
        }

        DeviceUtils.refreshManagementType(device);

        windowsMdmDto.setWindowsMdmParams(null);

    }

    /**
     * Clears the force-update marker on the active entry for the device's platform once the new
     * revision is recorded. For a platform that is neither phone nor desktop, null is passed to
     * resetForceUpdate.
     */
    private void handleActiveAssignedObjectsDuringPhaseEnd(Device device, WindowsMdmDTO windowsMdmDto) {
        ActiveAssignedObject toReset = null;
        if(device.getOs().isWinPhonePlatform()){
            toReset = windowsMdmDto.getWindowsMdmParams().getAssignedObjectToUpdate()
                    .getActiveAssignedObjects().get("native windows phone client");
        }else if(device.getOs().isWinDesktopPlatform()){
            toReset = windowsMdmDto.getWindowsMdmParams().getAssignedObjectToUpdate()
                    .getActiveAssignedObjects().get("native windows desktop client");
        }

        ManagedObjectUtils.resetForceUpdate(toReset);
        LOGGER.debug("reset object: " + toReset);
    }

    /**
     * Processes the incoming phase message. If the device is in the state
     * "STATE_START", then any pending transitions will be checked, otherwise
     * the command status information will be updated. Depending on the device
     * feedback, any pending transitions will set to successful or cancel with
     * appropriate result code.
     *
     * @param request
     *            The OMA-DM request within the session.
     * @param response
     *            The OMA-DM response to be updated. Once there are no further
     *            commands to be sent, the final flag needs to be set to "true".
     * @param device
     *            The Device.
     * @param windowsMdmDto
     */
    @TransactionAttribute(TransactionAttributeType.MANDATORY)
    public void handlePhaseMessage(SyncML request, SyncML response, Device device, WindowsMdmDTO windowsMdmDto)
            throws ClientApiOperationException {
        LOGGER.debug("handlePhaseMessage() for dmSessionId=\"" + request.getSyncHdr().getSessionId() + "\"");
        LOGGER.debug("windowsMdmState: " + windowsMdmDto.getWindowsMdmState());


        // New parameters for each message: transition, command-id generator and OS version are
        // copied in, and the finished flag starts false so that only a state handler can end the
        // phase.
        windowsMdmDto.setWindowsMdmParams(new WindowsMdmParams());
        windowsMdmDto.getWindowsMdmParams().setActiveTransition(findActiveTransition(device));
        windowsMdmDto.getWindowsMdmParams().setCmdIdGen(windowsMdmDto.getCmdIdGen());
        windowsMdmDto.getWindowsMdmParams().setOsVersion(windowsMdmDto.getOsVersion());
        windowsMdmDto.getWindowsMdmParams().setFinished(false);
        // Recomputed for every message because the parameters do not survive between messages;
        // each state therefore sees the same profile decisions.
        checkProfilesToSetAndRemove(device,windowsMdmDto);

        // Responses are non-final by default; handlers that end the phase set the final flag to
        // true.
        response.getSyncBody().setFinal(false);

        // The map from state to handler is rebuilt from annotations on each call. If two methods
        // carried the same state, the one returned later by getDeclaredMethods would win, and that
        // order is not fixed.
        Map<ManagementPhaseState, Method> managementStateProcessors = new EnumMap<>(ManagementPhaseState.class);

        for(Method m : ManagementPhaseHandler.class.getDeclaredMethods()){
            ManagementStateHandlerMethod managementProcess = m.getAnnotation(ManagementStateHandlerMethod.class);

            if(managementProcess != null){
                managementStateProcessors.put(managementProcess.state(),m);
            }
        }

        // A state with no annotated handler, such as STATE_FINISHED, leads to no processing and no
        // new commands, and the phase is not marked finished.
        Method mdmStateMethod = managementStateProcessors.get(windowsMdmDto.getWindowsMdmState().getMdmState());

        if(mdmStateMethod != null){
            try {
                // The argument order must match every handler signature: device, request,
                // response, DTO. A mismatch fails at runtime and surfaces as the error below.
                mdmStateMethod.invoke(this, device,request,response,windowsMdmDto);
            } catch (Exception e) {
                LOGGER.error("could not handle windows mdm " + windowsMdmDto.getWindowsMdmState().getMdmState() + " for " + device, e);

                // Any failure in a handler, including reflection errors, is logged and turned into
                // a 400 response for the client.
                throw new ClientApiOperationException("could not handle windows mdm state for " + device,e, Response.status(
                        Response.Status.BAD_REQUEST).build());
            }
        }

        // mark phase as finished if necessary
        if (windowsMdmDto.getWindowsMdmParams().isFinished()) {
            // Phase end runs inside the same call and reuses the filled parameters, which is why
            // true is passed.
            handlePhaseEnd(device, true, windowsMdmDto);
        }

        windowsMdmDto.setWindowsMdmParams(null);

    }


    /**
     * Chooses the first action for a session in fixed priority: decommissioned device, then wipe,
     * decommission, lock, unlock, locate, uninstall and install transitions, otherwise a plain
     * information round. Each action transition is marked exported (install: waits for execution)
     * as its commands are built, so a later session that sees that status skips the action and
     * falls through to the information round.
     */
    @ManagementStateHandlerMethod(state = ManagementPhaseState.STATE_START)
    private void handleStateStart(Device device, SyncML request, SyncML response, WindowsMdmDTO windowsMdmDto){
        Transition activeTransition = windowsMdmDto.getWindowsMdmParams().getActiveTransition();

        // first of all unenroll all devices, for which decommission was
        // requested...
        if (ManagedState.decommissioned.equals(device.getManagedState())) {
            // A decommissioned device is unenrolled even without a transition;
            // handleStateDeviceWipeorUnenroll then checks the managed state to process the result.
            LOGGER.info("device is in state decommissioned, unenrolling MDM agent as well for device \"" + device + "\"");
            createUnenrollCommands(response, device, windowsMdmDto);

            switchState(ManagementPhaseState.STATE_DEVICE_WIPE_OR_UNENROLL, windowsMdmDto);

        } else if (windowsMdmDto.getWindowsMdmParams().getActiveTransition() != null
                && activeTransition.getTransitionType() == TransitionType.wipe && !activeTransition.getStatus().equals(TransitionState.STATE_EXPORTED)) {
            // A wipe is sent only once per transition; after export the next session goes down the
            // information path.
            LOGGER.debug(FOUND_TRANSITION_OF_TYPE + activeTransition.getTransitionType() + "\"");
            createWipeCommands(response, device.getOs().getVersion(), windowsMdmDto);
            updateTransition(activeTransition.getTransitionId(), TransitionState.STATE_EXPORTED, TransitionErrorCodes.NO_ERROR);

            switchState(ManagementPhaseState.STATE_DEVICE_WIPE_OR_UNENROLL, windowsMdmDto);
        } else if (activeTransition != null && activeTransition.getTransitionType() == TransitionType.decommission
                && !activeTransition.getStatus().equals(TransitionState.STATE_EXPORTED)) {
            LOGGER.debug(FOUND_TRANSITION_OF_TYPE + activeTransition.getTransitionType() + "\"");
            createUnenrollCommands(response, device, windowsMdmDto);
            updateTransition(activeTransition.getTransitionId(), TransitionState.STATE_EXPORTED, TransitionErrorCodes.NO_ERROR);

            switchState(ManagementPhaseState.STATE_DEVICE_WIPE_OR_UNENROLL, windowsMdmDto);
        } else if (activeTransition != null && activeTransition.getTransitionType() == TransitionType.lock
                && !activeTransition.getStatus().equals(TransitionState.STATE_EXPORTED)) {
            LOGGER.debug(FOUND_TRANSITION_OF_TYPE + activeTransition.getTransitionType() + "\"");
            createLockCommands(response, windowsMdmDto);
            updateTransition(activeTransition.getTransitionId(), TransitionState.STATE_EXPORTED, TransitionErrorCodes.NO_ERROR);

            switchState(ManagementPhaseState.STATE_DEVICE_ACTION, windowsMdmDto);
        } else if (activeTransition != null && activeTransition.getTransitionType() == TransitionType.unlock
                && !activeTransition.getStatus().equals(TransitionState.STATE_EXPORTED)) {
            LOGGER.debug(FOUND_TRANSITION_OF_TYPE + activeTransition.getTransitionType() + "\"");
            createResetLockCodeCommands(response, windowsMdmDto);
            updateTransition(activeTransition.getTransitionId(), TransitionState.STATE_EXPORTED, TransitionErrorCodes.NO_ERROR);

            switchState(ManagementPhaseState.STATE_DEVICE_ACTION, windowsMdmDto);
        } else if (activeTransition != null && activeTransition.getTransitionType() == TransitionType.locate
                && !activeTransition.getStatus().equals(TransitionState.STATE_EXPORTED)) {
            // On devices where isWindowsMajorVersionOver10 is false no command is built, the
            // transition stays unexported and the state remains STATE_START for the next message.
            if(DeviceUtils.isWindowsMajorVersionOver10(device)){
                LOGGER.debug(FOUND_TRANSITION_OF_TYPE + activeTransition.getTransitionType() + "\"");
                createGetRemoteFindCommands(response, windowsMdmDto);
                updateTransition(activeTransition.getTransitionId(), TransitionState.STATE_EXPORTED, TransitionErrorCodes.NO_ERROR);

                switchState(ManagementPhaseState.STATE_DEVICE_ACTION, windowsMdmDto);
            }
        } else if (activeTransition != null && activeTransition.getTransitionType() == TransitionType.uninstall_app
                && !activeTransition.getStatus().equals(TransitionState.STATE_EXPORTED)) {
            LOGGER.debug(FOUND_TRANSITION_OF_TYPE + activeTransition.getTransitionType() + "\"");
            createUninstallAppCommands(response, windowsMdmDto);
            updateTransition(activeTransition.getTransitionId(), TransitionState.STATE_EXPORTED, TransitionErrorCodes.NO_ERROR);

            switchState(ManagementPhaseState.STATE_DEVICE_ACTION, windowsMdmDto);
        } else if (activeTransition != null && activeTransition.getTransitionType() == TransitionType.install_app
                && !activeTransition.getStatus().equals(TransitionState.STATE_WAITS_FOR_EXECUTION)) {
            LOGGER.debug(FOUND_TRANSITION_OF_TYPE + activeTransition.getTransitionType() + "\"");
            // The app revision is loaded by the id stored on the transition so the builder can
            // produce install commands for that exact revision.
            AppRevision revisionObject = em
                    .find(AppRevision.class, activeTransition.getManagedObjectRevision().getManagedObjectRevisionId());
            createInstallAppCommands(response, revisionObject, windowsMdmDto);
            updateTransition(activeTransition.getTransitionId(), TransitionState.STATE_WAITS_FOR_EXECUTION, TransitionErrorCodes.NO_ERROR);

            switchState(ManagementPhaseState.STATE_DEVICE_ACTION, windowsMdmDto);
        } else {
            // no active transition found, just proceed...
            createCommandsForRetrievingDeviceState(device, request, response, windowsMdmDto);

        }
    }

    /**
     * Sends the information round that starts a normal session. The active revision's
     * configuration, when one is recorded and loads, is passed to the builder; otherwise null is
     * passed. Desktop devices also get app-detail commands, then the state moves to
     * STATE_GET_INFORMATION.
     */
    protected void createCommandsForRetrievingDeviceState(Device device, SyncML request, SyncML response,
            WindowsMdmDTO windowsMdmDto) {
        WindowsConfig tmpConfig = null;
        try {
            // A load failure is only logged, so the information commands are still sent, just
            // without the active configuration.
            if (windowsMdmDto.getWindowsMdmState().getActiveManagedObjectRevisionId() != null) {
                tmpConfig = loadWindowsConfigRevision(
                        windowsMdmDto.getWindowsMdmState().getActiveManagedObjectRevisionId(), device.getOs().getPlatform());
            }
        } catch (Exception e) {
            LOGGER.error("could not load active profile", e);
        }

        createGetInformationCommands(response, device, false, tmpConfig, windowsMdmDto);

        if(device.getOs().isWinDesktopPlatform()){
            // Win32 inventory arriving in this message under cmdRef "16" is stored on the DTO
            // before the app-detail commands are built from it; each such result must hold at
            // least one item, because the first item is read.
            for (Results results : request.getSyncBody().getResultList()) {
                if (results.getCmdRef().equals("16")) {
                    windowsMdmDto.setWin32Apps(results.getItems().get(0).getData().getContent());
                }
            }
            createAppDetailsCommands(response,windowsMdmDto);
        }

        switchState(ManagementPhaseState.STATE_GET_INFORMATION, windowsMdmDto);
    }

    /**
     * Consumes the information results, then picks at most one next step: removal takes priority,
     * apply follows only when nothing is removed, and with neither the phase ends here. When
     * removal runs, the apply step happens later in handleStateDeleteoldProfile.
     */
    @ManagementStateHandlerMethod(state = ManagementPhaseState.STATE_GET_INFORMATION)
    private void handleStateGetInformation(Device device, SyncML request, SyncML response, WindowsMdmDTO windowsMdmDto){
        handleGetInformationResults(request, device,windowsMdmDto);
        // Personalization must run before the builder decides on commands, because it rewrites the
        // configurations the builder compares and sends.
        personalizeProfiles(device, windowsMdmDto);
        handleInstalledAppsResult(request,device);
        boolean deleteCommandsCreated = createRemoveProfileCommands(response, device, windowsMdmDto);
        if (deleteCommandsCreated) {
            switchState(ManagementPhaseState.STATE_DELETE_OLD_PROFILE, windowsMdmDto);
        } else {
            boolean applyCommandsCreated = createApplyProfileCommands(response, device, windowsMdmDto);
            if (applyCommandsCreated) {
                switchState(ManagementPhaseState.STATE_APPLY_CURRENT_PROFILE, windowsMdmDto);
            } else {
                switchState(ManagementPhaseState.STATE_FINISHED, windowsMdmDto);
                // With nothing to change, only the SCEP results of the single installed profile
                // are refreshed from the statuses just parsed.
                updateInstalledScepProfile(device, windowsMdmDto);
                windowsMdmDto.getWindowsMdmParams().setFinished(true);
                response.getSyncBody().setFinal(true);
            }

        }
    }

    /**
     * With a force update pending no removal is built, so the phase goes straight to apply
     * commands for the assigned profile.
     */
    protected boolean createRemoveProfileCommands(SyncML response, Device device, WindowsMdmDTO windowsMdmDto) {
        if(windowsMdmCommandBuilder.isForceUpdate(device)) {
            return false;
        } else {
            return windowsMdmCommandBuilder.createRemoveProfileCommands(response, device, windowsMdmDto);
        }
    }

    protected boolean createApplyProfileCommands(SyncML response, Device device, WindowsMdmDTO windowsMdmDto) {

        return windowsMdmCommandBuilder.createApplyProfileCommands(response, device, windowsMdmDto);
    }

    protected void createAppDetailsCommands(SyncML response, WindowsMdmDTO windowsMdmDto){
        windowsMdmCommandBuilder.createAppDetailsCommands(response,windowsMdmDto);
    }

    /**
     * Note the argument order: the builder receives the DTO before the OS version string.
     */
    protected void createWipeCommands(SyncML response, String deviceOsVersion, WindowsMdmDTO windowsMdmDto) {
        windowsMdmCommandBuilder.createWipeCommands(response, windowsMdmDto, deviceOsVersion);

    }

    protected void createUnenrollCommands(SyncML response, Device device, WindowsMdmDTO windowsMdmDto) {
        windowsMdmCommandBuilder.createUnenrollCommands(response, device, windowsMdmDto);
    }

    protected void createLockCommands(SyncML response, WindowsMdmDTO windowsMdmDto) {
        windowsMdmCommandBuilder.createLockCommands(response, windowsMdmDto);
    }

    protected void createResetLockCodeCommands(SyncML response, WindowsMdmDTO windowsMdmDto) {
        windowsMdmCommandBuilder.createResetLockCodeCommands(response, windowsMdmDto);
    }

    /**
     * The finalize flag is false for the opening information round and true for the round sent
     * after removing or applying a profile.
     */
    protected void createGetInformationCommands(SyncML response, Device device, boolean finalize, WindowsConfig tmpConfig, WindowsMdmDTO windowsMdmDto){
        windowsMdmCommandBuilder.createGetInformationCommands(response, device, finalize, windowsMdmDto, tmpConfig);
    }

    protected void createGetRemoteFindCommands(SyncML response, WindowsMdmDTO windowsMdmDto){
        windowsMdmCommandBuilder.createRemoteFindCommands(response, windowsMdmDto);
    }

    protected void createUninstallAppCommands(SyncML response, WindowsMdmDTO windowsMdmDto){
        windowsMdmCommandBuilder.createUninstallAppCommands(response, windowsMdmDto);
    }

    protected void createInstallAppCommands(SyncML response, AppRevision revisionObject, WindowsMdmDTO windowsMdmDto){
        windowsMdmCommandBuilder.createInstallAppCommands(response, windowsMdmDto, revisionObject);
    }

    /**
     * Runs after removal commands were answered. The statuses are recorded, the new revision (or
     * none) is stored as active, and either apply commands or a finalizing information round
     * follow.
     */
    @ManagementStateHandlerMethod(state = ManagementPhaseState.STATE_DELETE_OLD_PROFILE)
    private void handleStateDeleteoldProfile(Device device, SyncML request, SyncML response, WindowsMdmDTO windowsMdmDto){
        handleRemoveProfileResults(request, device, windowsMdmDto);
        // After a removal the new revision, or none if no profile is assigned, is recorded as
        // active even if nothing will be applied. Finalize then compares device nodes against that revision.
        ManagedObjectRevision revisionToApply = windowsMdmDto.getWindowsMdmParams().getProfileRevisionToApply();
        windowsMdmDto.getWindowsMdmState()
                .setActiveManagedObjectRevisionId(
                        revisionToApply == null ? null : revisionToApply.getManagedObjectRevisionId());

        // Personalized again because the parameters were rebuilt for this message and hold the
        // unpersonalized configuration loaded by checkProfilesToSetAndRemove.
        personalizeProfiles(device, windowsMdmDto);

        boolean commandsCreated = createApplyProfileCommands(response, device, windowsMdmDto);
        if (commandsCreated) {

            switchState(ManagementPhaseState.STATE_APPLY_CURRENT_PROFILE, windowsMdmDto);
        } else {
            // The revision id was just updated above, so this loads the new revision, or nothing
            // when no profile remains assigned.
            WindowsConfig tmpConfig = null;
            try {
                if (windowsMdmDto.getWindowsMdmState().getActiveManagedObjectRevisionId() != null) {
                    tmpConfig = loadWindowsConfigRevision(
                            windowsMdmDto.getWindowsMdmState().getActiveManagedObjectRevisionId(), device.getOs().getPlatform());
                }
            } catch (Exception e) {
                LOGGER.error("could not load active profile", e);
            }
            createGetInformationCommands(response, device, true, tmpConfig, windowsMdmDto);

            switchState(ManagementPhaseState.STATE_FINALIZE, windowsMdmDto);
        }
    }


    /**
     * Runs after apply commands were answered: statuses are recorded, the applied revision becomes
     * active, a SCEP renewal start date may be set, and the finalizing information round is sent.
     */
    @ManagementStateHandlerMethod(state = ManagementPhaseState.STATE_APPLY_CURRENT_PROFILE)
    private void handleStateApplyProfile(Device device, SyncML request, SyncML response, WindowsMdmDTO windowsMdmDto){

        handleApplyProfileResults(request, device, windowsMdmDto);
        // The revision to apply must be set whenever a configuration to apply is, because its id
        // is read here without a check.
        if (windowsMdmDto.getWindowsMdmParams().getWindowsConfigToApply() != null) {
            windowsMdmDto.getWindowsMdmState()
                    .setActiveManagedObjectRevisionId(
                            windowsMdmDto.getWindowsMdmParams().getProfileRevisionToApply().getManagedObjectRevisionId());
        }

        WindowsConfig tmpConfig = null;
        try {
            if (windowsMdmDto.getWindowsMdmState().getActiveManagedObjectRevisionId() != null) {
                tmpConfig = loadWindowsConfigRevision(
                        windowsMdmDto.getWindowsMdmState().getActiveManagedObjectRevisionId(), device.getOs().getPlatform());
            }
        } catch (Exception e) {
            LOGGER.error("could not load active profile", e);
        }

        //set SCEP start renewal time
        if (windowsMdmDto.getWindowsMdmParams().getWindowsConfigToApply() != null
                && windowsMdmDto.getWindowsMdmParams().getProfileRevisionToApply() != null) {

            Long profileId = windowsMdmDto.getWindowsMdmParams().getProfileRevisionToApply().getManagedObjectId();
            Long customerId = device.getDeviceGroup().getCustomer().getCustomerId();
            // Only the presence of a "ScepRenewalDuration" property on the profile matters here;
            // its value is not read. The customer id comes from the device's group.
            Optional<String> scepRenewalDuration = genericProfileDAO
                    .getPropertyValueByManagedObjectIdAndPropertyKeyAndCustomerId(profileId, "ScepRenewalDuration",
                            customerId);
            if (scepRenewalDuration.isPresent()) {

                DeviceUtils.setScepRenewalStartDate(device,profileId);
            }
        }
        // finalize is true, so the answers reach handleStateFinished, which compares the device
        // nodes with this configuration.
        createGetInformationCommands(response, device, true, tmpConfig, windowsMdmDto);

        switchState(ManagementPhaseState.STATE_FINALIZE, windowsMdmDto);
    }

    /**
     * Processes the answer to a lock, unlock, locate, uninstall or install action according to the
     * active transition type, then always ends the phase. Without an active transition nothing is
     * parsed, but the phase still finishes.
     */
    @ManagementStateHandlerMethod(state = ManagementPhaseState.STATE_DEVICE_ACTION)
    private void handleStateDeviceAction(Device device, SyncML request, SyncML response, WindowsMdmDTO windowsMdmDto){

        Transition activeTransition = windowsMdmDto.getWindowsMdmParams().getActiveTransition();

        if (activeTransition != null && activeTransition.getTransitionType() == TransitionType.lock) {
            handleLockResults(request, windowsMdmDto);
        } else if (activeTransition != null && activeTransition.getTransitionType() == TransitionType.unlock) {
            handleResetLockCodeResults(request, device, windowsMdmDto);
        } else if (activeTransition != null && activeTransition.getTransitionType() == TransitionType.locate) {
            handleRemoteFindResults(request, device, windowsMdmDto);
        } else if (activeTransition != null && activeTransition.getTransitionType() == TransitionType.uninstall_app) {
            handleUninstallAppResults(request, device, windowsMdmDto);
        } else if (activeTransition != null && activeTransition.getTransitionType() == TransitionType.install_app) {
            handleInstallAppResults(request, device, windowsMdmDto);
        }

        switchState(ManagementPhaseState.STATE_FINISHED, windowsMdmDto);
        response.getSyncBody().setFinal(true);
        windowsMdmDto.getWindowsMdmParams().setFinished(true);
    }

    /**
     * Processes wipe or unenroll answers and ends the phase. As && binds tighter than ||, unenroll
     * results are handled either for a decommission transition or for any device in the
     * decommissioned state, which covers the unenroll sent by handleStateStart without a
     * transition.
     */
    @ManagementStateHandlerMethod(state = ManagementPhaseState.STATE_DEVICE_WIPE_OR_UNENROLL)
    private void handleStateDeviceWipeorUnenroll(Device device, SyncML request,SyncML response, WindowsMdmDTO windowsMdmDto){
        Transition activeTransition = windowsMdmDto.getWindowsMdmParams().getActiveTransition();

        if (activeTransition != null && activeTransition.getTransitionType() == TransitionType.wipe) {
            handleWipeResults(request, device, windowsMdmDto);
        } else if (activeTransition != null && activeTransition.getTransitionType() == TransitionType.decommission
                || device.getManagedState() == ManagedState.decommissioned) {
            handleUnenrollResults(request, device, windowsMdmDto);
        }

        switchState(ManagementPhaseState.STATE_FINISHED, windowsMdmDto);
        response.getSyncBody().setFinal(true);
        windowsMdmDto.getWindowsMdmParams().setFinished(true);
    }

    /**
     * Handles STATE_FINALIZE: device properties and certificates are refreshed from the final
     * information answers, installed profiles are rebuilt from node comparison, and the phase
     * ends.
     */
    @ManagementStateHandlerMethod(state = ManagementPhaseState.STATE_FINALIZE)
    private void handleStateFinished(Device device, SyncML request, SyncML response, WindowsMdmDTO windowsMdmDto){
        handleFinalizeCommand(request, device, windowsMdmDto);
        updateInstalledProfiles(request, device, windowsMdmDto);

        switchState(ManagementPhaseState.STATE_FINISHED, windowsMdmDto);
        response.getSyncBody().setFinal(true);
        windowsMdmDto.getWindowsMdmParams().setFinished(true);
    }

    /**
     * Personalizes the profiles to be applied and to be removed.
     *
     * @param device
     * @param windowsMdmDto
     */
    protected void personalizeProfiles(Device device, WindowsMdmDTO windowsMdmDto) {

        // Placeholders are replaced on the XML text of the configuration, so it is serialized,
        // personalized and parsed back for the device platform.
        if (windowsMdmDto.getWindowsMdmParams().getWindowsConfigToApply() != null) {
            try {
                String tmp = WindowsConfig.toXml(windowsMdmDto.getWindowsMdmParams().getWindowsConfigToApply());

                StringBuilder data = new StringBuilder(tmp);

                Optional<String> challenge = Optional.empty();

                // A SCEP challenge is fetched only when the profile holds a CA challenge
                // placeholder. The cached state for the device is tried first; only without a
                // cached challenge is the CA asked, and the new challenge is cached only when a
                // state entry already exists.
                if(ProfilePersonalizer.containsCaChallengePlaceholder(data)){

                    Cache<Long, WindowsMdmState> cache = windowsMdmCacheContainer.getCache("windowsMdmStateCache", WindowsMdmState.class);

                    WindowsMdmState state = cache.get(device.getDeviceId());
                    if(state != null){
                        challenge = Optional.ofNullable(state.getScepChallenge());
                        if(challenge.isPresent()){
                            LOGGER.debug("Getting challenge from cache");
                        }
                    }

                    if(!challenge.isPresent()) {
                        // A null challenge from the CA becomes an empty Optional, which is what
                        // personalizeData receives in that case.
                        challenge = Optional.ofNullable(scepCaChallengeTools.retrieveCaChallenge(device.getDeviceGroup().getCustomer()));
                        LOGGER.info("retrieved SCEP challenge from CA server for device: " + device.getId());

                        if(state != null && challenge.isPresent()){
                            state.setScepChallenge(challenge.get());
                            cache.put(device.getDeviceId(),state);
                        }
                    }

                }

                profileTools.personalizeData(data, device, windowsMdmDto.getWindowsMdmParams().getActiveTransition(),challenge);

                windowsMdmDto.getWindowsMdmParams().setWindowsConfigToApply(WindowsConfig.fromXml(data.toString(), device.getOs().getPlatform()));

            } catch (Exception e) {
                // On any failure nothing is applied this session, because the builder sees no
                // configuration to apply.
                LOGGER.error(
                        "could not personalize profile to be applied, will not apply any profile changes",
                        e);
                windowsMdmDto.getWindowsMdmParams().setWindowsConfigToApply(null);
            }
        }

        if (windowsMdmDto.getWindowsMdmParams().getWindowsConfigToRemove() != null) {
            try{
                String tmp = WindowsConfig.toXml(windowsMdmDto.getWindowsMdmParams().getWindowsConfigToRemove());

                StringBuilder data = new StringBuilder(tmp);

                // A fixed challenge text is used for removal so that personalization succeeds
                // without a CA request; the removed configuration is only compared against the
                // device, not sent as a new enrollment.
                profileTools.personalizeData(data, device, windowsMdmDto.getWindowsMdmParams().getActiveTransition(), Optional.of("DEFAULT_CHALLENGE_FOR_REMOVE"));

                WindowsConfig tmpCfg = WindowsConfig.fromXml(data.toString(), device.getOs().getPlatform());

                windowsMdmDto.getWindowsMdmParams().setWindowsConfigToRemove(tmpCfg);

            } catch (Exception e) {
                // The unpersonalized configuration stays in place, so removal compares against raw
                // placeholder values.
                LOGGER.error(
                        "could not personalize profile to be removed, will compare against non-personalized profile",
                        e);
            }
        }
    }

    /**
     * Handles the results after a "getInformation" command. Mainly update the
     * ever-changing properties OS version, model and storage card status.
     *
     * @param message
     *            The incoming SyncML message.
     * @param device
     *            The associated Device.
     */
    protected void handleGetInformationResults(SyncML message, Device device, WindowsMdmDTO windowsMdmDto) {
        // Statuses and results are indexed by the command id they answer; when the same id appears
        // twice, the later entry wins in these maps.
        HashMap<String, Status> informationStatus = new HashMap<>();
        for (Status status : message.getSyncBody().getStatusList()) {
            informationStatus.put(status.getCmdRef(), status);
        }

        HashMap<String, Results> informationResults = new HashMap<>();

        // The cmdRef values are the fixed command ids of the information round, each routed to its
        // own parser as marked inline; any other id is only indexed.
        for (Results results : message.getSyncBody().getResultList()) {
            informationResults.put(results.getCmdRef(), results);

            if (results.getCmdRef().equals("4")) {
                // extract EAS account information
                extractEasAccountDataFromResult(results, windowsMdmDto);
            } else if (results.getCmdRef().equals("5")) {
                // extract SCEP account information
                extractScepDataFromResult(results, device, windowsMdmDto);
            }else if (results.getCmdRef().equals("2")) {
                // extract Certificates
                extractCertificateData(message, device, windowsMdmDto);
            } else if (results.getCmdRef().equals("15")) {
                // extract IMAP account information
                extractImapDataFromResult(results, windowsMdmDto);
            } else if (results.getCmdRef().equals("16")) {
                // extract Win32 app information
                windowsMdmDto.setWin32Apps(results.getItems().get(0).getData().getContent());
            }
        }

        // The storage card property is maintained only when isWinPhone81OrHigher is false; on
        // other versions it is removed. It defaults to "unavailable" and needs a 200 status for
        // cmdRef "3" to change.
        if (!WindowsMdmUtilities.isWinPhone81OrHigher(windowsMdmDto.getWindowsMdmParams().getOsVersion())) {
            Status status = informationStatus.get("3");

            String storageCardStatus = "unavailable";

            if (status != null) {
                if (Integer.toString(SyncMLStatusCodes.STATUS_200_OK).equals(status.getData().getContent())) {
                    Results result = informationResults.get("3");
                    List<Item> items = result.getItems();
                    for (Item item : items) {
                        if (item.getSource().getLocURI().equals("./Vendor/MSFT/Storage/Disable")) {
                            // Boolean.parseBoolean accepts only "true" in any case: "true" gives
                            // "disabled", while "1" or "false" both give "enabled".
                            Boolean currentlySdCardDisabled = Boolean.parseBoolean(item
                                    .getData().getContent());

                            if (currentlySdCardDisabled) {
                                storageCardStatus = "disabled";
                            } else {
                                storageCardStatus = "enabled";
                            }
                        }
                    }
                }
            }
            device.setProperty("Storage card status", storageCardStatus, DevicePropertyType.device);
        } else {
            device.removeProperty("Storage card status");
        }

        // replace AET, if needed
        if (windowsMdmDto.getWindowsMdmParams().getAet() != null && OsPlatform.windowsdesktop != device.getOs().getPlatform()) {
            // Replacement of the AET is judged from the status of cmdRef "6"; on 200 the expiry of
            // the token's enterprise certificate is stored as epoch milliseconds.
            Status statusAet = informationStatus.get("6");

            if (statusAet != null && Integer.toString(SyncMLStatusCodes.STATUS_200_OK).equals(statusAet.getData().getContent())) {
                LOGGER.debug("successfully replaced old AET, storing valid until timestamp in device \""
                        + device + "\"");
                device.setProperty(
                        "WP AET Expiry",
                        String.valueOf(windowsMdmDto.getWindowsMdmParams().getAet().getEnterpriseCertificateInfo().getValidTo()
                                .getTime()), DevicePropertyType.server);
            } else {
                LOGGER.warn("could not replace AET for device \"" + device + "\", status is "
                        + statusAet);
            }
        }

        // replace PushPFN, if needed (do such via "getInformation" command to
        // reduce single management traffic)
        String currentPFN = device.getPropertyValue("Push PFN");
        // The push PFN is only treated as replaced when the stored value differs from the
        // configured one, and is then confirmed by a 200 status for cmdRef "7"; the new value and
        // the time of the update are stored together.
        if (currentPFN == null || !currentPFN.equals(mdmSystemConfiguration.getCoreWinPhonePushPFN())) {
            Status status = informationStatus.get("7");

            if (status != null && Integer.toString(SyncMLStatusCodes.STATUS_200_OK).equals(status.getData().getContent())) {
                LOGGER.debug("successfully replaced old PushPFN, storing it in device \"" + device
                        + "\"");
                device.setProperty("Push PFN",
                        String.valueOf(mdmSystemConfiguration.getCoreWinPhonePushPFN()),
                        DevicePropertyType.server);
                device.setProperty("Push PFN update date",
                        String.valueOf(System.currentTimeMillis()),
                        DevicePropertyType.server);
            } else {
                LOGGER.warn("could not replace Push PFN for device \"" + device + "\", status is "
                        + status);
            }
        }

        // Must run before updateModelName and updateDeviceOs, which read the "OEM", "Model number"
        // and version properties written here.
        new DeviceInformationHandler().updateDevicePropertiesFromResponse(message, device);

        updateModelName(device);

        if (device.getOs().isWinPhonePlatform()) {
            updateDeviceOs(device,device.getPropertyValue("WinPhoneVersion"));
        } else if (device.getOs().isWinDesktopPlatform()) {
            updateDeviceOs(device,device.getPropertyValue("WinDesktopVersion"));
        }

        // extract installed certificates
        extractCertificateData(message, device, windowsMdmDto);

        // A sync transition is complete as soon as the information answers have been processed.
        Transition activeTransition = windowsMdmDto.getWindowsMdmParams().getActiveTransition();

        if (activeTransition != null && activeTransition.getTransitionType() == TransitionType.sync) {
            updateTransition(activeTransition.getTransitionId(), TransitionState.STATE_RESULT_SUCCESSFUL, TransitionErrorCodes.NO_ERROR);
        }

    }

    /**
     * Builds one list of installed apps from the inventory results: cmdRef "16" for Win32
     * programs, and "17", "18" and "19" for slash-separated app strings marked "nonstore", "store"
     * and "system". The whole list, even when empty, is then passed to synchronizeInstalledApps.
     */
    protected void handleInstalledAppsResult(SyncML message, Device device){

        List<InstalledApp> installedApps = new ArrayList<>();

        for (Results results : message.getSyncBody().getResultList()) {
            if(results.getCmdRef().equals("16")){
                handleResultForWin32Apps(installedApps, results.getItems());
            } else if (results.getCmdRef().equals("17")) {
                String installedNonStoreApplications = results.getItems().get(0).getData().getContent();

                if (!StringUtils.isEmpty(installedNonStoreApplications)) {
                    // The content is one string of app identifiers separated by slashes, for
                    // example "Foo.Bar_1.2_x64/Baz_3.0_neutral" yields two apps.
                    String[] apps = installedNonStoreApplications.split("/");

                    for (String appString : apps) {
                        installedApps.add(createInstalledAppForAppStore(appString,"nonstore"));
                    }
                }
            } else if (results.getCmdRef().equals("18")) {
                String installedNonStoreApplications = results.getItems().get(0).getData().getContent();

                if (!StringUtils.isEmpty(installedNonStoreApplications)) {
                    String[] apps = installedNonStoreApplications.split("/");

                    for (String appString : apps) {
                        installedApps.add(createInstalledAppForAppStore(appString,"store"));
                    }
                }
            } else if (results.getCmdRef().equals("19")) {
                String installedNonStoreApplications = results.getItems().get(0).getData().getContent();

                if (!StringUtils.isEmpty(installedNonStoreApplications)) {
                    String[] apps = installedNonStoreApplications.split("/");

                    for (String appString : apps) {
                        installedApps.add(createInstalledAppForAppStore(appString,"system"));
                    }
                }
            }
        }

        DeviceSyncTools.synchronizeInstalledApps(device, installedApps);
    }

    /**
     * Handle the commandReference "16" for Win32 apps. Note that
     * information can be spread across three fields: name, version and id.
     */
    private void handleResultForWin32Apps(List<InstalledApp> installedApps, List<Item> items){

        if(CollectionUtils.isEmpty(items)){
            return;
        }

        // Name, version and product-code nodes of one program arrive as separate items, so entries
        // are merged by the captured program id regardless of item order; items not matching any
        // of the three patterns are ignored.
        Map<String,InstalledApp> tmpMap = new HashMap<>();

        Pattern namePattern = Pattern.compile("./Vendor/MSFT/Win32AppInventory/Win32InstalledProgram" + REGEX_FOR_ID + "/Name");
        Pattern versionPattern = Pattern.compile("./Vendor/MSFT/Win32AppInventory/Win32InstalledProgram" + REGEX_FOR_ID + "/Version");
        Pattern productIdPattern = Pattern.compile("./Vendor/MSFT/Win32AppInventory/Win32InstalledProgram" + REGEX_FOR_ID + "/MsiProductCode");

        for(Item item : items){
            String locUri = item.getSource().getLocURI();

            Matcher nameMatcher = namePattern.matcher(locUri);
            Matcher versionMatcher = versionPattern.matcher(locUri);
            Matcher productIdMatcher = productIdPattern.matcher(locUri);

            // For example "./Vendor/MSFT/Win32AppInventory/Win32InstalledProgram/prog-1/Name"
            // matches with id "prog-1", and its content becomes the name of that entry.
            if(nameMatcher.matches()){
                String id = nameMatcher.group(1);

                if(tmpMap.get(id) != null){
                    tmpMap.get(id).setName(item.getData().getContent());
                } else {
                    InstalledApp app = new InstalledApp();
                    app.setName(item.getData().getContent());
                    app.setStatus("win32");
                    tmpMap.put(id,app);
                }
            } else if (versionMatcher.matches()){
                String id = versionMatcher.group(1);

                if(tmpMap.get(id) != null){
                    tmpMap.get(id).setVersion(item.getData().getContent());
                } else {
                    InstalledApp app = new InstalledApp();
                    app.setVersion(item.getData().getContent());
                    app.setStatus("win32");
                    tmpMap.put(id,app);
                }
            }else if (productIdMatcher.matches()) {
                // The product code without braces becomes the identifier and makes the app
                // removable; with no usable code the program id is used and the app is marked not
                // removable.
                String productId = removeBracesFromProductId(item.getData().getContent());
                String id = productIdMatcher.group(1);

                if (tmpMap.get(id) != null) {
                    tmpMap.get(id).setIdentifier(StringUtils.isEmpty(productId) ? id : productId);
                    tmpMap.get(id).setManagementFlags(StringUtils.isEmpty(productId) ?
                            InstalledApp.INSTALLED_APP_MANAGEMENT_FLAG_NOT_REMOVABLE :
                            InstalledApp.INSTALLED_APP_MANAGEMENT_FLAG_REMOVABLE);
                }else {
                    InstalledApp app = new InstalledApp();
                    app.setIdentifier(StringUtils.isEmpty(productId) ? id : productId);
                    app.setManagementFlags(StringUtils.isEmpty(productId) ?
                            InstalledApp.INSTALLED_APP_MANAGEMENT_FLAG_NOT_REMOVABLE :
                            InstalledApp.INSTALLED_APP_MANAGEMENT_FLAG_REMOVABLE);
                    app.setStatus("win32");
                    tmpMap.put(id, app);
                }
            }
        }

        // Entries are added in HashMap order, so the order in the list is not stable between
        // calls.
        for (Map.Entry<String, InstalledApp> entry : tmpMap.entrySet()) {
            installedApps.add(entry.getValue());
        }
    }


    /**
     * this method removes the curly braces from the product Id.
     *
     */
    protected String removeBracesFromProductId(String content) {
        // Drops the first and last characters, for example "{ABC-1}" becomes "ABC-1" and "{}"
        // becomes an empty string. A single character makes substring throw, which yields null, as
        // does null or empty input.
        if (!StringUtils.isEmpty(content)) {
            try {
                return content.substring(1, content.length() - 1);
            }catch (Exception e) {
                // malformed ProductId. This id would be an id of app, which can not be removed
                LOGGER.debug("ProductId of the installed app is malformed "+content,e);
                return null;
            }
        }else {
            return null;
        }
    }


    private InstalledApp createInstalledAppForAppStore( String appString, String type){
        // The name is the text before the first underscore, for example "Foo.Bar_1.2_x64" is named
        // "Foo.Bar" while the full string stays the identifier. Only the "store" type is flagged
        // removable.
        String name = appString;
        if(name.contains("_")){
            name = appString.split("_")[0];
        }

        InstalledApp app = new InstalledApp();
        app.setIdentifier(appString);
        app.setName(name);
        app.setStatus(type);
        if("store".equals(type)){
            app.setManagementFlags(InstalledApp.INSTALLED_APP_MANAGEMENT_FLAG_REMOVABLE);
        }
        return app;
    }

    /**
     * Copies each status code onto the sent command with the same id. A 200 answer to the passcode
     * command, whose id is kept in a device property, marks a passcode as present and drops that
     * property; when the property is missing, no status matches it.
     */
    protected void handleApplyProfileResults(SyncML message, Device device, WindowsMdmDTO windowsMdmDto) {

        String installPasscodeCommandIdString = device
                .getPropertyValue("Install passcode sequence command id");

        List<Status> statusList = message.getSyncBody().getStatusList();


        for (Status status : statusList) {

            OmaDmCommand omaDmCommand = windowsMdmDto.getWindowsMdmState().getCommandMap()
                    .get(status.getCmdRef());
            if (omaDmCommand != null) {
                Data data = status.getData();
                if (data != null) {
                    omaDmCommand.setResult(status.getData().getContent());
                }
            }
            if (status.getCmdRef().equals(installPasscodeCommandIdString)) {
                Data data = status.getData();
                if (data != null && Integer.toString(SyncMLStatusCodes.STATUS_200_OK).equals(data.getContent())) {
                    device.setProperty("PasscodePresent", "1", DevicePropertyType.device);
                    device.removeProperty("Install passcode sequence command id");
                }
            }
        }

    }

    /**
     * Stores the statuses and results of the removal round that the builder's apply step reads:
     * cmdRef "4" for EAS accounts, "3" for restrictions and "15" for IMAP accounts. A 200 answer
     * to the passcode removal command records that no passcode is present.
     */
    protected void handleRemoveProfileResults(SyncML message, Device device, WindowsMdmDTO windowsMdmDto) {

        String removePasscodeCommandIdString = device
                .getPropertyValue("Remove passcode sequence command id");

        List<Status> statusList = message.getSyncBody().getStatusList();

        for (Status status : statusList) {

            // These ids are checked before the passcode command id, so a passcode command sharing
            // one of them would be treated as that category instead.
            if (status.getCmdRef().equals("4")) {

                windowsMdmDto.getWindowsMdmParams().setStatusForEasAccounts(status);
            } else if (status.getCmdRef().equals("3")) {
                windowsMdmDto.getWindowsMdmParams().setStatusForRestrictions(status);
            } else if (status.getCmdRef().equals("15")) {

                windowsMdmDto.getWindowsMdmParams().setStatusForImapAccounts(status);
            } else if (status.getCmdRef().equals(removePasscodeCommandIdString)) {
                Data data = status.getData();

                if (data != null && Integer.toString(SyncMLStatusCodes.STATUS_200_OK).equals(data.getContent())) {
                    device.setProperty("PasscodePresent", "0", DevicePropertyType.device);
                    device.removeProperty("Remove passcode sequence command id");
                }
            }
            OmaDmCommand omaDmCommand = windowsMdmDto.getWindowsMdmState().getCommandMap()
                    .get(status.getCmdRef());
            if (omaDmCommand != null) {
                Data data = status.getData();
                if (data != null) {
                    omaDmCommand.setResult(status.getData().getContent());
                }
            }
        }

        // Account data is parsed again from the removal round so the sets on the parameters
        // reflect accounts still on the device.
        List<Results> resultList = message.getSyncBody().getResultList();

        for (Results results : resultList) {

            if (results.getCmdRef().equals("4")) {

                windowsMdmDto.getWindowsMdmParams().setResultItemsForEasAccounts(results.getItems());

                extractEasAccountDataFromResult(results, windowsMdmDto);
            } else if (results.getCmdRef().equals("5")) {

                extractScepDataFromResult(results, device, windowsMdmDto);
            } else if (results.getCmdRef().equals("3")) {

                windowsMdmDto.getWindowsMdmParams().setResultItemsForRestrictions(results.getItems());
            } else if (results.getCmdRef().equals("15")) {

                windowsMdmDto.getWindowsMdmParams().setResultItemsForImapAccounts(results.getItems());

                extractImapDataFromResult(results, windowsMdmDto);
            }

        }
    }

    /**
     * Success requires a 200 answer to a command carrying the Lock node; a 405 answer to it fails
     * the transition with the no-passcode error code, and any other outcome, including no answer,
     * fails it with NO_ERROR. Success wins if both appear. The active transition must be set, as
     * it is dereferenced.
     */
    protected void handleLockResults(SyncML message, WindowsMdmDTO windowsMdmDto) {

        boolean successful = false;
        boolean noPasscode = false;

        List<Status> statusList = message.getSyncBody().getStatusList();

        for (Status status : statusList) {

            OmaDmCommand omaDmCommand = windowsMdmDto.getWindowsMdmState().getCommandMap()
                    .get(status.getCmdRef());
            if (omaDmCommand != null) {
                Data data = status.getData();
                if (data != null) {
                    omaDmCommand.setResult(status.getData().getContent());
                }
                for (OmaDmCommandParameter param : omaDmCommand.getParameter()) {
                    if (param.getNode().equals("./Vendor/MSFT/RemoteLock/Lock")) {
                        if (omaDmCommand.getResult().equals(String.valueOf(SyncMLStatusCodes.STATUS_200_OK))) {
                            successful = true;
                        } else if (omaDmCommand.getResult().equals(String.valueOf(SyncMLStatusCodes.STATUS_405_COMMAND_NOT_ALLOWED))) {

                            noPasscode = true;
                        }
                    }
                }
            }
        }
        Transition activeTransition = windowsMdmDto.getWindowsMdmParams().getActiveTransition();
        if (successful) {
            updateTransition(activeTransition.getTransitionId(), TransitionState.STATE_RESULT_SUCCESSFUL, TransitionErrorCodes.NO_ERROR);
        } else if (noPasscode) {
            updateTransition(activeTransition.getTransitionId(), TransitionState.STATE_COMPLETELY_FAILED, TransitionErrorCodes.ERROR_NO_PASSCODE_SET);
        } else {
            updateTransition(activeTransition.getTransitionId(), TransitionState.STATE_COMPLETELY_FAILED, TransitionErrorCodes.NO_ERROR);
        }
    }

    /**
     * The transition succeeds on a 200 answer to the LockAndResetPIN command. A new PIN value
     * found in any result is stored on the device whether or not that status was seen, and on
     * success it is also stored on the transition under "unlockPasscode".
     */
    protected void handleResetLockCodeResults(SyncML message, Device device, WindowsMdmDTO windowsMdmDto) {
        boolean successful = false;
        List<Status> statusList = message.getSyncBody().getStatusList();
        for (Status status : statusList) {

            OmaDmCommand omaDmCommand = windowsMdmDto.getWindowsMdmState().getCommandMap()
                    .get(status.getCmdRef());
            if (omaDmCommand != null) {
                Data data = status.getData();
                if (data != null) {
                    omaDmCommand.setResult(status.getData().getContent());
                }
                for (OmaDmCommandParameter param : omaDmCommand.getParameter()) {
                    if (param.getNode().equals("./Vendor/MSFT/RemoteLock/LockAndResetPIN")) {
                        if (omaDmCommand.getResult().equals(String.valueOf(SyncMLStatusCodes.STATUS_200_OK))) {
                            successful = true;
                        }
                    }
                }
            }
        }

        String newLockCode = null;

        List<Results> resultList = message.getSyncBody().getResultList();
        for (Results results : resultList) {
            List<Item> items = results.getItems();
            for (Item item : items) {
                if (item.getSource().getLocURI().equals("./Vendor/MSFT/RemoteLock/NewPINValue")) {
                    LOGGER.debug("received new lock code for device \"" + device + "\"");
                    // The reset time is formatted in the server's default time zone.
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    newLockCode = item.getData().getContent();
                    device.setProperty("Passcode reset to", newLockCode,
                            DevicePropertyType.device);
                    device.setProperty("Passcode reset at", sdf.format(new Date()),
                            DevicePropertyType.device);
                }
            }
        }
        if (successful) {
            updateTransition(windowsMdmDto.getWindowsMdmParams().getActiveTransition()
                    .getTransitionId(), TransitionState.STATE_RESULT_SUCCESSFUL, TransitionErrorCodes.NO_ERROR);

            // store the new passcode in the context of the transition
            if (newLockCode != null) {
                Transition tmp = em.find(Transition.class, windowsMdmDto.getWindowsMdmParams()
                        .getActiveTransition().getTransitionId());
                tmp.setProperty("unlockPasscode", newLockCode);
            }
        } else {
            updateTransition(windowsMdmDto.getWindowsMdmParams().getActiveTransition()
                    .getTransitionId(), TransitionState.STATE_COMPLETELY_FAILED, TransitionErrorCodes.NO_ERROR);
        }
    }

    /**
     * A 200 or 202 answer to either wipe node completes the transition, fires an unenroll event
     * and resets all device data with the wiped state; otherwise the transition fails.
     */
    protected void handleWipeResults(SyncML message, Device device, WindowsMdmDTO windowsMdmDto) {

        boolean successful = false;
        List<Status> statusList = message.getSyncBody().getStatusList();

        for (Status status : statusList) {

            OmaDmCommand omaDmCommand = windowsMdmDto.getWindowsMdmState().getCommandMap()
                    .get(status.getCmdRef());
            if (omaDmCommand != null) {
                Data data = status.getData();
                if (data != null) {
                    omaDmCommand.setResult(status.getData().getContent());
                }
                for (OmaDmCommandParameter param : omaDmCommand.getParameter()) {
                    if (param.getNode().equals("./Vendor/MSFT/RemoteWipe/doWipe")
                            || param.getNode().equals("./Vendor/MSFT/RemoteWipe/doWipeProtected")) {
                        if (omaDmCommand.getResult().equals(String.valueOf(SyncMLStatusCodes.STATUS_200_OK))
                                || omaDmCommand.getResult().equals(String.valueOf(SyncMLStatusCodes.STATUS_202_ACCEPTED_FOR_PROCESSING))) {
                            successful = true;
                        }
                    }
                }
            }
        }
        if (successful) {
            updateTransition(windowsMdmDto.getWindowsMdmParams().getActiveTransition()
                    .getTransitionId(), TransitionState.STATE_RESULT_SUCCESSFUL, TransitionErrorCodes.NO_ERROR);
            eventDataEvents
                    .fire(EventGenerator.generateUnenrollEventData(device, "mdm_agent"));
            DeviceUtils.resetAllDeviceData(device, ManagedState.wiped);
        } else {
            updateTransition(windowsMdmDto.getWindowsMdmParams().getActiveTransition()
                    .getTransitionId(), TransitionState.STATE_COMPLETELY_FAILED, TransitionErrorCodes.NO_ERROR);
        }
    }

    /**
     * A 200 or 202 answer to the unenroll node fires an unenroll event and resets the device to
     * decommissioned. The transition may be null when the unenroll came from the decommissioned
     * state alone, in which case only the device is reset.
     */
    protected void handleUnenrollResults(SyncML message, Device device, WindowsMdmDTO windowsMdmDto) {

        boolean successful = false;
        List<Status> statusList = message.getSyncBody().getStatusList();

        for (Status status : statusList) {

            OmaDmCommand omaDmCommand = windowsMdmDto.getWindowsMdmState().getCommandMap()
                    .get(status.getCmdRef());
            if (omaDmCommand != null) {
                Data data = status.getData();
                if (data != null) {
                    omaDmCommand.setResult(status.getData().getContent());
                }
                for (OmaDmCommandParameter param : omaDmCommand.getParameter()) {
                    if (param.getNode().equals("./Vendor/MSFT/DMClient/Unenroll")) {
                        if (omaDmCommand.getResult().equals(String.valueOf(SyncMLStatusCodes.STATUS_200_OK))
                                || omaDmCommand.getResult().equals(String.valueOf(SyncMLStatusCodes.STATUS_202_ACCEPTED_FOR_PROCESSING))) {
                            successful = true;
                        }
                    }
                }
            }
        }
        if (successful) {


            if (windowsMdmDto.getWindowsMdmParams().getActiveTransition() != null) {
                updateTransition(windowsMdmDto.getWindowsMdmParams().getActiveTransition()
                        .getTransitionId(), TransitionState.STATE_RESULT_SUCCESSFUL, TransitionErrorCodes.NO_ERROR);
            }
            LOGGER.debug("handleUnenrollResults coming from ManagementPhaseHandler -> successful");

            eventDataEvents.fire(EventGenerator.generateUnenrollEventData(device, "mdm_agent"));
            DeviceUtils.resetAllDeviceData(device, ManagedState.decommissioned);


        } else if (windowsMdmDto.getWindowsMdmParams().getActiveTransition() != null) {
            updateTransition(windowsMdmDto.getWindowsMdmParams().getActiveTransition()
                    .getTransitionId(), TransitionState.STATE_COMPLETELY_FAILED, TransitionErrorCodes.NO_ERROR);
        }
    }

    /**
     * The transition succeeds on a 200 or 202 answer to the Location node. Coordinates are then
     * read from results 9 (latitude), 10 (longitude), 12 (accuracy) and 14 (age) and stored only
     * when valid. On failure a 425 status selects the permission-denied error code, any other the
     * generic localization error.
     */
    protected void handleRemoteFindResults(SyncML message, Device device, WindowsMdmDTO windowsMdmDto) {
        boolean successful = false;
        List<Status> statusList = message.getSyncBody().getStatusList();
        String commandResult = null;

        for (Status status : statusList) {

            OmaDmCommand omaDmCommand = windowsMdmDto.getWindowsMdmState().getCommandMap()
                    .get(status.getCmdRef());
            if (omaDmCommand != null) {
                Data data = status.getData();
                if (data != null) {
                    omaDmCommand.setResult(status.getData().getContent());
                }
                for (OmaDmCommandParameter param : omaDmCommand.getParameter()) {
                    if (param.getNode().equals("./Vendor/MSFT/RemoteFind/Location")) {
                        if (omaDmCommand.getResult().equals(String.valueOf(SyncMLStatusCodes.STATUS_200_OK))
                                || omaDmCommand.getResult().equals(String.valueOf(SyncMLStatusCodes.STATUS_202_ACCEPTED_FOR_PROCESSING))) {
                            successful = true;
                        }

                        commandResult = omaDmCommand.getResult();
                    }
                }
            }
        }
        if (successful) {
            updateTransition(windowsMdmDto.getWindowsMdmParams().getActiveTransition().getTransitionId(), TransitionState.STATE_RESULT_SUCCESSFUL, TransitionErrorCodes.NO_ERROR);

            String latitude = "";
            String longitude = "";
            String accuracy = "";
            List<Results> resultList = message.getSyncBody().getResultList();
            for (Results results : resultList) {

                if (results.getCmdRef().equals("9")) {
                    latitude = results.getItems().get(0).getData().getContent();
                }
                if (results.getCmdRef().equals("10")) {
                    longitude = results.getItems().get(0).getData().getContent();
                }
                if (results.getCmdRef().equals("11")) {
                    // altitude is ignored
                }
                if (results.getCmdRef().equals("12")) {
                    accuracy = results.getItems().get(0).getData().getContent();
                }
                if (results.getCmdRef().equals("13")) {
                    // altitude accuracy is ignored
                }
                if (results.getCmdRef().equals("14")) {
                    // The age arrives in units of 100 nanoseconds: 50000000 becomes 5000000000 ns,
                    // which is 5000 ms.
                    Long age = Long.parseLong(results.getItems().get(0).getData().getContent());
                    // age is stored in 100 nanoseconds
                    age = TimeUnit.NANOSECONDS.toMillis(age * 100L);
                    device.setProperty("locationAge", String.valueOf(age),
                            DevicePropertyType.device);
                }
            }

            // For example "48.1", "11.5" and "20" are stored as "48.1,11.5(+-20m)" together with
            // the sync time.
            if (isLocationValid(latitude, longitude, accuracy)) { //otherwise don't save the result
                device.setProperty("location", latitude + "," + longitude + "(+-" + accuracy + "m)",
                        DevicePropertyType.device);
                device.setProperty("locationSyncDate", String.valueOf(System.currentTimeMillis()),
                        DevicePropertyType.device);
            }

        } else {
            LOGGER.info("Could not localize device (id=" + device.getId() + "). Command result is: "
                    + commandResult);

            if (String.valueOf(SyncMLStatusCodes.STATUS_425_PERMISSION_DENIED).equals(commandResult)) {
                updateTransition(windowsMdmDto.getWindowsMdmParams().getActiveTransition()
                        .getTransitionId(), TransitionState.STATE_COMPLETELY_FAILED, TransitionErrorCodes.ERROR_LOCALIZATION_PERMISSION_DENIED);
            } else {
                updateTransition(windowsMdmDto.getWindowsMdmParams().getActiveTransition()
                        .getTransitionId(), TransitionState.STATE_COMPLETELY_FAILED, TransitionErrorCodes.ERROR_LOCALIZATION_FAILED);
            }
        }
    }

    /**
     * checks if location should be treated as valid (no empty coordinates and no negative or missing accuracy)
     */
    boolean isLocationValid(String latitude, String longitude, String accuracy) {

        // An accuracy that does not parse stays at -1 and fails the check: ("48.1", "11.5", "20")
        // is valid, while ("48.1", "11.5", "") or ("", "11.5", "20") are not.
        int accuracyNumber = -1;
        try {
            accuracyNumber = Integer.parseInt(accuracy);
        } catch (NumberFormatException e) {
            LOGGER.debug("requested accuracy is not a number");

        }

        return !StringUtils.isAnyEmpty(latitude, longitude) && accuracyNumber >= 0;
    }

    /**
     * Only the first status for cmdRef "20" counts; 200 or 404 count as success. On success only
     * apps whose transition property "appType" is "win32" are marked successful here; other app
     * types keep their current transition state. Any other result fails the transition.
     */
    protected void handleUninstallAppResults(SyncML message, Device device, WindowsMdmDTO windowsMdmDto) {
        boolean successful = false;
        String commandResultStatus = "unknown";
        List<Status> statusList = message.getSyncBody().getStatusList();

        for (Status status : statusList) {
            if (status.getCmdRef().equals("20")) {
                commandResultStatus = status.getData().getContent();
                if(String.valueOf(SyncMLStatusCodes.STATUS_200_OK).equals(commandResultStatus) || String.valueOf(SyncMLStatusCodes.STATUS_404_NOT_FOUND).equals(commandResultStatus)){
                    successful = true;
                }
                break;
            }
        }

        if(successful){
            String appStatus = windowsMdmDto.getWindowsMdmParams()
                    .getActiveTransition().getPropertyValue("appType");

            if("win32".equals(appStatus)){
                updateTransition(windowsMdmDto.getWindowsMdmParams().getActiveTransition().getTransitionId(),TransitionState.STATE_RESULT_SUCCESSFUL,TransitionErrorCodes.NO_ERROR);
            }

        } else {
            LOGGER.error("Could not uninstall app on device (id=" + device.getId() + "). "
                            + "Command result is: " + commandResultStatus);

            updateTransition(windowsMdmDto.getWindowsMdmParams().getActiveTransition().getTransitionId(), TransitionState.STATE_COMPLETELY_FAILED, TransitionErrorCodes.ERROR_GENERAL);
        }
    }

    /**
     * Only the first status for cmdRef "21" counts, and only 200 is success. A successful install
     * completes the transition here only for app store links; other app types keep the waiting
     * state set in handleStateStart. Any other result fails the transition.
     */
    protected void handleInstallAppResults(SyncML message, Device device, WindowsMdmDTO windowsMdmDto) {
        boolean successful = false;
        String commandResultStatus = "unknown";
        List<Status> statusList = message.getSyncBody().getStatusList();

        for (Status status : statusList) {
            if (status.getCmdRef().equals("21")) {
                commandResultStatus = status.getData().getContent();
                if(String.valueOf(SyncMLStatusCodes.STATUS_200_OK).equals(commandResultStatus)){
                    successful = true;
                }
                break;
            }
        }

        Transition transition = windowsMdmDto.getWindowsMdmParams().getActiveTransition();
        if(successful && transition != null && transition.getTransitionType() == TransitionType.install_app){
            AppRevision revisionObject = em.find(AppRevision.class, transition.getManagedObjectRevision().getManagedObjectRevisionId());

            if(AppType.windesktopAppStoreLink.equals(revisionObject.getAppType())){
                // app store links are set to success as soon as the install command succeeded
                updateTransition(transition.getTransitionId(),TransitionState.STATE_RESULT_SUCCESSFUL,TransitionErrorCodes.NO_ERROR);
            }
        }

        if (!successful) {
            LOGGER.info("Could not install app on device (id=" + device.getId() + ")."
                    + " Command exec result is: " + commandResultStatus);

            updateTransition(windowsMdmDto.getWindowsMdmParams().getActiveTransition().getTransitionId(), TransitionState.STATE_COMPLETELY_FAILED, TransitionErrorCodes.ERROR_GENERAL);
        }
    }


    /**
     * Desktop devices always get "manufacturer model" with blanks replaced by empty strings, so
     * two blanks give a single space. Other platforms need both values; a manufacturer matched
     * case-insensitively has model numbers like "RM-1234_eu" cut to "RM-1234" before both are
     * stored as server properties and the model name is updated.
     */
    private void updateModelName(Device device) {
        LOGGER.debug("updateModelName()");

        String manufacturer = device.getPropertyValue("OEM");
        String model = device.getPropertyValue("Model number");

        if (OsPlatform.windowsdesktop.equals(device.getOs().getPlatform())) {
            manufacturer = StringUtils.isBlank(manufacturer) ? "" : manufacturer;
            model = StringUtils.isBlank(model) ? "" : model;
            device.setModelName(manufacturer + " " + model);
            return;
        }

        if( StringUtils.isAnyEmpty(manufacturer, model) ){
            return;
        }

        if ("nokia".equalsIgnoreCase(manufacturer)) {
            if (model.startsWith("RM-")) {
                String modelPattern = "(?<simplified>RM-[0-9]+).*";
                Pattern pattern = Pattern.compile(modelPattern);
                Matcher matcher = pattern.matcher(model);

                if (matcher.matches()) {
                    model = matcher.group("simplified");
                }
            }
        }

        // Save model number and manufacturer to device, lowercase manufacturer before putting to db
        device.setProperty("ModelMapperModel", model, DevicePropertyType.server);
        device.setProperty("ModelMapperManufacturer", manufacturer.toLowerCase(),
                DevicePropertyType.server);

        deviceInformationUpdateDAO.updateModelName(device, manufacturer, model);
    }

    /**
     * Phone platforms get "Windows Mobile", or "Windows Phone" for versions starting with "8.";
     * desktop and any other platform get "Windows". The version must not be null on phone
     * platforms, since startsWith is called on it.
     */
    private void updateDeviceOs(Device device, String version) {
        LOGGER.debug("updateDeviceOs()");
        String osPrefix = "Windows";
        if (device.getOs().isWinPhonePlatform()) {
            osPrefix = "Windows Mobile";
            if (version.startsWith("8.")) {
                osPrefix = "Windows Phone";
            }
        }
        if(device.getOs().isWinDesktopPlatform()){
            osPrefix = "Windows";
        }

        // set the device OS properties
        deviceInformationUpdateDAO.updateDeviceOs(device, version, osPrefix);
    }

    /**
     * A null id is ignored. Otherwise the transition must exist; its state and error code are
     * stored with "system" as the actor, then the state handler runs follow-up work for it.
     */
    void updateTransition(Long id, Integer state, Integer errorCode) {
        if (id == null) {
            return;
        }

        Transition tmp = em.find(Transition.class, id);

        LOGGER.debug("updating transition \"" + tmp + "\" to state \"" + state + "\" and errorCode \""
                + errorCode + "\"");
        tmp.updateTransitionState(state, errorCode, "system", transitionPerformanceEvents);
        LOGGER.debug("updateTransition coming from ManagementPhaseHandler calling handleTransitionState");
        transitionStateHandler.handleTransitionState(tmp);
    }

    /**
     * Rebuilds both the hash-to-node map on the parameters and the installed certificate set from
     * the cmdRef "2" result. Without that result the map is empty and an empty set is still
     * synchronized.
     */
    private void extractCertificateData(SyncML message, Device device, WindowsMdmDTO windowsMdmDto) {

        windowsMdmDto.getWindowsMdmParams().setCertificateHashToNode(new HashMap<>());

        List<Results> results = message.getSyncBody().getResultList();
        Results certResult = null;
        for (Results result : results) {
            if (result.getCmdRef().equals("2")) {
                certResult = result;
                break;
            }
        }

        // parse the certificates
        // e.g.
        // "./Vendor/MSFT/CertificateStore/My/User/A8CE4C0BF8E5EEC56693D8402CE1CFFFAC77DC52/EncodedCertificate"

        Set<InstalledCertificate> parsedCerts = new HashSet<>();

        if (certResult != null) {

            List<Item> items = certResult.getItems();

            for (final Item item : items) {
                // strip prefix ...
                String locUri = item.getSource().getLocURI().replace("./Vendor/MSFT/CertificateStore",
                        "");
                // For example "./Vendor/MSFT/CertificateStore/My/User/ABC123/EncodedCertificate"
                // becomes "User/ABC123/EncodedCertificate": three parts, so its data is parsed,
                // while "User/ABC123" has two parts and maps the hash "ABC123" to its node.
                locUri = locUri.replace("My/User", "User");
                if (locUri.startsWith("/")) {
                    locUri = locUri.substring(1);
                }
                if (locUri.length() == 0) {
                    continue;
                }

                String[] parts = locUri.split("/");
                if (parts.length == 2) {
                    // certificate node, mapped by its hash
                    windowsMdmDto.getWindowsMdmParams().getCertificateHashToNode()
                            .put(parts[1], item.getSource().getLocURI());
                } else if (parts.length == 3) {
                    // x509 certificate data
                    String certProperty = parts[2];

                    if ("EncodedCertificate".equals(certProperty)) {
                        String content = item.getData().getContent();
                        try {
                            byte[] certData = Base64.decodeBase64(content);
                            X509Certificate x509 = (X509Certificate) CertTools
                                    .getCertFromByteArray(certData);

                            InstalledCertificate installedCert = new InstalledCertificate();
                            // The fingerprint is the SHA-256 hex of the DER encoding, so the same
                            // certificate read from any node yields the same value.
                            installedCert.setFingerprint(DigestUtils.sha256Hex(x509.getEncoded()));
                            installedCert.setSubjectDN(x509.getSubjectX500Principal().toString());
                            installedCert.setIssuerDN(x509.getIssuerX500Principal().toString());
                            installedCert.setValidFrom(x509.getNotBefore());
                            installedCert.setValidTo(x509.getNotAfter());
                            installedCert.setX509Data(Base64.encodeBase64String(x509.getEncoded()));
                            installedCert.setCommonName(CertTools.getSubjectCommonName(x509));
                            // Any certificate not judged an identity certificate is recorded as
                            // root.
                            if(CertTools.isIdentityCertificate(x509)){
                                installedCert.setCertificateType(CertificateType.identity);
                            } else {
                                installedCert.setCertificateType(CertificateType.root);
                            }

                            parsedCerts.add(installedCert);

                        } catch (Exception e) {
                            // An unparsable certificate is skipped with a warning; the remaining
                            // ones are still synchronized.
                            LOGGER.warn("could not parse certificate data \"" + content
                                    + "\" for device \"" + device + "\" reason: " + e.getMessage());
                        }
                    }

                }
            }
        }

        DeviceSyncTools.synchronizeInstalledCertificates(device, parsedCerts);
    }

    /**
     * Handle the finalize command. Store any updated device parameters and
     * the installed certificates.
     *
     * @param message
     *            The incoming message.
     * @param device
     *            The associated Device.
     * @param windowsMdmDto
     */
    protected void
            handleFinalizeCommand(SyncML message, Device device, WindowsMdmDTO windowsMdmDto) {

        // Refreshes device properties from the finalizing round before the installed profiles are
        // rebuilt from the same message.
        DeviceInformationHandler deviceInformationHandler = new DeviceInformationHandler();
        deviceInformationHandler.updateDevicePropertiesFromResponse(message, device);

        // update the device certificates again
        extractCertificateData(message, device, windowsMdmDto);

    }

    /**
     * Captures the account GUID between the URL-encoded braces %7B and %7D; for example
     * "./Vendor/MSFT/ActiveSync/Accounts/%7Babc-123%7D" yields "abc-123". The set is replaced on
     * each call, so it holds only accounts from this result.
     */
    private void extractEasAccountDataFromResult(Results results, WindowsMdmDTO windowsMdmDto) {
        Pattern pattern = Pattern.compile("./Vendor/MSFT/ActiveSync/Accounts/%7B(["
                + "\\w" + "\\-]*)%7D");

        windowsMdmDto.getWindowsMdmParams().setDeviceEASAccounts(new HashSet<>());

        List<Item> items = results.getItems();
        for (Item item : items) {
            String locUri = item.getSource().getLocURI();
            Matcher m = pattern.matcher(locUri);
            if (m.matches()) {
                String easGUID = m.group(1);

                windowsMdmDto.getWindowsMdmParams().getDeviceEASAccounts().add(easGUID);
                LOGGER.debug("found EAS account with guid \"" + easGUID + "\" on device");
            }
        }
    }

    protected void extractImapDataFromResult(Results results, WindowsMdmDTO windowsMdmDto) {

        // Same scheme as for EAS accounts, applied to EMAIL2 nodes; the set is replaced on each
        // call.
        Pattern pattern = Pattern.compile("./Vendor/MSFT/EMAIL2/%7B([" + "\\w" + "\\-]*)%7D");

        windowsMdmDto.getWindowsMdmParams().setDeviceImapAccounts(new HashSet<>());

        List<Item> items = results.getItems();
        for (Item item : items) {
            String locUri = item.getSource().getLocURI();
            Matcher m = pattern.matcher(locUri);
            if (m.matches()) {
                String imapGUID = m.group(1);

                windowsMdmDto.getWindowsMdmParams().getDeviceImapAccounts().add(imapGUID);
                LOGGER.debug("found IMAP account with guid \"" + imapGUID + "\" on device");
            }
        }
    }

    protected void extractScepDataFromResult(Results results, Device device, WindowsMdmDTO windowsMdmDto) {

        // Matches the Status node of a SCEP entry; the captured id must consist of word characters
        // only.
        Pattern statusPattern = Pattern
                .compile("./Vendor/MSFT/CertificateStore/My/SCEP/(["
                        + "\\w" + "]*)/Status");

        windowsMdmDto.getWindowsMdmParams().setScepStatusById(new HashMap<>());

        List<Item> items = results.getItems();
        for (Item item : items) {
            String locUri = item.getSource().getLocURI();

            // pick up the scep status...
            Matcher m = statusPattern.matcher(locUri);
            if (m.matches()) {
                List<Scep> sceps = null;
                // The SCEP entries come from the configuration being applied, or else from the
                // active revision; with no active revision the load fails, is logged and no status
                // is recorded.
                if (windowsMdmDto.getWindowsMdmParams().getWindowsConfigToApply() != null) {
                    sceps = windowsMdmDto.getWindowsMdmParams().getWindowsConfigToApply().getSceps();
                } else {
                    try {
                        WindowsConfig tmpConfig = loadWindowsConfigRevision(
                                windowsMdmDto.getWindowsMdmState().getActiveManagedObjectRevisionId(),
                                device.getOs().getPlatform());
                        sceps = tmpConfig.getSceps();
                    } catch (Exception e) {
                        LOGGER.error("could not load active profile", e);
                    }
                }
                if (sceps != null) {
                    for (Scep scep : sceps) {
                        if (scep.getNodeId().equals(m.group(1))) {
                            // Status "1" is logged as success and "16" as failure; any other value
                            // is logged as still unknown, and every value is stored.
                            if (item.getData().getContent().equals("1")) {
                                LOGGER.info("SCEP config \"" + scep.getDisplayName()
                                        + "\" was successful for " + device);
                            } else if (item.getData().getContent().equals("16")) {
                                LOGGER.error("SCEP config \"" + scep.getDisplayName()
                                        + "\" failed for " + device);
                            } else {
                                LOGGER.info("SCEP config \"" + scep.getDisplayName()
                                        + "\" status is still unknown for " + device);
                            }

                            // A status is recorded only when the captured id matches a SCEP entry
                            // of the configuration; statuses for unknown ids are dropped.
                            windowsMdmDto.getWindowsMdmParams().getScepStatusById()
                                    .put(m.group(1), item.getData().getContent());
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Works only when exactly one installed profile exists: its payload is decrypted with the
     * customer key, each SCEP entry gets a result from the statuses parsed this session, and the
     * payload is encrypted and stored again. Any failure is logged and leaves the stored profile
     * unchanged.
     */
    protected void updateInstalledScepProfile(Device device, WindowsMdmDTO windowsMdmDto) {
        Set<InstalledProfile> installedProfiles = device.getInstalledProfiles();
        if (installedProfiles == null) {
            installedProfiles = new HashSet<>();
        }

        if (installedProfiles.size() == 1) {
            InstalledProfile newProfile = installedProfiles.iterator().next();

            Customer customer = device.getDeviceGroup().getCustomer();

            byte[] encryptionKey = new byte[0];
            try {
                encryptionKey = mdmSystemConfiguration.generateCustomerSpecificKey(customer.getCustomerId());

                String encryptedAndEncodedProfile = newProfile.getPayload();
                WindowsConfig tempCfg = WindowsConfig.fromXml(
                        new String(AES.decodeAndDecrypt(encryptedAndEncodedProfile, encryptionKey), StandardCharsets.UTF_8),
                        device.getOs().getPlatform());

                if (tempCfg.getSceps() != null) {
                    for (Scep scep : tempCfg.getSceps()) {

                        String scepStatus;
                        try {
                            scepStatus = windowsMdmDto.getWindowsMdmParams().getScepStatusById()
                                    .get(scep.getNodeId());
                        } catch (NullPointerException e) {
                            // Without a status map the lookup falls back to "32", which like every
                            // value other than "1" or "16" maps to Result(8).
                            scepStatus = "32";
                        }
                        // Status "1" maps to Result(0) and "16" to Result(5), following the same
                        // two values logged in extractScepDataFromResult.
                        if ("1".equals(scepStatus)) {
                            scep.setResult(new Result(0));
                        } else if ("16".equals(scepStatus)) {
                            scep.setResult(new Result(5));
                        } else {
                            scep.setResult(new Result(8));
                        }
                    }
                    LOGGER.debug("saving applied profile as installed profile");
                    encryptedAndEncodedProfile = AES
                            .encryptAndEncode(WindowsConfig.toXml(tempCfg).getBytes(StandardCharsets.UTF_8), encryptionKey);
                    newProfile.setPayload(encryptedAndEncodedProfile);

                    // The set is rebuilt with the updated entry and set on the device again so the
                    // changed payload is written.
                    installedProfiles.clear();
                    installedProfiles.add(newProfile);
                    device.setInstalledProfiles(installedProfiles);

                }

            } catch (Exception e) {
                LOGGER.error("could not create InstalledProfile object"
                        + " of winphone or windesktop config for " + device, e);
            } finally {
                // clear the key
                CommonUtilities.clearByteArrays(encryptionKey);
            }
        }

    }

    /**
     * Recreates the installed profile for the active revision by comparing the node values the
     * revision would set against the values returned in the finalizing round. Each payload gets a
     * result status from that comparison, and the configuration with those results is encrypted
     * and stored as the device's only installed profile. Without an active revision id the set is
     * left as it is.
     */
    protected void updateInstalledProfiles(SyncML message, Device device, WindowsMdmDTO windowsMdmDto) {
        Set<InstalledProfile> installedProfiles = device.getInstalledProfiles();
        if (installedProfiles == null) {
            installedProfiles = new HashSet<>();
        }

        if (windowsMdmDto.getWindowsMdmState().getActiveManagedObjectRevisionId() != null) {

            // update all nodes for the configuration...
            installedProfiles.clear();

            // Every returned node, from any result, is indexed by URI; items without data map to
            // null, and a URI seen twice keeps its last value.
            HashMap<String, String> resultItemContentValueMap = new HashMap<>();

            List<Results> resultList = message.getSyncBody().getResultList();
            for (Results results : resultList) {

                List<Item> items = results.getItems();
                for (Item item : items) {
                    Data data = item.getData();
                    String key = item.getSource().getLocURI();
                    String value = data == null ? null : data.getContent();
                    resultItemContentValueMap.put(key, value);
                }
            }

            WindowsConfig tmpConfig = null;
            HashMap<String, HashMap<String, String>> profileNodeMap = new HashMap<>();
            HashMap<String, Integer> profileStatusMap = new HashMap<>();
            try {
                tmpConfig = loadWindowsConfigRevision(
                        windowsMdmDto.getWindowsMdmState().getActiveManagedObjectRevisionId(), device.getOs().getPlatform());
            } catch (Exception e) {
                LOGGER.error("could not load active profile", e);
                // This early return skips setInstalledProfiles, although the device's own set has
                // already been cleared in place above.
                return;
            }

            // collect all the nodes for each uuid from the profile to be
            // deployed...
            Collection<Payload> payloads = tmpConfig.getAllPayloads();
            // The expected values are taken from the OMA-DM commands each payload would produce
            // for this device; when a node occurs more than once in a payload its last value
            // counts, and payloads sharing a UUID overwrite each other.
            for (Payload payload : payloads) {
                HashMap<String, String> payloadNodes = new HashMap<>();
                List<OmaDmCommand> omaDmCmds = payload.toOmaDmCommands(device);
                for (OmaDmCommand omaDmCommand : omaDmCmds) {
                    OmaDmCommandParameter[] parameters = omaDmCommand.getParameter();
                    for (OmaDmCommandParameter omaDmCommandParameter : parameters) {
                        String node = omaDmCommandParameter.getNode();
                        String value = omaDmCommandParameter.getValue();
                        payloadNodes.put(node, value);
                    }
                }
                profileNodeMap.put(payload.getPayloadUUID(), payloadNodes);
            }

            // mark status and check each entry whether everything was set
            // according to the tmpconfig...
            Set<Map.Entry<String, HashMap<String, String>>> entries = profileNodeMap.entrySet();
            for (Map.Entry<String, HashMap<String, String>> entry : entries) {
                String payloadKey = entry.getKey();

                HashMap<String, String> payloadNodes = entry.getValue();

                Set<Map.Entry<String, String>> payloadNodeEntries = payloadNodes.entrySet();

                // start with optimistic success count...
                int countSucceeded = payloadNodeEntries.size();
                for (Map.Entry<String, String> nodeEntry : payloadNodeEntries) {
                    String node = nodeEntry.getKey();

                    String deviceNodeValue;
                    // Some nodes are written in one place and read back from another, so each
                    // branch maps the written node to the node whose value the device reports.
                    if (node.endsWith("/DeviceEncryption/Enabled")) {
                        deviceNodeValue = resultItemContentValueMap
                                .get("./Vendor/MSFT/Registry/HKLM/Software/Microsoft/DeviceEncryption/Enabled");
                    }
                    // check for requested parameter from programmatically
                    // policy user authentication
                    else if (node.startsWith("./Vendor/MSFT/PolicyManager/My/")
                            && !node.contains("/DeviceLock/")) {
                        deviceNodeValue = resultItemContentValueMap.get(node.replace(
                                "/PolicyManager/My/", "/PolicyManager/Device/"));
                    }
                    // check for device lock policies via their result nodes
                    else if (node.startsWith("./Device/Vendor/MSFT/Policy/Config/DeviceLock/")) {
                        deviceNodeValue = resultItemContentValueMap.get(node.replace(
                                "/Policy/Config/DeviceLock/", "/Policy/Result/DeviceLock/"));
                    }
                    // check for importing certificates on device/user scope
                    else if (node
                            .startsWith("./Device/Vendor/MSFT/ClientCertificateInstall/PFXCertInstall")
                            || node.startsWith(
                                    "./User/Vendor/MSFT/ClientCertificateInstall/PFXCertInstall")) {
                        // For example ".../PFXCertInstall/cert1/PFXCertBlob" is checked as
                        // ".../PFXCertInstall/cert1/Status" with an expected value of "0"; the
                        // entry's expected value is overwritten accordingly.
                        int pos = node.lastIndexOf("/");
                        node = node.substring(0, pos) + "/Status";
                        deviceNodeValue = resultItemContentValueMap.get(node);
                        nodeEntry.setValue("0");
                    } else {
                        deviceNodeValue = resultItemContentValueMap.get(node);
                    }

                    // A missing or different value counts as a failure unless isNodeToIgnore
                    // exempts that node on this device.
                    if (deviceNodeValue == null || !deviceNodeValue.equals(nodeEntry.getValue())) {

                        if (!WindowsMdmUtilities.isNodeToIgnore(node, device)) {
                            LOGGER.debug("node \"" + node + "\" should have value \""
                                    + nodeEntry.getValue() + "\" but has \""
                                    + deviceNodeValue + "\"");
                            countSucceeded--;
                        }
                    }
                }

                // Status 0 means every node matched, 5 means none did, 4 anything in between; for
                // example 4 nodes with one mismatch give 3 and status 4. A payload with no nodes
                // also gets 5, because 0 <= 0 is checked first.
                int status = 4;
                LOGGER.debug("total nodes to set: " + payloadNodeEntries.size()
                        + "; successful set nodes " + countSucceeded);
                if (countSucceeded <= 0) {
                    status = 5;
                } else if (countSucceeded == payloadNodeEntries.size()) {
                    status = 0;
                }

                LOGGER.debug("setting status \"" + status + "\" for payload with UUID \""
                        + payloadKey + "\"");
                profileStatusMap.put(payloadKey, status);
            }

            // create new copy of the profile (change result status) and store
            Collection<Payload> payloadsFromConfig = tmpConfig.getAllPayloads();
            // Payloads without a computed status get 2 and SCEP payloads always get 8, whatever
            // their comparison gave.
            for (Payload payload : payloadsFromConfig) {
                Integer status = profileStatusMap.get(payload.getPayloadUUID());

                //payload status (=deployed Payload)
                if (status == null) {
                    status = 2;
                }
                if (payload instanceof Scep) {
                    // SCEP has always a separate status flow
                    status = 8;
                }
                Result result = new Result(status);
                payload.setResult(result);
            }

            Customer customer = device.getDeviceGroup().getCustomer();

            byte[] encryptionKey = new byte[0];
            InstalledProfile newProfile = new InstalledProfile();
            try {

                newProfile.setDevice(device);
                newProfile.setUuid(tmpConfig.getPayloadUUID());
                newProfile.setIdentifier(tmpConfig.getPayloadUUID());
                // The name, description and version come from the assignment to update; when none
                // is set, the exception is logged and no profile is added to the set cleared
                // above.
                newProfile.setName(
                        windowsMdmDto.getWindowsMdmParams().getAssignedObjectToUpdate().getAssigned().getName());
                newProfile.setDescription(
                        windowsMdmDto.getWindowsMdmParams().getAssignedObjectToUpdate().getAssigned().getDescription());
                newProfile.setVersion(
                        windowsMdmDto.getWindowsMdmParams().getAssignedObjectToUpdate().getAssigned().getVersion());

                encryptionKey = mdmSystemConfiguration.generateCustomerSpecificKey(customer.getCustomerId());

                String encryptedAndEncodedProfile = AES
                        .encryptAndEncode(WindowsConfig.toXml(tmpConfig).getBytes(StandardCharsets.UTF_8), encryptionKey);
                newProfile.setPayload(encryptedAndEncodedProfile);

                installedProfiles.add(newProfile);
                LOGGER.debug("saving applied profile as installed profile " + newProfile);
            } catch (Exception e) {
                LOGGER.error("could not create InstalledProfile object"
                        + " for config \"" + tmpConfig.getPayloadUUID() + "\"", e);
            } finally {
                // clear the key
                CommonUtilities.clearByteArrays(encryptionKey);
            }
        }
        // Written back even when empty, so a pending removal leaves the device without installed
        // profiles.
        device.setInstalledProfiles(installedProfiles);
    }

    /**
     * The only place the persisted state changes; the handler for the new state runs on the next
     * incoming message.
     */
    protected void switchState(ManagementPhaseState newState, WindowsMdmDTO windowsMdmDto) {
        LOGGER.debug("switching ManagementPhaseState from " + windowsMdmDto.getWindowsMdmState().getMdmState() + " to " + newState);
        windowsMdmDto.getWindowsMdmState().setMdmState(newState);
    }

    /**
     * Returns the transition only when exactly one transition for the device and its customer is
     * in an active state; none or several give null, so the session then proceeds without an
     * action.
     */
    @TransactionAttribute(TransactionAttributeType.MANDATORY)
    protected Transition findActiveTransition(final Device device) {
        LOGGER.debug("findActiveTransition()");
        TypedQuery<Transition> tq = em.createNamedQuery("Transition.find_all_for_device_with_status",
                        Transition.class);
        tq.setParameter("param1", device.getDeviceId());
        tq.setParameter("param2", device.getDeviceGroup().getCustomer().getCustomerId());
        tq.setParameter("param3", TransitionState.ACTIVE_TRANSITION_STATES);
        List<Transition> result = tq.getResultList();
        if (result != null && result.size() == 1) {
            return result.get(0);
        }
        return null;
    }

    /**
     * Loads the current content of an assigned profile for the given platform: desktop profiles
     * via the desktop DAO, all other platforms via the phone DAO. The file is decrypted with a key
     * for the profile's customer and parsed into the platform's configuration type; the key is
     * cleared and the stream closed even when reading fails.
     */
    protected WindowsConfig loadWindowsConfig(Long managedObjectId, Long customerId, OsPlatform os)
            throws IOException, XMLStreamException {
        MdmFile mdmFile;
        Customer customer;
        if (OsPlatform.windowsdesktop.equals(os)) {
            WindowsDesktopProfile profileDesktop = profileDesktopGateway
                    .getByManagedObjectIdAndCustomerIdInAssignedCustomers(managedObjectId,
                            customerId, false, true);

            mdmFile = profileDesktop.getMdmFile();
            customer = profileDesktop.getCustomer();
        } else {
            WindowsPhoneProfile profile = profileGateway
                    .getByManagedObjectIdAndCustomerIdInAssignedCustomers(managedObjectId,
                            customerId, false, true);

            mdmFile = profile.getMdmFile();
            customer = profile.getCustomer();
        }

        MdmFileInputStream in = null;
        byte[] decryptionKey = new byte[0];
        try {
            // The key is derived from the profile's own customer, for which the stream is opened.
            decryptionKey = mdmSystemConfiguration
                    .generateCustomerSpecificKey(customer.getCustomerId());
            in = new MdmFileInputStream(customer, mdmFile, decryptionKey);
            byte[] data = IOUtils.toByteArray(in);
            if (OsPlatform.windowsdesktop.equals(os)) {
                return WindowsDesktopConfig.fromXml(new String(data, StandardCharsets.UTF_8));
            }

                return WindowsPhoneConfig.fromXml(new String(data, StandardCharsets.UTF_8));

        } finally {
            // clear the key
            CommonUtilities.clearByteArrays(decryptionKey);
            IOUtils.closeQuietly(in);
        }
    }

    /**
     * Like loadWindowsConfig but loads a fixed revision by its id through the entity manager. An
     * unknown id leaves the revision null, and dereferencing it throws; every caller catches that
     * and logs it.
     */
    protected WindowsConfig loadWindowsConfigRevision(Long managedObjectRevisionId, OsPlatform os)
            throws IOException, XMLStreamException {

        MdmFile mdmFile;
        Customer customer;
        if (OsPlatform.windowsdesktop.equals(os)) {
            WindowsDesktopProfileRevision profileDesktop = em.find(WindowsDesktopProfileRevision.class,
                    managedObjectRevisionId);

            mdmFile = profileDesktop.getMdmFile();
            customer = profileDesktop.getCustomer();
        } else {
            WindowsPhoneProfileRevision profile = em.find(WindowsPhoneProfileRevision.class,
                    managedObjectRevisionId);

            mdmFile = profile.getMdmFile();
            customer = profile.getCustomer();
        }


        MdmFileInputStream in = null;
        byte[] decryptionKey = new byte[0];
        try {
            decryptionKey = mdmSystemConfiguration.generateCustomerSpecificKey(customer.getCustomerId());
            in = new MdmFileInputStream(customer, mdmFile, decryptionKey);
            byte[] data = IOUtils.toByteArray(in);
            if (OsPlatform.windowsdesktop.equals(os)) {
                return WindowsDesktopConfig.fromXml(new String(data, StandardCharsets.UTF_8));
            }

                return WindowsPhoneConfig.fromXml(new String(data, StandardCharsets.UTF_8));

        } finally {
            // clear the key
            CommonUtilities.clearByteArrays(decryptionKey);
            IOUtils.closeQuietly(in);
        }
    }

    /**
     * Computes the next trigger time from the customer's desktop sync interval in minutes, 1440
     * when missing or unparsable, giving 86400000 ms. An active max-sync-gap criterion other than
     * "-1" overrides it with 95% of its value in milliseconds, for example "3600000" gives
     * 3420000; an unparsable value falls back to one day, giving 82080000. An active criteria set
     * is required, as it is dereferenced.
     */
    protected void scheduleNextMdmSyncTrigger(Device device){

        long windowsDesktopSyncInterval  = NumberUtils.toLong(device.getCustomer().getPropertyValue("dmclient.windesktop.omaDmSyncInterval"), 1440);
        long offset = TimeUnit.MINUTES.toMillis(windowsDesktopSyncInterval);


        ComplianceCriteriaSet activeCriteriaSet = DeviceUtils.getActiveComplianceCriteriaSet(device);
        // The criterion is always looked up for the desktop platform, also for phone devices.
        final ComplianceCriteria criterion = activeCriteriaSet.getComplianceCriteria(ComplianceCriteriaType.general_max_client_sync_gap,OsPlatform.windowsdesktop);

        if(criterion != null && !"-1".equals(criterion.getValue())){
            long maxDiff = NumberUtils.toLong(criterion.getValue(),TimeUnit.DAYS.toMillis(1));
            offset = (long) (maxDiff * 0.95);
        }

        long nextMdmSyncTrigger = System.currentTimeMillis() + offset;
        LOGGER.debug("next scheduled windows mdm sync trigger for " + device + " is at " + new Date(nextMdmSyncTrigger));
        device.setPropertyNumber("Next Windows MDM Sync Trigger", nextMdmSyncTrigger, DevicePropertyType.server);
    }

    /**
     * Marks a method as the handler for one management state; runtime retention is needed because
     * handlePhaseMessage finds the handlers through getAnnotation.
     */
    @Retention(value = RetentionPolicy.RUNTIME)
    @Target(value = ElementType.METHOD)
    @interface ManagementStateHandlerMethod{
        ManagementPhaseState state();
    }

}
