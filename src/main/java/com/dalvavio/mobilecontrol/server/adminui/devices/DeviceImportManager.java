/*
 * Runs a view-scoped CSV device import wizard for the current customer, with behaviour that
 * depends on the customer's user management mode. init loads the customer and that mode.
 * onCreateImportExampleFile streams a sample CSV. onCheckImportDeviceFile reads an upload and
 * hands its bytes to previewData, which parses them and runs the check helpers on each entry,
 * caching groups and users and counting licences. onImportDevices then builds Device objects from
 * the previewed entries and saves them in one call. init must run first, and onImportDevices only
 * proceeds once a preview has set deviceImportValid to true.
 */
package com.dalvavio.mobilecontrol.server.adminui.devices;

import com.dalvavio.mobilecontrol.server.adminui.util.SecurityUtilities;
import com.dalvavio.mobilecontrol.server.adminui.util.Utilities;
import com.dalvavio.mobilecontrol.server.commons.customer.Customer;
import com.dalvavio.mobilecontrol.server.commons.customer.CustomerUtils;
import com.dalvavio.mobilecontrol.server.commons.customer.Customer_;
import com.dalvavio.mobilecontrol.server.commons.device.Device;
import com.dalvavio.mobilecontrol.server.commons.device.DeviceOwner;
import com.dalvavio.mobilecontrol.server.commons.devicegroup.DeviceGroup;
import com.dalvavio.mobilecontrol.server.commons.exception.ExceptionConstants;
import com.dalvavio.mobilecontrol.server.commons.exception.NoMoreDevicesAllowedException;
import com.dalvavio.mobilecontrol.server.commons.exception.ObjectNotFoundException;
import com.dalvavio.mobilecontrol.server.commons.exception.PersistenceOperationException;
import com.dalvavio.mobilecontrol.server.commons.jpa.SmcEmail;
import com.dalvavio.mobilecontrol.server.commons.ldap.LdapLookupException;
import com.dalvavio.mobilecontrol.server.commons.ldap.LdapLookupResult;
import com.dalvavio.mobilecontrol.server.commons.ldap.LdapLookupService;
import com.dalvavio.mobilecontrol.server.commons.ldap.LdapServerConfig;
import com.dalvavio.mobilecontrol.server.commons.mdmsystem.MdmSystemConfiguration;
import com.dalvavio.mobilecontrol.server.commons.os.OsPlatform;
import com.dalvavio.mobilecontrol.server.commons.properties.SystemProperties;
import com.dalvavio.mobilecontrol.server.commons.tools.AdditionalStringUtils;
import com.dalvavio.mobilecontrol.server.commons.tools.CommonUtilities;
import com.dalvavio.mobilecontrol.server.commons.tools.deviceimport.DeviceImportEntry;
import com.dalvavio.mobilecontrol.server.commons.tools.deviceimport.DeviceImportEntryComparator;
import com.dalvavio.mobilecontrol.server.commons.tools.deviceimport.DeviceImportErrorCodes;
import com.dalvavio.mobilecontrol.server.commons.tools.deviceimport.DeviceImportException;
import com.dalvavio.mobilecontrol.server.commons.tools.deviceimport.DeviceImportParser;
import com.dalvavio.mobilecontrol.server.commons.user.BasicUserService;
import com.dalvavio.mobilecontrol.server.commons.user.User;
import com.dalvavio.mobilecontrol.server.commons.user.UserDTO;
import com.dalvavio.mobilecontrol.server.commons.user.UserListDTO;
import com.dalvavio.mobilecontrol.server.commons.user.UserService;
import com.dalvavio.mobilecontrol.server.commons.user.UserSortfield;
import com.dalvavio.mobilecontrol.server.commons.user.external.ExternalUser;
import com.dalvavio.mobilecontrol.server.commons.user.internal.InternalUser;
import com.dalvavio.mobilecontrol.server.session.SessionInformation;
import com.dalvavio.mobilecontrol.server.session.service.customer.CustomerService;
import com.dalvavio.mobilecontrol.server.session.service.device.DeviceService;
import com.dalvavio.mobilecontrol.server.session.service.devicegroup.DeviceGroupService;
import com.dalvavio.mobilecontrol.server.session.service.license.LicenseService;
import com.dalvavio.mobilecontrol.server.session.service.user.external.ExternalUserService;
import com.dalvavio.mobilecontrol.server.session.service.user.internal.InternalUserService;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.annotation.PostConstruct;
import javax.faces.application.FacesMessage;
import javax.faces.context.FacesContext;
import javax.faces.view.ViewScoped;
import javax.inject.Inject;
import javax.inject.Named;
import javax.naming.AuthenticationException;
import javax.naming.CommunicationException;
import javax.naming.ServiceUnavailableException;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.jboss.logging.Logger;
import org.primefaces.event.FileUploadEvent;
import org.primefaces.model.file.UploadedFile;

/**
 * The bean is view scoped, so the customer, the parsed entries and the caches persist between the
 * upload request and the later import request made from the same page.
 */
@Named("deviceImportManager")
@ViewScoped
public class DeviceImportManager implements Serializable {
    private static final long serialVersionUID = 9019485685398799274L;

    private static final Logger LOGGER = Logger.getLogger(DeviceImportManager.class);

    @Inject
    private SessionInformation sessionInformation;
    @Inject
    private CustomerService customerService;
    @Inject
    private DeviceService deviceService;
    @Inject
    private DeviceGroupService deviceGroupService;
    @Inject
    private MdmSystemConfiguration mdmSystemConfig;
    @Inject
    private InternalUserService internalUserService;
    @Inject
    private ExternalUserService externalUserService;
    @Inject
    private LicenseService licService;
    @Inject
    private SystemProperties systemProperties;
    @Inject
    private LdapLookupService ldapLookupService;

    /**
     * Filled when the mode is "external", in previewData and again in onImportDevices, and used in
     * log messages when an LDAP step fails.
     */
    private LdapServerConfig ldapServerConfig;

    /**
     * Used only by findUserInCentral, which resolves users in "cloud" mode.
     */
    @Inject @BasicUserService
    UserService userService;
    
    /**
     * Set by init. It is read by previewData, onImportDevices, findUserInCentral and
     * checkPlatformAvailable, so init must have succeeded before any of them runs.
     */
    Customer customer;
    /**
     * The code compares this against "none", "internal", "external" and "cloud". Any other value
     * takes the final else branch wherever a chain of these comparisons appears.
     */
    String usermanagementmode;

    private UploadedFile uploadedFile;
    /**
     * True only when the last upload parsed, stayed within the limits and produced entries that
     * all carry OK. checkAndValidateImportDevices requires it before an import may run.
     */
    private boolean deviceImportValid;
    // device data to import
    private byte[] deviceDataToImport;
    /**
     * Held after sorting so the same order is shown and later imported. onCancel sets it to null.
     */
    private List<DeviceImportEntry> importedDevices;
    private int invalidDeviceImportEntriesCount;
    private boolean showUserColumn;
    /**
     * Group names already confirmed during the current preview. previewData recreates it for each
     * preview and sets it to null afterwards.
     */
    List<String> foundGroups;
    /**
     * Maps a user value from the CSV to the email address found for it, so repeated users skip a
     * second lookup. It lives only for the duration of one preview.
     */
    Map<String, String> foundUsers = null;
    /**
     * Filled in "cloud" mode with the resolved User for each CSV user value. Unlike the other
     * caches, it is kept after the preview because onImportDevices reads from it.
     */
    Map<String, User> usersBySearchCriteria = null;
    /**
     * Running licence count for the preview, compared against the licences left. It counts one per
     * device in "none" mode and one per newly looked-up user in "internal" and "external" mode.
     */
    Long licensesToBeUsed;

