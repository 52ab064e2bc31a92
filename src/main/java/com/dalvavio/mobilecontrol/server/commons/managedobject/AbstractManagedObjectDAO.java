package com.dalvavio.mobilecontrol.server.commons.managedobject;

import com.dalvavio.mobilecontrol.server.commons.appreputation.AppReputation;
import com.dalvavio.mobilecontrol.server.commons.centralexport.CentralExportService;
import com.dalvavio.mobilecontrol.server.commons.customer.Customer;
import com.dalvavio.mobilecontrol.server.commons.device.installedprofile.InstalledProfile;
import com.dalvavio.mobilecontrol.server.commons.eventhistory.EventHistoryDAO;
import com.dalvavio.mobilecontrol.server.commons.exception.ConcurrentModificationException;
import com.dalvavio.mobilecontrol.server.commons.exception.EncryptionException;
import com.dalvavio.mobilecontrol.server.commons.exception.ManagedObjectHasAssignedObjectsException;
import com.dalvavio.mobilecontrol.server.commons.exception.ManagedObjectPartOfTaskBundleException;
import com.dalvavio.mobilecontrol.server.commons.exception.NonUniqueException;
import com.dalvavio.mobilecontrol.server.commons.exception.ObjectNotFoundException;
import com.dalvavio.mobilecontrol.server.commons.exception.PersistenceOperationException;
import com.dalvavio.mobilecontrol.server.commons.jpa.AbstractDAO;
import com.dalvavio.mobilecontrol.server.commons.jpa.ProvidesUniquenessCheck;
import com.dalvavio.mobilecontrol.server.commons.managedobject.app.App;
import com.dalvavio.mobilecontrol.server.commons.managedobject.app.AppDAO;
import com.dalvavio.mobilecontrol.server.commons.managedobject.manageddocument.ManagedDocument;
import com.dalvavio.mobilecontrol.server.commons.managedobject.revision.ManagedObjectRevision;
import com.dalvavio.mobilecontrol.server.commons.managedobject.taskbundle.TaskBundle;
import com.dalvavio.mobilecontrol.server.commons.mdmfile.FileSegment;
import com.dalvavio.mobilecontrol.server.commons.mdmfile.MdmFile;
import com.dalvavio.mobilecontrol.server.commons.mdmfile.s3.S3ObjectDAO;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import javax.annotation.Resource;
import javax.ejb.SessionContext;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.inject.Inject;
import javax.persistence.EntityManager;
import javax.persistence.NoResultException;
import javax.persistence.NonUniqueResultException;
import javax.persistence.Query;
import javax.persistence.TypedQuery;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.jboss.logging.Logger;

/**
 * Abstract DAO for ManagedObjects
 *
 * @param <T> the managed object type
 */
public abstract class AbstractManagedObjectDAO<T extends ManagedObject> extends AbstractDAO<T> implements ProvidesUniquenessCheck<T> {

    private static final Logger LOGGER = Logger.getLogger(AbstractManagedObjectDAO.class);

    @Inject
    protected ManagedObjectHandlerBean managedObjectHandlerBean;

    @Inject
    protected S3ObjectDAO s3ObjectDAO;

    @Inject
    protected EventHistoryDAO eventHistoryDAO;

    @Resource
    private SessionContext sc;

    protected abstract String getSingleObjectQuery();

    protected abstract String getQueryForUniquenessValidation();

    public abstract T duplicate(Long managedObjectId, Long customerId, String modifier) throws NonUniqueException,
            PersistenceOperationException, ConcurrentModificationException, IOException,
            EncryptionException;

    protected abstract String getListQuery();

    protected abstract ManagedObjectType getManagedObjectType();

    /**
     * @param managedObject the ManagedObject which has to be validated
     * @throws PersistenceOperationException if a persistence error occur
     */
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    @Override
    public void validateUniqueness(T managedObject) throws PersistenceOperationException {
        validateUniqueness(managedObject, getQueryForUniquenessValidation());
    }


    /**
     * @param managedObject the ManagedObject which has to be validated
     * @return true if the ManagedObject is unique, false otherwise
     * @throws PersistenceOperationException if a persistence error occur
     */
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public boolean validateUniquenessSilent(T managedObject) throws PersistenceOperationException {
        // Only NonUniqueResultException is turned into false. Other persistence exceptions still
        // propagate.
        try {
            validateUniqueness(managedObject);
            return true;
        } catch (NonUniqueResultException e) {
            return false;
        }
    }

