/*
 * Serves the admin UI's file downloads. Stored managed documents, app packages and device profiles
 * or policies are decrypted with a key derived from the owning customer's id and returned as
 * PrimeFaces StreamedContent. Report views are exported as XLSX or CSV, and recent server logs are
 * zipped straight into the HTTP response. Each profile and policy getter first calls its matching
 * check method, then reads the selected object id from the session, loads the object through its
 * service and clears the key in a finally block. Failures add a global faces message and usually
 * return null, sometimes with navigation back to a list page.
 */
package com.dalvavio.mobilecontrol.server.adminui.util;

import com.dalvavio.mobilecontrol.server.commons.exception.IllegalObjectAccessException;
import com.dalvavio.mobilecontrol.server.commons.exception.ObjectNotFoundException;
import com.dalvavio.mobilecontrol.server.commons.managedobject.androidprofile.AndroidProfile;
import com.dalvavio.mobilecontrol.server.commons.managedobject.app.App;
import com.dalvavio.mobilecontrol.server.commons.managedobject.app.App_;
import com.dalvavio.mobilecontrol.server.commons.managedobject.chromepolicy.ChromePolicy;
import com.dalvavio.mobilecontrol.server.commons.managedobject.iosprofile.IosProfile;
import com.dalvavio.mobilecontrol.server.commons.managedobject.macospolicy.MacOsPolicy;
import com.dalvavio.mobilecontrol.server.commons.managedobject.manageddocument.ManagedDocument;
import com.dalvavio.mobilecontrol.server.commons.managedobject.windesktopprofile.WindowsDesktopProfile;
import com.dalvavio.mobilecontrol.server.commons.managedobject.winphoneprofile.WindowsPhoneProfile;
import com.dalvavio.mobilecontrol.server.commons.mdmfile.MdmFile;
import com.dalvavio.mobilecontrol.server.commons.mdmfile.MdmFileInputStream;
import com.dalvavio.mobilecontrol.server.commons.mdmfile.filesystem.FileSystemDAO;
import com.dalvavio.mobilecontrol.server.commons.mdmsystem.MdmSystemConfiguration;
import com.dalvavio.mobilecontrol.server.commons.properties.SystemProperties;
import com.dalvavio.mobilecontrol.server.commons.reportcreator.ReportCreatorService;
import com.dalvavio.mobilecontrol.server.commons.reportcreator.ReportCreatorServiceProducer;
import com.dalvavio.mobilecontrol.server.commons.tools.CommonResourceProvider;
import com.dalvavio.mobilecontrol.server.commons.tools.CommonUtilities;
import com.dalvavio.mobilecontrol.server.session.SessionInformation;
import com.dalvavio.mobilecontrol.server.session.SessionParams;
import com.dalvavio.mobilecontrol.server.session.service.customer.CustomerService;
import com.dalvavio.mobilecontrol.server.session.service.maintenance.DiagnosticLoggerService;
import com.dalvavio.mobilecontrol.server.session.service.managedobject.androidprofile.AndroidProfileService;
import com.dalvavio.mobilecontrol.server.session.service.managedobject.app.AppService;
import com.dalvavio.mobilecontrol.server.session.service.managedobject.chromepolicy.ChromePolicyService;
import com.dalvavio.mobilecontrol.server.session.service.managedobject.iosprofile.IosProfileService;
import com.dalvavio.mobilecontrol.server.session.service.managedobject.macospolicy.MacOsPolicyService;
import com.dalvavio.mobilecontrol.server.session.service.managedobject.manageddocument.ManagedDocumentService;
import com.dalvavio.mobilecontrol.server.session.service.managedobject.windesktopprofile.WindowsDesktopProfileService;
import com.dalvavio.mobilecontrol.server.session.service.managedobject.winphoneprofile.WinPhoneProfileService;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.enterprise.context.RequestScoped;
import javax.faces.application.FacesMessage;
import javax.faces.context.FacesContext;
import javax.inject.Inject;
import javax.inject.Named;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.jboss.logging.Logger;
import org.primefaces.model.DefaultStreamedContent;
import org.primefaces.model.StreamedContent;

/**
 * This class is used for downloading files from the admin ui
 * 
 */
@Named("fileDownloadController")
@RequestScoped
public class FileDownloadController 
{
    private static final Logger LOGGER = Logger.getLogger(FileDownloadController.class);

    /*
     * String constants that are used for request parameters
     * PARAM_VIEW_NAME contains the view name of the report
     * PARAM_REPORT_NAME contains the resource name for the report name that is shown in the export
     * PARAM_REPORT_TYPE contains the report type that is used for the export
     */
    public static final String PARAM_VIEW_NAME = "smc_param_viewName";
    public static final String PARAM_REPORT_NAME = "smc_param_reportName";
    public static final String PARAM_REPORT_TYPE = "smc_param_reportType";

    /**
     * Lower-case fragments matched against lower-cased file names in the log filter. A
     * non-directory file whose name contains any of them is zipped whatever its age.
     */
    private static final String FILE_NAME_INSTALL_WIZARD_LOG = "install_wizard";
    private static final String FILE_NAME_SMCSVC_INSTALL_LOG = "smcsvc_install";
    private static final String FILE_NAME_PROP_CHECKER_LOG = "property checks report";