    /**
     * Upload size limit in bytes: 512000 / 1024 = 500 KiB, so a file of 512000 bytes is accepted
     * and a file of 512001 bytes is rejected. At most 500 parsed entries are allowed.
     */
    final static long MAX_DEVICE_IMPORT_FILE_SIZE = 512000L;
    final static int MAX_DEVICE_IMPORT_ENTRIES = 500;
    /**
     * matches() must cover the whole value: either an optional leading '+' followed by one or more
     * digits, or the empty string. For example, "+123456798" and "0123456789" pass, while "0123
     * 456" fails on the space.
     */
    private static final Pattern PHONENUMBER_PATTERN = Pattern.compile("\\+?\\d{1,}|.{0}");

    // csv example constants
    private static final String IMPORT_DEVICE_EXAMPLE_HEADER_LDAP = "Device name;Description (optional);Operating system;Device group;Phone number (optional);Device email (ignored if user is assigned);Device owner;LDAP DN (optional)\r\n";
    /**
     * Each sample line describes one platform and uses ';' as the separator. The LDAP layout has
     * eight columns and ends with a distinguished name, which itself contains commas but is still
     * one field.
     */
    private static final String IMPORT_DEVICE_EXAMPLE_LINE1_LDAP = "Test 1 name;Test 1 description;android;Default;+123456798;user@domain.com;personal;CN=Lastname,Firstname,OU=User Clients,DC=intra,DC=domain,DC=com\r\n";
    private static final String IMPORT_DEVICE_EXAMPLE_LINE2_LDAP = "Test 2 name;Test 2 description;ios;Default;0123456789;user@domain.com;personal;CN=Lastname,Firstname,OU=User Clients,DC=intra,DC=domain,DC=com\r\n";
    private static final String IMPORT_DEVICE_EXAMPLE_LINE3_LDAP = "Test 3 name;Test 3 description;windowsphone;Default;;user@domain.com;corporate;CN=Lastname,Firstname,OU=User Clients,DC=intra,DC=domain,DC=com\r\n";
    private static final String IMPORT_DEVICE_EXAMPLE_LINE4_LDAP = "Test 4 name;Test 4 description;windowsdesktop;Default;;user@domain.com;corporate;CN=Lastname,Firstname,OU=User Clients,DC=intra,DC=domain,DC=com\r\n";
    private static final String IMPORT_DEVICE_EXAMPLE_LINE5_LDAP = "Test 5 name;Test 5 description;macos;Default;;user@domain.com;corporate;CN=Lastname,Firstname,OU=User Clients,DC=intra,DC=domain,DC=com\r\n";
    private static final String IMPORT_DEVICE_EXAMPLE_LINE6_LDAP = "Test 6 name;Test 6 description;chrome;Default;;user@domain.com;corporate;CN=Lastname,Firstname,OU=User Clients,DC=intra,DC=domain,DC=com\r\n";

    /**
     * Same column layout as the LDAP sample, but the last column holds an internal login name.
     */
    private static final String IMPORT_DEVICE_EXAMPLE_HEADER_INTERNAL = "Device name;Description (optional);Operating system;Device group;Phone number (optional);Device email (ignored if user is assigned);Device owner;User login name (optional)\r\n";
    private static final String IMPORT_DEVICE_EXAMPLE_LINE1_INTERNAL = "Test 1 name;Test 1 description;android;Default;+123456798;user@domain.com;personal;test1\r\n";
    private static final String IMPORT_DEVICE_EXAMPLE_LINE2_INTERNAL = "Test 2 name;Test 2 description;ios;Default;0123456789;user@domain.com;personal;test2\r\n";
    private static final String IMPORT_DEVICE_EXAMPLE_LINE3_INTERNAL = "Test 3 name;Test 3 description;windowsphone;Default;;user@domain.com;corporate;test3\r\n";
    private static final String IMPORT_DEVICE_EXAMPLE_LINE4_INTERNAL = "Test 4 name;Test 4 description;windowsdesktop;Default;;user@domain.com;corporate;test4\r\n";
    private static final String IMPORT_DEVICE_EXAMPLE_LINE5_INTERNAL = "Test 5 name;Test 5 description;macos;Default;;user@domain.com;corporate;test5\r\n";
    private static final String IMPORT_DEVICE_EXAMPLE_LINE6_INTERNAL = "Test 6 name;Test 6 description;chrome;Default;;user@domain.com;corporate;test6\r\n";

    /**
     * The cloud layout's last column holds the user's email address, which findUserInCentral
     * matches exactly.
     */
    private static final String IMPORT_DEVICE_EXAMPLE_HEADER_CLOUD = "Device name;Description (optional);Operating system;Device group;Phone number (optional);Device email (ignored if user is assigned);Device owner;User email (optional)\r\n";
    private static final String IMPORT_DEVICE_EXAMPLE_LINE1_CLOUD = "Test 1 name;Test 1 description;android;Default;+123456798;user@domain.com;personal;test1@domain.com\r\n";
    private static final String IMPORT_DEVICE_EXAMPLE_LINE2_CLOUD = "Test 2 name;Test 2 description;ios;Default;0123456789;user@domain.com;personal;test2@domain.com\r\n";
    private static final String IMPORT_DEVICE_EXAMPLE_LINE3_CLOUD = "Test 3 name;Test 3 description;windowsphone;Default;;user@domain.com;corporate;test3@domain.com\r\n";
    private static final String IMPORT_DEVICE_EXAMPLE_LINE4_CLOUD = "Test 4 name;Test 4 description;windowsdesktop;Default;;user@domain.com;corporate;test4@domain.com\r\n";
    private static final String IMPORT_DEVICE_EXAMPLE_LINE5_CLOUD = "Test 5 name;Test 5 description;macos;Default;;user@domain.com;corporate;test5@domain.com\r\n";
    private static final String IMPORT_DEVICE_EXAMPLE_LINE6_CLOUD = "Test 6 name;Test 6 description;chrome;Default;;user@domain.com;corporate;test6@domain.com\r\n";
    
    /**
     * The layout for mode "none" has seven columns and no user column, which matches
     * showUserColumn being false in that mode.
     */
    private static final String IMPORT_DEVICE_EXAMPLE_HEADER_NONE = "Device name;Description (optional);Operating system;Device group;Phone number (optional);Email address;Device owner\r\n";
    private static final String IMPORT_DEVICE_EXAMPLE_LINE1_NONE = "Test 1 name;Test 1 description;android;Default;+123456798;user@domain.com;personal\r\n";
    private static final String IMPORT_DEVICE_EXAMPLE_LINE2_NONE = "Test 2 name;Test 2 description;ios;Default;0123456789;user@domain.com;personal\r\n";
    private static final String IMPORT_DEVICE_EXAMPLE_LINE3_NONE = "Test 3 name;Test 3 description;windowsphone;Default;;user@domain.com;corporate\r\n";
    private static final String IMPORT_DEVICE_EXAMPLE_LINE4_NONE = "Test 4 name;Test 4 description;windowsdesktop;Default;;user@domain.com;corporate\r\n";
    private static final String IMPORT_DEVICE_EXAMPLE_LINE5_NONE = "Test 5 name;Test 5 description;macos;Default;;user@domain.com;corporate\r\n";
    private static final String IMPORT_DEVICE_EXAMPLE_LINE6_NONE = "Test 6 name;Test 6 description;chrome;Default;;user@domain.com;corporate\r\n";

