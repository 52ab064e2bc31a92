package com.dalvavio.mobilecontrol.server.commons.applevpp.applevppuser;

import com.dalvavio.mobilecontrol.server.commons.applevpp.AppleVppUser;
import com.dalvavio.mobilecontrol.server.commons.exception.ConcurrentModificationException;
import com.dalvavio.mobilecontrol.server.commons.exception.NonUniqueException;
import com.dalvavio.mobilecontrol.server.commons.exception.ObjectNotFoundException;
import com.dalvavio.mobilecontrol.server.commons.exception.PersistenceOperationException;
import com.dalvavio.mobilecontrol.server.commons.interceptors.DaoExceptionInterceptor;
import com.dalvavio.mobilecontrol.server.commons.interceptors.DebugMethodCallInterceptor;
import com.dalvavio.mobilecontrol.server.commons.interceptors.ObscureToLog;
import com.dalvavio.mobilecontrol.server.commons.jpa.AbstractDAO;
import com.dalvavio.mobilecontrol.server.commons.user.User;
import com.dalvavio.mobilecontrol.server.commons.user.cloud.CloudUser;
import com.dalvavio.mobilecontrol.server.commons.user.cloud.CloudUserDAO;
import com.dalvavio.mobilecontrol.server.commons.user.external.ExternalUser;
import com.dalvavio.mobilecontrol.server.commons.user.external.ExternalUserDAO;

import java.util.List;

import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.inject.Inject;
import javax.interceptor.Interceptors;
import javax.persistence.TypedQuery;

/**
 * DAO for Apple VPP users. Methods run without a transaction unless annotated otherwise, so plain
 * reads see no caller transaction and the delete and save methods declare their own.
 */
@Stateless
@TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
@Interceptors({ DebugMethodCallInterceptor.class, DaoExceptionInterceptor.class })
public class AppleVppUserDAO extends AbstractDAO<AppleVppUser> {

    @Inject
    private ExternalUserDAO externalUserDAO;

    @Inject
    private CloudUserDAO cloudUserDAO;

    /**
     * This method returns the Apple VPP user for the given client user ID or
     * <code>null</code> if no entity was found.
     *
     * @param clientUserIdStr   The name of the Apple VPP client user.
     * @param customerId        id of the customer
     * @return The Apple VPP user if found or <code>null</code>.
     * @throws PersistenceOperationException if an error occurs while retrieving
     *                                       the entity.
     */
    public AppleVppUser findByClientUserIdStr(String clientUserIdStr, Long customerId)
            throws PersistenceOperationException {
        if (clientUserIdStr != null) {
            // The entity is keyed by the client user ID string, so em.find gives at most one row;
            // the customer check then hides a row that belongs to another customer, which yields
            // null as if nothing existed.
            AppleVppUser appleVppUser = em.find(AppleVppUser.class,
                    clientUserIdStr);
            // Assumes every stored Apple VPP user has a customer; a missing customer would throw
            // here rather than return null.
            if (appleVppUser != null
                    && appleVppUser.getCustomer().getCustomerId()
                    .equals(customerId)) {
                return appleVppUser;
            }
        }
        return null;
    }

    /**
     * This method returns the Apple VPP user for the given user id
     *
     * @param userid     The id of the user.
     * @param customerId The id of the customer.
     * @return The Apple VPP user.
     * @throws PersistenceOperationException if an error occurs while retrieving
     *                                       the entity.
     * @throws ObjectNotFoundException       if no appleVppUser for the given userId and
     *                                       customerId is found.
     * @throws NonUniqueException            throws if more than one object with specified properties
     *                                       was found.
     */
    public AppleVppUser findByUserIdAndCustomerId(Long userid, Long customerId)
            throws PersistenceOperationException, ObjectNotFoundException,
            NonUniqueException {
        TypedQuery<AppleVppUser> tq = em.createNamedQuery(
                "AppleVppUser.getByUserIdAndCustomerId", AppleVppUser.class);
        tq.setParameter("param1", userid);
        tq.setParameter("param2", customerId);

        // getByTypedQuery turns zero results into ObjectNotFoundException and several into
        // NonUniqueException, as the method's contract states.
        return getByTypedQuery(tq);
    }

