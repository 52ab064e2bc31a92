/*
 * Manages a customer's internal self-service users over REST: it lists, reads, creates, updates
 * and deletes them, and can send a welcome mail carrying a password-reset link. Each public method
 * first resolves the caller's LoginData from the auth token. It then checks that the customer's
 * user-management mode is "internal". Only after that does it load entities through the protected
 * helpers, which turn persistence exceptions into HTTP status codes. Groups are resolved from IDs
 * and owner-checked against the target customer before the user is saved. On creation, a mail
 * failure is only logged and the saved user is still returned.
 */
package com.dalvavio.mobilecontrol.server.rs.internalsspuser;

import com.dalvavio.mobilecontrol.server.commons.customer.Customer;
import com.dalvavio.mobilecontrol.server.commons.customer.CustomerDAO;
import com.dalvavio.mobilecontrol.server.commons.customer.CustomerUtils;
import com.dalvavio.mobilecontrol.server.commons.customer.Customer_;
import com.dalvavio.mobilecontrol.server.commons.exception.ConcurrentModificationException;
import com.dalvavio.mobilecontrol.server.commons.exception.ExceptionUtilities;
import com.dalvavio.mobilecontrol.server.commons.exception.MailerException;
import com.dalvavio.mobilecontrol.server.commons.exception.NonUniqueException;
import com.dalvavio.mobilecontrol.server.commons.exception.ObjectNotFoundException;
import com.dalvavio.mobilecontrol.server.commons.exception.PersistenceOperationException;
import com.dalvavio.mobilecontrol.server.commons.mail.Mailer;
import com.dalvavio.mobilecontrol.server.commons.mail.MailerUtils;
import com.dalvavio.mobilecontrol.server.commons.mail.template.EmailTemplate;
import com.dalvavio.mobilecontrol.server.commons.mail.template.WelcomeMailContent;
import com.dalvavio.mobilecontrol.server.commons.mdmsystem.MdmSystemConfiguration;
import com.dalvavio.mobilecontrol.server.commons.tools.CommonResourceProvider;
import com.dalvavio.mobilecontrol.server.commons.tools.MdmUtils;
import com.dalvavio.mobilecontrol.server.commons.tools.MessageUtils;
import com.dalvavio.mobilecontrol.server.commons.tools.UserPasswordUtils;
import com.dalvavio.mobilecontrol.server.commons.user.internal.InternalUser;
import com.dalvavio.mobilecontrol.server.commons.user.internal.InternalUserDAO;
import com.dalvavio.mobilecontrol.server.commons.user.internal.InternalUserGroup;
import com.dalvavio.mobilecontrol.server.commons.user.internal.InternalUserGroupDAO;
import com.dalvavio.mobilecontrol.server.commons.user.internal.InternalUser_;
import com.dalvavio.mobilecontrol.server.rs.login.LoginBean;
import com.dalvavio.mobilecontrol.server.rs.login.LoginData;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.stream.Collectors;

import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.inject.Inject;
import javax.mail.MessagingException;
import javax.mail.internet.MimeBodyPart;
import javax.ws.rs.WebApplicationException;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.jboss.logging.Logger;

/**
 * NOT_SUPPORTED suspends any caller transaction, so the public methods run without a container
 * transaction of their own. A create that also sends a welcome mail therefore performs two
 * separate DAO saves rather than one unit of work.
 */
@Stateless
@TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
public class RSInternalSspUserBean
{
    private static final Logger LOGGER = Logger.getLogger(RSInternalSspUserBean.class);

    /**
     * Supplies the cached LoginData (customer ID, user name, customer properties) that every
     * public method resolves from the token before doing anything else.
     */
    @Inject
    protected LoginBean login;

    @Inject
    protected CustomerDAO customerDAO;

    @Inject
    protected InternalUserDAO internalUserDAO;

    @Inject
    protected InternalUserGroupDAO internalUserGroupDAO;

    @Inject
    private Mailer mailer;

    @Inject
    private CommonResourceProvider commonResourceProvider;

    @Inject
    private MdmSystemConfiguration config;