    /**
     * The container calls this after injection. Both permission guards return before the customer
     * is loaded, so a rejected visitor leaves customer and usermanagementmode null.
     */
    @PostConstruct
    public void init() {
        LOGGER.debug("init()");

        // method is called by java ee container
        if(sessionInformation.isMtaWorkingInMtaAccount()) {
            // Blocks this page while isMtaWorkingInMtaAccount is true, showing an error and
            // sending the user to the index page.
            LOGGER.error("user has insufficient rights. rejecting access.");
            Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
            Utilities.navigateToPage("/content/index.xhtml");
            return;
        }

        // Requires the DEVICE_IMPORT right. On failure, the method posts its own error message and
        // navigates to the device list.
        if (!SecurityUtilities.hasUserSufficientRights("DEVICE_IMPORT", true)) {
            LOGGER.error("user has insufficient rights. could not start device creation mode.");
            Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
            Utilities.navigateToPage("/content/devices/listDevices.xhtml");
            return;
        }

        try {
            // Loads the current customer by its session id, passing the customerProperties
            // metamodel attribute along with the id. CustomerUtils then derives the user
            // management mode from that customer.
            customer = this.customerService.get(sessionInformation.getCurrentCustomerId(), Customer_.customerProperties);
            usermanagementmode = CustomerUtils.getUserManagementMode(customer);
            // Only mode "none" hides the user column. Every other mode, including any unknown
            // value, shows it.
            if ("none".equals(usermanagementmode)) {
                showUserColumn = false;
            }
            else {
                showUserColumn = true;
            }
        } catch (ObjectNotFoundException ex) {
            LOGGER.error(String.format("%s: %s", "could not find customer with id " + sessionInformation.getCurrentCustomerId(), ex.getMessage()));
            LOGGER.debug("Stacktrace of caught error", ex);
            Utilities.addGlobalMessageToContext("could_not_find", FacesMessage.SEVERITY_ERROR);
            // For an MTA account, the session switches back to MTA_CUSTOMER_ID before navigating.
            // For any other account, the session is invalidated after navigation has been
            // requested.
            if (sessionInformation.isMtaAccount()) {
                sessionInformation.refreshCurrentCustomer(Customer.MTA_CUSTOMER_ID);
                Utilities.navigateToPage("/content/index.xhtml");
            } else {
                Utilities.navigateToPage("/content/index.xhtml");
                FacesContext.getCurrentInstance().getExternalContext().invalidateSession();
            }
        } catch (PersistenceOperationException ex) {
            // A database error only logs and posts a message. Navigation is not changed and
            // customer stays null.
            LOGGER.error("could not find customer with id " + sessionInformation.getCurrentCustomerId() + " - database error", ex);
            Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
        }
    }

    /**
     * Streams the sample CSV straight into the servlet response instead of rendering a page. The
     * file layout follows usermanagementmode, and each platform line is included only if
     * checkPlatformAvailable accepts that platform for the customer.
     */
    public void onCreateImportExampleFile() {
        LOGGER.debug("onCreateImportExampleFile()");
        if (!checkImportDevices(true)) {
            Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
            LOGGER.error("user has insufficient rights, action not allowed.");
            return;
        }

        FacesContext context = FacesContext.getCurrentInstance();
        HttpServletResponse response = (HttpServletResponse) context.getExternalContext().getResponse();
        // The content type and the attachment header must be set before the output stream is
        // written to, so the browser saves the result as importExample.csv.
        response.setContentType("text/csv");
        String fileName = "importExample.csv";
        response.setHeader("Content-Disposition", "attachment;filename=\"" + fileName + "\"");
        OutputStream out = null;
        try {
            out = response.getOutputStream();
            // These three bytes are the UTF-8 byte order mark. They precede the UTF-8 text written
            // below.
            out.write(0xef);
            out.write(0xbb);
            out.write(0xbf);
            // Example: if only the smSec licence flag is set and every platform is active, the
            // file gets the header, the android line and the chrome line. The windowsphone,
            // windowsdesktop and macos lines need the smc flag and are left out.
            if ("internal".equals(usermanagementmode)) {
                out.write(IMPORT_DEVICE_EXAMPLE_HEADER_INTERNAL.getBytes(StandardCharsets.UTF_8));
                if (checkPlatformAvailable(OsPlatform.android.toString())) {
                    out.write(IMPORT_DEVICE_EXAMPLE_LINE1_INTERNAL.getBytes(StandardCharsets.UTF_8));
                }
                if (checkPlatformAvailable(OsPlatform.ios.toString())) {
                    out.write(IMPORT_DEVICE_EXAMPLE_LINE2_INTERNAL.getBytes(StandardCharsets.UTF_8));
                }
                if (checkPlatformAvailable(OsPlatform.windowsphone.toString())) {
                    out.write(IMPORT_DEVICE_EXAMPLE_LINE3_INTERNAL.getBytes(StandardCharsets.UTF_8));
                }
                if (checkPlatformAvailable(OsPlatform.windowsdesktop.toString())) {
                    out.write(IMPORT_DEVICE_EXAMPLE_LINE4_INTERNAL.getBytes(StandardCharsets.UTF_8));
                }
                if (checkPlatformAvailable(OsPlatform.macos.toString())) {
                    out.write(IMPORT_DEVICE_EXAMPLE_LINE5_INTERNAL.getBytes(StandardCharsets.UTF_8));
                }
                if (checkPlatformAvailable(OsPlatform.chrome.toString())) {
                    out.write(IMPORT_DEVICE_EXAMPLE_LINE6_INTERNAL.getBytes(StandardCharsets.UTF_8));
                }
            }
            else if ("external".equals(usermanagementmode)) {
                out.write(IMPORT_DEVICE_EXAMPLE_HEADER_LDAP.getBytes(StandardCharsets.UTF_8));
                if (checkPlatformAvailable(OsPlatform.android.toString())) {
                    out.write(IMPORT_DEVICE_EXAMPLE_LINE1_LDAP.getBytes(StandardCharsets.UTF_8));
                }
                if (checkPlatformAvailable(OsPlatform.ios.toString())) {
                    out.write(IMPORT_DEVICE_EXAMPLE_LINE2_LDAP.getBytes(StandardCharsets.UTF_8));
                }
                if (checkPlatformAvailable(OsPlatform.windowsphone.toString())) {
                    out.write(IMPORT_DEVICE_EXAMPLE_LINE3_LDAP.getBytes(StandardCharsets.UTF_8));
                }
                if (checkPlatformAvailable(OsPlatform.windowsdesktop.toString())) {
                    out.write(IMPORT_DEVICE_EXAMPLE_LINE4_LDAP.getBytes(StandardCharsets.UTF_8));
                }
                if (checkPlatformAvailable(OsPlatform.macos.toString())) {
                    out.write(IMPORT_DEVICE_EXAMPLE_LINE5_LDAP.getBytes(StandardCharsets.UTF_8));
                }
                if (checkPlatformAvailable(OsPlatform.chrome.toString())) {
                    out.write(IMPORT_DEVICE_EXAMPLE_LINE6_LDAP.getBytes(StandardCharsets.UTF_8));
                }
            }
            else if ("cloud".equals(usermanagementmode)) {
                out.write(IMPORT_DEVICE_EXAMPLE_HEADER_CLOUD.getBytes(StandardCharsets.UTF_8));
                if (checkPlatformAvailable(OsPlatform.android.toString())) {
                    out.write(IMPORT_DEVICE_EXAMPLE_LINE1_CLOUD.getBytes(StandardCharsets.UTF_8));
                }
                if (checkPlatformAvailable(OsPlatform.ios.toString())) {
                    out.write(IMPORT_DEVICE_EXAMPLE_LINE2_CLOUD.getBytes(StandardCharsets.UTF_8));
                }
                if (checkPlatformAvailable(OsPlatform.windowsphone.toString())) {
                    out.write(IMPORT_DEVICE_EXAMPLE_LINE3_CLOUD.getBytes(StandardCharsets.UTF_8));
                }
                if (checkPlatformAvailable(OsPlatform.windowsdesktop.toString())) {
                    out.write(IMPORT_DEVICE_EXAMPLE_LINE4_CLOUD.getBytes(StandardCharsets.UTF_8));
                }
                if (checkPlatformAvailable(OsPlatform.macos.toString())) {
                    out.write(IMPORT_DEVICE_EXAMPLE_LINE5_CLOUD.getBytes(StandardCharsets.UTF_8));
                }
                if (checkPlatformAvailable(OsPlatform.chrome.toString())) {
                    out.write(IMPORT_DEVICE_EXAMPLE_LINE6_CLOUD.getBytes(StandardCharsets.UTF_8));
                }
            }
            else {
                // The "none" layout is the fallback for any mode other than internal, external or
                // cloud.
                out.write(IMPORT_DEVICE_EXAMPLE_HEADER_NONE.getBytes(StandardCharsets.UTF_8));
                if (checkPlatformAvailable(OsPlatform.android.toString())) {
                    out.write(IMPORT_DEVICE_EXAMPLE_LINE1_NONE.getBytes(StandardCharsets.UTF_8));
                }
                if (checkPlatformAvailable(OsPlatform.ios.toString())) {
                    out.write(IMPORT_DEVICE_EXAMPLE_LINE2_NONE.getBytes(StandardCharsets.UTF_8));
                }
                if (checkPlatformAvailable(OsPlatform.windowsphone.toString())) {
                    out.write(IMPORT_DEVICE_EXAMPLE_LINE3_NONE.getBytes(StandardCharsets.UTF_8));
                }
                if (checkPlatformAvailable(OsPlatform.windowsdesktop.toString())) {
                    out.write(IMPORT_DEVICE_EXAMPLE_LINE4_NONE.getBytes(StandardCharsets.UTF_8));
                }
                if (checkPlatformAvailable(OsPlatform.macos.toString())) {
                    out.write(IMPORT_DEVICE_EXAMPLE_LINE5_NONE.getBytes(StandardCharsets.UTF_8));
                }
                if (checkPlatformAvailable(OsPlatform.chrome.toString())) {
                    out.write(IMPORT_DEVICE_EXAMPLE_LINE6_NONE.getBytes(StandardCharsets.UTF_8));
                }
            }
            out.flush();
        } catch (Exception ex) {
            LOGGER.error("could not write csv example file", ex);
            Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
        } finally {
            // The stream is closed whether or not writing failed, and closeQuietly suppresses any
            // error from closing.
            IOUtils.closeQuietly(out);
        }
        // Tells JSF the response has been written in full so no view is rendered after it. This
        // also runs after a write error.
        FacesContext.getCurrentInstance().responseComplete();
    }

