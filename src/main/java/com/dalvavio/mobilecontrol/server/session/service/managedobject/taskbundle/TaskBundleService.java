package com.dalvavio.mobilecontrol.server.session.service.managedobject.taskbundle;

import com.dalvavio.mobilecontrol.server.commons.appledep.AppleDepProfile;
import com.dalvavio.mobilecontrol.server.commons.appledep.AppleDepProfileDAO;
import com.dalvavio.mobilecontrol.server.commons.compliance.ComplianceCriteriaSet;
import com.dalvavio.mobilecontrol.server.commons.compliance.ComplianceCriteriaSetDAO;
import com.dalvavio.mobilecontrol.server.commons.customer.Customer;
import com.dalvavio.mobilecontrol.server.commons.customer.CustomerDAO;
import com.dalvavio.mobilecontrol.server.commons.exception.ConcurrentModificationException;
import com.dalvavio.mobilecontrol.server.commons.exception.EncryptionException;
import com.dalvavio.mobilecontrol.server.commons.exception.ManagedObjectHasAssignedObjectsException;
import com.dalvavio.mobilecontrol.server.commons.exception.ManagedObjectPartOfTaskBundleException;
import com.dalvavio.mobilecontrol.server.commons.exception.NonUniqueException;
import com.dalvavio.mobilecontrol.server.commons.exception.ObjectNotFoundException;
import com.dalvavio.mobilecontrol.server.commons.exception.PersistenceOperationException;
import com.dalvavio.mobilecontrol.server.commons.exception.UnknownException;
import com.dalvavio.mobilecontrol.server.commons.interceptors.DebugMethodCallInterceptor;
import com.dalvavio.mobilecontrol.server.commons.interceptors.ServiceExceptionInterceptor;
import com.dalvavio.mobilecontrol.server.commons.managedobject.AbstractManagedObjectDAO;
import com.dalvavio.mobilecontrol.server.commons.managedobject.ChecksumCalculatorInterceptor;
import com.dalvavio.mobilecontrol.server.commons.managedobject.taskbundle.TaskBundle;
import com.dalvavio.mobilecontrol.server.commons.managedobject.taskbundle.TaskBundleDAO;
import com.dalvavio.mobilecontrol.server.commons.os.OsPlatform;
import com.dalvavio.mobilecontrol.server.commons.transition.TransitionType;
import com.dalvavio.mobilecontrol.server.commons.transition.taskbundle.TaskBundleTransition;
import com.dalvavio.mobilecontrol.server.commons.transitionwizard.TaskBundleWizard;
import com.dalvavio.mobilecontrol.server.session.service.managedobject.AbstractManagedObjectService;

import java.io.IOException;
import java.io.Serializable;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import javax.enterprise.context.Dependent;
import javax.inject.Inject;
import javax.interceptor.Interceptors;

/**
 * Dependent-scoped service. Its calls pass through the debug and exception-translation
 * interceptors.
 */
@Dependent
@Interceptors({DebugMethodCallInterceptor.class, ServiceExceptionInterceptor.class})
public class TaskBundleService extends AbstractManagedObjectService<TaskBundle> implements Serializable {

    // Fixed serial version so serialized instances stay compatible while fields are unchanged.
    private static final long serialVersionUID = -5357676965392423845L;

    // Field injection here, unlike ManagedDocumentService, which uses setters.
    @Inject
    private TaskBundleDAO taskBundleDAO;
    @Inject
    private TaskBundleWizard taskBundleWizard;
    @Inject
    private ComplianceCriteriaSetDAO complianceCriteriaSetDAO;
    @Inject
    private CustomerDAO customerDAO;
    @Inject
    private AppleDepProfileDAO appleDepProfileDAO;

    /**
     * Returns list of all {@link TaskBundle} (taskBundles) for the current customer.
     * @return  list of all {@link TaskBundle} (taskBundles) for the current customer.
     * @throws PersistenceOperationException if loading of the list failed
     */
    public List<TaskBundle> list() throws PersistenceOperationException {
        // Filters by owning customer id; get() instead matches on assigned customers.
        return taskBundleDAO.listByCustomerId(sessionInformation.getCurrentCustomerId());
    }

