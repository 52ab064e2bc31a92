package com.dalvavio.mobilecontrol.server.adminui.internalusers;

import com.dalvavio.mobilecontrol.server.adminui.util.SecurityUtilities;
import com.dalvavio.mobilecontrol.server.adminui.util.Utilities;
import com.dalvavio.mobilecontrol.server.commons.customer.Customer;
import com.dalvavio.mobilecontrol.server.commons.customer.Customer_;
import com.dalvavio.mobilecontrol.server.commons.exception.MailerException;
import com.dalvavio.mobilecontrol.server.commons.exception.NonUniqueException;
import com.dalvavio.mobilecontrol.server.commons.exception.ObjectNotFoundException;
import com.dalvavio.mobilecontrol.server.commons.exception.ParseException;
import com.dalvavio.mobilecontrol.server.commons.exception.PersistenceOperationException;
import com.dalvavio.mobilecontrol.server.commons.jpa.SmcEmail;
import com.dalvavio.mobilecontrol.server.commons.tools.UserPasswordUtils;
import com.dalvavio.mobilecontrol.server.commons.tools.internaluserimport.InternalUserImportEntry;
import com.dalvavio.mobilecontrol.server.commons.tools.internaluserimport.InternalUserImportEntryComparator;
import com.dalvavio.mobilecontrol.server.commons.tools.internaluserimport.InternalUserImportErrorCodes;
import com.dalvavio.mobilecontrol.server.commons.tools.internaluserimport.InternalUserImportParser;
import com.dalvavio.mobilecontrol.server.commons.user.internal.InternalUser;
import com.dalvavio.mobilecontrol.server.commons.user.internal.InternalUserGroup;
import com.dalvavio.mobilecontrol.server.session.SessionInformation;
import com.dalvavio.mobilecontrol.server.session.service.customer.CustomerService;
import com.dalvavio.mobilecontrol.server.session.service.user.internal.InternalUserGroupService;
import com.dalvavio.mobilecontrol.server.session.service.user.internal.InternalUserService;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.annotation.PostConstruct;
import javax.faces.application.FacesMessage;
import javax.faces.context.FacesContext;
import javax.faces.view.ViewScoped;
import javax.inject.Inject;
import javax.inject.Named;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.jboss.logging.Logger;
import org.primefaces.event.FileUploadEvent;
import org.primefaces.model.file.UploadedFile;

/**
 * Backingbean class for importing internal users.
 *
 */

@Named("internalUserImportManager")
@ViewScoped
public class InternalUserImportManager implements Serializable
{
    private static final long serialVersionUID = -2486086410032233470L;

    private static final Logger LOGGER = Logger.getLogger(InternalUserImportManager.class);

    @Inject
    private SessionInformation sessionInformation;

    @Inject
    private CustomerService customerService;

    @Inject
    private InternalUserService internalUserService;

    @Inject
    private InternalUserGroupService internalGroupService;

    private Customer customer;

    private boolean sendWelcomeMail;

    private UploadedFile uploadedFile;

    /**
     * This flag is true only after a preview in which every entry has error code 0. The import
     * action requires it.
     */
    boolean userImportValid;

    // raw content of the uploaded import file
    byte[] userDataToImport;

    private List<InternalUserImportEntry> importedUsers;

    private int invalidUserImportEntriesCount;

    /**
     * 512000 bytes is 500 x 1024. The upload check rejects anything larger.
     */
    static final long MAX_USER_IMPORT_FILE_SIZE = 512000; // max. 500 KBytes

    /**
     * This limit applies to the parsed entry count, not to lines in the file.
     */
    private static final int MAX_USER_IMPORT_ENTRIES = 500;

    private static final String IMPORT_USER_EXAMPLE_HEADER =
            "User name;Last name;First name;Email address;Group 1 (optional);Group 2 (optional);Group 3 (optional)\r\n";
    private static final String IMPORT_USER_EXAMPLE_LINE1 =
            "login1;Last name 1;First name 1;user1@example.com;;;\r\n";
    private static final String IMPORT_USER_EXAMPLE_LINE2 =
            "login2;Last name 2;First name 2;user2@example.com;User group 1;User group2;\r\n";

