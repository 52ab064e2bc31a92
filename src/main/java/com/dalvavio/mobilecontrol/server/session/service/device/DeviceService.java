/*
 * Acts as the session-bound entry point for device work: nearly every method takes the current
 * customer id, logged-in user name and transition creator from SessionInformation and hands them,
 * usually with a call-time Date, to an injected wizard for remote actions or to DeviceDAO for
 * state changes, queries, saves and deletes. The only state is the old* snapshot: get or create
 * fills it, and save(Device) compares the edited device with it to decide whether compliance is
 * rechecked, so get or create must precede that save on the same instance. Deletes throw
 * SecurityException on a customer mismatch, and so does cross-customer counting from a non-MTA
 * session.
 */
package com.dalvavio.mobilecontrol.server.session.service.device;

import com.dalvavio.mobilecontrol.server.commons.assignedobject.AssignedObject;
import com.dalvavio.mobilecontrol.server.commons.customer.CustomerUtils;
import com.dalvavio.mobilecontrol.server.commons.device.ClientLogLevel;
import com.dalvavio.mobilecontrol.server.commons.device.ContainerState;
import com.dalvavio.mobilecontrol.server.commons.device.Device;
import com.dalvavio.mobilecontrol.server.commons.device.DeviceCreator;
import com.dalvavio.mobilecontrol.server.commons.device.DeviceDAO;
import com.dalvavio.mobilecontrol.server.commons.device.DeviceOwner;
import com.dalvavio.mobilecontrol.server.commons.device.EASState;
import com.dalvavio.mobilecontrol.server.commons.device.ManagedState;
import com.dalvavio.mobilecontrol.server.commons.device.ManagementType;
import com.dalvavio.mobilecontrol.server.commons.device.NACState;
import com.dalvavio.mobilecontrol.server.commons.device.installedapp.InstalledApp;
import com.dalvavio.mobilecontrol.server.commons.device.installedprofile.InstalledProfile;
import com.dalvavio.mobilecontrol.server.commons.device.installedprofile.InstalledProfileWithoutPayloadDTO;
import com.dalvavio.mobilecontrol.server.commons.exception.EncryptionException;
import com.dalvavio.mobilecontrol.server.commons.exception.ExternalServiceIOException;
import com.dalvavio.mobilecontrol.server.commons.exception.ExternalServicePreconditionException;
import com.dalvavio.mobilecontrol.server.commons.exception.NoMoreDevicesAllowedException;
import com.dalvavio.mobilecontrol.server.commons.exception.ObjectNotFoundException;
import com.dalvavio.mobilecontrol.server.commons.exception.OperationFailedException;
import com.dalvavio.mobilecontrol.server.commons.exception.PersistenceOperationException;
import com.dalvavio.mobilecontrol.server.commons.exception.UnknownException;
import com.dalvavio.mobilecontrol.server.commons.interceptors.DebugMethodCallInterceptor;
import com.dalvavio.mobilecontrol.server.commons.interceptors.ServiceExceptionInterceptor;
import com.dalvavio.mobilecontrol.server.commons.managedobject.ManagedObjectType;
import com.dalvavio.mobilecontrol.server.commons.managedobject.androidprofile.AndroidProfileType;
import com.dalvavio.mobilecontrol.server.commons.managedobject.iosprofile.IosProfileType;
import com.dalvavio.mobilecontrol.server.commons.os.Os;
import com.dalvavio.mobilecontrol.server.commons.os.OsPlatform;
import com.dalvavio.mobilecontrol.server.commons.transition.Transition;
import com.dalvavio.mobilecontrol.server.commons.transitionwizard.ActivationLockBypassWizard;
import com.dalvavio.mobilecontrol.server.commons.transitionwizard.AirPlayWizard;
import com.dalvavio.mobilecontrol.server.commons.transitionwizard.AppInstallWizard;
import com.dalvavio.mobilecontrol.server.commons.transitionwizard.AppUninstallWizard;
import com.dalvavio.mobilecontrol.server.commons.transitionwizard.CollectLogFilesWizard;
import com.dalvavio.mobilecontrol.server.commons.transitionwizard.ContainerLockWizard;
import com.dalvavio.mobilecontrol.server.commons.transitionwizard.ContainerRemoveAllSettingsWizard;
import com.dalvavio.mobilecontrol.server.commons.transitionwizard.ContainerResetPasswordWizard;
import com.dalvavio.mobilecontrol.server.commons.transitionwizard.ContainerUnlockWizard;
import com.dalvavio.mobilecontrol.server.commons.transitionwizard.DeviceDecommissionWizard;
import com.dalvavio.mobilecontrol.server.commons.transitionwizard.DeviceLocateWizard;
import com.dalvavio.mobilecontrol.server.commons.transitionwizard.DeviceLockWizard;
import com.dalvavio.mobilecontrol.server.commons.transitionwizard.DeviceWipeWizard;
import com.dalvavio.mobilecontrol.server.commons.transitionwizard.DisableLostModeWizard;
import com.dalvavio.mobilecontrol.server.commons.transitionwizard.EnableLostModeWizard;
import com.dalvavio.mobilecontrol.server.commons.transitionwizard.EnrollmentWizard;
import com.dalvavio.mobilecontrol.server.commons.transitionwizard.InstallProfileWizard;
import com.dalvavio.mobilecontrol.server.commons.transitionwizard.MessageWizard;
import com.dalvavio.mobilecontrol.server.commons.transitionwizard.ProfileUninstallWizard;
import com.dalvavio.mobilecontrol.server.commons.transitionwizard.RemoveLockCodeWizard;
import com.dalvavio.mobilecontrol.server.commons.transitionwizard.ResetAppProtectionPasswordWizard;
import com.dalvavio.mobilecontrol.server.commons.transitionwizard.SMSecDecommissionWizard;
import com.dalvavio.mobilecontrol.server.commons.transitionwizard.ScheduleOsUpdateWizard;
import com.dalvavio.mobilecontrol.server.commons.transitionwizard.ScreamWizard;
import com.dalvavio.mobilecontrol.server.commons.transitionwizard.SynchronizationWizard;
import com.dalvavio.mobilecontrol.server.commons.transitionwizard.TaskBundleWizard;
import com.dalvavio.mobilecontrol.server.commons.transitionwizard.TeamViewerWizard;
import com.dalvavio.mobilecontrol.server.commons.transitionwizard.TriggerSmsecScanNowWizard;
import com.dalvavio.mobilecontrol.server.commons.user.external.ExternalUser;
import com.dalvavio.mobilecontrol.server.session.SessionInformation;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import javax.enterprise.context.Dependent;
import javax.inject.Inject;
import javax.interceptor.Interceptors;

import org.apache.commons.lang3.StringUtils;
import org.jboss.logging.Logger;

@Interceptors({DebugMethodCallInterceptor.class, ServiceExceptionInterceptor.class})
@Dependent
public class DeviceService implements Serializable {

    // Fixed serialization id for this Serializable service; changing it makes instances serialized
    // under the old value unreadable by Java deserialization.
    private static final long serialVersionUID = 6664076746868411592L;

    // Used only by getPropertyValueOfDeviceOrNull at trace level and by requestRemoteControl at
    // error level, both of which log and carry on instead of rethrowing.
    private static final Logger LOGGER = Logger
            .getLogger(DeviceService.class);

    // Source of the per-call context passed to the delegates: current customer id, logged-in user
    // name and id, transition creator, and the MTA flag checked in countAssignedDevicesToCustomer.
    // Most methods read it at call time, so results depend on the session active when the method
    // runs.
    @Inject
    private SessionInformation sessionInformation;