    /**
     * Returns list with ManagedObject objects according to given customer id.
     */

    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public List<T> listByCustomerId(Long customerId) throws PersistenceOperationException {
        TypedQuery<T> tq = em.createNamedQuery(getListQuery(), getType());
        tq.setParameter("param1", customerId);
        return tq.getResultList();
    }

    /**
     * Returns ManagedObject with given ID and customer
     */
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public T getByManagedObjectIdAndCustomerIdInAssignedCustomers(Long managedObjectId,
                                                                  Long customerId,
                                                                  boolean withTaskBundlesRefAssignedCustomers,
                                                                  boolean withMdmFileRefFileSegments,
                                                                  Object... collectionsToFetch)
            throws PersistenceOperationException, ObjectNotFoundException, NonUniqueException {

        TypedQuery<T> tq = em.createNamedQuery(getSingleObjectQuery(), getType());
        tq.setParameter("param1", managedObjectId);
        tq.setParameter("param2", customerId);

        T managedObject = getByTypedQuery(tq, collectionsToFetch);

        // The size() calls in the fetch helpers load lazy collections while the persistence
        // context is open, so they stay usable once the entity is detached.
        if (withTaskBundlesRefAssignedCustomers) {
            fetchTaskBundlesAssignedCustomers(managedObject);
        }

        // Only one branch applies: profiles load their single MdmFile's segments, while apps and
        // managed documents load segments for their files.
        if (withMdmFileRefFileSegments && managedObject instanceof IsProfile) {
            fetchMdmFileFileSegments((IsProfile) managedObject);
        } else if (withMdmFileRefFileSegments && managedObject instanceof App) {
            fetchMdmFileSegments((App) managedObject);
        } else if (withMdmFileRefFileSegments && managedObject instanceof ManagedDocument) {
            fetchMdmFileSegments((ManagedDocument) managedObject);
        }

        return managedObject;
    }

    /**
     * Checks that no other ManagedObject with the same name, version and customer ID exists
     *
     * @param managedObject the ManagedObject which has to be checked
     * @throws PersistenceOperationException if a persistence error occur
     */
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    protected void validateUniqueness(T managedObject, String namedQuery) throws PersistenceOperationException, NonUniqueException {
        List<T> checkResult = loadEqualityList(em, managedObject, getType(), namedQuery);

        // mangedObject will be inserted
        if (managedObject.getManagedObjectId() == null) {
            if (CollectionUtils.isNotEmpty(checkResult)) {
                throw new NonUniqueResultException("an managedObject with combination of name \""
                        + managedObject.getName() + "\" and version \""
                        + managedObject.getVersion() + "\" already exists for this customer");
            }
        }
        // mangedObject will be updated
        else if (!checkResult.isEmpty()) {
            for (T tmp : checkResult) {
                if (!tmp.getManagedObjectId().equals(managedObject.getManagedObjectId())) {
                    throw new NonUniqueResultException("a managedObject with combination of name \""
                            + managedObject.getName() + "\" and version \""
                            + managedObject.getVersion() + "\" already exists for this customer");
                }

            }
        }
    }

    /**
     * checks, if executing fits all business requirements
     */
    protected void validateUpdateManagedObject(T managedObject) throws PersistenceOperationException {
        // Only for MTA customers, every task bundle using this object must belong to one of its
        // assigned customers. Otherwise the update is refused.
        if (managedObject.getCustomer().isMtaCustomer()) {
            List<Long> assignedCustomerIds = new ArrayList<>();
            for (Customer cust : managedObject.getAssignedCustomers()) {
                assignedCustomerIds.add(cust.getCustomerId());
            }

            for (TaskBundle tb : managedObject.getTaskBundles()) {
                if (!assignedCustomerIds.contains(tb.getCustomer().getCustomerId())) {
                    throw new PersistenceOperationException("could not update " + managedObject
                            + ", because at least one customer use this object in task bundle");
                }
            }
        }
    }

