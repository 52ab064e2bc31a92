/*
 * Expands a stored task bundle revision into a task bundle transition for a single device and
 * persists it. Each task revision is dispatched, by its transition type, to an annotated creation
 * method found by reflection. That method returns a TaskCreationResult holding either a new child
 * task or a managed object to assign or unassign. handleTaskCreationResult then either adds the
 * task to the bundle or applies the assignment to the device straight away. Enrollment-related
 * properties are set on the first task only after every task revision has been processed, and only
 * then is the bundle persisted and handed to the state handler.
 */
package com.dalvavio.mobilecontrol.server.commons.transitionwizard;

import com.dalvavio.mobilecontrol.server.commons.applevpp.OndemandLicenseAssigner;
import com.dalvavio.mobilecontrol.server.commons.customer.Customer;
import com.dalvavio.mobilecontrol.server.commons.customer.CustomerUtils;
import com.dalvavio.mobilecontrol.server.commons.device.Device;
import com.dalvavio.mobilecontrol.server.commons.device.DeviceUtils;
import com.dalvavio.mobilecontrol.server.commons.device.ManagedState;
import com.dalvavio.mobilecontrol.server.commons.exception.DecryptionException;
import com.dalvavio.mobilecontrol.server.commons.exception.EncryptionException;
import com.dalvavio.mobilecontrol.server.commons.exception.UnknownException;
import com.dalvavio.mobilecontrol.server.commons.interceptors.DebugMethodCallInterceptor;
import com.dalvavio.mobilecontrol.server.commons.iosmdm.IOSMDMTools;
import com.dalvavio.mobilecontrol.server.commons.managedobject.ManagedObject;
import com.dalvavio.mobilecontrol.server.commons.managedobject.ManagedObjectType;
import com.dalvavio.mobilecontrol.server.commons.managedobject.androidprofile.AndroidProfile;
import com.dalvavio.mobilecontrol.server.commons.managedobject.androidprofile.AndroidProfileType;
import com.dalvavio.mobilecontrol.server.commons.managedobject.app.AppRevision;
import com.dalvavio.mobilecontrol.server.commons.managedobject.chromepolicy.ChromePolicy;
import com.dalvavio.mobilecontrol.server.commons.managedobject.iosprofile.IosProfile;
import com.dalvavio.mobilecontrol.server.commons.managedobject.iosprofile.IosProfileDAO;
import com.dalvavio.mobilecontrol.server.commons.managedobject.iosprofile.IosProfileType;
import com.dalvavio.mobilecontrol.server.commons.managedobject.macospolicy.MacOsPolicy;
import com.dalvavio.mobilecontrol.server.commons.managedobject.revision.ManagedObjectRevision;
import com.dalvavio.mobilecontrol.server.commons.managedobject.revision.ManagedObjectRevisionService;
import com.dalvavio.mobilecontrol.server.commons.managedobject.taskbundle.TaskBundleRevision;
import com.dalvavio.mobilecontrol.server.commons.managedobject.taskbundle.TaskBundleTaskRevision;
import com.dalvavio.mobilecontrol.server.commons.managedobject.windesktopprofile.WindowsDesktopProfile;
import com.dalvavio.mobilecontrol.server.commons.mdmsystem.MdmSystemConfiguration;
import com.dalvavio.mobilecontrol.server.commons.properties.SystemProperties;
import com.dalvavio.mobilecontrol.server.commons.servicestatus.transitions.TransitionPerformanceEvent;
import com.dalvavio.mobilecontrol.server.commons.tools.BooleanParser;
import com.dalvavio.mobilecontrol.server.commons.tools.CommonUtilities;
import com.dalvavio.mobilecontrol.server.commons.tools.SecureRandomStringUtils;
import com.dalvavio.mobilecontrol.server.commons.tools.aes.AES;
import com.dalvavio.mobilecontrol.server.commons.transition.Transition;
import com.dalvavio.mobilecontrol.server.commons.transition.TransitionCreator;
import com.dalvavio.mobilecontrol.server.commons.transition.TransitionErrorCodes;
import com.dalvavio.mobilecontrol.server.commons.transition.TransitionState;
import com.dalvavio.mobilecontrol.server.commons.transition.TransitionStateHandler;
import com.dalvavio.mobilecontrol.server.commons.transition.TransitionType;
import com.dalvavio.mobilecontrol.server.commons.transition.TransitionUtils;
import com.dalvavio.mobilecontrol.server.commons.transition.taskbundle.TaskBundleTransition;
import com.dalvavio.mobilecontrol.server.commons.transition.taskbundle.TaskBundleTransitionTask;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.enterprise.event.Event;
import javax.inject.Inject;
import javax.interceptor.Interceptors;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.persistence.TypedQuery;

import org.apache.commons.lang3.StringUtils;
import org.jboss.logging.Logger;

/**
 * The class-wide NOT_SUPPORTED attribute means only the methods annotated below run inside a
 * transaction; the reflective creation methods are plain calls on this and inherit whatever
 * transaction their caller holds.
 */
@Stateless
@TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
@Interceptors(DebugMethodCallInterceptor.class)
public class TaskBundleWizardTransactional {

    private static final Logger LOGGER = Logger.getLogger(TaskBundleWizardTransactional.class);
    /**
     * Alphabet for generated Windows desktop enrollment passwords: 22 lowercase letters, without
     * i, j, l and o.
     */
    private static final char[] PASSWORD_CHARS = new char[]{'a', 'b', 'c', 'd', 'e', 'f', 'g', 'h', 'k', 'm', 'n', 'p',
            'q', 'r', 's', 't', 'u', 'v', 'w', 'x', 'y', 'z',};

    @PersistenceContext
    private EntityManager em;
    @Inject
    private MdmSystemConfiguration config;
    @Inject
    private SystemProperties systemProperties;
    /**
     * Receives the freshly persisted bundle transition at the end of
     * createAndPersistTaskBundleTransition.
     */
    @Inject
    private TransitionStateHandler transitionStateHandler;
    /**
     * Resolves a managed object id to its latest revision for the install, unassign and load
     * paths.
     */
    @Inject
    private ManagedObjectRevisionService revisionService;
    /**
     * Handles Apple VPP license assignment and unassignment while app install and uninstall tasks
     * are being created, so these license changes happen when the bundle is built rather than when
     * it executes.
     */
    @Inject
    private OndemandLicenseAssigner vppLicenceAssigner;
    /**
     * Passed into every updateTransitionState call so that each state change can publish a
     * performance event.
     */
    @Inject
    private Event<TransitionPerformanceEvent> transitionPerformanceEvents;
    /**
     * Used only when an iOS user configuration profile has to be unassigned from a device.
     */
    @Inject
    private ProfileUninstallWizard profileUninstallWizard;
    @Inject
    private IosProfileDAO iosProfileDAO;

