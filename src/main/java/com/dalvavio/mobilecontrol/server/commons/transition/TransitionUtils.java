/*
 * Builds Transition objects for device commands and decides whether a command may be created or
 * kept for a given device. Every create method goes through the private template builder, which
 * fills in device, customer, schedule, creator, type and name; some then add string properties
 * that carry the command's arguments. The enrollment-mode check combines fixed lists of allowed
 * transition types with predicates on the attached profile type, so that container-only,
 * security-only and Chrome security-managed devices only get commands they can run. The
 * determine...ErrorCode methods run ordered checks and report the first failure; each matching
 * is...Available method only compares that code with NO_ERROR. The class holds no mutable state;
 * its lists and predicates are built once in the static initializer and field initializers.
 */
package com.dalvavio.mobilecontrol.server.commons.transition;

import com.dalvavio.mobilecontrol.server.commons.customer.Customer;
import com.dalvavio.mobilecontrol.server.commons.customer.CustomerUtils;
import com.dalvavio.mobilecontrol.server.commons.device.Device;
import com.dalvavio.mobilecontrol.server.commons.device.DeviceUtils;
import com.dalvavio.mobilecontrol.server.commons.device.ManagedState;
import com.dalvavio.mobilecontrol.server.commons.device.ManagementType;
import com.dalvavio.mobilecontrol.server.commons.exception.DecryptionException;
import com.dalvavio.mobilecontrol.server.commons.managedobject.androidprofile.AndroidProfile;
import com.dalvavio.mobilecontrol.server.commons.managedobject.androidprofile.AndroidProfileRevision;
import com.dalvavio.mobilecontrol.server.commons.managedobject.androidprofile.AndroidProfileType;
import com.dalvavio.mobilecontrol.server.commons.managedobject.iosprofile.IosProfile;
import com.dalvavio.mobilecontrol.server.commons.managedobject.iosprofile.IosProfileRevision;
import com.dalvavio.mobilecontrol.server.commons.managedobject.iosprofile.IosProfileType;
import com.dalvavio.mobilecontrol.server.commons.managedobject.revision.ManagedObjectRevision;
import com.dalvavio.mobilecontrol.server.commons.managedobject.taskbundle.TaskBundleTask;
import com.dalvavio.mobilecontrol.server.commons.mdmsystem.MdmSystemConfiguration;
import com.dalvavio.mobilecontrol.server.commons.os.OsPlatform;
import com.dalvavio.mobilecontrol.server.commons.tools.BooleanParser;
import com.dalvavio.mobilecontrol.server.commons.tools.CommonUtilities;
import com.dalvavio.mobilecontrol.server.commons.tools.aes.AES;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;

import javax.persistence.EntityManager;
import javax.persistence.TypedQuery;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;
import org.jboss.logging.Logger;

/**
 * Utilities to create transitions and to check whether transitions are available for a device.
 */
public class TransitionUtils {

    /**
     * Shared logger for the static helpers that have no caller-supplied logger, such as property
     * decryption.
     */
    private static final Logger LOGGER    = Logger.getLogger(TransitionUtils.class);

    /**
     * Transition types allowed on a device enrolled in container-only mode, or whose transition
     * belongs to a container enrollment task bundle; the static block below fills it with eight
     * types.
     */
    public static final List<TransitionType> DALVAVIO_CONTAINER_ONLY_ENROLLMENT_COMPATIBLE_TYPES;
    /**
     * Transition types allowed on a security-only enrolled device; it matches the container-only
     * list except that plain decommission is left out, leaving seven types.
     */
    public static final List<TransitionType> SMSEC_ONLY_ENROLLMENT_COMPATIBLE_TYPES;
    /**
     * Transition types allowed on a Chrome device whose management type is CHROME_SECURITY; unlike
     * the other two lists it includes locate and leaves out install_profile.
     */
    public static final List<TransitionType> CHROME_SECURITY_ENROLLMENT_COMPATIBLE_TYPES;
    static {
        // Each list is wrapped as unmodifiable so callers sharing these public constants cannot
        // add or remove types; Arrays.asList alone would still allow set().
        DALVAVIO_CONTAINER_ONLY_ENROLLMENT_COMPATIBLE_TYPES = Collections.unmodifiableList(Arrays.asList(
                TransitionType.enroll, TransitionType.install_profile, TransitionType.decommission,
                TransitionType.decommission_smsec, TransitionType.sync, TransitionType.send_msg,
                TransitionType.trigger_smsec_scan_now, TransitionType.collect_client_log_files));

        // The order of entries has no effect, because the lists are only used through contains().
        SMSEC_ONLY_ENROLLMENT_COMPATIBLE_TYPES = Collections.unmodifiableList(Arrays.asList(
                TransitionType.enroll, TransitionType.install_profile, TransitionType.decommission_smsec,
                TransitionType.sync, TransitionType.send_msg, TransitionType.trigger_smsec_scan_now,
                TransitionType.collect_client_log_files));

        // This list is only checked by type; no profile-type predicate is applied to Chrome
        // devices.
        CHROME_SECURITY_ENROLLMENT_COMPATIBLE_TYPES = Collections.unmodifiableList(Arrays.asList(
                TransitionType.enroll, TransitionType.decommission, TransitionType.locate,
                TransitionType.sync, TransitionType.send_msg, TransitionType.collect_client_log_files));
    }

    /**
     * True when a task bundle task carries an Android profile whose type is the container
     * configuration; tasks with any other managed object, apps included, give false.
     */
    public static final Predicate<? super TaskBundleTask> IS_DALVAVIO_CONTAINER_POLICY_ASSIGNMENT_ANDROID = t ->
        t.getManagedObject() instanceof AndroidProfile
        && AndroidProfileType.DALVAVIO_CONTAINER_CONFIGURATION.equals(((AndroidProfile) t.getManagedObject()).getAndroidProfileType());

    /**
     * iOS counterpart of the previous predicate, matching an iOS profile whose type is the
     * container configuration.
     */
    public static final Predicate<? super TaskBundleTask> IS_DALVAVIO_CONTAINER_POLICY_ASSIGNMENT_IOS = t ->
    t.getManagedObject() instanceof IosProfile
    && IosProfileType.dalvavioContainerConfiguration.equals(((IosProfile) t.getManagedObject()).getIosProfileType());

