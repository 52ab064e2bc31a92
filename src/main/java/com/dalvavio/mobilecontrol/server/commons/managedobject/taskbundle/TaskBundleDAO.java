/*
 * Persists, validates, copies and queries task bundles, which are ordered lists of tasks, each
 * with a transition type, an optional target managed object and properties, on top of a generic
 * managed-object DAO. save checks uniqueness and, for MTA-owned bundles, assigns the task targets
 * to the bundle's customers. It then either persists a new bundle or validates and merges an
 * existing one, recording a revision through the inherited handler bean. Delete and update
 * validation ask CustomerDAO and ComplianceCriteriaSetDAO whether a bundle is still used as an SSP
 * or compliance action bundle. The remaining methods are named-query lookups, per-customer bulk
 * deletes and updates, and detection of the Android for Work owner mode from Android profile
 * tasks.
 */
package com.dalvavio.mobilecontrol.server.commons.managedobject.taskbundle;

import com.dalvavio.mobilecontrol.server.commons.afw.AfwOwnerMode;
import com.dalvavio.mobilecontrol.server.commons.centralexport.NameCheckDTO;
import com.dalvavio.mobilecontrol.server.commons.centralexport.ObjectIdNameCustomerIdDTO;
import com.dalvavio.mobilecontrol.server.commons.centralexport.ObjectIdNameDTO;
import com.dalvavio.mobilecontrol.server.commons.compliance.ComplianceCriteriaSet;
import com.dalvavio.mobilecontrol.server.commons.compliance.ComplianceCriteriaSetDAO;
import com.dalvavio.mobilecontrol.server.commons.customer.Customer;
import com.dalvavio.mobilecontrol.server.commons.customer.CustomerDAO;
import com.dalvavio.mobilecontrol.server.commons.exception.ConcurrentModificationException;
import com.dalvavio.mobilecontrol.server.commons.exception.DecryptionException;
import com.dalvavio.mobilecontrol.server.commons.exception.EncryptionException;
import com.dalvavio.mobilecontrol.server.commons.exception.ManagedObjectHasAssignedObjectsException;
import com.dalvavio.mobilecontrol.server.commons.exception.ManagedObjectPartOfTaskBundleException;
import com.dalvavio.mobilecontrol.server.commons.exception.NonUniqueException;
import com.dalvavio.mobilecontrol.server.commons.exception.ObjectNotFoundException;
import com.dalvavio.mobilecontrol.server.commons.exception.PersistenceOperationException;
import com.dalvavio.mobilecontrol.server.commons.interceptors.DaoExceptionInterceptor;
import com.dalvavio.mobilecontrol.server.commons.interceptors.DebugMethodCallInterceptor;
import com.dalvavio.mobilecontrol.server.commons.interceptors.ObscureToLog;
import com.dalvavio.mobilecontrol.server.commons.managedobject.AbstractManagedObjectDAO;
import com.dalvavio.mobilecontrol.server.commons.managedobject.ManagedObject;
import com.dalvavio.mobilecontrol.server.commons.managedobject.ManagedObjectProperty;
import com.dalvavio.mobilecontrol.server.commons.managedobject.ManagedObjectType;
import com.dalvavio.mobilecontrol.server.commons.managedobject.ManagedObjectUtils;
import com.dalvavio.mobilecontrol.server.commons.managedobject.ManagedObject_;
import com.dalvavio.mobilecontrol.server.commons.managedobject.androidprofile.AndroidProfile;
import com.dalvavio.mobilecontrol.server.commons.managedobject.androidprofile.AndroidProfileType;
import com.dalvavio.mobilecontrol.server.commons.mdmsystem.MdmSystemConfiguration;
import com.dalvavio.mobilecontrol.server.commons.os.OsPlatform;
import com.dalvavio.mobilecontrol.server.commons.transition.TransitionType;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.inject.Inject;
import javax.interceptor.Interceptors;
import javax.persistence.EntityManager;
import javax.persistence.NoResultException;
import javax.persistence.Query;
import javax.persistence.TypedQuery;

import org.apache.commons.collections4.CollectionUtils;
import org.jboss.logging.Logger;

/**
 * TaskBundle DAO
 */
@Stateless
@TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
@Interceptors({
        // The class default is NOT_SUPPORTED, so methods without their own TransactionAttribute,
        // such as listForCompliance and both AFW lookups, run outside a container transaction;
        // both interceptors wrap each business call that goes through the container.
        DebugMethodCallInterceptor.class,
        DaoExceptionInterceptor.class
})
public class TaskBundleDAO extends AbstractManagedObjectDAO<TaskBundle> {

    // Logger of this subclass, used for debug traces of save, update validation and automatic
    // assignment, and for the NoResultException caught in the AFW lookups.
    private static final Logger LOGGER_SUB = Logger.getLogger(TaskBundleDAO.class);