    /**
     * Lookup from transition type to the private or protected creation method annotated for that
     * type; it is filled once, when the class is initialised, and is read-only afterwards.
     */
    private static final Map<TransitionType, Method> TASK_CREATION_METHODS;

    static {
        // An EnumMap keyed by TransitionType; a type with no annotated method has no entry.
        Map<TransitionType, Method> actualTaskCreationMethods = new EnumMap<>(TransitionType.class);

        // getDeclaredMethods returns private methods as well, so the private creation methods
        // below are found; inherited methods are not included.
        for (Method m : TaskBundleWizardTransactional.class.getDeclaredMethods()) {
            TaskBundleWizard.TaskCreationMethod tmp = m.getAnnotation(TaskBundleWizard.TaskCreationMethod.class);

            if (tmp != null) {
                // If two methods declared the same type, the later put would replace the earlier
                // one, and getDeclaredMethods does not define which of them comes last.
                actualTaskCreationMethods.put(tmp.type(), m);
            }
        }

        // Wrapped so that no caller can change the dispatch table after class initialisation.
        TASK_CREATION_METHODS = Collections.unmodifiableMap(actualTaskCreationMethods);
    }

    // the meaning of the result depends on the task type: either a created task or a managed object to (un)assign
    protected static class TaskCreationResult {
        /**
         * Set for assignment and unassignment results; handleTaskCreationResult checks this first,
         * so a result carrying an object is never added as a task.
         */
        private ManagedObject managedObjectToAssign;
        private TaskBundleTransitionTask createdTask;
        /**
         * True only when the created task's transition has type enroll; the caller ORs this into
         * containsEnrollmentTask.
         */
        private boolean enrollmentTask;
        /**
         * Set only by createInstallProfileTask for Android for Work configuration profiles; it
         * later triggers handleAfwEnrollmentTask.
         */
        private boolean afwPolicyAssigment;
        /**
         * Selects assignment (true) or unassignment (false) and is only meaningful when
         * managedObjectToAssign is set.
         */
        private boolean assign;

        /**
         * Derives enrollmentTask from the task's associated transition, so that transition must
         * already be set and non-null before this constructor runs.
         */
        public TaskCreationResult(TaskBundleTransitionTask createdTask) {
            this.createdTask = createdTask;
            this.enrollmentTask = TransitionType.enroll.equals(createdTask.getAssociatedTransition().getTransitionType
                    ());
        }

        /**
         * Shorthand for an assignment result; assign defaults to true.
         */
        public TaskCreationResult(ManagedObject managedObjectToAssign) {
            this(managedObjectToAssign, true);
        }

        /**
         * Pass false to request an unassignment; createUnassignIosUserPolicyTask is the only shown
         * creator of such a result.
         */
        public TaskCreationResult(ManagedObject managedObjectToAssign, boolean assign) {
            this.managedObjectToAssign = managedObjectToAssign;
            this.assign = assign;
        }

        /**
         * Empty result with neither task nor object; handleTaskCreationResult ignores it, so the
         * task revision adds nothing to the bundle.
         */
        public TaskCreationResult() {
        }

        public ManagedObject getManagedObjectToAssign() {
            return managedObjectToAssign;
        }

        public void setManagedObjectToAssign(ManagedObject managedObjectToAssign) {
            this.managedObjectToAssign = managedObjectToAssign;
        }

        public TaskBundleTransitionTask getCreatedTask() {
            return createdTask;
        }

        public void setCreatedTask(TaskBundleTransitionTask createdTask) {
            this.createdTask = createdTask;
        }

        public boolean isEnrollmentTask() {
            return enrollmentTask;
        }

        public void setEnrollmentTask(boolean enrollmentTask) {
            this.enrollmentTask = enrollmentTask;
        }

        public boolean isAfwPolicyAssigment() {
            return afwPolicyAssigment;
        }

        public void setAfwPolicyAssigment(boolean afwPolicyAssigment) {
            this.afwPolicyAssigment = afwPolicyAssigment;
        }

        public boolean isAssign() {
            return assign;
        }

        public void setAssign(boolean assign) {
            this.assign = assign;
        }

    }

    /**
     * Starts its own transaction, and the customer id is boxed before delegating. Because the
     * delegation is a call on this, it bypasses the container, so the REQUIRED attribute of the
     * target overload has no effect here.
     */
    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    public TaskBundleTransition createAndPersistTaskBundleTransition(Long deviceId, TaskBundleRevision revision,
                                                                     Date scheduledDate, long customerId, String createdBy, TransitionCreator transitionCreator) throws UnknownException {

        // Delegates with AFW enrollment off and with no managed Apple ID and no self-service
        // configuration id.
        return createAndPersistTaskBundleTransition(deviceId, revision, scheduledDate, Long.valueOf(customerId), createdBy,
                transitionCreator, false, null, null);
    }

    /**
     * Variant without a self-service configuration id; it delegates with null for
     * sspConfigurationId.
     */
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public TaskBundleTransition createAndPersistTaskBundleTransition(Long deviceId, TaskBundleRevision revision,
                                                                     Date scheduledDate, Long customerId, String createdBy, TransitionCreator transitionCreator,
                                                                     boolean isAfwEnrollment, String managedAppleId) throws UnknownException {

        return createAndPersistTaskBundleTransition(deviceId, revision, scheduledDate, customerId, createdBy,
                transitionCreator, isAfwEnrollment, managedAppleId, null);
    }