    /**
     * Compared exactly with the report type request parameter. The same value becomes the export
     * file extension, so "csv" gives a name ending in ".csv".
     */
    public static final String REPORT_TYPE_XLSX = "xlsx";
    public static final String REPORT_TYPE_CSV = "csv";

    /**
     * Three days in milliseconds: 1000 * 60 * 60 * 24 * 3 = 259,200,000, which still fits in int
     * before it is widened to long. Ordinary log files modified longer ago than this are left out
     * of the zip.
     */
    private static final long ZIPPED_LOGS_AGE = 1000 * 60 * 60 * 24 * 3;
    @Inject
    private AppService applicationService;
    @Inject
    private FileSystemDAO fileSystemDao;
    @Inject
    private ManagedDocumentService managedDocService;
    @Inject
    private IosProfileService iosProfileService;
    @Inject
    private MacOsPolicyService macOsPolicyService;
    @Inject
    private AndroidProfileService androidProfileService;
    @Inject
    private WinPhoneProfileService winPhoneProfileService;
    @Inject
    private WindowsDesktopProfileService windowsDesktopProfileService;
    @Inject
    private ChromePolicyService chromePolicyService;
    /**
     * Supplies the ids of the objects selected in the UI, the current customer id, the logged-in
     * user name and the MTA-account flag that the report and log checks use.
     */
    @Inject
    private SessionInformation sessionInfo;
    /**
     * A fresh ReportCreatorService is produced from this on each report export call.
     */
    @Inject
    private ReportCreatorServiceProducer rcsp;
    /**
     * Filled from the request parameter map in getReportExportFile; the view name, report name and
     * report type are read from it only after that copy.
     */
    @Inject
    private SessionParams params;
    /**
     * Source of the customer-specific decryption keys, the server FQDN used in the zip name and
     * the customer-count limit for diagnostic logging.
     */
    @Inject
    private MdmSystemConfiguration mdmSystemConfiguration;
    /**
     * Provides the logo bytes that only the XLSX export passes to the report creator.
     */
    @Inject
    private CommonResourceProvider commonResourceProvider;
    /**
     * Used only by the log download: the total customer count decides whether diagnosticLogger
     * writes all customer data before the logs are collected.
     */
    @Inject
    protected CustomerService customerService;
    @Inject
    protected DiagnosticLoggerService diagnosticLogger;

    /**
     * Gets the file of the ManagedDocument as StreamedContent
     */
    public StreamedContent getDocFile(Long docId)
    {
        // Loads the document, decrypts its file with the owning customer's key and buffers the
        // whole plaintext in memory. Because of the buffering, the decrypting stream can be closed
        // here while the returned content is read later. Returns null on any failure; only a
        // missing document also navigates back to the document list.
        LOGGER.debug("getDocFile(" + docId + ")");
        MdmFileInputStream mdmFileInputStream = null;
        StreamedContent file = null;
        // Starts as an empty array rather than null, so the finally block can always pass it to
        // clearByteArrays, even when the lookup throws before a key exists.
        byte[] decryptionKey = new byte[] {};
        try
        {
            ManagedDocument doc = managedDocService.get(docId, false, true);

            decryptionKey = mdmSystemConfiguration.generateCustomerSpecificKey(doc.getCustomer().getCustomerId());
            final MdmFile mdmFile = doc.getMdmFile();
            mdmFileInputStream = new MdmFileInputStream(doc.getCustomer(), mdmFile, decryptionKey);
            // IOUtils.toByteArray reads the decrypting stream to its end. The lambda hands out
            // this in-memory copy, so the content never reads mdmFileInputStream after the finally
            // block closes it.
            final ByteArrayInputStream bais = new ByteArrayInputStream(IOUtils.toByteArray(mdmFileInputStream));

            file = DefaultStreamedContent.builder()
                    .contentType(mdmFile.getMimeType())
                    .name(mdmFile.getFileName())
                    .stream(() -> bais)
                    .build();
        } catch (ObjectNotFoundException nre)
        {
            // A missing document is reported as deleted and the user is sent to the document list;
            // file stays null.
            LOGGER.error(String.format("%s: %s", "could not find managed document with id " + docId, nre.getMessage()));
            LOGGER.debug("Stacktrace of caught error", nre);
            Utilities.addGlobalMessageToContext("general_object_deleted", FacesMessage.SEVERITY_ERROR);
            Utilities.navigateToPage("/content/manageddocuments/listManagedDocuments.xhtml");
        } catch (Exception e)
        {
            // Any other failure, such as a read or decryption error, only adds a generic message
            // and logs it; there is no navigation on this path.
            Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
            LOGGER.error("could not get doc file", e);
        } finally
        {
            // Runs on every path, so the key bytes are wiped both after a successful buffering and
            // after a failure.
            CommonUtilities.clearByteArrays(new byte[][] { decryptionKey });

            if (mdmFileInputStream != null)
            {
                mdmFileInputStream.close();
            }
        }
        return file;
    }

    /**
     * Gets the file of the ManagedDocument as StreamedContent
     */
    public StreamedContent getDocFile()
    {
        // Delegates with the managed document id currently selected in the session.
        LOGGER.debug("getDocFile()");
        return getDocFile(sessionInfo.getManagedDocumentId());
    }

