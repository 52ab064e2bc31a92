/*
 * Stateless EJB that reads and writes ExternalUser entities through the inherited entity manager
 * em, binding the named queries declared on ExternalUser by their param1/param2 names. Methods run
 * without a transaction by default. updateExternalUserFromLdap and saveAndDeleteOld each start
 * their own transaction, and delete requires one, so when saveAndDeleteOld calls delete both steps
 * commit or roll back together. Every call also passes through the debug and exception
 * interceptors listed on the class.
 */
package com.dalvavio.mobilecontrol.server.commons.user.external;

import com.dalvavio.mobilecontrol.server.commons.afw.AFWUserDeleteInterceptor;
import com.dalvavio.mobilecontrol.server.commons.applevpp.AppleVppUser;
import com.dalvavio.mobilecontrol.server.commons.customer.Customer;
import com.dalvavio.mobilecontrol.server.commons.device.NACState;
import com.dalvavio.mobilecontrol.server.commons.exception.ConcurrentModificationException;
import com.dalvavio.mobilecontrol.server.commons.exception.NonUniqueException;
import com.dalvavio.mobilecontrol.server.commons.exception.ObjectNotFoundException;
import com.dalvavio.mobilecontrol.server.commons.exception.PersistenceOperationException;
import com.dalvavio.mobilecontrol.server.commons.interceptors.DaoExceptionInterceptor;
import com.dalvavio.mobilecontrol.server.commons.interceptors.DebugMethodCallInterceptor;
import com.dalvavio.mobilecontrol.server.commons.interceptors.ModifierParamater;
import com.dalvavio.mobilecontrol.server.commons.interceptors.ObscureToLog;
import com.dalvavio.mobilecontrol.server.commons.ldap.LdapLookupResult;
import com.dalvavio.mobilecontrol.server.commons.user.AbstractUserDAO;
import com.dalvavio.mobilecontrol.server.commons.user.User_;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.interceptor.Interceptors;
import javax.persistence.NoResultException;
import javax.persistence.TypedQuery;

@Stateless
@TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
@Interceptors({ DebugMethodCallInterceptor.class, DaoExceptionInterceptor.class })
public class ExternalUserDAO extends AbstractUserDAO<ExternalUser> {

    // Hands the single-result handling to the inherited getByTypedQuery, which declares
    // ObjectNotFoundException, whereas findByName returns null when nothing matches.
    public ExternalUser findByGuid(final String guid, final Long customerId)
            throws PersistenceOperationException, ObjectNotFoundException {
        final TypedQuery<ExternalUser> tq = em.createNamedQuery(ExternalUser.NQ_GET_BY_GUID, ExternalUser.class);
        tq.setParameter("param1", guid);
        tq.setParameter("param2", customerId);
        return getByTypedQuery(tq);
    }

    // Looks up a login within a customer identified by name. No match yields null, while several
    // matches make getSingleResult throw instead of choosing one.
    public ExternalUser findByName(final String userName, final String customerName)
            throws PersistenceOperationException, NonUniqueException {
        final TypedQuery<ExternalUser> tq = em.createNamedQuery(ExternalUser.NQ_GET_BY_LOGIN_AND_CUSTOMER,
                ExternalUser.class);
        tq.setParameter("param1", userName);
        tq.setParameter("param2", customerName);
        try {
            return tq.getSingleResult();
        } catch (final NoResultException e) {
            return null;
        }
    }

    // Runs in its own transaction, which commits on return independently of the caller. Only the
    // id of the passed user is used: the entity is reloaded, and the LDAP values are written onto
    // that copy.
    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    public void updateExternalUserFromLdap(final ExternalUser externalUser, final LdapLookupResult result)
            throws PersistenceOperationException, ObjectNotFoundException, ConcurrentModificationException {
        final ExternalUser externalUserLoaded = getById(externalUser.getId());
        // Each missing LDAP attribute becomes an empty string, so a previously stored value is
        // cleared rather than kept. The display name is taken from the LDAP user name, not from
        // the first and last names.
        externalUserLoaded.setEmail(result.getEmail() == null ? "" : result.getEmail());
        externalUserLoaded.setDistinguishedName(
                result.getDistinguishedName() == null ? "" : result.getDistinguishedName());
        externalUserLoaded.setFirstName(result.getFirstname() == null ? "" : result.getFirstname());
        externalUserLoaded.setLastName(result.getLastName() == null ? "" : result.getLastName());
        externalUserLoaded.setUserName(result.getUsername() == null ? "" : result.getUsername());
        externalUserLoaded.setDisplayName(result.getUsername() == null ? "" : result.getUsername());
        this.em.merge(externalUserLoaded);

    }

