/*
 * Finishes iOS MDM transitions once the device has reported its command results, deciding for each
 * transition type whether it succeeded or failed. A static block scans this class for methods
 * annotated with TransitionPostProcessMethod and builds a lookup from transition type to handler.
 * postProcessTransition, which needs a running transaction, marks the transition as received and
 * invokes the matching handler by reflection. Most handlers read the JSON command results stored
 * on the transition and compare result strings against expected command names. Enrollment also
 * registers users with the Apple VPP service, using a decrypted per-customer token, before the
 * device is marked managed.
 */
package com.dalvavio.mobilecontrol.server.clientapi.backend.iosmdm;

import com.fasterxml.jackson.databind.type.CollectionType;
import com.google.common.collect.Sets;
import com.dalvavio.mobilecontrol.server.commons.applevpp.AppleVppUser;
import com.dalvavio.mobilecontrol.server.commons.applevpp.AppleVppWebserviceInterface;
import com.dalvavio.mobilecontrol.server.commons.applevpp.applevppuser.AppleVppUserDAO;
import com.dalvavio.mobilecontrol.server.commons.applevpp.dbcache.VppLicenseDAO;
import com.dalvavio.mobilecontrol.server.commons.applevpp.dbcache.VppUser;
import com.dalvavio.mobilecontrol.server.commons.applevpp.dbcache.VppUserDAO;
import com.dalvavio.mobilecontrol.server.commons.applevpp.exception.AppleVPPException;
import com.dalvavio.mobilecontrol.server.commons.applevpp.exception.AppleVPPHeavyLoadException;
import com.dalvavio.mobilecontrol.server.commons.applevpp.exception.AppleVPPWebserviceInterfaceException;
import com.dalvavio.mobilecontrol.server.commons.applevpp.json.entities.ErrorCode;
import com.dalvavio.mobilecontrol.server.commons.customer.Customer;
import com.dalvavio.mobilecontrol.server.commons.customer.CustomerDAO;
import com.dalvavio.mobilecontrol.server.commons.device.Device;
import com.dalvavio.mobilecontrol.server.commons.device.DeviceDAO;
import com.dalvavio.mobilecontrol.server.commons.device.DevicePropertyType;
import com.dalvavio.mobilecontrol.server.commons.device.DeviceUtils;
import com.dalvavio.mobilecontrol.server.commons.device.ManagedState;
import com.dalvavio.mobilecontrol.server.commons.device.ManagementType;
import com.dalvavio.mobilecontrol.server.commons.device.NACState;
import com.dalvavio.mobilecontrol.server.commons.errorhandling.ErrorEvent;
import com.dalvavio.mobilecontrol.server.commons.events.CentralEvent;
import com.dalvavio.mobilecontrol.server.commons.events.EventData;
import com.dalvavio.mobilecontrol.server.commons.events.EventGenerator;
import com.dalvavio.mobilecontrol.server.commons.events.OnPremEvent;
import com.dalvavio.mobilecontrol.server.commons.exception.ClientApiOperationNoRollbackException;
import com.dalvavio.mobilecontrol.server.commons.exception.DecryptionException;
import com.dalvavio.mobilecontrol.server.commons.interceptors.DebugMethodCallInterceptor;
import com.dalvavio.mobilecontrol.server.commons.iosmdm.IOSMDMCommandResult;
import com.dalvavio.mobilecontrol.server.commons.managedobject.GenericProfileDAO;
import com.dalvavio.mobilecontrol.server.commons.managedobject.iosprofile.IosProfileDAO;
import com.dalvavio.mobilecontrol.server.commons.mdmsystem.MdmSystemConfiguration;
import com.dalvavio.mobilecontrol.server.commons.servicestatus.transitions.TransitionPerformanceEvent;
import com.dalvavio.mobilecontrol.server.commons.tools.BooleanParser;
import com.dalvavio.mobilecontrol.server.commons.tools.CommonUtilities;
import com.dalvavio.mobilecontrol.server.commons.tools.JacksonObjectMapperTools;
import com.dalvavio.mobilecontrol.server.commons.tools.aes.AES;
import com.dalvavio.mobilecontrol.server.commons.transition.Transition;
import com.dalvavio.mobilecontrol.server.commons.transition.TransitionErrorCodes;
import com.dalvavio.mobilecontrol.server.commons.transition.TransitionState;
import com.dalvavio.mobilecontrol.server.commons.transition.TransitionType;
import com.dalvavio.mobilecontrol.server.commons.transition.TransitionUtils;
import com.dalvavio.mobilecontrol.server.commons.user.User;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.enterprise.event.Event;
import javax.inject.Inject;
import javax.interceptor.Interceptors;
import javax.ws.rs.core.Response;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.codec.digest.DigestUtils;
import org.apache.commons.lang3.StringUtils;
import org.jboss.logging.Logger;

@Stateless
@TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
@Interceptors(DebugMethodCallInterceptor.class)
public class IOSMDMPostProcessorBean {
    private static final Logger LOGGER = Logger.getLogger(IOSMDMPostProcessorBean.class);

    /**
     * Retrieve and assign all postProcess methods.
     */
    private static final Map<TransitionType, Method> TRANSITION_POST_PROCESSORS;

    static {
        // An EnumMap keyed by TransitionType holds at most one Method per type, so if two handlers
        // named the same type, whichever getDeclaredMethods returned last would be kept.
        Map<TransitionType, Method> actualTransitionPostProcessors = new EnumMap<>(TransitionType.class);
        // getDeclaredMethods includes private methods, which is why every handler below can be
        // private and still be found here.
        for (Method m: IOSMDMPostProcessorBean.class.getDeclaredMethods() ) {
            TransitionPostProcessMethod postProcess = m.getAnnotation(TransitionPostProcessMethod.class);
            if (postProcess != null) {
                // The annotation must have RUNTIME retention, as declared further down, or
                // getAnnotation would return null and no handler would be registered.
                actualTransitionPostProcessors.put(postProcess.type(), m);
            }
        }
        // The map is built once at class load and then wrapped as read-only, so every bean
        // instance shares the same dispatch table.
        TRANSITION_POST_PROCESSORS = Collections.unmodifiableMap(actualTransitionPostProcessors);
    }