    /**
     * Gets the file of the App as StreamedContent
     */
    public StreamedContent getAppFile(Long appId)
    {
        // Unlike the document and profile getters, the app's file stream is handed to the content
        // unread instead of being buffered into a byte array. Only the key is cleared in the
        // finally block.
        LOGGER.debug("getAppFile(" + appId + ")");
        StreamedContent file = null;
        byte[] decryptionKey = new byte[] {};
        try
        {
            App app = applicationService.get(appId, false, false, App_.mdmFiles);
            decryptionKey = mdmSystemConfiguration.generateCustomerSpecificKey(app.getCustomer().getCustomerId());
            MdmFile mdmFile = null;
            // Takes the first file the collection yields and stops. With several files, which one
            // is first depends on the collection's iteration order. An empty collection leaves
            // mdmFile null.
            for(MdmFile tmpMdmFile : app.getMdmFiles())
            {
                mdmFile = tmpMdmFile;
                break;
            }

            InputStream inputStream = fileSystemDao.openInputStream(app.getCustomer(), mdmFile, decryptionKey);
            // A null file yields an error message and a null result instead of content.
            if (mdmFile != null)
            {
                file = DefaultStreamedContent.builder()
                        .contentType(mdmFile.getMimeType())
                        .name(mdmFile.getFileName())
                        .stream(() -> inputStream)
                        .build();
            } else
            {
                Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
                LOGGER.error("App file is NULL");
            }
        } catch (ObjectNotFoundException nre)
        {
            LOGGER.error(String.format("%s: %s", "could not find app with id " + appId, nre.getMessage()));
            LOGGER.debug("Stacktrace of caught error", nre);
            Utilities.addGlobalMessageToContext("general_object_deleted", FacesMessage.SEVERITY_ERROR);
            // A missing app is reported as deleted and the user is returned to the application
            // list.
            Utilities.navigateToPage("/content/appmanagement/listApplications.xhtml");
        } catch (Exception e)
        {
            Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
            LOGGER.error("could not get app file", e);
        } finally
        {
            CommonUtilities.clearByteArrays(new byte[][] { decryptionKey });
        }
        return file;
    }

    /**
     * Gets the file of the App as StreamedContent
     */
    public StreamedContent getAppFile()
    {
        LOGGER.debug("getAppFile()");
        // Delegates with the application id currently selected in the session.
        return getAppFile(sessionInfo.getApplicationId());
    }

    public boolean checkGetIosProfileFile(boolean methodCallByUi)
    {
        // Requires the IPHONE_PROFILE_SHOW right and forwards methodCallByUi unchanged; the
        // download getter below passes true.
        return SecurityUtilities.hasUserSufficientRights("IPHONE_PROFILE_SHOW",
                methodCallByUi);
    }

    /**
     * Gets an iOS profile as StreamedContent
     */
    public StreamedContent getIosProfileFile()
    {
        // The rights check runs before any id or file is read. On failure the user is sent back to
        // the iOS profile list and null is returned.
        LOGGER.debug("getIosProfileFile()");
        if (!checkGetIosProfileFile(true))
        {
            Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
            LOGGER.error("user has insufficient rights, action not allowed.");
            Utilities.navigateToPage("/content/profiles/ios/listProfiles.xhtml");
            return null;
        }
        MdmFileInputStream mdmFileInputStream = null;
        // The profile id comes from the session's selection, not from a request parameter.
        Long iosProfileId = sessionInfo.getIosProfileId();
        StreamedContent file = null;
        byte[] decryptionKey = new byte[] {};
        try
        {
            // Looked up with getByManagedObjectIdAndCustomerIdInAssignedCustomers; a miss surfaces
            // as the ObjectNotFoundException handled below.
            IosProfile profile = iosProfileService.getByManagedObjectIdAndCustomerIdInAssignedCustomers(iosProfileId,
                    false, true);
            decryptionKey = mdmSystemConfiguration.generateCustomerSpecificKey(profile.getCustomer().getCustomerId());
            final MdmFile mdmFile = profile.getMdmFile();
            mdmFileInputStream = new MdmFileInputStream(profile.getCustomer(), mdmFile, decryptionKey);
            // Buffered in full so the stream can be closed in finally while the content is served
            // later.
            final ByteArrayInputStream bais = new ByteArrayInputStream(IOUtils.toByteArray(mdmFileInputStream));

            file = DefaultStreamedContent.builder()
                   .contentType(mdmFile.getMimeType())
                   .name(mdmFile.getFileName())
                   .stream(() -> bais)
                   .build();
        } catch (ObjectNotFoundException nre)
        {
            LOGGER.error(String.format("%s: %s", "could not find ios profile file with id " + iosProfileId,
                    nre.getMessage()));
            LOGGER.debug("Stacktrace of caught error", nre);
            Utilities.addGlobalMessageToContext("general_object_deleted", FacesMessage.SEVERITY_ERROR);
            Utilities.navigateToPage("/content/profiles/ios/listProfiles.xhtml");
            // Returning from a catch block still runs finally, so the key is cleared and any open
            // stream closed before null is returned.
            return null;
        } catch (Exception e)
        {
            Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
            LOGGER.error("could not get ios profile file", e);
            Utilities.navigateToPage("/content/profiles/ios/listProfiles.xhtml");
            return null;
        } finally
        {
            CommonUtilities.clearByteArrays(new byte[][] { decryptionKey });

            if (mdmFileInputStream != null)
            {
                mdmFileInputStream.close();
            }
        }
        return file;
    }