    // Tells how many, and which, compliance criteria sets use a bundle as their action bundle;
    // consulted before delete and on update.
    @Inject
    private ComplianceCriteriaSetDAO complianceCriteriaSetDAO;

    // Tells which customers reference a bundle as their SSP bundle; those references block
    // deletion and constrain updates.
    @Inject
    private CustomerDAO customerDAO;

    // Handed to ManagedObjectUtils to decrypt and re-encrypt the secret task properties while
    // duplicating.
    @Inject
    private MdmSystemConfiguration mdmSystemConfiguration;

    // Refuses deletion while any customer or compliance criteria set still references the bundle,
    // and only then defers to the base validation; the first failing check wins. For example, two
    // SSP-referencing customers give "could not delete … because 2 customers are using it as ssp
    // bundle", and the compliance count is never queried.
    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public void validateDeleteManagedObject(TaskBundle managedObject) throws PersistenceOperationException,
            ManagedObjectPartOfTaskBundleException, ManagedObjectHasAssignedObjectsException {
        //check if mo is used as ssp bundle
        Long sspReferences = customerDAO.countBySspReferenced(managedObject);
        if (sspReferences > 0) {
            throw new PersistenceOperationException("could not delete " + managedObject + " because " + sspReferences
                    + " customers are using it as ssp bundle");
        }

        //check if mo is used as compliance bundle
        Long complianceReferences = complianceCriteriaSetDAO.countByReferencedTaskBundle(managedObject);
        if (complianceReferences > 0) {
            throw new PersistenceOperationException("could not delete " + managedObject + " because "
                    + complianceReferences + " compliance criteria sets are using it as action bundle");
        }

        // The generic checks run only after both bundle-specific references have been ruled out.
        super.validateDeleteManagedObject(managedObject);
    }