    /**
     * Returns the summary view of every internal user of the caller's customer. A database error
     * is logged and yields an empty list, so an empty result may also mean the read failed.
     */
    public List<RSInternalSspUserResult> getList(String authToken)
    {
        LoginData loginData = login.retrieveLoginDataFromCache(authToken);

        LOGGER.info(loginData + " get list of internal ssp users");

        // Runs before any database access, so MTA logins get 404 and customers without an internal
        // directory get 400.
        verifyCustomerWithInternalDirectory(loginData);

        List<InternalUser> tmpList;
        try
        {
            // Groups are fetched along with the users because the RSInternalSspUserResult
            // constructor streams getGroups() to collect the group IDs.
            tmpList = internalUserDAO.listWithGroups(loginData.getCustomerId());
        }
        catch (PersistenceOperationException e) 
        {
            LOGGER.error("a database error occured while retrieving internal ssp user list", e);
            return new ArrayList<>();
        }

        return tmpList.stream()
                      .map(internalUser -> { return new RSInternalSspUserResult(internalUser); }) 
                      .collect(Collectors.toList());
    }

    /**
     * Passes InternalUser_.groups as a fetch hint so the detail view can read the groups. The
     * owner check means an ID belonging to another customer ends in the not-found handling rather
     * than returning data.
     */
    public RSInternalSspUserResultDetail getDetailed(String authToken, Long id)
    {
        LoginData loginData = login.retrieveLoginDataFromCache(authToken);
        
        LOGGER.info(loginData + " get internal ssp user with id " + id);
        
        verifyCustomerWithInternalDirectory(loginData);

        InternalUser user = loadInternalUser(id, loginData, InternalUser_.groups);

        RSInternalSspUserResultDetail result = new RSInternalSspUserResultDetail(user);

        return result;
    }

    /**
     * Creates a user in the caller's own customer. Five fields are checked in order: first name,
     * last name, login name, email, password. The first one that is null, empty or whitespace-only
     * is logged and answered with 400.
     */
    public RSInternalSspUserResultDetail createInternalSspUser(String authToken, RSInternalSspUser internalSspUser)
    {
        LoginData loginData = login.retrieveLoginDataFromCache(authToken);
        
        LOGGER.info(loginData + " create new internal ssp user");

        verifyCustomerWithInternalDirectory(loginData);

        Long customerIdToUse = loginData.getCustomerId();

        if (StringUtils.isBlank(internalSspUser.getFirstName()))
        {
            LOGGER.error("given internal ssp user has no first name");

            throw new WebApplicationException( 400);
        }

        if (StringUtils.isBlank(internalSspUser.getLastName()))
        {
            LOGGER.error("given internal ssp user has no last name");

            throw new WebApplicationException( 400);
        }

        if (StringUtils.isBlank(internalSspUser.getLoginName()))
        {
            LOGGER.error("given internal ssp user has no login name");

            throw new WebApplicationException( 400);
        }

        if (StringUtils.isBlank(internalSspUser.getEmail()))
        {
            LOGGER.error("given internal ssp user has no email");

            throw new WebApplicationException( 400);
        }

        if (StringUtils.isBlank(internalSspUser.getPassword()))
        {
            LOGGER.error("given internal ssp user has no password");

            throw new WebApplicationException( 400);
        }

        // Loads the customer with its properties, because sendWelcomeMail later reads the
        // language, server FQDN and personal-name properties from it.
        Customer customer = loadCustomer(customerIdToUse);

        InternalUser internalUser = new InternalUser();

        internalUser.setCustomer(customer);
        internalUser.setEmail(internalSspUser.getEmail());
        internalUser.setFirstName(internalSspUser.getFirstName());
        internalUser.setLastName(internalSspUser.getLastName());
        internalUser.setLoginName(internalSspUser.getLoginName());
        // The display name always mirrors the login name; updateInternalSspUser keeps the two in
        // step too.
        internalUser.setDisplayName(internalSspUser.getLoginName());
        internalUser.setFailedLoginAttempts(0);

        // Only the PBKDF2 hash is stored; the plain password from the request is not put on the
        // entity.
        String hash = UserPasswordUtils.hashPasswordPBKDF2(internalSspUser.getPassword());
        internalUser.setPassword(hash);

        internalUser.setInsertedBy(loginData.getUserName());
        internalUser.setUpdatedBy(loginData.getUserName());

        // Each ID is owner-checked against the caller's customer, and one unknown ID aborts the
        // create before anything is saved. Duplicate IDs collapse in the Set. A null or empty list
        // gives an empty set, so groups is never null, which the result constructors rely on.
        if (CollectionUtils.isNotEmpty(internalSspUser.getInternalSspUserGroupIds()))
        {
            internalUser.setGroups(internalSspUser.getInternalSspUserGroupIds().stream()
                                                                                .map(groupId -> loadInternalUserGroup(groupId, loginData))
                                                                                .collect(Collectors.toSet()));
        }
        else
        {
            internalUser.setGroups(new HashSet<InternalUserGroup>());
        }

        // Saving first assigns the user ID that the reset link in the welcome mail needs. A
        // duplicate login name, a concurrent modification or any other persistence error becomes
        // 409.
        saveInternalUser(internalUser, loginData);

        // Any exception from the mail step, including its second save, is only logged; the user
        // stays created and the detail view is still returned.
        if (internalSspUser.isSendWelcomeMail())
        {
            try
            {
                sendWelcomeMail(internalUser, customer, loginData);
            }
            catch (Exception e)
            {
                LOGGER.error("could not send welcome mail for internal ssp user " + internalUser, e);
            }
        }

        return new RSInternalSspUserResultDetail(internalUser);
    }
    