    /**
     * Command names whose results must all count as successful before a fully managed device's
     * details are accepted; isDeviceDetailsRequestSuccessful checks the collected names against
     * this set.
     */
    public static final Set<String> REQUIRED_SUCCESSFUL_COMMANDS_FOR_FULL_MDM_DEVICE_DETAILS = Collections.unmodifiableSet(Sets.newHashSet(
        "SecurityInfo",
        "InstalledApplicationList",
        "ManagedApplicationList",
        "ProfileList",
        "ProvisioningProfileList",
        "CertificateList",
        "DeviceInformation"));

    /**
     * The same list without ProvisioningProfileList, used when the device's management type is
     * IOS_USER_ENROLLED.
     */
    public static final Set<String> REQUIRED_SUCCESSFUL_COMMANDS_FOR_USER_ENROLLED_DEVICE_DETAILS = Collections.unmodifiableSet(Sets.newHashSet(
        "SecurityInfo",
        "InstalledApplicationList",
        "ManagedApplicationList",
        "ProfileList",
        "CertificateList",
        "DeviceInformation"));

    /**
     * Carries the enrollment event fired by the enroll handler; the qualifiers pick which
     * observers receive it.
     */
    @Inject
    @OnPremEvent
    @CentralEvent
    protected Event<EventData> eventDataEvents;

    @Inject
    private DeviceDAO deviceDAO;

    @Inject
    private IosProfileDAO iosProfileDAO;

    @Inject
    private GenericProfileDAO genericProfileDAO;

    @Inject
    private Event<TransitionPerformanceEvent> transitionPerformanceEvents;

    @Inject
    protected AppleVppWebserviceInterface appleVppWebserviceInterface;

    @Inject
    protected AppleVppUserDAO appleVppUserDAO;

    @Inject
    protected VppUserDAO vppUserDAO;

    @Inject
    protected VppLicenseDAO vppLicenseDAO;

    @Inject
    protected Event<ErrorEvent> errorEvents;

    @Inject
    protected CustomerDAO customerDAO;

    /**
     * Supplies the customer-specific AES key used by retrievesCustomerSToken.
     */
    @Inject
    protected MdmSystemConfiguration config;

