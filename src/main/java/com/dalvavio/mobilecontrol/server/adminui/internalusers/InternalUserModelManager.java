/*
 * Backs the admin page for showing, editing and creating one internal user of the current
 * customer, and sends that user a welcome mail with a password-reset link. init() runs once per
 * view: it loads the customer and rejects access unless its user-management mode is "internal". It
 * then either prepares a blank user or loads an existing one, based on request parameters and the
 * caller's rights. The action methods (onSave, onResendWelcomeMail, onSwitchToEditMode, onCancel)
 * each re-check their own right through a check* method that the page can also call only to decide
 * visibility. They share the loaded customer, user, group list and the editMode/newInternalUser
 * flags that init sets.
 */
package com.dalvavio.mobilecontrol.server.adminui.internalusers;

import com.dalvavio.mobilecontrol.server.adminui.applevpp.AppleVppUserManager;
import com.dalvavio.mobilecontrol.server.adminui.devices.DeviceListLoader;
import com.dalvavio.mobilecontrol.server.adminui.facescontext.FacesContextService;
import com.dalvavio.mobilecontrol.server.adminui.template.PageTitle;
import com.dalvavio.mobilecontrol.server.adminui.user.AbstractUserModelManager;
import com.dalvavio.mobilecontrol.server.adminui.util.SecurityUtilities;
import com.dalvavio.mobilecontrol.server.adminui.util.Utilities;
import com.dalvavio.mobilecontrol.server.commons.customer.Customer;
import com.dalvavio.mobilecontrol.server.commons.customer.CustomerUtils;
import com.dalvavio.mobilecontrol.server.commons.customer.Customer_;
import com.dalvavio.mobilecontrol.server.commons.exception.ConcurrentModificationException;
import com.dalvavio.mobilecontrol.server.commons.exception.MailerException;
import com.dalvavio.mobilecontrol.server.commons.exception.NonUniqueException;
import com.dalvavio.mobilecontrol.server.commons.exception.ObjectNotFoundException;
import com.dalvavio.mobilecontrol.server.commons.exception.PersistenceOperationException;
import com.dalvavio.mobilecontrol.server.commons.jpa.SmcEmail;
import com.dalvavio.mobilecontrol.server.commons.mail.MailerUtils;
import com.dalvavio.mobilecontrol.server.commons.mail.template.WelcomeMailContent;
import com.dalvavio.mobilecontrol.server.commons.mdmsystem.MdmSystemConfiguration;
import com.dalvavio.mobilecontrol.server.commons.tools.CommonResourceProvider;
import com.dalvavio.mobilecontrol.server.commons.tools.MdmUtils;
import com.dalvavio.mobilecontrol.server.commons.tools.MessageUtils;
import com.dalvavio.mobilecontrol.server.commons.tools.UserPasswordUtils;
import com.dalvavio.mobilecontrol.server.commons.user.User_;
import com.dalvavio.mobilecontrol.server.commons.user.internal.InternalUser;
import com.dalvavio.mobilecontrol.server.commons.user.internal.InternalUserGroup;
import com.dalvavio.mobilecontrol.server.commons.user.internal.InternalUser_;
import com.dalvavio.mobilecontrol.server.session.SessionInformation;
import com.dalvavio.mobilecontrol.server.session.SessionParams;
import com.dalvavio.mobilecontrol.server.session.service.customer.CustomerService;
import com.dalvavio.mobilecontrol.server.session.service.mail.MailerService;
import com.dalvavio.mobilecontrol.server.session.service.user.internal.InternalUserGroupService;
import com.dalvavio.mobilecontrol.server.session.service.user.internal.InternalUserService;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import javax.annotation.PostConstruct;
import javax.faces.application.FacesMessage;
import javax.faces.context.FacesContext;
import javax.faces.model.SelectItem;
import javax.faces.view.ViewScoped;
import javax.inject.Inject;
import javax.inject.Named;
import javax.mail.MessagingException;
import javax.mail.internet.MimeBodyPart;

import org.apache.commons.lang3.StringUtils;
import org.jboss.logging.Logger;

/**
 * Bean for editing and creating an SSP user.
 */
@Named(value = "internalUserModelManager")
@ViewScoped
public class InternalUserModelManager extends AbstractUserModelManager implements Serializable, PageTitle {

