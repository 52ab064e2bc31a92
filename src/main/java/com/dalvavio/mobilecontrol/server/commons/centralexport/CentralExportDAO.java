/*
 * Reads, counts, saves and deletes CentralExport rows through named JPA queries and the inherited
 * AbstractDAO operations, with the two class-level interceptors wrapped around every call. The
 * bean's default is to run with no transaction, so each method that needs one opts in. Query and
 * count methods join the caller's transaction, while the OwnTx methods and saveFinal always start
 * their own, so their writes commit on their own. Methods build on one another: getByCustomerId
 * wraps listByCustomerId, isExportStarted wraps getByCustomerId, and the migration counters pass a
 * state list to countByStates.
 */
package com.dalvavio.mobilecontrol.server.commons.centralexport;

import com.dalvavio.mobilecontrol.server.commons.exception.ConcurrentModificationException;
import com.dalvavio.mobilecontrol.server.commons.exception.ObjectNotFoundException;
import com.dalvavio.mobilecontrol.server.commons.exception.PersistenceOperationException;
import com.dalvavio.mobilecontrol.server.commons.interceptors.DaoExceptionInterceptor;
import com.dalvavio.mobilecontrol.server.commons.interceptors.DebugMethodCallInterceptor;
import com.dalvavio.mobilecontrol.server.commons.interceptors.ModifierParamater;
import com.dalvavio.mobilecontrol.server.commons.interceptors.ObscureToLog;
import com.dalvavio.mobilecontrol.server.commons.jpa.AbstractDAO;
import com.dalvavio.mobilecontrol.server.commons.jpa.HasId;

import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Optional;

import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.interceptor.Interceptors;
import javax.persistence.Query;
import javax.persistence.TypedQuery;

import org.apache.commons.collections4.CollectionUtils;

/**
 * Common DAO layer for all operations, implemented for CentralExport entity
 */
@Stateless
@TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
@Interceptors( { DebugMethodCallInterceptor.class, DaoExceptionInterceptor.class })
public class CentralExportDAO extends AbstractDAO<CentralExport>
{
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public List<CentralExport> listByCustomerId(Long customerId)
    {
        // This returns every row for the customer, but getByCustomerId keeps only the first of
        // them.
        TypedQuery<CentralExport> tq = em.createNamedQuery("CentralExport.select_by_customer_id", CentralExport.class);
        tq.setParameter("param1", customerId);
        return tq.getResultList();
    }

    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public List<CentralExport> listByStates(List<CentralExportProgressState> states)
    {
        // A null or empty state list returns an empty list without a database call, so the named
        // query is only run with at least one state.
        if (CollectionUtils.isEmpty(states)) {
            return Collections.emptyList();
        } else {
            TypedQuery<CentralExport> tq = em.createNamedQuery("CentralExport.select_by_states", CentralExport.class);
            tq.setParameter("param1", states);
            return tq.getResultList();
        }
    }

    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public Long countMigratingCustomers()
    {
        // Counts the rows whose state is in the active-migration set. If that set is empty,
        // countByStates returns 0.
        return countByStates(CentralExportProgressState.getStatesForActiveMigration());
    }

    // This has no attribute, so under the class default it runs without a transaction. It is true
    // once at least one row is in an active-migration state.
    public boolean isAnyCustomerInActiveMigration()
    {
        return countByStates(CentralExportProgressState.getStatesForActiveMigration()) > 0L;
    }