    /**
     * Returns list of all {@link TaskBundle} (taskBundles) for the current customer - with eager loading of
     * taskBundleTasks.
     *
     * @param platform the platform type of the taskBundles
     * @return  list of all {@link TaskBundle} (taskBundles) for the current customer
     * @throws PersistenceOperationException if loading of the list failed
     */
    public List<TaskBundle> listWithTaskBundleTasks(final OsPlatform platform) throws PersistenceOperationException {
        // Eagerly loads the tasks, so getTaskBundleTasks() can be used after the session ends.
        return taskBundleDAO.listWithTaskBundleTasks(sessionInformation.getCurrentCustomerId(), platform);
    }

    /**
     * Returns list of all {@link TaskBundle} (taskBundles) for the current customer.
     * @param platform task bundle platform
     * @return  list of all {@link TaskBundle} (taskBundles) for the current customer.
     * @throws PersistenceOperationException if loading of the list failed
     */
    public List<TaskBundle> list(final OsPlatform platform) throws PersistenceOperationException {
        return taskBundleDAO.list(sessionInformation.getCurrentCustomerId(), platform);
    }

    // The Boolean usableAsComplianceAction is passed to the DAO unchanged, including when it is
    // null.
    public List<TaskBundle> listForCompliance(final OsPlatform platform, final Boolean usableAsComplianceAction) throws PersistenceOperationException {
        return taskBundleDAO.listForCompliance(sessionInformation.getCurrentCustomerId(), platform, usableAsComplianceAction);
    }

    /**
     * Returns a {@link TaskBundle} (taskBundle) with the given id for the current customer.
     *
     * @param id               the taskBundle id
     * @param withTaskBundlesRefAssignedCustomers If true, then fetch assignedCustomers and taskBundlesRef
     * @param withMdmFileRefFileSegments If true, fetch mdmFileRef and fileSegments
     * @return a {@link TaskBundle} (taskBundle) with the given id for the current customer.
     * @throws ObjectNotFoundException  if no taskBundle with taskBundleId was found
     * @throws PersistenceOperationException if persistence operation failed
     * @throws NonUniqueException       if more than one taskBundle was found
     */
    public TaskBundle get(final Long id, final boolean withTaskBundlesRefAssignedCustomers, final boolean withMdmFileRefFileSegments, final Object... collectionsToFetch)
            throws ObjectNotFoundException, PersistenceOperationException, NonUniqueException {
        // The flags and varargs are passed through unchanged; the lookup is restricted to bundles
        // whose assigned customers include the current one.
        return taskBundleDAO.getByManagedObjectIdAndCustomerIdInAssignedCustomers(id, sessionInformation.getCurrentCustomerId(), withTaskBundlesRefAssignedCustomers, withMdmFileRefFileSegments, collectionsToFetch);
    }

    /**
     * Deletes the given {@link TaskBundle} (taskBundle).
     *
     * @param taskBundle the {@link TaskBundle} (taskBundle) to delete
     * @throws com.dalvavio.mobilecontrol.server.commons.exception.ConcurrentModificationException
     *          if the taskBundle was modified between the time
     *          it was loaded and the point when the deletion of the taskBundle should start
     * @throws PersistenceOperationException                  if persistence operation failed
     * @throws ManagedObjectPartOfTaskBundleException   if the {@link TaskBundle} (taskBundle) is used in at least one {@link TaskBundle} (taskBundle)
     * @throws ManagedObjectHasAssignedObjectsException if the {@link TaskBundle} (taskBundle) is assigned to at least one (another) customer.
     */
    public void delete(final TaskBundle taskBundle) throws ConcurrentModificationException, PersistenceOperationException, ManagedObjectPartOfTaskBundleException, ManagedObjectHasAssignedObjectsException {
        // Only the id is passed, so reference checks and version checks happen in the DAO. The
        // user name is recorded as the deleter.
        taskBundleDAO.delete(taskBundle.getManagedObjectId(), sessionInformation.getLoggedInUserName());
    }

    // Lists compliance criteria sets that reference this bundle. The base list is not restricted
    // to the current customer.
    public List<ComplianceCriteriaSet> getListOfComplianceCriteriaSetReferences(final TaskBundle taskBundle) {
        return complianceCriteriaSetDAO.listByReferencedTaskBundle(taskBundle);
    }