    /**
     * Creates the bundle transition in the caller's transaction. It checks customer ownership,
     * rejects unsupported platforms, turns each task revision into a task or an immediate
     * assignment, sets enrollment properties on the first task, and finally persists the bundle
     * and passes it to the state handler. When a device on an unsupported platform is encountered,
     * the transition is persisted as completely failed with no tasks, and the state handler is not
     * called.
     */
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    @SuppressWarnings("ConstantConditions")
    public TaskBundleTransition createAndPersistTaskBundleTransition(Long deviceId, TaskBundleRevision revision,
                                                                     Date scheduledDate, Long customerId, String createdBy, TransitionCreator transitionCreator,
                                                                     boolean isAfwEnrollment, String managedAppleId, Long sspConfigurationId) throws UnknownException {

        LOGGER.debug("createTaskBundleTranstion()");

        // Both entities are loaded by id through the entity manager, in the caller's persistence
        // context.
        Customer customer = em.find(Customer.class, customerId);
        Device device = em.find(Device.class, deviceId);

        // check if everybody involved belongs to the same customer
        if (!device.getDeviceGroup().getCustomer()
                .getCustomerId().equals(customer.getCustomerId())) {
            throw new SecurityException("could not create task bundle transition for " + device + " with session " +
                    customer);
        }

        // The bundle itself is of type taskbundle and refers to the revision it was built from;
        // its tasks list starts empty and is filled by handleTaskCreationResult.
        TaskBundleTransition transition = new TaskBundleTransition();
        transition.setDevice(device);
        transition.setCustomer(customer);
        transition.setInsertedBy(createdBy);
        transition.setScheduledDate(scheduledDate);
        transition.setTransitionType(TransitionType.taskbundle);
        transition.setManagedObjectRevision(revision);
        // The display name is the revision name, with the version added in parentheses unless the
        // name already ends with it.
        StringBuilder sb = new StringBuilder();
        sb.append(revision.getName());
        // Example: name "Setup" with version "2" gives "Setup (2)", while name "Setup (2)" with
        // version "2" already ends with "2)" and stays unchanged; an empty version adds nothing.
        if (StringUtils.isNotEmpty(revision.getVersion()) && !StringUtils.endsWith(revision.getName(), revision.getVersion() + ")")) {
            sb.append(" (" + revision.getVersion() + ")");
        }
        transition.setName(sb.toString());
        transition.setTransitionCreator(transitionCreator);
        transition.setTasks(new ArrayList<>());

        // The supported platforms are Android, iOS, macOS, Windows desktop and Chrome; any other
        // OS fails the whole bundle here.
        if (!device.getOs().isAndroidPlatform() && !device.getOs().isIosPlatform()
                && !device.getOs().isMacOsPlatform()
                && !device.getOs().isWinDesktopPlatform()
                && !device.getOs().isChromePlatform()) {

            // unsupported platform: cancel this transition already at creation time
            LOGGER.info("cancelling transition because " + device + " has wrong OsPlatform");
            // The state is recorded as changed by "system" rather than by createdBy, because the
            // rejection comes from the server and not from the requester.
            transition.updateTransitionState(TransitionState.STATE_COMPLETELY_FAILED, TransitionErrorCodes.ERROR_DEVICE_OS_WRONG, "system",
                    transitionPerformanceEvents);
            em.persist(transition);
            return transition;
        }

        // Both flags build up across the loop; containsEnrollmentTask is passed into each
        // iteration before it is updated, so each task only sees enrollment tasks that came
        // earlier in the revision list.
        boolean containsAfwPolicyTask = false;
        boolean containsEnrollmentTask = false;
        // Revision-level switches read from the bundle revision properties; a missing property
        // parses as false as far as the later checks are concerned.
        boolean afwDeviceOwnerEnrollment = BooleanParser.isValueTrue(revision.getPropertyValue
                ("afwDeviceOwnerEnrollment"));
        boolean dalvavioContainerEnrollment = BooleanParser.isValueTrue(revision.getPropertyValue
                ("isDalvavioContainerEnrollment"));
        boolean iosUserEnrollment = BooleanParser.isValueTrue(revision.getPropertyValue
                ("isIosUserEnrollment"));
        // A single timestamp shared by every task that gets skipped for an unsupported enrollment
        // mode, so all skipped tasks carry the same execution and scheduled date.
        Date executionDate = new Date();

        for (TaskBundleTaskRevision revisionTask : revision.getTaskBundleTaskRevisions()) {
            // Tasks are created with TransitionCreator.system regardless of the transitionCreator
            // argument, which is set only on the bundle itself.
            TaskCreationResult creationResult = createTaskFromTaskRevision(revisionTask, device, createdBy);

            // Example: with a revision list of [install macOS policy, enroll] on an unmanaged
            // device, the policy is not assigned, because no earlier enroll task is known yet and
            // the device is neither managed nor enrolling.
            handleTaskCreationResult(creationResult, revisionTask, transition, device, createdBy, isAfwEnrollment,
                    containsEnrollmentTask, afwDeviceOwnerEnrollment, dalvavioContainerEnrollment, executionDate);
            containsAfwPolicyTask |= creationResult.isAfwPolicyAssigment();
            containsEnrollmentTask |= creationResult.isEnrollmentTask();
        }

        // These run after the loop because they need the final flags; they write to the first task
        // in the list, which exists whenever containsEnrollmentTask is true, since every enroll
        // result carries a created task that is added.
        handleAfwEnrollmentTask(customer, transition, containsAfwPolicyTask, containsEnrollmentTask);
        handleIosUserEnrollmentTask(managedAppleId, transition, containsEnrollmentTask, iosUserEnrollment);

        // Like the enrollment flags, the self-service configuration id is stored on the first
        // task's transition, and only if the bundle contains an enrollment task.
        if (containsEnrollmentTask && sspConfigurationId != null) {
            transition.getTasks().get(0).getAssociatedTransition().setProperty("sspConfigurationId",
                    String.valueOf(sspConfigurationId));
        }

        // The bundle only becomes NEW after all its children exist, and each child was set to
        // NOT_ACTIVE or SKIPPED beforehand.
        transition.updateTransitionState(TransitionState.STATE_NEW, TransitionErrorCodes.NO_ERROR, createdBy, transitionPerformanceEvents);
        em.persist(transition);

        // Runs on the already persisted bundle inside the same transaction, so whatever the
        // handler changes is flushed together with the new entities.
        transitionStateHandler.handleTransitionState(transition);

        return transition;
    }

    /**
     * Marks the first task's transition as an iOS user enrollment and attaches the managed Apple
     * ID; it does nothing unless the revision requests user enrollment and the bundle has an
     * enroll task.
     */
    protected void handleIosUserEnrollmentTask(String managedAppleId, TaskBundleTransition transition, boolean
            containsEnrollmentTask, boolean iosUserEnrollment) {
        // managedAppleId is stored as given, so it may be null when called from the overloads that
        // pass null.
        if (iosUserEnrollment && containsEnrollmentTask) {
            transition.getTasks().get(0).getAssociatedTransition().setProperty(
                    "isIosUserEnrollment", BooleanParser.parseStringText(iosUserEnrollment));
            transition.getTasks().get(0).getAssociatedTransition().setProperty("managedAppleId",
                    managedAppleId);
        }
    }