    public Long countByStates(List<CentralExportProgressState> states)
    {
        // A null or empty list gives 0 straight away instead of running the count with no states.
        if (CollectionUtils.isEmpty(states)) {
            return 0L;
        } else {
            TypedQuery<Long> tq = em.createNamedQuery("CentralExport.count_all_customers_by_status", Long.class);
            tq.setParameter("param1", states);

            return tq.getSingleResult();
        }
    }

    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public Long countMigrationFinishedCustomers()
    {
        TypedQuery<Long> tq = em.createNamedQuery("CentralExport.count_all_customers_by_status", Long.class);
        // Reuses the count query that countByStates runs, but binds a single state instead of a
        // list.
        tq.setParameter("param1", CentralExportProgressState.FINISHED);
        return tq.getSingleResult();
    }

    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public Long countMigrationFailedCustomers()
    {
        TypedQuery<Long> tq = em.createNamedQuery("CentralExport.count_all_customers_by_status", Long.class);
        tq.setParameter("param1", CentralExportProgressState.FAILED);
        return tq.getSingleResult();
    }

    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public Optional<CentralExport> getByCustomerId(Long customerId)
    {
        // The call goes directly to this object, so the container does not apply
        // listByCustomerId's own attribute, and the query runs in this method's transaction.
        List<CentralExport> centralExports = listByCustomerId(customerId);
        if (CollectionUtils.isNotEmpty(centralExports)) {
            return Optional.of(centralExports.get(0));
        } else {
            return Optional.empty();
        }
    }

    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public Long countStuckCustomer()
    {
        TypedQuery<Long> tq = em.createNamedQuery("CentralExport.count_all_stuck_customers", Long.class);
        return tq.getSingleResult();
    }

    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public Long countAllDevicesBeforeMigration()
    {
        TypedQuery<Long> tq = em.createNamedQuery("CentralExport.count_all_devices_before_migration", Long.class);
        return tq.getSingleResult();
    }

    public boolean isExportStarted(Long customerId)
    {
        // An export counts as started once any row exists for the customer, whatever its progress
        // state is.
        return getByCustomerId(customerId).isPresent();
    }

    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    public CentralExport getByIdOwnTx(Object entityId)
    {
        // REQUIRES_NEW suspends the caller's transaction, so this read runs apart from what that
        // transaction has already loaded.
        return super.getById(entityId);
    }

    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    public void deleteOwnTx(final HasId entityWithId,
                            final @ModifierParamater @ObscureToLog String modifier) {
        // The delete commits when this method returns, even if the caller's transaction later
        // rolls back.
        super.delete(entityWithId, modifier);
    }

    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    public CentralExport persistOrMergeOwnTx(CentralExport entity, final @ObscureToLog String modifier) throws PersistenceOperationException, ConcurrentModificationException, ObjectNotFoundException {
        // The write commits on its own, so the progress it stores stays even if the caller fails
        // afterwards.
        return super.persistOrMerge(entity, modifier);
    }

    // Stores the finished export container on the freshly loaded row and marks it FINISHED; the
    // passed instance may be stale because the progress updates were written in own transactions.
    // It runs in one of its own too: the caller's transaction read the row before those updates and,
    // under repeatable read, would reload that older version.
    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    public CentralExport saveFinal(CentralExport entity, String exportData) throws PersistenceOperationException, ConcurrentModificationException, ObjectNotFoundException {
        // getById and persistOrMerge are called on this object, so both share this method's new
        // transaction instead of each opening their own.
        CentralExport reloaded = getById(entity.getId());
        reloaded.setExportData(exportData);
        reloaded.setFinishedAt(new Date());
        reloaded.setProgressState(CentralExportProgressState.FINISHED);
        // The fixed modifier "system" is what the inherited persistOrMerge receives for this final
        // write.
        return persistOrMerge(reloaded, "system");
    }

    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public void deleteByCustomerId(Long customerId)
    {
        Query q = em.createNamedQuery("CentralExport.delete_by_customer_id");
        q.setParameter("param1", customerId);
        // This bulk delete runs straight in the database. CentralExport instances already loaded
        // in the persistence context are not updated or detached by it.
        q.executeUpdate();
    }

    @Override
    protected Class<CentralExport> getType()
    {
        // Tells AbstractDAO which entity class its generic operations such as getById and delete
        // work on.
        return CentralExport.class;
    }
}