    public boolean checkGetMacOsPolicyFile(boolean methodCallByUi)
    {
        // Requires the MACOS_PROFILE_SHOW right; the flag is forwarded as given.
        return SecurityUtilities.hasUserSufficientRights("MACOS_PROFILE_SHOW",
                methodCallByUi);
    }

    /**
     * Gets a macos policy as StreamedContent
     */
    public StreamedContent getMacOsPolicyFile()
    {
        // Follows the iOS download sequence, using the macOS rights check, the session's macOS
        // policy id and the macOS policy list as the fallback page.
        LOGGER.debug("getMacOsPolicyFile()");
        if (!checkGetMacOsPolicyFile(true))
        {
            Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
            LOGGER.error("user has insufficient rights, action not allowed.");
            Utilities.navigateToPage("/content/profiles/macos/listPolicies.xhtml");
            return null;
        }
        MdmFileInputStream mdmFileInputStream = null;
        Long macOsPolicyId = sessionInfo.getMacOsPolicyId();
        StreamedContent file = null;
        byte[] decryptionKey = new byte[] {};
        try
        {
            MacOsPolicy macOsPolicy = macOsPolicyService.getByManagedObjectIdAndCustomerIdInAssignedCustomers(
                    macOsPolicyId, false, true);
            // The key is derived from the id of the customer that owns the policy, not from the
            // session's current customer.
            decryptionKey = mdmSystemConfiguration.generateCustomerSpecificKey(macOsPolicy.getCustomer().getCustomerId());
            final MdmFile mdmFile = macOsPolicy.getMdmFile();
            mdmFileInputStream = new MdmFileInputStream(macOsPolicy.getCustomer(), mdmFile, decryptionKey);
            // The decrypted bytes are held in memory, which lets the stream be closed in finally
            // before the content is served.
            final ByteArrayInputStream bais = new ByteArrayInputStream(IOUtils.toByteArray(mdmFileInputStream));

            file = DefaultStreamedContent.builder()
                   .contentType(mdmFile.getMimeType())
                   .name(mdmFile.getFileName())
                   .stream(() -> bais)
                   .build();
        } catch (ObjectNotFoundException nre)
        {
            LOGGER.error(String.format("%s: %s", "could not find macos profile file with id " + macOsPolicyId,
                    nre.getMessage()));
            LOGGER.debug("Stacktrace of caught error", nre);
            Utilities.addGlobalMessageToContext("general_object_deleted", FacesMessage.SEVERITY_ERROR);
            Utilities.navigateToPage("/content/profiles/macos/listPolicies.xhtml");
            // Both failure branches navigate to the policy list and return null; finally still
            // clears the key.
            return null;
        } catch (Exception e)
        {
            Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
            LOGGER.error("could not get macos profile file", e);
            Utilities.navigateToPage("/content/profiles/macos/listPolicies.xhtml");
            return null;
        } finally
        {
            CommonUtilities.clearByteArrays(new byte[][] { decryptionKey });

            if (mdmFileInputStream != null)
            {
                mdmFileInputStream.close();
            }
        }
        return file;
    }

    public boolean checkGetChromePolicyFile(boolean methodCallByUi)
    {
        // Requires the CHROME_POLICY_SHOW right; the flag is forwarded as given.
        return SecurityUtilities.hasUserSufficientRights("CHROME_POLICY_SHOW",
                methodCallByUi);
    }

    /**
     * Gets a Chrome policy as StreamedContent
     */
    public StreamedContent getChromePolicyFile()
    {
        // Same flow as the other policy downloads: rights check, session policy id, service
        // lookup, per-customer key, in-memory buffering, then cleanup in finally.
        LOGGER.debug("getChromePolicyFile()");
        if (!checkGetChromePolicyFile(true))
        {
            Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
            LOGGER.error("user has insufficient rights, action not allowed.");
            Utilities.navigateToPage("/content/profiles/chrome/listPolicies.xhtml");
            return null;
        }
        MdmFileInputStream mdmFileInputStream = null;
        Long policyId = sessionInfo.getChromePolicyId();
        StreamedContent file = null;
        byte[] decryptionKey = new byte[] {};
        try
        {
            ChromePolicy chromePolicy = chromePolicyService.getByManagedObjectIdAndCustomerIdInAssignedCustomers(
                    policyId, false, true);
            // The key comes from the Chrome policy's owning customer, so a policy is always
            // decrypted with that customer's key.
            decryptionKey = mdmSystemConfiguration.generateCustomerSpecificKey(chromePolicy.getCustomer().getCustomerId());
            final MdmFile mdmFile = chromePolicy.getMdmFile();
            mdmFileInputStream = new MdmFileInputStream(chromePolicy.getCustomer(), mdmFile, decryptionKey);
            final ByteArrayInputStream bais = new ByteArrayInputStream(IOUtils.toByteArray(mdmFileInputStream));

            file = DefaultStreamedContent.builder()
                   .contentType(mdmFile.getMimeType())
                   .name(mdmFile.getFileName())
                   .stream(() -> bais)
                   .build();
        } catch (ObjectNotFoundException nre)
        {
            LOGGER.error(String.format("%s: %s", "could not find Chrome policy file with id " + policyId,
                    nre.getMessage()));
            LOGGER.debug("Stacktrace of caught error", nre);
            Utilities.addGlobalMessageToContext("general_object_deleted", FacesMessage.SEVERITY_ERROR);
            Utilities.navigateToPage("/content/profiles/chrome/listPolicies.xhtml");
            // The user is returned to the Chrome policy list whenever the lookup or decryption
            // fails.
            return null;
        } catch (Exception e)
        {
            Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
            LOGGER.error("could not get Chrome policy file", e);
            Utilities.navigateToPage("/content/profiles/chrome/listPolicies.xhtml");
            return null;
        } finally
        {
            CommonUtilities.clearByteArrays(new byte[][] { decryptionKey });

            if (mdmFileInputStream != null)
            {
                mdmFileInputStream.close();
            }
        }
        return file;
    }