    // Looks up customers whose self-service portal references this bundle.
    public List<Customer> getListOfSSPCustomerReferences(final TaskBundle taskBundle) {
        return customerDAO.listBySspReferenced(taskBundle);
    }

    // Makes the same DAO call as getListOfSSPCustomerReferences, so both return the same result.
    public List<Customer> getListOfSspAfwCustomerReferences(final TaskBundle taskBundle) {
        return customerDAO.listBySspReferenced(taskBundle);
    }

    // Lists Apple DEP profiles that reference this bundle, with no customer filter.
    public List<AppleDepProfile> getListOfAppleDepProfileReferences(final TaskBundle taskBundle) {
        return appleDepProfileDAO.listByReferencedTaskBundle(taskBundle);
    }


    /**
     * Saves the given {@link TaskBundle} (taskBundle).
     * To save an object newly added into database, set profile version (profileVersion) to 1.
     * To update an object, set profile version (profileVersion) to the value
     * that you got from database when you loaded the object from database.
     *
     * @param taskBundle the {@link TaskBundle} (taskBundle) to save
     * @param modifier   the modifier that did the last change on the given taskBundle
     * @throws com.dalvavio.mobilecontrol.server.commons.exception.ConcurrentModificationException
     *          if the taskBundle was modified between the time
     *          it was loaded and the point when the saving of the taskBundle should start
     * @throws com.dalvavio.mobilecontrol.server.commons.exception.NonUniqueException           if more than one taskBundle was found
     * @throws com.dalvavio.mobilecontrol.server.commons.exception.PersistenceOperationException      if persistence operation failed
     */
    @Interceptors(ChecksumCalculatorInterceptor.class)
    public void save(final TaskBundle taskBundle, final String modifier) throws ConcurrentModificationException, NonUniqueException,
            PersistenceOperationException {
        // Uniqueness is checked before saving, so a NonUniqueException stops the save before
        // anything is written.
        taskBundleDAO.validateUniqueness(taskBundle);
        // The modifier recorded may differ from the argument; determineModiferToSet decides which
        // one is stored.
        taskBundleDAO.save(taskBundle, determineModiferToSet(taskBundle, modifier));
    }

    /**
     * Creates an empty object of type {@link TaskBundle} (taskBundle).
     * The empty object has one assigned customer, which is the current customer.
     * @return an empty object of type {@link TaskBundle} (taskBundle)
     */
    public TaskBundle create() {
        // Read once so the owner and the single assigned customer are the same instance.
        final Customer currentCustomer = sessionInformation.getCurrentCustomer();
        final TaskBundle taskBundle = new TaskBundle();
        taskBundle.setCustomer(currentCustomer);
        // A new mutable set owned by this bundle. Unlike ManagedDocumentService.create, no managed
        // object type is set here.
        final Set<Customer> customers = new HashSet<>();
        customers.add(currentCustomer);
        taskBundle.setAssignedCustomers(customers);
        return taskBundle;
    }

    /**
     * Duplicates the given taskBundleID customerID and returns the newly created taskBundle
     *
     * @param original taskBundle, that should be duplicated
     * @return the newly created and duplicated taskBundle
     * @throws PersistenceOperationException     if persistence operation failed
     * @throws IOException                 if the mdmFiles, which should be duplicated, could not be loaded
     * @throws EncryptionException         if the Building of the hashes for the mdmFiles failed
     * @throws NonUniqueException          if the new name of the taskBundle is not unique
     * @throws ConcurrentModificationException if the taskBundle to duplicate was already deleted.
     */
    public TaskBundle duplicate(final TaskBundle original) throws NonUniqueException, IOException, EncryptionException, PersistenceOperationException, ConcurrentModificationException {

        // The copy is made in the DAO from the stored id, so unsaved changes to the original are
        // not copied. It is created for the current customer and user.
        return taskBundleDAO.duplicate(original.getManagedObjectId(), sessionInformation.getCurrentCustomerId(), sessionInformation.getLoggedInUserName());
    }

