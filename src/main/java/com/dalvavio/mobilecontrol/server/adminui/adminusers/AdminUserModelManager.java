/*
 * Backs the admin-user page as a view-scoped JSF bean. It opens an existing user for viewing or
 * editing, or prepares a new one, checks the matching right for each mode, validates input and
 * saves through MdmUserService. init reads request parameters to choose show, edit or create mode
 * and fills the role choices. onSave then checks rights again, validates, attaches the chosen
 * role, hashes a new password-based user's password and persists. For new users, a two-step LDAP
 * search wizard (onSearchLdapAdmin, handleSearchLdapUserFlow, onApplyLdapAdmin) copies a directory
 * entry's GUID, distinguished name and names into the user; the wizard reads the customer, which
 * refreshPolicies loads and init calls only when creating.
 */
package com.dalvavio.mobilecontrol.server.adminui.adminusers;

import com.dalvavio.mobilecontrol.server.adminui.template.PageTitle;
import com.dalvavio.mobilecontrol.server.adminui.util.SecurityUtilities;
import com.dalvavio.mobilecontrol.server.adminui.util.Utilities;
import com.dalvavio.mobilecontrol.server.commons.customer.Customer;
import com.dalvavio.mobilecontrol.server.commons.customer.CustomerUtils;
import com.dalvavio.mobilecontrol.server.commons.customer.Customer_;
import com.dalvavio.mobilecontrol.server.commons.errorhandling.ErrorEvent;
import com.dalvavio.mobilecontrol.server.commons.exception.ConcurrentModificationException;
import com.dalvavio.mobilecontrol.server.commons.exception.NonUniqueException;
import com.dalvavio.mobilecontrol.server.commons.exception.ObjectNotFoundException;
import com.dalvavio.mobilecontrol.server.commons.exception.PasswordTooWeakException;
import com.dalvavio.mobilecontrol.server.commons.exception.PersistenceOperationException;
import com.dalvavio.mobilecontrol.server.commons.jpa.SmcEmail;
import com.dalvavio.mobilecontrol.server.commons.ldap.LdapLookupResult;
import com.dalvavio.mobilecontrol.server.commons.ldap.LdapLookupSearchFilter;
import com.dalvavio.mobilecontrol.server.commons.ldap.LdapLookupService;
import com.dalvavio.mobilecontrol.server.commons.ldap.LdapServerConfig;
import com.dalvavio.mobilecontrol.server.commons.mdmsystem.MdmSystemConfiguration;
import com.dalvavio.mobilecontrol.server.commons.mdmuser.MdmUser;
import com.dalvavio.mobilecontrol.server.commons.mdmuser.MdmUserUtils;
import com.dalvavio.mobilecontrol.server.commons.mdmuser.role.MdmRole;
import com.dalvavio.mobilecontrol.server.commons.tools.CommonUtilities;
import com.dalvavio.mobilecontrol.server.commons.tools.IntegerParser;
import com.dalvavio.mobilecontrol.server.commons.tools.UserPasswordUtils;
import com.dalvavio.mobilecontrol.server.session.SessionInformation;
import com.dalvavio.mobilecontrol.server.session.SessionParams;
import com.dalvavio.mobilecontrol.server.session.service.customer.CustomerService;
import com.dalvavio.mobilecontrol.server.session.service.mdmuser.MdmUserService;
import com.dalvavio.mobilecontrol.server.session.service.mdmuser.role.MdmRoleService;

import java.io.Serializable;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import javax.annotation.PostConstruct;
import javax.enterprise.event.Event;
import javax.faces.application.FacesMessage;
import javax.faces.event.ActionEvent;
import javax.faces.model.SelectItem;
import javax.faces.view.ViewScoped;
import javax.inject.Inject;
import javax.inject.Named;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.jboss.logging.Logger;
import org.primefaces.PrimeFaces;
import org.primefaces.event.FlowEvent;

/**
 * This class is the model class for the administration user GUI. It holds all
 * model data for the GUI.
 * 
 */
@Named("adminUserModelManager")
@ViewScoped
public class AdminUserModelManager implements Serializable, PageTitle {

    /**
     * Negated character class matching any character other than ASCII letters, digits, underscore,
     * #, space, !, ., -, backslash, double quote and single quote. validate replaces each match
     * with an underscore and refuses the login name if the result differs. For example, "jo@x"
     * becomes "jo_x" and is refused, while "jo.x" is unchanged and passes.
     */
    static final String LOGIN_NAME_PATTERN = "[^a-zA-Z0-9_# \\!\\.\\-\\\\\"']";

    private static final long serialVersionUID = -1033270328403804135L;

    /**
     * Client ids of components in adminUserForm. Utilities.addErrorToComponent uses them to place
     * error messages, and onApplyLdapAdmin uses them for PrimeFaces resetInputs and ajax updates,
     * so they must equal the ids used in the page.
     */
    private static final String INPUT_PW1_ID = "adminUserForm:adminUserPwd1";
    private static final String INPUT_PW2_ID = "adminUserForm:adminUserPwd2";
    private static final String INPUT_LOGINNAME_ID = "adminUserForm:adminUserLoginName";
    private static final String INPUT_LOGINNAME_MESSAGE_ID = "adminUserForm:adminUserLoginNameMessage";
    private static final String INPUT_FIRSTNAME_ID = "adminUserForm:adminUserFirstName";
    private static final String INPUT_FIRSTNAME_MESSAGE_ID = "adminUserForm:adminUserFirstNameMessage";
    private static final String INPUT_LASTNAME_ID = "adminUserForm:adminUserLastName";
    private static final String INPUT_LASTNAME_MESSAGE_ID = "adminUserForm:adminUserLastNameMessage";
    private static final String INPUT_EMAIL_ID = "adminUserForm:adminUserEmailAddress";
    private static final String INPUT_EMAIL_MESSAGE_ID = "adminUserForm:adminUserEmailAddressMessage";
    /**
     * Fieldset holding the authentication choice and the password inputs; onApplyLdapAdmin resets
     * and re-renders it.
     */
    private static final String FIELDSET_AUTH_ID = "adminUserForm:adminUserAuthFieldset";

    /**
     * The only two values selectedAuthentication takes. onSave hashes a password only for
     * PASSWORD, and onSwitchAuthRadioButtons acts only on LDAP.
     */
    private static final String SELECTED_AUTHENTICATION_LDAP = "LDAP";
    private static final String SELECTED_AUTHENTICATION_PASSWORD = "PASSWORD";

    private static final Logger LOGGER = Logger.getLogger(AdminUserModelManager.class);
    @Inject
    private MdmUserService adminUserService;