    /**
     * True for a task whose Android profile is neither a container configuration nor a security
     * configuration, meaning the profile cannot be sent to a container-only device. Non-profile
     * objects fail the instanceof test and count as compatible here.
     */
    public static final Predicate<? super TaskBundleTask> IS_DALVAVIO_CONTAINER_INCOMPATIBLE_OBJECT_ANDROID = t ->
    t.getManagedObject() instanceof AndroidProfile
            && !AndroidProfileType.DALVAVIO_CONTAINER_CONFIGURATION
                    .equals(((AndroidProfile) t.getManagedObject()).getAndroidProfileType())
            && !AndroidProfileType.SMSEC_CONFIGURATION
                    .equals(((AndroidProfile) t.getManagedObject()).getAndroidProfileType());

    /**
     * iOS form of the task check: an iOS profile of any type other than container configuration or
     * smsec.
     */
    public static final Predicate<? super TaskBundleTask> IS_DALVAVIO_CONTAINER_INCOMPATIBLE_OBJECT_IOS = t ->
    t.getManagedObject() instanceof IosProfile
            && !IosProfileType.dalvavioContainerConfiguration
                    .equals(((IosProfile) t.getManagedObject()).getIosProfileType())
            && !IosProfileType.smsec.equals(((IosProfile) t.getManagedObject()).getIosProfileType());

    /**
     * Same rule as the Android task predicate, but tested on the managed object revision attached
     * to a transition; validateTransitionForCurrentEnrollmentMode uses it. A transition without a
     * revision or with a non-profile revision gives false.
     */
    public static final Predicate<? super Transition> IS_DALVAVIO_CONTAINER_INCOMPATIBLE_TRANSITION_OBJECT_ANDROID = t ->
    t.getManagedObjectRevision() instanceof AndroidProfileRevision
            && !AndroidProfileType.DALVAVIO_CONTAINER_CONFIGURATION
                    .equals(((AndroidProfileRevision) t.getManagedObjectRevision()).getAndroidProfileType())
            && !AndroidProfileType.SMSEC_CONFIGURATION
                    .equals(((AndroidProfileRevision) t.getManagedObjectRevision()).getAndroidProfileType());

    /**
     * iOS revision form of the container incompatibility rule: any iOS profile revision that is
     * neither container configuration nor smsec.
     */
    public static final Predicate<? super Transition> IS_DALVAVIO_CONTAINER_INCOMPATIBLE_TRANSITION_OBJECT_IOS = t ->
    t.getManagedObjectRevision() instanceof IosProfileRevision
            && !IosProfileType.dalvavioContainerConfiguration
                    .equals(((IosProfileRevision) t.getManagedObjectRevision()).getIosProfileType())
            && !IosProfileType.smsec.equals(((IosProfileRevision) t.getManagedObjectRevision()).getIosProfileType());

    /**
     * For security-only devices the rule is tighter: only the security configuration profile type
     * is accepted, so even a container configuration profile counts as incompatible.
     */
    public static final Predicate<? super Transition> IS_SMSEC_INCOMPATIBLE_TRANSITION_OBJECT_ANDROID = t ->
    t.getManagedObjectRevision() instanceof AndroidProfileRevision
            && !AndroidProfileType.SMSEC_CONFIGURATION
                    .equals(((AndroidProfileRevision) t.getManagedObjectRevision()).getAndroidProfileType());

    /**
     * iOS form of the security-only rule: every iOS profile revision whose type is not smsec is
     * incompatible.
     */
    public static final Predicate<? super Transition> IS_SMSEC_INCOMPATIBLE_TRANSITION_OBJECT_IOS = t ->
    t.getManagedObjectRevision() instanceof IosProfileRevision
            && !IosProfileType.smsec.equals(((IosProfileRevision) t.getManagedObjectRevision()).getIosProfileType());

    /**
     * Judges a task by its transition type only, against the container-only list; the profile-type
     * predicates above are separate checks.
     */
    public static final Predicate<TaskBundleTask> IS_DALVAVIO_CONTAINER_INCOMPATIBLE_TASK = task ->
            !DALVAVIO_CONTAINER_ONLY_ENROLLMENT_COMPATIBLE_TYPES.contains(task.getTransitionType());

    /**
     * Message pattern with one {0} placeholder, in MessageFormat style, for logging a transition
     * cancelled by the enrollment-mode check.
     */
    public static final String CANCELLING_TRANSITION_BECAUSE_0_DOES_NOT_SUPPORT_THE_ACTION_DUE_TO_ITS_ENROLLMENT_MODE = "cancelling transition because {0} does not support the action due to its enrollment mode";


    /**
     * The constructor is private because this class contains utilities only.
     */
    private TransitionUtils() {
        // do not use
    }


    /**
     * Verification whether the current device and its conditions allow the transition type to take place.
     */
    public static boolean validateTransitionForCurrentEnrollmentMode(final Transition transition, final Device device,
                                                                     final boolean isTransitionIncludedInDalvavioContainerEnrollmentTaskBundle, final String modifier) {

        // Starts as allowed; a device that matches none of the three enrollment-mode branches
        // below keeps true, so ordinary fully managed devices pass every type.
        boolean status = true;

        // Container Only Enroll
        if (DeviceUtils.isDalvavioContainerOnlyEnrolled(device) || isTransitionIncludedInDalvavioContainerEnrollmentTaskBundle) {
            // The container branch is tested first, so when the bundle flag is set the container
            // rules apply even to a device that is security-only enrolled or a Chrome device.
            if (!DALVAVIO_CONTAINER_ONLY_ENROLLMENT_COMPATIBLE_TYPES.contains(transition.getTransitionType())) {
                // Type check comes first; only an allowed type goes on to the profile checks.
                // Example: a lock transition on a container-only device stops here with false.
                status = false;

            } else if (IS_DALVAVIO_CONTAINER_INCOMPATIBLE_TRANSITION_OBJECT_ANDROID.test(transition)) {
                // The type is allowed but the payload is wrong: an install_profile carrying an
                // Android profile of any other kind, for example a Wi-Fi profile, is rejected.
                status = false;

            } else if (IS_DALVAVIO_CONTAINER_INCOMPATIBLE_TRANSITION_OBJECT_IOS.test(transition)) {
                // The same rule for an iOS profile revision; a transition with an app revision or
                // no revision passes both predicates and stays true.
                status = false;
            }

            // SMSec Only Enroll
        } else if (DeviceUtils.isSmSecOnlyEnrolled(device)) {
            if (!SMSEC_ONLY_ENROLLMENT_COMPATIBLE_TYPES.contains(transition.getTransitionType())) {
                // Decommission is missing from this list, so a plain decommission on a
                // security-only device is rejected while decommission_smsec passes.
                status = false;

            } else if (IS_SMSEC_INCOMPATIBLE_TRANSITION_OBJECT_ANDROID.test(transition)) {
                // An install_profile with an Android container configuration is rejected here,
                // because only the security configuration type is accepted in this mode.
                status = false;

            } else if (IS_SMSEC_INCOMPATIBLE_TRANSITION_OBJECT_IOS.test(transition)) {
                // The iOS equivalent; only smsec profile revisions get through.
                status = false;
            }

        } else if (device.getOs().isChromePlatform()
                && ManagementType.CHROME_SECURITY.equals(device.getManagementType())) {

            if (!CHROME_SECURITY_ENROLLMENT_COMPATIBLE_TYPES.contains(transition.getTransitionType())) {
                // Chrome security devices are checked by type alone; an allowed type never fails
                // on its managed object.
                status = false;
            }
        }

        // The modifier parameter is not read in this method; the result depends only on the
        // transition, the device and the bundle flag.
        return status;
    }