    public boolean checkGetAndroidProfileFile(boolean methodCallByUi)
    {
        // Requires the ANDROID_PROFILE_SHOW right; the flag is forwarded as given.
        return SecurityUtilities.hasUserSufficientRights("ANDROID_PROFILE_SHOW",
                methodCallByUi);
    }

    /**
     * Gets an Android profile as StreamedContent
     */
    public StreamedContent getAndroidProfileFile()
    {
        // Same sequence as the iOS download, using the Android rights check, the session's Android
        // profile id and the Android profile list as the fallback page.
        LOGGER.debug("getAndroidProfileFile()");
        if (!checkGetAndroidProfileFile(true))
        {
            Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
            LOGGER.error("user has insufficient rights, action not allowed.");
            Utilities.navigateToPage("/content/profiles/android/listProfiles.xhtml");
            return null;
        }
        MdmFileInputStream mdmFileInputStream = null;
        Long androidProfileId = sessionInfo.getAndroidProfileId();
        StreamedContent file = null;
        byte[] decryptionKey = new byte[] {};
        try
        {
            AndroidProfile profile = androidProfileService.getByManagedObjectIdAndCustomerIdInAssignedCustomers(
                    androidProfileId, false, true);
            decryptionKey = mdmSystemConfiguration.generateCustomerSpecificKey(profile.getCustomer().getCustomerId());
            final MdmFile mdmFile = profile.getMdmFile();
            mdmFileInputStream = new MdmFileInputStream(profile.getCustomer(), mdmFile, decryptionKey);
            // Reading the whole decrypted file here means a decryption error is caught below, not
            // raised later while the download is streaming.
            final ByteArrayInputStream bais = new ByteArrayInputStream(IOUtils.toByteArray(mdmFileInputStream));

            file = DefaultStreamedContent.builder()
                    .contentType(mdmFile.getMimeType())
                    .name(mdmFile.getFileName())
                    .stream(() -> bais)
                    .build();
        } catch (ObjectNotFoundException nre)
        {
            LOGGER.error(String.format("%s: %s", "could not find android profile with id " + androidProfileId,
                    nre.getMessage()));
            LOGGER.debug("Stacktrace of caught error", nre);
            Utilities.addGlobalMessageToContext("general_object_deleted", FacesMessage.SEVERITY_ERROR);
            Utilities.navigateToPage("/content/profiles/android/listProfiles.xhtml");
            // A missing profile returns null after sending the user back to the Android profile
            // list.
            return null;
        } catch (Exception e)
        {
            Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
            LOGGER.error("coul not get android profile file", e);
            Utilities.navigateToPage("/content/profiles/android/listProfiles.xhtml");
            return null;
        } finally
        {
            CommonUtilities.clearByteArrays(new byte[][] { decryptionKey });

            if (mdmFileInputStream != null)
            {
                mdmFileInputStream.close();
            }
        }
        return file;
    }

    public boolean checkGetWinPhoneProfileFile(boolean methodCallByUi)
    {
        // Requires the WINDOWS_PHONE_PROFILE_SHOW right; the flag is forwarded as given.
        return SecurityUtilities.hasUserSufficientRights("WINDOWS_PHONE_PROFILE_SHOW",
                methodCallByUi);
    }

    public boolean checkGetWinDesktopProfileFile(boolean methodCallByUi)
    {
        // Requires the WINDOWS_DESKTOP_PROFILE_SHOW right; the flag is forwarded as given.
        return SecurityUtilities.hasUserSufficientRights("WINDOWS_DESKTOP_PROFILE_SHOW",
                methodCallByUi);
    }