    /**
     * User being shown, edited or created. init loads or creates it, onSave replaces it with a
     * fresh copy after a concurrent modification, and onCancel sets it to null.
     */
    private MdmUser adminUser;

    @Inject
    private SessionParams params;

    @Inject
    private SessionInformation sessionInfo;

    @Inject
    private MdmRoleService mdmRoleService;

    @Inject
    private CustomerService customerService;

    @Inject
    private MdmSystemConfiguration mdmSystemConfig;

    @Inject
    private Event<ErrorEvent> errorEvents;

    @Inject
    private LdapLookupService lookup;

    @Inject
    private PrimeFaces primeFaces;

    /**
     * True when fields may be changed. init sets it from the request parameter or forces it true
     * for creation, and onSwitchToEditMode switches it on.
     */
    private boolean editMode;

    /**
     * Role id chosen in the page. onSave looks it up in mdmRoles and leaves the user's current
     * role unchanged if no id matches.
     */
    private Long selectedMdmRole;
    private List<SelectItem> selectableMdmRoles;
    /**
     * All roles, loaded once in init. Both the select items and the role attached on save come
     * from this list.
     */
    private List<MdmRole> mdmRoles;
    /**
     * Separates creation from editing. It decides which right checkSave requires, whether
     * onSearchLdapAdmin opens the wizard, and whether onSave hashes a password and sets the
     * default platform properties.
     */
    private boolean newAdminUser;

    /**
     * Plain password typed for a new user. Only its PBKDF2 hash reaches the user; the field is set
     * to null after a successful save and on cancel.
     */
    private String tmpPwd;

    // steps named to make source more readable ;-)
    private static final String LDAP_WIZARD_TAB_FIRST = "enterUserSeachParameter";
    /**
     * This tab id and the one above are compared with the old and new step of each FlowEvent in
     * handleSearchLdapUserFlow, so both must equal the tab ids of the wizard in the page.
     */
    private static final String LDAP_WIZARD_TAB_SECOND = "selectDataSet";

    /**
     * Wrapped around each non-empty search term, so "smi" is sent as "*smi*" and matches values
     * that contain it.
     */
    private static final String LDAPWILDCARD = "*";

    /**
     * Search terms from the wizard's first step. At least one must be non-empty to advance, and
     * initWizard and onCloseSearchLdapUser reset all four to null.
     */
    private String ldapSearchParamUserName;
    private String ldapSearchParamLastName;
    private String ldapSearchParamFirstName;
    private String ldapSearchParamEmailAddress;
    /**
     * Entries from the last LDAP search that carry a GUID; the second wizard step offers them for
     * selection.
     */
    private List<LdapLookupResult> selectableExternalAdminUsers;
    /**
     * Entry chosen in the second step. onApplyLdapAdmin copies it into adminUser, and
     * onSwitchAuthRadioButtons reuses its username.
     */
    private LdapLookupResult selectedExternalAdminUser;
    /**
     * LDAP settings that initWizard reads from the customer and handleSearchLdapUserFlow passes to
     * the lookup connection.
     */
    private LdapServerConfig ldapServerConfig;
    /**
     * Visibility flags for the wizard dialog and its Back, Next and Apply buttons; initWizard and
     * each flow transition set the button flags together.
     */
    private boolean showSearchLdapAdmin;
    private boolean showWizardBack;
    private boolean showWizardNext;
    private boolean showWizardApply;
    /**
     * Set to true by onSearchLdapAdmin; this class otherwise only exposes it through its
     * accessors.
     */
    private boolean wizardForAdmin;
    /**
     * Either PASSWORD or LDAP. init derives it from whether the loaded user has a GUID, and
     * onApplyLdapAdmin sets LDAP.
     */
    private String selectedAuthentication;

    /**
     * Current customer with its properties, loaded by refreshPolicies. It supplies the password
     * policy, the LDAP configuration, the SSL trust store and the customer id for the wizard key,
     * and init loads it only in create mode.
     */
    private Customer customer;

    /**
     * Password policy values parsed from customer properties in refreshPolicies; they stay null
     * until that method has run.
     */
    private Integer pwdPolicyMinLength;
    private Integer pwdPolicyMinLowerCase;
    private Integer pwdPolicyMinUpperCase;
    private Integer pwdPolicyMinDigits;
    private Integer pwdPolicyMinSymbols;
    private Integer pwdPolicyHistoryLength;

    /**
     * Localized caption chosen in init and replaced by onSwitchToEditMode.
     */
    private String pageTitle;

    /**
     * Set to 1 in init and onCloseSearchLdapUser. handleSearchLdapUserFlow adds one on the forward
     * step and subtracts one on any other transition.
     */
    private int stepsActiveIndex; // Required for the wizard