    /**
     * delete the given ManagedObject
     */
    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    public void delete(Long id, String modifier) throws PersistenceOperationException, ManagedObjectPartOfTaskBundleException,
            ManagedObjectHasAssignedObjectsException, ConcurrentModificationException, ObjectNotFoundException {

        T objectToBeDeleted = getById(id);
        // Merging with update info bumps the revision before the delete revision is recorded. That
        // revision therefore reflects the state at deletion.
        objectToBeDeleted = setUpdateInfoAndMerge(objectToBeDeleted, modifier);

        // is this module and all referenced objects deletable?
        validateDeleteManagedObject(objectToBeDeleted);

        managedObjectHandlerBean.createDeleteRevision(objectToBeDeleted);
        // Event history rows for the object are removed before the object itself.
        eventHistoryDAO.deleteAllByManagedObjectId(id);

        em.remove(objectToBeDeleted);
    }

    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public void deleteManagedObjectProperty(ManagedObjectProperty prop) {
        Query q = em.createNamedQuery("ManagedObjectProperty.delete_by_managedobjectid_and_propertykey");
        q.setParameter("param1", prop.getPropertyKey());
        q.setParameter("param2", prop.getId().getManagedObjectId());

        q.executeUpdate();
    }

    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public void deleteManagedObjectPropertiesByCustomerId(Long customerId) {
        Query managedObjectPropertiesQuery = em.createNamedQuery("ManagedObjectProperty.DeleteByCustomerId");
        managedObjectPropertiesQuery.setParameter("customerId", customerId);
        managedObjectPropertiesQuery.executeUpdate();
    }

    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public void deleteManagedObjectPropertyByCustomerIdAndKeyLike(Long customerId, String key) {
        // The key is used as a prefix: key "abc" becomes the pattern "abc%". Any % or _ in the key
        // also acts as a LIKE wildcard.
        StringBuilder likeStatement = new StringBuilder(key);
        likeStatement.append("%");

        Query q = em.createNamedQuery("ManagedObjectProperty.delete_by_customer_id_and_key_like");
        q.setParameter("param1", customerId);
        q.setParameter("param2", likeStatement.toString());

        q.executeUpdate();
    }

    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public void deleteManagedObjectCustomerRelationsByCustomerId(Long customerId) {
        Query managedObjectsRelQuery = em.createNamedQuery("ManagedObjectCustomerRel.deleteByCustomerId");
        managedObjectsRelQuery.setParameter("customerId", customerId);
        managedObjectsRelQuery.executeUpdate();
    }

    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public void deleteManagedObjectsByCustomerId(Long customerId) {
        Query managedObjectsQuery = em.createNamedQuery("ManagedObject.deleteByCustomerId");
        managedObjectsQuery.setParameter("customerId", customerId);
        managedObjectsQuery.executeUpdate();
    }

    public void deleteManagedObjectsByCustomerIdBatched(Long customerId) {
        List<Long> managedObjectIds;

        do {
            TypedQuery<Long> managedObjectsQuery = em.createNamedQuery("ManagedObject.select_managedobjectid_by_customerid", Long.class);
            managedObjectsQuery.setParameter("customerId", customerId);
            // Pages of at most 100 ids are re-selected on every pass rather than offset, so the
            // delete queries must actually remove the selected rows. Otherwise the same ids come
            // back and the loop never ends.
            managedObjectsQuery.setMaxResults(100);
            managedObjectIds = managedObjectsQuery.getResultList();

            // invoke the batch delete through the container's AppDAO business object
            AppDAO selfInvoke = sc.getBusinessObject(AppDAO.class);

            selfInvoke.deleteManagedObjectBatch(managedObjectIds);
        } while (CollectionUtils.isNotEmpty(managedObjectIds));
    }

    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public void deleteManagedObjectBatch(List<Long> managedObjectIds) {
        // An empty list also avoids binding an empty collection to the IN-style "idses" parameter
        // of the native queries.
        if (CollectionUtils.isEmpty(managedObjectIds)) {
            // fail fast for empty list
            return;
        }

        // The statements run in the order given by DELETE_QUERIES_SEQUENCE, so dependent rows can
        // be removed before the rows they reference.
        for (String currentQuery : ManagedObject.DELETE_QUERIES_SEQUENCE) {
            Query query = em.createNativeQuery(currentQuery);
            query.setParameter("idses", managedObjectIds);
            query.executeUpdate();
        }
    }

    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public void deleteManagedObjectRevisionPropertiesByCustomerId(Long customerId) {
        Query morpQuery = em.createNamedQuery("ManagedObjectRevisionProperty.DeleteByCustomerId");
        morpQuery.setParameter("customerId", customerId);
        morpQuery.executeUpdate();
    }

    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public void deleteManagedObjectRevisionsByCustomerId(Long customerId) {
        Query managedObjectRevisionQuery = em.createNamedQuery("ManagedObjectRevision.deleteByCustomerId");
        managedObjectRevisionQuery.setParameter("customerId", customerId);
        managedObjectRevisionQuery.executeUpdate();
    }