    /**
     * Creates an install_profile transition named after the profile revision and linked to it, so
     * the revision travels with the transition.
     */
    public static Transition createInstallProfileTransition(final Device device, final ManagedObjectRevision profile,
            final Date scheduledDate, final String createdBy, final TransitionCreator transitionCreator) {

        final StringBuilder sb = new StringBuilder();
        sb.append(profile.getName());
        // The version is appended only when non-empty: name "Wifi" with version "2" gives "Wifi
        // (2)", and with an empty version just "Wifi".
        if (StringUtils.isNotEmpty(profile.getVersion())) {
            sb.append(" (" + profile.getVersion() + ")");
        }
        final Transition t = createTransitionTemplate(device, sb.toString(), scheduledDate, createdBy,
                TransitionType.install_profile, transitionCreator);
        // The revision is attached after the template is built; the enrollment-mode predicates
        // later read its profile type from this link.
        t.setManagedObjectRevision(profile);
        return t;
    }

    public static Transition createContainerLockTransition(final Device device, final Date scheduledDate,
            final String createdBy, final TransitionCreator transitionCreator) {

        // The container lock, unlock, remove-all-settings and reset-password transitions take no
        // arguments, so they get an empty name and no properties.
        final Transition t = createTransitionTemplate(device, "", scheduledDate, createdBy,
                TransitionType.container_lock, transitionCreator);
        // Unlike most other no-argument commands, which pass null, the container commands store an
        // empty string as the name.
        return t;
    }

    public static Transition createContainerUnlockTransition(final Device device, final Date scheduledDate,
            final String createdBy, final TransitionCreator transitionCreator) {

        final Transition t = createTransitionTemplate(device, "", scheduledDate, createdBy,
                TransitionType.container_unlock, transitionCreator);
        return t;
    }

    public static Transition createContainerRemoveAllSettingsTransition(final Device device, final Date scheduledDate,
            final String createdBy, final TransitionCreator transitionCreator) {

        final Transition t = createTransitionTemplate(device, "", scheduledDate, createdBy,
                TransitionType.container_remove_all_settings, transitionCreator);
        return t;
    }

    public static Transition createContainerResetPasswordTransition(final Device device, final Date scheduledDate,
            final String createdBy, final TransitionCreator transitionCreator) {

        final Transition t = createTransitionTemplate(device, "", scheduledDate, createdBy,
                TransitionType.container_reset_password, transitionCreator);
        return t;
    }

    // --------------------------------------------
    // app transition
    // --------------------------------------------

    public static Transition createInstallAppTransition(final Device device, final ManagedObjectRevision app,
            final boolean sendManagedSettingsOnly, final Date scheduledDate, final String createdBy,
            final TransitionCreator transitionCreator) {
        // The app name and optional version in brackets become the transition name, in the same
        // way as for profiles.
        final StringBuilder sb = new StringBuilder();
        sb.append(app.getName());
        if (StringUtils.isNotEmpty(app.getVersion())) {
            sb.append(" (" + app.getVersion() + ")");
        }

        final Transition t = createTransitionTemplate(device, sb.toString(), scheduledDate, createdBy,
                TransitionType.install_app, transitionCreator);
        // The app revision is linked so the install command knows which app and version to
        // deliver.
        t.setManagedObjectRevision(app);

        // The flag is stored as the string "1" only when set; when it is false the property is
        // left out entirely, not written as "0".
        if (sendManagedSettingsOnly) {
            t.setProperty("appInstallSendManagedSettingsOnly", "1");
        }

        return t;
    }

    public static Transition createUninstallAppTransition(final Device device, final String appIdentifier,
            final String isContainerApp, final Date scheduledDate, final String createdBy,
            final TransitionCreator transitionCreator) {
        // The app identifier serves both as the display name and as the appIdentifier property,
        // since no revision object is attached.
        final Transition t = createTransitionTemplate(device, appIdentifier, scheduledDate, createdBy,
                TransitionType.uninstall_app, transitionCreator);
        t.setProperty("appIdentifier", appIdentifier);
        // isContainerApp is a string passed through unchanged; this method does not parse or check
        // it.
        t.setProperty("isContainerApp", isContainerApp);
        return t;
    }

    public static Transition createUninstallProfileTransition(final Device device, final String profileId,
            final boolean uninstallProvisiongProfile, final Date scheduledDate,
            final String createdBy, final TransitionCreator transitionCreator) {

        // The profile id is reused three times: as the name and as both the profileUuid and
        // profileIdentifier properties, so whichever key the device-side handler reads finds the
        // same value.
        final Transition t = createTransitionTemplate(device, profileId, scheduledDate, createdBy,
                TransitionType.uninstall_profile, transitionCreator);

        t.setProperty("profileUuid", profileId);
        t.setProperty("profileIdentifier", profileId);
        // The boolean is turned into its stored string form by BooleanParser before it is saved,
        // since properties hold strings only.
        t.setProperty("uninstallProvisioningProfile", BooleanParser.parseStringNumber(uninstallProvisiongProfile));
        return t;
    }

    public static Transition createLockTransition(final Device device, final String lockMsg, final String phonenumber,
            final String pin, final Date scheduledDate, final String createdBy, final TransitionCreator transitionCreator) {
        // Lock transitions carry no name; the optional message, phone number and PIN become
        // properties.
        final Transition t = createTransitionTemplate(device, null, scheduledDate, createdBy, TransitionType.lock,
                transitionCreator);
        // Blank values, including whitespace-only ones, are skipped so the property is absent
        // rather than empty.
        if (StringUtils.isNotBlank(lockMsg)) {
            t.setProperty("lockScreenMessage", lockMsg);
        }
        if (StringUtils.isNotBlank(phonenumber)) {
            t.setProperty("lockScreenPhonenumber", phonenumber);
        }
        if (StringUtils.isNotBlank(pin)) {
            t.setProperty("lockPin", pin);
        }
        return t;
    }