    /**
     * Inits the object.
     */
    @PostConstruct
    public void init()
    {
        LOGGER.debug("init()");

        try
        {
            // The customer is loaded with its properties so that the management mode can be read
            // on the next line.
            customer = customerService.get(sessionInformation.getCurrentCustomerId(), Customer_.customerProperties);
            String userManagementMode = customer.getPropertyValue("general.usermanagement.mode");

            // this page is only accessible in internal user management mode
            if (!"internal".equals(userManagementMode))
            {
                LOGGER.error("wrong management mode view requested. rejecting access.");
                Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
                Utilities.navigateToPage("/content/index.xhtml?faces-redirect=true");
            }
        }
        catch (ObjectNotFoundException ex)
        {
            LOGGER.error(String.format("%s: %s", "could not find customer with id " + sessionInformation.getCurrentCustomerId(), ex.getMessage()));
            LOGGER.debug("Stacktrace of caught error", ex);
            Utilities.addGlobalMessageToContext("could_not_find", FacesMessage.SEVERITY_ERROR);

            // An MTA account is switched back to the MTA customer and keeps its session. Any other
            // account loses its session.
            if (sessionInformation.isMtaAccount())
            {
                sessionInformation.refreshCurrentCustomer(Customer.MTA_CUSTOMER_ID);
                Utilities.navigateToPage("/content/index.xhtml");
            }
            else
            {
                Utilities.navigateToPage("/content/index.xhtml");
                FacesContext.getCurrentInstance().getExternalContext().invalidateSession();
            }
        }
        catch (PersistenceOperationException e)
        {
            LOGGER.error("could not find customer with id " + sessionInformation.getCurrentCustomerId() + " - database error", e);
            Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
        }
    }

    /**
     * UI handler for creating an example file.
     */
    public void onCreateImportExampleFile()
    {
        LOGGER.debug("onCreateImportExampleFile()");

        // The example download needs the same import right as the upload.
        if (!checkImportUsers(true))
        {
            Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
            LOGGER.error("user has insufficient rights, action not allowed.");
            return;
        }

        FacesContext context = FacesContext.getCurrentInstance();
        HttpServletResponse response = (HttpServletResponse) context.getExternalContext().getResponse();

        response.setContentType("text/csv");
        String fileName = "importExample.csv";
        response.setHeader("Content-Disposition", "attachment;filename=\"" + fileName + "\"");

        OutputStream out = null;
        try
        {
            out = response.getOutputStream();
            // add UTF-8 BOM
            out.write(0xEF);
            out.write(0xBB);
            out.write(0xBF);

            out.write(IMPORT_USER_EXAMPLE_HEADER.getBytes(StandardCharsets.UTF_8));
            out.write(IMPORT_USER_EXAMPLE_LINE1.getBytes(StandardCharsets.UTF_8));
            out.write(IMPORT_USER_EXAMPLE_LINE2.getBytes(StandardCharsets.UTF_8));

            out.flush();
        }
        catch (Exception e)
        {
            // show nothing
            LOGGER.error("could not write csv example file", e);
        }
        finally
        {
            IOUtils.closeQuietly(out);
        }

        // This marks the response complete, so JSF renders no view on top of the CSV it has
        // already written.
        FacesContext.getCurrentInstance().responseComplete();
    }