    /**
     * PrimeFaces upload listener for the first wizard step. It stores the file's bytes and the
     * previewed entries, and sets deviceImportValid and invalidDeviceImportEntriesCount for the
     * view.
     */
    public void onCheckImportDeviceFile(FileUploadEvent event) {
        LOGGER.debug("onCheckImportDeviceFile()");
        if (!checkImportDevices(true)) {
            Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
            LOGGER.error("user has insufficient rights, action not allowed.");
            return;
        }

        // Cleared first so that any early return or failure below leaves the import blocked until
        // a fully valid preview sets it again.
        deviceImportValid = false;
        uploadedFile = event.getFile();
        if (uploadedFile == null) {
            LOGGER.error("onUpload() - uploadedFile is null");
            return;
        }

        // An empty file is rejected before reading. An oversized one is rejected by the size check
        // that follows.
        if (uploadedFile.getSize() == 0L) {
            Utilities.addGlobalMessageToContext("file_size_0", FacesMessage.SEVERITY_ERROR);
            return;
        }

        if (uploadedFile.getSize() > MAX_DEVICE_IMPORT_FILE_SIZE) {
            Utilities.addGlobalMessageToContext("inv_devices_deviceImportWizard_fileTooBig", FacesMessage.SEVERITY_ERROR);
            return;
        }

        // The buffer's initial capacity is the file size. The int cast cannot overflow because the
        // size was just checked to be at most 512000.
        ByteArrayOutputStream out = new ByteArrayOutputStream((int) uploadedFile.getSize());
        InputStream in = null;
        try {
            in = new BufferedInputStream(uploadedFile.getInputStream());
            // Copies the upload in 16 KiB chunks until read reports the end of the stream.
            byte[] buffer = new byte[16 * 1024];
            int count;
            while ((count = in.read(buffer)) > 0) {
                out.write(buffer, 0, count);
            }

            deviceDataToImport = out.toByteArray();

            try {
                // A DeviceImportException from the parser means the file as a whole could not be
                // read as the expected layout, which is reported as an invalid format.
                importedDevices = previewData(deviceDataToImport);
            } catch (DeviceImportException ex) {
                LOGGER.error("could not check device import data", ex);
                Utilities.addGlobalMessageToContext("inv_devices_deviceImportWizard_invalidFormat", FacesMessage.SEVERITY_ERROR);
                return;
            }

            // previewData also returns an empty list after its own failure handling. That case
            // lands here too and adds the no-entries message on top of the LDAP message.
            if (importedDevices.isEmpty()) {
                importedDevices.clear();
                deviceDataToImport = new byte[] {};
                Utilities.addGlobalMessageToContext("inv_devices_deviceImportWizard_noEntries", FacesMessage.SEVERITY_ERROR);
                return;
            }

            // The limit is checked after previewData, so up to the full file has already been
            // validated and looked up. For example, 501 entries are all checked and then
            // discarded.
            if (importedDevices.size() > MAX_DEVICE_IMPORT_ENTRIES) {
                importedDevices.clear();
                deviceDataToImport = new byte[] {};
                Utilities.addGlobalMessageToContext("inv_devices_deviceImportWizard_tooManyEntries", FacesMessage.SEVERITY_ERROR);
                return;
            }

            // Sorts with DeviceImportEntryComparator before counting, so both the view and
            // onImportDevices see entries in that comparator's order.
            Collections.sort(importedDevices, new DeviceImportEntryComparator());

            // Example: 10 entries, two of which carry a non-OK code, give
            // invalidDeviceImportEntriesCount 2 and deviceImportValid false.
            invalidDeviceImportEntriesCount = 0;
            deviceImportValid = true;

            for (DeviceImportEntry entry : importedDevices) {
                if (entry.getErrorCode() != DeviceImportErrorCodes.OK) {
                    deviceImportValid = false;
                    invalidDeviceImportEntriesCount++;
                }
            }
        } catch (Exception ex) {
            LOGGER.error("could not check device import data", ex);
            Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
        } finally {
            // The upload reference is dropped in every case, while deviceDataToImport keeps the
            // copied bytes.
            uploadedFile = null;
            IOUtils.closeQuietly(in);
            IOUtils.closeQuietly(out);
        }
    }