    /**
     * When an Android for Work policy and an enrollment appear in the same bundle, the first
     * task's transition is flagged as an AFW enrollment, and it is recorded whether the customer
     * has managed Google accounts configured.
     */
    protected void handleAfwEnrollmentTask(Customer customer, TaskBundleTransition transition, boolean
            containsAfwPolicyTask, boolean containsEnrollmentTask) {
        // Both flags are needed: an AFW policy without enrollment, or an enrollment without an AFW
        // policy, leaves the properties exactly as handleTaskCreationResult set them.
        if (containsAfwPolicyTask && containsEnrollmentTask) {
            transition.getTasks().get(0).getAssociatedTransition().setProperty
                    ("afwEmmManagedUserEnrollment", BooleanParser
                            .parseStringNumber(CustomerUtils
                                    .isAfwManagedGoogleAccountsConfigured(customer)));
            // This runs after the loop and so overwrites the per-task isAfwEnrollment value
            // written by handleTaskCreationResult, using "1" instead of BooleanParser text.
            transition.getTasks().get(0).getAssociatedTransition().setProperty
                    ("isAfwEnrollment", "1");
        }
    }

    /**
     * Applies a single TaskCreationResult to the device or to the bundle. Assignments and
     * unassignments take effect immediately on the device, while a created task is configured, set
     * to NOT_ACTIVE or SKIPPED, and appended to the bundle.
     */
    protected void handleTaskCreationResult(TaskCreationResult creationResult, TaskBundleTaskRevision revisionTask,
                                            TaskBundleTransition transition, Device device, String createdBy,
                                            boolean afwEnrollment, boolean containsEnrollmentTask, boolean afwDeviceOwnerEnrollment,
                                            boolean dalvavioContainerEnrollment, Date executionDate) {
        // Assigning an object only makes sense if the device is, or is about to become, managed:
        // either an earlier task in this bundle enrolls it, or its state is managed or enrolling.
        boolean assignmentReasonable = containsEnrollmentTask || ManagedState.managed.equals(device
                .getManagedState()) || ManagedState.enrolling.equals(device.getManagedState());
        // Exactly one branch runs. An object with assign true but not reasonable matches none of
        // them and is dropped silently, and an empty result is also ignored.
        if (creationResult.getManagedObjectToAssign() != null && creationResult.isAssign() && assignmentReasonable) {
            DeviceUtils.assignManagedObjectToDevice(device, creationResult.getManagedObjectToAssign(), createdBy);
        } else if (creationResult.getManagedObjectToAssign() != null && !creationResult.isAssign()) {
            handleIosUserUnassignment(device, revisionTask);
        } else if (creationResult.getCreatedTask() != null) {
            TaskBundleTransitionTask task = creationResult.getCreatedTask();

            // The flag is copied from the task revision only when it is non-empty, so an absent
            // value leaves the property unset instead of storing an empty string.
            if (StringUtils.isNotEmpty(revisionTask.getPropertyValue("continueTaskbundleOnFailure"))) {
                task.getAssociatedTransition().setProperty("continueTaskbundleOnFailure", revisionTask.getPropertyValue("continueTaskbundleOnFailure"));
            }

            // Every created task gets both AFW flags as BooleanParser text, including false
            // values.
            task.getAssociatedTransition().setProperty("isAfwEnrollment",
                    BooleanParser.parseStringText(afwEnrollment));
            task.getAssociatedTransition().setProperty("afwDeviceOwnerEnrollment",
                    BooleanParser.parseStringText(afwDeviceOwnerEnrollment));
            // The task keeps the position from its revision; the order of the tasks list is
            // insertion order, which follows the revision list.
            task.setPosition(revisionTask.getPosition());
            task.getAssociatedTransition().setAssociatedTaskBundleTask(task);
            // Children start as NOT_ACTIVE; they are activated by whatever processes the bundle
            // after it becomes NEW.
            task.getAssociatedTransition().updateTransitionState(TransitionState.STATE_NOT_ACTIVE, TransitionErrorCodes.NO_ERROR, createdBy,
                    transitionPerformanceEvents);

            // The mode check runs after the properties are set, so it sees the AFW flags and the
            // container enrollment flag.
            boolean isTransitionValidForEnrollmentMode = TransitionUtils
                    .validateTransitionForCurrentEnrollmentMode(task.getAssociatedTransition(), device,
                            dalvavioContainerEnrollment, createdBy);
            // A task the device's enrollment mode cannot perform is still added to the bundle, but
            // it is pre-marked SKIPPED and stamped with the shared executionDate.
            if (!isTransitionValidForEnrollmentMode) {
                task.getAssociatedTransition().setExecutionDate(executionDate);
                task.getAssociatedTransition().setScheduledDate(executionDate);

                LOGGER.info(MessageFormat.format(
                        "cancelling transition because {0}" +
                                " does not support the action due to its enrollment mode", device));
                task.getAssociatedTransition().updateTransitionState(TransitionState.STATE_SKIPPED,
                        TransitionErrorCodes.ERROR_ACTION_NOT_SUPPORTED_BY_CURRENT_DEVICE_ENROLLMENT_MODE, "system",
                        transitionPerformanceEvents);
            }

            // The task is added in both the normal and the skipped case, so the task count always
            // matches the number of created-task results.
            transition.addTaskBundleTask(task);
        }
    }

    /**
     * Unassigns an iOS user configuration profile from this device alone; on other platforms, or
     * for other iOS profile types, nothing happens.
     */
    protected void handleIosUserUnassignment(Device device, TaskBundleTaskRevision revisionTask) {
        if (device.getOs().isIosPlatform()) {
            // Loads the profile by the id of the task revision's managed object, not by the object
            // held in the creation result.
            IosProfile tmpProfile = iosProfileDAO.getById(revisionTask.getManagedObjectId());
            // Only user configuration profiles are unassigned through the profile uninstall
            // wizard; the customer passed is the one owning the device's group.
            if (tmpProfile.getIosProfileType().equals(IosProfileType.userConfiguration)) {
                profileUninstallWizard.unassignPolicyForDevices(
                        Arrays.asList(device.getDeviceId()),
                        tmpProfile.getManagedObjectId(),
                        device.getDeviceGroup().getCustomer().getCustomerId());
            }
        }
    }