    /**
     * UI handler for uploading an import file with internal users.
     *
     * @param event
     *         FileUploadEvent from uploaded file.
     */
    public void onCheckImportUserFile(FileUploadEvent event)
    {
        LOGGER.debug("onCheckImportUserFile()");

        if (!checkImportUsers(true))
        {
            Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
            LOGGER.error("user has insufficient rights, action not allowed.");
            return;
        }

        // The flag is cleared before any early return, so a rejected upload cannot leave an
        // earlier valid preview importable.
        userImportValid = false;
        uploadedFile = event.getFile();

        if (uploadedFile == null)
        {
            LOGGER.error("onUpload() - uploadedFile is null");
            return;
        }

        if (uploadedFile.getSize() == 0)
        {
            Utilities.addGlobalMessageToContext("file_size_0", FacesMessage.SEVERITY_ERROR);
            return;
        }

        // An upload of exactly 512000 bytes is accepted. One byte more is rejected.
        if (uploadedFile.getSize() > MAX_USER_IMPORT_FILE_SIZE)
        {
            Utilities.addGlobalMessageToContext("user_import_fileTooBig", FacesMessage.SEVERITY_ERROR);
            return;
        }

        // The cast to int is safe because the size was already capped at 512000.
        ByteArrayOutputStream out = createOutputStream((int) uploadedFile.getSize());
        InputStream in = null;

        // only handle the uploaded file for the user list; requirement is that file size is not more than 500K
        try
        {
            in = createInputStream(uploadedFile.getInputStream());
            byte[] buffer = new byte[16384];
            int count = 0;

            // A read count of 0 also ends the loop. With a blocking stream that only happens for a
            // zero-length buffer, never here.
            while ((count = in.read(buffer)) > 0)
            {
                out.write(buffer, 0, count);
            }

            // These raw bytes are kept after the preview, but the import uses the parsed entries,
            // not these bytes.
            userDataToImport = out.toByteArray();

            try
            {
                importedUsers = previewData(userDataToImport);
            }
            catch (Exception e)
            {
                Utilities.addGlobalMessageToContext("user_import_invalidFormat", FacesMessage.SEVERITY_ERROR);
                LOGGER.error("could not check user import import data", e);
                return;
            }

            // An empty list and an over-limit list both clear the parsed state, so nothing from
            // this upload stays importable.
            if (importedUsers.isEmpty())
            {
                Utilities.addGlobalMessageToContext("user_import_noEntries", FacesMessage.SEVERITY_ERROR);
                importedUsers.clear();
                userDataToImport = new byte[0];
                return;
            }

            if (importedUsers.size() > MAX_USER_IMPORT_ENTRIES)
            {
                Utilities.addGlobalMessageToContext("user_import_tooManyEntries", FacesMessage.SEVERITY_ERROR);
                importedUsers.clear();
                userDataToImport = new byte[0];
                return;
            }

            // sort all entries for display and count the invalid ones
            Collections.sort(importedUsers, new InternalUserImportEntryComparator());
            invalidUserImportEntriesCount = 0;
            userImportValid = true;

            for (InternalUserImportEntry entry : importedUsers)
            {
                if (entry.getErrorCode() != InternalUserImportErrorCodes.OK)
                {
                    userImportValid = false;
                    ++invalidUserImportEntriesCount;
                }
            }
        }
        catch (Exception e)
        {
            LOGGER.error("could not check user import data", e);
            Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
        }
        finally
        {
            // The file reference is always dropped, because the bean is view-scoped and
            // serializable and the upload handle is not needed after reading.
            uploadedFile = null;

            if (in != null)
            {
                try
                {
                    in.close();
                }
                catch (IOException ioex)
                {
                    LOGGER.warn("could not close input stream", ioex);
                }
            }

            if (out != null)
            {
                try
                {
                    out.close();
                }
                catch (IOException ioex)
                {
                    LOGGER.warn("could not close outputstream", ioex);
                }
            }
        }
    }

    /**
     * The stream creation is a package-private factory so it can be overridden.
     */
    ByteArrayOutputStream createOutputStream(int size)
    {
        return new ByteArrayOutputStream(size);
    }

    BufferedInputStream createInputStream(InputStream in)
    {
        return new BufferedInputStream(in);
    }

    /**
     * Creates a preview data structure from the import data. The import data are parsed and validated against the internal DB.
     *
     * @param userDataToImport
     *            the user import data as raw byte data.
     * @return a list of InternalUserImportEntry
     */
    public List<InternalUserImportEntry> previewData(byte[] userDataToImport) throws ParseException
    {
        LOGGER.info("internal user importer preview started");
        InternalUserImportParser parser = createInternalUserImportParser();
        List<InternalUserImportEntry> importedEntries = parser.parseImport(userDataToImport);

        LOGGER.info("internal user importer parsed " + importedEntries.size() + " entries");

        // check for all entries if they have valid data...

        // all login names that are found in current file
        Set<String> foundLoginNames = new HashSet<>();

        // all login names that are already existing in the DB
        List<String> foundExistingLoginNames = internalUserService.getAllLoginNames();

        int invalidEntry;

        for (InternalUserImportEntry importEntry : importedEntries)
        {
            if (importEntry.getErrorCode() != InternalUserImportErrorCodes.OK)
            {
                continue;
            }

            invalidEntry = checkValidLoginName(importEntry.getLoginName(), foundLoginNames, foundExistingLoginNames);

            if (invalidEntry != InternalUserImportErrorCodes.OK)
            {
                importEntry.setErrorCode(invalidEntry);
                continue;
            }

            // A login name is recorded only after it passes its own checks. An invalid or
            // duplicate name therefore never blocks a later entry.
            foundLoginNames.add(importEntry.getLoginName());

            invalidEntry = checkValidEmailAddress(importEntry.getEmailAddress());

            if (invalidEntry != InternalUserImportErrorCodes.OK)
            {
                importEntry.setErrorCode(invalidEntry);
                continue;
            }

            invalidEntry = checkValidFirstName(importEntry.getFirstName());

            if (invalidEntry != InternalUserImportErrorCodes.OK)
            {
                importEntry.setErrorCode(invalidEntry);
                continue;
            }

            invalidEntry = checkValidLastName(importEntry.getLastName());

            if (invalidEntry != InternalUserImportErrorCodes.OK)
            {
                importEntry.setErrorCode(invalidEntry);
            }
        }

        return importedEntries;
    }