    /**
     * Parses the raw CSV bytes for the current mode, then validates each entry in a fixed order in
     * which the first failing check sets the entry's error code and skips the rest. It fills the
     * user caches and the licence count as it goes, and returns the entries with their codes, or
     * an empty list if an exception escapes the loop.
     */
    public List<DeviceImportEntry> previewData(byte[] data) throws DeviceImportException {
        LOGGER.info("device importer preview started");

        // Stays 0 when isCentralUI is true, since the licence check at the end of the loop is
        // skipped there.
        Long licensesLeft = 0L;
        Long numberOfLicenses = customer.getSmcLicenses();

        if (!systemProperties.isCentralUI()) {
            // With no per-customer licence count, the remaining licences come from the system-wide
            // user transitions minus all used licences. Otherwise they are the customer's count
            // minus the customer's used licences. Example: 100 - 95 leaves 5.
            if (numberOfLicenses == null) {
                // check global user license limit
                licensesLeft = mdmSystemConfig.getTransitionsUser() - licService.countUsedLicenses();
            } else {
                // check user license limit of actual customer
                licensesLeft = numberOfLicenses - licService.countUsedLicenses(customer.getCustomerId());
            }
        }

        DeviceImportParser parser = new DeviceImportParser();
        // The mode is passed to the parser so it expects the matching column layout. The parser
        // may already mark some entries with a non-OK code.
        List<DeviceImportEntry> entries = parser.parseImport(data, usermanagementmode);

        // All caches and the licence counter start fresh for each preview, so a second upload does
        // not reuse results from the first.
        foundGroups = new ArrayList<>();
        foundUsers = new HashMap<>();
        licensesToBeUsed = 0L;
        usersBySearchCriteria = new HashMap<>();
        LOGGER.info("device importer parsed " + entries.size() + " entries");

        // The customer-specific key is passed to getLdapServerConfig. It is generated in every
        // mode and cleared in the finally block.
        final byte[] aesKey = mdmSystemConfig.generateCustomerSpecificKey(customer.getCustomerId());
        try {
            // In "external" mode, one LDAP connection is opened before the loop so that checkUser
            // can query it for each entry. It is closed in the finally block.
            if ("external".equals(usermanagementmode)) {
                // connect to ldap server
                KeyStore sslTrustStore = CustomerUtils.getSSLTrustStoreKeyStore(customer, mdmSystemConfig);
                KeyStore sslKeyStore = mdmSystemConfig.getCoreSSLKeyStoreKeyStore();
                String sslKeyStorePwd = mdmSystemConfig.getCoreSSLKeyStorePassword();
                ldapServerConfig = CustomerUtils.getLdapServerConfig(customer, aesKey);
                ldapLookupService.connect(ldapServerConfig, sslKeyStore, sslKeyStorePwd, sslTrustStore);
            }

            for (DeviceImportEntry entry : entries) {
                // Entries the parser already rejected keep their code and are not checked again.
                if (entry.getErrorCode() != DeviceImportErrorCodes.OK) {
                    continue;
                }

                // Name, platform, group and owner must all be non-empty. Email is checked later
                // because checkUser may replace it with the user's address.
                if (StringUtils.isAnyEmpty(entry.getName(), entry.getPlatform(), entry.getGroup(), entry.getDeviceowner())) {
                    entry.setErrorCode(DeviceImportErrorCodes.MANDATORY_VALUE_MISSING);
                    continue;
                }

                // The name is required and may be at most 100 characters. The description is
                // optional and may be at most 500 characters.
                if (!checkValueNotTooLong100(entry.getName(), true)) {
                    entry.setErrorCode(DeviceImportErrorCodes.NAME_TOO_LONG);
                    continue;
                }

                if (!checkValueNotTooLong500(entry.getDescription(), false)) {
                    entry.setErrorCode(DeviceImportErrorCodes.DESCRIPTION_TOO_LONG);
                    continue;
                }

                // checkPlatform confirms the value is a known platform constant. Only after that
                // does checkPlatformAvailable test the customer's licence flags and active
                // platforms for it.
                if (!checkPlatform(entry.getPlatform())) {
                    entry.setErrorCode(DeviceImportErrorCodes.PLATFORM_NOT_FOUND);
                    continue;
                }

                if (!checkPlatformAvailable(entry.getPlatform())) {
                    entry.setErrorCode(DeviceImportErrorCodes.PLATFORM_NOT_AVAILABLE);
                    continue;
                }

                if (!checkValueNotTooLong100(entry.getGroup(), true)) {
                    entry.setErrorCode(DeviceImportErrorCodes.GROUP_TOO_LONG);
                    continue;
                }

                // Confirms that a device group with exactly this name exists, using foundGroups to
                // skip repeat lookups.
                if (!checkGroup(entry.getGroup())) {
                    entry.setErrorCode(DeviceImportErrorCodes.DEVICEGROUP_NOT_FOUND);
                    continue;
                }

                if (!checkValueNotTooLong100(entry.getPhonenumber(), false)) {
                    entry.setErrorCode(DeviceImportErrorCodes.PHONENUMBER_TOO_LONG);
                    continue;
                }

                // A null phone number fails here, while an empty one passes.
                if (!checkPhonenumber(entry.getPhonenumber())) {
                    entry.setErrorCode(DeviceImportErrorCodes.PHONENUMBER_INVALID);
                    continue;
                }

                // User resolution runs only for modes that CustomerUtils treats as neither none
                // nor azure. The error code follows the mode, and any mode other than internal or
                // cloud gets the LDAP code.
                if (CustomerUtils.isNotUserManagementModeNoneOrAzure(usermanagementmode)) {
                    if (!checkUser(entry)) {
                        if ("internal".equals(usermanagementmode)) {
                            entry.setErrorCode(DeviceImportErrorCodes.INTERNAL_USER_NOT_FOUND);
                        } else if ("cloud".equals(usermanagementmode)) {
                            entry.setErrorCode(DeviceImportErrorCodes.CLOUD_USER_NOT_FOUND);
                        } else {
                            entry.setErrorCode(DeviceImportErrorCodes.LDAP_ENTRY_NOT_FOUND);
                        }
                        continue;
                    }
                }

                // count every device, if user is not set
                if ("none".equals(usermanagementmode)) {
                    // In "none" mode, each entry reaching this point counts one licence. In
                    // internal and external mode, checkUser counts one per distinct user instead:
                    // three devices for user "test1" add 1, and entries without a user add
                    // nothing.
                    licensesToBeUsed++;
                }

                // In a user mode, checkUser has already overwritten the entry's email with the
                // user's address. If that address is null or empty, the entry fails here as a
                // missing value.
                if (StringUtils.isEmpty(entry.getEmail())) {
                    entry.setErrorCode(DeviceImportErrorCodes.MANDATORY_VALUE_MISSING);
                    continue;
                }

                if (!checkValueNotTooLong100(entry.getEmail(), true)) {
                    entry.setErrorCode(DeviceImportErrorCodes.EMAIL_TOO_LONG);
                    continue;
                }

                // validateSilent returns a boolean and is used here to reject badly formed
                // addresses.
                if (!SmcEmail.EmailValidator.validateSilent(entry.getEmail())) {
                    entry.setErrorCode(DeviceImportErrorCodes.EMAIL_INVALID);
                    continue;
                }

                if (!checkOwner(entry.getDeviceowner())) {
                    entry.setErrorCode(DeviceImportErrorCodes.OWNERSHIP_INVALID);
                    continue;
                }

                // The running count never decreases, so once it passes licensesLeft every later
                // valid entry is marked too. Example: with 2 left in "none" mode, the third valid
                // entry reaches a count of 3 and gets the code. The entry is marked without
                // continue because this is the last check.
                if (!systemProperties.isCentralUI()) {
                    if (licensesToBeUsed > licensesLeft) {
                        entry.setErrorCode(-8);
                    }
                }
            }

            // Only the group and email caches are dropped. usersBySearchCriteria survives for
            // onImportDevices.
            foundGroups = null;
            foundUsers = null;
        } catch (Exception e) {
            LOGGER.error("could not connect to ldap server " + ldapServerConfig, e);
            Utilities.addGlobalMessageToContext("errordescr_server_ldap_unavailable", FacesMessage.SEVERITY_ERROR);
            return new ArrayList<>();
        } finally {
            // The key bytes are cleared and close is called in every mode. A failure to close is
            // only logged as a warning.
            CommonUtilities.clearByteArrays(aesKey);
            if (ldapLookupService != null) {
                try {
                    ldapLookupService.close();
                } catch (Exception e) {
                    LOGGER.warn("could not close ldap server connection", e);
                }
            }
        }
        return entries;
    }