    /**
     * This method initializes the administration user model manager.
     */
    @PostConstruct
    public void init() {
        LOGGER.debug("init()");
        // A present object id means showing or editing an existing user. Without it, creation must
        // be requested explicitly through the create flag.
        Long adminUserId = params.getParamAsLong("smc_param_objectId");
        // Default until a loaded user says otherwise.
        selectedAuthentication = SELECTED_AUTHENTICATION_PASSWORD;

        // Roles are loaded first because every mode fills the role choices from them.
        try {
            mdmRoles = mdmRoleService.list();
        } catch (PersistenceOperationException e1) {
            // Like every failure branch in init, this adds a global message, navigates to the list
            // page and returns, so the remaining fields stay unset.
            LOGGER.error(String.format("%s: %s", "could not load mdm role list for " + sessionInfo.obfuscateLoggedInUserName() + " - database error", e1.getMessage()));
            LOGGER.debug("Stacktrace of caught error", e1);
            Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
            Utilities.navigateToPage("/content/adminusers/listAdminUsers.xhtml");
            return;
        }

        if (adminUserId != null) {
            // The edit flag decides which right is required: USER_UPDATE for edit mode, USER_SHOW
            // for show mode.
            editMode = params.getParamAsBoolean("smc_param_editMode");

            if (editMode && !SecurityUtilities.hasUserSufficientRights("USER_UPDATE", true)) {
                LOGGER.error("user has insufficient rights. could not start admin user edit mode.");
                Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
                Utilities.navigateToPage("/content/adminusers/listAdminUsers.xhtml");
                return;
            }

            if (!editMode && !SecurityUtilities.hasUserSufficientRights("USER_SHOW", true)) {
                LOGGER.error("user has insufficient rights. could not start admin user show mode.");
                Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
                Utilities.navigateToPage("/content/adminusers/listAdminUsers.xhtml");
                return;
            }

            try {
                // init catches the ObjectNotFoundException this throws when no user has the id.
                adminUser = loadMdmUser(adminUserId);
            } catch (ObjectNotFoundException e) {
                LOGGER.error(String.format("%s: %s", "could not find user with id " + adminUserId, e.getMessage()));
                LOGGER.debug("Stacktrace of caught error", e);
                Utilities.addGlobalMessageToContext("could_not_find", FacesMessage.SEVERITY_ERROR);
                Utilities.navigateToPage("/content/adminusers/listAdminUsers.xhtml");
                return;
            }

            newAdminUser = false;

            // A non-empty GUID means the user is linked to an LDAP entry, so LDAP is preselected;
            // a null or empty GUID means password login.
            if (StringUtils.isEmpty(adminUser.getGuid())) {
                selectedAuthentication = SELECTED_AUTHENTICATION_PASSWORD;
            } else {
                selectedAuthentication = SELECTED_AUTHENTICATION_LDAP;
            }

            // preselect the user's current role
            selectedMdmRole = adminUser.getMdmRole().getRoleId();
        } else {
            // Without an id and without the create flag, the requested mode is unknown, so access
            // is refused.
            if (!params.getParamAsBoolean("smc_param_createNew")) {
                LOGGER.error("could not determine which mode is requested, rejecting access.");
                Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
                Utilities.navigateToPage("/content/adminusers/listAdminUsers.xhtml");
                return;
            }

            if (!SecurityUtilities.hasUserSufficientRights("USER_CREATE", true)) {
                LOGGER.error("user has insufficient rights. could not start admin user creation mode.");
                Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
                Utilities.navigateToPage("/content/adminusers/listAdminUsers.xhtml");
                return;
            }

            adminUser = adminUserService.create();
            editMode = true;
            newAdminUser = true;
            // New users start with the first loaded role. This needs at least one role, because
            // get(0) on an empty list throws IndexOutOfBoundsException.
            adminUser.setMdmRole(mdmRoles.get(0));
            // Force emtpy strings for input checks
            adminUser.setEmail(StringUtils.EMPTY);
            adminUser.setFirstName(StringUtils.EMPTY);
            adminUser.setLastName(StringUtils.EMPTY);
            adminUser.setLoginName(StringUtils.EMPTY);
            adminUser.setPassword(StringUtils.EMPTY);

            // Loads the customer and policy values. Both the password check in onSave and the LDAP
            // wizard read the customer, and both run only for new users.
            refreshPolicies();
        }
        // Each role becomes a select item with its id as the value. Double quotes in the name
        // become two single quotes, so Ops "EU" is shown as Ops ''EU''. The last argument requests
        // that the label be escaped.
        selectableMdmRoles = new ArrayList<SelectItem>();
        for (MdmRole mdmRole : mdmRoles) {
            selectableMdmRoles.add(new SelectItem(mdmRole.getRoleId(), StringUtils.replace(mdmRole.getName(), "\"", "''"), null, false, true));
        }

        // Show mode and edit mode get different captions; creation counts as edit mode.
        if (editMode) {
            pageTitle = Utilities.getLocalizedMessage("user_mgnt_editAdmin_caption");
        } else {
            pageTitle = Utilities.getLocalizedMessage("user_mgnt_showAdmin_caption");
        }

        // The wizard starts at index 1; see stepsActiveIndex for how the index moves.
        stepsActiveIndex = 1;

    }

    /**
     * Loads and sets the password policies
     */
    public void refreshPolicies() {

        // Loads the customer together with its properties. On either failure the method adds a
        // message and returns, leaving customer and the policy fields as they were.
        try {
            customer = customerService.get(sessionInfo.getCurrentCustomerId(), Customer_.customerProperties);
        } catch (ObjectNotFoundException e) {
            LOGGER.error(String.format("%s: %s", "could not find customer with id " + sessionInfo.getCurrentCustomerId(), e.getMessage()));
            LOGGER.debug("Stacktrace of caught error", e);
            Utilities.addGlobalMessageToContext("could_not_find", FacesMessage.SEVERITY_ERROR);
            return;
        } catch (PersistenceOperationException e) {
            LOGGER.error(String.format("%s: %s", "could not find customer with id " + sessionInfo.getCurrentCustomerId() + " - database error", e.getMessage()));
            LOGGER.debug("Stacktrace of caught error", e);
            Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
            return;
        }

        // Each policy value comes from a customer property of the pwdpolicy group, parsed by
        // IntegerParser.
        pwdPolicyMinLength = IntegerParser.parseInt(customer.getPropertyValue("pwdpolicy.minLength"));
        pwdPolicyMinLowerCase = IntegerParser.parseInt(customer.getPropertyValue("pwdpolicy.minLowerCase"));
        pwdPolicyMinUpperCase = IntegerParser.parseInt(customer.getPropertyValue("pwdpolicy.minUpperCase"));
        pwdPolicyMinDigits = IntegerParser.parseInt(customer.getPropertyValue("pwdpolicy.minDigits"));
        pwdPolicyMinSymbols = IntegerParser.parseInt(customer.getPropertyValue("pwdpolicy.minSymbols"));
        pwdPolicyHistoryLength = IntegerParser.parseInt(customer.getPropertyValue("pwdpolicy.historyLength"));
    }

    /**
     * Checks if save operation is allowed.
     * 
     * @param methodCallByUi
     *            method is called from UI
     * @return true if save operation is allowed otherwise false
     */
    public boolean checkSave(boolean methodCallByUi) {
        // Saving an existing user needs edit mode and USER_UPDATE, and creating a user needs
        // USER_CREATE. Show mode never allows saving.
        boolean status = false;

        if (editMode && !newAdminUser && SecurityUtilities.hasUserSufficientRights("USER_UPDATE")) {
            status = true;
        } else if (editMode && newAdminUser && SecurityUtilities.hasUserSufficientRights("USER_CREATE")) {
            status = true;
        }

        // When onSave calls with false, a denial rejects the request. With true, the method only
        // reports the result.
        if (!status && !methodCallByUi) {
            SecurityUtilities.rejectRequest();
        }

        return status;
    }