    /**
     * Checks if the last name is valid. The following cases are invalid:
     * <ul>
     * <li>missing</li>
     * <li>illegal characters found</li>
     * <li>exceeds max. length (100 chars)</li>
     * </ul>
     * <p/>
     * Note - no duplicate checks are done for this field.
     *
     * @param lastName
     *            last name
     * @return Return code to be display in preview.
     */
    protected int checkValidLastName(String lastName)
    {
        int errorCode = InternalUserImportErrorCodes.OK;

        if (StringUtils.isBlank(lastName))
        {
            // last name is missing
            errorCode = InternalUserImportErrorCodes.MANDATORY_VALUE_MISSING;
        }
        else if (!lastName.matches("[\\d\\p{L}- .]+"))
        {
            errorCode = InternalUserImportErrorCodes.ILLEGAL_CHARACTERS;
        }
        else if (!checkValueNotTooLong(lastName))
        {
            errorCode = InternalUserImportErrorCodes.LASTNAME_TOO_LONG;
        }

        return errorCode;
    }

    /**
     * Checks if the first name is valid. The following cases are invalid:
     * <ul>
     * <li>missing</li>
     * <li>illegal characters found</li>
     * <li>exceeds max. length (100 chars)</li>
     * </ul>
     * <p/>
     * Note - no duplicate checks are done for this field.
     *
     * @param firstName
     *            first name
     * @return Return code to be display in preview.
     */
    protected int checkValidFirstName(String firstName)
    {
        int errorCode = InternalUserImportErrorCodes.OK;

        if (StringUtils.isBlank(firstName))
        {
            // first name is missing
            errorCode = InternalUserImportErrorCodes.MANDATORY_VALUE_MISSING;
        }
        else if (!firstName.matches("[\\d\\p{L}- .]+"))
        {
            errorCode = InternalUserImportErrorCodes.ILLEGAL_CHARACTERS;
        }
        else if (!checkValueNotTooLong(firstName))
        {
            errorCode = InternalUserImportErrorCodes.FIRSTNAME_TOO_LONG;
        }

        return errorCode;
    }

    /**
     * Checks if the email address is valid. The following cases are invalid:
     * <ul>
     * <li>missing</li>
     * <li>exceeds max. length (100 chars)</li>
     * <li>format is not valid</li>
     * </ul>
     *
     * @param email
     *            email address
     * @return Return code to be display in preview.
     */
    protected int checkValidEmailAddress(String email)
    {
        int errorCode = InternalUserImportErrorCodes.OK;

        if (StringUtils.isBlank(email))
        {
            errorCode = InternalUserImportErrorCodes.MANDATORY_VALUE_MISSING;
        }
        else if (!checkValueNotTooLong(email))
        {
            errorCode = InternalUserImportErrorCodes.EMAIL_TOO_LONG;
        }
        else if (!SmcEmail.EmailValidator.validateSilent(email))
        {
            errorCode = InternalUserImportErrorCodes.EMAIL_INVALID;
        }

        return errorCode;
    }