    /**
     * JSF action for the final wizard step. It returns the redirect to the device list on success
     * and an empty outcome after any failure, in which case nothing has been saved.
     */
    public String onImportDevices() {
        // Passing false makes a failed rights or validity check call rejectRequest, so an import
        // cannot run without a fully valid preview.
        if (!checkAndValidateImportDevices(false)) {
            return "";
        }

        List<ExternalUser> externalUsersToCreate = new ArrayList<>();
        List<Device> devicesToImport = new ArrayList<>();
        Map<String, InternalUser> internalUsersByName = null;
        Map<String, ExternalUser> externalUsersByName = null;
        // Collects the user values from all entries so existing internal or external users can be
        // loaded in one query, keyed by login name or distinguished name. If that list held two
        // users with the same key, toMap would throw IllegalStateException, which the general
        // catch below reports.
        Set<String> names = importedDevices.stream().map(d -> d.getUser()).collect(Collectors.toSet());
        if ("internal".equals(usermanagementmode)) {
        	internalUsersByName = internalUserService.listByNamesInLoginNames(names).stream().collect(Collectors.toMap(iu -> iu.getLoginName(), Function.identity()));
        } else if ("external".equals(usermanagementmode)) {
        	externalUsersByName = externalUserService.listByNamesInDistinguishedNames(names).stream().collect(Collectors.toMap(eu -> eu.getDistinguishedName(), Function.identity()));
        }

        // A fresh customer key for this request. It is cleared and dropped in the finally block.
        byte[] aesKey = mdmSystemConfig.generateCustomerSpecificKey(customer.getCustomerId());
        try {
            // Every entry is imported, since deviceImportValid guaranteed they all carried OK when
            // previewed.
            for (DeviceImportEntry entry : importedDevices) {
                ExternalUser tmpExtUser = null;
                InternalUser tmpIntUser = null;
                User tmpCloudUser = null;
                Device tmpDevice = null;

                if ("external".equals(usermanagementmode)) {
                	// A distinguished name not yet stored as an external user is looked up live
                	// over LDAP, and a connection is opened for each such entry.
                	tmpExtUser = externalUsersByName.get(entry.getUser());
                	if (tmpExtUser == null) {
                		// connect to ldap server
                        KeyStore sslTrustStore = CustomerUtils.getSSLTrustStoreKeyStore(customer, mdmSystemConfig);
                        KeyStore sslKeyStore = mdmSystemConfig.getCoreSSLKeyStoreKeyStore();
                        String sslKeyStorePwd = mdmSystemConfig.getCoreSSLKeyStorePassword();
                        ldapServerConfig = CustomerUtils.getLdapServerConfig(customer, aesKey);
                        ldapLookupService.connect(ldapServerConfig, sslKeyStore, sslKeyStorePwd, sslTrustStore);
                		LdapLookupResult selectedExternalLdapUser = null;
                		if (StringUtils.isNotEmpty(entry.getUser())) {
                            selectedExternalLdapUser = ldapLookupService.getDetailedByDN(entry.getUser());
                            
                            // A new ExternalUser is built only when LDAP returns a non-empty GUID.
                            // Otherwise tmpExtUser stays null and the device is saved without a
                            // user.
                            if (selectedExternalLdapUser != null && selectedExternalLdapUser.getGuid() != null && !selectedExternalLdapUser.getGuid().isEmpty()) {
        						tmpExtUser = new ExternalUser();
        						tmpExtUser.setDistinguishedName(selectedExternalLdapUser.getDistinguishedName());
        						// Display name and user name both take the LDAP username. Missing
        						// first name, last name or email become empty strings rather than
        						// null.
        						tmpExtUser.setDisplayName(selectedExternalLdapUser.getUsername());
        						tmpExtUser.setUserName(selectedExternalLdapUser.getUsername());
        						tmpExtUser.setGuid(selectedExternalLdapUser.getGuid());
        						if (selectedExternalLdapUser.getFirstname() == null) {
        							tmpExtUser.setFirstName("");
        						} else {
        							tmpExtUser.setFirstName(selectedExternalLdapUser.getFirstname());
        						}
        						if (selectedExternalLdapUser.getLastName() == null) {
        							tmpExtUser.setLastName("");
        						} else {
        							tmpExtUser.setLastName(selectedExternalLdapUser.getLastName());
        						}
        						if (selectedExternalLdapUser.getEmail() == null) {
        							tmpExtUser.setEmail("");
        						} else {
        							tmpExtUser.setEmail(selectedExternalLdapUser.getEmail());
        						}
        					}
                		} // if user name is not empty
                	} // if external user is not found
                } // external usermanagement
                else if ("internal".equals(usermanagementmode)) {
                	// An entry with an empty user value finds no map entry here, so the device
                	// gets a null user. The cloud map was filled during the preview by checkUser.
                	tmpIntUser = internalUsersByName.get(entry.getUser());
                } else if ("cloud".equals(usermanagementmode)) {
                    tmpCloudUser = usersBySearchCriteria.get(entry.getUser());
                }

                // valueOf gets an exact constant name here because checkPlatform accepted this
                // value during the preview. The group is then fetched by the same name checkGroup
                // confirmed.
                tmpDevice = deviceService.create(OsPlatform.valueOf(entry.getPlatform()), customer.getCustomerId());
                tmpDevice.setName(entry.getName());
                tmpDevice.setDeviceGroup(deviceGroupService.getByName(entry.getGroup()));
                tmpDevice.setEmail(entry.getEmail());
                String owner = entry.getDeviceowner();

                // "personal" is accepted in the CSV as an alias for the employee owner constant,
                // the same mapping checkOwner applies.
                if (owner.equals("personal")) {
                    owner = "employee";
                }
                tmpDevice.setDeviceOwner(DeviceOwner.valueOf(owner));

                if (entry.getDescription() != null) {
                    tmpDevice.setDescription(entry.getDescription());
                }
                if (entry.getPhonenumber() != null) {
                    tmpDevice.setPhonenumber(entry.getPhonenumber());
                }

                if ("external".equals(usermanagementmode)) {
                    tmpDevice.setUser(tmpExtUser);
                } else if ("internal".equals(usermanagementmode)) {
                    tmpDevice.setUser(tmpIntUser);
                } else if ("cloud".equals(usermanagementmode)) {
                    tmpDevice.setUser(tmpCloudUser);
                } else {
                    tmpDevice.setUser(null);
                }

                // This must follow setUser, so that getEffectiveEmail sees the assigned user
                // before its result replaces the CSV email stored at the line above.
                tmpDevice.setEmail(tmpDevice.getEffectiveEmail());

                devicesToImport.add(tmpDevice);
            }

            // All devices are saved in one call after the loop. An exception while building any
            // device therefore saves none of them.
            deviceService.saveImportedDevices(externalUsersToCreate, devicesToImport, usermanagementmode);
            Utilities.addGlobalMessageToContext("inv_devices_deviceImportWizard_entriesImported", FacesMessage.SEVERITY_INFO);

            LOGGER.debug("onImportDevices() finished");

            return "/content/devices/listDevices.xhtml?faces-redirect=true";
        } catch (AuthenticationException | ServiceUnavailableException | CommunicationException | LdapLookupException e) {
            LOGGER.error("could not connect to ldap server " + ldapServerConfig, e);
            Utilities.addGlobalMessageToContext("errordescr_server_ldap_unavailable", FacesMessage.SEVERITY_ERROR);
            return "";
        } catch (NoMoreDevicesAllowedException ex) {
            LOGGER.error(String.format("%s: %s", "could not save devices, server license maximum reached " + ldapServerConfig, ex.getMessage()));
            LOGGER.debug("Stacktrace of caught error", ex);
            Utilities.addGlobalMessageToContext("errordescr_server_license_maximum_reachedMultiMessage", FacesMessage.SEVERITY_ERROR);
            return "";
        } catch (Exception e) {
            LOGGER.error("could not import devices", e);
            Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
            return "";
        } finally {
            // Runs on every path, including the successful return. close is called even when no
            // LDAP connection was opened in this request.
            CommonUtilities.clearByteArrays(aesKey);
            aesKey = null;
            if (ldapLookupService != null) {
                try {
                    ldapLookupService.close();
                } catch (Exception e) {
                    LOGGER.warn("could not close ldap server connection", e);
                }
            }
        }
    }

