package com.dalvavio.mobilecontrol.server.commons.compliance;

import com.google.common.collect.Lists;
import com.dalvavio.mobilecontrol.server.commons.centralexport.ObjectIdNameDTO;
import com.dalvavio.mobilecontrol.server.commons.customer.Customer;
import com.dalvavio.mobilecontrol.server.commons.exception.ConcurrentModificationException;
import com.dalvavio.mobilecontrol.server.commons.exception.NonUniqueException;
import com.dalvavio.mobilecontrol.server.commons.exception.ObjectNotFoundException;
import com.dalvavio.mobilecontrol.server.commons.exception.PersistenceOperationException;
import com.dalvavio.mobilecontrol.server.commons.interceptors.DaoExceptionInterceptor;
import com.dalvavio.mobilecontrol.server.commons.interceptors.DebugMethodCallInterceptor;
import com.dalvavio.mobilecontrol.server.commons.interceptors.ObscureToLog;
import com.dalvavio.mobilecontrol.server.commons.jpa.AbstractDAO;
import com.dalvavio.mobilecontrol.server.commons.jpa.ProvidesUniquenessCheck;
import com.dalvavio.mobilecontrol.server.commons.managedobject.taskbundle.TaskBundle;

import java.util.Collections;
import java.util.List;
import java.util.Set;

import javax.annotation.Resource;
import javax.ejb.LocalBean;
import javax.ejb.SessionContext;
import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.interceptor.Interceptors;
import javax.persistence.NonUniqueResultException;
import javax.persistence.Query;
import javax.persistence.TypedQuery;

import org.apache.commons.collections4.CollectionUtils;

/**
 * The purpose of this class is to provide basic CRUD operations for 
 * {@link ComplianceCriteriaSet}.
 */
