package com.dalvavio.mobilecontrol.server.session.password;

import com.dalvavio.mobilecontrol.server.commons.customer.Customer;
import com.dalvavio.mobilecontrol.server.commons.exception.ObjectNotFoundException;
import com.dalvavio.mobilecontrol.server.commons.exception.PasswordTooWeakException;
import com.dalvavio.mobilecontrol.server.commons.interceptors.DebugMethodCallInterceptor;
import com.dalvavio.mobilecontrol.server.commons.mdmuser.MdmUser;
import com.dalvavio.mobilecontrol.server.commons.mdmuser.MdmUserDAO;
import com.dalvavio.mobilecontrol.server.commons.mdmuser.MdmUser_;
import com.dalvavio.mobilecontrol.server.commons.tools.UserPasswordUtils;
import com.dalvavio.mobilecontrol.server.commons.user.User;
import com.dalvavio.mobilecontrol.server.commons.user.UserUtils;
import com.dalvavio.mobilecontrol.server.commons.user.User_;
import com.dalvavio.mobilecontrol.server.commons.user.internal.InternalUser;
import com.dalvavio.mobilecontrol.server.commons.user.internal.InternalUserDAO;

import java.util.Date;

import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.inject.Inject;
import javax.interceptor.Interceptors;
import javax.persistence.EntityManager;
import javax.persistence.NoResultException;
import javax.persistence.PersistenceContext;
import javax.persistence.TypedQuery;

import org.jboss.logging.Logger;

/**
 * Stateless bean for changing user passwords: the user object is loaded from DB in a new transaction, the password
 * is changed there, and the changes are written back when the transaction ends.
 */
@Stateless
@TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
@Interceptors(DebugMethodCallInterceptor.class)
public class PasswordBean {
    private static final Logger LOGGER = Logger.getLogger(PasswordBean.class);

    @PersistenceContext
    private EntityManager em;

    @Inject
    private MdmUserDAO mdmUserDAO;

    @Inject
    private InternalUserDAO internalUserDAO;

    /**
     * changes the password for a user
     *
     * @param password the new password
     * @param user     the user hosting the old password the new password for is wanted for
     * @param customer the owning customer of the user
     */
    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    public void changePasswordForInternalUser(final String password, final User user, final Customer customer)
            throws PasswordTooWeakException {

        // The entity comes from the transaction opened by REQUIRES_NEW, so the setters below are
        // written back when this method returns; a missing id gives null here and fails on the
        // property read.
        InternalUser internalUser = em.find(InternalUser.class, user.getUserId());
        // The hash is computed before the complexity check, so a weak password still pays the
        // PBKDF2 cost before being rejected.
        String hash = UserPasswordUtils.hashPasswordPBKDF2(password);

        // reload previous passwords from database
        String previousPasswords = internalUser.getPropertyValue("pwd_previous_passwords");
        // Runs against the stored history before the new hash is added to it; adding first would
        // make the check see the new password as a reuse of itself.
        UserPasswordUtils.checkPasswordComplexity(password, customer, previousPasswords, true);

        // The new hash goes into the history as well as becoming the current password, so it
        // counts for later reuse checks.
        UserUtils.addPreviousPassword(internalUser, hash);
        internalUser.setPassword(hash);
        // Stored as epoch milliseconds in a string property, e.g. "1700000000000".
        internalUser.setProperty("pwd_last_change", String.valueOf(new Date().getTime()));
        internalUser.setProperty("pwd_needs_change", "0");
        // Removing the reset token means loadUser can no longer match this user with the old
        // token.
        internalUser.deleteProperty("resetToken");
        internalUser.setFailedLoginAttempts(0);
        // Only internal users carry these two properties; the MDM user path has no matching step.
        internalUser.deleteProperty("legacy_migration_login");
        internalUser.deleteProperty("legacy_migration_salt");
    }

    /**
     * changes the password for a user
     *
     * @param password the new password
     * @param user     the user hosting the old password the new password for is wanted for
     * @param customer the owning customer of the user
     */
    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    public void changePasswordForMdmUser(final String password, final MdmUser user, final Customer customer)
            throws PasswordTooWeakException {
        // Fetches the user with its properties loaded, since the property reads and writes below
        // need them.
        MdmUser mdmUser = mdmUserDAO.getById(user.getUserId(), MdmUser_.mdmUserProperties);
        String hash = UserPasswordUtils.hashPasswordPBKDF2(password);

        // reload previous passwords from database
        String previousPasswords = mdmUser.getPropertyValue("pwd_previous_passwords");
        UserPasswordUtils.checkPasswordComplexity(password, customer, previousPasswords, true);

        // Same order as for internal users: check against the old history, then add the new hash.
        UserUtils.addPreviousPassword(mdmUser, hash);
        mdmUser.setPassword(hash);
        mdmUser.setProperty("pwd_last_change", String.valueOf(new Date().getTime()));
        mdmUser.setProperty("pwd_needs_change", "0");
        mdmUser.deleteProperty("resetToken");
        mdmUser.setFailedLoginAttempts(0);
    }

    /**
     * load a user object from database. The properties are primary used in self service portal.
     *
     * @param customerId allows to load data only using correct combination of customer id and user id
     * @param userId     the id of the user to load
     * @param token      the password reset token of the user
     * @return the user if exists, {@code null} otherwise
     */
    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    public User loadUser(Long customerId, Long userId, String token) {
        User user = null;
        // Matches on customer, user and reset token together, so a user id under another customer
        // or a stale token finds nothing.
        TypedQuery<User> tq = em.createNamedQuery("User.getByUserAndCustomerAndProperty", User.class);
        tq.setParameter("param1", customerId);
        tq.setParameter("param2", userId);
        tq.setParameter("param3", "resetToken");
        tq.setParameter("param4", token);

        try {
            // A missing match is logged and turned into a null return rather than an exception.
            user = tq.getSingleResult();
        } catch (NoResultException e) {
            LOGGER.info(String.format("%s: %s",
                    "could not find a user with id " + userId + " ,customerId " + customerId + " and the given passwordResetToken",
                    e.getMessage()));
            LOGGER.debug("Stacktrace of caught error", e);
        }
        return user;
    }


    /**
     * load an internal SSP user from database.
     * Attention: The properties of the internal SSP user are eagerly loaded! To avoid LazyInitializationExceptions later
     *
     * @param internalUserId the id of the user to load
     * @return the user
     * @throws javax.persistence.NoResultException if an internal SSP user with the given ID could not be loaded
     */
    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    public InternalUser loadInternalSSPUser(Long internalUserId) throws ObjectNotFoundException {
        // Properties are fetched with the user so callers can read them after this transaction has
        // closed.
        InternalUser internalUser = internalUserDAO.getById(internalUserId, User_.userProperties);

        if (internalUser == null) {
            LOGGER.error("could not find internal SSP user with id " + internalUserId);
            // Thrown as the unchecked NoResultException even though the signature declares
            // ObjectNotFoundException.
            throw new NoResultException("could not find internal SSP user with id " + internalUserId);
        }

        return internalUser;
    }
}
