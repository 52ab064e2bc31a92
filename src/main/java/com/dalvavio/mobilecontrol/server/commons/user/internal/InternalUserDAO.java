/*
 * Stateless EJB that reads and writes InternalUser entities through the inherited entity manager
 * em. It also sends welcome and password reset mails through the injected Mailer, configuration
 * and resource provider. Transactions are NOT_SUPPORTED unless a method says otherwise. The debug
 * and exception interceptors wrap every call. Welcome mail depends on call order: saveUsers with
 * sendWelcomeMail true stores a "resetToken" property on each new user, and
 * sendWelcomeMailForUsers later reads that token back from the database by user id. That means
 * users must be saved that way before the mails are sent.
 */
package com.dalvavio.mobilecontrol.server.commons.user.internal;

import com.dalvavio.mobilecontrol.server.commons.afw.AFWUserDeleteInterceptor;
import com.dalvavio.mobilecontrol.server.commons.applevpp.AppleVppUserDeleteInterceptor;
import com.dalvavio.mobilecontrol.server.commons.centralexport.CentralExportDAO;
import com.dalvavio.mobilecontrol.server.commons.customer.CustomerUtils;
import com.dalvavio.mobilecontrol.server.commons.customer.Customer_;
import com.dalvavio.mobilecontrol.server.commons.exception.ConcurrentModificationException;
import com.dalvavio.mobilecontrol.server.commons.exception.MailerException;
import com.dalvavio.mobilecontrol.server.commons.exception.NonUniqueException;
import com.dalvavio.mobilecontrol.server.commons.exception.ObjectNotFoundException;
import com.dalvavio.mobilecontrol.server.commons.exception.PersistenceOperationException;
import com.dalvavio.mobilecontrol.server.commons.interceptors.DaoExceptionInterceptor;
import com.dalvavio.mobilecontrol.server.commons.interceptors.DebugMethodCallInterceptor;
import com.dalvavio.mobilecontrol.server.commons.interceptors.ModifierParamater;
import com.dalvavio.mobilecontrol.server.commons.interceptors.ObscureToLog;
import com.dalvavio.mobilecontrol.server.commons.mail.Mailer;
import com.dalvavio.mobilecontrol.server.commons.mail.MailerUtils;
import com.dalvavio.mobilecontrol.server.commons.mail.template.PasswordResetMailContent;
import com.dalvavio.mobilecontrol.server.commons.mail.template.WelcomeMailContent;
import com.dalvavio.mobilecontrol.server.commons.mdmsystem.MdmSystemConfiguration;
import com.dalvavio.mobilecontrol.server.commons.tools.AdditionalStringUtils;
import com.dalvavio.mobilecontrol.server.commons.tools.CommonResourceProvider;
import com.dalvavio.mobilecontrol.server.commons.tools.MdmUtils;
import com.dalvavio.mobilecontrol.server.commons.tools.MessageUtils;
import com.dalvavio.mobilecontrol.server.commons.tools.UserPasswordUtils;
import com.dalvavio.mobilecontrol.server.commons.user.AbstractUserDAO;
import com.dalvavio.mobilecontrol.server.commons.user.User_;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.ejb.Asynchronous;
import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.inject.Inject;
import javax.interceptor.Interceptors;
import javax.mail.MessagingException;
import javax.mail.internet.MimeBodyPart;
import javax.persistence.NoResultException;
import javax.persistence.NonUniqueResultException;
import javax.persistence.TypedQuery;
import javax.persistence.criteria.CriteriaBuilder;
import javax.persistence.criteria.CriteriaQuery;
import javax.persistence.criteria.Order;
import javax.persistence.criteria.Predicate;
import javax.persistence.criteria.Root;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.jboss.logging.Logger;

/**
 * DAO for internal SSP user
 * 
 */
@Stateless
@TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
@Interceptors({ DebugMethodCallInterceptor.class, DaoExceptionInterceptor.class })
public class InternalUserDAO extends AbstractUserDAO<InternalUser> {

    // Logger for this DAO's own messages, named separately from any logger the base class may
    // hold.
    private static final Logger LOGGER_SUB = Logger.getLogger(InternalUserDAO.class);
    // Wraps each search filter on both sides, so a filter "ann" becomes "%ann%" and matches
    // "joanna".
    private static final String WILDCARD = "%";

    @Inject
    private CommonResourceProvider commonResourceProvider;

    @Inject
    private Mailer mailer;