    /**
     * Looks up the creation method for the revision's transition type and invokes it reflectively
     * with TransitionCreator.system. Any failure is rethrown as an UnknownException, so the bundle
     * creation fails as a whole.
     */
    protected TaskCreationResult createTaskFromTaskRevision(TaskBundleTaskRevision revisionTask,
                                                            Device device, String createdBy) throws UnknownException {
        // An unknown or unmapped transition type fails immediately; no fallback exists.
        Method taskCreationMethod = TASK_CREATION_METHODS.get(revisionTask.getTransitionType());
        if (taskCreationMethod == null) {
            LOGGER.fatal("could not find transition task bundle task creation method for "
                    + revisionTask);
            throw new UnknownException(
                    "could not find transition task bundle task creation method for "
                            + revisionTask);
        }
        try {
            // All creation methods share the parameter list (task revision, device, createdBy,
            // creator); a method with a different signature would fail here with
            // IllegalArgumentException.
            Object obj = taskCreationMethod.invoke(this, revisionTask, device, createdBy, TransitionCreator.system);
            return (TaskCreationResult) obj;
        } catch (IllegalAccessException | IllegalArgumentException | ClassCastException e) {
            LOGGER.fatal("could not create transition task bundle task for " + revisionTask, e);
            throw new UnknownException("could not create transition task bundle task for " + revisionTask, e);
        } catch (InvocationTargetException e) {
            LOGGER.error("could not create transition task bundle task for " + revisionTask, e);
            throw new UnknownException("could not create transition task bundle task for " + revisionTask, e);
        }

    }

    /**
     * Builds a wipe task; an encrypted wipe PIN is re-encrypted under the device customer's key
     * whenever the bundle belongs to a different customer.
     */
    @SuppressWarnings("UnusedDeclaration")
    @TaskBundleWizard.TaskCreationMethod(type = TransitionType.wipe)
    private TaskCreationResult createWipeTask(TaskBundleTaskRevision taskBundleRevision,
                                              Device device, String createdBy, TransitionCreator transitionCreator)
            throws DecryptionException, EncryptionException {

        TaskBundleTransitionTask task = new TaskBundleTransitionTask();

        String wipeCode = taskBundleRevision.getPropertyValue("wipePin");
        // Re-encryption is needed only across customers; with a null PIN, or with the same
        // customer on both sides, the stored value is passed through unchanged.
        if (wipeCode != null && !taskBundleRevision.getTaskBundleRevision().getCustomer().getCustomerId().equals
                (device.getDeviceGroup().getCustomer().getCustomerId())) {
            byte[] decryptionKey = null;
            byte[] encryptionKey = null;
            try {
                // The source key comes from the customer owning the bundle revision and the target
                // key from the customer owning the device's group.
                decryptionKey = config.generateCustomerSpecificKey(taskBundleRevision.getTaskBundleRevision()
                        .getCustomer().getCustomerId());
                encryptionKey = config.generateCustomerSpecificKey(device.getDeviceGroup().getCustomer()
                        .getCustomerId());

                // The plaintext exists only between these two calls, and the finally block clears
                // both keys even if decryption or encryption throws.
                byte[] plain = AES.decodeAndDecrypt(wipeCode, decryptionKey);
                wipeCode = AES.encryptAndEncode(plain, encryptionKey);
            } finally {
                CommonUtilities.clearByteArrays(decryptionKey, encryptionKey);
            }
        }

        Transition associatedTransition = TransitionUtils.createWipeTransition(device, wipeCode, null, createdBy,
                transitionCreator);

        task.setAssociatedTransition(associatedTransition);

        return new TaskCreationResult(task);
    }

    /**
     * Builds an OS update task; the task revision carries nothing this task needs.
     */
    @SuppressWarnings("UnusedDeclaration")
    @TaskBundleWizard.TaskCreationMethod(type = TransitionType.schedule_os_update)
    private TaskCreationResult createOsUpdateTask(
            @SuppressWarnings("UnusedParameters") TaskBundleTaskRevision unused,
            Device device, String createdBy, TransitionCreator transitionCreator) {
        TaskBundleTransitionTask task = new TaskBundleTransitionTask();
        Transition associatedTransition = TransitionUtils.createOsUpdateTransition(device, null, createdBy,
                transitionCreator);

        task.setAssociatedTransition(associatedTransition);

        return new TaskCreationResult(task);
    }

    /**
     * Builds a decommission task for the device; no task revision properties are used.
     */
    @SuppressWarnings("UnusedDeclaration")
    @TaskBundleWizard.TaskCreationMethod(type = TransitionType.decommission)
    private TaskCreationResult createDecommissionTask(
            @SuppressWarnings("UnusedParameters") TaskBundleTaskRevision unused,
            Device device, String createdBy, TransitionCreator transitionCreator) {

        TaskBundleTransitionTask task = new TaskBundleTransitionTask();
        Transition associatedTransition = TransitionUtils.createDecommissionTransition(device, null, createdBy,
                transitionCreator);

        task.setAssociatedTransition(associatedTransition);

        return new TaskCreationResult(task);
    }

    /**
     * Builds an enrollment task with an enrollment token not yet used by any stored transition,
     * and adds Windows desktop credentials and the container enrollment flag where they apply.
     */
    @SuppressWarnings("UnusedDeclaration")
    @TaskBundleWizard.TaskCreationMethod(type = TransitionType.enroll)
    private TaskCreationResult createEnrollTask(TaskBundleTaskRevision revisionTask,
                                                Device device, String createdBy, TransitionCreator transitionCreator) {

        TaskBundleTransitionTask task = new TaskBundleTransitionTask();
        String enrollmentToken = null;
        boolean alreadyExists = false;
        // Tokens are drawn repeatedly until the lookup finds no transition holding the same token;
        // with an unused first token the loop runs exactly once.
        do {
            enrollmentToken = EnrollmentWizard.generateEnrollmentToken();
            alreadyExists = !getTransitionsForEnrollmentToken(enrollmentToken).isEmpty();
        } while (alreadyExists);

        // Whether this server is a central backend is passed through to the transition factory.
        Transition associatedTransition = TransitionUtils.createEnrollmentTransition(device, enrollmentToken, null,
                createdBy, transitionCreator, systemProperties.isCentralBackend());

        task.setAssociatedTransition(associatedTransition);
        // Windows desktop enrollments additionally get an 8-character password drawn from
        // PASSWORD_CHARS and a random UUID.
        if (device.getOs().isWinDesktopPlatform()) {
            associatedTransition.setProperty("enrollmentPassword", SecureRandomStringUtils
                    .random(8, PASSWORD_CHARS));

            // The enrollment user is the display name of the device's user, or a random 6-digit
            // string if the device has no user.
            if (device.getUser() != null) {
                associatedTransition.setProperty("enrollmentUser", device.getUser()
                        .getDisplayName());
            } else {
                associatedTransition.setProperty("enrollmentUser", SecureRandomStringUtils
                        .randomNumeric(6));
            }

            associatedTransition.setProperty("windowsEnrollmentUUID", UUID.randomUUID()
                    .toString());
        }

        // Boolean.parseBoolean accepts only "true" in any letter case, so values such as "1" do
        // not set the flag here, unlike the BooleanParser checks used elsewhere.
        if (Boolean.parseBoolean(revisionTask.getPropertyValue
                ("isDalvavioContainerEnrollment"))) {
            associatedTransition.setProperty("isDalvavioContainerEnrollment", "1");
        }

        return new TaskCreationResult(task);
    }