    /**
     * Deletes the revisions of the given customer in batches of 100.
     *
     * @param customerId the id of the customer
     */
    public void deleteManagedObjectRevisionsByCustomerIdBatched(Long customerId) {
        List<Long> managedObjectRevisionIds;
        do {
            TypedQuery<Long> tq = em.createNamedQuery("ManagedObjectRevision.select_managedobjectid_by_customerid", Long.class);
            tq.setParameter("customerId", customerId);
            // This uses the same paging scheme as the managed object batch delete: up to 100
            // revision ids per pass, re-queried until none remain.
            tq.setMaxResults(100);

            managedObjectRevisionIds = tq.getResultList();

            // invoke the batch delete through the container's AppDAO business object
            AppDAO selfInvoke = sc.getBusinessObject(AppDAO.class);

            selfInvoke.deleteManagedObjectRevisionBatch(managedObjectRevisionIds);
        } while (CollectionUtils.isNotEmpty(managedObjectRevisionIds));
    }

    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public void deleteManagedObjectRevisionBatch(List<Long> managedObjectRevisionIds) {
        // An empty list returns early; the loop always makes one such call on its last pass.
        if (CollectionUtils.isEmpty(managedObjectRevisionIds)) {
            // fail fast for empty lists
            return;
        }

        for (String currentQuery : ManagedObjectRevision.DELETE_QUERIES_SEQUENCE) {
            Query query = em.createNativeQuery(currentQuery);
            query.setParameter("idses", managedObjectRevisionIds);
            query.executeUpdate();
        }
    }

    /**
     * Checks whether the ManagedObject may be deleted. An object can not be deleted if task
     * bundles are still referencing it or it still has assigned objects.
     *
     * @param managedObject The ManagedObject to validate.
     * @throws ManagedObjectPartOfTaskBundleException Thrown if the ManagedObject is referenced in
     *                                                task bundles.
     * @throws ManagedObjectHasAssignedObjectsException  Thrown if the ManagedObject still has
     *                                                assigned objects.
     */
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public void validateDeleteManagedObject(T managedObject) throws ManagedObjectPartOfTaskBundleException, ManagedObjectHasAssignedObjectsException {

        // Assigned objects are checked before task bundles, so an object that has both reports the
        // assigned objects.
        if (CollectionUtils.isNotEmpty(managedObject.getAssignedObjects())) {
            throw new ManagedObjectHasAssignedObjectsException(managedObject.getClass().getSimpleName() + " could not be deleted, it still has " + managedObject.getAssignedObjects().size() + " assigned objects");
        }

        if (CollectionUtils.isNotEmpty(managedObject.getTaskBundles())) {
            throw new ManagedObjectPartOfTaskBundleException(managedObject.getClass()
                    .getSimpleName() + " could not be deleted, it is part of " + managedObject.getTaskBundles().size() + " taskbundles");
        }
    }


    /**
     * Returns all managed objects with the same name, version and customer ID as the given one
     */
    @TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
    protected List<T> loadEqualityList(EntityManager em, T managedObject, Class<T> clazz, String namedQuery) throws
            PersistenceOperationException {
        TypedQuery<T> checkQuery = em.createNamedQuery(namedQuery, clazz);
        checkQuery.setParameter("param1", managedObject.getName());
        checkQuery.setParameter("param2", managedObject.getVersion());
        checkQuery.setParameter("param3", managedObject.getCustomer().getCustomerId());

        return checkQuery.getResultList();
    }

    /**
     * Returns a list of IDs of all devices that have the profile with the specified identifier installed.
     *
     * @param profileIdentifier The identifier of the profile.
     * @param customerId        The ID of the customer that the device belongs to.
     * @return A list of device IDs that use the profile.
     */
    @TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
    public List<Long> listDeviceIdsByIdentifierAndCustomerId(String profileIdentifier, Long customerId) throws
            PersistenceOperationException {

        TypedQuery<Long> tq = em.createNamedQuery("InstalledProfile.select_all_devices_by_identifier", Long.class);
        tq.setParameter("param1", profileIdentifier);
        tq.setParameter("param2", customerId);

        return tq.getResultList();
    }