    /**
     * Gets a WinPhone profile as StreamedContent
     */
    public StreamedContent getWinPhoneProfileFile()
    {
        // Same sequence as the other profile downloads, using the Windows Phone rights check, the
        // session's Windows Phone profile id and the Windows Phone profile list as the fallback
        // page.
        LOGGER.debug("getWinPhoneProfileFile()");
        if (!checkGetWinPhoneProfileFile(true))
        {
            Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
            LOGGER.error("user has insufficient rights, action not allowed.");
            Utilities.navigateToPage("/content/profiles/winphone/listProfiles.xhtml");
            return null;
        }
        MdmFileInputStream mdmFileInputStream = null;
        Long winPhoneProfileId = sessionInfo.getWinPhoneProfileId();
        StreamedContent file = null;
        byte[] decryptionKey = new byte[] {};
        try
        {
            WindowsPhoneProfile profile = winPhoneProfileService.getByManagedObjectIdAndCustomerIdInAssignedCustomers(winPhoneProfileId,
                    false, true);
            decryptionKey = mdmSystemConfiguration.generateCustomerSpecificKey(profile.getCustomer().getCustomerId());
            final MdmFile mdmFile = profile.getMdmFile();
            mdmFileInputStream = new MdmFileInputStream(profile.getCustomer(), mdmFile, decryptionKey);
            // Buffered in full, so the decrypting stream's lifetime ends within this method.
            final ByteArrayInputStream bais = new ByteArrayInputStream(IOUtils.toByteArray(mdmFileInputStream));

            file = DefaultStreamedContent.builder()
                   .contentType(mdmFile.getMimeType())
                   .name(mdmFile.getFileName())
                   .stream(() -> bais)
                   .build();
        } catch (ObjectNotFoundException nre)
        {
            LOGGER.error(String.format("%s: %s", "could not find app with id " + winPhoneProfileId, nre.getMessage()));
            LOGGER.debug("Stacktrace of caught error", nre);
            Utilities.addGlobalMessageToContext("general_object_deleted", FacesMessage.SEVERITY_ERROR);
            Utilities.navigateToPage("/content/profiles/winphone/listProfiles.xhtml");
            return null;
        } catch (Exception e)
        {
            Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
            LOGGER.error("could not get winphone profile file", e);
            Utilities.navigateToPage("/content/profiles/winphone/listProfiles.xhtml");
            return null;
        } finally
        {
            // Clears the key and closes the stream on success, on a missing profile and on any
            // other error alike.
            CommonUtilities.clearByteArrays(new byte[][] { decryptionKey });

            if (mdmFileInputStream != null)
            {
                mdmFileInputStream.close();
            }
        }
        return file;
    }

    /**
     * Gets a WinDesktop profile as StreamedContent
     */
    public StreamedContent getWinDesktopProfileFile()
    {
        // Same sequence as the other profile downloads, using the Windows desktop rights check,
        // the session's Windows desktop profile id and the Windows desktop profile list as the
        // fallback page.
        LOGGER.debug("getWinDesktopProfileFile()");
        if (!checkGetWinDesktopProfileFile(true))
        {
            Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
            LOGGER.error("user has insufficient rights, action not allowed.");
            Utilities.navigateToPage("/content/profiles/windesktop/listProfiles.xhtml");
            return null;
        }
        MdmFileInputStream mdmFileInputStream = null;
        Long winDesktopProfileId = sessionInfo.getWinDesktopProfileId();
        StreamedContent file = null;
        byte[] decryptionKey = new byte[] {};
        try
        {
            WindowsDesktopProfile profile = windowsDesktopProfileService.getByManagedObjectIdAndCustomerIdInAssignedCustomers(winDesktopProfileId,
                    false, true);
            decryptionKey = mdmSystemConfiguration.generateCustomerSpecificKey(profile.getCustomer().getCustomerId());
            final MdmFile mdmFile = profile.getMdmFile();
            mdmFileInputStream = new MdmFileInputStream(profile.getCustomer(), mdmFile, decryptionKey);
            // Buffered in full for the same reason as the other profile types: the stream is
            // closed in finally.
            final ByteArrayInputStream bais = new ByteArrayInputStream(IOUtils.toByteArray(mdmFileInputStream));

            file = DefaultStreamedContent.builder()
                    .contentType(mdmFile.getMimeType())
                    .name(mdmFile.getFileName())
                    .stream(() -> bais)
                    .build();
        } catch (ObjectNotFoundException nre)
        {
            LOGGER.error(String.format("%s: %s", "could not find app with id " + winDesktopProfileId, nre.getMessage()));
            LOGGER.debug("Stacktrace of caught error", nre);
            Utilities.addGlobalMessageToContext("general_object_deleted", FacesMessage.SEVERITY_ERROR);
            Utilities.navigateToPage("/content/profiles/windesktop/listProfiles.xhtml");
            return null;
        } catch (Exception e)
        {
            Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
            LOGGER.error("could not get windesktop profile file", e);
            Utilities.navigateToPage("/content/profiles/windesktop/listProfiles.xhtml");
            return null;
        } finally
        {
            // Runs after the catch blocks' returns as well, so the key never outlives this call.
            CommonUtilities.clearByteArrays(new byte[][] { decryptionKey });

            if (mdmFileInputStream != null)
            {
                mdmFileInputStream.close();
            }
        }
        return file;
    }

    public boolean checkGetReportExportFile(boolean methodCallByUi, String viewName)
    {
        // Access needs REPORTS_BROWSE, and the view's MTA-only flag must match whether the session
        // works in the MTA account. An MTA-only view needs the MTA account; every other view needs
        // a session outside it. For example, an MTA-only view requested outside the MTA account
        // gives false.
        boolean status = SecurityUtilities.hasUserSufficientRights("REPORTS_BROWSE") &&
                ((!ReportCreatorService.isMtaOnly(viewName) && !sessionInfo.isMtaWorkingInMtaAccount())
                        || (ReportCreatorService.isMtaOnly(viewName) && sessionInfo.isMtaWorkingInMtaAccount()));
        // Outside the UI a denied check also calls rejectRequest; UI callers only receive false
        // and report the error themselves.
        if (!status && !methodCallByUi)
        {
            SecurityUtilities.rejectRequest();
        }
        return status;
    }