    /**
     * Lost mode reuses the lockScreenMessage and lockScreenPhonenumber keys of the lock transition
     * and adds a footnote.
     */
    public static Transition createEnableLostModeTransition(final Device device, final String message,
            final String phoneNumber, final String footnote, final Date scheduledDate,
            final String createdBy, final TransitionCreator transitionCreator) {
        final Transition t = createTransitionTemplate(device, null, scheduledDate, createdBy,
                TransitionType.enable_lost_mode, transitionCreator);
        if (StringUtils.isNotBlank(message)) {
            t.setProperty("lockScreenMessage", message);
        }
        if (StringUtils.isNotBlank(phoneNumber)) {
            t.setProperty("lockScreenPhonenumber", phoneNumber);
        }
        if (StringUtils.isNotBlank(footnote)) {
            t.setProperty("lockScreenFootnote", footnote);
        }
        return t;
    }

    public static Transition createDisableLostModeTransition(final Device device, final Date scheduledDate,
            final String createdBy, final TransitionCreator transitionCreator) {
        return createTransitionTemplate(device, null, scheduledDate, createdBy, TransitionType.disable_lost_mode,
                transitionCreator);
    }

    public static Transition createScreamTransition(final Device device, final Date scheduledDate,
            final String createdBy, final TransitionCreator transitionCreator) {
        return createTransitionTemplate(device, null, scheduledDate, createdBy, TransitionType.scream,
                transitionCreator);
    }

    /**
     * The unlock passcode is optional; an empty one is left out, but a whitespace-only one is kept
     * because this check uses isNotEmpty rather than isNotBlank.
     */
    public static Transition createUnlockTransition(final Device device, final String unlockPasscode, final Date scheduledDate,
            final String createdBy, final TransitionCreator transitionCreator) {
        final Transition t = createTransitionTemplate(device, null, scheduledDate, createdBy, TransitionType.unlock,
                transitionCreator);

        if (StringUtils.isNotEmpty(unlockPasscode)) {
            t.setProperty("unlockPasscode", unlockPasscode);
        }

        // A reset token stored on the device under PasscodeResetToken is copied into the
        // transition, so the command carries it without a second device lookup.
        final String passcodeUnlockToken = device.getPropertyValue("PasscodeResetToken");
        // When the device has no token, the property stays unset and only the passcode, if any, is
        // sent.
        if (StringUtils.isNotEmpty(passcodeUnlockToken)) {
            t.setProperty("unlockPasscodeResetToken", passcodeUnlockToken);
        }

        return t;
    }

    public static Transition createWipeTransition(final Device device, final String wipeCode, final Date scheduledDate,
            final String createdBy, final TransitionCreator transitionCreator) {
        // An optional wipe PIN is stored as wipePin; a blank code leaves the property out.
        final Transition t = createTransitionTemplate(device, null, scheduledDate, createdBy, TransitionType.wipe,
                transitionCreator);
        if (StringUtils.isNotBlank(wipeCode)) {
            t.setProperty("wipePin", wipeCode);
        }
        return t;
    }

    public static Transition createDecommissionTransition(final Device device, final Date scheduledDate,
            final String createdBy, final TransitionCreator transitionCreator) {
        return createTransitionTemplate(device, null, scheduledDate, createdBy, TransitionType.decommission,
                transitionCreator);
    }

    public static Transition createTriggerSMSecScanNowTransition(final Device device, final Date scheduledDate,
            final String createdBy, final TransitionCreator transitionCreator) {
        return createTransitionTemplate(device, null, scheduledDate, createdBy, TransitionType.trigger_smsec_scan_now,
                transitionCreator);
    }

    /**
     * The caller chooses the transition type, so one method serves every secondary-app
     * decommission variant.
     */
    public static Transition createDecommissionSecondaryAppTransition(final Device device, final Date scheduledDate,
            final String createdBy, final TransitionCreator transitionCreator,
            final TransitionType transitionType) {
        return createTransitionTemplate(device, null, scheduledDate, createdBy, transitionType, transitionCreator);
    }

    public static Transition createEnrollmentTransition(final Device device, final String enrollmentToken,
            final Date scheduledDate, final String createdBy, final TransitionCreator transitionCreator,
            final boolean smcInCloud) {
        // The enrollment transition copies the device's effective email and the given token; the
        // smcInCloud parameter is not read.
        final Transition t = createTransitionTemplate(device, null, scheduledDate, createdBy, TransitionType.enroll,
                transitionCreator);
        // The email is read from the device now, so a later email change on the device does not
        // change an already created transition.
        t.setProperty("enrollmentEmail", device.getEffectiveEmail());
        t.setProperty("enrollmentToken", enrollmentToken);
        return t;
    }

    public static Transition createReconfigureSMCAppTransition(final Device device, final String enrollmentToken,
            final Date scheduledDate, final String createdBy, final TransitionCreator transitionCreator,
            final boolean smcInCloud) {
        // Same properties as the enrollment transition, but with the reconfigure_smc_app type.
        final Transition t = createTransitionTemplate(device, null, scheduledDate, createdBy,
                TransitionType.reconfigure_smc_app, transitionCreator);
        t.setProperty("enrollmentEmail", device.getEffectiveEmail());
        t.setProperty("enrollmentToken", enrollmentToken);

        return t;
    }

    public static Transition createSyncTransition(final Device device, final Date scheduledDate,
            final String createdBy, final TransitionCreator transitionCreator) {
        return createTransitionTemplate(device, null, scheduledDate, createdBy, TransitionType.sync,
                transitionCreator);
    }

    public static Transition createLocateTransition(final Device device, final Date scheduledDate,
            final String createdBy, final TransitionCreator transitionCreator) {
        return createTransitionTemplate(device, null, scheduledDate, createdBy, TransitionType.locate,
                transitionCreator);
    }

    public static Transition createSendMessageTransition(final Device device, final String encryptedMessage, final Date scheduledDate,
            final String createdBy, final TransitionCreator transitionCreator) {
        final Transition transition = createTransitionTemplate(device, null, scheduledDate, createdBy,
                TransitionType.send_msg, transitionCreator);
        // The message content is stored as passed; as the parameter name says, callers hand it
        // over already encrypted, and this method does not encrypt it.
        transition.setProperty("sendMessageContent", encryptedMessage);
        return transition;
    }