    /**
     * Checks if the login name is valid. The following cases are invalid:
     * <ul>
     * <li>missing</li>
     * <li>exceeds max. length (100 chars)</li>
     * <li>invalid chars found</li>
     * <li>login name is duplicate in import list</li>
     * <li>login name already existing in DB</li>
     * </ul>
     *
     *
     * @param loginName
     *            login name
     * @param foundLoginNames
     *            login name that is already used in import list, added for each valid login name
     * @param foundExistingLoginNames
     *            all existing login names in DB, already read from DB
     * @return Return code to be displayed in preview
     */
    protected int checkValidLoginName(String loginName, Set<String> foundLoginNames, List<String> foundExistingLoginNames)
    {
        int errorCode = InternalUserImportErrorCodes.OK;

        if (StringUtils.isBlank(loginName))
        {
            errorCode = InternalUserImportErrorCodes.MANDATORY_VALUE_MISSING;
        }
        else if (!checkValueNotTooLong(loginName))
        {
            errorCode = InternalUserImportErrorCodes.LOGINNAME_TOO_LONG;
        }
        else if (!loginName.matches("[ a-zA-Z0-9\\.\\_\\-\\#]+"))
        {
            errorCode = InternalUserImportErrorCodes.ILLEGAL_CHARACTERS;
        }
        else if (foundLoginNames.contains(loginName))
        {
            errorCode = InternalUserImportErrorCodes.DUPLICATE_NAME_IN_IMPORT;
        }
        else if (foundExistingLoginNames.contains(loginName))
        {
            errorCode = InternalUserImportErrorCodes.LOGIN_ALREADY_EXISTS;
        }

        return errorCode;
    }

    InternalUserImportParser createInternalUserImportParser()
    {
        return new InternalUserImportParser();
    }

    boolean checkValueNotTooLong(String value)
    {
        // Exactly 100 characters passes. A null value throws, so callers check for blank values
        // first.
        if (value.length() > 100)
        {
            return false;
        }

        return true;
    }

    /**
     * Checks if the current user has user import rights.
     *
     * @param methodCallByUi
     *            if method is call by UI, true, otherwise false
     * @return true if user has user import rights, otherwise false.
     */
    public boolean checkImportUsers(boolean methodCallByUi)
    {
        return SecurityUtilities.hasUserSufficientRights("INTERNAL_USER_IMPORT", methodCallByUi);
    }

    /**
     * Checks if the current user has user import rights and all entries are valid.
     *
     * @param methodCallByUi
     *            if method is call by UI, true, otherwise false
     * @return true if user has user import rights and all user entries are valid, otherwise false.
     */
    public boolean checkAndValidateImportUsers(boolean methodCallByUi)
    {
        // Both the import right and a fully valid preview are required. For a non-UI call, either
        // failure also rejects the request.
        boolean status = SecurityUtilities.hasUserSufficientRights("INTERNAL_USER_IMPORT") && userImportValid;

        if (!status && !methodCallByUi)
        {
            SecurityUtilities.rejectRequest();
        }

        return status;
    }