    /**
     * Gets a report export file
     * View name, report name and report type are defined by request parameters
     */
    public StreamedContent getReportExportFile()
    {
        LOGGER.debug("getReportExportFile()");
        // Must run first: the view name used by the rights check, as well as the report name and
        // type, are read from the copied parameters.
        params.copyRequestParameters(FacesContext.getCurrentInstance().getExternalContext().getRequestParameterMap());
        String viewName = params.getAsStringParam(PARAM_VIEW_NAME);
        if (!checkGetReportExportFile(true, viewName))
        {
            Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
            LOGGER.error("user has insufficient rights, action not allowed.");
            return null;
        }

        Long customerId = sessionInfo.getCurrentCustomerId();
        // The report name parameter is a message key; its localized text is passed to the report
        // creator.
        String reportName = Utilities.getLocalizedMessage(params.getAsStringParam(PARAM_REPORT_NAME));
        String reportType = params.getAsStringParam(PARAM_REPORT_TYPE);
        StreamedContent file = null;

        // For a view "devices" and type "csv", the name is "devices_" followed by the current time
        // as yyyy-MM-dd_HH-mm-ss and then ".csv".
        String fileName =
                viewName + "_" + new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss").format(new Date()) + "." + reportType;

        ReportCreatorService rcs = rcsp.produceReportCreatorService();
        LOGGER.info("report generation started for " + viewName + " requested as " + reportType
                + " file by customer(id) " + customerId);
        // Only the two known types are handled. Any other value skips both branches and returns
        // null without adding a message.
        if (REPORT_TYPE_XLSX.equals(reportType))
        {
            byte[] logo = commonResourceProvider.getResourceAsBytes("images", "product_logo_export.png");
            try
            {
                // The whole report is created as a byte array before the content is built. The
                // lambda wraps it in a new ByteArrayInputStream on each call, so the content can
                // be read more than once.
                byte[] report = rcs.createXslxReport(customerId, viewName, reportName, sessionInfo.getLoggedInUserName(),
                        logo);
                file = DefaultStreamedContent.builder()
                        .contentType("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet")
                        .name(fileName)
                        .stream(() -> new ByteArrayInputStream(report))
                        .build();
            } catch (IOException | IllegalObjectAccessException e)
            {
                // logReportException picks the user-facing message from the root cause, and the
                // warning logs the full exception with the current customer id.
                logReportException(e);
                LOGGER.warn(
                        "could not create xlsx report for customer with id: " + sessionInfo.getCurrentCustomerId(), e);
            }
        } else if (REPORT_TYPE_CSV.equals(reportType))
        {
            try
            {
                // The CSV export receives no logo; otherwise it gets the same customer, view,
                // report name and user as the XLSX export.
                byte[] report =
                        rcs.createCsvReport(customerId, viewName, reportName, sessionInfo.getLoggedInUserName());
                file = DefaultStreamedContent.builder()
                        .contentType("text/comma-separated-values")
                        .name(fileName)
                        .stream(() -> new ByteArrayInputStream(report))
                        .build();
            } catch (IllegalObjectAccessException | SQLException e)
            {
                logReportException(e);
                LOGGER.warn(
                        "could not create csv report for customer with id: " + sessionInfo.getCurrentCustomerId(), e);
            }
        }
        return file;
    }

    /**
     * Adds an error message for a report exception depending on its root cause
     */
    protected void logReportException(Exception ex)
    {
        // Unwraps to the deepest cause, so a SQLException wrapped in other exceptions still
        // selects the database-permission message. The message is lower-cased before matching, so
        // "Permission was denied" also matches. A null message counts as empty and falls back to
        // the generic message.
        Throwable cause = getRootCause(ex);

        if (cause instanceof java.sql.SQLException)
        {
            String message = cause.getMessage() != null ? cause.getMessage().toLowerCase() : "";

            if (message.contains("permission was denied") || message.contains("command denied"))
            {
                Utilities.addGlobalMessageToContext("insufficiant_database_permission_error",
                        FacesMessage.SEVERITY_ERROR);
            } else
            {
                Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
            }
        } else
        {
            Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
        }
    }

    /**
     * Tries to find the root cause for an exception
     * 
     * follows the cause chain until an exception has no further cause
     */
    private Throwable getRootCause(Throwable e)
    {
    	Throwable result = e;
    	Throwable cause = null;
        // Stops when a throwable has no cause or names itself as its cause. For example, an
        // IOException caused by a SQLException returns the SQLException, and an exception without
        // a cause returns itself.
        while (null != (cause = result.getCause()) && (result != cause) )
        {
            result = cause;
        }
        return result;
    }

    public boolean checkGetZippedLogFiles(boolean methodCallByUi)
    {
        // Requires the DOWNLOAD_SERVER_LOGS right and a session working in the MTA account;
        // outside the UI a denial also calls rejectRequest.
        boolean status = SecurityUtilities.hasUserSufficientRights("DOWNLOAD_SERVER_LOGS")
                && sessionInfo.isMtaWorkingInMtaAccount();
        if (!status && !methodCallByUi)
        {
            SecurityUtilities.rejectRequest();
        }
        return status;
    }