    public static Transition createRequestAirPlayTransition(final Device device, final String airplayDestinationJson, final Date scheduledDate,
            final String createdBy, final TransitionCreator transitionCreator) {
        final Transition transition = createTransitionTemplate(device, null, scheduledDate, createdBy,
                TransitionType.airplay, transitionCreator);
        // The AirPlay destination is stored as the JSON string given, without being parsed here.
        transition.setProperty("airPlayDestination", airplayDestinationJson);
        return transition;
    }

    public static Transition createResetAppProtectionPasswordTransition(final Device device, final Date scheduledDate,
            final String createdBy, final TransitionCreator transitionCreator) {
        return createTransitionTemplate(device, null, scheduledDate, createdBy,
                TransitionType.reset_app_protection_password, transitionCreator);
    }

    public static Transition createActivationLockBypassTransition(final Device device, final Date scheduledDate,
            final String createdBy, final TransitionCreator transitionCreator) {
        return createTransitionTemplate(device, null, scheduledDate, createdBy,
                TransitionType.activation_lock_bypass, transitionCreator);
    }

    /**
     * As with secondary-app decommission, the transition type comes from the caller.
     */
    public static Transition createInstallAndActivateSecondaryAppTransition(final Device device, final Date scheduledDate,
            final String createdBy, final TransitionCreator transitionCreator,
            final TransitionType transitionType) {
        return createTransitionTemplate(device, null, scheduledDate, createdBy, transitionType, transitionCreator);
    }

    /**
     * Creates a transition template with device, customer, scheduled date, creator, type and name set.
     */
    private static Transition createTransitionTemplate(final Device device, final String name, final Date scheduledDate, final String createdBy,
            final TransitionType type, final TransitionCreator transitionCreator) {

        // Shared base for every create method: the transition is built in memory only and is not
        // persisted here.
        final Transition transition = new Transition();
        transition.setDevice(device);

        // The customer is taken from the device's group rather than passed in, so the device must
        // already belong to a group with a customer or this line throws.
        transition.setCustomer(device.getDeviceGroup().getCustomer());
        transition.setScheduledDate(scheduledDate);
        transition.setInsertedBy(createdBy);
        transition.setTransitionType(type);
        // The name may be null, empty or a display text; the command methods without a natural
        // label pass null.
        transition.setName(name);

        transition.setTransitionCreator(transitionCreator);

        return transition;
    }

    /**
     * Moves the first delayed transition of the device forward by setting its scheduled date to
     * now, which makes it due right away.
     */
    public static void startNextDelayedTransition(final Device device, final EntityManager em, final Logger logger) {
        logger.debug("startNextDelayedTransition()");
        // The named query takes the device id and a list of states; only STATE_DELAYED is passed,
        // so transitions in other states are ignored.
        final TypedQuery<Transition> tq = em.createNamedQuery("Transition.selectByDeviceAndStatus", Transition.class);
        tq.setParameter("param1", device.getDeviceId());
        tq.setParameter("param2", Arrays.asList(new Integer[]{TransitionState.STATE_DELAYED}));

        final List<Transition> delayedTransitions = tq.getResultList();
        // With no delayed transitions nothing happens; otherwise only the first row, in the order
        // the named query returns, is changed.
        if (!delayedTransitions.isEmpty()) {

            logger.info("starting delayed " + delayedTransitions.get(0) + " now");

            // Entities returned by a JPA query are managed by the EntityManager, so this change is
            // written when the surrounding transaction flushes; no explicit merge is done.
            delayedTransitions.get(0).setScheduledDate(new Date());
        }
    }

    /**
     * True only for an enroll transition whose status is in ACTIVE_TRANSITION_STATES; null gives
     * false.
     */
    public static boolean isActiveEnrollmentTransition(Transition t) {
        if (t == null)
            return false;

        return TransitionType.enroll.equals(t.getTransitionType())
                && TransitionState.ACTIVE_TRANSITION_STATES.contains(t.getStatus());
    }

    public static Transition createOsUpdateTransition(final Device device, final Date scheduledDate,
            final String createdBy, final TransitionCreator transitionCreator) {
        return createTransitionTemplate(device, null, scheduledDate, createdBy, TransitionType.schedule_os_update,
                transitionCreator);
    }

    public static Transition createDeviceMigrationTransition(final Device device, final Date scheduledDate,
            final String createdBy, final TransitionCreator transitionCreator) {
        return createTransitionTemplate(device, null, scheduledDate, createdBy, TransitionType.migrate_device,
                transitionCreator);
    }

    public static boolean checkEmmManagedAfwUserEnrollmentTransition(final Transition transition) {
        // Reads the afwEmmManagedUserEnrollment property through BooleanParser; a missing property
        // counts as not true.
        return BooleanParser.isValueTrue(transition.getPropertyValue("afwEmmManagedUserEnrollment"));
    }

    /**
     * The enroll type alone is not enough: the isDalvavioContainerEnrollment property must also be
     * true.
     */
    public static boolean isDalvavioContainerEnrollmentTransition(final Transition t) {
        if (t == null) {
            return false;
        }

        return TransitionType.enroll.equals(t.getTransitionType())
                && BooleanParser.isValueTrue(t.getPropertyValue("isDalvavioContainerEnrollment"));
    }

    /**
     * Profile owner and device owner enrollments share the isAfwEnrollment flag; the
     * afwDeviceOwnerEnrollment flag tells them apart, and here it must not be true.
     */
    public static boolean isAfwProfileOwnerEnrollmentTransition(final Transition t) {
        if (t == null) {
            return false;
        }

        return TransitionType.enroll.equals(t.getTransitionType())
                && BooleanParser.isValueTrue(t.getPropertyValue("isAfwEnrollment"))
                && !BooleanParser.isValueTrue(t.getPropertyValue("afwDeviceOwnerEnrollment"));
    }

    /**
     * Besides the isIosUserEnrollment flag, a non-blank managedAppleId must be present; a flagged
     * transition without one does not count.
     */
    public static boolean isIosUserEnrollmentTransition(final Transition t) {
        if (t == null) {
            return false;
        }

        return TransitionType.enroll.equals(t.getTransitionType())
                && BooleanParser.isValueTrue(t.getPropertyValue("isIosUserEnrollment"))
                && StringUtils.isNotBlank(t.getPropertyValue("managedAppleId"));

    }

    /**
     * The device owner case: both isAfwEnrollment and afwDeviceOwnerEnrollment must be true.
     */
    public static boolean isAfwDeviceOwnerEnrollmentTransition(final Transition t) {
        if (t == null) {
            return false;
        }

        return TransitionType.enroll.equals(t.getTransitionType())
                && BooleanParser.isValueTrue(t.getPropertyValue("isAfwEnrollment"))
                && BooleanParser.isValueTrue(t.getPropertyValue("afwDeviceOwnerEnrollment"));
    }

