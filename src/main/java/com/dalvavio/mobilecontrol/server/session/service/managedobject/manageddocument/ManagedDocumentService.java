package com.dalvavio.mobilecontrol.server.session.service.managedobject.manageddocument;

import com.dalvavio.mobilecontrol.server.commons.customer.Customer;
import com.dalvavio.mobilecontrol.server.commons.exception.ConcurrentModificationException;
import com.dalvavio.mobilecontrol.server.commons.exception.ManagedObjectHasAssignedObjectsException;
import com.dalvavio.mobilecontrol.server.commons.exception.ManagedObjectPartOfTaskBundleException;
import com.dalvavio.mobilecontrol.server.commons.exception.NonUniqueException;
import com.dalvavio.mobilecontrol.server.commons.exception.ObjectNotFoundException;
import com.dalvavio.mobilecontrol.server.commons.exception.PersistenceOperationException;
import com.dalvavio.mobilecontrol.server.commons.interceptors.DebugMethodCallInterceptor;
import com.dalvavio.mobilecontrol.server.commons.interceptors.ServiceExceptionInterceptor;
import com.dalvavio.mobilecontrol.server.commons.managedobject.AbstractManagedObjectDAO;
import com.dalvavio.mobilecontrol.server.commons.managedobject.ChecksumCalculatorInterceptor;
import com.dalvavio.mobilecontrol.server.commons.managedobject.ManagedObjectType;
import com.dalvavio.mobilecontrol.server.commons.managedobject.manageddocument.ManagedDocument;
import com.dalvavio.mobilecontrol.server.commons.managedobject.manageddocument.ManagedDocumentDAO;
import com.dalvavio.mobilecontrol.server.session.SessionInformation;
import com.dalvavio.mobilecontrol.server.session.service.managedobject.AbstractProfileService;

import java.io.Serializable;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.enterprise.context.Dependent;
import javax.inject.Inject;
import javax.interceptor.Interceptors;

/**
 * Dependent-scoped service. Every public call passes through the debug and service-exception
 * interceptors, so exceptions seen by callers may already have been translated by
 * ServiceExceptionInterceptor.
 */
@Dependent
@Interceptors({DebugMethodCallInterceptor.class, ServiceExceptionInterceptor.class})
public class ManagedDocumentService extends AbstractProfileService<ManagedDocument> implements Serializable {

    // Fixed serial version so serialized instances stay compatible while fields are unchanged;
    // change it only when the serialized form changes incompatibly.
    private static final long serialVersionUID = 7836566357295074293L;
    // Same instance as the inherited profileDAO, kept with its concrete type so document-specific
    // queries need no cast. Both are set together in setProfileGateway.
    private ManagedDocumentDAO managedDocumentDAO;

    /**
     * DI setter to inject the object holding the current session informations.
     * @param sessionInformation the object holding the current session informations
     */
    @Inject
    public void setSessionInformation(final SessionInformation sessionInformation) {
        // The session object supplies the current customer id and user name to every query, so all
        // results are scoped to the caller's customer.
        this.sessionInformation = sessionInformation;
    }

    // Setter injection fills two fields from one DAO. Injecting profileDAO alone would leave
    // managedDocumentDAO null, and every method here would then fail.
    @Inject
    public void setProfileGateway(final ManagedDocumentDAO profileGateway) {
        this.profileDAO = profileGateway;
        // Must point at the same object as profileDAO, so that inherited logic and the methods
        // here act on one DAO.
        this.managedDocumentDAO = profileGateway;
    }

    /**
     * Returns list of all {@link ManagedDocument} (managedDocuments) of current customer.
     * @return list of all {@link ManagedDocument}
     * @throws PersistenceOperationException if persistence operation failed
     */
    @Override
    public List<ManagedDocument> list() throws PersistenceOperationException {
        // Filters by owning customer id only; get() below also matches documents where the
        // customer is among the assigned customers.
        return managedDocumentDAO.listByCustomerId(sessionInformation.getCurrentCustomerId());
    }

    /**
     *
     * @return A list that contains all categories (without duplicates) that are used for the current customer
     * @throws PersistenceOperationException
     */
    public List<String> listCategoriesByCustomer() throws PersistenceOperationException {
        // Scoped to the current customer; the caller receives whatever list the DAO builds.
        return managedDocumentDAO.listCategoriesByCustomer(sessionInformation.getCurrentCustomerId());
    }