    @Inject
    private MdmSystemConfiguration config;

    @Inject
    private CentralExportDAO centralExportDAO;

    /**
     * Method to retrieve a SSP user for a customer by customer id and login name.
     *
     * @param customerId account identifier
     * @param loginname login name of the internal SSP user
     * @return the matching SSP user
     * @throws PersistenceOperationException if something fails when accessing DB
     * @throws NonUniqueException
     * @throws ObjectNotFoundException
     */
    public InternalUser getInternalUserByLoginname(Long customerId, String loginname) throws PersistenceOperationException, ObjectNotFoundException, NonUniqueException {
        // Login name is bound to param1 and customer id to param2, as the named query expects.
        // Turning the result list into one entity is left to the inherited getByTypedQuery.
        TypedQuery<InternalUser> tq = em.createNamedQuery(InternalUser.NQ_SELECT_BY_LOGINNAME, InternalUser.class);
        tq.setParameter("param1", loginname);
        tq.setParameter("param2", customerId);
        return getByTypedQuery(tq);
    }

    /**
     * Override the delete method so the Apple VPP and AFW user delete interceptors are applied
     */
    @Override
    @Interceptors({ AppleVppUserDeleteInterceptor.class, AFWUserDeleteInterceptor.class })
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public void delete(InternalUser internalUser, @ObscureToLog @ModifierParamater String modifier)
        throws PersistenceOperationException, ConcurrentModificationException, ObjectNotFoundException {

        // Only the id of the argument is used. The user is reloaded with its userProperties inside
        // this REQUIRED transaction, so deleteConditional works on a managed entity. The
        // method-level delete interceptors run after the class-level ones.
        InternalUser userToBeDeleted = getById(internalUser.getId(), User_.userProperties);
        deleteConditional(modifier, userToBeDeleted);
    }

    // REQUIRES_NEW applies when the call arrives through the EJB container; the user is then
    // inserted or merged in its own transaction, committed independently of the caller.
    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    public void save(InternalUser internalUser, @ObscureToLog String modifier) throws PersistenceOperationException, NonUniqueException, 
            ConcurrentModificationException, ObjectNotFoundException {

        // Finds every user with the same login name under the same customer name. It runs before
        // the counter is defaulted and is needed by both branches below.
        List<InternalUser> checkResult = loadInternalUserByLoginNameAndCustomer(internalUser);

        // Defaulted because failedloginattempts is a non-null column.
        if (internalUser.getFailedLoginAttempts() == null) {
            internalUser.setFailedLoginAttempts(Integer.valueOf(0));
        }
        // For a new user, any existing match is a duplicate. For an update, only a match with a
        // different id is a duplicate. For example, saving user 7 with login "a" passes when the
        // query returns only user 7, and throws JPA's NonUniqueResultException when it also
        // returns user 9.
        if (internalUser.getUserId() == null) {
            if (CollectionUtils.isNotEmpty(checkResult)) {
                throw new NonUniqueResultException("an internal user with name \"" + AdditionalStringUtils.obfuscate(internalUser.getDisplayName())
                        + "\" already exists for this customer");
            } else {
                // The inherited setInsertInfo records the modifier before the entity becomes
                // managed.
                setInsertInfo(internalUser, modifier);
                em.persist(internalUser);
            }
        } else {
            // The user's own row is skipped by id comparison, so an update that keeps the same
            // login name passes the check.
            for (InternalUser userToCompare: checkResult) {
                if (!userToCompare.getUserId().equals(internalUser.getUserId())) {
                    throw new NonUniqueResultException("an internal user with name \"" + AdditionalStringUtils.obfuscate(internalUser.getDisplayName()) + "\" already exists");
                }
            }
            // Updates also go through the inherited helper, which adds update info and translates
            // persistence errors.
            mergeWithUpdateInfoAndExceptionHandling(internalUser, modifier);
        }
    }