    // Builds a new bundle owned by, and assigned only to, customerId in its own REQUIRES_NEW
    // transaction, so the copy commits or rolls back apart from the caller. Fields and properties
    // are copied first, uniqueness is then checked, tasks are rebuilt afterwards, and the checksum
    // and persist come last.
    @Override
    @TransactionAttribute(value = TransactionAttributeType.REQUIRES_NEW)
    public TaskBundle duplicate(Long originalTakBundleId, Long customerId, @ObscureToLog String modifier)
            throws IOException, EncryptionException {
        // Loads the original by id and customer id, passing the property map attribute so the
        // properties come with it.
        TaskBundle original = getByManagedObjectIdAndCustomerIdInAssignedCustomers(originalTakBundleId, customerId, false, false,
                ManagedObject_.managedObjectProperties);

        // getReference yields a reference without reading the customer row, which is enough to set
        // the owner and the assignment.
        Customer customer = em.getReference(Customer.class, customerId);

        TaskBundle duplicate = new TaskBundle();
        // The prefix changes the name used by the name/platform uniqueness query; for example,
        // "Wipe" becomes "Copy of Wipe".
        duplicate.setName("Copy of " + original.getName());
        duplicate.setCustomer(customer);
        duplicate.setDescription(original.getDescription());
        duplicate.setManagedObjectType(original.getManagedObjectType());
        // The version is taken over as is, while the revision is reset to 0 further down.
        duplicate.setVersion(original.getVersion());
        duplicate.setUsableAsComplianceAction(original.getUsableAsComplianceAction());
        duplicate.setInsertedBy(modifier);
        duplicate.setPlatform(original.getPlatform());

        // Only each property's value is handed to setProperty, not the original's
        // ManagedObjectProperty object.
        if (original.getManagedObjectProperties() != null) {
            for (Map.Entry<String, ManagedObjectProperty> prop : original.getManagedObjectProperties().entrySet()) {
                duplicate.setProperty(prop.getKey(), prop.getValue().getValue());
            }
        }

        // Runs before the uniqueness check and the checksum, so whatever it removes affects
        // neither.
        removeMigrationProperties(duplicate);

        // Checked before any task is built, so a name clash stops the copy before the task loop
        // runs.
        validateUniqueness(duplicate, "TaskBundle.select_profiles_by_name_platform");

        if (original.takeTaskBundleTasksList() != null) {
            // Each task is rebuilt as a new TaskBundleTask that points at the same managed object
            // and keeps its name, position and transition type, so the task order is unchanged.
            for (TaskBundleTask t : original.takeTaskBundleTasksList()) {
                TaskBundleTask task = new TaskBundleTask();
                task.setManagedObject(t.getManagedObject());
                task.setName(t.getName());
                task.setPosition(t.getPosition());
                task.setTransitionType(t.getTransitionType());
                task.setInsertedBy(modifier);

                if (t.getTaskBundleTaskProperties() != null) {
                    for (Map.Entry<String, TaskBundleTaskProperty> entry : t.getTaskBundleTaskProperties().entrySet()) {
                        // sendMessageContent, wipePin and lockPin are decrypted with the
                        // original's context and re-encrypted for the copy only when the original
                        // belongs to an MTA customer and the target customer is not one; any other
                        // key, and these keys in any other case, is copied as stored.
                        if ("sendMessageContent".equals(entry.getKey()) && original.getCustomer().isMtaCustomer()
                                && !duplicate.getCustomer().isMtaCustomer()) {
                            try {
                                String messageContent = ManagedObjectUtils.getDecrypedContent("sendMessageContent",
                                        original, t, mdmSystemConfiguration);
                                ManagedObjectUtils.setContentEncrypted("sendMessageContent", messageContent, duplicate, task,
                                        mdmSystemConfiguration, modifier);
                            } catch (DecryptionException e) {
                                // Both kinds of failure surface as EncryptionException, the
                                // checked exception this method declares, and the message tells
                                // decryption apart from encryption.
                                throw new EncryptionException("could not decrypt send message content", e);
                            } catch (EncryptionException e) {
                                throw new EncryptionException("could not encrypt send message content", e);
                            }
                        } else if ("wipePin".equals(entry.getKey()) && original.getCustomer().isMtaCustomer()
                                && !duplicate.getCustomer().isMtaCustomer()) {
                            try {
                                String wipeCode = ManagedObjectUtils.getDecrypedContent("wipePin",
                                        original, t, mdmSystemConfiguration);
                                ManagedObjectUtils.setContentEncrypted("wipePin", wipeCode, duplicate, task,
                                        mdmSystemConfiguration, modifier);
                            } catch (DecryptionException e) {
                                throw new EncryptionException("could not decrypt wipe pincode content", e);
                            } catch (EncryptionException e) {
                                throw new EncryptionException("could not encrypt wipe pincode content", e);
                            }
                        } else if ("lockPin".equals(entry.getKey()) && original.getCustomer().isMtaCustomer()
                                && !duplicate.getCustomer().isMtaCustomer()) {
                            try {
                                String lockCode = ManagedObjectUtils.getDecrypedContent("lockPin",
                                        original, t, mdmSystemConfiguration);
                                ManagedObjectUtils.setContentEncrypted("lockPin", lockCode, duplicate, task,
                                        mdmSystemConfiguration, modifier);
                            } catch (DecryptionException e) {
                                throw new EncryptionException("could not decrypt lock pincode content", e);
                            } catch (EncryptionException e) {
                                throw new EncryptionException("could not encrypt lock pincode content", e);
                            }
                        } else {
                            // Copies the stored value unchanged; for the three secret keys this
                            // means the encrypted content moves as is whenever the ownership
                            // condition above does not hold.
                            task.setProperty(entry.getKey(), entry.getValue().getValue(), modifier);
                        }
                    }
                }

                // The task joins the copy's list here, before the checksum is computed over the
                // bundle.
                duplicate.addTaskBundleTask(task);
            }
        }

        // The copy is assigned only to its new owner, whatever customers the original was assigned
        // to.
        Set<Customer> customers = new HashSet<>();
        customers.add(customer);
        duplicate.setAssignedCustomers(customers);

        // A fresh copy starts its revision count at 0 instead of inheriting the original's count.
        duplicate.setRevision(0L);

        // checksum must be calculated as last step
        duplicate.setChecksum(ManagedObjectUtils.calculateObjectChecksum(duplicate));

        // Persisted only after the checksum is set; the persist revision is then recorded with
        // modifier as its author.
        em.persist(duplicate);

        managedObjectHandlerBean.createPersistRevision(duplicate, modifier);

        return duplicate;
    }

    // Gives the base uniqueness check the bundles that share this bundle's name, platform and
    // owning customer id, always through the named query fixed here; MANDATORY makes the call fail
    // unless a transaction is already active.
    @Override
    @TransactionAttribute(value = TransactionAttributeType.MANDATORY)
    protected List<TaskBundle> loadEqualityList(EntityManager em, TaskBundle managedObject, Class<TaskBundle> clazz,
            String queryForUniquenessValidation) {
        TypedQuery<TaskBundle> checkQuery = em.createNamedQuery("TaskBundle.select_profiles_by_name_platform",
                TaskBundle.class);
        checkQuery.setParameter("param1", managedObject.getName());
        checkQuery.setParameter("param2", managedObject.getPlatform());
        // Dereferences the bundle's customer, so the owner must be set before uniqueness is
        // validated.
        checkQuery.setParameter("param3", managedObject.getCustomer().getCustomerId());

        return checkQuery.getResultList();
    }