    /**
     * This method performs a save operation.
     * 
     * @return target view
     */
    public String onSave() {
        LOGGER.debug("save()");

        // checkSave(false) rejects the request when mode or rights forbid saving. The empty
        // outcome keeps the current view.
        if (!checkSave(false)) {
            return StringUtils.EMPTY; // Client will reload
        }

        // validate stops at the first invalid field and has already attached that field's message.
        if (validate()) {
            try {
                // attach the selected role
                Long selectedRoleId = selectedMdmRole;
                // Finds the role whose id equals selectedMdmRole. Without a match the user keeps
                // the role set earlier, which for a new user is the first role.
                for (MdmRole mdmRole : mdmRoles) {
                    if (mdmRole.getRoleId().equals(selectedRoleId)) {
                        adminUser.setMdmRole(mdmRole);
                        break;
                    }
                }

                // Only new password-based users get a password here. Existing users and new LDAP
                // users keep the stored value; for a new LDAP user that is the empty string set in
                // init.
                if (newAdminUser && selectedAuthentication.equals(SELECTED_AUTHENTICATION_PASSWORD)) {
                    try {
                        // Checks tmpPwd against the customer's policy. A weak password keeps the
                        // page open with an error on the first password field, before the hash or
                        // properties are set.
                        UserPasswordUtils.checkPasswordComplexity(tmpPwd, customer, null, false);
                    } catch (PasswordTooWeakException e) {
                        Utilities.addErrorToComponent(INPUT_PW1_ID, "user_changePassword_no_matching_policies", "user_changePassword_no_matching_policies", FacesMessage.SEVERITY_ERROR);
                        return StringUtils.EMPTY;
                    }

                    // Only the PBKDF2 hash is stored on the user, and the same hash goes into the
                    // password history below.
                    String hash = UserPasswordUtils.hashPasswordPBKDF2(tmpPwd);

                    adminUser.setPassword(hash);
                    // Records the change time in epoch milliseconds, resets the failed-login count
                    // to 0 and flags that the password must be changed.
                    adminUser.setProperty("pwd_last_change", String.valueOf(new Date().getTime()));
                    adminUser.setProperty("pwd_failed_login_count", "0");
                    adminUser.setProperty("pwd_needs_change", "1");
                    adminUser.setProperty("android_device_admin_legacy_deprecation_note", "1");
                    // GUID and distinguished name are cleared so a password user has no LDAP link,
                    // even if an LDAP entry was applied before switching back to PASSWORD.
                    adminUser.setGuid(null);
                    adminUser.setDistinguishedName(null);

                    // remember the hash in the user's password history
                    MdmUserUtils.addPreviousPassword(adminUser, hash);
                }

                // Every new user, whether password or LDAP based, gets all six platform flags set
                // to 1.
                if (newAdminUser) {
                    adminUser.setProperty("gui_platform_enabled_android", "1");
                    adminUser.setProperty("gui_platform_enabled_chrome", "1");
                    adminUser.setProperty("gui_platform_enabled_ios", "1");
                    adminUser.setProperty("gui_platform_enabled_macos", "1");
                    adminUser.setProperty("gui_platform_enabled_winphone", "1");
                    adminUser.setProperty("gui_platform_enabled_windesktop", "1");
                }

                // save the user in database
                adminUserService.save(adminUser);

                // Reached only after a successful save, so the plain password is kept for a retry
                // when saving fails.
                tmpPwd = null;
            } catch (NonUniqueException nue) {
                // The service reported that the user is not unique. The page stays open so the
                // input can be changed.
                Utilities.addGlobalMessageToContext("user_already_exists", FacesMessage.SEVERITY_ERROR);
                LOGGER.info("could not save adminUser, adminUser name is not unique");
                return StringUtils.EMPTY;
            } catch (ConcurrentModificationException cme) {
                LOGGER.warn(String.format("%s: %s", "could not save adminuser \"" + adminUser + "\"", cme.getMessage()));
                LOGGER.debug("Stacktrace of caught error", cme);
                // Reloads the stored user so a later save works on the current version, which
                // discards the edits made in this view. If the user was deleted meanwhile, the
                // list page is shown instead.
                try {
                    adminUser = loadMdmUser(adminUser.getUserId());
                } catch (ObjectNotFoundException ex) {
                    LOGGER.info("adminUser is deleted " + adminUser);
                    Utilities.addGlobalMessageToContext("could_not_find", FacesMessage.SEVERITY_ERROR);
                    return "/content/adminusers/listAdminUsers.xhtml?faces-redirect=true";
                }
                Utilities.addGlobalMessageToContext("could_not_save", FacesMessage.SEVERITY_ERROR);
                return StringUtils.EMPTY;
            } catch (PersistenceOperationException poe) {
                Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
                LOGGER.error(String.format("%s: %s", "could not save adminuser " + adminUser + " - database error", poe.getMessage()));
                LOGGER.debug("Stacktrace of caught error", poe);
                return StringUtils.EMPTY;
            } catch (ObjectNotFoundException ex) {
                // The user no longer exists, so the page redirects to the list.
                LOGGER.info("adminUser is deleted " + adminUser);
                Utilities.addGlobalMessageToContext("could_not_find", FacesMessage.SEVERITY_ERROR);
                return "/content/adminusers/listAdminUsers.xhtml?faces-redirect=true";
            } catch (Exception e) {
                // Any other failure keeps the page open with a generic error message, and the
                // exception is logged.
                Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
                LOGGER.warn("could not save adminuser \"" + adminUser + "\"", e);
                return StringUtils.EMPTY;
            }
        } else {
            // Error messages were set in the validate() method.
            // Therefore we need to stay on current page to display the error
            // messages.
            return StringUtils.EMPTY;
        }

        // return to the administration users list page
        Utilities.addGlobalMessageToContext("general_modifications_saved", FacesMessage.SEVERITY_INFO);
        return "/content/adminusers/listAdminUsers.xhtml?faces-redirect=true";
    }

    /**
     * Validate the input fields
     * 
     * @return {@code true} if the input fields are valid, otherwise {@code false}
     */
    boolean validate() {
        // check that login name is set
        if (StringUtils.isBlank(adminUser.getLoginName())) {
            // A null, empty or whitespace-only login name is refused.
            Utilities.addErrorToComponent(INPUT_LOGINNAME_ID, "javax.faces.component.UIInput.REQUIRED", "javax.faces.component.UIInput.REQUIRED", FacesMessage.SEVERITY_ERROR);
            return false;
        }

        // check characters in login name
        String tmp = adminUser.getLoginName().replaceAll(LOGIN_NAME_PATTERN, "_");

        // Any difference means a character outside the allowed set was present; for example,
        // "ab$c" becomes "ab_c" and is refused.
        if (!tmp.equals(adminUser.getLoginName())) {
            Utilities.addErrorToComponent(INPUT_LOGINNAME_ID, "loginname_invalid_characters", "loginname_invalid_characters", FacesMessage.SEVERITY_ERROR);
            return false;
        }
        // check that password is not equal to login name
        if (tmpPwd != null && tmpPwd.equalsIgnoreCase(adminUser.getLoginName())) {
            // Reached when tmpPwd equals the login name ignoring case, for example "Admin1" for
            // login "admin1". A null tmpPwd, the state when no password was entered, skips this
            // check.
            Utilities.addErrorToComponent(INPUT_PW1_ID, "password_equals_username", "password_equals_username", FacesMessage.SEVERITY_ERROR);
            return false;
        }

        // check email address
        if (!SmcEmail.EmailValidator.validateSilent(adminUser.getEmail(), false)) {
            // Reached when SmcEmail's validator rejects the address.
            Utilities.addErrorToComponent(INPUT_EMAIL_ID, "org.apache.myfaces.Email.INVALID", "org.apache.myfaces.Email.INVALID", FacesMessage.SEVERITY_ERROR);
            return false;
        }

        // Reached only when all checks pass, in this order: login set, login characters, password
        // versus login, email.
        return true;

    }