    /**
     * This method causes the given Apple VPP user to be deleted and also the
     * client user if it is not used for any Apple device anymore (if customer is
     * in external, cloud or azure user management mode and the corresponding boolean
     * parameter is given)
     *
     * @param appleVppUser       The Apple VPP user to delete.
     * @param modifier           Name or ID of the user modifying appleVppUser
     * @param deleteUserIfNeeded should the user be deleted (if they have no
     *                           devices)
     * @throws ConcurrentModificationException if the entity's version did not
     *                                         match (it was modified concurrently).
     * @throws PersistenceOperationException   if an error occurs while deleting
     *                                         the entity.
     * @throws ObjectNotFoundException         If the entity was not found.
     */
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public void delete(AppleVppUser appleVppUser,
                       @ObscureToLog String modifier,
                       boolean deleteUserIfNeeded)
            throws PersistenceOperationException,
            ConcurrentModificationException, ObjectNotFoundException {

        // Re-reads the entity by ID so the removal acts on a managed instance; an ID that no
        // longer exists surfaces as ObjectNotFoundException before anything is removed.
        AppleVppUser appleVppUserToBeDeleted = getById(appleVppUser.getId());
        // The update info is merged first so the modifier is recorded on the row in the same
        // transaction that removes it.
        em.remove(setUpdateInfoAndMerge(appleVppUserToBeDeleted, modifier));

        // getSingleResult throws if the customer has no user management mode property or has more
        // than one, which aborts the whole delete, including the removal above.
        final String userManagementMode = em.createNamedQuery(
                "CustomerProperty.selectValueByCustomerAndKey", String.class)
                .setParameter("param1", appleVppUser.getCustomer().getCustomerId())
                .setParameter("param2", "general.usermanagement.mode")
                .getSingleResult();

        // Counted after the removal but still in the same transaction; the count is taken whether
        // or not deleteUserIfNeeded is set.
        final Number deviceCount = em.createNamedQuery("Device.countOfSpecifiedUser", Number.class)
                .setParameter("customerId", appleVppUser.getCustomer().getCustomerId())
                .setParameter("userId", appleVppUser.getUser().getUserId())
                .getSingleResult();

        // Only customers in external, cloud or azure mode get the client user removed, and only
        // when no devices remain, for example a device count of 0.
        if (deleteUserIfNeeded) {
            // delete the client user if it has no devices left
            // and if the customer works in external, cloud or azure user management mode
            if (("external".equals(userManagementMode)
                    || "cloud".equals(userManagementMode)
                    || "azure".equals(userManagementMode))
                    && deviceCount.longValue() == 0L) {
                User toBeDeleted = em.find(User.class, appleVppUser.getUser().getUserId());
                if (toBeDeleted != null) {
                    // Clears the back reference before deleting so the user no longer points at
                    // the Apple VPP user that was just removed.
                    toBeDeleted.setAppleVppUser(null);
                    // External and azure users are both handled by the external user DAO; every
                    // other mode reaching this branch is cloud, so the cast must match the mode or
                    // a ClassCastException follows.
                    if ("external".equals(userManagementMode) ||
                            "azure".equals(userManagementMode)) {
                        externalUserDAO.delete((ExternalUser) toBeDeleted, modifier);
                    } else {
                        cloudUserDAO.delete((CloudUser) toBeDeleted, modifier);
                    }
                }
            }
        }
    }

    /**
     * This method causes the given Apple VPP user to be deleted and also the
     * client user if it is not used for any Apple device anymore (if customer is
     * in external, cloud or azure user management mode)
     *
     * @param appleVppUser The Apple VPP user to delete.
     * @param modifier     Name or ID of the user modifying appleVppUser
     * @throws ConcurrentModificationException if the entity's version did not
     *                                         match (it was modified concurrently).
     * @throws PersistenceOperationException   if an error occurs while deleting
     *                                         the entity.
     * @throws ObjectNotFoundException         If the entity was not found.
     */
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public void delete(AppleVppUser appleVppUser,
                       @ObscureToLog String modifier)
            throws PersistenceOperationException,
            ConcurrentModificationException, ObjectNotFoundException {
        // Convenience overload that always tries to remove the client user when it has no devices
        // left.
        delete(appleVppUser, modifier, true);
    }