    private static final long serialVersionUID = -2125018157430918482L;

    private static final Logger LOGGER = Logger.getLogger(InternalUserModelManager.class);

    /**
     * Right name checked in three places: entering edit mode in init, saving an existing user, and
     * switching to edit mode.
     */
    private static final String RIGHT_INTERNAL_USER_UPDATE = "INTERNAL_USER_UPDATE";

    /**
     * Client id of the e-mail input, so validate() and onResendWelcomeMail() attach their error
     * message to that field.
     */
    private static final String ID_INTERNAL_USER_EMAIL_FIELD = "internalUserForm:internalUserEmail";

    @Inject
    private InternalUserService internalUserService;

    @Inject
    private InternalUserGroupService sspGroupService;

    /**
     * Model object bound to the form; set in init, replaced by a fresh load after mail sending or
     * a concurrent-modification conflict, and nulled by onCancel.
     */
    private InternalUser internalUser;

    @Inject
    private SessionParams params;

    @Inject
    private SessionInformation sessionInformation;

    @Inject
    private CustomerService customerService;

    @Inject
    private MailerService mailer;

    @Inject
    private CommonResourceProvider commonResourceProvider;

    @Inject
    private MdmSystemConfiguration config;

    @Inject
    private FacesContextService facesContextService;

    /**
     * Ids of the groups chosen in the UI; prefilled from the loaded user in show/edit mode, and
     * resolved against sspGroups by onSave.
     */
    private List<Long> selectedSSPGroups;

    /**
     * Built once in init from sspGroups and not rebuilt afterwards.
     */
    private List<SelectItem> selectableSSPGroups;

    /**
     * Together with newInternalUser gives three states: create (both true), edit (true/false) and
     * show (false/false).
     */
    boolean editMode;

    boolean newInternalUser;

    private boolean vppStokenExpired;

    /**
     * Full group list loaded in init; onSave uses it to turn selected ids back into group
     * entities.
     */
    List<InternalUserGroup> sspGroups;

    /**
     * Customer loaded in init with its properties; createAndSendWelcomeMail reads language, server
     * FQDN and personal name from it.
     */
    Customer customer;

    /**
     * Defaults to true only in create mode, and onSave consults it only for new users.
     */
    boolean sendWelcomeMail;

    protected boolean isCustomerAFWBinded;

    private String pageTitle;

    /**
     * Allowed login-name characters: space, ASCII letters, digits, dot, underscore, hyphen and
     * hash; for example "j.doe_1" matches and "jdoe@host" does not.
     */
    public static final String WHITELIST_CHARS = "[ a-zA-Z0-9\\.\\_\\-\\#]+";

