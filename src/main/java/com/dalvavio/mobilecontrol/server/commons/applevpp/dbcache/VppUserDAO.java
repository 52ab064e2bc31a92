package com.dalvavio.mobilecontrol.server.commons.applevpp.dbcache;

import com.dalvavio.mobilecontrol.server.commons.applevpp.AppleVppUser;
import com.dalvavio.mobilecontrol.server.commons.applevpp.json.entities.VppUserJson;
import com.dalvavio.mobilecontrol.server.commons.exception.ConcurrentModificationException;
import com.dalvavio.mobilecontrol.server.commons.exception.PersistenceOperationException;
import com.dalvavio.mobilecontrol.server.commons.interceptors.DaoExceptionInterceptor;
import com.dalvavio.mobilecontrol.server.commons.interceptors.DebugMethodCallInterceptor;
import com.dalvavio.mobilecontrol.server.commons.jpa.AbstractDAO;

import java.util.Date;
import java.util.List;

import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.interceptor.Interceptors;
import javax.persistence.TypedQuery;

/**
 * <p>
 * Apple VPP user implementation for EJB database access
 * </p>
 *
 * <p>
 * This class is intended to be a {@link javax.ejb.Stateless stateless EJB}. It
 * implements DB access operations for managing Apple VPP users.
 * </p>
 *
 */

@Stateless
@TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
@Interceptors({DebugMethodCallInterceptor.class, DaoExceptionInterceptor.class})
public class VppUserDAO extends AbstractDAO<VppUser> {

    // Recorded as both inserter and updater on every row written by merge, so cached rows can be
    // told apart from rows written elsewhere.
    private static final String UPDATER_NAME = "appleVppWebService";

    /**
     * Find an Apple VPP user by id
     *
     * @param id identifier of VPP user
     * @return {@link VppUser} user
     * @throws PersistenceOperationException
     */
    public VppUser find(final VppUserPK id) throws PersistenceOperationException {
        // Returns null when no row has this composite key; the lookup needs both the client user
        // id and the token hash.
        return em.find(VppUser.class, id);
    }

    /**
     * merge Apple VPP users to local database cache.
     *
     * @param users   list of VPP users
     * @param sTokenHash  DB identifier for S-Token used to fetch the license information
     * @throws PersistenceOperationException
     */
    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    public void merge(final List<VppUserJson> users, final String sTokenHash) throws PersistenceOperationException,
            ConcurrentModificationException {

        // Each user is written as a delete of any existing row followed by a fresh merge, so
        // fields absent from the JSON never survive from the old row. An empty list writes
        // nothing.
        for (final VppUserJson user : users) {
            final VppUser toBeMerged = VppUser.fromJson(user, sTokenHash);

            // The key comes from the JSON user plus the given token hash, so the same client user
            // id under another token is a separate row and is left alone.
            final VppUser toBeRemoved = em.find(VppUser.class, toBeMerged.getId());
            if (toBeRemoved != null) {
                em.remove(toBeRemoved);
            }

            // Insert date is reset on every merge, because the old row is removed first; it
            // records the last refresh, not the first insert.
            toBeMerged.setInsertedBy(UPDATER_NAME);
            toBeMerged.setUpdatedBy(UPDATER_NAME);
            toBeMerged.setInsertDate(new Date());

            em.merge(toBeMerged);
        }

    }

    // Unlike the class default of NOT_SUPPORTED, this joins a caller's transaction or starts one,
    // since a bulk delete needs an active transaction.
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public void deleteBySTokenHash(String sTokenHash){
        // Removes every cached user for one token hash in one statement; rows for other tokens are
        // kept.
        em.createNamedQuery("VppUser.delete_by_stoken_hash")
                .setParameter("sTokenHash", sTokenHash)
                .executeUpdate();
    }

    @Override
    protected Class<VppUser> getType() {
        return VppUser.class;
    }

    // The count is matched on the client user id string only, so devices are counted whatever
    // token the user was cached under.
    public long countDevicesForVppUser(AppleVppUser appleVppUser) {
        TypedQuery<Long> tq = em.createNamedQuery("AppleVppUser.count_devices_by_applevppuser_id", Long.class);
        tq.setParameter("param1", appleVppUser.getClientUserIdStr());
        // A count query yields exactly one row, so getSingleResult does not throw for a user with
        // no devices; it returns zero.
        return tq.getSingleResult();
    }
}