    /**
     * Saves the given {@link AppleVppUser}.
     *
     * @param appleVppUser The {@link AppleVppUser} to save.
     * @param modifier     Name or ID of the user modifying appleVppUser
     * @return The saved {@link AppleVppUser}.
     * @throws ConcurrentModificationException if the entity's version did not
     *                                         match (it was modified concurrently).
     * @throws PersistenceOperationException   if an error occurs while saving
     *                                         the entity.
     * @throws ObjectNotFoundException         If the entity was not found.
     */
    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    public AppleVppUser save(AppleVppUser appleVppUser,
                             @ObscureToLog String modifier)
            throws PersistenceOperationException,
            ConcurrentModificationException, ObjectNotFoundException {
        // Runs in its own new transaction, so the insert or merge commits independently of any
        // caller transaction and is not rolled back with it.
        TypedQuery<AppleVppUser> tq = em.createNamedQuery(
                "AppleVppUser.getByUserIdAndCustomerId", AppleVppUser.class);
        tq.setParameter("param1", appleVppUser.getUser().getUserId());
        tq.setParameter("param2", appleVppUser.getCustomer().getCustomerId());

        // The existence check uses user and customer, not the primary key, so a new entity is
        // persisted only when that user has no Apple VPP user for the customer yet.
        if (tq.getResultList().isEmpty()) {
            // not stored yet: persist as new entity
            appleVppUser.setInsertedBy(modifier);
            em.persist(appleVppUser);
            return appleVppUser;
        }

        // An existing row is merged with update info; a stale version raises
        // ConcurrentModificationException.
        return mergeWithUpdateInfoAndExceptionHandling(appleVppUser, modifier);
    }

    /**
     * Saves the given {@link AppleVppUser}.
     *
     * @param appleVppUser The {@link AppleVppUser} to save.
     * @param modifier     Name or ID of the user modifying appleVppUser
     * @return The saved {@link AppleVppUser}.
     * @throws ConcurrentModificationException if the entity's version did not
     *                                         match (it was modified concurrently).
     * @throws PersistenceOperationException   if an error occurs while saving
     *                                         the entity.
     * @throws ObjectNotFoundException         If the entity was not found.
     */
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public AppleVppUser saveInTx(AppleVppUser appleVppUser,
                                 @ObscureToLog String modifier)
            throws PersistenceOperationException,
            ConcurrentModificationException, ObjectNotFoundException {
        // Calling save on this instance bypasses the container proxy, so save's REQUIRES_NEW does
        // not apply and the work joins this method's transaction.
        return save(appleVppUser, modifier);
    }

    /**
     * Select all {@link AppleVppUser} entries for a given customer.
     *
     * @param customerId id of the customer
     * @return the list with matching {@link AppleVppUser} objects
     * @throws PersistenceOperationException if an error occurs while retrieving
     *                                       the entities.
     */
    public List<AppleVppUser> list(Long customerId)
            throws PersistenceOperationException {
        TypedQuery<AppleVppUser> tq = em.createNamedQuery(
                "AppleVppUser.selectAllByCustomerId", AppleVppUser.class);
        tq.setParameter("param1", customerId);

        return tq.getResultList();
    }

    @Override
    protected Class<AppleVppUser> getType() {
        return AppleVppUser.class;
    }

    public List<String> findClientIdUserStrsByCustomerId(Long customerId) {

        TypedQuery<String> tq = em.createNamedQuery(
                "AppleVppUser.select_clientuseridstr_by_customerid",
                String.class);
        tq.setParameter("param1", customerId);
        return tq.getResultList();
    }

    /**
     * This method deletes all Apple VPP Users by the given customerId.
     *
     * @param customerId id of the customer
     */
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public void deleteByCustomerId(Long customerId) {
        // A bulk delete bypasses the persistence context, so already loaded Apple VPP user
        // instances are not updated by it.
        em.createNamedQuery("AppleVppUser.deleteByCustomerId")
                .setParameter("customerId", customerId)
                .executeUpdate();
    }
}