    /**
     * This method persists the given users that have no id yet.<br/>
     * 
     * @param usersToImport the users to be persisted
     * @param modifier the name of the client
     * @param sendWelcomeMail true if a welcome mail should be sent
     *
     * @throws MailerException 
     */
    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    public void saveUsers(List<InternalUser> usersToImport, @ObscureToLog String modifier, boolean sendWelcomeMail)
        throws MailerException,
            PersistenceOperationException, NonUniqueException, ConcurrentModificationException, ObjectNotFoundException {

        // Users that already have an id are skipped without error, so only new users are inserted.
        for (InternalUser user : usersToImport) {
            if (user.getUserId() == null) {
                if (sendWelcomeMail) {
                    // reset token used for the link in the welcome mail
                    String resetToken = UserPasswordUtils.generateResetToken();
                    // The token is set before save so it is stored with the new user;
                    // sendWelcomeMailForUsers reads it back from the database to build the link.
                    user.setProperty("resetToken", resetToken);
                }

                // This is a plain call on this instance, not through the container. The
                // REQUIRES_NEW on save therefore does not open a new transaction here: all users
                // run in saveUsers' own transaction, and a duplicate login name throws out of the
                // loop.
                save(user, modifier);
            }
        }
    }

    /**
     * Create and send a welcome mail for each user of the given list.
     *
     * @param users the list of user
     *
     * @throws MailerException 
     * @throws MessagingException 
     */
    @Asynchronous
    public void sendWelcomeMailForUsers(List<InternalUser> users) throws MailerException, MessagingException {

        // Asynchronous means the caller returns at once, and exceptions from this void method do
        // not reach it. The logo part is built once and attached to every mail in the loop.
        MimeBodyPart prodLogoPart = MailerUtils.getProductLogoAsMimeBodyPart(
                commonResourceProvider.getResourceAsBytes("images", "product_logo_enrollment.png"));

        for (InternalUser user : users) {
            // Each user's mail language comes from that user's customer, falling back to "en" when
            // the property is absent.
            String locale = CustomerUtils.getPropertyValueOrDefault(user.getCustomer(), "email.default.language", "en");
            MessageUtils msgUtils = new MessageUtils(locale);

            // Computed per user because each customer may define its own core.ServerFqdn; the
            // configured core FQDN is passed as the alternative.
            String serverFqdn = MdmUtils.getCustomerizedUrl(config.getPasswordResetServletUrlForSsp(),
                    user.getCustomer().getPropertyValue("core.ServerFqdn"), config.getCoreServerFqdn());
            // The token is read from the stored "resetToken" property, looked up by user id and
            // customer id. The users must therefore already be saved with a token, as saveUsers
            // does when sendWelcomeMail is true.
            String resetLink = UserPasswordUtils.generateResetPasswordLink(
                    getUserProperty(user.getUserId(),
                            user.getCustomer().getCustomerId(), "resetToken"),
                    user.getUserId(), serverFqdn, user.getCustomer().getCustomerId(), "s");

            WelcomeMailContent welcomeMailContent = new WelcomeMailContent(user, resetLink,  msgUtils);
            String mailContent = welcomeMailContent.buildEmailContent();

            // A non-empty email.personalName selects the sender overload that takes a personal
            // name; otherwise the four-argument overload is used.
            String tmpPersonalName = user.getCustomer().getPropertyValue("email.personalName");
            // check personal name
            if (StringUtils.isNotEmpty(tmpPersonalName)) {
                mailer.sendHtmlMail(welcomeMailContent.buildEmailSubject(), mailContent, new String[] { user.getEmail() },
                        new MimeBodyPart[] { prodLogoPart }, tmpPersonalName);

            } else {
                mailer.sendHtmlMail(welcomeMailContent.buildEmailSubject(), mailContent, new String[] { user.getEmail() },
                        new MimeBodyPart[] { prodLogoPart });
            }
        }
    }