    /**
     * Reads notifyExpiryDate as epoch milliseconds. A blank or missing value gives null; a
     * non-numeric value falls back to 0 through NumberUtils.toLong, giving the epoch date.
     */
    public static Date getNotifyExpiryDate(final Transition transition) {

        final String expiryString = transition.getPropertyValue("notifyExpiryDate");
        if (StringUtils.isNotBlank(expiryString)) {
            final long expiry = NumberUtils.toLong(expiryString, 0);
            return new Date(expiry);
        }

        return null;
    }

    /**
     * Decrypts a transition property value using a customer specific AES key.
     * <p>
     * The {@link MdmSystemConfiguration} is needed to generate the customer specific AES key.
     * </p>
     */
    public static char[] decryptTransitionProperty(final Transition transition, final String propertyKey,
            final MdmSystemConfiguration mdmSystemConfiguration) {
        // Kept outside the try so the finally block can zero it after decryption succeeds or
        // fails.
        byte[] aesKey = null;
        final Customer customer = transition.getCustomer();
        final String encryptedValue = transition.getPropertyValue(propertyKey);
        // A missing property skips decryption and returns null, the same result as a failed
        // decryption.
        if (encryptedValue != null) {
            try {
                // The key is derived per customer from the system configuration, so a value
                // encrypted for one customer cannot be read with another customer's key.
                aesKey = mdmSystemConfiguration.generateCustomerSpecificKey(customer.getCustomerId());
                // The decrypted bytes are turned into UTF-8 chars and returned as a char array
                // rather than a String, so callers can overwrite the secret after use.
                return CommonUtilities.bytesToChar(AES.decodeAndDecrypt(encryptedValue, aesKey),
                        StandardCharsets.UTF_8);
            } catch (DecryptionException | IOException e) {
                // Failures are logged with the property key and transition id but not rethrown;
                // callers must treat null as "missing or undecryptable".
                LOGGER.error("could not decrypt property '" + propertyKey + "' for " + "transition "
                        + transition.getTransitionId(), e);
                // returns null below

            } finally {
                // The key bytes are cleared on every path, including the early return on success,
                // because finally runs before the method returns.
                CommonUtilities.clearByteArrays(new byte[][]{aesKey});
            }
        }
        return null;
    }

    public static Transition createRequestRemoteControlTransition(final Device device, final Date scheduledDate,
            final String createdBy, final TransitionCreator transitionCreator) {

        // The remote-control request uses the open_teamviewer_session type and takes no further
        // arguments.
        return createTransitionTemplate(device, null, scheduledDate, createdBy,
                TransitionType.open_teamviewer_session, transitionCreator);
    }

    /**
     * Takes the upload token from the caller, unlike createCollectLogFilesTransition, which
     * generates its own token.
     */
    public static Transition createCollectClientLogFilesTransition(Device device, String email, String uploadToken, Date scheduledDate, String createdBy,
            TransitionCreator transitionCreator) {

        final Transition transition = createTransitionTemplate(device, null, scheduledDate, createdBy,
                TransitionType.collect_client_log_files, transitionCreator);

        transition.setProperty("collectLogFilesEmail", email);

        transition.setProperty("collectLogFilesUploadToken", uploadToken);

        return transition;
    }

    /**
     * Runs four checks in order and returns the code of the first that fails. Example: an
     * unmanaged device on an unsupported OS reports ERROR_DEVICE_OS_WRONG, because the platform is
     * checked first.
     */
    public static int determineLocateDeviceTransitionErrorCode(final Device device, final Customer customer,
            final TransitionCreator creator) {
        int errorCode = TransitionErrorCodes.NO_ERROR;

        if (!hasDeviceProperPlatformForLocate(device)) {
            errorCode = TransitionErrorCodes.ERROR_DEVICE_OS_WRONG;
        } else if (!ManagedState.managed.equals(device.getManagedState())) {
            errorCode = TransitionErrorCodes.ERROR_DEVICE_NOT_MANAGED;
        } else if (!DeviceUtils.isLocateAvailable(device)) {
            // The device-level locate availability is checked before customer permission, so a
            // device without location permission reports that even when the creator is also
            // denied.
            errorCode = TransitionErrorCodes.ERROR_LOCALIZATION_PERMISSION_DENIED;
        } else if (!isLocateDeviceAllowedForCreator(customer, creator)) {
            errorCode = TransitionErrorCodes.ERROR_ACCESS_DENIED;
        }

        return errorCode;
    }

    public static boolean isLocateTransitionAvailable(final Device device, final Customer customer,
            final TransitionCreator creator) {
        return determineLocateDeviceTransitionErrorCode(device, customer, creator) == TransitionErrorCodes.NO_ERROR;
    }

    /**
     * Locate is offered on Android, iOS, Windows desktop, Windows Phone and Chrome; macOS is not
     * in this list, unlike the send-message list.
     */
    protected static boolean hasDeviceProperPlatformForLocate(final Device device) {
        return device.getOs().isAndroidPlatform() || device.getOs().isIosPlatform()
                || device.getOs().isWinDesktopPlatform() || device.getOs().isWinPhonePlatform()
                || device.getOs().isChromePlatform();
    }

    /**
     * Self-service portal requests use the customer's SSP setting; any other creator, admin or
     * not, is checked against the admin setting.
     */
    protected static boolean isLocateDeviceAllowedForCreator(final Customer customer, final TransitionCreator creator) {
        if (TransitionCreator.ssp.equals(creator)) {
            return CustomerUtils.isLocateForSspAllowed(customer);
        } else {
            return CustomerUtils.isLocateForAdminAllowed(customer);
        }
    }

    /**
     * Same pattern as locate: platform, then managed state, then device support; no creator or
     * customer check applies.
     */
    public static int determineSendMessageTransitionErrorCode(final Device device) {
        int errorCode = TransitionErrorCodes.NO_ERROR;

        if (!hasDeviceProperPlatformForSendMessage(device)) {
            errorCode = TransitionErrorCodes.ERROR_DEVICE_OS_WRONG;
        } else if (!ManagedState.managed.equals(device.getManagedState())) {
            errorCode = TransitionErrorCodes.ERROR_DEVICE_NOT_MANAGED;
        } else if (!DeviceUtils.isSendMessageAvailable(device)) {
            errorCode = TransitionErrorCodes.ERROR_NOT_SUPPORTED;
        }

        return errorCode;
    }