    /**
     * Searches for the cloud user with the given username in Central.
     *
     * @throws ObjectNotFoundException
     *         if no cloud user is found
     */
    User findUserInCentral(String username) {
        try {
            // search for the user with exactly the given email
            UserListDTO userListDTO = userService.searchByStringGetUserListDTO(username, customer.getCustomerId(), 0, 0,
                    UserSortfield.EMAIL.getCentralTransferName(), false);

            // Zero matches, or more than one exact match, both end in ObjectNotFoundException,
            // because an address shared by several users cannot pick one.
            if (userListDTO.getFiltered() >= 1) {
                List<UserDTO> matchingUsers = userListDTO.getItems().stream().filter((user) -> username.equalsIgnoreCase(user.getEmail())).collect(Collectors.toList());
                if(matchingUsers.size() == 1) {
                    UserDTO userDTO = matchingUsers.get(0);
                    return userService.getUserByUserDTO(customer, userDTO);
                } else if (matchingUsers.size() > 1) {
                    LOGGER.warn("found more than one user with email \"" + AdditionalStringUtils.obfuscate(username) + "\" for " + customer);
                    // The customer has more than one user with this email, so we do not know the matching user.
                    throw new ObjectNotFoundException();
                }
            }

            // no user matches the email
            throw new ObjectNotFoundException();
        } catch (ObjectNotFoundException onfe) {
            // Rethrown as is, so the general catch below does not wrap it a second time. Any other
            // failure is logged at debug level and turned into ObjectNotFoundException.
            throw onfe;
        } catch (Exception e) {
            LOGGER.debug(e);
            throw new ObjectNotFoundException();
        }
    }

    /**
     * StringUtils.isEmpty treats null like "". A required empty value fails, an optional empty
     * value passes, and any value longer than 100 characters fails, so 100 characters pass and 101
     * fail.
     */
    boolean checkValueNotTooLong100(String value, boolean required) {
        if (required && StringUtils.isEmpty(value)) {
            return false;
        }
        if (!required && StringUtils.isEmpty(value)) {
            return true;
        }
        if (value.length() > 100) {
            return false;
        }
        return true;
    }

    /**
     * Same rules as checkValueNotTooLong100, but with a 500-character limit, so a 501-character
     * description fails.
     */
    boolean checkValueNotTooLong500(String value, boolean required) {
        if (required && StringUtils.isEmpty(value)) {
            return false;
        }
        if (!required && StringUtils.isEmpty(value)) {
            return true;
        }
        if (value.length() > 500) {
            return false;
        }
        return true;
    }

    /**
     * Needs foundGroups to be non-null, so it only works during previewData. Only found groups are
     * cached, and names that fail are queried again each time they appear.
     */
    boolean checkGroup(String group) {
        if (StringUtils.isEmpty(group)) {
            return false;
        }
        if (group.length() > 100) {
            return false;
        }
        if (foundGroups.contains(group)) {
            return true;
        }
        try {
            DeviceGroup devGroup = deviceGroupService.getByName(group);
            // The stored name must equal the CSV value exactly, case included. A null result and
            // ObjectNotFoundException both lead to false.
            if (devGroup != null && devGroup.getName().equals(group)) {
                foundGroups.add(group);
                return true;
            }
        } catch (ObjectNotFoundException onfe) {
            // NOOP
        }
        return false;
    }

    /**
     * An empty user value passes without touching the entry's email. Otherwise the user is
     * resolved by mode, the entry's email is replaced with the user's address, and the result is
     * cached in foundUsers.
     */
    boolean checkUser(DeviceImportEntry entry) {
        String user = entry.getUser();
        if (StringUtils.isEmpty(user)) {
            return true;
        }
        // On a cache hit, only the email is reused. No licence is counted again and no lookup
        // runs.
        if (foundUsers.containsKey(user)) {
            entry.setEmail(foundUsers.get(user));
            return true;
        }

        if ("internal".equals(usermanagementmode)) {
            try {
                // A login name not found, or any other failure, returns false, which previewData
                // turns into INTERNAL_USER_NOT_FOUND.
                InternalUser internalUser = internalUserService.getByLoginname(user);
                licensesToBeUsed++;
                foundUsers.put(user, internalUser.getEmail());
                entry.setEmail(internalUser.getEmail());
                return true;
            } catch (ObjectNotFoundException onfe) {
                return false;
            } catch (Exception e) {
                LOGGER.trace(e);
                return false;
            }
        } else if ("cloud".equals(usermanagementmode)) {
            try {
                // The resolved User is stored for onImportDevices. Unlike the internal and LDAP
                // branches, this branch does not change licensesToBeUsed.
                User result = findUserInCentral(user);
                usersBySearchCriteria.put(user, result);
                foundUsers.put(user, result.getEmail());
                entry.setEmail(result.getEmail());
                return true;
            } catch (ObjectNotFoundException onfe) {
                LOGGER.trace(onfe);
                return false;
            } catch (Exception e) {
                LOGGER.trace(e);
                return false;
            }
        } else {
            // search on ldap server
            LdapLookupResult result = null;
            try {
                // Relies on the connection previewData opened. A result counts only if GUID,
                // distinguished name and username are all non-empty.
                result = ldapLookupService.getDetailedByDN(user);
                if (result != null && StringUtils.isNotEmpty(result.getGuid()) && StringUtils.isNotEmpty(result.getDistinguishedName()) && StringUtils.isNotEmpty(result.getUsername())) {
                    licensesToBeUsed++;
                    foundUsers.put(user, result.getEmail());
                    entry.setEmail(result.getEmail());
                    return true;
                } else {
                    return false;
                }
            } catch (Exception e) {
                // An LDAP error posts a global error message in addition to failing this single
                // entry.
                LOGGER.error("could not get result from ldapserver " + ldapServerConfig, e);
                Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
                return false;
            }
        }
    }