    /**
     * With a non-null customerId the caller must be the MTA customer (404 otherwise) and the user
     * is created in that customer. With null it falls back to the caller's own customer. This path
     * does not call verifyCustomerWithInternalDirectory. Instead it checks the mode on the loaded
     * customer, so an MTA login can act on an internal-directory customer.
     */
    public RSInternalSspUserResultDetail createInternalSspUserWithCustomer(String authToken, RSInternalSspUser internalSspUser, Long customerId)
    {
        LoginData loginData = login.retrieveLoginDataFromCache(authToken);

        LOGGER.info(loginData + " create new internal ssp user");

        Long customerIdToUse = customerId;
        
        if (customerIdToUse != null) 
        {
            verifyMtaCustomer(loginData.getCustomerId());
        } 
        else 
        {
            customerIdToUse = loginData.getCustomerId();
        }
        
        Customer customer = loadCustomer(customerIdToUse);


        // Reads the mode from the target customer's properties, not from the login data, because
        // the target may differ from the caller's customer.
        if (!"internal".equals(customer.getPropertyValue("general.usermanagement.mode")))
        {
            LOGGER.error("InternalSspUser operations are only accessible for Customers with internal directory (customer id: " + loginData.getCustomerId() + ")");

            throw new WebApplicationException( 400);
        }
        

        if (StringUtils.isBlank(internalSspUser.getFirstName()))
        {
            LOGGER.error("given internal ssp user has no first name");

            throw new WebApplicationException( 400);
        }

        if (StringUtils.isBlank(internalSspUser.getLastName()))
        {
            LOGGER.error("given internal ssp user has no last name");

            throw new WebApplicationException( 400);
        }

        if (StringUtils.isBlank(internalSspUser.getLoginName()))
        {
            LOGGER.error("given internal ssp user has no login name");

            throw new WebApplicationException( 400);
        }

        if (StringUtils.isBlank(internalSspUser.getEmail()))
        {
            LOGGER.error("given internal ssp user has no email");

            throw new WebApplicationException( 400);
        }

        if (StringUtils.isBlank(internalSspUser.getPassword()))
        {
            LOGGER.error("given internal ssp user has no password");

            throw new WebApplicationException( 400);
        }


        InternalUser internalUser = new InternalUser();

        internalUser.setCustomer(customer);
        internalUser.setEmail(internalSspUser.getEmail());
        internalUser.setFirstName(internalSspUser.getFirstName());
        internalUser.setLastName(internalSspUser.getLastName());
        internalUser.setLoginName(internalSspUser.getLoginName());
        internalUser.setDisplayName(internalSspUser.getLoginName());
        internalUser.setFailedLoginAttempts(0);

        String hash = UserPasswordUtils.hashPasswordPBKDF2(internalSspUser.getPassword());
        internalUser.setPassword(hash);

        internalUser.setInsertedBy(loginData.getUserName());
        internalUser.setUpdatedBy(loginData.getUserName());

        if (CollectionUtils.isNotEmpty(internalSspUser.getInternalSspUserGroupIds()))
        {
            // Groups are owner-checked against the target customer rather than the caller's MTA
            // customer, so only that customer's groups can be attached.
            internalUser.setGroups(internalSspUser.getInternalSspUserGroupIds().stream()
                                                                                .map(groupId -> loadInternalUserGroupAsMta(groupId, customer.getCustomerId()))
                                                                                .collect(Collectors.toSet()));
        }
        else
        {
            internalUser.setGroups(new HashSet<InternalUserGroup>());
        }

        // The audit fields carry the MTA caller's user name even though the user belongs to the
        // target customer.
        saveInternalUser(internalUser, loginData);

        if (internalSspUser.isSendWelcomeMail())
        {
            try
            {
                sendWelcomeMail(internalUser, customer, loginData);
            }
            catch (Exception e)
            {
                LOGGER.error("could not send welcome mail for internal ssp user " + internalUser, e);
            }
        }

        return new RSInternalSspUserResultDetail(internalUser);
    }