    // Returns the customer's bundles for one platform; SUPPORTS joins the caller's transaction if
    // there is one and otherwise runs without one.
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public List<TaskBundle> list(Long customerId, OsPlatform platform) throws PersistenceOperationException {
        TypedQuery<TaskBundle> tq = em.createNamedQuery("TaskBundle.select_all_for_customer_by_platform",
                TaskBundle.class);
        tq.setParameter("param1", customerId);
        tq.setParameter("param2", platform);
        return tq.getResultList();
    }

    // Runs the same query as list, but under REQUIRED so each bundle's task list can still be
    // loaded before returning.
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public List<TaskBundle> listWithTaskBundleTasks(Long customerId, OsPlatform platform)
            throws PersistenceOperationException {
        TypedQuery<TaskBundle> tq = em.createNamedQuery("TaskBundle.select_all_for_customer_by_platform",
                TaskBundle.class);
        tq.setParameter("param1", customerId);
        tq.setParameter("param2", platform);

        List<TaskBundle> resultList = tq.getResultList();
        for (TaskBundle taskBundle : resultList) {
            // Calling size() makes the task list be read while the persistence context is open, so
            // callers can walk the tasks after the transaction ends.
            taskBundle.takeTaskBundleTasksList().size();
        }

        return resultList;
    }

    /**
     * @param customerId the id of the customer.
     * @param platform the platform for getting only compatible tasks
     * @param usableAsComplianceAction true to filter the task bundles by their usability as compliance action.
     */
    public List<TaskBundle> listForCompliance(Long customerId, OsPlatform platform, Boolean usableAsComplianceAction)
            throws PersistenceOperationException {
        // Runs under the class default NOT_SUPPORTED; param3 filters on the compliance-action flag
        // exactly as passed in.
        TypedQuery<TaskBundle> tq = em
                .createNamedQuery("TaskBundle.select_all_for_customer_by_platform_forcompliance",
                        TaskBundle.class);
        tq.setParameter("param1", customerId);
        tq.setParameter("param2", platform);
        tq.setParameter("param3", usableAsComplianceAction);
        return tq.getResultList();
    }

    @Override
    protected void validateUpdateManagedObject(TaskBundle taskBundle) throws PersistenceOperationException {
        LOGGER_SUB.debug("validateUpdateTaskBundle()");

        // check are is some ssp customers which use this task bundle for enrollment
        List<Long> sspRefCustomerIds = new ArrayList<>();
        // Collects the ids of customers that use this bundle as their SSP bundle; the list is
        // reused by the MTA check below.
        for (Customer c : customerDAO.listBySspReferenced(taskBundle)) {
            sspRefCustomerIds.add(c.getCustomerId());
        }

        if (!sspRefCustomerIds.isEmpty()) {
            // ssp centralise use this bundle as enrollment bundle, so first task must be an enrollment task
            for (TaskBundleTask t : taskBundle.takeTaskBundleTasksList()) {
                // Only the task at position 0 is checked, and a bundle with no task at position 0
                // passes. For example, tasks 0=install and 1=enroll with one SSP customer fail
                // here.
                if (t.getPosition().equals(0)) {
                    if (!t.getTransitionType().equals(TransitionType.enroll)) {
                        throw new PersistenceOperationException("could not update " + taskBundle +
                                ", because at least one customer use this task bundle as ssp enrollment package and "
                                + "first task is not an enrollment task");
                    }
                }
            }
        }

        // check are is some compliance criteria sets which use this task bundle as compliance action
        List<ComplianceCriteriaSet> complianceCriteriaSets = complianceCriteriaSetDAO.listByReferencedTaskBundle(taskBundle);
        List<Long> complianceRefCustomerIds = new ArrayList<>();
        for (ComplianceCriteriaSet complianceSet : complianceCriteriaSets) {
            complianceRefCustomerIds.add(complianceSet.getCustomer().getCustomerId());
        }

        // Unreferenced bundles may turn off the compliance flag freely; referenced ones may not.
        if (!complianceRefCustomerIds.isEmpty() && !taskBundle.getUsableAsComplianceAction()) {
            throw new PersistenceOperationException("could not update " + taskBundle +
                    ", because at least one customer use this task bundle as compliance action, but this " +
                    "taskbundle is not marked as compliance action");
        }

        // For an MTA-owned bundle, references from customers outside its assigned set are
        // rejected, first for SSP and then for compliance.
        if (taskBundle.getCustomer().isMtaCustomer()) {
            // if is mta object, check can modifications keep dependencies

            // check assigned ssp customers
            List<Long> assignedCustomerIds = new ArrayList<>();
            for (Customer c : taskBundle.getAssignedCustomers()) {
                assignedCustomerIds.add(c.getCustomerId());
            }

            // removeAll leaves the referencing customers that are not assigned; for example, SSP
            // ids [5, 7] minus assigned [5, 9] leave [7], so the update is rejected.
            sspRefCustomerIds.removeAll(assignedCustomerIds);
            if (!sspRefCustomerIds.isEmpty()) {
                throw new PersistenceOperationException("could not update " + taskBundle +
                        ", because at least one unassigned customer use this task bundle "
                        + "as ssp enrollment package");
            }

            // check assigned compliance customers
            complianceRefCustomerIds.removeAll(assignedCustomerIds);
            // Same subtraction for compliance references; any customer left over rejects the
            // update.
            if (!complianceRefCustomerIds.isEmpty()) {
                throw new PersistenceOperationException("could not update " + taskBundle +
                        ", because at least one unassigned customer use this task bundle as compliance action");
            }
        }
    }