    /**
     * Builds a send-message task; the message content is re-encrypted for the device customer's
     * key when the bundle belongs to another customer.
     */
    @SuppressWarnings("UnusedDeclaration")
    @TaskBundleWizard.TaskCreationMethod(type = TransitionType.send_msg)
    private TaskCreationResult createSendMessageTask(TaskBundleTaskRevision revisionTask,
                                                     Device device, String createdBy, TransitionCreator transitionCreator)
            throws DecryptionException, EncryptionException {

        TaskBundleTransitionTask task = new TaskBundleTransitionTask();
        String message = revisionTask.getPropertyValue("sendMessageContent");
        // Unlike the wipe task, there is no null check on the message, so the cross-customer case
        // always decrypts whatever value is stored.
        if (!revisionTask.getTaskBundleRevision().getCustomer().getCustomerId().equals(device.getDeviceGroup()
                .getCustomer().getCustomerId())) {
            byte[] decryptionKey = null;
            byte[] encryptionKey = null;
            try {
                decryptionKey = config.generateCustomerSpecificKey(revisionTask.getTaskBundleRevision()
                        .getCustomer().getCustomerId());
                encryptionKey = config.generateCustomerSpecificKey(device.getDeviceGroup().getCustomer()
                        .getCustomerId());
                byte[] plain = AES.decodeAndDecrypt(message, decryptionKey);
                message = AES.encryptAndEncode(plain, encryptionKey);
            } finally {
                CommonUtilities.clearByteArrays(decryptionKey, encryptionKey);
            }
        }
        // The possibly re-encrypted message is passed to the transition as it is.
        Transition associatedTransition = TransitionUtils.createSendMessageTransition(device, message, null,
                createdBy, transitionCreator);

        task.setAssociatedTransition(associatedTransition);

        return new TaskCreationResult(task);
    }

    /**
     * Builds an app uninstall task and releases any Apple VPP license for the app while the task
     * is being created.
     */
    @SuppressWarnings("UnusedDeclaration")
    @TaskBundleWizard.TaskCreationMethod(type = TransitionType.uninstall_app)
    private TaskCreationResult createUninstallAppTask(TaskBundleTaskRevision revisionTask,
                                                      Device device, String createdBy, TransitionCreator transitionCreator) {

        TaskBundleTransitionTask task = new TaskBundleTransitionTask();

        // The app identifier and the container-app flag are both passed through as the strings
        // stored on the task revision.
        String appId = revisionTask.getPropertyValue("appIdentifier");
        String isContainerApp = revisionTask.getPropertyValue("isContainerApp");
        Transition associatedTransition = TransitionUtils.createUninstallAppTransition(device, appId,
                isContainerApp, null, createdBy, transitionCreator);
        // The app type is copied only for Windows desktop devices.
        if (device.getOs().isWinDesktopPlatform()) {
            associatedTransition.setProperty("appType",
                    revisionTask.getPropertyValue("appType"));
        }

        task.setAssociatedTransition(associatedTransition);
        // The license is released now, while the bundle is being built, using the new transition
        // and the app identifier.
        vppLicenceAssigner.handleAppleVppLicenseUnassignment(device, associatedTransition, appId);
        return new TaskCreationResult(task);
    }

    /**
     * Builds an app install task from the app's latest revision; App Store apps additionally go
     * through VPP license assignment.
     */
    @TaskBundleWizard.TaskCreationMethod(type = TransitionType.install_app)
    protected TaskCreationResult createInstallAppTask(TaskBundleTaskRevision revisionTask,
                                                      Device device, String createdBy, TransitionCreator transitionCreator) {
        TaskBundleTransitionTask task = new TaskBundleTransitionTask();

        // The latest revision is used, not a revision pinned in the bundle, so the app installed
        // is the newest one at the time of creation.
        ManagedObjectRevision revision = revisionService.getLastRevision(revisionTask
                .getManagedObjectId());
        Transition associatedTransition = TransitionUtils.createInstallAppTransition(device, revision,
                false, null, createdBy, transitionCreator);

        task.setAssociatedTransition(associatedTransition);

        // A non-null result means the revision is an AppRevision whose file URL contains an App
        // Store id; that same object is cast and passed below.
        AppRevision appRevision = retrievePossibleVppApp(revision);
        if (appRevision != null) {
            boolean isVppLicense = vppLicenceAssigner.handleAppleVppLicenseAssignment(device, associatedTransition,
                    (AppRevision) revision);
            // Stores the outcome of the license assignment as BooleanParser text; this property is
            // set only for App Store apps.
            associatedTransition.setProperty("appInstallVppLicenseAssignment",
                    BooleanParser.parseStringText(isVppLicense));
        }

        return new TaskCreationResult(task);
    }

    /**
     * Returns the revision as an AppRevision only if it is one and its file URL yields an App
     * Store id; otherwise, or for a URL without an id, it returns null.
     */
    protected AppRevision retrievePossibleVppApp(ManagedObjectRevision managedObjectRevision) {
        if (managedObjectRevision instanceof AppRevision) {
            AppRevision appRevision = (AppRevision) managedObjectRevision;
            Long adamId = IOSMDMTools.extractAppStoreIdFromLink(appRevision.getFileUrl());
            if (adamId != null) {
                return appRevision;
            }
        }
        return null;
    }