    /**
     * Load the admin user with given id
     * 
     * @param id
     * @return the admin user
     */
    public MdmUser loadMdmUser(Long id) {
        // Delegates to the service; init and onSave handle the ObjectNotFoundException it may
        // raise.
        return adminUserService.get(id);
    }

    /**
     * This method checks permission for switching to edit mode.
     * 
     * @param methodCallByUi
     *            method is called by client
     * @return true if switch to edit mode is allowed otherwise false
     */
    public boolean checkSwitchToEditMode(boolean methodCallByUi) {
        // Allowed only from show mode and only with USER_UPDATE. A denial with methodCallByUi
        // false rejects the request.
        boolean status = false;

        if (SecurityUtilities.hasUserSufficientRights("USER_UPDATE") && !editMode) {
            status = true;
        }

        if (!status && !methodCallByUi) {
            SecurityUtilities.rejectRequest();
        }

        return status;
    }

    /**
     * This method switches the GUI into edit mode.
     * 
     * @return target view
     */
    public String onSwitchToEditMode() {
        LOGGER.debug("onSwitchToEditMode()");
        // Re-checks mode and rights before switching.
        if (!checkSwitchToEditMode(false)) {
            return StringUtils.EMPTY; // Client will reload
        }

        // The same view stays open and is rendered with the edit caption.
        editMode = true;
        pageTitle = Utilities.getLocalizedMessage("user_mgnt_editAdmin_caption");

        return StringUtils.EMPTY;
    }

    /**
     * This method navigates the GUI back to list.
     * 
     * @return target view
     */
    public String onCancel() {
        LOGGER.debug("onCancel()");
        // navigate to adminuser list
        tmpPwd = null;
        // Together with the tmpPwd reset above, this drops the view's user data before the
        // redirect to the list.
        adminUser = null;
        return "/content/adminusers/listAdminUsers.xhtml?faces-redirect=true";
    }

     /**
     * Method: onSearchLdapAdmin Called, if admin user should be determined from LDAP.
     * 
     */
    public void onSearchLdapAdmin () {
        
        LOGGER.debug("onSearchLdapAdmin()");
        
        // The wizard opens only while creating a user; for an existing user the call does nothing.
        if (newAdminUser) {
            wizardForAdmin = true;
            initWizard();
        }
    }
    
        /**
     * Initializes the LDAP search wizard and loads the customer's LDAP server
     * configuration.
     */
    protected void initWizard () {
        
        // Opens the dialog on the first step with only Next shown, all search terms cleared and no
        // previous selection.
        showSearchLdapAdmin = true;
        
        showWizardApply = false;
        showWizardBack = false;
        showWizardNext = true;

        ldapSearchParamEmailAddress = null;
        ldapSearchParamFirstName = null;
        ldapSearchParamLastName = null;
        ldapSearchParamUserName = null;
        
        selectedExternalAdminUser = null;
        
        // A customer-specific key is generated, passed to getLdapServerConfig, and wiped in the
        // finally block even if reading the configuration fails. customer must already be loaded,
        // which init does only in create mode.
        byte[] aesKey = mdmSystemConfig.generateCustomerSpecificKey(customer.getCustomerId());
        try {
            ldapServerConfig = CustomerUtils.getLdapServerConfig(customer, aesKey);
        } finally {
            // sensitive information is no longer needed and must be wiped from memory
            CommonUtilities.clearByteArrays(aesKey);
        }
        
    }
       
    /**
     * This method closes the wizard for LDAP search.
     */
    public void onCloseSearchLdapUser() {
        
        LOGGER.debug("onCloseSearchLdapUser()");
                
        // Hides the dialog and resets the search terms, selection and step index. The button flags
        // are reset by initWizard at the next opening, and the last result list is kept.
        showSearchLdapAdmin = false;
        ldapSearchParamEmailAddress = null;
        ldapSearchParamFirstName = null;
        ldapSearchParamLastName = null;
        ldapSearchParamUserName = null;
        selectedExternalAdminUser = null;
        stepsActiveIndex = 1;                

    }

