/*
 * Provides stateless persistence operations for SspGroupConfiguration and its child SspGroup and
 * SspEnrollmentConfiguration rows, scoped by customer id. Saving first rejects SspGroups whose
 * internal group, external DN or cloud group id already appears on another group of the customer;
 * a new configuration then gets the next priority, and deleting one moves every later priority
 * down by one so they stay dense. The generic delete is blocked in favour of
 * deleteSspGroupConfiguration. Bulk deletes by customer remove enrollment configurations and
 * groups before the configurations, and two lookups can force the customer properties to load
 * before returning.
 */
package com.dalvavio.mobilecontrol.server.commons.sspgroupconfig;

import com.dalvavio.mobilecontrol.server.commons.centralexport.ObjectIdNameDTO;
import com.dalvavio.mobilecontrol.server.commons.exception.ConcurrentModificationException;
import com.dalvavio.mobilecontrol.server.commons.exception.ObjectNotFoundException;
import com.dalvavio.mobilecontrol.server.commons.exception.PersistenceOperationException;
import com.dalvavio.mobilecontrol.server.commons.interceptors.DaoExceptionInterceptor;
import com.dalvavio.mobilecontrol.server.commons.interceptors.DebugMethodCallInterceptor;
import com.dalvavio.mobilecontrol.server.commons.interceptors.ModifierParamater;
import com.dalvavio.mobilecontrol.server.commons.interceptors.ObscureToLog;
import com.dalvavio.mobilecontrol.server.commons.jpa.AbstractDAO;
import com.dalvavio.mobilecontrol.server.commons.jpa.HasId;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;

import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.interceptor.Interceptors;
import javax.persistence.NoResultException;
import javax.persistence.Query;
import javax.persistence.TypedQuery;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * Methods run without a transaction unless they declare their own attribute, so
 * listIdAndNameByCustomerId and countSspEnrollmentConfigurationByCustomerIdAndTaskBundleId suspend
 * any transaction of the caller.
 */
@Stateless
@TransactionAttribute(value = TransactionAttributeType.NOT_SUPPORTED)
@Interceptors({DebugMethodCallInterceptor.class, DaoExceptionInterceptor.class})
public class SspGroupConfigurationDAO extends AbstractDAO<SspGroupConfiguration>
{
    /**
     * {@inheritDoc}
     */
    @TransactionAttribute(value = TransactionAttributeType.REQUIRED)
    @Override
    public SspGroupConfiguration persistOrMerge(SspGroupConfiguration entity, @ObscureToLog String modifier) throws PersistenceOperationException, ConcurrentModificationException, ObjectNotFoundException
    {
        // The check runs only when the entity carries groups, so a configuration without groups
        // skips the customer-wide query; a non-empty result aborts the save before anything is
        // written.
        if(CollectionUtils.isNotEmpty(entity.getSspGroups()))
        {
            List<String> duplicateGroups = checkForDuplicateSspGroups(entity);

            if(CollectionUtils.isNotEmpty(duplicateGroups))
            {
                throw new DuplicateSspGroupException(duplicateGroups);
            }
        }

        // a new configuration gets the next free priority
        if(entity.getId() == null)
        {
            // A new configuration takes the count of the customer's stored configurations as its
            // priority, e.g. three stored with priorities 0, 1 and 2 gives 3, which puts it first
            // in the descending lists; this needs the customer to be set and relies on priorities
            // running densely from 0, which deleteSspGroupConfiguration keeps.
            List<SspGroupConfiguration> currentConfigs = list(entity.getCustomer().getCustomerId());
            int priority = currentConfigs.size();
            entity.setPriority(priority);

            setInsertInfo(entity, modifier);

            em.persist(entity);
            return entity;
        }
        else
        {
            // A configuration with an id keeps the priority it was sent with and goes through the
            // inherited merge path.
            return mergeWithUpdateInfoAndExceptionHandling(entity, modifier);
        }
    }

    /**
     * Checks the SspGroups of the given configuration against all other SspGroups of the customer.
     *
     * @param entity SspGroupConfiguration to check
     * @return duplicate sspGroups as Strings
     */
    protected List<String> checkForDuplicateSspGroups(SspGroupConfiguration entity)
    {
        List<String> duplicateGroups = new ArrayList<>();

        // Loads every SspGroup of the customer, including the ones already stored on this
        // configuration, and compares each of the entity's groups with each of them.
        List<SspGroup> allSspGroups = listAllSspGroups(entity.getCustomer().getCustomerId());

        // run through entities SspGroups and check against all SspGroups of the customer
        for(SspGroup entitySspGroup : entity.getSspGroups())
        {
            for(SspGroup sspGroup : allSspGroups)
            {
                // A stored group is skipped only when its id equals the entity group's id; an
                // unsaved group has a null id, which equals never matches, so it is compared with
                // every stored group.
                if(sspGroup.getSspGroupId().equals(entitySspGroup.getSspGroupId()))
                {
                    // do not check against same SspGroup
                    continue;
                }

                checkDuplicateSspGroup(entitySspGroup, sspGroup, duplicateGroups);
            }
        }
        // Each match adds its own entry, so the same value can appear more than once, e.g. when
        // one group clashes with two stored groups.
        return duplicateGroups;
    }