    /**
     * Partial update: empty or null fields leave existing values unchanged, so a field cannot be
     * cleared here. The password is never changed by this call, and the internal-directory check
     * runs before loading.
     */
    public void updateInternalSspUser(String authToken, Long id, RSInternalSspUser internalSspUser)
    {
        LoginData loginData = login.retrieveLoginDataFromCache(authToken);
        
        LOGGER.info(loginData + " update internal ssp user with id " + id);

        verifyCustomerWithInternalDirectory(loginData);

        // Loading with the owner check ensures a user of another customer cannot be modified.
        InternalUser internalUser = loadInternalUser(id, loginData);

        if (StringUtils.isNotEmpty(internalSspUser.getEmail()))
        {
            internalUser.setEmail(internalSspUser.getEmail());
        }

        if (StringUtils.isNotEmpty(internalSspUser.getFirstName()))
        {
            internalUser.setFirstName(internalSspUser.getFirstName());
        }

        if (StringUtils.isNotEmpty(internalSspUser.getLastName()))
        {
            internalUser.setLastName(internalSspUser.getLastName());
        }

        // Changing the login name also rewrites the display name. If the new name collides with an
        // existing one, the save below answers 409.
        if (StringUtils.isNotEmpty(internalSspUser.getLoginName()))
        {
            internalUser.setLoginName(internalSspUser.getLoginName());
            internalUser.setDisplayName(internalSspUser.getLoginName());
        }

        internalUser.setUpdatedBy(loginData.getUserName());

        // A non-empty list replaces the whole group set rather than merging with it. A null or
        // empty list keeps the current groups, so this call cannot remove all groups.
        if (CollectionUtils.isNotEmpty(internalSspUser.getInternalSspUserGroupIds()))
        {
            internalUser.setGroups(internalSspUser.getInternalSspUserGroupIds().stream()
                                                                                .map(groupId -> loadInternalUserGroup(groupId, loginData))
                                                                                .collect(Collectors.toSet()));
        }

        saveInternalUser(internalUser, loginData);
    }

    /**
     * The owner check on load prevents deleting another customer's user. Exceptions from the DAO
     * delete are not caught here.
     */
    public void deleteInternalSspUser(String authToken, Long id)
    {
        LoginData loginData = login.retrieveLoginDataFromCache(authToken);
        
        LOGGER.info(loginData + " delete internal ssp user with id " + id);

        verifyCustomerWithInternalDirectory(loginData);

        InternalUser internalUser = loadInternalUser(id, loginData);

        internalUserDAO.delete(internalUser, loginData.getUserName());
    }

    /**
     * The MTA customer is rejected with 404 before the mode check. Any mode other than exactly
     * "internal", including a missing property, gives 400.
     */
    protected void verifyCustomerWithInternalDirectory(LoginData loginData)
    {
        if (Customer.MTA_CUSTOMER_ID.equals(loginData.getCustomerId()))
        {
            LOGGER.error("InternalSspUser operations are only accessible for Customers with internal directory (customer id: " + loginData.getCustomerId() + ")");

            throw new WebApplicationException( 404);
        }

        if (!"internal".equals(loginData.getCustomerProperty("general.usermanagement.mode")))
        {
            LOGGER.error("InternalSspUser operations are only accessible for Customers with internal directory (customer id: " + loginData.getCustomerId() + ")");

            throw new WebApplicationException( 400);
        }
    }