    // Most query and change calls on the DAO receive the session customer id; the exceptions are
    // the two installed-app lookups by device id, listEnrolledManagementTypes and
    // countAssignedDevicesToCustomer, which take a caller-supplied customer id or none, and save
    // and delete, which work from the device itself.
    @Inject
    private DeviceDAO deviceDAO;

    // The wizard fields from here down to collectLogFilesWizard are each called by the matching
    // delegating methods below. enrollmentWizard also handles the SMC reconfigure calls,
    // installProfileWizard also serves the policy assignments and the silent trigger methods, and
    // profileUninstallWizard also handles unassignPolicy.
    @Inject
    private EnrollmentWizard enrollmentWizard;

    @Inject
    private SynchronizationWizard synchronizationWizard;

    @Inject
    private MessageWizard messageWizard;

    @Inject
    private DeviceLockWizard deviceLockWizard;

    @Inject
    private RemoveLockCodeWizard removeLockCodeWizard;

    @Inject
    private DeviceDecommissionWizard deviceDecommissionWizard;

    @Inject
    private DeviceLocateWizard deviceLocateWizard;

    @Inject
    private DeviceWipeWizard deviceWipeWizard;

    @Inject
    private InstallProfileWizard installProfileWizard;

    @Inject
    private AppInstallWizard appInstallWizard;

    @Inject
    private AppUninstallWizard appUninstallWizard;

    @Inject
    private ProfileUninstallWizard profileUninstallWizard;

    @Inject
    private AirPlayWizard airPlayWizard;

    @Inject
    private ResetAppProtectionPasswordWizard resetAppProtectionPasswordWizard;

    @Inject
    private TaskBundleWizard taskBundleWizard;

    @Inject
    private ContainerLockWizard containerLockWizard;

    @Inject
    private ContainerUnlockWizard containerUnlockWizard;

    @Inject
    private ContainerRemoveAllSettingsWizard containerRemoveAllSettingsWizard;

    @Inject
    private ContainerResetPasswordWizard containerResetPasswordWizard;

    @Inject
    private ActivationLockBypassWizard activationLockBypassWizard;

    @Inject
    private SMSecDecommissionWizard smSecDecommissionWizard;

    @Inject
    private TriggerSmsecScanNowWizard triggerSmsecScanNowWizard;

    // Builds a new Device for a platform and customer; used only by create, which clears the old*
    // snapshot first.
    @Inject
    private DeviceCreator deviceCreator;

    // Called only from enforceOsUpdateNow, which passes the call-time Date and session context.
    @Inject
    private ScheduleOsUpdateWizard osUpdateWizard;
    
    @Inject
    private EnableLostModeWizard enableLostModeWizard;
    
    @Inject
    private DisableLostModeWizard disableLostModeWizard;
    
    @Inject
    private ScreamWizard screamWizard;
    
    @Inject
    private TeamViewerWizard teamViewerWizard;
    
    @Inject
    private CollectLogFilesWizard collectLogFilesWizard;
    
    // Snapshot of the device taken by get() and cleared by create(). save(Device) compares the
    // edited device against these five values to decide whether compliance must be rechecked. They
    // are per instance, so get or create and save must run on the same service instance, and a
    // second get overwrites the snapshot of the first. They are protected, so subclasses see and
    // may change them.
    protected Long oldDeviceGroupId;
    protected DeviceOwner oldDeviceOwner;
    // Never null after get(): a missing NAC, EAS or container state is stored as
    // DENIED_BY_COMPLIANCE, while create() sets all three to null.
    protected NACState oldNacState;
    protected EASState oldEasState;
    protected ContainerState oldSmeState;
    
    // Single-device enrollment with both trailing booleans false and no managed Apple ID. The Date
    // is taken at call time and the customer, user name and transition creator come from the
    // session. Returns the wizard's Transition, unlike the bulk variant enrollDevicesNow, which
    // returns nothing.
    public Transition enrollDeviceNow(final Long deviceId) {
        return enrollmentWizard.enrollDevice(deviceId, new Date(), sessionInformation.getCurrentCustomerId(),
                sessionInformation.getLoggedInUserName(), sessionInformation.getTransitionCreator(), false, false, null);
    }

    // Bulk counterpart of enrollDeviceNow; the wizard's enrollDevices takes a single boolean,
    // passed here as false, and nothing is returned to the caller.
    public void enrollDevicesNow(final List<Long> devicesId) {
        enrollmentWizard.enrollDevices(devicesId, new Date(), sessionInformation.getCurrentCustomerId(),
                sessionInformation.getLoggedInUserName(), sessionInformation.getTransitionCreator(), false);
    }

    // Same call as enrollDeviceNow except the first boolean is true. It is overloaded with the
    // List version below, so a single Long id and a List of ids reach different wizard methods.
    public Transition enrollDalvavioContainer(final Long deviceId) {
        return enrollmentWizard.enrollDevice(deviceId, new Date(), sessionInformation.getCurrentCustomerId(),
                sessionInformation.getLoggedInUserName(), sessionInformation.getTransitionCreator(), true, false, null);
    }

    // Same call as enrollDeviceNow except the second boolean is true and managedAppleId is
    // forwarded instead of null; the other single-device enrollment methods always pass false and
    // null in those positions.
    public Transition enrollIosUserEnrollment(final Long deviceId, final String managedAppleId) {
        return enrollmentWizard.enrollDevice(deviceId, new Date(), sessionInformation.getCurrentCustomerId(),
                sessionInformation.getLoggedInUserName(), sessionInformation.getTransitionCreator(), false, true,
                managedAppleId);
    }

    // Bulk form of enrollDalvavioContainer, passing true where enrollDevicesNow passes false for
    // the wizard's single boolean.
    public void enrollDalvavioContainer(final List<Long> devicesId) {
        enrollmentWizard.enrollDevices(devicesId, new Date(), sessionInformation.getCurrentCustomerId(),
                sessionInformation.getLoggedInUserName(), sessionInformation.getTransitionCreator(), true);
    }

    // Passes the session context to the wizard's reconfigure call for one device; unlike
    // enrollment it takes no boolean flags and returns nothing.
    public void reconfigureSmcAppForDeviceNow(final Long deviceId) {
        enrollmentWizard.reconfigureSmcApp(deviceId, new Date(), sessionInformation.getCurrentCustomerId(),
                sessionInformation.getLoggedInUserName(), sessionInformation.getTransitionCreator());
    }

    public void reconfigureSmcAppForDevicesNow(final List<Long> devicesId) {
        enrollmentWizard.reconfigureSmcAppForDevices(devicesId, new Date(), sessionInformation.getCurrentCustomerId(),
                sessionInformation.getLoggedInUserName(), sessionInformation.getTransitionCreator());
    }

    // The container lock, unlock, remove-all-settings and reset-password methods from here on each
    // come in a single-id and an id-list form, and all forward the call-time Date plus session
    // customer id, user name and transition creator with no checks of their own.
    public void containerLockNowForDevice(final Long deviceId) {
        containerLockWizard.containerLockForDevice(deviceId, new Date(), sessionInformation.getCurrentCustomerId(),
                sessionInformation.getLoggedInUserName(), sessionInformation.getTransitionCreator());
    }

    public void containerLockNowForDevices(final List<Long> deviceId) {
        containerLockWizard.containerLockForDevices(deviceId, new Date(), sessionInformation.getCurrentCustomerId(),
                sessionInformation.getLoggedInUserName(), sessionInformation.getTransitionCreator());
    }