    @TransactionAttribute(value = TransactionAttributeType.REQUIRED)
    public List<SspGroup> listAllSspGroups(Long customerId)
    {
        // The named query is defined on SspGroup and takes only the customerId parameter.
        TypedQuery<SspGroup> tq = em.createNamedQuery("SspGroup.NQ_LIST_ALL_BY_CUSTOMER_ID", SspGroup.class);
        tq.setParameter("customerId", customerId);
        List<SspGroup> allSspGroups = tq.getResultList();
        return allSspGroups;
    }

    @TransactionAttribute(value = TransactionAttributeType.REQUIRED)
    public void saveForCentralImport(SspGroupConfiguration entity, @ObscureToLog String modifier)
    {
        // Persists as given, without the duplicate check or priority assignment of persistOrMerge,
        // so the imported priority is kept.
        setInsertInfo(entity, modifier);
        em.persist(entity);
    }

    protected void checkDuplicateSspGroup(SspGroup sspGroup1, SspGroup sspGroup2, List<String> duplicateGroups)
    {
        // Internal groups match by their id but are reported by name; both groups must have one
        // for this test to apply.
        if(sspGroup1.getInternalUserGroup() != null && sspGroup2.getInternalUserGroup() != null
                && sspGroup1.getInternalUserGroup().getInternalUserGroupId().equals(sspGroup2.getInternalUserGroup().getInternalUserGroupId()))
        {
            duplicateGroups.add(sspGroup1.getInternalUserGroup().getName());
        }

        // External DNs match ignoring case, and a blank DN on the first group never matches, not
        // even another blank one.
        if(StringUtils.isNotBlank(sspGroup1.getExternalUserGroupDn())
                && sspGroup1.getExternalUserGroupDn().equalsIgnoreCase(sspGroup2.getExternalUserGroupDn()))
        {
            duplicateGroups.add(sspGroup1.getExternalUserGroupDn());
        }

        // Cloud group ids match case-sensitively; one pair of groups can add up to three entries
        // when all three tests match.
        if(StringUtils.isNotBlank(sspGroup1.getCloudUserGroupId())
                && sspGroup1.getCloudUserGroupId().equals(sspGroup2.getCloudUserGroupId()))
        {
            duplicateGroups.add(sspGroup1.getCloudUserGroupId());
        }
    }

    /**
     * Executes removal for SspGroupConfiguration. Moves all behind SspGroupConfigurations forward in priority.
     *
     * @param sspGroupConfig : SspGroupConfiguration to delete
     */
    @TransactionAttribute(value = TransactionAttributeType.REQUIRED)
    public void deleteSspGroupConfiguration(SspGroupConfiguration sspGroupConfig, @ModifierParamater @ObscureToLog String modifier)
    {
        // The entity is reloaded by id, so its stored priority drives the renumbering rather than
        // the one in the argument.
        SspGroupConfiguration entity = getById(sspGroupConfig.getId());
        // Every later configuration moves down one step, e.g. deleting priority 1 of 0 to 3 turns
        // 2 into 1 and 3 into 2; list joins this transaction and returns managed instances, so the
        // new priorities are written at commit without an explicit merge.
        for(SspGroupConfiguration otherConfig : list(entity.getCustomer().getCustomerId()))
        {
            if(otherConfig.getPriority() > entity.getPriority())
            {
                otherConfig.setPriority(otherConfig.getPriority() - 1);
            }
        }
        // Update info is merged before removal, and the cascade and orphan removal on both child
        // sets delete the configuration's groups and enrollment configurations with it.
        em.remove(setUpdateInfoAndMerge(entity, modifier));
    }