    /**
     * Enum valueOf is case-sensitive and requires an exact constant name, so "android" passes and
     * "Android" fails. The unknown constant is rejected as well.
     */
    boolean checkPlatform(String platform) {
        if (StringUtils.isEmpty(platform)) {
            return false;
        }
        try {
            OsPlatform osPlatform = OsPlatform.valueOf(platform);
            if (!OsPlatform.unknown.equals(osPlatform)) {
                return true;
            }
        } catch (IllegalArgumentException iae) {
            LOGGER.trace(iae);
        }
        return false;
    }

    /**
     * Android and iOS need any one of the three licence flags plus their platform switch. Windows
     * desktop, Windows phone and macOS need the smc flag, and chrome needs the smSec flag. Any
     * other constant returns false, and a name that does not parse is handled and returns false.
     */
    boolean checkPlatformAvailable(String platform) {
        try {

            OsPlatform parsedPlatform = OsPlatform.valueOf(platform);
            boolean smcAvailable = CustomerUtils.isSmcAvailable(customer);
            boolean smSecAvailable = CustomerUtils.isSmSecAvailable(customer);
            boolean dalvavioContainerAvailable = CustomerUtils.isDalvavioContainerAvailable(customer);
            boolean anyLicenseAvailable = smcAvailable || smSecAvailable || dalvavioContainerAvailable;

            if (OsPlatform.android.equals(parsedPlatform)) {
                return anyLicenseAvailable && CustomerUtils.isPlatformAndroidActive(customer);
            } else if (OsPlatform.ios.equals(parsedPlatform)) {
                return anyLicenseAvailable && CustomerUtils.isPlatformIosActive(customer);
            } else if (OsPlatform.windowsdesktop.equals(parsedPlatform)) {
                return smcAvailable && CustomerUtils.isPlatformWindowsDesktopActive(customer);
            } else if (OsPlatform.windowsphone.equals(parsedPlatform)) {
                return smcAvailable && CustomerUtils.isPlatformWindowsPhoneActive(customer);
            } else if (OsPlatform.macos.equals(parsedPlatform)) {
                return smcAvailable && CustomerUtils.isPlatformMacOsActive(customer);
            } else if (OsPlatform.chrome.equals(parsedPlatform)) {
                return smSecAvailable && CustomerUtils.isPlatformChromeActive(customer);
            } else {
            	return false;
            }
        } catch (IllegalArgumentException iae) {
            ExceptionConstants.handleKnownException(LOGGER, iae, "Could not parse platform" + platform);
        }
        return false;
    }

    /**
     * Both "personal" and "employee" map to the employee constant. Other values must name a
     * DeviceOwner constant exactly, and unknown is rejected.
     */
    boolean checkOwner(String owner) {
        if (StringUtils.isEmpty(owner)) {
            return false;
        }
        try {
            String check = owner;
            if (check.equals("personal")) {
                check = "employee";
            }
            DeviceOwner deviceOwner = DeviceOwner.valueOf(check);
            if (!DeviceOwner.unknown.equals(deviceOwner)) {
                return true;
            }
        } catch (IllegalArgumentException iae) {
            LOGGER.trace(iae);
        }
        return false;
    }

    /**
     * Null is invalid and the empty string is valid. Any other value must match
     * PHONENUMBER_PATTERN in full.
     */
    boolean checkPhonenumber(String phonenumber) {
        if (phonenumber == null) {
            return false;
        }
        if (phonenumber.isEmpty()) {
            return true;
        }
        Matcher m = PHONENUMBER_PATTERN.matcher(phonenumber);
        boolean matches = m.matches();
        if (!matches) {
            return false;
        }
        return true;
    }

    /**
     * checks whether user has sufficient rights for import devices.
     *
     * @return returns true if user has sufficient rights, false otherwise
     */
    public boolean checkImportDevices(boolean methodCallByUi) {
        // Checks the same DEVICE_IMPORT right that init checks, without looking at the preview
        // state.
        return SecurityUtilities.hasUserSufficientRights("DEVICE_IMPORT", methodCallByUi);
    }

    /**
     * @param methodCallByUi if true, does not change the navigation of the calling ui in case the device
     *                       creation mode is not allowed
     * @return true if the user has sufficient rights and the checked import is valid
     */
    public boolean checkAndValidateImportDevices(boolean methodCallByUi) {
        // Example: a user with the right whose preview had one invalid entry gets false. With
        // methodCallByUi false, the request is also rejected.
        boolean status = SecurityUtilities.hasUserSufficientRights("DEVICE_IMPORT", methodCallByUi) && this.deviceImportValid;
        if(!status && !methodCallByUi) {
            SecurityUtilities.rejectRequest();
        }
        return status;
    }


    /**
     * onCancel navigates back if wizard has been cancelled.
     *
     * @return path of device list
     */
    public String onCancel() {
        LOGGER.debug("onCancel()");

        // Dropping the entries makes getImportedDevicesSize report 0 if the bean is used again.
        importedDevices = null;
        return "/content/devices/listDevices.xhtml?faces-redirect=true";
    }

    // Getter/Setter
    public int getImportedDevicesSize() {
        // A null list, as left by onCancel or before any upload, counts as 0 entries.
        if (importedDevices == null) {
            return 0;
        }
        return importedDevices.size();
    }

    public UploadedFile getUploadedFile() {
        return uploadedFile;
    }

    public void setUploadedFile(UploadedFile uploadedFile) {
        this.uploadedFile = uploadedFile;
    }

    public boolean isDeviceImportValid() {
        return deviceImportValid;
    }

    public void setDeviceImportValid(boolean deviceImportValid) {
        this.deviceImportValid = deviceImportValid;
    }

    public List<DeviceImportEntry> getImportedDevices() {
        return importedDevices;
    }

    public void setImportedDevices(List<DeviceImportEntry> importedDevices) {
        this.importedDevices = importedDevices;
    }

    public int getInvalidDeviceImportEntriesCount() {
        return invalidDeviceImportEntriesCount;
    }

    public void setInvalidDeviceImportEntriesCount(int invalidDeviceImportEntriesCount) {
        this.invalidDeviceImportEntriesCount = invalidDeviceImportEntriesCount;
    }

    /**
     * Set by init: false only in mode "none".
     */
    public boolean isShowUserColumn() {
        return showUserColumn;
    }

    public void setShowUserColumn(boolean showUserColumn) {
        this.showUserColumn = showUserColumn;
    }
}