    public void containerUnlockNowForDevice(final Long deviceId) {
        containerUnlockWizard.containerUnlockForDevice(deviceId, new Date(), sessionInformation.getCurrentCustomerId(),
                sessionInformation.getLoggedInUserName(), sessionInformation.getTransitionCreator());
    }

    public void containerUnlockNowForDevices(final List<Long> deviceId) {
        containerUnlockWizard.containerUnlockForDevices(deviceId, new Date(), sessionInformation.getCurrentCustomerId(),
                sessionInformation.getLoggedInUserName(), sessionInformation.getTransitionCreator());
    }

    public void containerRemoveAllSettingsNowForDevice(final Long deviceId) {
        containerRemoveAllSettingsWizard.containerRemoveAllSettingsForDevice(deviceId, new Date(),
                sessionInformation.getCurrentCustomerId(), sessionInformation.getLoggedInUserName(),
                sessionInformation.getTransitionCreator());
    }

    public void containerRemoveAllSettingsNowForDevices(final List<Long> deviceId) {
        containerRemoveAllSettingsWizard.containerRemoveAllSettingsForDevices(deviceId, new Date(),
                sessionInformation.getCurrentCustomerId(), sessionInformation.getLoggedInUserName(),
                sessionInformation.getTransitionCreator());
    }

    public void containerResetPasswordNowForDevice(final Long deviceId) {
        containerResetPasswordWizard.containerResetPasswordForDevice(deviceId, new Date(),
                sessionInformation.getCurrentCustomerId(), sessionInformation.getLoggedInUserName(),
                sessionInformation.getTransitionCreator());
    }

    public void containerResetPasswordNowForDevices(final List<Long> deviceId) {
        containerResetPasswordWizard.containerResetPasswordForDevices(deviceId, new Date(),
                sessionInformation.getCurrentCustomerId(), sessionInformation.getLoggedInUserName(),
                sessionInformation.getTransitionCreator());
    }

    // syncDeviceNow and syncDevicesNow take device ids, while
    // syncDevicesNowInDeviceGroupsByPlatform passes group ids and an OsPlatform, so the wizard,
    // not this class, decides which devices are synchronized there.
    public void syncDeviceNow(final Long deviceId) {
        this.synchronizationWizard.synchronizeDevice(deviceId, new Date(), sessionInformation.getCurrentCustomerId(),
                sessionInformation.getLoggedInUserName(), sessionInformation.getTransitionCreator());
    }

    public void syncDevicesNow(final List<Long> devicesId) {
        this.synchronizationWizard.synchronizeDevices(devicesId, new Date(), sessionInformation.getCurrentCustomerId(),
                sessionInformation.getLoggedInUserName(), sessionInformation.getTransitionCreator());
    }

    // Here osPlatform goes to the wizard before the transition creator, so the argument order
    // differs from the two sync methods above.
    public void syncDevicesNowInDeviceGroupsByPlatform(final List<Long> deviceGroupIds, final OsPlatform osPlatform) {
        this.synchronizationWizard.synchronizeDevicesInDeviceGroupsByPlatform(deviceGroupIds, new Date(),
                sessionInformation.getCurrentCustomerId(), sessionInformation.getLoggedInUserName(), osPlatform,
                sessionInformation.getTransitionCreator());
    }

    // Lock message, phone number and pin are forwarded unchanged and unchecked; null or blank
    // values reach the wizard as given, unlike wipeDeviceNow, which branches on a blank wipe code.
    public void lockDeviceNow(final Long deviceId, final String lockScreenMessage, final String lockScreenPhonenumber,
            final String pin) {
        this.deviceLockWizard.lockDevice(deviceId, new Date(), sessionInformation.getCurrentCustomerId(),
                sessionInformation.getLoggedInUserName(), lockScreenMessage, lockScreenPhonenumber, pin,
                sessionInformation.getTransitionCreator());
    }

    public void lockDevicesNow(final List<Long> devicesIds, final String lockScreenMessage, final String lockScreenPhonenumber,
            final String pin) {
        this.deviceLockWizard.lockDevices(devicesIds, new Date(), sessionInformation.getCurrentCustomerId(),
                sessionInformation.getLoggedInUserName(), lockScreenMessage, lockScreenPhonenumber, pin,
                sessionInformation.getTransitionCreator());
    }

    // The password is forwarded directly after the device id, ahead of the Date and session
    // context.
    public void removeLockCodeNow(final Long deviceId, final String password) {
        this.removeLockCodeWizard.removeLockCode(deviceId, password, new Date(), sessionInformation
                .getCurrentCustomerId(), sessionInformation.getLoggedInUserName(), sessionInformation
                .getTransitionCreator());
    }

    // Decommissions through the wizard; the list form decommissionDevicesNow forwards the same
    // session context once for the whole id list.
    public void decommissionDeviceNow(final Long deviceId) {
        this.deviceDecommissionWizard.decommissionDevice(deviceId, new Date(), sessionInformation
                .getCurrentCustomerId(), sessionInformation.getLoggedInUserName(), sessionInformation
                .getTransitionCreator());
    }

    public void decommissionDevicesNow(final List<Long> ids) {
        this.deviceDecommissionWizard.decommissionDevices(ids, new Date(), sessionInformation.getCurrentCustomerId(),
                sessionInformation.getLoggedInUserName(), sessionInformation.getTransitionCreator());
    }

    // SMSec decommission is overloaded: this Long version and the List version further down call
    // different wizard methods, so one id and a one-element list take different wizard paths.
    public void decommissionSMSecNow(final Long deviceId) {
        this.smSecDecommissionWizard.decommissionSMSecForDevice(deviceId, new Date(), sessionInformation
                .getCurrentCustomerId(), sessionInformation.getLoggedInUserName(), sessionInformation
                .getTransitionCreator());
    }

    // Only a single-device form exists for triggering a scan; there is no list variant in this
    // class.
    public void triggerSMSecScanNow(final Long deviceId) {
        this.triggerSmsecScanNowWizard.triggerSMSecScanForDevice(deviceId, new Date(), sessionInformation
                .getCurrentCustomerId(), sessionInformation.getLoggedInUserName(), sessionInformation
                .getTransitionCreator());
    }

    public void decommissionSMSecNow(final List<Long> ids) {
        this.smSecDecommissionWizard.decommissionSMSecForDevices(ids, new Date(), sessionInformation
                .getCurrentCustomerId(), sessionInformation.getLoggedInUserName(), sessionInformation
                .getTransitionCreator());
    }

    // locateReason is forwarded last, after the transition creator, and is not checked here.
    public void locateDeviceNow(final Long deviceId, String locateReason) {
        this.deviceLocateWizard.locateDevice(deviceId, new Date(), sessionInformation.getCurrentCustomerId(),
                sessionInformation.getLoggedInUserName(), sessionInformation.getTransitionCreator(),
                locateReason);
    }

    // Unlike the other bulk methods this takes Device objects rather than ids, and it is the only
    // bulk wizard delegation here that declares PersistenceOperationException.
    public void locateDevicesNow(final List<Device> selectedDevices, String locateReason) throws PersistenceOperationException {
        this.deviceLocateWizard.locateDevices(selectedDevices, new Date(), sessionInformation.getCurrentCustomerId(),
                sessionInformation.getLoggedInUserName(), sessionInformation.getTransitionCreator(), locateReason);
    }