    @PostConstruct
    public void init() {
        LOGGER.debug("init()");

        // Read before the create branch clears it in the session, because the show/edit branch
        // needs this id.
        Long internalUserId = sessionInformation.getUserManagementId();

        try {
            // Properties are requested with the customer because the mode, AFW and VPP checks
            // below all read customer properties.
            customer = customerService.get(sessionInformation.getCurrentCustomerId(), new Object[] { Customer_.customerProperties });

            this.isCustomerAFWBinded = false;
            if (CustomerUtils.isAfwConfigured(customer)) {
                this.isCustomerAFWBinded = true;
            }

            String userManagementMode = customer.getPropertyValue("general.usermanagement.mode");
            // Any value other than exactly "internal", including a missing property, sends the
            // caller back to the index page.
            if (!"internal".equals(userManagementMode)) {
                LOGGER.error("wrong management mode view requested. rejecting access.");
                Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
                Utilities.navigateToPage("/content/index.xhtml?faces-redirect=true");
                return;
            }

            vppStokenExpired = false;
            // Only checked when the session is not an MTA working inside the MTA account;
            // otherwise the flag stays false.
            if (!sessionInformation.isMtaWorkingInMtaAccount()) {
                vppStokenExpired = CustomerUtils.isVppTokenExpired(customer, config);
            }
        } catch (ObjectNotFoundException ex) {
            LOGGER.error(String.format("%s: %s", "could not find customer with id " + sessionInformation.getCurrentCustomerId(), ex.getMessage()));
            LOGGER.debug("Stacktrace of caught error", ex);
            Utilities.addGlobalMessageToContext("could_not_find", FacesMessage.SEVERITY_ERROR);
            // An MTA account falls back to the MTA customer and stays logged in; any other account
            // has its session invalidated after navigation.
            if (sessionInformation.isMtaAccount()) {
                sessionInformation.refreshCurrentCustomer(Customer.MTA_CUSTOMER_ID);
                Utilities.navigateToPage("/content/index.xhtml");
            } else {
                Utilities.navigateToPage("/content/index.xhtml");
                FacesContext.getCurrentInstance().getExternalContext().invalidateSession();
            }
        } catch (PersistenceOperationException e) {
            LOGGER.error("could not find customer with id " + sessionInformation.getCurrentCustomerId() + " - database error", e);
            Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
        }

        try {
            sspGroups = sspGroupService.list();
        } catch (PersistenceOperationException e1) {
            LOGGER.error("could not load sspGroupList for  " + sessionInformation.obfuscateLoggedInUserName() + " - database error", e1);
            Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
        }

        // Runs even if loading the groups failed above.
        selectableSSPGroups = generateSSPGroupSelectItems(sspGroups);

        if (params.getParamAsBoolean("smc_param_createNew")) {
            // Passing true to hasUserSufficientRights here, unlike in the check* methods, is how
            // init asks for its rights check.
            if (!SecurityUtilities.hasUserSufficientRights("INTERNAL_USER_CREATE", true)) {
                LOGGER.error("user has insufficient rights. could not start user creation mode.");
                Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
                Utilities.navigateToPage("/content/internalusers/listInternalUsers.xhtml");
                return;
            }

            internalUser = internalUserService.create();

            editMode = true;
            newInternalUser = true;
            sendWelcomeMail = true;
            // Blank strings instead of nulls let the form bind empty inputs; validate() rejects
            // all of them until filled in, since each pattern needs at least one character.
            internalUser.setEmail("");
            internalUser.setFirstName("");
            internalUser.setLastName("");
            internalUser.setLoginName("");
            // Clearing the id means a later open of this page without the create parameter hits
            // the null-id check below and is rejected, instead of showing this session's previous
            // user.
            sessionInformation.setUserManagementId(null);
        } else {

            if (internalUserId == null) {
                LOGGER.error("could not determine which mode is requested, rejecting access.");
                Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
                Utilities.navigateToPage("/content/internalusers/listInternalUsers.xhtml");
                return;
            }

            sendWelcomeMail = false;
            // Without the edit parameter the page opens in show mode, which needs
            // INTERNAL_USER_SHOW instead of the update right.
            editMode = params.getParamAsBoolean("smc_param_editMode");
            if (editMode && !SecurityUtilities.hasUserSufficientRights(RIGHT_INTERNAL_USER_UPDATE, true)) {
                LOGGER.error("user has insufficient rights. could not start user edit mode.");
                Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
                Utilities.navigateToPage("/content/internalusers/listInternalUsers.xhtml");
                return;
            } else if (!editMode && !SecurityUtilities.hasUserSufficientRights("INTERNAL_USER_SHOW", true)) {
                LOGGER.error("user has insufficient rights. could not start user show mode.");
                Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
                Utilities.navigateToPage("/content/internalusers/listInternalUsers.xhtml");
                return;
            }
            try {
                // The user is loaded with devices, groups and user properties named; devices feed
                // the inherited device loader set up right after.
                internalUser = loadUser(internalUserId);
                devices.setUserId(internalUser.getUserId());
                devices.preLoadCount();
                // initialize the hasDevices variable
                this.initHasDevices();
            } catch (ObjectNotFoundException e) {
                LOGGER.error(String.format("%s: %s", "could not find internal user with id " + internalUserId, e.getMessage()));
                LOGGER.debug("Stacktrace of caught error", e);
                Utilities.addGlobalMessageToContext("could_not_find", FacesMessage.SEVERITY_ERROR);
                Utilities.navigateToPage("/content/internalusers/listInternalUsers.xhtml");
                return;
            } catch (PersistenceOperationException e) {
                LOGGER.error("could not find internalUser with id + " + internalUserId + " - database error", e);
                Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
                Utilities.navigateToPage("/content/internalusers/listInternalUsers.xhtml");
                return;
            }

            selectedSSPGroups = new ArrayList<>();
            // Turns the user's current group entities into ids, so the selection component starts
            // with them checked.
            for (InternalUserGroup group : internalUser.getGroups()) {
                selectedSSPGroups.add(group.getInternalUserGroupId());
            }
            newInternalUser = false;
        }

        // Create mode also has editMode true, so a new user gets the edit caption.
        pageTitle = editMode ? facesContextService.getLocalizedMessage("user_mgnt_editUser_caption")
                : facesContextService.getLocalizedMessage("user_mgnt_showUser_caption");
    }