    /**
     * Send message also accepts macOS, so it covers six platforms against the five for locate.
     */
    protected static boolean hasDeviceProperPlatformForSendMessage(final Device device) {
        return device.getOs().isAndroidPlatform() || device.getOs().isIosPlatform()
                || device.getOs().isWinPhonePlatform() || device.getOs().isChromePlatform()
                || device.getOs().isMacOsPlatform() || device.getOs().isWinDesktopPlatform();
    }

    public static boolean isSendMessageTransitionAvailable(final Device device) {
        return determineSendMessageTransitionErrorCode(device) == TransitionErrorCodes.NO_ERROR;
    }

    // --- ADMIN AND SSP PERMISSIONS ------------------------------------------

    public static int determineDecommissionTransitionErrorCode(Device device, TransitionCreator creator) {
        // Only a managed device can be decommissioned; the per-creator support check runs after
        // that.
        int errorCode = TransitionErrorCodes.NO_ERROR;

        if (!ManagedState.managed.equals(device.getManagedState())) {
            errorCode = TransitionErrorCodes.ERROR_DEVICE_NOT_MANAGED;
        } else if (TransitionCreator.admin.equals(creator) && !DeviceUtils.isDecommissionAvailable(device)) {
            errorCode = TransitionErrorCodes.ERROR_NOT_SUPPORTED;
        } else if (TransitionCreator.ssp.equals(creator) && !DeviceUtils.isDecommissionAvailableForSsp(device)) {
            errorCode = TransitionErrorCodes.ERROR_NOT_SUPPORTED;
        }

        return errorCode;
    }

    public static boolean isDecommissionTransitionAvailable(Device device, TransitionCreator creator) {
        return determineDecommissionTransitionErrorCode(device, creator) == TransitionErrorCodes.NO_ERROR;
    }

    /**
     * The customer's SMC availability is checked before anything on the device, so a customer
     * without it always gets ERROR_ACCESS_DENIED.
     */
    public static int determineLockTransitionErrorCode(Device device, Customer customer, TransitionCreator creator) {
        int errorCode = TransitionErrorCodes.NO_ERROR;

        if (!CustomerUtils.isSmcAvailable(customer)) {
            errorCode = TransitionErrorCodes.ERROR_ACCESS_DENIED;
        } else if (!ManagedState.managed.equals(device.getManagedState())) {
            errorCode = TransitionErrorCodes.ERROR_DEVICE_NOT_MANAGED;
        } else if (TransitionCreator.admin.equals(creator) && !DeviceUtils.isLockAvailable(device)) {
            errorCode = TransitionErrorCodes.ERROR_NOT_SUPPORTED;
        } else if (TransitionCreator.ssp.equals(creator) && !DeviceUtils.isLockAvailableForSsp(device)) {
            errorCode = TransitionErrorCodes.ERROR_NOT_SUPPORTED;
        }

        return errorCode;
    }

    public static boolean isLockTransitionAvailable(Device device, Customer customer, TransitionCreator creator) {
        return determineLockTransitionErrorCode(device, customer, creator) == TransitionErrorCodes.NO_ERROR;
    }

    /**
     * Delete has no managed-state check, so unmanaged devices can still be deleted if DeviceUtils
     * allows it for the creator.
     */
    public static int determineDeleteTransitionErrorCode(Device device, TransitionCreator creator) {
        int errorCode = TransitionErrorCodes.NO_ERROR;

        if (TransitionCreator.admin.equals(creator) && !DeviceUtils.isDeleteAvailable(device)) {
            errorCode = TransitionErrorCodes.ERROR_NOT_SUPPORTED;
        } else if (TransitionCreator.ssp.equals(creator) && !DeviceUtils.isDeleteAvailableForSsp(device)) {
            errorCode = TransitionErrorCodes.ERROR_NOT_SUPPORTED;
        }

        return errorCode;
    }

    public static boolean isDeleteTransitionAvailable(Device device, TransitionCreator creator) {
        return determineDeleteTransitionErrorCode(device, creator) == TransitionErrorCodes.NO_ERROR;
    }

    /**
     * Wipe uses the same order as lock: customer SMC availability, managed state, then the
     * per-creator device rule.
     */
    public static int determineWipeTransitionErrorCode(final Device device, final Customer customer,
            final TransitionCreator creator) {
        int errorCode = TransitionErrorCodes.NO_ERROR;

        if (!CustomerUtils.isSmcAvailable(customer)) {
            errorCode = TransitionErrorCodes.ERROR_ACCESS_DENIED;
        } else if (!ManagedState.managed.equals(device.getManagedState())) {
            errorCode = TransitionErrorCodes.ERROR_DEVICE_NOT_MANAGED;
        } else if (TransitionCreator.admin.equals(creator) && !DeviceUtils.isWipeAvailable(device)) {
            errorCode = TransitionErrorCodes.ERROR_NOT_SUPPORTED;
        } else if (TransitionCreator.ssp.equals(creator) && !DeviceUtils.isWipeAvailableForSsp(device)) {
            errorCode = TransitionErrorCodes.ERROR_NOT_SUPPORTED;
        }

        return errorCode;
    }

    public static boolean isWipeTransitionAvailable(Device device, Customer customer, TransitionCreator creator) {
        return determineWipeTransitionErrorCode(device, customer, creator) == TransitionErrorCodes.NO_ERROR;
    }

    /**
     * Same check order as the standard wipe, with the AFW-specific DeviceUtils rules in the last
     * step.
     */
    public static int determineWipeAfwTransitionErrorCode(Device device, Customer customer, TransitionCreator creator) {
        int errorCode = TransitionErrorCodes.NO_ERROR;

        if (!CustomerUtils.isSmcAvailable(customer)) {
            errorCode = TransitionErrorCodes.ERROR_ACCESS_DENIED;
        } else if (!ManagedState.managed.equals(device.getManagedState())) {
            errorCode = TransitionErrorCodes.ERROR_DEVICE_NOT_MANAGED;
        } else if (TransitionCreator.admin.equals(creator) && !DeviceUtils.isWipeAfwAvailable(device)) {
            errorCode = TransitionErrorCodes.ERROR_NOT_SUPPORTED;
        } else if (TransitionCreator.ssp.equals(creator) && !DeviceUtils.isWipeAfwAvailableForSsp(device)) {
            errorCode = TransitionErrorCodes.ERROR_NOT_SUPPORTED;
        }

        return errorCode;
    }