    @TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
    public InstalledProfile getInstalledProfileByIdentifier(String profileIdentifier, Long customerId) throws
            PersistenceOperationException {
        List<InstalledProfile> installedProfiles = getInstalledProfilesByIdentifier(profileIdentifier, customerId);
        // When several installed profiles share the identifier, the first one in query result
        // order is returned. Null means none exists.
        if (CollectionUtils.isNotEmpty(installedProfiles)) {
            return installedProfiles.get(0);
        }
        return null;
    }

    @TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
    public InstalledProfile getInstalledProfileById(Long installedProfileId, Long customerId){
        TypedQuery<InstalledProfile> tq = em.createNamedQuery("InstalledProfile.select_by_id_and_customer", InstalledProfile.class);
        tq.setParameter("param1", installedProfileId);
        tq.setParameter("param2", customerId);
        try {
            return tq.getSingleResult();
        } catch (NoResultException e) {
            return null;
        }
    }

    /**
     * Returns all installed profiles with the specified identifier.
     *
     * @param profileIdentifier The identifier of the profile.
     * @param customerId        The ID of the customer.
     * @return A list of installed profiles with the identifier.
     */
    @TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
    public List<InstalledProfile> getInstalledProfilesByIdentifier(String profileIdentifier, Long customerId) throws
            PersistenceOperationException {

        TypedQuery<InstalledProfile> tq = em.createNamedQuery("InstalledProfile.select_all_by_identifier", InstalledProfile.class);
        tq.setParameter("param1", profileIdentifier);
        tq.setParameter("param2", customerId);

        return tq.getResultList();
    }


    /**
     * Fetch the MdmFile (of {@code profile}) from DB and populate its file segments so that it's accessible as
     * detached object.
     *
     * @param profile The profile where the mdm file should be fetched
     */
    private void fetchMdmFileFileSegments(IsProfile profile) {
        if (profile.getMdmFile() != null) {
            // Calling size() forces the lazy segment collection to load. A profile without an
            // MdmFile is skipped.
            profile.getMdmFile().getFileSegments().size(); // fetch mdmfile to be a detached object
        }
    }

    /**
     * Fetch MDM files (without content) (of {@code app}) from DB and populate its file segments so that it's accessible as
     * detached object.
     *
     * @param app The app where the content should be fetched
     */
    private void fetchMdmFileSegments(App app) {
        Set<MdmFile> mdmFiles = app.getMdmFiles();

        if (mdmFiles != null) {
            for (MdmFile mdmFile : mdmFiles) {
                mdmFile.getFileSegments().size(); // fetch file segment infos to be a detached object
            }
        }
    }

    /**
     * Fetch MDM files (without content) (of managedDocument) from DB and populate its file segments so that it's accessible as
     * detached object.
     *
     * @param managedDocument The managedDocument where the content should be fetched
     */
    private void fetchMdmFileSegments(ManagedDocument managedDocument) {
        MdmFile mdmFile = managedDocument.getMdmFile();
        // This assumes the document has an MdmFile; unlike the profile variant there is no null
        // check here.
        mdmFile.getFileSegments().size(); // fetch file segment infos to be a detached object
    }

    /**
     * Fetches the assigned customers for the task bundles of the given {@code managedObject} as
     * detached object so that the collection is accessible.
     *
     * @param managedObject The managed object where the task bundles are fetched from
     */
    private void fetchTaskBundlesAssignedCustomers(T managedObject) {
        for (TaskBundle taskBundle : managedObject.getTaskBundles()) {
           taskBundle.getAssignedCustomers().size(); // fetch assigned customers to be a detached object
        }
    }