    /**
     * Varargs are passed straight to the DAO as collections to fetch. Not-found is rethrown as the
     * exception built by ExceptionUtilities; other persistence errors become 409.
     */
    protected InternalUser loadInternalUser(Long userId, LoginData loginData, Object... collectionsToFetch)
    {
        InternalUser internalUser = null;

        try
        {
            internalUser = internalUserDAO.getByIdWithOwnerCheck(userId, loginData.getCustomerId(), collectionsToFetch);
        }
        catch (ObjectNotFoundException e)
        {
            throw ExceptionUtilities.handleObjectNotFoundExceptionForWebservices(e, "could not find internal user with id " + userId + ", and customer id " + loginData.getCustomerId(), LOGGER);
        }
        catch (PersistenceOperationException e)
        {
            LOGGER.error("could not find internal user with id " + userId + ", and customer id " + loginData.getCustomerId() + " - database error", e);

            throw new WebApplicationException( 409);
        }

        return internalUser;
    }

    /**
     * Same owner-checked lookup as loadInternalUser, scoped to the caller's customer; creation and
     * update use it for group IDs.
     */
    protected InternalUserGroup loadInternalUserGroup(Long userGroupId, LoginData loginData, Object... collectionsToFetch)
    {
        InternalUserGroup internalUserGroup = null;

        try
        {
            internalUserGroup = internalUserGroupDAO.getByIdWithOwnerCheck(userGroupId, loginData.getCustomerId(), collectionsToFetch);
        }
        catch (ObjectNotFoundException e)
        {
            throw ExceptionUtilities.handleObjectNotFoundExceptionForWebservices(e, "could not find internal user group with id " + userGroupId + ", and customer id " + loginData.getCustomerId(), LOGGER);
        }
        catch (PersistenceOperationException e)
        {
            LOGGER.error("could not find internal user group with id " + userGroupId + ", and customer id " + loginData.getCustomerId() + " - database error", e);

            throw new WebApplicationException( 409);
        }

        return internalUserGroup;
    }

    /**
     * Same lookup but scoped to an explicit customer ID, for the MTA path where the target
     * customer differs from the caller's.
     */
    protected InternalUserGroup loadInternalUserGroupAsMta(Long userGroupId, Long customerIdToUse, Object... collectionsToFetch)
    {
        InternalUserGroup internalUserGroup = null;

        try
        {
            internalUserGroup = internalUserGroupDAO.getByIdWithOwnerCheck(userGroupId, customerIdToUse, collectionsToFetch);
        }
        catch (ObjectNotFoundException e)
        {
            throw ExceptionUtilities.handleObjectNotFoundExceptionForWebservices(e, "could not find internal user group with id " + userGroupId + ", and customer id " + customerIdToUse, LOGGER);
        }
        catch (PersistenceOperationException e)
        {
            LOGGER.error("could not find internal user group with id " + userGroupId + ", and customer id " + customerIdToUse + " - database error", e);

            throw new WebApplicationException( 409);
        }

        return internalUserGroup;
    }

    /**
     * A null result from the DAO is turned into ObjectNotFoundException inside the try so it goes
     * through the same not-found handling. Every other exception is logged and becomes 500.
     */
    protected Customer loadCustomer(Long customerId)
    {
        Customer customer = null;

        try
        {
            customer = customerDAO.getById(customerId, Customer_.customerProperties);
            
            if (customer == null)
            {
                throw new ObjectNotFoundException(customerId.toString());
            }
        }
        catch (ObjectNotFoundException e)
        {
            throw ExceptionUtilities.handleObjectNotFoundExceptionForWebservices(e, "could not find customer with id " + customerId, LOGGER);
        }
        catch (Exception e)
        {
            LOGGER.error("could not find customer with id " + customerId + " - database error", e);

            throw new WebApplicationException( 500);
        }

        return customer;
    }
    
    /**
     * Overload that also sets the sender's personal name. It builds the subject and content from
     * the template, so in the welcome flow the content is built a second time after the null
     * check.
     */
    protected void sendHtmlMail(EmailTemplate template, String[] recipients, MimeBodyPart[] mimeBodyPart, String tmpPersonalName) throws MailerException
    {
        String subject = template.buildEmailSubject();
        
        String content = template.buildEmailContent();

        mailer.sendHtmlMail(subject, content, recipients, mimeBodyPart, tmpPersonalName);
    }