    // Deletes first, so if delete rejects the old user because of devices or a VPP link, nothing
    // is saved. delete joins this new transaction, which makes the removal and the save atomic.
    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    public ExternalUser saveAndDeleteOld(final ExternalUser toBeDeleted, final ExternalUser toBeSaved,
            final @ObscureToLog String modifier)
            throws PersistenceOperationException, ConcurrentModificationException, ObjectNotFoundException {

        delete(toBeDeleted, modifier);

        toBeSaved.setUpdatedBy(modifier);
        final AppleVppUser appleVppUser = toBeSaved.getAppleVppUser();
        // the AppleVppUser is detached while the user is persisted
        // and re-attached afterwards
        toBeSaved.setAppleVppUser(null);

        final ExternalUser persisted;

        // A null user id marks a new entity, which is persisted in place. Otherwise merge returns
        // a managed copy distinct from toBeSaved, which is why the VPP user is re-attached to
        // persisted rather than to the argument.
        if (toBeSaved.getUserId() == null) {
            em.persist(toBeSaved);
            persisted = toBeSaved;
        } else {
            persisted = em.merge(toBeSaved);
        }
        persisted.setAppleVppUser(appleVppUser);
        // The VPP user's back reference is pointed at the stored user, and the VPP user is then
        // persisted in the same transaction.
        if (appleVppUser != null) {
            appleVppUser.setUser(persisted);
            em.persist(appleVppUser);
        }
        return persisted;
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.dalvavio.mobilecontrol.server.commons.user.AbstractUserDAO#delete(com.dalvavio
     * .mobilecontrol.server.commons.user.User, java.lang.String)
     */
    @Override
    @Interceptors(AFWUserDeleteInterceptor.class)
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public void delete(final ExternalUser user, final @ModifierParamater @ObscureToLog String modifier)
            throws PersistenceOperationException, ConcurrentModificationException, ObjectNotFoundException {
        // The check runs on the passed instance, not the reloaded one. It rejects a user with any
        // device, even one, or with an AppleVppUser. The AFWUserDeleteInterceptor added on this
        // method runs in addition to the class-level interceptors.
        if (!user.getDevices().isEmpty() || user.getAppleVppUser() != null) {
            throw new IllegalArgumentException(
                    "One is not allowed to delete ExternalUsers with multiple devices assigned or with active VPP relation.");
        }
        // Reloads the user by id, passing User_.userProperties to getById, before the superclass
        // performs the deletion with the modifier.
        final ExternalUser userToBeDeleted = getById(user.getId(), User_.userProperties);
        super.delete(userToBeDeleted, modifier);
    }

    // Returns the customer's users ordered by display name, ascending.
    public List<ExternalUser> list(final Long customerId) throws PersistenceOperationException {
        final TypedQuery<ExternalUser> tq = em.createNamedQuery(ExternalUser.NQ_SELECT_ALL, ExternalUser.class);
        tq.setParameter("param1", customerId);
        return tq.getResultList();
    }

    public List<ExternalUser> listDeniedNacUsers(final Long customerId) throws PersistenceOperationException {
        List<ExternalUser> result = null;
        // For the MTA_CUSTOMER_ID customer, denied users are gathered across every customer; any
        // other id restricts the search to that customer. In both cases a user is returned once if
        // at least one device is DENIED_BY_ADMIN or DENIED_BY_COMPLIANCE, and users without
        // devices never appear.
        if (Customer.MTA_CUSTOMER_ID.equals(customerId)) {
            final TypedQuery<ExternalUser> tq = em.createNamedQuery(ExternalUser.NQ_SELECT_ALL_BY_NACSTATE,
                    ExternalUser.class);
            tq.setParameter("param1", Arrays.asList(NACState.DENIED_BY_ADMIN, NACState.DENIED_BY_COMPLIANCE));
            result = tq.getResultList();
        } else {
            final TypedQuery<ExternalUser> tq = em.createNamedQuery(ExternalUser.NQ_SELECT_ALL_BY_NACSTATE_AND_CUSTOMER,
                    ExternalUser.class);
            tq.setParameter("param1", Arrays.asList(NACState.DENIED_BY_ADMIN, NACState.DENIED_BY_COMPLIANCE));
            tq.setParameter("param2", customerId);
            result = tq.getResultList();
        }

        return result;
    }

    @Override
    protected Class<ExternalUser> getType() {
        return ExternalUser.class;
    }

    /**
     * List all {@link ExternalUser}s where
     * {@link ExternalUser#getDistinguishedName()} is contained in
     * {@code distinguishedNames}.
     *
     * @param currentCustomerId
     * @param distinguishedNames
     * @return a {@link List} of {@link ExternalUser}s.
     */
    public List<ExternalUser> listByNamesInDistinguishedNames(final Long currentCustomerId,
            final Collection<String> distinguishedNames) {
        // Distinguished names are matched exactly against the collection, and only within the
        // given customer.
        final TypedQuery<ExternalUser> tq = em.createNamedQuery(ExternalUser.NQ_SELECT_BY_NAME_IN_DISTINGUISHEDNAMES
                , ExternalUser.class);
        tq.setParameter("param1", currentCustomerId);
        tq.setParameter("param2", distinguishedNames);
        return tq.getResultList();
    }

    /**
     * Lists the guids of all ExternalUser objects for the given customer ID.
     * @param customerId The customer ID.
     * @return The list.
     */
    public List<String> listGuidByCustomer(Long customerId) {
        // Guids are not deduplicated, so a guid shared by two users appears twice.
        TypedQuery<String> tq = em.createNamedQuery(ExternalUser.NQ_SELECT_GUID_BY_CUSTOMER, String.class);
        tq.setParameter("param1", customerId);
        return tq.getResultList();
    }

    /**
     * This query returns the names for all ExternalUser objects that have the same guid
     * for the same customer ID.
     * @param customerId ID of the customer to be searched for guids.
     * @return List of usernames for ExternalUser instances with duplicated GUIDs.
     */
    public List<String> listNamesForUserWithDuplicatedGuid(Long customerId) {
        // For example, for a customer with users a and b on guid g1 and user c on g2, the query
        // returns a and b. The single param1 binding serves both the outer query and the subquery.
        TypedQuery<String> q = em.createNamedQuery(ExternalUser.NQ_SELECT_NAMES_FOR_DUPLICATED_GUIDS_BY_CUSTOMER_ID, String.class);
        q.setParameter("param1", customerId);
        return q.getResultList();
    }
}