    // Creates or updates depending on whether the id is null. Uniqueness is validated first, and
    // for an MTA-owned bundle the task targets are assigned to the bundle's customers before the
    // write, so both changes happen in the same REQUIRED transaction.
    @Override
    @TransactionAttribute(value = TransactionAttributeType.REQUIRED)
    public TaskBundle save(TaskBundle taskBundle, @ObscureToLog String modifier) throws
            PersistenceOperationException, NonUniqueException, ConcurrentModificationException, ObjectNotFoundException {
        validateUniqueness(taskBundle, "TaskBundle.select_profiles_by_name_platform");

        // if customer is an mta customer, assign the referenced objects to the assigned customers
        if (taskBundle.getCustomer().isMtaCustomer()) {
            automaticallyAssignObjectToCustomers(taskBundle, modifier);
        }

        // A null id marks a new bundle, which gets insert info, a persist and a persist revision;
        // otherwise the update path validates references before merging.
        if (taskBundle.getManagedObjectId() == null) {
            LOGGER_SUB.debug("save new " + taskBundle);

            setInsertInfo(taskBundle, modifier);
            em.persist(taskBundle);

            managedObjectHandlerBean.createPersistRevision(taskBundle);

            return taskBundle;
        } else {
            LOGGER_SUB.debug("update " + taskBundle);

            // A rejected update throws here, before setUpdateInfoAndMerge is reached.
            validateUpdateManagedObject(taskBundle);

            // The returned merged instance, not the argument, is what the update revision and the
            // caller receive.
            TaskBundle mergedTaskBundle = setUpdateInfoAndMerge(taskBundle, modifier);

            managedObjectHandlerBean.createUpdateRevision(mergedTaskBundle);

            return mergedTaskBundle;
        }
    }

    /**
     * This method automatically assign objects used in task bundles to the customers which use this task bundle.
     */
    private void automaticallyAssignObjectToCustomers(TaskBundle taskBundle, String modifier) {
        // For each task with a target object, adds those of the bundle's assigned customers the
        // object lacks, then bumps the object's revision and records an update revision; objects
        // already covered are left untouched. Example: a bundle assigned {1, 2, 3} and an object
        // assigned {2} at revision 4 give the object {1, 2, 3} at revision 5.
        LOGGER_SUB.debug("automaticallyAssignObjectToCustomers()");

        Set<Customer> taskbundleAssignedCustomers = taskBundle.getAssignedCustomers();

        for (TaskBundleTask task : taskBundle.takeTaskBundleTasksList()) {
            if (task.getManagedObject() != null) {
                // Reloads the target by id, so the assignment change goes to the managed instance
                // of this persistence context rather than to the task's reference.
                ManagedObject mo = em.find(ManagedObject.class, task.getManagedObject().getManagedObjectId());

                List<Long> moAssignedCustomerIds = new ArrayList<>();
                for (Customer c : mo.getAssignedCustomers()) {
                    moAssignedCustomerIds.add(c.getCustomerId());
                }

                List<Customer> customersToAssign = new ArrayList<>();
                for (Customer c : taskbundleAssignedCustomers) {
                    // Compares by customer id rather than by entity identity, so different
                    // Customer instances for the same row count as one.
                    if (!moAssignedCustomerIds.contains(c.getCustomerId())) {
                        customersToAssign.add(c);
                    }
                }

                if (!customersToAssign.isEmpty()) {
                    LOGGER_SUB.debug("assign " + customersToAssign.size() + " customers to " + mo);
                    mo.getAssignedCustomers().addAll(customersToAssign);

                    // The object is changed directly here, so its revision, updater and update
                    // date are set by hand before the revision record is made.
                    mo.setRevision(mo.getRevision() + 1L);
                    mo.setUpdatedBy(modifier);
                    mo.setUpdateDate(new Date());

                    managedObjectHandlerBean.createUpdateRevision(mo);
                }
            }
        }
    }