    /**
     * Create TaskBundleTransition to move TaskBundle to specified Device.
     *
     * @param deviceId the device to move to
     * @param taskBundleId the taskBundle to move
     * @return TaskBundleTransition
     * @throws UnknownException
     */
    public TaskBundleTransition createTaskBundleTransitionForDevice(final Long deviceId, final Long taskBundleId) throws UnknownException {
        // The timestamp is taken at call time; the customer, user and transition creator all come
        // from the session.
        return taskBundleWizard.createTaskBundleTransitionForDevice(deviceId, taskBundleId, new java.util.Date(),
                sessionInformation.getCurrentCustomerId(), sessionInformation.getLoggedInUserName(), sessionInformation.getTransitionCreator());
    }


    /**
     * Create TaskBundleTransition to move TaskBundle to specified managedAppleUserEnrollment Device.
     *
     * @param deviceId the device to move to
     * @param taskBundleId the taskBundle to move
     * @param managedAppleId ManagedAppleId to enroll to
     * @return TaskBundleTransition
     * @throws UnknownException
     */
    public TaskBundleTransition createTaskBundleTransitionForIosUserEnrolledDevice(final Long deviceId, final Long taskBundleId, final String managedAppleId) throws UnknownException {
        // Same as the device variant, but also passes managedAppleId, with a trailing null for the
        // last parameter.
        return taskBundleWizard.createTaskBundleTransitionForDevice(deviceId, taskBundleId, new java.util.Date(),
                sessionInformation.getCurrentCustomerId(), sessionInformation.getLoggedInUserName(), sessionInformation.getTransitionCreator(), managedAppleId, null);
    }

    // Counts profiles across all customers; customer scoping is left to the DAO.
    public long countAppleDepProfilesWithReferencedTaskBundle(final TaskBundle taskBundle) {
        return appleDepProfileDAO.countProfilesWithReferencedTaskBundle(taskBundle).longValue();
    }

    /**
     * Get the customers (as id) that reference the taskBundle with the given id.
     *
     * @param taskBundleId taskBundleId of the taskBundle in question.
     *
     * @return list of customers with taskBundle
     */
    public List<Long> getCustomerIdsWithReferencedTaskBundles(final Long taskBundleId) {
        // Delegates to the base-class helper with this DAO. Calling super makes sure an override
        // in a subclass is not used.
        return super.getCustomerIdsWithReferencedManagedObjects(taskBundleDAO, taskBundleId);
    }

    /**
     * Checks if the specified taskBundle name combination already exists
     *
     * @param taskBundleName
     * @param platform
     * @return true - if exists, else false
     */
    public boolean existsTaskBundleWithSameNameAndPlatform(final String taskBundleName, final OsPlatform platform) {
        // The name and platform check is scoped to the current customer, so the same name may
        // exist under other customers.
        return taskBundleDAO.existsTaskBundleWithSameNameAndPlatform(taskBundleName, platform, sessionInformation.getCurrentCustomerId());
    }

    /* (non-Javdoc)
         * @see com.dalvavio.mobilecontrol.server.session.service.managedobject.
         *                    AbstractManagedObjectService#getManagedObjectDAO()
         */
    @Override
    public AbstractManagedObjectDAO<TaskBundle> getManagedObjectDAO() {
        // Returns the bundle DAO for the generic operations in the base class.
        return taskBundleDAO;
    }

    /**
     * Provides a reduced list of taskBundles that does not contain transitions of specified transition types.
     *
     * @param customerId the customerId to list the taskBundles for
     * @param platform the platform of the type of taskBundles to list
     * @param listOfExcludedTransition the list with the transition types to exclude
     * @return the reduced list of taskBundles
     */
    public List<TaskBundle> listTaskBundlesWithFilteringOnExcludedTransitionTypes(final Long customerId, final OsPlatform platform, final List<TransitionType> listOfExcludedTransition) {
        // Uses the customerId argument rather than the session customer, so callers can query
        // another customer.
        final List<TaskBundle> taskBundles = taskBundleDAO.listWithTaskBundleTasks(customerId, platform);
        // Keeps bundles where none of the tasks has an excluded type. A bundle with no tasks is
        // always kept, and an empty exclusion list keeps every bundle.
        return taskBundles.stream().filter(tb -> tb.getTaskBundleTasks().stream().noneMatch(tbt -> listOfExcludedTransition.contains(tbt.getTransitionType()))).collect(Collectors.toList());
    }

}