    /**
     * The attribute array names the associations the service is asked to load along with the user,
     * which the page and onSave later read.
     */
    InternalUser loadUser(Long userId) {
        return internalUserService.get(userId, new Object[] { User_.devices, InternalUser_.groups, User_.userProperties });
    }

    /**
     * Each group becomes an enabled, label-escaped item whose value is the group id and whose
     * label is its name; an empty list gives an empty item list.
     */
    List<SelectItem> generateSSPGroupSelectItems(List<InternalUserGroup> sspGroups) {
        List<SelectItem> tmp = new ArrayList<>(sspGroups.size());
        for (InternalUserGroup group : sspGroups) {
            SelectItem item = new SelectItem(group.getInternalUserGroupId(), group.getName(), null, false, true);
            tmp.add(item);
        }
        return tmp;
    }

    /**
     * Saving an existing user needs the update right and saving a new one the create right; show
     * mode never passes. With methodCallByUi false a failed check also rejects the request, so
     * actions call it with false and the page with true.
     */
    public boolean checkSave(boolean methodCallByUi) {
        boolean status = false;
        if (editMode && !newInternalUser && SecurityUtilities.hasUserSufficientRights(RIGHT_INTERNAL_USER_UPDATE)) {
            status = true;
        } else if (editMode && (newInternalUser) && SecurityUtilities.hasUserSufficientRights("INTERNAL_USER_CREATE")) {
            status = true;
        }

        if (!status && !methodCallByUi) {
            SecurityUtilities.rejectRequest();
        }

        return status;
    }