    /**
     * Deletes the SspEnrollmentConfigurations, SspGroups and SspGroupConfigurations of the given customer in a new
     * transaction
     *
     * @param customerId
     */
    @TransactionAttribute(value = TransactionAttributeType.REQUIRES_NEW)
    public void deleteAllByCustomerId(Long customerId)
    {
        // Bulk deletes do not apply the entity cascades, so the children go first, enrollment
        // configurations, then groups, then the configurations they point to; REQUIRES_NEW commits
        // this on its own, apart from any transaction of the caller.
        em.createNamedQuery("SspEnrollmentConfiguration.NQ_DELETE_BY_CUSTOMER_ID").setParameter("customerId", customerId).executeUpdate();
        em.createNamedQuery("SspGroup.NQ_DELETE_BY_CUSTOMER_ID").setParameter("customerId", customerId).executeUpdate();
        em.createNamedQuery(SspGroupConfiguration.NQ_DELETE_BY_CUSTOMER_ID).setParameter("customerId", customerId).executeUpdate();
    }

    /**
     * Deletes all the SspGroups of the given customer
     *
     * @param customerId
     */
    @TransactionAttribute(value = TransactionAttributeType.REQUIRED)
    public void deleteSspGroupsByCustomerId(Long customerId)
    {
        // As a bulk delete it bypasses the persistence context, so SspGroupConfiguration instances
        // already loaded still hold the removed groups in their sets.
        Query query = em.createNamedQuery("SspGroup.NQ_DELETE_BY_CUSTOMER_ID");
        query.setParameter("customerId", customerId);
        query.executeUpdate();
    }

    /**
     * Deletes all the SspEnrollmentConfigurations of the given customer
     *
     * @param customerId
     */
    @TransactionAttribute(value = TransactionAttributeType.REQUIRED)
    public void deleteSspEnrollmentConfigurationConfigurationsByCustomerId(Long customerId)
    {
        Query query = em.createNamedQuery("SspEnrollmentConfiguration.NQ_DELETE_BY_CUSTOMER_ID");
        query.setParameter("customerId", customerId);
        query.executeUpdate();
    }

    /**
     * Deletes all the SspGroupConfigurations of the given customer
     *
     * @param customerId
     */
    @TransactionAttribute(value = TransactionAttributeType.REQUIRED)
    public void deleteByCustomerId(Long customerId)
    {
        // This bulk delete does not reach the child rows, so groups and enrollment configurations
        // are removed first with the two methods above, in the order deleteAllByCustomerId uses.
        Query query = em.createNamedQuery(SspGroupConfiguration.NQ_DELETE_BY_CUSTOMER_ID);
        query.setParameter("customerId", customerId);
        query.executeUpdate();
    }

    /**
     * merges multiple SspGroupsConfigurations
     *
     * @param sspGroupConfigurations
     */
    @TransactionAttribute(value = TransactionAttributeType.REQUIRED)
    public void merge(Collection<SspGroupConfiguration> sspGroupConfigurations, @ObscureToLog String modifier)
    {
        // Each configuration is merged separately with the same modifier; priorities are taken as
        // given and are not renumbered here.
        for(SspGroupConfiguration config : sspGroupConfigurations)
        {
            setUpdateInfoAndMerge(config, modifier);
        }
    }

    /**
     * delete method is unsupported for SspGroupConfiguration
     */
    @Override
    public void delete(HasId entityWithId, @ModifierParamater @ObscureToLog String modifier)
    {
        // Always throws, so removal goes through deleteSspGroupConfiguration, which also moves the
        // later priorities down.
        throw new UnsupportedOperationException("delete method for SspGroupConfiguration entities is unsupported, use deleteSspGroupConfiguration instead");
    }

    // Returns the customer's configurations highest priority first; with SUPPORTS it joins a
    // caller's transaction and then returns managed instances, which deleteSspGroupConfiguration
    // depends on.
    @TransactionAttribute(value = TransactionAttributeType.SUPPORTS)
    public List<SspGroupConfiguration> list(Long customerId)
    {
        TypedQuery<SspGroupConfiguration> tq = em.createNamedQuery(SspGroupConfiguration.NQ_LIST_ALL_FOR_CUSTOMER, SspGroupConfiguration.class);
        tq.setParameter("customerId", customerId);
        return tq.getResultList();
    }

    @TransactionAttribute(value = TransactionAttributeType.SUPPORTS)
    public List<SspGroupConfiguration> listSupportingTransaction(Long customerId)
    {
        TypedQuery<SspGroupConfiguration> tq = em.createNamedQuery(SspGroupConfiguration.NQ_LIST_ALL_FOR_CUSTOMER, SspGroupConfiguration.class);
        tq.setParameter("customerId", customerId);
        return tq.getResultList();
    }

    /**
     * Lists id and name of all the entities of the given customer, owner is not checked
     *
     * @param customerId
     */
    public List<ObjectIdNameDTO> listIdAndNameByCustomerId(Long customerId)
    {
        // The query builds ObjectIdNameDTO objects from id and name in its select, so no entities
        // are loaded, and it runs without a transaction under the class default.
        TypedQuery<ObjectIdNameDTO> tq = em.createNamedQuery(SspGroupConfiguration.NQ_LIST_ID_AND_NAME_BY_CUSTOMER_ID, ObjectIdNameDTO.class);
        tq.setParameter("customerId", customerId);
        return tq.getResultList();
    }