    /**
     * Returns a {@link ManagedDocument} (managedDocument) with the given id (profileId) and the current customerId.
     *
     * @param id                     the managedDocument id
     * @return a {@link ManagedDocument} (managedDocument) with the given id (profileId) and the current customerId.
     * @throws ObjectNotFoundException  if no managedDocument with profileId was found
     * @throws PersistenceOperationException if persistence operation failed
     * @throws NonUniqueException       if more than one managedDocument was found
     */
    public ManagedDocument get(final Long id) throws ObjectNotFoundException, PersistenceOperationException, NonUniqueException {
        // Both fetch flags are false, so assignedCustomers, taskBundlesRef, mdmFileRef and
        // fileSegments are not eagerly loaded. Call the overload below when those are needed
        // outside the session.
        return managedDocumentDAO.getByManagedObjectIdAndCustomerIdInAssignedCustomers(id, sessionInformation.getCurrentCustomerId(), false, false);
    }

    /**
     * Returns a {@link ManagedDocument} (managedDocument) with the given id (profileId) and the current customerId.
     *
     * @param id                     the managedDocument id
     * @param withTaskBundlesRefAssignedCustomers If true, then fetch assignedCustomers and taskBundlesRef
     * @param withMdmFileRefFileSegments If true, fetch mdmFileRef and fileSegments
     * @return a {@link ManagedDocument} (managedDocument) with the given id (profileId) and the current customerId.
     * @throws ObjectNotFoundException  if no managedDocument with profileId was found
     * @throws PersistenceOperationException if persistence operation failed
     * @throws NonUniqueException       if more than one managedDocument was found
     */
    public ManagedDocument get(final Long id, final boolean withTaskBundlesRefAssignedCustomers, final boolean withMdmFileRefFileSegments, final Object... collectionsToFetch)
            throws ObjectNotFoundException, PersistenceOperationException, NonUniqueException {
        // The flags and the varargs are passed through unchanged. An empty collectionsToFetch
        // array means no extra collections are fetched.
        return managedDocumentDAO.getByManagedObjectIdAndCustomerIdInAssignedCustomers(id, sessionInformation.getCurrentCustomerId(), withTaskBundlesRefAssignedCustomers, withMdmFileRefFileSegments, collectionsToFetch);
    }

    /**
     * Deletes the given {@link ManagedDocument} (managedDocument).
     * Before the managedDocument is deleted, some further checks are done.
     * <p>
     * First, this method checks if the {@link ManagedDocument} (managedDocument) is assigned to at least one (another)
     * customer as the current one. If it is assigned to other customers, a {@link ManagedObjectHasAssignedObjectsException}
     * is thrown.
     * <p>
     * Additionally, this method checks if the {@link ManagedDocument} (managedDocument) is used in at least one
     * {@link TaskBundle}. If so, a {@link ManagedObjectPartOfTaskBundleException} is thrown.
     *
     * @param managedDocument the {@link ManagedDocument} (managedDocument) to delete
     * @throws ConcurrentModificationException if the managedDocument was modified between the time
     *                                         it was loaded and the point when the deletion of the managedDocument should start
     * @throws PersistenceOperationException if persistence operation failed
     * @throws ManagedObjectHasAssignedObjectsException if the {@link ManagedDocument} is assigned to at least one (another) customer.
     * @throws ManagedObjectPartOfTaskBundleException if the {@link ManagedDocument} is used in at least one {@link TaskBundle}
     */
    @Override
    public void delete(final ManagedDocument managedDocument) throws ConcurrentModificationException, PersistenceOperationException,
            ManagedObjectHasAssignedObjectsException, ManagedObjectPartOfTaskBundleException {
        // Only the id is passed, so state held in the given object is not used for the delete. The
        // assignment and task-bundle checks and the version check are left to the DAO; the
        // logged-in user is recorded as the deleter.
        managedDocumentDAO.delete(managedDocument.getManagedObjectId(), sessionInformation.getLoggedInUserName());
    }