    /**
     * This method handles the selected flow step for LDAP search.
     * 
     * @param event {@link FlowEvent} from PrimeFaces component to get the current and next step event
     * @return  {@link String} id of the next wizard page if the flow can proceed
     */
    public String handleSearchLdapUserFlow(FlowEvent event) {
        
        // Returning oldStep keeps the wizard on the current step; returning newStep lets it move.
        String oldStep = event.getOldStep();
        String newStep = event.getNewStep();

        // Forward step: the LDAP search runs here.
        if (oldStep.equals(LDAP_WIZARD_TAB_FIRST) && newStep.equals(LDAP_WIZARD_TAB_SECOND)) {
        
            LOGGER.debug("handleSearchLdapUserFlow() - step 1 -> step 2");
            boolean valueSelected = false;
            
            // At least one of the four terms must be non-empty; otherwise the wizard stays on the
            // first step.
            if (!StringUtils.isEmpty(getLdapSearchParamUserName()) || !StringUtils.isEmpty(getLdapSearchParamEmailAddress()) 
                    || !StringUtils.isEmpty(getLdapSearchParamFirstName()) || !StringUtils.isEmpty(getLdapSearchParamLastName())) {
                
                valueSelected = true;
            }
                        
            if (!valueSelected) {
                LOGGER.debug("search parameters are not set");
                Utilities.addGlobalMessageToContext("search_params_not_given", FacesMessage.SEVERITY_ERROR);
                return oldStep;
            }
            
            try {
                // The customer's trust store plus the core SSL key store and its password are
                // passed to connect.
                KeyStore sslTrustStore = CustomerUtils.getSSLTrustStoreKeyStore(customer, mdmSystemConfig);
                // Load the core SSL key store
                KeyStore sslKeyStore = mdmSystemConfig.getCoreSSLKeyStoreKeyStore();
                String sslKeyStorePwd = mdmSystemConfig.getCoreSSLKeyStorePassword();
                
                // Only non-empty terms become filter fields, each wrapped in wildcards.
                LdapLookupSearchFilter filter = new LdapLookupSearchFilter();
                
                if (!StringUtils.isEmpty(getLdapSearchParamUserName())) {
                    filter.setUsername(LDAPWILDCARD + getLdapSearchParamUserName() + LDAPWILDCARD);
                }
                
                if (!StringUtils.isEmpty(getLdapSearchParamEmailAddress())) {                    
                    filter.setEmailAddress(LDAPWILDCARD + getLdapSearchParamEmailAddress() + LDAPWILDCARD);                
                }
                
                if (!StringUtils.isEmpty(getLdapSearchParamFirstName())) {
                    filter.setFirstName(LDAPWILDCARD + getLdapSearchParamFirstName() + LDAPWILDCARD);                
                }                
                
                if (!StringUtils.isEmpty(getLdapSearchParamLastName())) {                
                    filter.setLastName(LDAPWILDCARD + getLdapSearchParamLastName() + LDAPWILDCARD);                
                }
                                                                
                // Connects with the configuration loaded by initWizard.
                lookup.connect(getLdapServerConfig(), sslKeyStore, sslKeyStorePwd, sslTrustStore);
                
                LdapLookupResult[] results = lookup.getList(filter);
                
                // A null or empty result array keeps the first step open with a message. The
                // finally block still closes the connection.
                if (ArrayUtils.isEmpty(results)) {
                    LOGGER.debug("no results found ");
                    Utilities.addGlobalMessageToContext("ldap_results_not_found", FacesMessage.SEVERITY_ERROR);
                    return oldStep;
                }
                
                selectableExternalAdminUsers = new ArrayList<LdapLookupResult>();
                
                // Entries without a GUID are dropped because onApplyLdapAdmin identifies users by
                // GUID. If every entry lacks one, the list is empty but the wizard still advances.
                for (LdapLookupResult result : results) {
                    if (StringUtils.isEmpty(result.getGuid())) {                        
                        LOGGER.debug("ignore result without GUID: " + result);
                    }
                    else {
                        LOGGER.debug("found result: " + result);                        
                        selectableExternalAdminUsers.add(result);
                    }
                }
                
            } catch (Exception e) {
                // Any failure in connecting or searching gets a random id that appears both in the
                // log line and in the fired ErrorEvent, so the two can be matched. The wizard
                // stays on the first step.
                String errid = UUID.randomUUID().toString();
                String msg = "could not connect to ldap server";
                LOGGER.error("[id=" + errid + "] " + msg, e);

                errorEvents.fire(new ErrorEvent(e, new Date(), sessionInfo.getLoggedInCustomerName(), sessionInfo.getLoggedInUserName(), null, ErrorEvent.Severity.HIGH, msg,
                        ErrorEvent.ErrorCategory.LDAP, errid));

                Utilities.addGlobalMessageToContext("errordescr_server_ldap_unavailable", FacesMessage.SEVERITY_ERROR);
                return oldStep;
            } finally {
                // close runs after every outcome of the search, including the early returns inside
                // try; a failure to close is only logged.
                try {
                    lookup.close();
                } catch (Exception e) {
                    LOGGER.warn("could not close ldap server connection", e);
                }
            }

            // The second step shows Apply and Back, hides Next and advances the active index by
            // one.
            setShowWizardApply(true);
            setShowWizardBack(true);
            setShowWizardNext(false);
            stepsActiveIndex++;

            return newStep;

        } else if (oldStep.equals(LDAP_WIZARD_TAB_SECOND) && newStep.equals(LDAP_WIZARD_TAB_FIRST)) {
            LOGGER.debug("handleSearchLdapUserFlow() - step 2 -> step 1");
            setShowWizardApply(false);
            setShowWizardBack(false);
            setShowWizardNext(true);
            selectedExternalAdminUser = null;
        }
        
        // Reached by the backward step and by any other pair of steps; both move the index down by
        // one.
        stepsActiveIndex--;
        return newStep;
    }

    /**
     * This method checks for existing a user with the same guid 
     * and if this no exists copied the ldap user attributes to the adminUser
     * 
     */
    public void onApplyLdapAdmin() {
        
        // Apply without a chosen entry keeps the dialog open with a message.
        if (selectedExternalAdminUser == null) {
            Utilities.addGlobalMessageToContext("ldap_result_not_selected", FacesMessage.SEVERITY_ERROR);
            return;
        }                                                  

        MdmUser check = null;
        
        // check if ldap admin already exists in db
        try {
            // getByGuid signals absence with ObjectNotFoundException, which leaves check null. A
            // found user means this LDAP entry already belongs to an admin, and nothing is copied.
            check = adminUserService.getByGuid(selectedExternalAdminUser.getGuid());          
        } catch (ObjectNotFoundException e) {
            LOGGER.debug(e);
        }
        
        if (check != null) {
            Utilities.addGlobalMessageToContext("user_mgnt_ldap_admin_already_exists", FacesMessage.SEVERITY_ERROR);
            return;
        }        
        
        // From here the new user is LDAP based, so onSave skips password hashing for it.
        selectedAuthentication = SELECTED_AUTHENTICATION_LDAP; 
        
        // Copy the LDAP attributes to the admin user
        adminUser.setDistinguishedName(selectedExternalAdminUser.getDistinguishedName());
        adminUser.setLoginName(selectedExternalAdminUser.getUsername());
        adminUser.setGuid(selectedExternalAdminUser.getGuid());

        // resetInputs discards the submitted values of these inputs so that the updated components
        // render the model values just set.
        primeFaces.resetInputs(FIELDSET_AUTH_ID, INPUT_PW1_ID, INPUT_PW2_ID);
        primeFaces.ajax().update(FIELDSET_AUTH_ID);
        //Update login name input and message panel
        primeFaces.resetInputs(new String[]{INPUT_LOGINNAME_ID});
        primeFaces.ajax().update(new String[]{INPUT_LOGINNAME_ID});
        primeFaces.ajax().update(new String[]{INPUT_LOGINNAME_MESSAGE_ID});
        
        // Email, first name and last name are copied only when the entry has them, so an empty
        // LDAP value keeps what was already typed.
        if (StringUtils.isNotEmpty(selectedExternalAdminUser.getEmail())) {
            adminUser.setEmail(selectedExternalAdminUser.getEmail());
            //Update email address input and message panel
            primeFaces.resetInputs(new String[]{INPUT_EMAIL_ID});
            primeFaces.ajax().update(new String[]{INPUT_EMAIL_ID,INPUT_EMAIL_MESSAGE_ID});
        }
        
        if (StringUtils.isNotEmpty(selectedExternalAdminUser.getFirstname())) {
            adminUser.setFirstName(selectedExternalAdminUser.getFirstname());
            //Update firstname input and message panel
            primeFaces.resetInputs(new String[]{INPUT_FIRSTNAME_ID});
            primeFaces.ajax().update(new String[]{INPUT_FIRSTNAME_ID,INPUT_FIRSTNAME_MESSAGE_ID});
        }
        
        if (StringUtils.isNotEmpty(selectedExternalAdminUser.getLastName())) {
            adminUser.setLastName(selectedExternalAdminUser.getLastName());
            //Update lastname input and message panel
            primeFaces.resetInputs(new String[]{INPUT_LASTNAME_ID});
            primeFaces.ajax().update(new String[]{INPUT_LASTNAME_ID,INPUT_LASTNAME_MESSAGE_ID});
        }
        
        // Closes the dialog. The selection stays so onSwitchAuthRadioButtons can reuse it.
        showSearchLdapAdmin = false;
        
        // change focus to next element
        primeFaces.executeScript("setNextFocusElementActive(true);");

    }