    protected void sendHtmlMail(EmailTemplate template, String[] recipients, MimeBodyPart[] mimeBodyPart) throws MailerException
    {
        mailer.sendHtmlMail(template.buildEmailSubject(), template.buildEmailContent(), recipients, mimeBodyPart);
    }

    /**
     * Gets a reset token onto the user and then mails a link carrying it. The token is stored as a
     * property and saved with a plain DAO call before the link is built, so the emailed token is
     * the persisted one. Exceptions from that save propagate to the caller's catch rather than
     * becoming 409.
     */
    protected void sendWelcomeMail(InternalUser internalUser, Customer customer, LoginData loginData) throws MailerException, IOException, MessagingException
    {
        LOGGER.debug("createAndSendWelcomeMail()");
 
        // The mail language defaults to "en" when the customer has no email.default.language
        // property.
        String locale = CustomerUtils.getPropertyValueOrDefault(customer, "email.default.language", "en"); 

        MessageUtils msgUtils = new MessageUtils(locale);

        MimeBodyPart prodLogoPart = MailerUtils.getProductLogoAsMimeBodyPart(commonResourceProvider.getResourceAsBytes("images", "product_logo_enrollment.png"));

        String resetToken = UserPasswordUtils.generateResetToken();

        internalUser.setProperty("resetToken", resetToken);

        internalUserDAO.save(internalUser, loginData.getUserName());

        // MdmUtils combines the reset servlet URL with the customer's core.ServerFqdn property and
        // the configured default FQDN.
        String serverFqdn = MdmUtils.getCustomerizedUrl(config.getPasswordResetServletUrlForSsp(),
                                                        customer.getPropertyValue("core.ServerFqdn"),
                                                        config.getCoreServerFqdn());
        
        // The link is built from the token, the saved user's ID, the server FQDN, the customer ID
        // and the literal "s".
        String resetLink = UserPasswordUtils.generateResetPasswordLink(resetToken,
                                                                       internalUser.getUserId(),
                                                                       serverFqdn,
                                                                       customer.getCustomerId(), "s");
        
        WelcomeMailContent welcomeMailContent = new WelcomeMailContent(internalUser, resetLink, msgUtils);

        String mailContent = welcomeMailContent.buildEmailContent();

        // A null content raises CONTENT_IS_EMPTY; by this point the reset token has already been
        // saved on the user.
        if (mailContent != null)
        {
            String tmpPersonalName = customer.getPropertyValue("email.personalName");
            // The personal-name overload is used only when email.personalName is non-empty;
            // otherwise the mail goes out without a sender name.
            if (StringUtils.isNotEmpty(tmpPersonalName))
            {
                sendHtmlMail(welcomeMailContent, new String[]{internalUser.getEmail()}, new MimeBodyPart[]{prodLogoPart}, tmpPersonalName);
            }
            else
            {
                sendHtmlMail(welcomeMailContent, new String[]{internalUser.getEmail()}, new MimeBodyPart[]{prodLogoPart});
            }
        }
        else
        {
            throw new MailerException("could not send welcome mail, content not set for customer \"" + customer + "\"", MailerException.MailerExceptionType.CONTENT_IS_EMPTY);
        }
    }

    /**
     * All three DAO failure types map to 409, so clients cannot tell a duplicate login name from
     * other save errors by status alone.
     */
    protected void saveInternalUser(InternalUser internalUser, LoginData loginData)
    {
        try
        {
            internalUserDAO.save(internalUser, loginData.getUserName());
        }
        catch (ConcurrentModificationException e)
        {
            LOGGER.error("could not save internal ssp user", e);

            throw new WebApplicationException( 409);
        }
        catch (NonUniqueException e)
        {
            LOGGER.error("could not save internal ssp user, an internal ssp user with this login name already exists", e);

            throw new WebApplicationException( 409);
        }
        catch (PersistenceOperationException e)
        {
            LOGGER.error("could not persist internal ssp user", e);

            throw new WebApplicationException( 409);
        }
    }
    
    /**
     * Any customer ID other than MTA_CUSTOMER_ID, including null, gives 404.
     */
    protected void verifyMtaCustomer(Long customerId)
    {
        if (!Customer.MTA_CUSTOMER_ID.equals(customerId))
        {
            LOGGER.error("Customer operations are accessible for MTA users only (customer id: " + customerId + ")");

            throw new WebApplicationException( 404);
        }
    }

    
}