    @Override
    protected void setInsertInfo(T entity, String modifier) {
        entity.setRevision(0L);

        super.setInsertInfo(entity, modifier);
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    protected void setUpdateInfo(T entity, String modifier) {
        entity.setRevision(entity.getRevision() + 1L);
        super.setUpdateInfo(entity, modifier);
    }

    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public T save(T managedObject, String modifier)
            throws PersistenceOperationException, NonUniqueException, ConcurrentModificationException, ObjectNotFoundException {
        return save(managedObject, modifier, true);
    }

    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public T save(T managedObject, String modifier, boolean handleRevision)
            throws PersistenceOperationException, NonUniqueException, ConcurrentModificationException, ObjectNotFoundException {
        // File segments are detached from the object and stored in S3 before the uniqueness check
        // and persist. A uniqueness failure after this point does not undo that S3 call here.
        FileSegment fileSegment = ManagedObjectUtils.removeFileSegments(managedObject);
        s3ObjectDAO.saveS3ObjectFromManagedObject(managedObject, fileSegment);

        // This throws NonUniqueResultException when another object of the customer has the same
        // name and version.
        validateUniqueness(managedObject);

        // Several property keys may hold the same app reputation id. Each id is processed once per
        // save.
        Set<String> processedAppReps = new HashSet<>();
        for (String propKey : ManagedObjectPropertyKeys.APP_REPUTATION_ID_PROPERTIES) {
            String propVal = managedObject.getPropertyValue(propKey);
            // Null, empty or non-numeric values are skipped, so only values such as "42" are
            // looked up as an AppReputation id.
            if (StringUtils.isNumeric(propVal) && !processedAppReps.contains(propVal)) {
                Long appRepId = Long.valueOf(propVal);
                AppReputation appReputation = em.find(AppReputation.class, appRepId);
                if (appReputation == null) {
                    LOGGER.debug("app reputation " + appRepId + " not found, skipping");
                    continue;
                }
                // add assigned customers
                managedObject.getAssignedCustomers()
                        .stream()
                        .filter(customerManObj -> appReputation.getAssignedCustomers().stream()
                                .noneMatch(customerAppRep -> customerAppRep.getCustomerId().equals(customerManObj.getCustomerId())))
                        .forEach(customerManObj -> appReputation.getAssignedCustomers().add(customerManObj));
                appReputation.setUpdatedBy(modifier);
                appReputation.setUpdateDate(new Date());

                processedAppReps.add(propVal);
            }
        }

        if (managedObject.getManagedObjectId() == null) {
            LOGGER.debug("save new " + managedObject);

            // With handleRevision the revision counter is reset to 0. Without it, only the base
            // insert info is set and no revision record is created.
            if (handleRevision) {
                setInsertInfo(managedObject, modifier);
            } else {
                super.setInsertInfo(managedObject, modifier);
            }

            em.persist(managedObject);

            if (handleRevision) {
                managedObjectHandlerBean.createPersistRevision(managedObject);
            }

            return managedObject;
        } else {
            LOGGER.debug("update " + managedObject);

            // The merge happens first so that the business checks and update info apply to the
            // managed instance, which is the one returned.
            T mergedManagedObject = em.merge(managedObject);
            validateUpdateManagedObject(mergedManagedObject);

            // With handleRevision the revision number goes up by one (for example 4 becomes 5) and
            // an update revision is recorded. Without it, the number stays unchanged.
            if (handleRevision) {
                setUpdateInfo(mergedManagedObject, modifier);
            } else {
                super.setUpdateInfo(mergedManagedObject, modifier);
            }

            if (handleRevision) {
                managedObjectHandlerBean.createUpdateRevision(mergedManagedObject);
            }

            return mergedManagedObject;
        }
    }

    /**
     * Get Ids of all customers for which this module is referenced from anywhere
     */
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public List<Long> getCustomerIdsWithReferencedManagedObjects(Long managedObjectId) {
        // A set merges customer ids found by the three queries, so a customer referenced in
        // several ways appears once. Order is not preserved.
        Set<Long> customerIds = new HashSet<>();

        TypedQuery<Long> tqCustomerWithProfilesAssignedToDevices = em.createNamedQuery("AssignedObject.select_all_customers_with_assigned_profiles_in_devices", Long.class);
        tqCustomerWithProfilesAssignedToDevices.setParameter("param1", managedObjectId);
        List<Long> customerIdsListWithAssignedProfiles = tqCustomerWithProfilesAssignedToDevices.getResultList();

        TypedQuery<Long> tqCustomerWithAssignedTaskBundleTasks = em.createNamedQuery("AssignedObject.select_all_customers_with_assigned_taskbundles", Long.class);
        tqCustomerWithAssignedTaskBundleTasks.setParameter("param1", managedObjectId);
        List<Long> customerIdsListWithAssignedTaskBundles = tqCustomerWithAssignedTaskBundleTasks.getResultList();

        TypedQuery<Long> tqCustomerWithThirdPartyConfig = em.createNamedQuery("ManagedObject.NQ_SELECT_ALL_CUSTOMERIDS_WITH_THIRD_PARTY_CONFIG", Long.class);
        tqCustomerWithThirdPartyConfig.setParameter("param1", managedObjectId);
        List<Long> customerIdsListWithThirdPartyConfig = tqCustomerWithThirdPartyConfig.getResultList();

        customerIds.addAll(customerIdsListWithAssignedProfiles);
        customerIds.addAll(customerIdsListWithAssignedTaskBundles);
        customerIds.addAll(customerIdsListWithThirdPartyConfig);

        // conversion to return List required!
        return new ArrayList<>(customerIds);
    }

    /**
     * Returns the managed objects of the customer that have a property whose key matches the given prefix.
     *
     * @param customerId the id of the customer
     * @param prefix     the property key prefix
     * @return a list of ManagedObjects
     */
    public List<ManagedObject> listByManagedObjectPropertyKeyPrefix(Long customerId, String prefix) {
        TypedQuery<ManagedObject> tq = em.createNamedQuery("ManagedObject.select_managed_objects_by_propertykey_prefix_exist", ManagedObject.class);
        tq.setParameter("param1", customerId);
        tq.setParameter("param2", prefix);
        return tq.getResultList();
    }

    /**
     * Find the first managed object that matches the provided property key prefix exists.
     * @param customerId The ID of the customer.
     * @param key The managed object property key prefix.
     *
     * @return The first managed object that matches the key prefix, or none if not found.
     */
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public Optional<ManagedObject> listFirstAppOrManagedDocumentByAssignedCustomersAndPropertyKeyPrefixExists(Long customerId, String key) {
        TypedQuery<ManagedObject> tq = em.createNamedQuery("ManagedObject.select_by_assignedcustomer_and_propertykey_prefix_exist", ManagedObject.class);
        tq.setParameter("param1", customerId);
        tq.setParameter("param2", key);
        tq.setParameter("param3", Arrays.asList(App.class, ManagedDocument.class));
        // Only one row is fetched, so which object is "first" depends on the ordering of the named
        // query.
        tq.setMaxResults(1);
        List<ManagedObject> result = tq.getResultList();

        if (CollectionUtils.isEmpty(result)) {
            return Optional.empty();
        }

        return Optional.of(result.get(0));
    }

    public List<ManagedObjectProperty> listPropByCustomerIdAndManagedObjectPropertyKey(Long customerId, String propertyKey) {
        TypedQuery<ManagedObjectProperty> tq = em.createNamedQuery("ManagedObjectProperty.select_prop_by_assignedcustomers_and_property_key", ManagedObjectProperty.class);
        tq.setParameter("param1", customerId);
        tq.setParameter("param2", propertyKey);
        return tq.getResultList();
    }

    public Optional<ManagedObject> getByCustomerIdAndManagedObjectPropertyKeyAndValue(Long customerId, String propertyKey, String value) {
        TypedQuery<ManagedObject> tq = em.createNamedQuery("ManagedObjectProperty.select_by_assignedcustomers_and_property_key", ManagedObject.class);
        tq.setParameter("param1", customerId);
        tq.setParameter("param2", propertyKey);
        tq.setParameter("param3", value);

        // Only "no result" maps to empty. More than one match still throws
        // NonUniqueResultException.
        try {
            return Optional.of(tq.getSingleResult());
        } catch (NoResultException e) {
            return Optional.empty();
        }
    }

    public Long countAssignedObjectsByManagedObjectIdAndCustomerId(Long managedObjectId, Long customerId) {
        TypedQuery<Long> tq = em.createNamedQuery("ManagedObject.NQ_COUNT_ALL_BY_MANAGED_OBJECT_ID_AND_CUSTOMER_ID", Long.class);
        tq.setParameter("param1", managedObjectId);
        tq.setParameter("param2", customerId);
        return tq.getSingleResult();
    }

    /**
     * Find the managed object with the provided name for the given customer.
     *
     * @param customerId the customer id
     * @param name The name of the managed object.
     * @param collectionsToFetch The collections to fetch from database that are required to be accessed.
     * @return The managed object or null if not found.
     */
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public T getByCustomerIdAndName(Long customerId, String name, Object... collectionsToFetch) {
        Query tq = em.createNamedQuery("ManagedObject.select_by_customer_id_and_name");
        tq.setParameter("param1", customerId);
        tq.setParameter("param2", name);
        tq.setParameter("param3", getType());

        // Null is returned only for no match. getByTypedQuery then fetches the requested
        // collections on the found object.
        try {
            return getByTypedQuery((TypedQuery<T>) tq, collectionsToFetch);
        } catch (NoResultException e) {
            return null;
        }
    }

    /**
     * Tests whether there is a policy with the same name and of the same type for the
     * specified customer.
     *
     * @param customerId The customer ID.
     * @param name The policy name.
     *
     * @return True if a policy with the same name and type already exists, false otherwise.
     */
    public boolean existsPolicyWithSameName(Long customerId, String name) {
        TypedQuery<Long> tq = em.createNamedQuery("ManagedObject.select_by_customer_id_and_name_and_type", Long.class);
        tq.setParameter("param1", customerId);
        tq.setParameter("param2", name);
        tq.setParameter("param3", getType());

        // Exactly one match gives true and none gives false. Two or more matches throw
        // NonUniqueResultException instead of returning true.
        try {
            tq.getSingleResult();
            return true;
        } catch (NoResultException e) {
            return false;
        }
    }

    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public List<ManagedObjectRevision> listManagedObjectRevisionByCustomerIdAndManagedObjectId(Long customerId, Long managedObjectId) {

        TypedQuery<ManagedObjectRevision> tq = em.createNamedQuery("ManagedObjectRevision.select_revision_by_customerid_and_managedobjectid", ManagedObjectRevision.class);
        tq.setParameter("param1", customerId);
        tq.setParameter("param2", managedObjectId);

        return tq.getResultList();
    }

    /* -- getter/setter ---------------------------------------------------------------------------------------------- */
    public void setS3ObjectDAO(S3ObjectDAO s3ObjectDAO) {
        this.s3ObjectDAO = s3ObjectDAO;
    }

    public void setManagedObjectHandlerBean(ManagedObjectHandlerBean managedObjectHandlerBean) {
        this.managedObjectHandlerBean = managedObjectHandlerBean;
    }

    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public List<ManagedObject> listByAssignedCustomersAndOwnedBySuperAdmin(Long customerId) {
        TypedQuery<ManagedObject> tq = em.createNamedQuery("ManagedObject.select_by_assignedcustomerid_and_type_and_customerid_is_superadmin", ManagedObject.class);
        tq.setParameter("param1", customerId);
        tq.setParameter("param2", getType());

        return tq.getResultList();
    }

    public List<ManagedObjectProperty> listPropertiesForCopyFromAdmin(Long customerOwnerId, List<Long> newProfileIds) {
        // An empty id list returns early, so the query never receives an empty collection for
        // param3.
        if(CollectionUtils.isEmpty(newProfileIds)) {
            return Collections.emptyList();
        }

        TypedQuery<ManagedObjectProperty> tq = em.createNamedQuery("ManagedObjectProperty.select_for_copy_from_admin", ManagedObjectProperty.class);
        tq.setParameter("param1", customerOwnerId);
        tq.setParameter("param2", ManagedObjectPropertyKeys.APP_REPUTATION_ID_PROPERTIES);
        tq.setParameter("param3", newProfileIds);
        tq.setParameter("param4", CentralExportService.SUPPORTED_PLATFORM_CLASSES);
        return tq.getResultList();
    }


    public <T extends ManagedObject> long countByAssignedCustomersAndPropertyExistsAndType(Long customerId, String propertyKey, Class<T> type) {
        TypedQuery<Long> tq = em.createNamedQuery("ManagedObject.count_by_property_exists", Long.class);
        tq.setParameter("param1", customerId);
        tq.setParameter("param2", propertyKey);
        tq.setParameter("param3", type);
        return tq.getSingleResult();
    }

    /**
     * Removes all migration flags.
     */
    protected void removeMigrationProperties(ManagedObject managedObject) {
        // Both export and import migration flags are removed. A property that is absent is passed
        // to removeProperty all the same.
        managedObject.removeProperty("CentralExportMigrationFlag");
        managedObject.removeProperty("CentralImportMigrationFlag");
    }

    public String getPropertyValueByManagedObjectIdAndPropertyKey(Long managedObjectId, String propertyKey) {
        TypedQuery<String> tq = em.createNamedQuery("ManagedObjectProperty.select_value_by_managedobjectid_and_key", String.class);
        tq.setParameter("param1", managedObjectId);
        tq.setParameter("param2", propertyKey);

        // Null means no property with that key exists for the object.
        try {
            return tq.getSingleResult();
        } catch (NoResultException e) {
            return null;
        }
    }

    /**
     * Sets the session context, which is otherwise injected via @Resource.
     * @param sc the session context
     */
    public void setSessionContext(SessionContext sc) {
        this.sc = sc;
    }
}