    /** 
     * This method sets the login name of the adminUser to the selected LDAP user's name
     * when LDAP authentication is chosen
     * @param ae ActionEvent {@link ActionEvent}
     */
    public void onSwitchAuthRadioButtons(ActionEvent ae) {
        
        // Switching back to LDAP restores the chosen entry's username as the login name. Switching
        // to PASSWORD changes nothing here; onSave clears GUID and DN for such a new user.
        if (selectedAuthentication.equals(SELECTED_AUTHENTICATION_LDAP) && selectedExternalAdminUser != null) {
            adminUser.setLoginName(selectedExternalAdminUser.getUsername());
        }
    }

    /**
     * @return the adminUser
     */
    public MdmUser getAdminUser() {
        return adminUser;
    }

    /**
     * @param adminUser
     *            the adminUser to set
     */
    public void setAdminUser(MdmUser adminUser) {
        this.adminUser = adminUser;
    }

    /**
     * Get the edit mode
     * 
     * @return {@code true} if edit mode, otherwise {@code false}
     */
    public boolean isEditMode() {
        return editMode;
    }

    /**
     * @return the selectedMdmRole
     */
    public Long getSelectedMdmRole() {
        return selectedMdmRole;
    }

    /**
     * @param selectedMdmRole
     *            the selectedMdmRole to set
     */
    public void setSelectedMdmRole(Long selectedMdmRole) {
        this.selectedMdmRole = selectedMdmRole;
    }

    /**
     * @return the selectableMdmRoles
     */
    public List<SelectItem> getSelectableMdmRoles() {
        return selectableMdmRoles;
    }

    /**
     * @param selectableMdmRoles
     *            the selectableMdmRoles to set
     */
    public void setSelectableMdmRoles(List<SelectItem> selectableMdmRoles) {
        this.selectableMdmRoles = selectableMdmRoles;
    }

    /**
     * @return the newAdminUser
     */
    public boolean isNewAdminUser() {
        return newAdminUser;
    }

    /**
     * @param newAdminUser
     *            the newAdminUser to set
     */
    public void setNewAdminUser(boolean newAdminUser) {
        this.newAdminUser = newAdminUser;
    }

    /**
     * @return the tmpPwd
     */
    public String getTmpPwd() {
        return tmpPwd;
    }

    /**
     * @param tmpPwd
     *            the tmpPwd to set
     */
    public void setTmpPwd(String tmpPwd) {
        this.tmpPwd = tmpPwd;
    }

    /**
     * @param editMode
     *            the editMode to set
     */
    void setEditMode(boolean editMode) {
        // Package-private. In the shown code, init and onSwitchToEditMode otherwise change the
        // mode directly.
        this.editMode = editMode;
    }

    /**
     * @return the ldapSearchParamUserName
     */
    public String getLdapSearchParamUserName() {
        return ldapSearchParamUserName;
    }

    /**
     * @param ldapSearchParamUserName the ldapSearchParamUserName to set
     */
    public void setLdapSearchParamUserName(String ldapSearchParamUserName) {
        this.ldapSearchParamUserName = ldapSearchParamUserName;
    }

    /**
     * @return the ldapSearchParamLastName
     */
    public String getLdapSearchParamLastName() {
        return ldapSearchParamLastName;
    }

    /**
     * @param ldapSearchParamLastName the ldapSearchParamLastName to set
     */
    public void setLdapSearchParamLastName(String ldapSearchParamLastName) {
        this.ldapSearchParamLastName = ldapSearchParamLastName;
    }

    /**
     * @return the ldapSearchParamFirstName
     */
    public String getLdapSearchParamFirstName() {
        return ldapSearchParamFirstName;
    }

    /**
     * @param ldapSearchParamFirstName the ldapSearchParamFirstName to set
     */
    public void setLdapSearchParamFirstName(String ldapSearchParamFirstName) {
        this.ldapSearchParamFirstName = ldapSearchParamFirstName;
    }

    /**
     * @return the ldapSearchParamEmailAddress
     */
    public String getLdapSearchParamEmailAddress() {
        return ldapSearchParamEmailAddress;
    }

    /**
     * @param ldapSearchParamEmailAddress the ldapSearchParamEmailAddress to set
     */
    public void setLdapSearchParamEmailAddress(
            String ldapSearchParamEmailAddress) {
        this.ldapSearchParamEmailAddress = ldapSearchParamEmailAddress;
    }

    /**
     * @return the selectableExternalAdminUsers
     */
    public List<LdapLookupResult> getSelectableExternalAdminUsers() {
        return selectableExternalAdminUsers;
    }

    /**
     * @param selectableExternalAdminUsers the selectableExternalAdminUsers to set
     */
    public void setSelectableExternalAdminUsers(
            List<LdapLookupResult> selectableExternalAdminUsers) {
        this.selectableExternalAdminUsers = selectableExternalAdminUsers;
    }

    /**
     * @return the selectedExternalAdminUser
     */
    public LdapLookupResult getSelectedExternalAdminUser() {
        return selectedExternalAdminUser;
    }

    /**
     * @param selectedExternalAdminUser the selectedExternalAdminUser to set
     */
    public void setSelectedExternalAdminUser(
            LdapLookupResult selectedExternalAdminUser) {
        this.selectedExternalAdminUser = selectedExternalAdminUser;
    }