    public static boolean isWipeAfwTransitionAvailable(Device device, Customer customer, TransitionCreator creator) {
        return determineWipeAfwTransitionErrorCode(device, customer, creator) == TransitionErrorCodes.NO_ERROR;
    }

    /**
     * Scheme prefix for the upload URL; always https.
     */
    private static final String HTTPS = "https://";
    public static final String CLIENT_API_CONTEXT_PART = "/client-api/";
    /**
     * Two %s slots for String.format: the device id first, then the URL-encoded upload token.
     */
    public static final String UPLOAD_DEVICE_FILE_CONTEXT_PART = CLIENT_API_CONTEXT_PART + "%s/upload-file/%s";

    public static String generateUploadDeviceFileUrl(final String customerFqdn, final Long deviceId, final String uploadToken) {
        String urlTemplate = HTTPS + customerFqdn + UPLOAD_DEVICE_FILE_CONTEXT_PART;
        // String.valueOf on the boxed Long writes "null" into the path when no device id is given,
        // instead of throwing.
        String deviceIdAsString = String.valueOf(deviceId);
        try {
            // The token is URL-encoded so it is safe as a path segment; for example "a b+c"
            // becomes "a+b%2Bc".
            String encodeUploadToken = URLEncoder.encode(uploadToken, StandardCharsets.UTF_8.name());
            return String.format(urlTemplate, deviceIdAsString, encodeUploadToken);
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is a charset every Java runtime must support, so this is wrapped as an
            // unchecked exception rather than declared.
            throw new IllegalStateException("could not generate upload device file url", e);
        }
    }


    /**
     * The maximum number of retries to collect log files.
     *
     * @see TransitionUtils#determineCollectLogFilesTransitionErrorCode(Device, Customer, TransitionCreator, int)
     */
    public static final int MAX_RETRIES = 3;

    /**
     * Determines if a new collect_client_log_files transition can be added to a device
     *
     * <ol>
     * <li>The device state must be managed</li>
     * <li>The Device must have a os version which supports collecting log files</li>
     * <li>The transition creator must be ADMIN</li>
     * <li>The number of collect log files retries has not exceed the max attempts</li>
     * </ol>
     *
     * @param device
     *            device
     * @param customer
     *            customer
     * @param creator
     *            the creator who triggers the transition
     * @param retryCount
     *            the number of collect log files retries
     * @return error code 0 or error code under certain conditions
     */
    public static int determineCollectLogFilesTransitionErrorCode(final Device device, final Customer customer,
            final TransitionCreator creator, final int retryCount) {
        // Checks run in the order listed in the Javadoc; the first failure decides the code.
        int errorCode = TransitionErrorCodes.NO_ERROR;

        ManagedState managedState = device.getManagedState();

        if (!ManagedState.managed.equals(managedState)) {
            errorCode = TransitionErrorCodes.ERROR_DEVICE_NOT_MANAGED;
        } else if (!DeviceUtils.isClientLogLevelSupported(device)) {
            errorCode = TransitionErrorCodes.ERROR_ACTION_NOT_SUPPORTED_BY_CURRENT_DEVICE_ENROLLMENT_MODE;
        } else if (!TransitionCreator.admin.equals(creator)) {
            errorCode = TransitionErrorCodes.ERROR_ACCESS_DENIED;
        } else if (retryCount >= MAX_RETRIES) {
            errorCode = TransitionErrorCodes.ERROR_COMMAND_FAILED_MULTIPLE_TIMES;
        }
        return errorCode;
    }

    public static Transition createCollectLogFilesTransition(final Device device, final Date scheduledDate,
            final String createdBy, final TransitionCreator transitionCreator, final String email,
            final boolean includeBugreport) {

        final Transition transition = TransitionUtils.createTransitionTemplate(device, null, scheduledDate,
                createdBy, TransitionType.collect_client_log_files, transitionCreator);

        // A fresh security token is generated for each transition, so each log collection gets its
        // own upload token.
        transition.setProperty("collectLogFilesUploadToken", CustomerUtils.generateSecurityToken());

        transition.setProperty("collectLogFilesEmail", email);

        // The bug report flag is stored as "true" only when requested; otherwise the property is
        // left out.
        if (includeBugreport) {
            transition.setProperty("collectLogFilesIncludeBugReport", "true");
        }
        return transition;
    }

    public static boolean isReconfigureTransitionAvailable(Device device, Set<OsPlatform> supportedPlatforms,
            TransitionCreator creator) {
        // Shares its rules with determineReconfigureTransitionErrorCode.
        return determineReconfigureTransitionErrorCode(device, supportedPlatforms, creator) == TransitionErrorCodes.NO_ERROR;
    }

    public static int determineReconfigureTransitionErrorCode(Device device, Set<OsPlatform> supportedPlatforms,
            TransitionCreator creator) {
        int errorCode = TransitionErrorCodes.NO_ERROR;

        // Both the managed state and decommission availability are worked out up front, before any
        // branch, even though the second one only matters for managed devices.
        boolean managed = ManagedState.managed.equals(device.getManagedState());
        boolean decommissionTransitionAvailable = isDecommissionTransitionAvailable(device, creator);
        OsPlatform platform = device.getOs().getPlatform();

        // A managed device may be reconfigured only if the same creator could decommission it;
        // unmanaged devices skip this gate.
        if (managed && !decommissionTransitionAvailable) {
            errorCode = TransitionErrorCodes.ERROR_ACCESS_DENIED;
        } else if (!TransitionCreator.ssp.equals(creator)) {
            errorCode = TransitionErrorCodes.ERROR_ACCESS_DENIED;
        } else if (!supportedPlatforms.contains(platform)) {
            errorCode = TransitionErrorCodes.ERROR_NOT_SUPPORTED;
        }

        return errorCode;
    }

    public static int determineEnrollmentAndReconfigureSmcTransitionErrorCode(Device device) {
        // the user's email, or the device's email without a user, must be set
        if (device.getUser() != null && StringUtils.isBlank(device.getUser().getEmail())) {
            // With an assigned user, only the user's email counts; a blank one fails even if the
            // device has its own email.
            return TransitionErrorCodes.ERROR_EMAIL_NOTIFICATION_FAILED;
        } else if (device.getUser() == null && StringUtils.isBlank(device.getEmail())) {
            // Without a user, the device's own email is used instead; both blank and null fail.
            return TransitionErrorCodes.ERROR_EMAIL_NOTIFICATION_FAILED;
        }
        // Reached only when the relevant email is set, so enrollment and reconfigure transitions
        // have an address for the notification.
        return TransitionErrorCodes.NO_ERROR;
    }

}