    @Override
    protected Class<SspGroupConfiguration> getType()
    {
        return SspGroupConfiguration.class;
    }

    /**
     * load sspEnrollmentConfiguration.
     *
     * @param sspEnrollmentConfigurationId
     * @param customerId
     * @return sspEnrollmentConfiguration
     */
    @TransactionAttribute(value = TransactionAttributeType.REQUIRED)
    public SspEnrollmentConfiguration getSspEnrollmentConfigurationById(long sspEnrollmentConfigurationId, long customerId, boolean withCustomerProperties)
    {
        // load sspEnrollmentConfiguration
        SspEnrollmentConfiguration sspEnrollmentConfiguration = em.find(SspEnrollmentConfiguration.class, sspEnrollmentConfigurationId);
        if(sspEnrollmentConfiguration == null)
        {
            // A missing row and a row of another customer both raise NoResultException, so the
            // caller cannot tell the two apart.
            throw new NoResultException("sspEnrollmentConfiguration could not be not found");
        }

        // check customer to check permissions
        if(!sspEnrollmentConfiguration.getSspGroupConfiguration().getCustomer().getCustomerId().equals(customerId))
        {
            // The primitive customerId is boxed to Long for equals, so the ids are compared by
            // value.
            throw new NoResultException("customer integrity check failed, wrong customer");
        }

        // Load customer properties on demand
        if(withCustomerProperties)
        {
            // initialize customer properties
            sspEnrollmentConfiguration.getSspGroupConfiguration().getCustomer().getCustomerProperties().size();
        }

        // When withCustomerProperties was true, the size call above loaded the properties while
        // the transaction was open, so they can be read after return.
        return sspEnrollmentConfiguration;
    }

    @TransactionAttribute(value = TransactionAttributeType.REQUIRED)
    public SspGroupConfiguration getByIdWithOwnerCheckAndCustomerProperties(Long sspGroupConfigurationId, Long customerId, Object... collectionsToFetch)
    {
        final SspGroupConfiguration groupConfig = super.getByIdWithOwnerCheck(sspGroupConfigurationId, customerId, collectionsToFetch);

        // Calling size forces the customer properties to load inside the transaction; the
        // inherited getByIdWithOwnerCheck has already done the owner check.
        groupConfig.getCustomer().getCustomerProperties().size();

        return groupConfig;
    }

    /**
     * updates the SspEnrollmentConfigurations with the assignedTaskBundleId of a customer to the newTaskbundleId
     *
     * @param customerOwnerId
     * @param assignedTaskBundleId
     * @param newTaskbundleId
     * @return number of updated entities
     */
    @TransactionAttribute(value = TransactionAttributeType.REQUIRED)
    public int updateSspEnrollmentConfigurationByCustomerIdAndTaskBundleId(Long customerOwnerId, Long assignedTaskBundleId, Long newTaskbundleId)
    {
        // The named query takes the customer id, the current task bundle id and the new one as
        // param1 to param3, and the return value is the number of rows it changed.
        Query q = em.createNamedQuery("SspEnrollmentConfiguration.UPDATE_BY_CUSTOMERID_AND_TASKBUNDLEID");
        q.setParameter("param1", customerOwnerId);
        q.setParameter("param2", assignedTaskBundleId);
        q.setParameter("param3", newTaskbundleId);
        return q.executeUpdate();
    }

    /**
     * Counts the number of SspEnrollmentConfigurations with the given assignedTaskBundleIds, in the given customerOwners
     * data partition
     *
     * @param customerOwnerId
     * @param assignedTaskBundleIds
     * @return number of matching SspEnrollmentConfigurations
     */
    public int countSspEnrollmentConfigurationByCustomerIdAndTaskBundleId(Long customerOwnerId, Set<Long> assignedTaskBundleIds)
    {
        if(CollectionUtils.isEmpty(assignedTaskBundleIds))
        {
            // A null or empty id set returns 0 without running the query, so no empty IN list is
            // ever sent.
            return 0;
        }

        TypedQuery<Long> q = em.createNamedQuery("SspEnrollmentConfiguration.COUNT_BY_CUSTOMERID_AND_TASKBUNDLEID", Long.class);
        q.setParameter("param1", customerOwnerId);
        q.setParameter("param2", assignedTaskBundleIds);

        // The count comes back as a Long and is narrowed to int.
        return q.getSingleResult().intValue();
    }
}
