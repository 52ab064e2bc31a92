package com.dalvavio.mobilecontrol.server.commons.user.internal;

import com.dalvavio.mobilecontrol.server.commons.exception.ConcurrentModificationException;
import com.dalvavio.mobilecontrol.server.commons.exception.NameNotValidException;
import com.dalvavio.mobilecontrol.server.commons.exception.NonUniqueException;
import com.dalvavio.mobilecontrol.server.commons.exception.ObjectNotFoundException;
import com.dalvavio.mobilecontrol.server.commons.exception.PersistenceOperationException;
import com.dalvavio.mobilecontrol.server.commons.interceptors.DaoExceptionInterceptor;
import com.dalvavio.mobilecontrol.server.commons.interceptors.DebugMethodCallInterceptor;
import com.dalvavio.mobilecontrol.server.commons.interceptors.ModifierParamater;
import com.dalvavio.mobilecontrol.server.commons.interceptors.ObscureToLog;
import com.dalvavio.mobilecontrol.server.commons.jpa.AbstractDAO;
import com.dalvavio.mobilecontrol.server.commons.jpa.HasId;
import com.dalvavio.mobilecontrol.server.commons.sspgroupconfig.SspGroup;
import com.dalvavio.mobilecontrol.server.commons.sspgroupconfig.SspGroupConfiguration;
import com.dalvavio.mobilecontrol.server.commons.sspgroupconfig.SspGroupConfigurationDAO;

import java.util.List;

import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.inject.Inject;
import javax.interceptor.Interceptors;
import javax.persistence.NonUniqueResultException;
import javax.persistence.Query;
import javax.persistence.TypedQuery;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * Methods run without a transaction by default; each writing method declares its own transaction
 * attribute.
 */
@Stateless
@TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
@Interceptors({DebugMethodCallInterceptor.class, DaoExceptionInterceptor.class})
public class InternalUserGroupDAO extends AbstractDAO<InternalUserGroup> {

    // Needed to cleanup SSP group configuration when a user group gets deleted that is referenced in SSP group configs.
    @Inject
    protected SspGroupConfigurationDAO sspGroupConfigurationDAO;

    /**
     * Persists an {@link InternalUserGroup}. Throws {@link NonUniqueResultException} if a new {@link InternalUserGroup}
     * with the same name already exists for the customer, or {@link NonUniqueException} if an existing one is renamed
     * to a name already in use.
     *
     * @param sspGroup the {@link InternalUserGroup} to persist
     * @param modifier the administrator that inserts or updates the {@link InternalUserGroup}
     * @throws NameNotValidException          if a group is to be created named "*", because "*" is not allowed as a name
     *
     */
    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    public void save(InternalUserGroup sspGroup, @ObscureToLog String modifier)
            throws NameNotValidException {

        // "*" is rejected as a name; the null ID in the message is allowed for new groups.
        if (StringUtils.equals("*", sspGroup.getName())) {
            throw new NameNotValidException("Invalid name for SSP group ID: " + sspGroup.getInternalUserGroupId());
        }

        // The lookup needs a non-null customer, because the query reads
        // getCustomer().getCustomerId().
        final List<InternalUserGroup> checkResult = loadInternalUserGroupByNameAndCustomer(sspGroup);

        if (sspGroup.getInternalUserGroupId() == null) {

            if(CollectionUtils.isNotEmpty(checkResult)) {
                // A new group clashing with an existing name throws NonUniqueResultException,
                // while a rename clash below throws NonUniqueException.
                throw new NonUniqueResultException("a sspGroup with name \"" + sspGroup.getName() + "\" already exists for this customer");
            }

            setInsertInfo(sspGroup, modifier);

            em.persist(sspGroup);
        } else {
            // Renaming succeeds only when every match carries this group's own ID, so saving an
            // unchanged name does not count as a clash.
            for(InternalUserGroup internalUserGroupToCompare : checkResult) {
                if(!internalUserGroupToCompare.getInternalUserGroupId().equals(sspGroup.getInternalUserGroupId())) {
                    throw new NonUniqueException("a sspGroup with name \"" + sspGroup.getName() + "\" already exists");
                }
            }
            mergeWithUpdateInfoAndExceptionHandling(sspGroup, modifier);
        }
    }

    // Returns the first group with the same name and customer, or persists the given one. Only
    // insertedBy is set on a new group, unlike in save.
    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    public InternalUserGroup getOrCreateSSPGroupByName(InternalUserGroup sspGroup, @ObscureToLog String modifier)
            throws PersistenceOperationException {
        List<InternalUserGroup> checkResult = loadInternalUserGroupByNameAndCustomer(sspGroup);
        if (!checkResult.isEmpty()) {
            return checkResult.get(0);
        } else {
            sspGroup.setInsertedBy(modifier);
            em.persist(sspGroup);
            return sspGroup;
        }
    }