    // airplayDestinationJson is passed through as a plain string; this class neither parses nor
    // checks it.
    public void requestAirPlayMirroringNow(final Long deviceId, final String airplayDestinationJson) {
        this.airPlayWizard.requestAirPlay(deviceId, airplayDestinationJson, new Date(), sessionInformation.getCurrentCustomerId(),
                sessionInformation.getLoggedInUserName(), sessionInformation.getTransitionCreator());
    }

    // Resets the app protection password for one device with the call-time Date and session
    // context; there is no list form.
    public void resetAppProtectionPasswordNow(final Long deviceId) {
        this.resetAppProtectionPasswordWizard.resetAppProtectionPassword(deviceId, new Date(),
                sessionInformation.getCurrentCustomerId(), sessionInformation.getLoggedInUserName(),
                sessionInformation.getTransitionCreator());
    }

    // Chooses the wizard overload by the wipe code: StringUtils.isNotBlank is false for null,
    // empty and whitespace-only strings, so a code of "  " takes the overload without a code,
    // while "1234" takes the overload that receives it. Both overloads get the two booleans from
    // the caller.
    public void wipeDeviceNow(final Long deviceId, final String wipeCode, boolean preserveDataPlan, boolean disallowProximitySetup) {
        if (StringUtils.isNotBlank(wipeCode)) {
            this.deviceWipeWizard.wipeDevice(deviceId, new Date(), sessionInformation.getCurrentCustomerId(),
                    sessionInformation.getLoggedInUserName(), sessionInformation.getTransitionCreator(), wipeCode, preserveDataPlan, disallowProximitySetup);
        } else {
            this.deviceWipeWizard.wipeDevice(deviceId, new Date(), sessionInformation.getCurrentCustomerId(),
                    sessionInformation.getLoggedInUserName(), sessionInformation.getTransitionCreator(), preserveDataPlan, disallowProximitySetup);
        }
    }

    // The bulk wipe always passes false for both booleans that wipeDeviceNow takes from its
    // caller, and accepts no wipe code.
    public void wipeDevices(final List<Long> ids) {
        this.deviceWipeWizard.wipeDevices(ids, new Date(), sessionInformation.getCurrentCustomerId(),
                sessionInformation.getLoggedInUserName(), sessionInformation.getTransitionCreator(), false, false);
    }

    // The bulk message send declares no checked exceptions, whereas the single-device form below
    // declares UnsupportedEncodingException and EncryptionException, so its callers must handle
    // them.
    public void sendTextMessageToDevices(final List<Long> devicesId, final String textMessage) {
        this.messageWizard.sendMessageToDevices(devicesId, textMessage, new Date(),
                sessionInformation.getCurrentCustomerId(), sessionInformation.getLoggedInUserName(),
                sessionInformation.getTransitionCreator());
    }

    public void sendTextMessageToDevice(final Long deviceId, final String textMessage)
            throws UnsupportedEncodingException, EncryptionException {
        this.messageWizard.sendMessageToDevice(deviceId, textMessage, new Date(),
                sessionInformation.getCurrentCustomerId(), sessionInformation.getLoggedInUserName(),
                sessionInformation.getTransitionCreator());
    }

    // Forwards the InstalledProfile object itself rather than an id; this single-device form
    // declares PersistenceOperationException and the bulk form below does not.
    public void uninstallProfileForSingleDevice(final Long id, final InstalledProfile tmpInstalledProfileToDelete)
            throws PersistenceOperationException {
        this.profileUninstallWizard.uninstallProfileForDevice(id, tmpInstalledProfileToDelete,
                new Date(), sessionInformation.getCurrentCustomerId(),
                sessionInformation.getLoggedInUserName(), sessionInformation.getTransitionCreator());
    }

    public void uninstallProfileForDevices(final List<Long> ids, final InstalledProfile tmpInstalledProfileToDelete) {
        this.profileUninstallWizard.uninstallProfileForDevices(ids, tmpInstalledProfileToDelete,
                new Date(), sessionInformation.getCurrentCustomerId(),
                sessionInformation.getLoggedInUserName(), sessionInformation.getTransitionCreator());
    }

    // Forwards the InstalledApp object itself; as with profiles, only the single-device form
    // declares PersistenceOperationException.
    public void uninstallAppForSingleDevice(final Long id, final InstalledApp tmpInstalledAppToDelete)
            throws PersistenceOperationException {
        this.appUninstallWizard.uninstallAppForDevice(id, tmpInstalledAppToDelete, new Date(),
                sessionInformation.getCurrentCustomerId(), sessionInformation.getLoggedInUserName(),
                sessionInformation.getTransitionCreator());
    }

    public void uninstallAppForDevices(final List<Long> ids, final InstalledApp tmpInstalledAppToDelete) {
        this.appUninstallWizard.uninstallAppForDevices(ids, tmpInstalledAppToDelete, new Date(),
                sessionInformation.getCurrentCustomerId(), sessionInformation.getLoggedInUserName(),
                sessionInformation.getTransitionCreator());
    }

    // Installs by managed object id; the single-device form declares
    // PersistenceOperationException, the bulk form does not.
    public void installProfileForSingleDevice(final Long id, final Long managedObjectId)
            throws PersistenceOperationException {
        this.installProfileWizard.installProfileForDevice(id, managedObjectId, new Date(),
                sessionInformation.getCurrentCustomerId(),
                sessionInformation.getLoggedInUserName(), sessionInformation.getTransitionCreator());
    }

    public void installProfileForDevices(final List<Long> ids, final Long managedObjectId) {
        this.installProfileWizard.installProfileForDevices(ids, managedObjectId, new Date(),
                sessionInformation.getCurrentCustomerId(), sessionInformation.getLoggedInUserName(),
                sessionInformation.getTransitionCreator());
    }

    // The three Windows assignment methods for devices share one wizard method and differ only in
    // the ManagedObjectType passed: winphoneProfile, windesktopProfile or windowsIotPolicy. Unlike
    // the install methods, assignments pass no Date and no transition creator, and trigger is
    // forwarded unchanged.
    public void assignWinPhoneProfileForDevices(final List<Long> ids, final Long managedObject,
            final boolean trigger) {
        this.installProfileWizard.assignWinProfileForDevices(ids, managedObject,
                sessionInformation.getCurrentCustomerId(), sessionInformation.getLoggedInUserName(),
                trigger, ManagedObjectType.winphoneProfile);
    }

    public void assignWinDesktopProfileForDevices(final List<Long> ids, final Long managedObject,
            final boolean trigger) {
        this.installProfileWizard.assignWinProfileForDevices(ids, managedObject,
                sessionInformation.getCurrentCustomerId(), sessionInformation.getLoggedInUserName(),
                trigger, ManagedObjectType.windesktopProfile);
    }

    public void assignWindowsIotPolicyForDevices(final List<Long> ids, final Long managedObject,
            final boolean trigger) {
        this.installProfileWizard.assignWinProfileForDevices(ids, managedObject,
                sessionInformation.getCurrentCustomerId(), sessionInformation.getLoggedInUserName(),
                trigger, ManagedObjectType.windowsIotPolicy);
    }

    // Android IoT assignment uses its own wizard method, which takes no ManagedObjectType
    // argument.
    public void assignAndroidIotPolicyForDevices(final List<Long> ids, final Long managedObject,
            final boolean trigger) {
        this.installProfileWizard.assignAndroidIotPolicyForDevices(ids, managedObject,
                sessionInformation.getCurrentCustomerId(), sessionInformation.getLoggedInUserName(),
                trigger);
    }