    /**
     * Determines the Android for Work owner mode of the given taskbundle, if it contains an enrollment task.
     *
     * @param customerId the customerId to find Android Profiles belonging to it
     * @return AFW_PROFILE_OWNED or AFW_DEVICE_OWNED depending on the Android Profiles in an enrollment bundle,
     *         otherwise NONE
     */
    public AfwOwnerMode getAfwOwnerModeForEnrollmentTaskBundle(Long customerId, Long taskBundleId) {
        // A missing bundle is reported as NONE through the caught NoResultException. Without an
        // enroll task the result is NONE; with one, the Android profile tasks decide and profile
        // owner takes precedence. A bundle holding both a work-profile and a device-owner profile
        // yields AFW_PROFILE_OWNED.
        boolean isEnrollmentTask = false;
        TaskBundle tb;

        try {
            // Passes the task list attribute so the tasks come with the bundle, because this
            // method runs under the class default outside a transaction.
            tb = getByManagedObjectIdAndCustomerIdInAssignedCustomers(taskBundleId, customerId, false, false,
                    TaskBundle_.taskBundleTasks);
        } catch (NoResultException e) {
            LOGGER_SUB.debug("Stacktrace of caught error", e);
            return AfwOwnerMode.NONE;
        }

        // Check whether the taskbundle contains an enrollment task
        isEnrollmentTask = tb.takeTaskBundleTasksList().stream()
            .anyMatch(task -> TransitionType.enroll.equals(task.getTransitionType()));

        if(isEnrollmentTask) {
            // instanceof also drops tasks without a target object, so the casts to AndroidProfile
            // below cannot fail.
            List<TaskBundleTask> androidProfileTasks = tb.takeTaskBundleTasksList().stream()
                    .filter(task -> task.getManagedObject() instanceof AndroidProfile)
                    .collect(Collectors.toList());

            // Searching for Android Profiles configured as PROFILE Owner in the enrollment bundle
            boolean profileOwnerPolicyExisting = androidProfileTasks.stream()
                    .anyMatch(task -> AndroidProfileType.ANDROID_FOR_WORK_CONFIGURATION.equals(
                            ((AndroidProfile) task.getManagedObject()).getAndroidProfileType()));

            // Searching for Android Profiles configured as DEVICE Owner in the enrollment bundle
            boolean deviceOwnerPolicyExisting = androidProfileTasks.stream()
                    .anyMatch(task -> AndroidProfileType.ANDROID_FOR_WORK_DEVICE_OWNER_CONFIGURATION.equals(
                            ((AndroidProfile) task.getManagedObject()).getAndroidProfileType()));

            if (profileOwnerPolicyExisting) {
                return AfwOwnerMode.AFW_PROFILE_OWNED;
            }

            if (deviceOwnerPolicyExisting) {
                return AfwOwnerMode.AFW_DEVICE_OWNED;
            }

            // just normal MDM / MAM enrollment
            return AfwOwnerMode.NONE;
        }

        // no enrollment task inside taskbundle
        return AfwOwnerMode.NONE;
    }

    /**
     * Determines the Android for Work owner mode of the taskbundle for a customerid and taskbundleId
     *
     * @param customerId the customerId to find Android Profiles belonging to it
     * @return AFW_PROFILE_OWNED or AFW_DEVICE_OWNED depending on the Android Profiles in the bundle, otherwise NONE
     */
    public AfwOwnerMode getAfwOwnerModeForTaskBundle(Long customerId, Long taskBundleId) {

        // Makes the same decision as the enrollment variant but without requiring an enroll task,
        // so any bundle with a work-profile Android profile reports AFW_PROFILE_OWNED.
        TaskBundle tb;

        try {
            tb = getByManagedObjectIdAndCustomerIdInAssignedCustomers(taskBundleId, customerId, false, false,
                    TaskBundle_.taskBundleTasks);
        } catch (NoResultException e) {
            LOGGER_SUB.debug("Stacktrace of caught error", e);
            return AfwOwnerMode.NONE;
        }

        // Getting the Android Profile tasks of this taskbundle
        List<TaskBundleTask> androidProfileTasks = tb.takeTaskBundleTasksList().stream()
                .filter(task -> task.getManagedObject() instanceof AndroidProfile)
                .collect(Collectors.toList());

        // Searching for Android Profiles configured as PROFILE Owner in the bundle
        boolean profileOwnerPolicyExisting = androidProfileTasks.stream()
                .anyMatch(task -> AndroidProfileType.ANDROID_FOR_WORK_CONFIGURATION.equals(
                        ((AndroidProfile) task.getManagedObject()).getAndroidProfileType()));

        // Searching for Android Profiles configured as DEVICE Owner in the bundle
        boolean deviceOwnerPolicyExisting = androidProfileTasks.stream()
                .anyMatch(task -> AndroidProfileType.ANDROID_FOR_WORK_DEVICE_OWNER_CONFIGURATION.equals(
                        ((AndroidProfile) task.getManagedObject()).getAndroidProfileType()));

        // Profile owner is checked first, so it wins when both profile types are present.
        if (profileOwnerPolicyExisting) {
            return AfwOwnerMode.AFW_PROFILE_OWNED;
        }

        if (deviceOwnerPolicyExisting) {
            return AfwOwnerMode.AFW_DEVICE_OWNED;
        }

        // just normal MDM / MAM enrollment
        return AfwOwnerMode.NONE;
    }