    /**
     * List the ssp group associated with the given customerId.
     *
     * @param customerId of the InternalUserGroup.
     * @return List of InternalUserGroup. It is not null.
     * @throws PersistenceOperationException throws if the operation cannot be performed
     */
    public List<InternalUserGroup> list(Long customerId) throws PersistenceOperationException {
        TypedQuery<InternalUserGroup> tq = em.createNamedQuery(InternalUserGroup.NQ_SELECT_ALL, InternalUserGroup.class);
        tq.setParameter("param1", customerId);
        return tq.getResultList();
    }

    /**
     * Deletes a user group. If the user group is referenced within SSP group configs the reference gets removed,
     * and if this was the last reference of an SSP group config, that SSP group config is deleted.
     *
     * @param entityWithId object to be deleted
     * @throws PersistenceOperationException  on a persistence failure
     * @throws ConcurrentModificationException if the entity has been modified and not refreshed before this operation
     * @throws ObjectNotFoundException        if there is no such object
     */
    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public void delete(HasId entityWithId, @ModifierParamater @ObscureToLog String modifier)
            throws PersistenceOperationException, ConcurrentModificationException, ObjectNotFoundException {
        // The entity is reloaded so that its SspGroup link reflects the stored state rather than
        // the caller's copy.
        InternalUserGroup entity = getById(entityWithId.getId());
        SspGroup sspGroup = entity.getSspGroup();
        if(sspGroup != null) {
            // The back-reference is cleared before removal so the group row can be deleted without
            // a dangling SspGroup link.
            sspGroup.setInternalUserGroup(null);
            em.remove(sspGroup);
            SspGroupConfiguration sspGroupConfiguration = sspGroup.getSspGroupConfiguration();
            sspGroupConfiguration.getSspGroups().remove(sspGroup);
            // The count is kept in step with the remaining groups; the configuration is deleted
            // when none remain.
            sspGroupConfiguration.setNumberOfUserGroups(sspGroupConfiguration.getSspGroups().size());
            if(sspGroupConfiguration.getSspGroups().isEmpty()) {
                sspGroupConfigurationDAO.deleteSspGroupConfiguration(sspGroupConfiguration, modifier);
            }
        }
        // Update info is merged first so the entity is managed and carries the modifier before
        // em.remove.
        em.remove(setUpdateInfoAndMerge(entity, modifier));
    }

    /**
     * Returns a list of InternalUserGroups that are assigned to a given customer id, but are currently not associated
     * to any ssp group configuration.
     *
     * @param customerId The customer id.
     * @return List of InternalUserGroups that are assigned to the given customer id and are currently not associated
     * to any ssp group configuration. The list is empty if no such ssp groups are available
     */
    @TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
    public List<InternalUserGroup> listInternalUserGroupsWithoutSspGroupConfigReferences(Long customerId) {
        TypedQuery<InternalUserGroup> tq = em.createNamedQuery(InternalUserGroup.NQ_LIST_ALL_BY_CUSTOMER_NOT_REFERENCED_IN_CONFIGS, InternalUserGroup.class);
        tq.setParameter("param1", customerId);
        return tq.getResultList();
    }

    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public void deleteByCustomerId(Long customerId) {
        // A bulk JPQL delete bypasses the entity lifecycle and cascades. Membership rows in
        // internaluser_grouprel need removing first, which is what
        // InternalUserGroupRel.NQ_DELETE_BY_CUSTOMER_ID does.
        Query intUserGrpQuery = em.createNamedQuery(InternalUserGroup.NQ_DELETE_BY_CUSTOMER_ID);
        intUserGrpQuery.setParameter("customerId", customerId);
        intUserGrpQuery.executeUpdate();
    }

    @TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
    public  List<InternalUserGroup> loadInternalUserGroupByNameAndCustomer(InternalUserGroup sspGroup) throws PersistenceOperationException {
        TypedQuery<InternalUserGroup> tq = em.createNamedQuery(InternalUserGroup.NQ_SELECT_BY_NAME, InternalUserGroup.class);
        tq.setParameter("param1", sspGroup.getName());
        tq.setParameter("param2", sspGroup.getCustomer().getCustomerId());
        return tq.getResultList();
    }

    @Override
    protected Class<InternalUserGroup> getType() {
        return InternalUserGroup.class;
    }
}