    /**
     * Builds a profile uninstall task that identifies the profile by the identifier stored on the
     * task revision.
     */
    @SuppressWarnings("UnusedDeclaration")
    @TaskBundleWizard.TaskCreationMethod(type = TransitionType.uninstall_profile)
    private TaskCreationResult createUninstallProfileTask(TaskBundleTaskRevision revisionTask,
                                                          Device device, String createdBy, TransitionCreator transitionCreator) {

        TaskBundleTransitionTask task = new TaskBundleTransitionTask();

        String profileId = revisionTask.getPropertyValue("profileIdentifier");
        // A missing or non-true uninstallProvisioningProfile value counts as false.
        boolean uninstallProvisioningProfile = BooleanParser.isValueTrue(revisionTask.getPropertyValue
                ("uninstallProvisioningProfile"));
        Transition associatedTransition = TransitionUtils.createUninstallProfileTransition(device, profileId,
                uninstallProvisioningProfile, null, createdBy, transitionCreator);
        // A non-blank profileName replaces the transition's default name.
        if (StringUtils.isNotBlank(revisionTask.getPropertyValue("profileName"))) {
            associatedTransition.setName(revisionTask.getPropertyValue("profileName"));
        }
        task.setAssociatedTransition(associatedTransition);

        return new TaskCreationResult(task);
    }

    /**
     * Depending on the profile type, either returns the profile for direct assignment to the
     * device or builds an install transition from its latest revision.
     */
    @TaskBundleWizard.TaskCreationMethod(type = TransitionType.install_profile)
    protected TaskCreationResult createInstallProfileTask(TaskBundleTaskRevision revisionTask,
                                                          Device device, String createdBy, TransitionCreator transitionCreator) {

        ManagedObjectRevision revision = revisionService.getLastRevision(revisionTask
                .getManagedObjectId());

        // Android: AFW configuration and AFW device owner configuration profiles are assigned and
        // flagged as AFW policies, SMSec and container configurations are assigned, and every
        // other Android profile type falls through to an install task.
        if (ManagedObjectType.androidProfile.equals(revision.getManagedObjectType())) {
            AndroidProfile profile = em.find(AndroidProfile.class, revisionTask.getManagedObjectId());

            if (AndroidProfileType.ANDROID_FOR_WORK_CONFIGURATION.equals(profile.getAndroidProfileType()) ||
                    AndroidProfileType.ANDROID_FOR_WORK_DEVICE_OWNER_CONFIGURATION.equals(profile.getAndroidProfileType())) {
                TaskCreationResult result = new TaskCreationResult(profile);
                result.setAfwPolicyAssigment(true);
                return result;
            } else if (AndroidProfileType.SMSEC_CONFIGURATION.equals(profile.getAndroidProfileType())
                    || AndroidProfileType.DALVAVIO_CONTAINER_CONFIGURATION
                    .equals(profile.getAndroidProfileType())) {
                return new TaskCreationResult(profile);
            }
        } else if (ManagedObjectType.iosProfile.equals(revision.getManagedObjectType())) {
            // iOS: container, SMSec and user configuration profiles are assigned; other iOS
            // profile types fall through to the install transition.
            IosProfile profile = em.find(IosProfile.class, revisionTask.getManagedObjectId());
            IosProfileType profileType = profile.getIosProfileType();
            boolean dalvavioContainer = IosProfileType.dalvavioContainerConfiguration.equals(profileType);
            boolean smsec = IosProfileType.smsec.equals(profileType);
            boolean userConfiguration = IosProfileType.userConfiguration.equals(profileType);

            if (dalvavioContainer || smsec || userConfiguration) {
                return new TaskCreationResult(profile);
            }
        } else if (ManagedObjectType.macosPolicy.equals(revision.getManagedObjectType())) {
            // macOS policies, Windows desktop profiles and Chrome policies are always assigned and
            // never installed as tasks.
            MacOsPolicy policy = em.find(MacOsPolicy.class, revisionTask.getManagedObjectId());
            return new TaskCreationResult(policy);
        } else if (ManagedObjectType.windesktopProfile.equals(revision.getManagedObjectType())) {
            WindowsDesktopProfile profile = em.find(WindowsDesktopProfile.class,
                    revisionTask.getManagedObjectId());

            return new TaskCreationResult(profile);
        } else if (ManagedObjectType.chromePolicy.equals(revision.getManagedObjectType())) {
            ChromePolicy policy = em.find(ChromePolicy.class, revisionTask.getManagedObjectId());
            return new TaskCreationResult(policy);
        }

        // Reached for other managed object types and for Android or iOS profile types not handled
        // above.
        TaskBundleTransitionTask task = new TaskBundleTransitionTask();
        Transition associatedTransition = TransitionUtils.createInstallProfileTransition(device, revision, null,
                createdBy, transitionCreator);


        task.setAssociatedTransition(associatedTransition);

        return new TaskCreationResult(task);
    }

    /**
     * Produces an unassignment result for iOS user configuration profiles. For any other object it
     * returns an empty result.
     */
    @SuppressWarnings("UnusedDeclaration")
    @TaskBundleWizard.TaskCreationMethod(type = TransitionType.unassign_ios_user_policy)
    private TaskCreationResult createUnassignIosUserPolicyTask(TaskBundleTaskRevision revisionTask,
                                                               Device device, String createdBy, TransitionCreator transitionCreator) {
        // Starts out empty, so any object that is not an iOS user configuration profile yields a
        // result that handleTaskCreationResult ignores.
        TaskCreationResult result = new TaskCreationResult();

        ManagedObjectRevision revision = revisionService.getLastRevision(revisionTask
                .getManagedObjectId());
        // The type is checked on the latest revision before the entity is loaded as an IosProfile.
        if (ManagedObjectType.iosProfile.equals(revision.getManagedObjectType())) {
            IosProfile iosUserPolicyToUnassign = em.find(IosProfile.class,
                    revisionTask.getManagedObjectId());

            // assign false sends the result to handleIosUserUnassignment instead of assigning it.
            if (IosProfileType.userConfiguration.equals(iosUserPolicyToUnassign.getIosProfileType())) {
                result = new TaskCreationResult(iosUserPolicyToUnassign, false);
            }
        }
        return result;
    }

    /**
     * Releases the device's Apple VPP license for the app immediately, using the device's
     * SerialNumber property and its customer, and adds no task to the bundle.
     */
    @TaskBundleWizard.TaskCreationMethod(type = TransitionType.deassign_app)
    protected TaskCreationResult createUnassignVppAppTask(TaskBundleTaskRevision revisionTask,
                                                          Device device, String createdBy, TransitionCreator transitionCreator) {
        String appId = revisionTask.getPropertyValue("appIdentifier");
        // The serial number comes from the device's stored properties and is passed on as it is,
        // null if the property is missing.
        String deviceSerialNumber = device.getPropertyValue("SerialNumber");
        vppLicenceAssigner.handleAppleVppLicenseUnassignment(deviceSerialNumber, device.getCustomer(), appId);

        // An empty result, so handleTaskCreationResult skips this revision.
        return new TaskCreationResult();
    }