    // The device-group forms mirror the device forms above: ids here are device group ids, and the
    // ManagedObjectType again picks the phone or desktop variant.
    public void assignWinPhoneProfileForDeviceGroups(final List<Long> ids, final Long managedObject,
            final boolean trigger) {
        this.installProfileWizard.assignWinProfileForDeviceGroups(ids, managedObject,
                sessionInformation.getCurrentCustomerId(), sessionInformation.getLoggedInUserName(),
                trigger, ManagedObjectType.winphoneProfile);
    }

    public void assignWinDesktopProfileForDeviceGroups(final List<Long> ids, final Long managedObject,
            final boolean trigger) {
        this.installProfileWizard.assignWinProfileForDeviceGroups(ids, managedObject,
                sessionInformation.getCurrentCustomerId(), sessionInformation.getLoggedInUserName(),
                trigger, ManagedObjectType.windesktopProfile);
    }

    // macOS and Chrome policies have dedicated wizard methods for groups and for devices, each
    // taking only the ids, managed object, session customer, user name and trigger.
    public void assignMacOsPolicyForDeviceGroups(final List<Long> ids, final Long managedObject,
            final boolean trigger) {
        this.installProfileWizard.assignMacOsPolicyForDeviceGroups(ids, managedObject,
                sessionInformation.getCurrentCustomerId(), sessionInformation.getLoggedInUserName(),
                trigger);
    }

    public void assignChromePolicyForDeviceGroups(final List<Long> ids, final Long managedObject,
            final boolean trigger) {
        this.installProfileWizard.assignChromePolicyForDeviceGroups(ids, managedObject,
                sessionInformation.getCurrentCustomerId(), sessionInformation.getLoggedInUserName(),
                trigger);
    }

    public void assignMacOsPolicyForDevices(final List<Long> ids, final Long managedObject, final boolean trigger) {
        this.installProfileWizard.assignMacOsPolicyForDevices(ids, managedObject,
                sessionInformation.getCurrentCustomerId(), sessionInformation.getLoggedInUserName(),
                trigger);
    }

    public void assignChromePolicyForDevices(final List<Long> ids, final Long managedObject, final boolean trigger) {
        this.installProfileWizard.assignChromePolicyForDevices(ids, managedObject,
                sessionInformation.getCurrentCustomerId(), sessionInformation.getLoggedInUserName(),
                trigger);
    }

    // Android and iOS assignments take a profile type from the caller and forward it before
    // trigger; the group and device forms differ only in the wizard method called.
    public void assignAndroidProfileForDeviceGroups(final List<Long> ids,
            final Long managedObject, final AndroidProfileType type, final boolean trigger) {
        this.installProfileWizard.assignAndroidPolicyForDeviceGroups(ids, managedObject,
                sessionInformation.getCurrentCustomerId(), sessionInformation.getLoggedInUserName(),
                type, trigger);
    }

    public void assignAndroidProfileForDevices(final List<Long> ids, final Long managedObject,
            final AndroidProfileType type, final boolean trigger) {
        this.installProfileWizard.assignAndroidPolicyForDevices(ids, managedObject,
                sessionInformation.getCurrentCustomerId(), sessionInformation.getLoggedInUserName(),
                type, trigger);
    }

    public void assignIosProfileForDevices(final List<Long> ids, final Long managedObject,
            final IosProfileType type, final boolean trigger) {
        this.installProfileWizard.assignIosPolicyForDevices(ids, managedObject,
                sessionInformation.getCurrentCustomerId(), sessionInformation.getLoggedInUserName(),
                type, trigger);
    }

    public void assignIosProfileForDeviceGroups(final List<Long> ids, final Long managedObject,
            final IosProfileType type, final boolean trigger) {
        this.installProfileWizard.assignIosPolicyForDeviceGroups(ids, managedObject,
                sessionInformation.getCurrentCustomerId(), sessionInformation.getLoggedInUserName(),
                type, trigger);
    }

    // Task bundle transfer delegates with the call-time Date; the single-device form declares
    // UnknownException, the bulk form no checked exception.
    public void transferTaskBundleForDevices(final List<Long> ids, final Long managedObject) {
        this.taskBundleWizard.createTaskBundleTransitionForDevices(ids, managedObject,
                new Date(), sessionInformation.getCurrentCustomerId(),
                sessionInformation.getLoggedInUserName(), sessionInformation.getTransitionCreator());
    }

    public void transferTaskBundleForSingleDevice(final Long id, final Long managedObject)
            throws UnknownException {
        this.taskBundleWizard.createTaskBundleTransitionForDevice(id, managedObject,
                new Date(), sessionInformation.getCurrentCustomerId(),
                sessionInformation.getLoggedInUserName(), sessionInformation.getTransitionCreator());
    }

    // Both app-install forms pass false as the third argument, right after the managed object id;
    // no method in this class passes true there.
    public void installAppForSingleDevice(final Long id, final Long managedObjectId)
            throws PersistenceOperationException {
        this.appInstallWizard.installAppForDevice(id, managedObjectId, false, new Date(),
                sessionInformation.getCurrentCustomerId(), sessionInformation.getLoggedInUserName(),
                sessionInformation.getTransitionCreator());
    }

    public void installAppForDevices(final List<Long> ids, final Long managedObjectId) {
        this.appInstallWizard.installAppForDevices(ids, managedObjectId, false, new Date(),
                sessionInformation.getCurrentCustomerId(), sessionInformation.getLoggedInUserName(),
                sessionInformation.getTransitionCreator());
    }

    // Requests an activation lock bypass for one device with the call-time Date and session
    // context.
    public void activationLockBypassForDeviceNow(final Long deviceId) {
        this.activationLockBypassWizard.activationLockBypassForDevice(deviceId, new Date(),
        		sessionInformation.getCurrentCustomerId(), sessionInformation.getLoggedInUserName(),
        		sessionInformation.getTransitionCreator());
    }

    // Moves the listed devices to one group in the DAO. This does not touch the old* snapshot, so
    // a device loaded earlier with get() still compares against its previous group when passed to
    // save(Device).
    public void changeDeviceGroupForDevices(final List<Long> deviceIds, final Long deviceGroupId)
            throws OperationFailedException {
        this.deviceDAO.changeDeviceGroup(deviceIds, deviceGroupId, sessionInformation.getCurrentCustomerId(),
                sessionInformation.getLoggedInUserName());
    }

    // NAC and EAS state changes go straight to the DAO with no trigger afterwards, unlike
    // changeContainerStateForDevices.
    public void changeNacStateForDevices(final List<Long> deviceIds, final NACState nacState)
            throws OperationFailedException {
        this.deviceDAO
                .changeNacState(deviceIds, nacState, sessionInformation.getCurrentCustomerId(),
                        sessionInformation.getLoggedInUserName());
    }

    public void changeEasStateForDevices(final List<Long> deviceIds, final EASState easState)
            throws OperationFailedException {
        this.deviceDAO
                .changeEasState(deviceIds, easState, sessionInformation.getCurrentCustomerId(),
                        sessionInformation.getLoggedInUserName());
    }

    // The DAO returns the devices it changed, and each one is then sent a silent trigger: Android
    // devices via triggerSmcViaGcm, iOS devices via triggerSmcViaApns, other platforms none. An
    // empty returned list means no trigger is sent, and if a trigger throws, the loop stops and
    // later devices are not triggered.
    public void changeContainerStateForDevices(final List<Long> deviceIds,
            final ContainerState smeState) throws OperationFailedException {
        final List<Device> devices = this.deviceDAO.changeContainerState(deviceIds, smeState,
                sessionInformation.getCurrentCustomerId(), sessionInformation.getLoggedInUserName());
        for (final Device device : devices) {
            triggerSmcNowSilently(device);
        }
    }