    /**
     * Action method to save the modified or created SSP user.
     * 
     * @return navigation XHTML string
     */
    public String onSave() {
        LOGGER.debug("save()");

        if (!checkSave(false)) {
            return "";
        }

        // validate() has already queued per-field messages when it fails, so the method simply
        // returns "".
        if (validate()) {

            try {

                // Groups are rebuilt from scratch from the selection: ids not found in sspGroups
                // are skipped, and the inner break stops at the first matching group.
                if (internalUser.getGroups() == null) {
                    internalUser.setGroups(new HashSet<InternalUserGroup>());
                }
                internalUser.getGroups().clear();

                for (Long groupID : selectedSSPGroups) {
                    for (InternalUserGroup group : sspGroups) {
                        if (groupID.equals(group.getInternalUserGroupId())) {
                            internalUser.getGroups().add(group);
                            break;
                        }
                    }
                }

                if (newInternalUser) {
                    // A new user gets a random hashed initial password plus a reset token
                    // property; when the welcome mail is sent, createAndSendWelcomeMail stores a
                    // newer token that replaces this one.
                    internalUser.setPassword(UserPasswordUtils.hashPasswordPBKDF2(UserPasswordUtils.generateInitialPassword()));
                    String resetToken = UserPasswordUtils.generateResetToken();
                    internalUser.setProperty("resetToken", resetToken);
                }

                // ensure display name is set
                internalUser.setDisplayName(internalUser.getLoginName());

                // save internalUser
                internalUserService.save(internalUser);

                // The mail is sent only after a successful save, because createAndSendWelcomeMail
                // reloads the user by id.
                if (newInternalUser && sendWelcomeMail) {
                    createAndSendWelcomeMail();
                }
            } catch (NonUniqueException nue) {
                Utilities.addGlobalMessageToContext("user_already_exists", FacesMessage.SEVERITY_ERROR);
                LOGGER.info("could not save internalUser, internalUser name is not unique");
                return "";
            } catch (ConcurrentModificationException cme) {
                // Reloading discards the stale edits so the form shows the current database state;
                // the user then gets a could_not_save message and stays on the page.
                LOGGER.warn("could not save internaluser \"" + internalUser + "\"", cme);
                try {
                    internalUser = loadUser(internalUser.getUserId());
                } catch (ObjectNotFoundException ex) {
                    LOGGER.info(String.format("%s: %s", "internalUser is deleted " + internalUser, ex.getMessage()));
                    LOGGER.debug("Stacktrace of caught error", ex);
                    Utilities.addGlobalMessageToContext("could_not_find", FacesMessage.SEVERITY_ERROR);
                    return "/content/internalusers/listInternalUsers.xhtml?faces-redirect=true";
                } catch (PersistenceOperationException | NonUniqueException e) {
                    LOGGER.error("could not find internalUser with id + " + internalUser.getUserId() + " - database error", e);
                    Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
                    return "/content/internalusers/listInternalUsers.xhtml?faces-redirect=true";
                }

                Utilities.addGlobalMessageToContext("could_not_save", FacesMessage.SEVERITY_ERROR);
                return "";
            } catch (PersistenceOperationException poe) {
                LOGGER.error("could not save user - database error", poe);
                Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
                return "";
            } catch (MailerException me) {
                // Reaching here means the user was already saved, so only a warning is shown and
                // the page still navigates to the list.
                LOGGER.error("could not send welcome mail", me);
                Utilities.addGlobalMessageToContext("user_mgnt_welcome_mail_could_not_be_sent", FacesMessage.SEVERITY_WARN);
                return "/content/internalusers/listInternalUsers.xhtml?faces-redirect=true";
            } catch (Exception e) {
                LOGGER.error("could not save user", e);
                Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
                return "";
            }

            Utilities.addGlobalMessageToContext("general_modifications_saved", FacesMessage.SEVERITY_INFO);
            final FacesContext ctx = FacesContext.getCurrentInstance();
            // The VPP bean is looked up through EL from the current context. When it has a token
            // and a VPP user, its onSubmit outcome is used, and the list page is the fallback
            // whenever that outcome is "".
            final AppleVppUserManager vppBean = ctx.getApplication().evaluateExpressionGet(ctx, "#{appleVppUserManager}", AppleVppUserManager.class);
            String returnString = "";
            if (vppBean.isHasStoken() && vppBean.isHasVppUser()) {
                returnString = vppBean.onSubmit();
            }

            return "".equals(returnString) ? "/content/internalusers/listInternalUsers.xhtml?faces-redirect=true" : returnString;
        }

        return "";

    }

    public boolean checkResendWelcomeMail(boolean methodCallByUi) {
        // Resending is offered only in show mode for an existing user whose caller holds
        // WELCOME_MAIL_SEND; a failed non-UI call is rejected like the other check* methods.
        boolean status = newInternalUser == false && editMode == false && hasUserSendWelcomeMailRight();

        if (!status && !methodCallByUi) {
            SecurityUtilities.rejectRequest();
        }
        return status;
    }

    public boolean checkSendWelcomeMail(boolean methodCallByUi) {
        // True only while creating a user, so the page shows the send-welcome-mail option in
        // create mode only.
        return (newInternalUser && editMode == true);
    }

    public boolean hasUserSendWelcomeMailRight() {
        return SecurityUtilities.hasUserSufficientRights("WELCOME_MAIL_SEND");
    }

    public void onResendWelcomeMail() {
        if (!checkResendWelcomeMail(false)) {
            LOGGER.error("user has insufficient rights. could not start action.");
            Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
            return;
        }

        // The stored address is checked before sending, so a bad address only marks the e-mail
        // field and sends nothing.
        if (!SmcEmail.EmailValidator.validateSilent(internalUser.getEmail())) {
            Utilities.addErrorToComponent(ID_INTERNAL_USER_EMAIL_FIELD, "email_invalid", "email_invalid", FacesMessage.SEVERITY_ERROR);
            return;
        }

        try {
            createAndSendWelcomeMail();
            // Reloaded because createAndSendWelcomeMail saved a new reset token, keeping the bound
            // model in step with the database.
            internalUser = loadUser(internalUser.getUserId());
            Utilities.addGlobalMessageToContext("user_settings_smtp_emailSent", FacesMessage.SEVERITY_INFO);
        } catch (MailerException me) {
            LOGGER.error("could not send welcome mail", me);
            Utilities.addGlobalMessageToContext("user_settings_smtp_emailNotSent", FacesMessage.SEVERITY_WARN);
        } catch (Exception e) {
            LOGGER.error("could not send test email for SMTP settings", e);
            Utilities.addGlobalMessageToContext("user_settings_smtp_emailNotSent", FacesMessage.SEVERITY_ERROR);
        }
    }