    // The type, named queries and managed-object type below configure the generic base DAO for
    // task bundles.
    @Override
    protected Class<TaskBundle> getType() {
        return TaskBundle.class;
    }

    @Override
    protected String getSingleObjectQuery() {
        return "TaskBundle.get";
    }

    @Override
    protected String getListQuery() {
        return "TaskBundle.select_all_for_customer";
    }

    @Override
    protected ManagedObjectType getManagedObjectType() {
        return ManagedObjectType.taskbundle;
    }

    @Override
    protected String getQueryForUniquenessValidation() {
        // Same query name that save and duplicate pass to validateUniqueness.
        return "TaskBundle.select_profiles_by_name_platform";
    }

    /**
     * get an DTO list with the id and name of the taskbundle.
     * <br/><br/>
     * CAUTION: this method returns all task bundles directly assigned to the customer
     * (and the objects must have the given platform)!
     */
    public List<ObjectIdNameCustomerIdDTO> listIdNameCustomerIdByAssignedCustomerAndOsPlatform(final Long customerId,
            final OsPlatform platform) {
        // Projects id, name and customer id straight into DTOs through the named query, without
        // loading whole bundles.
        TypedQuery<ObjectIdNameCustomerIdDTO> tq = em.createNamedQuery(
                "TaskBundle.select_id_name_by_assigned_customer_id_and_osplatform",
                ObjectIdNameCustomerIdDTO.class);
        tq.setParameter("param1", customerId);
        tq.setParameter("param2", platform);
        return tq.getResultList();
    }

    /**
     * get a list with the names of the task bundles.
     * <br/><br/>
     * CAUTION: this method returns all task bundles directly assigned to the customer
     * (and the objects must have the given platform)!
     */
    public List<String> listNameByAssignedCustomerAndPlatform(Long customerId, OsPlatform platform) {
        TypedQuery<String> tq = em.createNamedQuery("TaskBundle.select_name_by_assigned_customer_id_and_osplatform",
                String.class);
        tq.setParameter("param1", customerId);
        tq.setParameter("param2", platform);
        return tq.getResultList();
    }

    public List<NameCheckDTO> listNameAndCustomerIdByAssignedCustomerAndNamesAndPlatform(
            final Long customerId, final List<String> taskbundleNames, final OsPlatform osPlatform) {

        // A null or empty name list returns an empty list without running the query.
        if (CollectionUtils.isEmpty(taskbundleNames)) {
            return Collections.emptyList();
        }

        TypedQuery<NameCheckDTO> tq = em.createNamedQuery(
                "TaskBundle.select_name_customerid_by_assigned_customer_and_osplatform_and_names",
                NameCheckDTO.class);
        tq.setParameter("param1", customerId);
        tq.setParameter("param2", osPlatform);
        tq.setParameter("param3", taskbundleNames);
        return tq.getResultList();
    }

    /**
     * get an taskbundle with the given name and platform for a given customer.
     * @param customerId        the id of the customer.
     * @param name              the name of the taskbundle object.
     * @param osPlatform        the os platform associated with the object.
     * @return TaskBundle object
     */
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public TaskBundle getByCustomerIdAndNameAndPlatform(final Long customerId, final String name,
            final OsPlatform osPlatform) {

        TypedQuery<TaskBundle> tq = em.createNamedQuery("TaskBundle.select_by_customer_id_and_name_and_platform",
                TaskBundle.class);
        tq.setParameter("param1", customerId);
        tq.setParameter("param2", name);
        tq.setParameter("param3", osPlatform);
        // Passes the property and task attributes to getByTypedQuery, so both come with the single
        // result.
        return getByTypedQuery(tq, ManagedObject_.managedObjectProperties, TaskBundle_.taskBundleTasks);
    }

    /**
     * Get a singular TaskBundle result using the provided parameters
     *
     * @return <code>true</code> if TaskBundle has been found,
     *         <code>false</code> otherwise
     */
    public boolean existsTaskBundleWithSameNameAndPlatform(final String taskBundleName, final OsPlatform osPlatform,
            final Long customerId) {

        TypedQuery<TaskBundle> tq = em.createNamedQuery("TaskBundle.select_by_customer_id_and_name_and_platform",
                TaskBundle.class);
        tq.setParameter("param1", customerId);
        tq.setParameter("param2", taskBundleName);
        tq.setParameter("param3", osPlatform);

        // One match gives true and none gives false; getSingleResult throws
        // NonUniqueResultException on several matches, and that exception is not caught here.
        try {
            tq.getSingleResult();
            return true;
        } catch (NoResultException e) {
            return false;
        }
    }