    /**
     * @return the ldapServerConfig
     */
    public LdapServerConfig getLdapServerConfig() {
        // handleSearchLdapUserFlow reads this when connecting.
        return ldapServerConfig;
    }

    /**
     * @param ldapServerConfig the ldapServerConfig to set
     */
    public void setLdapServerConfig(LdapServerConfig ldapServerConfig) {
        this.ldapServerConfig = ldapServerConfig;
    }

    /**
     * @return the showSearchLdapAdmin
     */
    public boolean isShowSearchLdapAdmin() {
        return showSearchLdapAdmin;
    }

    /**
     * @param showSearchLdapAdmin the showSearchLdapAdmin to set
     */
    public void setShowSearchLdapAdmin(boolean showSearchLdapAdmin) {
        this.showSearchLdapAdmin = showSearchLdapAdmin;
    }

    /**
     * @return the showWizardBack
     */
    public boolean isShowWizardBack() {
        return showWizardBack;
    }

    /**
     * @param showWizardBack the showWizardBack to set
     */
    public void setShowWizardBack(boolean showWizardBack) {
        this.showWizardBack = showWizardBack;
    }

    /**
     * @return the showWizardNext
     */
    public boolean isShowWizardNext() {
        return showWizardNext;
    }

    /**
     * @param showWizardNext the showWizardNext to set
     */
    public void setShowWizardNext(boolean showWizardNext) {
        this.showWizardNext = showWizardNext;
    }

    /**
     * @return the showWizardApply
     */
    public boolean isShowWizardApply() {
        return showWizardApply;
    }

    /**
     * @param showWizardApply the showWizardApply to set
     */
    public void setShowWizardApply(boolean showWizardApply) {
        this.showWizardApply = showWizardApply;
    }

    /**
     * @return the wizardForAdmin
     */
    public boolean isWizardForAdmin() {
        return wizardForAdmin;
    }

    /**
     * @param wizardForAdmin the wizardForAdmin to set
     */
    public void setWizardForAdmin(boolean wizardForAdmin) {
        this.wizardForAdmin = wizardForAdmin;
    }

    /**
     * @return the selectedAuthentication
     */
    public String getSelectedAuthentication() {
        return selectedAuthentication;
    }

    /**
     * @param selectedAuthentication the selectedAuthentication to set
     */
    public void setSelectedAuthentication(String selectedAuthentication) {
        this.selectedAuthentication = selectedAuthentication;
    }

    /**
     * @return the pwdPolicyMinLength
     */
    public Integer getPwdPolicyMinLength() {
        // Returns null until refreshPolicies has loaded the customer properties.
        return pwdPolicyMinLength;
    }

    /**
     * @param pwdPolicyMinLength the pwdPolicyMinLength to set
     */
    public void setPwdPolicyMinLength(Integer pwdPolicyMinLength) {
        this.pwdPolicyMinLength = pwdPolicyMinLength;
    }

    /**
     * @return the pwdPolicyMinLowerCase
     */
    public Integer getPwdPolicyMinLowerCase() {
        return pwdPolicyMinLowerCase;
    }

    /**
     * @param pwdPolicyMinLowerCase the pwdPolicyMinLowerCase to set
     */
    public void setPwdPolicyMinLowerCase(Integer pwdPolicyMinLowerCase) {
        this.pwdPolicyMinLowerCase = pwdPolicyMinLowerCase;
    }

    /**
     * @return the pwdPolicyMinUpperCase
     */
    public Integer getPwdPolicyMinUpperCase() {
        return pwdPolicyMinUpperCase;
    }

    /**
     * @param pwdPolicyMinUpperCase the pwdPolicyMinUpperCase to set
     */
    public void setPwdPolicyMinUpperCase(Integer pwdPolicyMinUpperCase) {
        this.pwdPolicyMinUpperCase = pwdPolicyMinUpperCase;
    }

    /**
     * @return the pwdPolicyMinDigits
     */
    public Integer getPwdPolicyMinDigits() {
        return pwdPolicyMinDigits;
    }

    /**
     * @param pwdPolicyMinDigits the pwdPolicyMinDigits to set
     */
    public void setPwdPolicyMinDigits(Integer pwdPolicyMinDigits) {
        this.pwdPolicyMinDigits = pwdPolicyMinDigits;
    }

    /**
     * @return the pwdPolicyMinSymbols
     */
    public Integer getPwdPolicyMinSymbols() {
        return pwdPolicyMinSymbols;
    }

    /**
     * @param pwdPolicyMinSymbols the pwdPolicyMinSymbols to set
     */
    public void setPwdPolicyMinSymbols(Integer pwdPolicyMinSymbols) {
        this.pwdPolicyMinSymbols = pwdPolicyMinSymbols;
    }

    /**
     * @return the pwdPolicyHistoryLength
     */
    public Integer getPwdPolicyHistoryLength() {
        return pwdPolicyHistoryLength;
    }

    /**
     * @param pwdPolicyHistoryLength the pwdPolicyHistoryLength to set
     */
    public void setPwdPolicyHistoryLength(Integer pwdPolicyHistoryLength) {
        this.pwdPolicyHistoryLength = pwdPolicyHistoryLength;
    }

    @Override
    public String getPageTitle() {
        // Value set by init or onSwitchToEditMode.
        return pageTitle;
    }
    
    /**
     * Returns the distinguished name of the given LDAP lookup result unchanged.
     * 
     * @param ldapUser the {@link LdapLookupResult} to examine 
     * @return the complete distinguished name string
     */
    public String getChunkedDistinguishedNameForUser(LdapLookupResult ldapUser) {
        // No shortening is done; the full distinguished name is returned. A null ldapUser throws
        // NullPointerException.
        return ldapUser.getDistinguishedName(); 
    }
         
    /**
     * Returns the wizard steps as a list of localized strings.
     * 
     * @return list of localized strings for the wizard steps
     */
    public List<String> getldapWizardSteps() {
       
        // Two localized labels, the first for entering search terms and the second for selecting
        // the data set.
        return Arrays.asList(
                Utilities.getLocalizedMessage("inv_devices_ldapUser_wizard_enterUserParameters"),
                Utilities.getLocalizedMessage("inv_devices_ldapUser_wizard_select_data_set"));
    }
    
    /**
     * Also written by init, onCloseSearchLdapUser and handleSearchLdapUserFlow, besides this
     * setter.
     */
    public int getStepsActiveIndex() {
        return stepsActiveIndex;
    }

    public void setStepsActiveIndex(int stepsActiveIndex) {
        this.stepsActiveIndex = stepsActiveIndex;
    }
    
}