    /**
     * Send a mail to the user identified by the customer key and user name, containing a link to reset the user password.
     *
     * @param customerName key of the user's customer
     * @param userName unique name of the user
     * @return true if an email was sent, otherwise false
     * @throws PersistenceOperationException
     * @throws NonUniqueException
     * @throws ObjectNotFoundException
     */
    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    public boolean sendResetPasswordMailForUserAndCustomerName(String customerName, String userName)
            throws PersistenceOperationException, ObjectNotFoundException, NonUniqueException {
        InternalUser user = null;

        // Looks the user up by customer name (param1) and display name (param2), not by login
        // name.
        TypedQuery<InternalUser> tq = em.createNamedQuery(InternalUser.NQ_GET_BY_USER_AND_CUSTOMER_NAME, InternalUser.class);
        tq.setParameter("param1", customerName);
        tq.setParameter("param2", userName);
        try {
            // Every exception from this point on is caught below and turned into a false result,
            // so callers see failures only through the boolean.
            user = getByTypedQuery(tq);

            // check for current ongoing central export
            if (centralExportDAO.isExportStarted(user.getCustomer().getCustomerId())) {
                LOGGER_SUB.info(
                        String.format("password reset email blocked for user (customer \"%d\") \"%d\" because customer has started Central Migration process",
                                user.getCustomer().getCustomerId(), user.getUserId()));
                return false;
            }

            // A fresh token replaces any earlier "resetToken" on the user loaded in this
            // transaction; the link below is built from the same property.
            String resetToken = UserPasswordUtils.generateResetToken();
            user.setProperty("resetToken", resetToken);

            String locale = CustomerUtils.getPropertyValueOrDefault(user.getCustomer(), "email.default.language", "en");
            MessageUtils msgUtils = new MessageUtils(locale);

            MimeBodyPart prodLogoPart = MailerUtils.getProductLogoAsMimeBodyPart(
                    commonResourceProvider.getResourceAsBytes("images", "product_logo_enrollment.png"));

            // URL resolution matches the welcome mail path: the customer's core.ServerFqdn is
            // used, with the configured core FQDN as the alternative.
            String serverFqdn = MdmUtils.getCustomerizedUrl(config.getPasswordResetServletUrlForSsp(),
                    user.getCustomer().getPropertyValue("core.ServerFqdn"), config.getCoreServerFqdn());

            String resetLink = UserPasswordUtils.generateResetPasswordLink(
                    user.getPropertyValue("resetToken"), user.getUserId(),
                            serverFqdn, user.getCustomer().getCustomerId(), "s");

            PasswordResetMailContent passwordResetMailContent = new PasswordResetMailContent(resetLink,  msgUtils, true);
            String mailContent = passwordResetMailContent.buildEmailContent();

            // The user's toString appends only the transformed login name, not the password.
            LOGGER_SUB.info("sending reset password mail for user " + user);
            String tmpPersonalName = user.getCustomer().getPropertyValue("email.personalName");
            // check personal name
            if (StringUtils.isNotEmpty(tmpPersonalName)) {
                mailer.sendHtmlMail(passwordResetMailContent.buildEmailSubject(), mailContent, new String[] { user.getEmail() },
                        new MimeBodyPart[] { prodLogoPart }, tmpPersonalName);

            } else {
                mailer.sendHtmlMail(passwordResetMailContent.buildEmailSubject(), mailContent, new String[] { user.getEmail() },
                        new MimeBodyPart[] { prodLogoPart });
            }
        } catch (NoResultException e) {
            // No user matched the customer name and display name; both values pass through
            // AdditionalStringUtils before being logged.
            LOGGER_SUB.info(
                    "could not find a valid user for customer \"" + AdditionalStringUtils.obfuscate(customerName) +
                            "\" and user \"" + AdditionalStringUtils.obfuscate(userName) + "\"");
            return false;
        } catch (MailerException e) {
            // Mail delivery failed. The message goes to the info log, and the stack trace goes
            // only to the debug log.
            LOGGER_SUB.info(String.format("%s: %s", String.format("Could not send mail reset mail for user for customer \"%s\" and user \"%s\"",
                    AdditionalStringUtils.obfuscate(customerName), AdditionalStringUtils.obfuscate(userName)), e.getMessage()));
            LOGGER_SUB.debug("Stacktrace of caught error", e);
            return false;
        } catch (Exception e) {
            // Catch-all for any other failure inside the try, including ones thrown by the export
            // check or by building the mail content; it is logged the same way.
            LOGGER_SUB.info(String.format("%s: %s", String.format("Could not send mail reset mail for user for customer \"%s\" and user \"%s\"",
                    AdditionalStringUtils.obfuscate(customerName), AdditionalStringUtils.obfuscate(userName)), e.getMessage()));
            LOGGER_SUB.debug("Stacktrace of caught error", e);
            return false;
        }
        return true;
    }

    // Runs without a transaction, so the returned users' groups are not initialized; appleVppUser
    // is loaded by the query's fetch join.
    public List<InternalUser> list(Long customerId) throws PersistenceOperationException {
        TypedQuery<InternalUser> tq = em.createNamedQuery(InternalUser.NQ_SELECT_ALL, InternalUser.class);
        tq.setParameter("param1", customerId);
        return tq.getResultList();
    }