    // Client log level changes declare no checked exception and send no trigger afterwards.
    public void changeClientLogLevelForDevices(final List<Long> deviceIds,
            final ClientLogLevel clientLogLevel) {
        this.deviceDAO
                .changeClientLogLevel(deviceIds, clientLogLevel, sessionInformation.getCurrentCustomerId(),
                        sessionInformation.getLoggedInUserName());
    }

    // Returns the DAO's device list for the session customer, with no other filter applied here.
    public List<Device> list() {
        return this.deviceDAO.list(sessionInformation.getCurrentCustomerId());
    }

    // Delegates the property count with the session customer id and returns the DAO's Number as
    // is.
    public Number countDevicesWithPropertyValueForCustomer(final String propKey, final String propValue) {
        return this.deviceDAO.countDevicesWithPropertyValueForCustomer(sessionInformation.getCurrentCustomerId(),
                propKey, propValue);
    }

    // The listing methods from here to listInstalledProfilesByDeviceGroups add the session
    // customer id to the caller's arguments, except the two by-device-and-status lookups, which
    // pass only the device id and status.
    public List<InstalledApp> listInstalledAppsByPlatform(final OsPlatform platform) {
        return this.deviceDAO.listInstalledAppsByPlatform(sessionInformation.getCurrentCustomerId(), platform);
    }

    public List<InstalledApp> listInstalledAfwApps() {
        return this.deviceDAO.listInstalledAfwApps(sessionInformation.getCurrentCustomerId());
    }

    public List<InstalledProfileWithoutPayloadDTO> listInstalledProfilesByPlatform(final OsPlatform platform) {
        return this.deviceDAO.listInstalledProfilesByPlatform(sessionInformation.getCurrentCustomerId(), platform);
    }

    // The flag is a Boolean, so null is also forwarded as is; how it is treated is left to the
    // DAO.
    public List<InstalledProfileWithoutPayloadDTO> listInstalledProvisioningProfiles(final Boolean isProvisioningProfile) {
        return this.deviceDAO.listInstalledProvisioningProfiles(sessionInformation.getCurrentCustomerId(), isProvisioningProfile);
    }

    // The removable-app lookups come in device and device-group pairs per platform. Only the
    // by-devices forms for Android, iOS and WD declare OperationFailedException; the Android AFW
    // by-devices form declares none.
    public List<InstalledApp> listOfRemovableAndroidAppsByDevices(final List<Long> deviceIds)
            throws OperationFailedException {
        return this.deviceDAO.getListOfRemovableAndroidAppsByDevices(deviceIds,
                sessionInformation.getCurrentCustomerId());
    }

    public List<InstalledApp> listOfRemovableAndroidAppsByDeviceGroups(final List<Long> deviceGroupIds) {
        return this.deviceDAO.getListOfRemovableAndroidAppsByDeviceGroups(deviceGroupIds,
                sessionInformation.getCurrentCustomerId());
    }

    public List<InstalledApp> getListOfRemovableAndroidAfwAppsByDevices(final List<Long> deviceIds) {
        return this.deviceDAO.getListOfRemovableAndroidAfwAppsByDevices(deviceIds,
                sessionInformation.getCurrentCustomerId());
    }

    public List<InstalledApp> listOfRemovableAndroidAfwAppsByDeviceGroups(final List<Long> deviceGroupIds) {
        return this.deviceDAO.getListOfRemovableAndroidAfwAppsByDeviceGroups(deviceGroupIds,
                sessionInformation.getCurrentCustomerId());
    }

    public List<InstalledApp> listOfRemovableIosAppsByDevices(final List<Long> deviceIds)
            throws OperationFailedException {
        return this.deviceDAO.getListOfRemovableIosAppsByDevices(deviceIds,
                sessionInformation.getCurrentCustomerId());
    }

    public List<InstalledApp> listOfRemovableIosAppsByDeviceGroups(final List<Long> deviceGroupIds) {
        return this.deviceDAO.getListOfRemovableIosAppsByDeviceGroups(deviceGroupIds,
                sessionInformation.getCurrentCustomerId());
    }

    public List<InstalledApp> listOfRemovableWDAppsByDevices(final List<Long> deviceIds)
            throws OperationFailedException {
        return this.deviceDAO.getListOfRemovableWDAppsByDevices(deviceIds,
                sessionInformation.getCurrentCustomerId());
    }

    public List<InstalledApp> listOfRemovableWDAppsByDeviceGroups(final List<Long> deviceGroupIds) {
        return this.deviceDAO.getListOfRemovableWDAppsByDeviceGroups(deviceGroupIds,
                sessionInformation.getCurrentCustomerId());
    }

    public List<InstalledProfile> listInstalledProfilesByDevices(final List<Long> deviceIds) {
        return this.deviceDAO.getListOfUniqueInstalledProfilesByDevices(deviceIds,
                sessionInformation.getCurrentCustomerId());
    }

    // Takes no customer id: the lookup uses only the device id and one status string.
    public List<InstalledApp> listInstalledAppsByDeviceAndStatus(final Long deviceId, final String status) {
        return this.deviceDAO.getListInstalledAppsByDeviceAndStatus(deviceId, status);
    }

    // List form of the status lookup, passing several status strings at once.
    public List<InstalledApp> listInstalledAppsByDeviceAndStatusList(final Long deviceId, final List<String> status) {
        return this.deviceDAO.getListInstalledAppsByDeviceAndStatusList(deviceId, status);
    }

    public List<InstalledProfile> listInstalledProfilesByDeviceGroups(final List<Long> deviceGroupIds,
            final OsPlatform platform) {
        return this.deviceDAO.getListOfUniqueInstalledProfilesByDeviceGroups(deviceGroupIds,
                sessionInformation.getCurrentCustomerId(), platform);
    }

    // Loads the device, forwarding the three flags and collectionsToFetch with a fixed false
    // between them, then records its group id, owner and three states as the snapshot for
    // save(Device). The DAO result and its device group must be non-null, since both are
    // dereferenced.
    public Device get(final Long id, final boolean withCustomerProperties, final boolean withScanDetails,
            final boolean withAssignedManagedObjectProps, final Object... collectionsToFetch) {
        final Device tmpDevice = this.deviceDAO.findDeviceAndLoadCollections(id, sessionInformation
                .getCurrentCustomerId(), withCustomerProperties, withScanDetails,
                withAssignedManagedObjectProps, false, collectionsToFetch);

        oldDeviceGroupId = tmpDevice.getDeviceGroup().getDeviceGroupId();
        oldDeviceOwner = tmpDevice.getDeviceOwner();
        // A null state is stored as DENIED_BY_COMPLIANCE, so save(Device) treats a later change
        // from null to DENIED_BY_COMPLIANCE as no change, while a change to any other non-null
        // value counts. Example: loaded with a null NAC state, saved with DENIED_BY_COMPLIANCE,
        // the NAC clause stays false.
        oldNacState = tmpDevice.getNacState() == null ? NACState.DENIED_BY_COMPLIANCE : tmpDevice.getNacState();
        oldEasState = tmpDevice.getEasState() == null ? EASState.DENIED_BY_COMPLIANCE : tmpDevice.getEasState();
        oldSmeState = tmpDevice.getContainerState() == null ? ContainerState.DENIED_BY_COMPLIANCE : tmpDevice.getContainerState();

        return tmpDevice;
    }