    /**
     * Builds a container lock task for the device; no task revision properties are used.
     */
    @SuppressWarnings("UnusedDeclaration")
    @TaskBundleWizard.TaskCreationMethod(type = TransitionType.container_lock)
    private TaskCreationResult createContainerLockTask(
            @SuppressWarnings("UnusedParameters") TaskBundleTaskRevision unused,
            Device device, String createdBy, TransitionCreator transitionCreator) {

        TaskBundleTransitionTask task = new TaskBundleTransitionTask();
        Transition associatedTransition = TransitionUtils.createContainerLockTransition(device, null,
                createdBy, transitionCreator);

        task.setAssociatedTransition(associatedTransition);

        return new TaskCreationResult(task);
    }

    /**
     * Builds an SMC app reconfiguration task, which, like enrollment, needs an enrollment token
     * not yet in use.
     */
    @SuppressWarnings("UnusedDeclaration")
    @TaskBundleWizard.TaskCreationMethod(type = TransitionType.reconfigure_smc_app)
    private TaskCreationResult createReconfigureSmcAppTask(
            @SuppressWarnings("UnusedParameters") TaskBundleTaskRevision unused,
            Device device, String createdBy, TransitionCreator transitionCreator) {

        TaskBundleTransitionTask task = new TaskBundleTransitionTask();
        String enrollmentToken = null;
        boolean alreadyExists = false;
        // Same uniqueness loop as createEnrollTask: draw a token until no stored transition holds
        // it.
        do {
            enrollmentToken = EnrollmentWizard.generateEnrollmentToken();
            alreadyExists = !getTransitionsForEnrollmentToken(enrollmentToken).isEmpty();
        } while (alreadyExists);

        // As with enrollment, the central-backend setting is passed to the transition factory.
        Transition associatedTransition = TransitionUtils.createReconfigureSMCAppTransition(device,
                enrollmentToken, null, createdBy, transitionCreator, systemProperties.isCentralBackend());

        task.setAssociatedTransition(associatedTransition);

        return new TaskCreationResult(task);
    }

    /**
     * Builds a container unlock task; no task revision properties are used.
     */
    @SuppressWarnings("UnusedDeclaration")
    @TaskBundleWizard.TaskCreationMethod(type = TransitionType.container_unlock)
    private TaskCreationResult createContainerUnlockTask(
            @SuppressWarnings("UnusedParameters") TaskBundleTaskRevision unused,
            Device device, String createdBy, TransitionCreator transitionCreator) {

        TaskBundleTransitionTask task = new TaskBundleTransitionTask();
        Transition associatedTransition = TransitionUtils.createContainerUnlockTransition(device, null,
                createdBy, transitionCreator);
        task.setAssociatedTransition(associatedTransition);

        return new TaskCreationResult(task);
    }

    /**
     * Builds a task that removes all container settings; no task revision properties are used.
     */
    @SuppressWarnings("UnusedDeclaration")
    @TaskBundleWizard.TaskCreationMethod(type = TransitionType.container_remove_all_settings)
    private TaskCreationResult createContainerRemoveAllSettingsTask(
            @SuppressWarnings("UnusedParameters") TaskBundleTaskRevision unused,
            Device device, String createdBy, TransitionCreator transitionCreator) {

        TaskBundleTransitionTask task = new TaskBundleTransitionTask();
        Transition associatedTransition = TransitionUtils.createContainerRemoveAllSettingsTransition(
                device, null, createdBy, transitionCreator);
        task.setAssociatedTransition(associatedTransition);

        return new TaskCreationResult(task);
    }

    /**
     * Builds a container password reset task; no task revision properties are used.
     */
    @SuppressWarnings("UnusedDeclaration")
    @TaskBundleWizard.TaskCreationMethod(type = TransitionType.container_reset_password)
    private TaskCreationResult createContainerResetPasswordTask(
            @SuppressWarnings("UnusedParameters") TaskBundleTaskRevision unused,
            Device device, String createdBy, TransitionCreator transitionCreator) {

        TaskBundleTransitionTask task = new TaskBundleTransitionTask();
        Transition associatedTransition = TransitionUtils.createContainerResetPasswordTransition(
                device, null, createdBy, transitionCreator);
        task.setAssociatedTransition(associatedTransition);

        return new TaskCreationResult(task);

    }

    /**
     * Builds a task that triggers an immediate SMSec scan; no task revision properties are used.
     */
    @SuppressWarnings("UnusedDeclaration")
    @TaskBundleWizard.TaskCreationMethod(type = TransitionType.trigger_smsec_scan_now)
    private TaskCreationResult createTriggerSMSecScanTask(
            @SuppressWarnings("UnusedParameters") TaskBundleTaskRevision unused,
            Device device, String createdBy, TransitionCreator transitionCreator) {

        TaskBundleTransitionTask task = new TaskBundleTransitionTask();
        Transition associatedTransition = TransitionUtils.createTriggerSMSecScanNowTransition(
                device, null, createdBy, transitionCreator);
        task.setAssociatedTransition(associatedTransition);

        return new TaskCreationResult(task);
    }

    /**
     * Runs the named query with the key "enrollmentToken" and the token as its two parameters; the
     * callers treat any non-empty result as a token that is already taken.
     */
    List<Transition> getTransitionsForEnrollmentToken(String enrollmentToken) {
        TypedQuery<Transition> tq = em.createNamedQuery("Transition.selectAllWithProps",
                Transition.class);
        tq.setParameter("param1", "enrollmentToken");
        tq.setParameter("param2", enrollmentToken);

        return tq.getResultList();
    }

    /**
     * Loads the latest revision of a task bundle with its properties and task revisions
     * initialised, so that callers outside the transaction can read them.
     */
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public TaskBundleRevision loadTaskBundleRevision(Long managedObjectId) {
        LOGGER.debug("loadTaskBundleRevision");

        // Only the id is used from the generic revision; the entity is loaded again as a
        // TaskBundleRevision to get the bundle-specific collections.
        ManagedObjectRevision managedObjectRevision = revisionService.getLastRevision(managedObjectId);
        TaskBundleRevision bundleRevision = em.find(TaskBundleRevision.class,
                managedObjectRevision.getManagedObjectRevisionId());

        // touch lazy collections so they are loaded within the transaction
        bundleRevision.getManagedRevisionProperties().size();
        bundleRevision.getTaskBundleTaskRevisions().size();

        return bundleRevision;
    }

}