    /**
     * Saves the given {@link ManagedDocument} (managedDocument).
     * To save an object newly added into database, set profile version (profileVersion) to 1.
     * To update an object, set profile version (profileVersion) to the value that you got from database
     * when you loaded the object from database.
     *
     * @param managedDocument the {@link ManagedDocument} (managedDocument) to save
     * @param modifier the modifier that did the last change on the given managedDocument
     * @throws ConcurrentModificationException if the managedDocument was modified between the time
     *                                         it was loaded and the point when the saving of the managedDocument should start
     * @throws PersistenceOperationException if persistence operation failed
     * @throws NonUniqueException      if more than one managedDocument was found
     */
    @Override
    @Interceptors(ChecksumCalculatorInterceptor.class)
    public void save(final ManagedDocument managedDocument, final String modifier)
            throws ConcurrentModificationException, PersistenceOperationException, NonUniqueException {
        // ChecksumCalculatorInterceptor runs around this call, so the document passes through it
        // before it reaches the DAO. Unlike TaskBundleService.save, no uniqueness check is made
        // here before saving.
        managedDocumentDAO.save(managedDocument, modifier);
    }

    /**
     * Counts the managedDocuments that are assigned to the current customer of the current logged in user.
     * @return a counter for the managedDocuments that are assigned to the current customer
     * of the current logged in user.
     */
    public long count() {
        // Counts by assigned customers, unlike list(), which filters by owning customer; the two
        // numbers can therefore differ.
        return managedDocumentDAO.countByAssignedCustomers(sessionInformation.getCurrentCustomerId());
    }


    /**
     * Counts the managedDocuments, that are assigned to the current customer of the current logged in user and that have the property with the
     * given key assigned.
     *
     * @param propertyKey the property key to check that it is assigned to the managed object
     * @return a counter for the managedDocuments, that are assigned to the current customer of the current logged in user and that have the property with the
     * given key assigned.
     */
    public long countByPropertyKeyExists(final String propertyKey) {
        // The type argument restricts the count to ManagedDocument rows, because this DAO method
        // is shared with other managed object types.
        return managedDocumentDAO.countByAssignedCustomersAndPropertyExistsAndType(sessionInformation.getCurrentCustomerId(),
                propertyKey, ManagedDocument.class);
    }

    /**
     * Creates an empty object of type {@link ManagedDocument} (managedDocument).
     * The empty object has one assigned customer, which is the current customer of the current logged in user.
     * @return an empty object of type {@link ManagedDocument} (managedDocument)
     */
    public ManagedDocument create() {
        // Read once so the owner and the single assigned customer are the same instance.
        final Customer currentCustomer = sessionInformation.getCurrentCustomer();
        final ManagedDocument managedDocument = new ManagedDocument();
        managedDocument.setCustomer(currentCustomer);
        // A new mutable set, so later assignments on this object do not share state with other
        // objects.
        final Set<Customer> assignedCustomers = new HashSet<>();
        assignedCustomers.add(currentCustomer);
        managedDocument.setAssignedCustomers(assignedCustomers);
        // The type is set here because the object does not carry it otherwise; type-based queries
        // depend on it.
        managedDocument.setManagedObjectType(ManagedObjectType.managedDocument);
        return managedDocument;
    }

    /*(non-Javadoc)
     * @see com.dalvavio.mobilecontrol.server.session.service.managedobject.AbstractManagedObjectService#getManagedObjectDAO()
     */
    @Override
    public AbstractManagedObjectDAO<ManagedDocument> getManagedObjectDAO() {
        // Returns the document DAO for the generic operations in the base class.
        return managedDocumentDAO;
    }

    /**
     * List all ManagedDocuments assigned to the current CustomerId (assigned Customers) and that contain a property with
     * the given propertyKey in PropertyMap.
     *
     * @param propertyKey the first part of the metaInformation filter string
     * @return List of all ManagedDocuments that have a "meta information" filter key, that is equal in the filter.
     */
    public List<ManagedDocument> listByPropertyKeyExists(final String propertyKey) {
        // Unlike countByPropertyKeyExists, no type argument is passed; the result is typed
        // List<ManagedDocument>.
        return managedDocumentDAO.listByAssignedCustomersAndPropertyExists(sessionInformation.getCurrentCustomerId(), propertyKey);
    }

    // Same query and arguments as countByPropertyKeyExists, so both return the same count.
    public long countByAssignedCustomersAndPropertyExists(final String propertyKey) {
        return managedDocumentDAO.countByAssignedCustomersAndPropertyExistsAndType(sessionInformation.getCurrentCustomerId(), propertyKey, ManagedDocument.class);
    }

}