@Stateless
@LocalBean
@TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
@Interceptors( { DebugMethodCallInterceptor.class, DaoExceptionInterceptor.class })
@SuppressWarnings("PMD.ExcessiveClassLength")
public class ComplianceCriteriaSetDAO extends AbstractDAO<ComplianceCriteriaSet>
        implements ProvidesUniquenessCheck<ComplianceCriteriaSet> {

    private static final int VIOLATIONACTION_DELETE_BATCHSIZE = 50;

    static final String A_COMPLIANCE_CRITERIA_SET_WITH_NAME = "a compliance criteria set with name \"";

    @Resource
    private SessionContext sc;

    /**
     * @param criteriaSetId as PK
     * @param customerId to compare ownership
     * @param withActions if true the linked compliance actions will be fetched
     * @param collectionsToFetch optionally collections to fetch contained in linked object tree
     * @return compliance criteria set
     * @throws ObjectNotFoundException if the requested id is not found
     */
    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    public ComplianceCriteriaSet getByCriteriaSetIdAndCustomerId(final Long criteriaSetId, final Long customerId,
        final boolean withActions, final Object... collectionsToFetch)
            throws ObjectNotFoundException {

        // The owner check and any requested fetches run inside this new transaction, so lazy
        // collections touched below are loaded before it ends and the entity detaches.
        ComplianceCriteriaSet result = getByIdWithOwnerCheck(criteriaSetId, customerId, collectionsToFetch);
        // Touching each criteria's violation actions with size() forces the lazy load; callers
        // reading them after return would otherwise fail on a detached entity.
        if (withActions) {
            for (ComplianceCriteria complianceCriteria : result.getComplianceCriterias()) {
                complianceCriteria.getComplianceViolationActions().size();
            }
        }
        return result;
    }

    /**
     * Checks that no other compliance criteria set of the customer has the same name.
     */
    @Override
    @TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
    public void validateUniqueness(final ComplianceCriteriaSet css)
            throws NonUniqueException {
        final Customer customer = css.getCustomer();
        final List<ComplianceCriteriaSet> checkResult
          = getByCriteriaSetNameAndCustomerId(css.getName(), customer.getCustomerId());
        // A new set (no id yet) conflicts with any existing set of the same name for this
        // customer.
        if (css.getComplianceCriteriaSetId() == null && CollectionUtils.isNotEmpty(checkResult)) {
            // NonUniqueResultException is a JPA runtime exception, not the declared
            // NonUniqueException; the class interceptor decides how it reaches the caller.
            throw new NonUniqueResultException(
                    A_COMPLIANCE_CRITERIA_SET_WITH_NAME + css.getName()
                        + "\" already exists for this customer");
        }

        else if (css.getComplianceCriteriaSetId() != null) {
            // An existing set may match itself by name; only a hit with a different id counts as a
            // duplicate.
            for (final ComplianceCriteriaSet tmp : checkResult) {
                if (!tmp.getComplianceCriteriaSetId().equals(css.getComplianceCriteriaSetId())) {
                    throw new NonUniqueResultException(A_COMPLIANCE_CRITERIA_SET_WITH_NAME
                            + css.getName() + "\" already exists");
                }
            }
        }
    }

    /**
     * 
     * save compliance criteria set in db.
     * 
     * @throws PersistenceOperationException any back end exception occurred
     */
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public ComplianceCriteriaSet save(final ComplianceCriteriaSet css, @ObscureToLog final String modifier)
        throws PersistenceOperationException, NonUniqueException, ConcurrentModificationException, ObjectNotFoundException {

        final Customer customer = css.getCustomer();
        // Uniqueness is checked before anything is persisted, so a duplicate name leaves no
        // partial insert behind.
        validateUniqueness(css);

        if (css.getComplianceCriteriaSetId() == null) {
            css.setInsertedBy(modifier);
            // A customer without an id is persisted first so the set can reference it.
            if (customer.getCustomerId() == null) {
                em.persist(customer);
            }

            // The set is persisted with its criteria detached, then they are reattached and
            // persisted one by one; the set must exist before its children can reference it.
            Set<ComplianceCriteria> criterias = css.getComplianceCriterias();
            // The listener reads the criteria during pre-persist, and copies insertedBy and
            // insertDate onto the sets it finds.
            css.setComplianceCriterias(null);
            em.persist(css);
            css.setComplianceCriterias(criterias);
            // Throws NullPointerException if the set was given a null criteria collection.
            for (ComplianceCriteria complianceCriteria : css.getComplianceCriterias()) {
                Set<ComplianceViolationAction> actions = complianceCriteria.getComplianceViolationActions();
                // Same pattern one level down: the criteria is persisted before its violation
                // actions.
                complianceCriteria.setComplianceViolationActions(null);
                em.persist(complianceCriteria);
                complianceCriteria.setComplianceViolationActions(actions);

                // Violation actions may be null, so they are only persisted when present.
                if(complianceCriteria.getComplianceViolationActions() != null){
                    for(ComplianceViolationAction action : complianceCriteria.getComplianceViolationActions()){
                        em.persist(action);
                    }
                }
            }
        } else {
            // A set with an id is an update and goes through the shared merge path with modifier
            // bookkeeping and concurrent modification handling.
            return mergeWithUpdateInfoAndExceptionHandling(css, modifier);
        }
        return css;
    }

    /**
     * @param customerId
     * @return the list of Compliance criteria set
     */
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public List<ComplianceCriteriaSet> list(final Long customerId) throws PersistenceOperationException {

        final TypedQuery<ComplianceCriteriaSet> tq
                = em.createNamedQuery("ComplianceCriteriaSet.selectAll", ComplianceCriteriaSet.class);
        tq.setParameter("param1", customerId);
        return tq.getResultList();
    }

    /**
     * @param customerId
     * @param criteriaSetName
     * @return a list with the compliance criteria set that matches the search parameters. This list has zero entries.
     *         If the criteria set is found, the list has exactly one entry. If the List has more then 1 entry, the data
     *         set got corrupted!
     * @throws PersistenceOperationException
     */
    @TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
    public List<ComplianceCriteriaSet> getByCriteriaSetNameAndCustomerId(final String criteriaSetName,
            final Long customerId) throws PersistenceOperationException {

        final TypedQuery<ComplianceCriteriaSet> tq
                = em.createNamedQuery("ComplianceCriteriaSet.getByName", ComplianceCriteriaSet.class);
        tq.setParameter("param1", criteriaSetName);
        tq.setParameter("param2", customerId);
        return tq.getResultList();
    }

    /**
     * Lists the compliance criteria sets referencing the task bundle.
     * 
     * @param taskBundle
     * @return list of compliance criteria set which have a violation action that uses the taskbundle
     */
    public List<ComplianceCriteriaSet> listByReferencedTaskBundle(final TaskBundle taskBundle)
            throws PersistenceOperationException {

        // A task bundle that was never persisted cannot be referenced, so no query is run.
        if (taskBundle.getManagedObjectId() == null) {
            return Collections.emptyList();
        }
        final TypedQuery<ComplianceCriteriaSet> tqCompliance
        = em.createNamedQuery("ComplianceCriteriaSet.selectAllUsingByActionAndValue", ComplianceCriteriaSet.class);
        tqCompliance.setParameter("param1", ComplianceCriteriaAction.transfer_taskbundle);
        // The task bundle id is stored as a string action value, so it is compared as its decimal
        // text, e.g. 42 becomes "42".
        tqCompliance.setParameter("param2", String.valueOf(taskBundle.getManagedObjectId()));
        return tqCompliance.getResultList();
    }

    /**
     * Counts the compliance criteria sets referencing the task bundle.
     * 
     * @param taskBundle
     * @return number of compliance criteria set which have a violation action that uses the taskbundle
     */
    public Long countByReferencedTaskBundle(final TaskBundle taskBundle)
            throws PersistenceOperationException {

        // Unsaved task bundle: nothing can reference it, so zero without querying.
        if (taskBundle.getManagedObjectId() == null) {
            return 0L;
        }
        final TypedQuery<Long> tqCompliance
        = em.createNamedQuery("ComplianceCriteriaSet.countAllUsingByActionAndValue", Long.class);
        tqCompliance.setParameter("param1", ComplianceCriteriaAction.transfer_taskbundle);
        tqCompliance.setParameter("param2", String.valueOf(taskBundle.getManagedObjectId()));
        return tqCompliance.getSingleResult();
    }

    /**
     * 
     * save compliance criteria set in db.
     * 
     * @throws PersistenceOperationException any back end exception occurred
     */
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public Long saveAndGetId(final ComplianceCriteriaSet css, @ObscureToLog final String modifier) {

        save(css, modifier);
        // Flushing forces the insert so a generated id is assigned before it is returned.
        em.flush();
        return css.getComplianceCriteriaSetId();
    }

    @Override
    protected Class<ComplianceCriteriaSet> getType() {
        return ComplianceCriteriaSet.class;
    }

    /**
     * Gives back list of {@code ObjectIdNameDTO} by customer id.
     * 
     * @param customerId customer id
     * @return list of {@code ObjectIdNameDTO}
     */
    @SuppressWarnings("PMD.UnnecessaryLocalBeforeReturn") // it avoids pmd false positive
    public List<ObjectIdNameDTO> listIdNameByCustomerId(final Long customerId) {
        final TypedQuery<ObjectIdNameDTO> tq
                = em.createNamedQuery("ComplianceCriteriaSet.select_id_name_by_customer_id", ObjectIdNameDTO.class);
        tq.setParameter("param1", customerId);

        return tq.getResultList();
    }

    /**
     * Lists compliance criteria sets' names by customer id. Only criteria sets with an updateDate is
     * fetched.
     * 
     * @param customerId customer id
     * @return list of names
     */
    @SuppressWarnings("PMD.UnnecessaryLocalBeforeReturn") // it avoids pmd false positive
    public List<String> listNameByCustomerIdAndUpdateDateNotNull(final Long customerId) {
        final TypedQuery<String> tq
                = em.createNamedQuery("ComplianceCriteriaSet.select_name_by_customerid_and_updatedate_not_null",
                String.class);
        tq.setParameter("param1", customerId);

        return tq.getResultList();
    }

    /**
     * @param currentCustomerId  is the current customer id
     * @param compliancePolicyNames are the names we are searching for
     * @return list of names if compliancePolicyNames aren't empty
     */
    public List<String> listNameByCustomerAndComplianceCriteriaNames(final Long currentCustomerId,
            final List<String> compliancePolicyNames) {

        // An empty IN list is skipped, since many databases reject an empty IN clause; the result
        // is then simply empty.
        if (CollectionUtils.isEmpty(compliancePolicyNames)) {
            return Collections.emptyList();
        }
        final TypedQuery<String> tq
                = em.createNamedQuery("ComplianceCriteriaSet.select_name_by_customer_and_compliancecriteria_names",
                String.class);
        tq.setParameter("param1", currentCustomerId);
        tq.setParameter("param2", compliancePolicyNames);
        return tq.getResultList();
    }

    /**
     * @param name
     * @param customerId  is the customer id
     * @return compliantCriteriaSet
     */
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public ComplianceCriteriaSet getByNameAndCustomerIdWithCriterionsAndActions(
            final String name, final Long customerId) {

        final TypedQuery<ComplianceCriteriaSet> tq
                = em.createNamedQuery("ComplianceCriteriaSet.getByName", ComplianceCriteriaSet.class);
        tq.setParameter("param1", name);
        tq.setParameter("param2", customerId);
        // getSingleResult throws when no set or more than one set matches the name for this
        // customer.
        final ComplianceCriteriaSet ccs = tq.getSingleResult();
        // Both levels of lazy collections are loaded here, inside the transaction, so the returned
        // set is usable after detaching.
        ccs.getComplianceCriterias().size();
        for (final ComplianceCriteria criteria : ccs.getComplianceCriterias()) {
            criteria.getComplianceViolationActions().size();
        }
        return ccs;
    }

    /**
     * Deletes all compliance related data of that customer.
     * 
     * @param customerId
     */
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public void deleteByCustomerId(final Long customerId) {
        // Children are deleted before parents: violation actions, then criteria, then sets, so no
        // bulk delete leaves rows that still reference a removed row.
        deleteViolationActionByCustomerId(customerId);
        deleteCriteriaByCustomerId(customerId);
        deleteCriteriaSetByCustomerId(customerId);
    }


    /**
     * Deletes all compliance action related data of that customer in batches. Without a surrounding
     * transaction each batch runs in its own transaction.
     * 
     * @param customerId the customer
     */
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public void deleteViolationActionByCustomerId(final Long customerId) {

        // A plain this-call would bypass the container, so the REQUIRED attribute on the batch
        // method would not start a transaction.
        final ComplianceCriteriaSetDAO selfInvoke = sc.getBusinessObject(ComplianceCriteriaSetDAO.class);

        final TypedQuery<ComplianceViolationActionPK> q
                = em.createNamedQuery("ComplianceViolationAction.nq_select_by_customer_id", ComplianceViolationActionPK.class);
        q.setParameter("param1", customerId);

        List<ComplianceViolationActionPK> violationActionPks = q.getResultList();
        // With 50 per batch, 120 actions give batches of 50, 50 and 20; an empty result gives no
        // batches and no deletes.
        List<List<ComplianceViolationActionPK>> violationActionPkBatches = Lists.partition(violationActionPks, VIOLATIONACTION_DELETE_BATCHSIZE);
        //Call through the business object so the container applies the batch's transaction attribute
        for (List<ComplianceViolationActionPK> violationActionPkBatch : violationActionPkBatches) {
            selfInvoke.deleteViolationActionBatch(violationActionPkBatch);
        }
    }

    /**
     * Mass deletes compliance actions.
     * 
     * @param violationActionPks the actions to be deleted
     */
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public void deleteViolationActionBatch(final List<ComplianceViolationActionPK> violationActionPks) {
        // Empty batch returns early, avoiding a bulk delete with an empty IN list.
        if (CollectionUtils.isEmpty(violationActionPks)) {
            return;
        }
        Query q = em.createNamedQuery("ComplianceViolationAction.delete_by_ids");
        q.setParameter("param1", violationActionPks);
        q.executeUpdate();
    }

    /**
     * Deletes all criteria sets of a customer.
     * 
     * @param customerId the customer
     */
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public void deleteCriteriaSetByCustomerId(final Long customerId) {
        // Bulk JPQL updates bypass the persistence context, so managed instances already loaded in
        // this transaction may still show deleted rows.
        Query q = em.createNamedQuery("ComplianceCriteriaSet.delete_by_customer_id");
        q.setParameter("param1", customerId);
        q.executeUpdate();
    }

    /**
     * Deletes all criteria of a customer.
     * 
     * @param customerId the customer
     */
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public void deleteCriteriaByCustomerId(final Long customerId) {
        Query q = em.createNamedQuery("ComplianceCriteria.nq_delete_by_customer_id");
        q.setParameter("param1", customerId);
        q.executeUpdate();
    }

    @SuppressWarnings("PMD.OnlyOneReturn") // readability would suffer
    /**
     * Updates criteria
     * 
     * @param customerOwnerId the owning customer
     * @param assignedAppReputationId updates criteria with this current app group assignment
     * @param newAppReputationId sets this reputation 
     * @return number of updated records
     */
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public int updateCriteriaByCustomerIdAndAppGroupId(final Long customerOwnerId, final Long assignedAppReputationId, Long newAppReputationId) {
        Query q = em.createNamedQuery("ComplianceCriteria.update_by_customerid_and_appgroupid");
        q.setParameter("param1", customerOwnerId);
        q.setParameter("param2", assignedAppReputationId);
        q.setParameter("param3", newAppReputationId);
        return q.executeUpdate();
    }

    @SuppressWarnings("PMD.OnlyOneReturn") // readability would suffer
    /**
     * Updates the value of an action
     * 
     * @param customerOwnerId the owning customer
     * @param assignedTaskbundleId assigned taskBundle id, which will be changed
     * @param newTaskbundleId taskBundle to which the value will be changed
     * @return number of updated records
     */
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public int updateCriteriaActionByCustomerIdAndTaskbundleId(final Long customerOwnerId, final Long assignedTaskbundleId, Long newTaskbundleId) {
        Query q = em.createNamedQuery("ComplianceViolationAction.update_by_customerid_and_taskbundleid");
        q.setParameter("param1", customerOwnerId);
        // Task bundle ids are held as text in the action value, so both ids are converted with
        // String.valueOf; a null id becomes the text "null".
        q.setParameter("param2", String.valueOf(assignedTaskbundleId));
        q.setParameter("param3", String.valueOf(newTaskbundleId));
        return q.executeUpdate();
    }

    /**
     * @param customerOwnerId the owning customer
     * @param assignedAppGroupIds assigned app group ids
     * @return number of entries that are assigned to the specified app groups
     */
    public int countCriteriaByCustomerIdAndAppGroupId(final Long customerOwnerId, final Set<Long> assignedAppGroupIds) {
        // Empty id set returns zero without querying, avoiding an empty IN clause.
        if (CollectionUtils.isEmpty(assignedAppGroupIds)) {
            return 0;
        }
        TypedQuery<Long> tq = em.createNamedQuery("ComplianceCriteria.count_by_customerid_and_appgroupid", Long.class);
        tq.setParameter("param1", customerOwnerId);
        tq.setParameter("param2", assignedAppGroupIds);
        return tq.getSingleResult().intValue();
    }

    /**
     * @param customerOwnerId the owning customer
     * @param assignedTaskBundleIds assigned task bundle ids
     * @return number of entries that are assigned to the specified task bundle
     */
    public int countCriteriaActionByCustomerIdAndTaskbundleId(final Long customerOwnerId, final Set<String> assignedTaskBundleIds) {
        // Empty id set returns zero without querying, for the same empty IN reason.
        if (CollectionUtils.isEmpty(assignedTaskBundleIds)) {
            return 0;
        }
        final TypedQuery<Long> tq = em.createNamedQuery("ComplianceViolationAction.count_by_customerid_and_taskbundleid", Long.class);
        tq.setParameter("param1", customerOwnerId);
        tq.setParameter("param2", assignedTaskBundleIds);
        return tq.getSingleResult().intValue();
    }

    /**
     * Sets the session context.
     * 
     * @param sc the session context
     */
    public void setSc(final SessionContext sc) {
        // Allows the session context to be set without container injection, which the batched
        // delete relies on for self-invocation.
        this.sc = sc;
    }

}