    public List<ObjectIdNameDTO> listTaskBundleIdAndProfileNameByTaskBundleTaskWhereTaskBundleIsMtaObjectAndNotReferencedProfileAssigned(
            final Long customerId, final OsPlatform platform,
            final List<Long> taskBundleIds) {

        // A null or empty id list returns an empty list without running the query.
        if (CollectionUtils.isEmpty(taskBundleIds)) {
            return Collections.emptyList();
        }

        TypedQuery<ObjectIdNameDTO> tq = em.createNamedQuery(
                "taskbundle.select_taskbundleid_and_profilename_by_taskbundletask_where_taskbundle_is_mtaobject_and_referenced_profile_not_assigned",
                ObjectIdNameDTO.class);
        tq.setParameter("param1", taskBundleIds);
        tq.setParameter("param2", platform);
        tq.setParameter("param3", customerId);
        // The MTA customer id is bound as its own named parameter, next to the caller's customer
        // id.
        tq.setParameter("mtaCustomerId", Customer.MTA_CUSTOMER_ID);
        return tq.getResultList();
    }

    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public List<TaskBundle> listByCustomerIdAndTaskBundleIds(final Long customerId, final List<Long> taskBundleIds) {

        // A null or empty id list returns an empty list without running the query.
        if (CollectionUtils.isEmpty(taskBundleIds)) {
            return Collections.emptyList();
        }

        TypedQuery<TaskBundle> tq = em.createNamedQuery("TaskBundle.select_by_customerid_and_taskbundle_ids",
                TaskBundle.class);
        tq.setParameter("param1", customerId);
        tq.setParameter("param2", taskBundleIds);
        return tq.getResultList();
    }

    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public void deleteTaskBundleTaskPropertyRevisionsByCustomerId(Long customerId) {
        // Bulk JPQL delete of the customer's task property revisions. Like the three delete
        // methods after it, it bypasses the persistence context, so entities that are already
        // loaded do not reflect the removal.
        Query tbtprQuery = em.createNamedQuery("TaskBundleTaskPropertyRevision.DeleteByCustomerId");
        tbtprQuery.setParameter("customerId", customerId);
        tbtprQuery.executeUpdate();
    }

    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public void deleteTaskBundleTaskRevisionsByCustomerId(Long customerId) {
        Query tbtrQuery = em.createNamedQuery("TaskBundleTaskRevision.DeleteByCustomerId");
        tbtrQuery.setParameter("customerId", customerId);
        tbtrQuery.executeUpdate();
    }

    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public void deleteTaskBundleTaskPropertiesByCustomerId(Long customerId) {
        Query tbtpQuery = em.createNamedQuery("TaskBundleTaskProperty.DeleteByCustomerId");
        tbtpQuery.setParameter("customerId", customerId);
        tbtpQuery.executeUpdate();
    }

    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public void deleteTaskBundleTasksByCustomerId(Long customerId) {
        // Bulk delete of the customer's tasks themselves; the affected row count is not returned.
        Query tbtQuery = em.createNamedQuery("TaskBundleTask.DeleteByCustomerId");
        tbtQuery.setParameter("customerId", customerId);
        tbtQuery.executeUpdate();
    }

    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public int updateTasksSetNewManagedObjectByOwnerCustomerAndManagedObjectId(Long customerId, Long oldManagedObjectId, ManagedObject newManagedObject) {
        // Bulk update that repoints the owner customer's tasks from the old object to
        // newManagedObject; it returns the number of rows changed.
        Query tbtQuery = em.createNamedQuery("TaskBundleTask.update_by_ownercustomer_and_managedobjectid_set_managedobject");
        tbtQuery.setParameter("param1", newManagedObject);
        tbtQuery.setParameter("param2", customerId);
        tbtQuery.setParameter("param3", oldManagedObjectId);
        return tbtQuery.executeUpdate();
    }

    public int countTasksByOwnerCustomerAndManagedObjectId(Long customerOwnerId, Set<Long> assignedAppsAndPolicyIds) {
        // A null or empty id set returns 0 without querying.
        if (CollectionUtils.isEmpty(assignedAppsAndPolicyIds)) {
            return 0;
        }
        TypedQuery<Long> tbtQuery = em.createNamedQuery("TaskBundleTask.count_by_ownercustomer_and_managedobjectids", Long.class);
        tbtQuery.setParameter("param1", customerOwnerId);
        tbtQuery.setParameter("param2", assignedAppsAndPolicyIds);
        // The count query's Long result is narrowed to int for the caller.
        return tbtQuery.getSingleResult().intValue();
    }

}