    public void onDownloadZippedLogFiles()
    {
        // Writes the zip straight into the servlet response instead of returning StreamedContent.
        // It aborts with a message when rights, the log directory setting or the directory itself
        // are missing.
        LOGGER.debug("onDownloadZippedLogFiles()");
        if (!checkGetZippedLogFiles(true))
        {
            Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
            LOGGER.error("user has insufficient rights, action not allowed.");
            return;
        }
        String logDirectory = SystemProperties.JBOSS_LOG_DIR;
        // StringUtils.isEmpty treats both null and "" as missing, and either ends the download
        // before anything is written to the response.
        if (StringUtils.isEmpty(logDirectory))
        {
            LOGGER.info("log directory could not be retrieved, aborting log download");
            Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
            return;
        }
        File logDir = new File(logDirectory);
        if (!logDir.exists())
        {
            LOGGER.error("directory \"" + logDir + "\" does not exist, aborting log download");
            Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
            return;
        }
        
        // Diagnostic logging for all customers runs only when the total count is at or below the
        // configured limit. For example, with a limit of 50, 50 customers are logged and 51 are
        // skipped. It runs before the directory listing.
        if(customerService.countTotalCustomers() <= mdmSystemConfiguration.getMaxCustomerForExtendedLogDownload())
        {
            this.diagnosticLogger.logAllCustomerData();
        }
        else
        {
            LOGGER.info("more than " + mdmSystemConfiguration.getMaxCustomerForExtendedLogDownload() + " customers on server, skipping customer diagnostic logger");
        }

        // install logs are always included, other log files only if recently modified
        File[] fileList = logDir.listFiles(new FileFilter()
        {

            @Override
            public boolean accept(File file)
            {
                // Directories are rejected, so nested log folders and their contents are not
                // zipped.
                if (file.isDirectory())
                {
                    return false;
                }
                if (file.getName().toLowerCase().contains(FILE_NAME_INSTALL_WIZARD_LOG)
                        || file.getName().toLowerCase().contains(FILE_NAME_SMCSVC_INSTALL_LOG)
                        || file.getName().toLowerCase().contains(FILE_NAME_PROP_CHECKER_LOG))
                {
                    return true;
                }
                // Any other file must have "log" in its lower-cased name to be considered.
                if (!file.getName().toLowerCase().contains("log"))
                {
                    return false;
                }
                // Age is now minus the last modification time. A file modified four days ago is
                // 345,600,000 ms old, exceeds the three-day limit and is dropped.
                if ((System.currentTimeMillis() - file.lastModified()) > ZIPPED_LOGS_AGE)
                {
                    return false;
                }
                return true;
            }
        });

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss");
        // Gives "logs_", the core server FQDN, "_", the current time as yyyy-MM-dd_HH-mm-ss and
        // ".zip".
        String fileName = "logs_" + mdmSystemConfiguration.getCoreServerFqdn() + "_" + sdf.format(new Date()) + ".zip";

        FacesContext context = FacesContext.getCurrentInstance();
        HttpServletResponse response =
                (HttpServletResponse) context.getExternalContext().getResponse();
        // Headers are set before the output stream is obtained, because once response data is
        // committed the headers can no longer change.
        response.setContentType("application/zip");
        response.setHeader("Pragma", "private");
        response.setHeader("Expires", "0");
        response.setHeader("Cache-Control", "must-revalidate, post-check=0, pre-check=0");
        response.setHeader("Content-Disposition", "attachment; filename=\"" + fileName + "\";");
        response.setHeader("Content-Transfer-Encoding", "binary");

        OutputStream out = null;
        ZipOutputStream zipOut = null;
        try
        {
            out = response.getOutputStream();
            zipOut = new ZipOutputStream(out);

            // File.listFiles returns null when the directory cannot be listed. In that case the
            // loop is skipped and an empty zip is still finished and sent.
            if (fileList != null)
            {
                for (int i = 0; i < fileList.length; i++)
                {
                    File file = fileList[i];
                    FileInputStream fis = null;
                    try
                    {
                        fis = new FileInputStream(file);

                        // Entries use the bare file name, so the archive is flat.
                        ZipEntry entry = new ZipEntry(file.getName());
                        zipOut.putNextEntry(entry);

                        IOUtils.copy(fis, zipOut);

                        // Closed before the entry is closed. The closeQuietly in finally then only
                        // matters when copying failed.
                        fis.close();

                        zipOut.closeEntry();
                    } catch (Exception e)
                    {
                        // A failure on one file adds a message and a warning, then the loop moves
                        // on, so the remaining files are still added.
                        Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
                        LOGGER.warn("could not add file \"" + file.getAbsolutePath() + "\" to zipped logs: "
                                + e.getMessage());
                        LOGGER.debug(e);
                    } finally
                    {
                        IOUtils.closeQuietly(fis);
                    }
                }
            }
            // finish completes the archive by writing the zip's central directory; it does not
            // close the stream.
            zipOut.finish();
            if (fileList != null)
            {
                LOGGER.info("returned " + fileList.length + " zipped log files");
            } else
            {
                LOGGER.info("returned 0 zipped log files");
            }
        } catch (IOException e)
        {
            Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
            LOGGER.error("could not create zipped log files: " + e.getMessage());
            LOGGER.debug(e);
        } finally
        {
            // Closing zipOut also closes the servlet output stream it wraps. responseComplete
            // tells JSF that the response is already written, so no page is rendered after the
            // download.
            IOUtils.closeQuietly(zipOut);
            FacesContext.getCurrentInstance().responseComplete();
        }
    }

    public String getParamViewName()
    {
        // Exposes the parameter name constant to views through EL, e.g.
        // fileDownloadController.paramViewName.
        return PARAM_VIEW_NAME;
    }

    public String getParamReportName()
    {
        // Exposes the report name parameter constant to views through EL.
        return PARAM_REPORT_NAME;
    }

    public String getParamReportType()
    {
        // Exposes the report type parameter constant to views through EL.
        return PARAM_REPORT_TYPE;
    }
}