    void createAndSendWelcomeMail() throws MailerException, MessagingException {
        LOGGER.debug("createAndSendWelcomeMail()");

        // Mail language comes from the customer property, or "en" when it is not set.
        String locale = CustomerUtils.getPropertyValueOrDefault(customer, "email.default.language", "en");
        MessageUtils msgUtils = new MessageUtils(locale);

        MimeBodyPart prodLogoPart = MailerUtils.getProductLogoAsMimeBodyPart(commonResourceProvider.getResourceAsBytes("images", "product_logo_enrollment.png"));

        // Each call makes a new token, so any earlier reset token stored on the user is
        // overwritten.
        String resetToken = UserPasswordUtils.generateResetToken();

        // reload internalUser entity to be able to save the new internalUser property
        internalUser = loadUser(internalUser.getUserId());
        internalUser.setProperty("resetToken", resetToken);
        internalUserService.save(internalUser);

        // The reset servlet URL is adapted with the customer's own server FQDN property and the
        // core server FQDN from the configuration.
        String serverFqdn = MdmUtils.getCustomerizedUrl(config.getPasswordResetServletUrlForSsp(), customer.getPropertyValue("core.ServerFqdn"),
                config.getCoreServerFqdn());
        String resetLink = UserPasswordUtils.generateResetPasswordLink(resetToken, internalUser.getUserId(), serverFqdn, customer.getCustomerId(), "s");

        WelcomeMailContent welcomeMailContent = new WelcomeMailContent(internalUser, resetLink, msgUtils);
        String mailContent = welcomeMailContent.buildEmailContent();
        if (mailContent != null) {
            String tmpPersonalName = customer.getPropertyValue("email.personalName");
            // The customer's personal-name property is passed to the mailer only when it is
            // non-empty; otherwise the shorter overload is used.
            if (StringUtils.isNotEmpty(tmpPersonalName)) {
                mailer.sendHtmlMail(welcomeMailContent, new String[] { internalUser.getEmail() }, new MimeBodyPart[] { prodLogoPart }, tmpPersonalName);
            } else {
                mailer.sendHtmlMail(welcomeMailContent, new String[] { internalUser.getEmail() }, new MimeBodyPart[] { prodLogoPart });
            }
        } else {
            // A null mail body is reported as a MailerException of type CONTENT_IS_EMPTY, so
            // callers handle it like a failed send.
            throw new MailerException("could not send welcome mail, content not set for customer \"" + customer + "\"",
                    MailerException.MailerExceptionType.CONTENT_IS_EMPTY);
        }

    }

    boolean validate() {
        // Every check runs even after one fails, so all invalid fields are marked in a single
        // round trip.
        boolean valid = true;

        // Names must be non-empty and consist only of digits, Unicode letters and the punctuation
        // listed in the character class.
        if (!internalUser.getFirstName().matches("[\\d\\p{L}- .]+")) {
            Utilities.addErrorToComponent("internalUserForm:internalUserFirstName", "user_mgnt_editUser_firstname_invalid", FacesMessage.SEVERITY_ERROR);
            valid = false;
        }
        if (!internalUser.getLastName().matches("[\\d\\p{L}- .]+")) {
            Utilities.addErrorToComponent("internalUserForm:internalUserLastName", "user_mgnt_editUser_lastname_invalid", FacesMessage.SEVERITY_ERROR);
            valid = false;
        }
        // isBlank is needed because WHITELIST_CHARS allows spaces, so a login name of only spaces
        // would otherwise pass.
        if (StringUtils.isBlank(internalUser.getLoginName()) || !internalUser.getLoginName().matches(WHITELIST_CHARS)) {
            Utilities.addErrorToComponent("internalUserForm:internalUserLoginName", "loginname_invalid_characters", "loginname_invalid_characters", FacesMessage.SEVERITY_ERROR);
            valid = false;
        }
        if (!SmcEmail.EmailValidator.validateSilent(internalUser.getEmail())) {
            Utilities.addErrorToComponent(ID_INTERNAL_USER_EMAIL_FIELD, "email_invalid", "email_invalid", FacesMessage.SEVERITY_ERROR);
            valid = false;
        }

        return valid;
    }