    // checkCompliance becomes true if the group id or owner differs from the snapshot, or if any
    // of the NAC, EAS or container states is non-null and differs. The device group, its id and
    // the owner must be non-null. After create(), the snapshot is all null and Long.equals(null)
    // is false, so any device with a group id is treated as changed and compliance is checked.
    public Device save(final Device tmpDevice) throws OperationFailedException, NoMoreDevicesAllowedException,
            ExternalServiceIOException, ExternalServicePreconditionException {
        boolean checkCompliance = !tmpDevice.getDeviceGroup().getDeviceGroupId().equals(oldDeviceGroupId);
        checkCompliance |= !tmpDevice.getDeviceOwner().equals(oldDeviceOwner);
        // A null current state never sets the flag by itself, because the null test short-circuits
        // before equals; only a non-null state that differs from the snapshot does.
        checkCompliance |= tmpDevice.getNacState() != null && !tmpDevice.getNacState().equals(oldNacState);
        checkCompliance |= tmpDevice.getEasState() != null && !tmpDevice.getEasState().equals(oldEasState);
        checkCompliance |= tmpDevice.getContainerState() != null && !tmpDevice.getContainerState().equals(oldSmeState);

        // Calls the two-argument overload directly, so the save-allowed check and user management
        // lookup are shared by both save paths.
        return save(tmpDevice, checkCompliance);
    }

    // Callers that already know whether compliance must be checked use this overload and bypass
    // the snapshot entirely. The user management mode comes from the customer of the device's
    // group rather than from the session, and checkSaveAllowed runs first, so if it throws, the
    // DAO save is never reached.
    public Device save(final Device tmpDevice, final boolean checkCompliance) throws NoMoreDevicesAllowedException,
            ExternalServiceIOException, ExternalServicePreconditionException {
        final String userManagementMode = CustomerUtils.getUserManagementMode(tmpDevice.getDeviceGroup().getCustomer());
        this.deviceDAO.checkSaveAllowed(tmpDevice, userManagementMode);

        return this.deviceDAO.save(tmpDevice, sessionInformation.getLoggedInUserName(), checkCompliance);
    }

    // Saves imported devices together with their external users in one DAO call; unlike save, the
    // user management mode is supplied by the caller and no save check or compliance decision is
    // made here.
    public void saveImportedDevices(final List<ExternalUser> extUsers, final List<Device> devices,
            final String userManagementMode) throws NoMoreDevicesAllowedException, ExternalServiceIOException,
            ExternalServicePreconditionException {
        this.deviceDAO.saveImportedDevices(extUsers, devices, sessionInformation.getCurrentCustomerId(),
                sessionInformation.getLoggedInUserName(), userManagementMode);
    }

    // Clears the whole snapshot before creating, so a following save(Device) on this instance
    // treats the new device as changed rather than comparing it with a device loaded earlier.
    // customerId comes from the caller, not the session.
    public Device create(final OsPlatform platform, final Long customerId) {
        oldDeviceGroupId = null;
        oldDeviceOwner = null;
        oldNacState = null;
        oldEasState = null;
        oldSmeState = null;

        return this.deviceCreator.create(platform, customerId);
    }

    // As in deleteDevices, the device must belong to the session customer.
    public void delete(final Device device) throws ExternalServiceIOException, ExternalServicePreconditionException {
        checkDeviceOfCurrentCustomer(device);
        // The ownership check must stay before the DAO call, so that it throws before anything is
        // deleted; the three trailing flags are always true here.
        this.deviceDAO.delete(device.getDeviceId(), sessionInformation.getLoggedInUserName(), true, true, true);
    }

    public void deleteDevices(final List<Device> devices) throws ExternalServiceIOException,
            ExternalServicePreconditionException {
        // Every device is checked before deleteDevices is called, so a single device of another
        // customer in the list aborts the whole batch with SecurityException and this method
        // deletes none. An empty list passes the loop and reaches the DAO unchanged.
        for (final Device d : devices) {
            checkDeviceOfCurrentCustomer(d);
        }
        this.deviceDAO.deleteDevices(devices, sessionInformation.getLoggedInUserName(), true);
    }

    // Throws SecurityException when the device's group does not belong to the session customer.
    private void checkDeviceOfCurrentCustomer(final Device device) {
        // The device, its group, the customer and its id must be non-null; otherwise a
        // NullPointerException is thrown instead of the SecurityException.
        if (!device.getDeviceGroup().getCustomer().getCustomerId().equals(sessionInformation.getCurrentCustomerId())) {
            throw new SecurityException("Not allowed to delete " + device + " . CustomerId does not match!");
        }
    }

    // A null user id short-circuits to 0 without a DAO query; otherwise the count is taken within
    // the session customer.
    public int countDevicesOfUser(final Long userId) {
        if (userId == null) {
            return 0;
        }

        return this.deviceDAO.countDevicesOfUser(sessionInformation.getCurrentCustomerId(), userId);
    }

    // Uses the logged-in user's id, not a parameter; the empty result is a new mutable LinkedList,
    // so callers may add to it.
    public List<Device> devicesOfUser() {
        if (sessionInformation.getLoggedInUserId() == null) {
            // no user, so we return an empty list
            return new LinkedList<>();
        }

        return this.deviceDAO.listDevicesOfUser(sessionInformation.getLoggedInUserId(), sessionInformation
                .getCurrentCustomerId());
    }

    // Same guard as devicesOfUser(), but the platforms list is forwarded as is to a DAO overload.
    public List<Device> devicesOfUser(final List<OsPlatform> platforms) {
        if (sessionInformation.getLoggedInUserId() == null) {
            // no user, so we return an empty list
            return new LinkedList<>();
        }

        return this.deviceDAO.listDevicesOfUser(sessionInformation.getLoggedInUserId(),
                sessionInformation.getCurrentCustomerId(), platforms);
    }

    public List<Device> devicesOfUserAndName(final String deviceName) {
        if (sessionInformation.getLoggedInUserId() == null) {
            // no user, so we return an empty list
            return new LinkedList<>();
        }

        return this.deviceDAO.listDevicesOfUserAndName(sessionInformation.getLoggedInUserId(), sessionInformation
                .getCurrentCustomerId(), deviceName);
    }

    // Unlike the one-argument form, the user comes from userId rather than the session, while the
    // customer is still the session customer, so devices of another user of that customer can be
    // looked up.
    public List<Device> devicesOfUserAndName(final String deviceName, final Long userId) {
        if (userId == null) {
            // no user, so we return an empty list
            return new LinkedList<>();
        }

        return this.deviceDAO.listDevicesOfUserAndName(userId, sessionInformation.getCurrentCustomerId(), deviceName);
    }

    // Same user guard as devicesOfUser(List); it differs only in the DAO method called.
    public List<Device> devicesOfUserWithDeviceProperties(final List<OsPlatform> platforms) {
        if (sessionInformation.getLoggedInUserId() == null) {
            // no user, so we return an empty list
            return new LinkedList<>();
        }

        return this.deviceDAO.listDevicesOfUserWithDeviceProperties(sessionInformation.getLoggedInUserId(),
                sessionInformation.getCurrentCustomerId(), platforms);
    }

    // Returns the DAO value directly; unlike getPropertyValueOfDeviceOrNull, nothing is caught
    // here, so any exception from the lookup reaches the caller.
    public String getPropertyValueOfDevice(final Device device, final String propKey) {
        return this.deviceDAO.getPropertyValueOfDevice(device.getDeviceId(), propKey, sessionInformation
                .getCurrentCustomerId());
    }