    // REQUIRED keeps the entities managed while size() forces each lazy groups collection to load,
    // so callers can read groups after the transaction ends. The @BatchSize on groups caps each
    // load at 25 users per select.
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public List<InternalUser> listWithGroups(Long customerId) throws PersistenceOperationException {
        TypedQuery<InternalUser> tq = em.createNamedQuery(InternalUser.NQ_SELECT_ALL, InternalUser.class);
        tq.setParameter("param1", customerId);

        List<InternalUser> result = tq.getResultList();
        result.stream().forEach(user -> user.getGroups().size());
        return result;
    }

    public List<InternalUser> list(Long customerId, String loginName, String firstName, String lastName, String email)
            throws PersistenceOperationException {

        CriteriaBuilder cBuilder = em.getCriteriaBuilder();
        CriteriaQuery<InternalUser> cQuery = cBuilder.createQuery(InternalUser.class);

        Root<InternalUser> internalUser = cQuery.from(InternalUser.class);

        // The customer filter is always applied. Each other filter is added only when non-null and
        // non-empty, and all predicates are combined with AND. For example, loginName "jo" with
        // every other filter empty yields customer match AND loginName LIKE "%jo%".
        List<Predicate> predicates = new ArrayList<>();
        predicates.add(cBuilder.equal(internalUser.get(User_.customer).get(Customer_.customerId), customerId));

        if (StringUtils.isNotEmpty(loginName)) {
            predicates.add(cBuilder.like(internalUser.get(InternalUser_.loginName), WILDCARD + loginName + WILDCARD));
        }
        if (StringUtils.isNotEmpty(firstName)) {
            predicates.add(cBuilder.like(internalUser.get(User_.firstName), WILDCARD + firstName + WILDCARD));
        }
        if (StringUtils.isNotEmpty(lastName)) {
            predicates.add(cBuilder.like(internalUser.get(User_.lastName), WILDCARD + lastName + WILDCARD));
        }
        if (StringUtils.isNotEmpty(email)) {
            predicates.add(cBuilder.like(internalUser.get(User_.email), WILDCARD + email + WILDCARD));
        }

        cQuery.where(predicates.toArray(new Predicate[0]));
        // Sorted by login name, unlike NQ_SELECT_ALL, which sorts by display name.
        cQuery.orderBy(new Order[] { cBuilder.asc(internalUser.get(InternalUser_.loginName)) });

        TypedQuery<InternalUser> query = em.createQuery(cQuery);
        return query.getResultList();
    }

    /**
     * @param internalUser the user
     * @return the users with the same login name and customer name
     * @throws PersistenceOperationException if something fails accessing DB
     */
    @TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
    public List<InternalUser> loadInternalUserByLoginNameAndCustomer(InternalUser internalUser) throws PersistenceOperationException {
        // Here param1 is the login name and param2 is the customer name. The argument's customer
        // must be non-null, because its name is read.
        TypedQuery<InternalUser> tq = em.createNamedQuery(InternalUser.NQ_GET_BY_LOGIN_AND_CUSTOMER, InternalUser.class);
        tq.setParameter("param1", internalUser.getLoginName());
        tq.setParameter("param2", internalUser.getCustomer().getName());
        return tq.getResultList();
    }

    @Override
    protected Class<InternalUser> getType() {
        // Tells the generic base DAO which entity class to use in its own queries.
        return InternalUser.class;
    }

    /**
     * Return a list of user which have their login name contained in the given names list
     *
     * @param currentCustomerId the customer id
     * @param names user login names
     * @return the matching users
     */
    public List<InternalUser> listByNamesInLoginNames(Long currentCustomerId, Collection<String> names) {
        // Matches login names exactly against the given collection, within one customer only.
        TypedQuery<InternalUser> tq = em.createNamedQuery(InternalUser.NQ_SELECT_BY_NAME_IN_LOGINNAMES, InternalUser.class);
        tq.setParameter("param1", currentCustomerId);
        tq.setParameter("param2", names);
        return tq.getResultList();
    }

    /**
     * Return all internal user login names that belong to the given customer.<br/>
     * The usage of this method implies that the number of resulting login names is reasonable.
     *
     * @param customerId id of the customer
     * @return all internal user login names
     */
    public List<String> listAllLoginNames(Long customerId) {
        // Projection query that returns only the login strings, so no entities are loaded or
        // managed.
        TypedQuery<String> tq = em.createNamedQuery(InternalUser.NQ_SELECT_ALL_LOGINNAMES, String.class);
        tq.setParameter("param1", customerId);
        return tq.getResultList();
    }
}