    /**
     * Checks whether switching to edit mode is allowed; rejects the request if not and not called by the UI.
     * 
     * @return true if switching to edit mode is allowed.
     */
    public boolean checkSwitchToEditMode(boolean methodCallByUi) {
        // Allowed only from show mode and only with the update right; calling it again while
        // already editing fails.
        boolean status = SecurityUtilities.hasUserSufficientRights(RIGHT_INTERNAL_USER_UPDATE) && editMode == false;

        if (!status && !methodCallByUi) {
            SecurityUtilities.rejectRequest();
        }
        return status;
    }

    public String onSwitchToEditMode() {
        LOGGER.debug("onSwitchToEditMode()");

        if (!checkSwitchToEditMode(false)) {
            return "";
        }

        // Only the mode flag and the caption change; the loaded user and group selection stay as
        // they are.
        editMode = true;
        pageTitle = facesContextService.getLocalizedMessage("user_mgnt_editUser_caption");

        return "";
    }

    /**
     * Action method for canceling the edit process and switch back to List View. Model object is dereferenced to ensure that no one is relying on
     * it anymore.
     * 
     * @return navigation XHTML string.
     */
    public String onCancel() {
        LOGGER.debug("onCancel()");
        internalUser = null;
        return "/content/internalusers/listInternalUsers.xhtml?faces-redirect=true";
    }

    public InternalUser getInternalUser() {
        return internalUser;
    }

    public void setInternalUser(InternalUser internalUser) {
        this.internalUser = internalUser;
    }

    public boolean isEditMode() {
        return editMode;
    }

    public List<Long> getSelectedSSPGroups() {
        return selectedSSPGroups;
    }

    public void setSelectedSSPGroups(List<Long> selectedSSPGroups) {
        this.selectedSSPGroups = selectedSSPGroups;
    }

    /**
     * Get selectable SSP groups needed for select component.
     *
     * @return select items of the SSP groups
     */
    public List<SelectItem> getSelectableSSPGroups() {
        return selectableSSPGroups;
    }

    public void setSelectableSSPGroups(List<SelectItem> selectableSSPGroups) {
        this.selectableSSPGroups = selectableSSPGroups;
    }

    public boolean isNewInternalUser() {
        return newInternalUser;
    }

    /**
     * @return the devices
     */
    public DeviceListLoader getDevices() {
        // Inherited loader that init points at the shown user's id and pre-counts; it is not set
        // up in create mode.
        return devices;
    }

    /**
     * @return the sendWelcomeMail
     */
    public boolean isSendWelcomeMail() {
        // Bound to the create form; onSave reads it only when saving a new user.
        return sendWelcomeMail;
    }

    /**
     * @param sendWelcomeMail
     *            the sendWelcomeMail to set
     */
    public void setSendWelcomeMail(boolean sendWelcomeMail) {
        this.sendWelcomeMail = sendWelcomeMail;
    }

    /**
     * @return the vppStokenExpired
     */
    public boolean isVppStokenExpired() {
        // False unless init found an expired VPP token for a session that is not an MTA working in
        // the MTA account.
        return vppStokenExpired;
    }

    /**
     * @param vppStokenExpired
     *            the vppStokenExpired to set
     */
    public void setVppStokenExpired(boolean vppStokenExpired) {
        this.vppStokenExpired = vppStokenExpired;
    }

    /**
     * @return the isCustomerAFWBinded
     */
    public boolean isCustomerAFWBinded() {
        // Set in init from the customer's AFW configuration.
        return isCustomerAFWBinded;
    }

    /**
     * @param isCustomerAFWBinded
     *            the isCustomerAFWBinded to set
     */
    public void setCustomerAFWBinded(boolean isCustomerAFWBinded) {
        this.isCustomerAFWBinded = isCustomerAFWBinded;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getPageTitle() {
        // Set in init and changed only by onSwitchToEditMode.
        return pageTitle;
    }
}