    /**
     * UI handler for saving the internal users.
     *
     * @return empty string or navigation target
     */
    public String onImportUsers()
    {
        LOGGER.debug("onImportUsers()");

        // This call passes false, so a failed check also triggers the request rejection path.
        if (!checkAndValidateImportUsers(false))
        {
            return "";
        }

        try
        {
            // All users are built first and saved in one call. A failure in building them saves
            // nothing through this call.
            List<InternalUser> sspUsersToImport = new ArrayList<>();

            for (InternalUserImportEntry user : importedUsers)
            {
                InternalUser tmpSSPUser = new InternalUser();

                tmpSSPUser.setCustomer(customer);
                tmpSSPUser.setEmail(user.getEmailAddress());
                tmpSSPUser.setFirstName(user.getFirstName());
                tmpSSPUser.setLastName(user.getLastName());
                tmpSSPUser.setLoginName(user.getLoginName());
                tmpSSPUser.setGroups(new HashSet<InternalUserGroup>());
                tmpSSPUser.setDisplayName(user.getLoginName());
                // Each imported user gets a generated initial password, stored only as a PBKDF2
                // hash. None is read from the file.
                tmpSSPUser.setPassword(UserPasswordUtils.hashPasswordPBKDF2(UserPasswordUtils.generateInitialPassword()));

                // add groups to user
                if (StringUtils.isNotEmpty(user.getGroup1()))
                {
                    // add group 1 to user, get group by name or create it
                    InternalUserGroup tmpSSPGroup = new InternalUserGroup();
                    tmpSSPGroup.setName(user.getGroup1());
                    tmpSSPGroup.setCustomer(customer);

                    // A group is looked up by name for this customer and created if missing, so
                    // the same group name on several lines resolves to one group. Group creation
                    // happens before the save call, so it is not undone if the save then fails.
                    tmpSSPGroup = internalGroupService.getOrCreateSSPGroupByName(tmpSSPGroup);
                    tmpSSPUser.getGroups().add(tmpSSPGroup);
                }

                if (StringUtils.isNotEmpty(user.getGroup2()))
                {
                    // add group 2 to user, get group by name or create it
                    InternalUserGroup tmpSSPGroup = new InternalUserGroup();
                    tmpSSPGroup.setName(user.getGroup2());
                    tmpSSPGroup.setCustomer(customer);

                    tmpSSPGroup = internalGroupService.getOrCreateSSPGroupByName(tmpSSPGroup);
                    tmpSSPUser.getGroups().add(tmpSSPGroup);
                }

                if (StringUtils.isNotEmpty(user.getGroup3()))
                {
                    // add group 3 to user, get group by name or create it
                    InternalUserGroup tmpSSPGroup = new InternalUserGroup();
                    tmpSSPGroup.setName(user.getGroup3());
                    tmpSSPGroup.setCustomer(customer);

                    tmpSSPGroup = internalGroupService.getOrCreateSSPGroupByName(tmpSSPGroup);
                    tmpSSPUser.getGroups().add(tmpSSPGroup);
                }

                sspUsersToImport.add(tmpSSPUser);
            }

            internalUserService.saveUsers(sspUsersToImport, sendWelcomeMail);

            Utilities.addGlobalMessageToContext("user_import_entriesImported", FacesMessage.SEVERITY_INFO);

            LOGGER.debug("onImportUsers() finished");

            // all is done
            return "/content/internalusers/listInternalUsers.xhtml?faces-redirect=true";
        }
        catch (NonUniqueException nue)
        {
            LOGGER.info("could not save internalUser, internalUser name is not unique");
            Utilities.addGlobalMessageToContext("user_mgnt_import_invalidEntry_duplicateNameInDatabase", FacesMessage.SEVERITY_ERROR);
        }
        catch (MailerException me)
        {
            LOGGER.error("could not send welcome mail", me);
            Utilities.addGlobalMessageToContext("user_mgnt_welcome_mail_could_not_be_sent", FacesMessage.SEVERITY_WARN);
            return "/content/internalusers/listInternalUsers.xhtml?faces-redirect=true";
        }
        catch (Exception e)
        {
            LOGGER.error("could not import users", e);
            Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
        }

        return "";
    }

    /**
     * UI handler for cancel action.
     *
     * @return navigation target of the internal user list
     */
    public String onCancel()
    {
        LOGGER.debug("onCancel()");

        // Only the entry list is cleared. The validity flag and raw bytes stay in the bean until
        // the view ends.
        importedUsers = null;
        return "/content/internalusers/listInternalUsers.xhtml?faces-redirect=true";
    }

    /**
     * UI method.
     *
     * @return number of import entries
     */
    public int getImportedUsersSize()
    {
        if (importedUsers == null)
        {
            return 0;
        }

        return importedUsers.size();
    }

    public boolean isSendWelcomeMail()
    {
        return sendWelcomeMail;
    }

    public void setSendWelcomeMail(boolean sendWelcomeMail)
    {
        this.sendWelcomeMail = sendWelcomeMail;
    }

    public UploadedFile getUploadedFile()
    {
        return uploadedFile;
    }

    public void setUploadedFile(UploadedFile uploadedFile)
    {
        this.uploadedFile = uploadedFile;
    }

    public boolean isUserImportValid()
    {
        return userImportValid;
    }

    public void setUserImportValid(boolean userImportValid)
    {
        this.userImportValid = userImportValid;
    }

    public List<InternalUserImportEntry> getImportedUsers()
    {
        return importedUsers;
    }

    public void setImportedUsers(List<InternalUserImportEntry> importedUsers)
    {
        this.importedUsers = importedUsers;
    }

    public int getInvalidUserImportEntriesCount()
    {
        return invalidUserImportEntriesCount;
    }

    public void setInvalidUserImportEntriesCount(int invalidUserImportEntriesCount)
    {
        this.invalidUserImportEntriesCount = invalidUserImportEntriesCount;
    }
}