    /**
     * Marks a private method as the post-processor for one TransitionType; the static block reads
     * the type() value to fill TRANSITION_POST_PROCESSORS.
     */
    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.METHOD)
    @interface TransitionPostProcessMethod {
        TransitionType type();
    }

    /**
     * MANDATORY requires the caller to already hold a transaction, so every state change a handler
     * makes lands in that caller's transaction. Transition types that have no handler are left
     * unchanged.
     */
    @TransactionAttribute(TransactionAttributeType.MANDATORY)
    public void postProcessTransition(Transition transition, Device device) throws ClientApiOperationNoRollbackException {
        try {
            // The lookup is by the transition's type only; the device plays no part in choosing
            // the handler.
            Method postProcessMethod = TRANSITION_POST_PROCESSORS.get(transition.getTransitionType());
            if (postProcessMethod != null) {

                // indicate that the post process has been started for this transaction
                transition.updateTransitionState(
                    TransitionState.STATE_RESULT_RECEIVED,
                    transition.getErrorCode(),
                    "system",
                    transitionPerformanceEvents);

                // Every handler has the signature (Transition, Device), matching the arguments
                // passed here. The call works on private methods because the caller is this same
                // class.
                postProcessMethod.invoke(this, transition, device);
            }

        } catch (InvocationTargetException e) {
            // Reflection wraps anything the handler throws. A
            // ClientApiOperationNoRollbackException from a handler, such as the ones from
            // postProcessIosUserEnrollment, is unwrapped and rethrown so its own HTTP response
            // status reaches the client.
            if (e.getCause() instanceof ClientApiOperationNoRollbackException) {
                throw (ClientApiOperationNoRollbackException) e.getCause();
            }
            // Any other handler failure is reported with a generic server error response.
            throw new ClientApiOperationNoRollbackException("could not post process " + transition + " and " + device,
                e,
                Response.serverError().build());
        } catch (Exception e) {
            // Covers failures outside the handler itself, such as IllegalAccessException or a
            // runtime error while updating the state.
            throw new ClientApiOperationNoRollbackException("could not post process " + transition + " and " + device,
                e,
                Response.serverError().build());
        }
    }

    /**
     * Install profile succeeds only if each part the transition says the profile contains was
     * acknowledged. Example: profileContainsPlainSettings is true, extended is false, and
     * InstallProfile returned "Acknowledged", so the transition becomes successful.
     */
    @TransitionPostProcessMethod(type = TransitionType.install_profile)
    private void postProcessInstallProfileTransition(Transition transition, Device device) {
        LOGGER.debug("postProcessInstallProfileTransition()");

        // The result list is empty when the property is missing or unreadable, and that case fails
        // at once with ERROR_RESULT_NOT_FOUND.
        List<IOSMDMCommandResult> results = getIOSMDMCommandResultFromTransition(transition);
        if (results.isEmpty()) {
            transition.updateTransitionState(
                TransitionState.STATE_COMPLETELY_FAILED,
                TransitionErrorCodes.ERROR_RESULT_NOT_FOUND,
                "system",
                transitionPerformanceEvents);
            return;
        }

        // A failed device details request only logs a warning here. It does not decide the outcome
        // of the profile install.
        if (!isDeviceDetailsRequestSuccessful(results, device)) {
            LOGGER.warn("could not request device information for " + device + " and " + transition);
        }

        // These flags say which commands were sent, and therefore which acknowledgements are
        // required below.
        boolean containsPlainIosSettings = BooleanParser.isValueTrue(
            transition.getPropertyValue("profileContainsPlainSettings"));
        boolean containsExtendedSettings = BooleanParser.isValueTrue(
            transition.getPropertyValue("profileContainsExtendedSettings"));

        // Both flags start false, so a required command that has no result at all counts as not
        // acknowledged.
        boolean installProfileAck = false;
        boolean extSettingsAck = false;
        for (IOSMDMCommandResult result: results) {
            if ("InstallProfile".equals(result.getCommandName())
                    || "InstallProvisioningProfile".equals(result.getCommandName())) {
                // InstallProfile and InstallProvisioningProfile write the same flag, so if several
                // such results are present, the last one in the list decides.
                installProfileAck = "Acknowledged".equals(result.getResult());
            } else if ("InstallExtendedProfile".equals(result.getCommandName())) {
                extSettingsAck = StringUtils.equalsAny(result.getResult(),
                    "WallpaperResultNotSupervised",
                    "Acknowledged");
            }
        }

        // check for errors
        if (containsPlainIosSettings && !installProfileAck) {
            // install profile command failed
            transition.updateTransitionState(
                TransitionState.STATE_COMPLETELY_FAILED,
                TransitionErrorCodes.ERROR_IOS_MDM_ERROR,
                "system",
                transitionPerformanceEvents);
        } else if (containsExtendedSettings && !extSettingsAck) {
            transition.updateTransitionState(
                TransitionState.STATE_COMPLETELY_FAILED,
                TransitionErrorCodes.ERROR_IOS_MDM_ERROR,
                "system",
                transitionPerformanceEvents);
        } else {
            // The customer is taken through the device group for the SCEP lookup. The marker is
            // set before the success state, and only on the success path.
            Long customerId = device.getDeviceGroup().getCustomer().getCustomerId();
            setScepRenewalMarker(transition, device, customerId);

            transition.updateTransitionState(
                TransitionState.STATE_RESULT_SUCCESSFUL,
                TransitionErrorCodes.NO_ERROR,
                "system",
                transitionPerformanceEvents);
        }
    }

    /**
     * Starts the SCEP renewal clock for a device once a profile is installed. It does nothing when
     * the transition has no revision or the profile has no ScepRenewalDuration property.
     */
    private void setScepRenewalMarker(Transition transition, Device device, Long customerId) {
        // without a profile revision there is no profile to set a scep renewal marker for
        if (transition.getManagedObjectRevision() != null) {

            // only profiles with a renewal duration property are considered for scep renewal
            Long profileId = transition.getManagedObjectRevision().getManagedObjectId();
            // Only the presence of the duration is checked here; its value is not read.
            Optional<String> scepRenewalDuration = genericProfileDAO.getPropertyValueByManagedObjectIdAndPropertyKeyAndCustomerId(profileId,
                "ScepRenewalDuration", customerId);

            if (scepRenewalDuration.isPresent()) {
                // The ScepRenewalDuration is set so certificates of a profile are potentially auto-renewable
                String iosProfileIdentifier = iosProfileDAO.getIosProfileIdentifierByManagedObjectId(customerId, profileId);
                DeviceUtils.setScepRenewalStartDate(device, iosProfileIdentifier);
            }
        }
    }

    /**
     * Enrollment runs the user-enrollment VPP step first, which may throw and end post-processing
     * early. It then fires the enrollment event, marks the device managed, unmanages duplicates by
     * serial, and judges success from the device details results.
     */
    @TransitionPostProcessMethod(type = TransitionType.enroll)
    private void postProcessEnrollTransition(Transition transition, Device device) throws ClientApiOperationNoRollbackException {
        LOGGER.debug("postProcessEnrollTransition()");

        // When device enrolling as iOS user, post process iOS user enrollment
        if (TransitionUtils.isIosUserEnrollmentTransition(transition)) {
            // The managed Apple ID comes from a transition property and is passed to the VPP
            // registration as it is.
            String managedApplleId = transition.getPropertyValue("managedAppleId");
            postProcessIosUserEnrollment(transition, device, managedApplleId);
        }

        // This check must come before setManagedState below. The event flag is true when the
        // device was not yet managed and false for a device that was already managed and is
        // enrolling again.
        if (!ManagedState.managed.equals(device.getManagedState())) {
            eventDataEvents.fire(EventGenerator.generateEnrollmentEventData(device, "mdm_agent", true));
        } else {
            eventDataEvents.fire(EventGenerator.generateEnrollmentEventData(device, "mdm_agent", false));
        }

        // The device is marked managed even if the details check below fails; only the transition
        // state shows the failure.
        device.setManagedState(ManagedState.managed);

        // unmanage other devices which have the same serial
        deviceDAO.unmanageDevicesWithSameSerial(device, "system");

        // The outcome depends on the same set of required commands used by sync, chosen by the
        // device's management type.
        List<IOSMDMCommandResult> results = getIOSMDMCommandResultFromTransition(transition);
        if (isDeviceDetailsRequestSuccessful(results, device)) {
            transition.updateTransitionState(
                TransitionState.STATE_RESULT_SUCCESSFUL,
                TransitionErrorCodes.NO_ERROR,
                "system",
                transitionPerformanceEvents);
            // The ActiveSync ID, the activation lock bypass code and the NAC state are adjusted
            // only after a successful enrollment.
            if (DeviceUtils.isActiveSyncIdReset(device)) {
                device.setProperty("ActiveSync ID", "", DevicePropertyType.custom);
            }
            // The activation lock bypass code is removed from the device's properties once
            // enrollment has succeeded.
            device.removeProperty("ActivationLockBypassCode");

            // user enrolled devices are set to NAC state not supported
            if (DeviceUtils.isIosUserEnrolled(device)) {
                device.setNacState(NACState.NOT_SUPPORTED);
            }
        } else {
            transition.updateTransitionState(
                TransitionState.STATE_COMPLETELY_FAILED,
                TransitionErrorCodes.ERROR_IOS_MDM_ERROR,
                "system",
                transitionPerformanceEvents);
        }

        LOGGER.debug("enrollment for " + device + " is finished");
    }

    /**
     * Sync succeeds exactly when the full set of device details commands was acknowledged, with
     * NotNow also accepted for SecurityInfo.
     */
    @TransitionPostProcessMethod(type = TransitionType.sync)
    private void postProcessSyncTransition(Transition transition, Device device) {
        LOGGER.debug("postProcessSyncTransition()");

        // set sync to post process
        transition.updateTransitionState(
                TransitionState.STATE_RESULT_RECEIVED,
                TransitionErrorCodes.NO_ERROR,
                "system",
                transitionPerformanceEvents);

        // A missing or unreadable results property gives an empty list, which can never contain
        // the required commands, so the sync fails.
        List<IOSMDMCommandResult> results = getIOSMDMCommandResultFromTransition(transition);
        if (isDeviceDetailsRequestSuccessful(results, device)) {
            transition.updateTransitionState(
                TransitionState.STATE_RESULT_SUCCESSFUL,
                TransitionErrorCodes.NO_ERROR,
                "system",
                transitionPerformanceEvents);
        } else {
            transition.updateTransitionState(
                TransitionState.STATE_COMPLETELY_FAILED,
                TransitionErrorCodes.ERROR_IOS_MDM_ERROR,
                "system",
                transitionPerformanceEvents);
        }
    }

    /**
     * Lock is judged by the generic single-command check on DeviceLock.
     */
    @TransitionPostProcessMethod(type = TransitionType.lock)
    private void postProcessLockTransition(Transition transition, Device device) {
        LOGGER.debug("postProcessLockTransition()");
        postProcessTransition(device, transition, "DeviceLock");
    }

    /**
     * AirPlay does not use the command result list; it relies only on the boolean property
     * airPlayDestinationResult.
     */
    @TransitionPostProcessMethod(type = TransitionType.airplay)
    private void postProcessRequestAirPlayTransition(Transition transition, Device device) {
        LOGGER.debug("postProcessRequestAirPlayTransition()");
        // BooleanParser decides what counts as true. A missing or unrecognised value takes the
        // failure branch.
        boolean successful = BooleanParser.isValueTrue(transition.getPropertyValue("airPlayDestinationResult"));
        if (successful) {
            transition.updateTransitionState(
                TransitionState.STATE_RESULT_SUCCESSFUL,
                TransitionErrorCodes.NO_ERROR,
                "system",
                transitionPerformanceEvents);
        } else {
            // A failed AirPlay request is recorded with ERROR_NOTIFIED_TIMEOUT rather than an MDM
            // error code.
            transition.updateTransitionState(
                TransitionState.STATE_COMPLETELY_FAILED,
                TransitionErrorCodes.ERROR_NOTIFIED_TIMEOUT,
                "system",
                transitionPerformanceEvents);
        }
    }

    /**
     * The uninstallProvisioningProfile property chooses which command name must be acknowledged
     * for removing a profile.
     */
    @TransitionPostProcessMethod(type = TransitionType.uninstall_profile)
    private void postProcessRemoveProfileTransition(Transition transition, Device device) {
        LOGGER.debug("postProcessRemoveProfileTransition()");
        if (BooleanParser.isValueTrue(transition.getPropertyValue("uninstallProvisioningProfile"))) {
            postProcessTransition(device, transition, "RemoveProvisioningProfile");
        } else {
            postProcessTransition(device, transition, "RemoveProfile");
        }
    }

    /**
     * Removing an app succeeds only when the RemoveApplication result is "Acknowledged".
     */
    @TransitionPostProcessMethod(type = TransitionType.uninstall_app)
    private void postProcessRemoveAppTransition(Transition transition, Device device) {
        LOGGER.debug("postProcessRemoveProfileTransition()");
        postProcessTransition(device, transition, "RemoveApplication");
    }

    /**
     * Wipe looks only at the first EraseDevice result. Acknowledgement resets the device data to
     * the wiped state; any other result, or no such result, fails the transition.
     */
    @TransitionPostProcessMethod(type = TransitionType.wipe)
    private void postProcessWipeTransition(Transition transition, Device device) {
        LOGGER.debug("postProcessWipeTransition()");
        List<IOSMDMCommandResult> results = getIOSMDMCommandResultFromTransition(transition);
        boolean foundCommand = false;
        // Results for other commands are skipped; the break below stops at the first EraseDevice
        // entry, so any later entries are ignored.
        for (IOSMDMCommandResult result: results) {
            if (!"EraseDevice".equals(result.getCommandName())) {
                continue;
            }
            foundCommand = true;

            if (!"Acknowledged".equals(result.getResult())) {
                transition.updateTransitionState(
                    TransitionState.STATE_COMPLETELY_FAILED,
                    TransitionErrorCodes.ERROR_IOS_MDM_ERROR,
                    "system",
                    transitionPerformanceEvents);
            } else {
                transition.updateTransitionState(
                    TransitionState.STATE_RESULT_SUCCESSFUL,
                    TransitionErrorCodes.NO_ERROR,
                    "system",
                    transitionPerformanceEvents);
                // The device data reset happens only after the transition has been marked
                // successful, and only for an acknowledged erase.
                DeviceUtils.resetAllDeviceData(device, ManagedState.wiped);
                LOGGER.debug(device + " successfully wiped");
            }
            break;
        }

        // An empty list, or one without any EraseDevice entry, ends as ERROR_RESULT_NOT_FOUND
        // rather than an MDM error.
        if (!foundCommand) {
            transition.updateTransitionState(
                TransitionState.STATE_COMPLETELY_FAILED,
                TransitionErrorCodes.ERROR_RESULT_NOT_FOUND,
                "system",
                transitionPerformanceEvents);
        }
    }

    /**
     * The unlock transition is judged by the ClearPasscode command result.
     */
    @TransitionPostProcessMethod(type = TransitionType.unlock)
    private void postProcessClearPasscodeTransition(Transition transition, Device device) {
        LOGGER.debug("postProcessUnlockTransition()");
        postProcessTransition(device, transition, "ClearPasscode");
    }

    /**
     * App install has two modes. If only managed settings were sent, SendAppSettings alone
     * decides. Otherwise the InstallApplication outcome decides, combined with SendAppSettings
     * when the settings were sent along with the app.
     */
    @TransitionPostProcessMethod(type = TransitionType.install_app)
    private void postProcessInstallAppTransition(Transition transition, Device device) {
        LOGGER.debug("postProcessInstallAppTransition()");
        List<IOSMDMCommandResult> results = getIOSMDMCommandResultFromTransition(transition);
        if (results.isEmpty()) {
            LOGGER.error("could not find command results for " + transition + " and " + device);
            transition.updateTransitionState(
                TransitionState.STATE_COMPLETELY_FAILED,
                TransitionErrorCodes.ERROR_RESULT_NOT_FOUND,
                "system",
                transitionPerformanceEvents);
            return;
        }

        // The property appInstallSendManagedSettingsOnly selects the settings-only mode, in which
        // no InstallApplication result is expected.
        String settingsOnly = transition.getPropertyValue("appInstallSendManagedSettingsOnly");
        if (BooleanParser.isValueTrue(settingsOnly)) {
            boolean foundCommand = false;
            for (IOSMDMCommandResult result: results) {
                if (!"SendAppSettings".equals(result.getCommandName())) {
                    continue;
                }

                foundCommand = true;
                if ("Acknowledged".equals(result.getResult())) {
                    transition.updateTransitionState(
                            TransitionState.STATE_RESULT_SUCCESSFUL,
                            TransitionErrorCodes.NO_ERROR,
                            "system",
                            transitionPerformanceEvents);
                } else {
                    // install config failed
                    transition.updateTransitionState(
                        TransitionState.STATE_COMPLETELY_FAILED,
                        TransitionErrorCodes.ERROR_IOS_MDM_ERROR,
                        "system",
                        transitionPerformanceEvents);
                }

                break;
            }

            if (!foundCommand) {
                transition.updateTransitionState(
                    TransitionState.STATE_COMPLETELY_FAILED,
                    TransitionErrorCodes.ERROR_RESULT_NOT_FOUND,
                    "system",
                    transitionPerformanceEvents);
            }

        } else {
            boolean foundInstallResult = false;
            boolean foundSettingsResult = false;

            // When this is true, a missing SendAppSettings result fails the whole transition even
            // if the install itself succeeded.
            boolean waitingForSettingsCommand = BooleanParser.isValueTrue(transition.getPropertyValue("appInstallSendManagedSettingsAndApp"));

            // MAX_VALUE only serves as "not set yet". The install values are assigned whenever
            // foundInstallResult becomes true, and the settings state is read only when
            // foundSettingsResult is true, so the placeholder never reaches updateTransitionState.
            int resultingInstallCommandState = Integer.MAX_VALUE;
            int resultingInstallCommandErrorCode = Integer.MAX_VALUE;
            int resultingSettingsCommandState = Integer.MAX_VALUE;

            // If several results share a command name, each one overwrites the earlier values, so
            // the last one wins.
            for (IOSMDMCommandResult result: results) {
                if ("InstallApplication".equals(result.getCommandName())) {
                    foundInstallResult = true;

                    if (!"Acknowledged".equals(result.getResult())) {
                        resultingInstallCommandState = TransitionState.STATE_COMPLETELY_FAILED;
                        resultingInstallCommandErrorCode = TransitionErrorCodes.ERROR_IOS_MDM_ERROR;
                        continue;
                    }

                    // An acknowledged install is then classified by the transition's managedState
                    // property, compared case-insensitively. Example: "UserInstalledApp" gives a
                    // successful state carrying ERROR_APP_ALREADY_INSTALLED_UNMANAGED, while
                    // "ManagementRejected" gives the same code with a failed state.
                    String managedState = transition.getPropertyValue("managedState");
                    if ("Managed".equalsIgnoreCase(managedState)) {
                        // install application command successful
                        resultingInstallCommandState = TransitionState.STATE_RESULT_SUCCESSFUL;
                        resultingInstallCommandErrorCode = TransitionErrorCodes.NO_ERROR;
                    } else if ("UserInstalledApp".equalsIgnoreCase(managedState)) {
                        // Application installation could not be completed, because it is already installed by the user.
                        resultingInstallCommandState = TransitionState.STATE_RESULT_SUCCESSFUL;
                        resultingInstallCommandErrorCode = TransitionErrorCodes.ERROR_APP_ALREADY_INSTALLED_UNMANAGED;
                    } else if ("ManagementRejected".equalsIgnoreCase(managedState)) {
                        resultingInstallCommandState = TransitionState.STATE_COMPLETELY_FAILED;
                        resultingInstallCommandErrorCode = TransitionErrorCodes.ERROR_APP_ALREADY_INSTALLED_UNMANAGED;
                    } else {
                        // install config failed
                        resultingInstallCommandState = TransitionState.STATE_COMPLETELY_FAILED;
                        resultingInstallCommandErrorCode = TransitionErrorCodes.ERROR_IOS_MDM_ERROR;
                    }

                } else if ("SendAppSettings".equals(result.getCommandName())) {
                    foundSettingsResult = true;

                    if ("Acknowledged".equals(result.getResult())) {
                        // settings command successful
                        resultingSettingsCommandState = TransitionState.STATE_RESULT_SUCCESSFUL;
                    } else {
                        // install config failed
                        resultingSettingsCommandState = TransitionState.STATE_COMPLETELY_FAILED;
                    }

                }
            }

            // The final decision checks, in order: install result missing, settings result
            // expected but missing, both results present, and the install result alone.
            if (!foundInstallResult) {
                // install command missing
                transition.updateTransitionState(
                    TransitionState.STATE_COMPLETELY_FAILED,
                    TransitionErrorCodes.ERROR_RESULT_NOT_FOUND,
                    "system",
                    transitionPerformanceEvents);
            } else if (waitingForSettingsCommand && !foundSettingsResult) {
                // settings command missing
                transition.updateTransitionState(
                    TransitionState.STATE_COMPLETELY_FAILED,
                    TransitionErrorCodes.ERROR_RESULT_NOT_FOUND,
                    "system",
                    transitionPerformanceEvents);
            } else if (waitingForSettingsCommand && foundSettingsResult) {
                // Both parts must be successful. Example: install acknowledged with managedState
                // "UserInstalledApp" and settings acknowledged gives a successful state that still
                // carries the already-installed error code.
                if (resultingInstallCommandState == TransitionState.STATE_RESULT_SUCCESSFUL
                        && resultingSettingsCommandState == TransitionState.STATE_RESULT_SUCCESSFUL) {
                    transition.updateTransitionState(
                        TransitionState.STATE_RESULT_SUCCESSFUL,
                        resultingInstallCommandErrorCode,
                        "system",
                        transitionPerformanceEvents);
                } else {
                    transition.updateTransitionState(
                        TransitionState.STATE_COMPLETELY_FAILED,
                        TransitionErrorCodes.ERROR_IOS_MDM_ERROR,
                        "system",
                        transitionPerformanceEvents);
                }
            } else {
                // Without bundled settings, the state and code worked out from the last
                // InstallApplication result are applied unchanged.
                transition.updateTransitionState(
                    resultingInstallCommandState,
                    resultingInstallCommandErrorCode,
                    "system",
                    transitionPerformanceEvents);
            }
        }
    }

    /**
     * OS update scheduling and the lost mode actions below all use the generic single-command
     * check, each with its own command name.
     */
    @TransitionPostProcessMethod(type = TransitionType.schedule_os_update)
    private void postProcessScheduleOsUpdateTransition(Transition transition, Device device) {
        LOGGER.debug("postProcessScheduleOsUpdateTransition()");
        postProcessTransition(device, transition, "ScheduleOSUpdate");
    }

    @TransitionPostProcessMethod(type = TransitionType.enable_lost_mode)
    private void postProcessEnableLostModeTransition(Transition transition, Device device) {
        LOGGER.debug("postProcessEnableLostModeTransition()");
        postProcessTransition(device, transition, "EnableLostMode");
    }

    @TransitionPostProcessMethod(type = TransitionType.disable_lost_mode)
    private void postProcessDisableLostModeTransition(Transition transition, Device device) {
        LOGGER.debug("postProcessDisableLostModeTransition()");
        postProcessTransition(device, transition, "DisableLostMode");
    }

    @TransitionPostProcessMethod(type = TransitionType.locate)
    private void postProcessLocateTransition(Transition transition, Device device) {
        LOGGER.debug("postProcessLocateTransition()");
        postProcessTransition(device, transition, "DeviceLocation");
    }

    @TransitionPostProcessMethod(type = TransitionType.scream)
    private void postProcessScreamTransition(Transition transition, Device device) {
        LOGGER.debug("postProcessScreamTransition()");
        postProcessTransition(device, transition, "PlayLostModeSound");
    }

    /**
     * The generic check behind most handlers: the first result whose command name matches decides.
     * "Acknowledged" means success, any other result means ERROR_IOS_MDM_ERROR, and no match means
     * ERROR_RESULT_NOT_FOUND.
     */
    protected void postProcessTransition(Device device, Transition transition, String commandName) {
        LOGGER.debug("postProcessTransition()");

        List<IOSMDMCommandResult> results = getIOSMDMCommandResultFromTransition(transition);

        // findFirst means that if a command appears more than once, only the earliest entry in the
        // list counts.
        Optional<IOSMDMCommandResult> matchingCommandResult = results.stream()
                .filter(cr -> commandName.equals(cr.getCommandName()))
                .findFirst();

        // An empty result list also ends here, in the not-found branch.
        if (matchingCommandResult.isPresent()) {
            if ("Acknowledged".equals(matchingCommandResult.get().getResult())) {
                transition.updateTransitionState(
                        TransitionState.STATE_RESULT_SUCCESSFUL,
                        TransitionErrorCodes.NO_ERROR,
                        "system",
                        transitionPerformanceEvents);
            } else {
                LOGGER.info("result for ios command \"" + commandName + "\" is \"" + matchingCommandResult.get().getResult()
                        + "\", set " + transition + " to failed state");

                transition.updateTransitionState(
                    TransitionState.STATE_COMPLETELY_FAILED,
                    TransitionErrorCodes.ERROR_IOS_MDM_ERROR,
                    "system",
                    transitionPerformanceEvents);
            }
        } else {
            LOGGER.info("could not find result for ios command \"" + commandName + "\", set "
                + transition + " to failed state");

            transition.updateTransitionState(
                TransitionState.STATE_COMPLETELY_FAILED,
                TransitionErrorCodes.ERROR_RESULT_NOT_FOUND,
                "system",
                transitionPerformanceEvents);
        }
    }

    /**
     * Returns true when every command required for the device's management type has at least one
     * successful result. Example: a user enrolled device with SecurityInfo "NotNow" and the other
     * five required commands "Acknowledged" passes, while a fully managed device with the same
     * results fails for lack of ProvisioningProfileList.
     */
    protected boolean isDeviceDetailsRequestSuccessful(List<IOSMDMCommandResult> results, Device device) {
        Predicate<IOSMDMCommandResult> successfulResultPredicate =
            (IOSMDMCommandResult result) -> {
                // NotNow counts as success only for SecurityInfo; for every other command only
                // "Acknowledged" counts.
                return "Acknowledged".equals(result.getResult()) ||
                    ("NotNow".equals(result.getResult()) && "SecurityInfo".equals(result.getCommandName()));
            };

        // The successful names are collected into a set, so duplicates are harmless. Extra
        // commands that are not required do not affect the result.
        Set<String> successfulCommands =
            results.stream()
                .filter(successfulResultPredicate)
                .map(IOSMDMCommandResult::getCommandName)
                .collect(Collectors.toSet());

        // Only IOS_USER_ENROLLED gets the shorter list; every other management type, including
        // null, uses the full list.
        if (ManagementType.IOS_USER_ENROLLED.equals(device.getManagementType())) {
            return successfulCommands.containsAll(REQUIRED_SUCCESSFUL_COMMANDS_FOR_USER_ENROLLED_DEVICE_DETAILS);
        } else {
            return successfulCommands.containsAll(REQUIRED_SUCCESSFUL_COMMANDS_FOR_FULL_MDM_DEVICE_DETAILS);
        }
    }

    /**
     * Parses the iosMDMCommandResults JSON property into a list of results. It never returns null:
     * a missing, empty or unparsable value gives an empty mutable list, which callers then treat
     * as "result not found".
     */
    protected List<IOSMDMCommandResult> getIOSMDMCommandResultFromTransition(Transition transition) {
        LOGGER.debug("getIOSMDMCommandResultFromTransition()");
        try {
            String resultsJson = transition.getPropertyValue("iosMDMCommandResults");
            // isNotEmpty lets a blank but non-empty string through to the parser, whose failure is
            // then caught and logged.
            if (StringUtils.isNotEmpty(resultsJson)) {

                CollectionType collectionType = JacksonObjectMapperTools.OBJECT_MAPPER_UNCONFIGURED.getTypeFactory().
                    constructCollectionType(List.class, IOSMDMCommandResult.class);

                return JacksonObjectMapperTools.OBJECT_MAPPER_UNCONFIGURED.readValue(resultsJson, collectionType);
            }
        } catch (Exception e) {
            LOGGER.error("could not read iOS command result from transition property", e);
        }
        // Reached both when the property is empty and after a parse error is logged.
        return new ArrayList<>();
    }


    /**
     * Finalize Apple VPP registration for a user whose device is enrolled as iOS user enrolled device.
     *
     * @param transition The enrollment transition that is currently being post processed
     * @param device The derived device
     * @param managedAppleId The managed Apple ID of the user
     * @throws ClientApiOperationNoRollbackException Thrown if the client operation should indicate an error to the client but should not roll
     * back the transaction.
     */
    protected void postProcessIosUserEnrollment(Transition transition, Device device, String managedAppleId) throws ClientApiOperationNoRollbackException {

        // This check runs before the VPP precondition checks. A device without an EnrollmentID is
        // marked failed with ERROR_DEVICE_OS_WRONG and rejected with 401.
        if (StringUtils.isBlank(device.getPropertyValue("EnrollmentID"))) {
            transition.updateTransitionState(
                TransitionState.STATE_COMPLETELY_FAILED,
                TransitionErrorCodes.ERROR_DEVICE_OS_WRONG,
                "system",
                transitionPerformanceEvents);

            throw new ClientApiOperationNoRollbackException("failed to finalize iOS user enrollment for " + device + " because \"EnrollmentID\" property is missing",
                Response.status(Response.Status.UNAUTHORIZED).build());
        }

        LOGGER.trace("postProcessIosUserEnrollment()");
        // The customer is taken from the device directly, unlike the install profile path, which
        // goes through the device group.
        Customer customer = device.getCustomer();

        // Every failure in this block sets the transition to failed before throwing, so the failed
        // state is recorded alongside the exception. A user whose VPP record already holds a
        // managed Apple ID falls through both branches unchanged.
        try {
            // *** Precondition checks
            String sToken = retrievesCustomerSToken(customer.getCustomerId());

            // The STOKEN is mandatory for the registration of an Apple VPP user; without it
            // iOS user enrollment is not supported.
            if (StringUtils.isBlank(sToken)) {
                // retrievesCustomerSToken returns null when decryption fails, and isBlank treats
                // null the same as a missing token, so both report ERROR_APPLE_VPP_NOT_CONFIGURED.
                transition.updateTransitionState(
                    TransitionState.STATE_COMPLETELY_FAILED,
                    TransitionErrorCodes.ERROR_APPLE_VPP_NOT_CONFIGURED,
                    "system",
                    transitionPerformanceEvents);

                throw new ClientApiOperationNoRollbackException("failed to finalize enrollment for " + device + " because iOS user enrollment requires Apple VPP",
                    Response.status(Response.Status.UNAUTHORIZED).build());
            }
            // Verifies that the device is enrolled with a user and not device only.
            if (device.getUser() == null) {
                // A device enrolled without a user cannot be linked to a VPP user, so it fails
                // with ERROR_DEVICE_USER_REQUIRED.
                transition.updateTransitionState(
                    TransitionState.STATE_COMPLETELY_FAILED,
                    TransitionErrorCodes.ERROR_DEVICE_USER_REQUIRED,
                    "system",
                    transitionPerformanceEvents);

                throw new ClientApiOperationNoRollbackException("failed to finalize enrollment for " + device + " because iOS user enrollment requires an user",
                    Response.status(Response.Status.UNAUTHORIZED).build());
            }

            // Checks if user is already registered at Apple VPP Service
            if (device.getUser().getAppleVppUser() == null) {
                // A user with no VPP record is registered fresh with the given managed Apple ID.
                registerNewManagedAppleVppUser(managedAppleId, device.getUser(), customer, sToken);
            } else if (StringUtils.isBlank(device.getUser().getAppleVppUser().getManagedAppleId())) {
                // In case the vpp user was registered without a managed apple id, it must be retired and a new user be created with a
                // managed apple id
                retireAndDeleteVppUser(device.getUser(), customer, sToken);

                // Registration runs only after the old record has been retired and deleted, which
                // leaves the user with no VPP link before a new one is attached.
                registerNewManagedAppleVppUser(managedAppleId, device.getUser(), customer, sToken);
            }
        } catch (AppleVPPHeavyLoadException e) {
            // The service is under heavy load: the transition fails and the retry time from the
            // exception is stored as a customer property, in milliseconds.
            transition.updateTransitionState(
                TransitionState.STATE_COMPLETELY_FAILED,
                TransitionErrorCodes.ERROR_APPLE_VPP_FAILED,
                "system",
                transitionPerformanceEvents);

            // The property write goes into the running transaction, so it is saved together with
            // the failed transition state.
            customerDAO.insertOrUpdateCustomerPropertyInRunningTransaction(customer.getCustomerId(), "apple.vpp.retryAfter", String.valueOf(e.getRetryAfterDateMillis()), "system");

            throw new ClientApiOperationNoRollbackException("failed to finalize ios user enrollment for " + device,
                e,
                Response.status(Response.Status.UNAUTHORIZED).build());

        } catch (AppleVPPException | AppleVPPWebserviceInterfaceException e) {
            // A random id tags the error event so that it can be told apart from other reports of
            // the same VPP failure.
            String errid = UUID.randomUUID().toString();
            errorEvents.fire(new ErrorEvent(e, new Date(), null, null, null, ErrorEvent.Severity.HIGH,
                "There is an error with the Apple VPP service", ErrorEvent.ErrorCategory.VPP, errid));

            transition.updateTransitionState(
                TransitionState.STATE_COMPLETELY_FAILED,
                TransitionErrorCodes.ERROR_APPLE_VPP_FAILED,
                "system",
                transitionPerformanceEvents);

            throw new ClientApiOperationNoRollbackException("failed to finalize ios user enrollment for " + device,
                e,
                Response.status(Response.Status.UNAUTHORIZED).build());

        }
    }

    /**
     * Picks a client user id that is not yet in use for this customer, registers it with Apple,
     * and only after that saves the local record. If registration throws, nothing is stored
     * locally.
     */
    protected void registerNewManagedAppleVppUser(String managedAppleId, User user, Customer customer, String sToken)
        throws AppleVPPWebserviceInterfaceException, AppleVPPException, AppleVPPHeavyLoadException {
        LOGGER.trace("registerNewManagedAppleVppUser()");
        // generate random UUIDs until one is found that is not yet used as client user id
        String clientUserIdStr;
        // The loop repeats only on a collision with an existing record for the same customer,
        // which is very unlikely with random UUIDs.
        do {
            clientUserIdStr = UUID.randomUUID().toString();
        } while (appleVppUserDAO.findByClientUserIdStr(clientUserIdStr, customer.getCustomerId()) != null);

        // Apple VPP interface registers a user with sToken, random client user id string and email address.
        appleVppWebserviceInterface.registerVppUser(sToken, clientUserIdStr, user.getEmail(), managedAppleId);

        // Save registered user to database
        AppleVppUser appleVppUser = new AppleVppUser();
        // The saved entity is linked to the user, the managed Apple ID, the client id and the
        // customer, so that later runs see a managed Apple ID and skip re-registration.
        appleVppUser.setUser(user);
        appleVppUser.setManagedAppleId(managedAppleId);
        appleVppUser.setClientUserIdStr(clientUserIdStr);
        appleVppUser.setCustomer(customer);
        // The user is given the instance returned by saveInTx, not the one built here.
        user.setAppleVppUser(appleVppUserDAO.saveInTx(appleVppUser, "system"));
    }


    /**
     * Retires user from VPP service and deletes all cached user information (All licenses and VPPuser object)
     *
     * @param user
     * @param customer
     * @param sToken
     * @throws AppleVPPWebserviceInterfaceException
     * @throws AppleVPPException
     * @throws AppleVPPHeavyLoadException
     */
    protected void retireAndDeleteVppUser(User user, Customer customer, String sToken)
        throws AppleVPPWebserviceInterfaceException, AppleVPPException, AppleVPPHeavyLoadException {
        // Precondition: the user must already have an AppleVppUser. The caller only reaches this
        // point when that record exists but has no managed Apple ID.
        LOGGER.trace("retireAndDelteVppUser()");

        // The Base64-encoded SHA-256 of the token identifies the token's cached data: it is passed
        // to VppUser.fromJson and used to find the user's cached licenses.
        String sTokenHash = Base64.encodeBase64String(DigestUtils.sha256(sToken));

        // Retire user registered at apple vpp service
        AppleVppUser appleVppUser = user.getAppleVppUser();

        try {
            // The retired user data returned by the service is parsed into a VppUser and attached,
            // even though the record is deleted a few steps later.
            appleVppUser.setVppUser(VppUser.fromJson(
                appleVppWebserviceInterface.retireVppUser(
                    sToken,
                    appleVppUser.getClientUserIdStr()),
                sTokenHash));
        } catch (AppleVPPException e) {
            // error numbers for a user that is already retired or not found
            if (e.getErrorCode().getErrorNumber() == ErrorCode.USER_ALREADY_RETIRED
                    ||  e.getErrorCode().getErrorNumber() == ErrorCode.REGISTERED_USER_NOT_FOUND) {
                LOGGER.debug("apple vpp user already retired or not found [" + e.getMessage() + "]");
            } else {
                // Any VPP error other than "already retired" or "not found" stops the method
                // before any local data is deleted.
                throw e;
            }
        }

        // delete all licenses from vpp user
        vppLicenseDAO.deleteLicensesOfRetiredUserInRunningTransaction(sTokenHash, appleVppUser.getClientUserIdStr());

        // Delete VppUser and AppleVppUser Object
        appleVppUserDAO.delete(appleVppUser, "system", false);

        // The user link is cleared so that the caller can attach the newly registered VPP user.
        user.setAppleVppUser(null);
    }

    /**
     * Retrieves the encrypted STOKEN from customer properties and decrypts it
     *
     * @param customerId ID of customer
     * @return SToken for the customer's Apple VPP service, or null if it could not be decrypted
     */
    protected String retrievesCustomerSToken(Long customerId) {
        // The token is stored encrypted under the customer property apple.vpp.stoken and is
        // decrypted with a key derived for this customer.
        String encryptedStoken = customerDAO.getCustomerPropertyValue(customerId, "apple.vpp.stoken");

        byte aesKey[] = new byte[0];
        try {
            // Key generation is inside the try block so that the finally block clears whatever
            // array aesKey holds by then.
            aesKey = config.generateCustomerSpecificKey(customerId);

            // The decrypted bytes are read as UTF-8 text.
            return new String(AES.decodeAndDecrypt(encryptedStoken, aesKey), StandardCharsets.UTF_8);
        } catch (DecryptionException e) {
            LOGGER.error("Could not decrypt stoken", e);
        } finally {
            // The key bytes are wiped on every path, whether the decryption succeeded or failed.
            CommonUtilities.clearByteArrays(aesKey);
        }
        // Only a DecryptionException leads here. Callers treat the null result as a token that is
        // not configured.
        return null;
    }

}