    // Same lookup, but an ObjectNotFoundException turns into a null result with a trace log; any
    // other exception still propagates.
    public String getPropertyValueOfDeviceOrNull(final Device device, final String propKey) {
        String result = null;
        try {
            result = this.deviceDAO.getPropertyValueOfDevice(device.getDeviceId(), propKey, sessionInformation
                    .getCurrentCustomerId());
        } catch (final ObjectNotFoundException e) {
            LOGGER.trace("could not find property " + propKey + " for device " + device + ", that is ok so far", e);
        }
        return result;
    }

    // Counts only devices in ManagedState.managed for the session customer, returned as a long.
    public long countManagedDevices() {
        return this.deviceDAO.countDevicesByCustomerIdAndManagedState(sessionInformation.getCurrentCustomerId(),
                ManagedState.managed);
    }

    // An MTA session may count any customer, a non-MTA session only its own. Example: with session
    // customer 5 and no MTA, customerId 7 throws SecurityException, customerId 5 proceeds, and
    // with MTA both proceed. A null customerId from a non-MTA session also throws, since
    // equals(null) is false.
    public int countAssignedDevicesToCustomer(final Long customerId) {
        if (!sessionInformation.isMtaAccount() && !sessionInformation.getCurrentCustomerId().equals(customerId)) {
            throw new SecurityException("non mta tries to count devices of customerid " + customerId);
        }
        return this.deviceDAO.countAssignedDevicesToCustomer(customerId);
    }

    // Chooses the push channel by platform: Android goes to triggerSmcViaGcm, iOS to
    // triggerSmcViaApns, and any other platform gets no trigger and no error. The device's Os must
    // be non-null.
    public void triggerSmcNowSilently(final Device device) {
        if (device.getOs().isAndroidPlatform()) {
            installProfileWizard.triggerSmcViaGcm(device);
        } else if (device.getOs().isIosPlatform()) {
            installProfileWizard.triggerSmcViaApns(device);
        }
    }
    
	// Passes the device straight to the wizard with no platform check, unlike
	// triggerSmcNowSilently.
	public void triggerChromeSecurityExtension(final Device device) {
		installProfileWizard.triggerChromeSecurityExtension(device);
	}
	
    // No platform check here; whatever device is passed goes to triggerSmSecViaGcm.
    public void triggerSmSecNowSilently(final Device device) {
        installProfileWizard.triggerSmSecViaGcm(device);
    }

    // Forwards the session customer and the caller's Os list to the DAO.
    public List<Device> listDevicesForVppDeviceAssignment(final List<Os> osList) {
        return this.deviceDAO.listDevicesForVppDeviceAssignment(sessionInformation.getCurrentCustomerId(), osList);
    }


    // Requests the OS update for one device with the call-time Date and session context; there is
    // no list form.
    public void enforceOsUpdateNow(final Long deviceId) {
        this.osUpdateWizard.scheduleOsUpdateForDevice(deviceId, new Date(), sessionInformation.getCurrentCustomerId(),
                sessionInformation.getLoggedInUserName(), sessionInformation.getTransitionCreator());
    }

    // Passes only the device, assigned object and session customer; no Date, user name or
    // transition creator is sent, unlike the uninstall methods.
    public void unassignPolicy(final Long deviceId, final Long assignedObjectId) {
        profileUninstallWizard.unassignPolicy(deviceId, assignedObjectId, sessionInformation.getCurrentCustomerId());
    }

	// Forwards lock screen message, phone number and footnote unchanged, between the user name and
	// the transition creator.
	public void enableLostMode(Long deviceId, String lockScreenMessage, String lockScreenPhonenumber,
			String lockScreenFootnote) {
		this.enableLostModeWizard.enableLostModeForDevice(deviceId, new Date(), sessionInformation.getCurrentCustomerId(),
	            sessionInformation.getLoggedInUserName(), lockScreenMessage, lockScreenPhonenumber, lockScreenFootnote, sessionInformation
	            .getTransitionCreator());
		
	}

	// Needs only the device id beyond the usual call-time Date and session context.
	public void disableLostMode(Long deviceId) {
		this.disableLostModeWizard.disableLostModeForDevice(deviceId, new Date(), sessionInformation.getCurrentCustomerId(), sessionInformation.getLoggedInUserName(), sessionInformation.getTransitionCreator());
	}

	// Only a single-device form exists, with the usual call-time Date and session context.
	public void screamDevice(Long deviceId) {
		this.screamWizard.screamDevice(deviceId, new Date(), sessionInformation.getCurrentCustomerId(), sessionInformation.getLoggedInUserName(), sessionInformation.getTransitionCreator());
	}

	// Removes by property key within the session customer; no device id is passed, so the scope is
	// decided by the DAO.
	public void deleteDevicePropertyByCustomerIdAndPropertyKey(String propertyKey) {
		this.deviceDAO.deleteDevicePropertyByCustomerIdAndPropertyKey(sessionInformation.getCurrentCustomerId(), propertyKey);
	}

    // Forwards the links, e-mail, session code and waiting message to the wizard. An
    // EncryptionException is caught and logged at error level, so the method then returns
    // normally; other exceptions still propagate.
    public void requestRemoteControl(Long deviceId, String supporterLink, String endCustomerLink, String endCustomerEmail, String sessionCode, String waitingMessage){
    	try {
			this.teamViewerWizard.requestRemotControl(deviceId, new Date(), sessionInformation.getCurrentCustomerId(), sessionInformation.getLoggedInUserName(), supporterLink, endCustomerLink, endCustomerEmail, sessionCode, waitingMessage, sessionInformation
			        .getTransitionCreator());
		} catch (EncryptionException e) {
			LOGGER.error("An error occurred while encrypting the supporter link, endcustomer link or the waiting message.", e);
		}
    }

    // The two trailing values are swapped on forwarding: includeBugReport goes before email in the
    // wizard call.
    public void collectClientLogFiles(final Long deviceId, final String email, final boolean includeBugReport) {
        this.collectLogFilesWizard.collectLogFiles(deviceId, new Date(), sessionInformation.getCurrentCustomerId(),
                sessionInformation.getLoggedInUserName(), sessionInformation.getTransitionCreator(), includeBugReport, email);
    }

    // Takes customerId from the caller rather than from the session.
    public List<ManagementType> listEnrolledManagementTypes(final Long customerId) {
        return this.deviceDAO.listEnrolledManagementTypes(customerId);
    }

    // The customer comes from the session, while userId and managementTypes come from the caller.
    public int countDevicesOfUserAndInManagementTypes(final Long userId, List<ManagementType> managementTypes) {
        return this.deviceDAO.countDevicesOfUserAndInManagementTypes(sessionInformation.getCurrentCustomerId(), userId, managementTypes);
    }

    // Lists the policies assigned to the given devices through the DAO's unique-policies query for
    // the session customer.
    public List<AssignedObject> listAssignedPoliciesByDevices(final List<Long> deviceIds) {
        return this.deviceDAO.getListOfUniqueInstalledPoliciesByDevices(deviceIds, sessionInformation.getCurrentCustomerId());    }

    // Group form of the policy listing; it also forwards a platform, which the device form does
    // not take.
    public List<AssignedObject> listAssignedPoliciesByDeviceGroups(final List<Long> deviceGroupIds,
            final OsPlatform platform) {
        return this.deviceDAO.getListOfUniqueInstalledPoliciesByDeviceGroups(deviceGroupIds,
                                sessionInformation.getCurrentCustomerId(), platform);    }

}
