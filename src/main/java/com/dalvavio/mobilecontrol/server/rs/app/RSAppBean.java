/*
 * Serves the REST operations on a customer's apps: listing, details, downloading the stored
 * binary, creating, updating metadata, replacing the binary and deleting. Each public entry point
 * first resolves the caller's LoginData from the token cache. It then loads the app through
 * loadApp, scoped to that customer, and checks that its AppType matches the requested platform;
 * changes also require that the caller's customer owns the app. Uploaded binaries come from the
 * multipart part "content" and are encrypted into an MdmFile with a customer-specific key, while
 * APK or IPA parsing supplies the identifier and version. Failures become WebApplicationException
 * codes: 400 for bad input, 401 for apps not owned, 404 for missing files and 409 for persistence
 * conflicts.
 */
package com.dalvavio.mobilecontrol.server.rs.app;

import com.dalvavio.mobilecontrol.server.commons.appsearch.AppSearchException;
import com.dalvavio.mobilecontrol.server.commons.appsearch.IosAppSearch;
import com.dalvavio.mobilecontrol.server.commons.appsearch.IosResult;
import com.dalvavio.mobilecontrol.server.commons.customer.Customer;
import com.dalvavio.mobilecontrol.server.commons.customer.CustomerDAO;
import com.dalvavio.mobilecontrol.server.commons.devicegroup.DeviceGroup;
import com.dalvavio.mobilecontrol.server.commons.devicegroup.DeviceGroupDAO;
import com.dalvavio.mobilecontrol.server.commons.exception.APKParseException;
import com.dalvavio.mobilecontrol.server.commons.exception.ConcurrentModificationException;
import com.dalvavio.mobilecontrol.server.commons.exception.EncryptionException;
import com.dalvavio.mobilecontrol.server.commons.exception.ExceptionUtilities;
import com.dalvavio.mobilecontrol.server.commons.exception.IPAParseException;
import com.dalvavio.mobilecontrol.server.commons.exception.ManagedObjectHasAssignedObjectsException;
import com.dalvavio.mobilecontrol.server.commons.exception.ManagedObjectPartOfTaskBundleException;
import com.dalvavio.mobilecontrol.server.commons.exception.NonUniqueException;
import com.dalvavio.mobilecontrol.server.commons.exception.ObjectNotFoundException;
import com.dalvavio.mobilecontrol.server.commons.exception.PersistenceOperationException;
import com.dalvavio.mobilecontrol.server.commons.managedobject.ManagedObjectUtils;
import com.dalvavio.mobilecontrol.server.commons.managedobject.ManagedObject_;
import com.dalvavio.mobilecontrol.server.commons.managedobject.app.App;
import com.dalvavio.mobilecontrol.server.commons.managedobject.app.AppDAO;
import com.dalvavio.mobilecontrol.server.commons.managedobject.app.AppType;
import com.dalvavio.mobilecontrol.server.commons.managedobject.app.App_;
import com.dalvavio.mobilecontrol.server.commons.mdmfile.MdmFile;
import com.dalvavio.mobilecontrol.server.commons.mdmfile.MdmFileInputStream;
import com.dalvavio.mobilecontrol.server.commons.mdmfile.MdmFileUtilities;
import com.dalvavio.mobilecontrol.server.commons.mdmsystem.MdmSystemConfiguration;
import com.dalvavio.mobilecontrol.server.commons.os.OsPlatform;
import com.dalvavio.mobilecontrol.server.commons.properties.SystemProperties;
import com.dalvavio.mobilecontrol.server.commons.tools.AndroidAPKTools;
import com.dalvavio.mobilecontrol.server.commons.tools.CommonUtilities;
import com.dalvavio.mobilecontrol.server.commons.tools.IOSIPATools;
import com.dalvavio.mobilecontrol.server.commons.tools.JacksonObjectMapperTools;
import com.dalvavio.mobilecontrol.server.rs.RSMoProperty;
import com.dalvavio.mobilecontrol.server.rs.login.LoginBean;
import com.dalvavio.mobilecontrol.server.rs.login.LoginData;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.enterprise.context.RequestScoped;
import javax.inject.Inject;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.CacheControl;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.MultivaluedHashMap;
import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.core.Response;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.jboss.logging.Logger;
import org.jboss.resteasy.plugins.providers.multipart.InputPart;
import org.jboss.resteasy.plugins.providers.multipart.MultipartFormDataInput;

/**
 * CDI creates one instance per request; the bean holds no request data in fields, only injected
 * collaborators, and passes everything else as parameters.
 */
@RequestScoped
public class RSAppBean {

    private static final Logger LOGGER = Logger.getLogger(RSAppBean.class);

    /**
     * Names of the multipart form parts: "content" carries the app binary and "app" carries the
     * JSON-encoded RSApp metadata.
     */
    public static final String MULTIPART_FORM_DATA_CONTENT = "content";
    public static final String MULTIPART_FORM_DATA_APP = "app";
    /**
     * Message fragments appended to log lines, e.g. "... id 5, and customer id: 7 - database error
     * ".
     */
    public static final String CUSTOMER_ID_MESSAGE = ", and customer id: ";
    public static final String DATABASE_ERROR_MESSAGE = " - database error ";

    @PersistenceContext
    private EntityManager em;

    /**
     * Produces the customer-specific key that encrypts uploads in getAppFileAndMetaDataContainer
     * and decrypts downloads in getAppFile.
     */
    @Inject
    private MdmSystemConfiguration mdmSystemConfiguration;

    @Inject
    private AppDAO appDAO;

    /**
     * Resolves an iOS store URL to its bundle id in getAppIdentifierFromFileUrl.
     */
    @Inject
    private IosAppSearch iosAppSearch;

    @Inject
    private LoginBean login;

    @Inject
    private CustomerDAO customerDAO;

    @Inject
    private DeviceGroupDAO deviceGroupDAO;

    /**
     * Only its central-backend flag is read, and it is passed on when an uploaded binary is turned
     * into an MdmFile.
     */
    @Inject
    private SystemProperties systemProperties;

    /**
     * Lists the caller's apps for one platform; a database error is logged and yields an empty
     * list instead of an error status.
     */
    public List<RSAppResult> getList(final String authToken, final OsPlatform osPlatform) {

        LoginData loginData = login.retrieveLoginDataFromCache(authToken);
        LOGGER.info(loginData + " get list of apps");

        List<App> tmpList;
        try {
            tmpList = appDAO.listByPlatform(loginData.getCustomerId(), osPlatform);
        } catch (PersistenceOperationException e) {
            LOGGER.error("a database error occured while retrieving appList", e);
            return new ArrayList<>();
        }

        final List<RSAppResult> result = new ArrayList<RSAppResult>(tmpList.size());
        for (App rcsMoApp : tmpList) {
            // Each entry is built with the caller's customer id, so the result can relate the app
            // to that customer.
            result.add(new RSAppResult(rcsMoApp, loginData.getCustomerId()));
        }

        return result;
    }

    /**
     * Returns one app with its properties and recommended device groups, which are fetched
     * together with the app because the detailed result reads them.
     */
    public RSAppDetailedResult getDetailed(final String authToken, final Long id, final OsPlatform platform) {

        LoginData loginData = login.retrieveLoginDataFromCache(authToken);
        LOGGER.info(loginData + " get app with id " + id);

        App app = loadApp(id, loginData.getCustomerId(), App_.managedObjectProperties, App_.assignedRecommendedDeviceGroups);

        // An id that belongs to an app of another platform is answered with 400, not with the app.
        verifyCorrectPlatform(app, platform);

        return new RSAppDetailedResult(app, loginData.getCustomerId());
    }

    /*
     * this method retrieves the file of a related app
     * the content of the app will be stored as byte array in the response
     */
    public Response getAppFile(final String authToken, final Long id, final OsPlatform platform) {

        LoginData loginData = login.retrieveLoginDataFromCache(authToken);
        LOGGER.info(loginData + " get app with id " + id);

        // loadApp also finds apps that are only assigned to the caller's customer, so a shared app
        // can be downloaded as well as an owned one.
        App app = loadApp(id, loginData.getCustomerId());

        verifyCorrectPlatform(app, platform);

        InputStream in = null;
        // The key comes from the app's owning customer, not the caller's, because the file was
        // encrypted with the owner's key at upload; it is wiped in the finally block.
        byte[] decryptionKey = mdmSystemConfiguration.generateCustomerSpecificKey(app.getCustomer().getCustomerId());
        try {
            Set<MdmFile> files = app.getMdmFiles();
            if (CollectionUtils.isEmpty(files)) {
                throw new IOException("could not find mdm file for app " + app);
            }

            // only the first file of the app is delivered
            MdmFile file = null;
            // Takes the first element of the Set's iteration order; createApp and updateAppFile
            // store at most one file per app, so there is no choice to make in that case.
            for (MdmFile mdmFile : files) {
                file = mdmFile;
                break;
            }
            // Guards against a null element stored inside the set.
            if (file == null) {
                throw new IOException("Mdm file is NULL for " + app);
            }
            in = new MdmFileInputStream(app.getCustomer(), file, decryptionKey);
            // The decrypted file is read fully into memory so that its exact size can go into
            // Content-Length.
            byte[] data = IOUtils.toByteArray(in);

            // replaceAll below swaps every header set so far for this map, which is why
            // Cache-Control appears both here and in the map.
            CacheControl cacheControl = CacheControl.valueOf("must-revalidate, post-check=0, pre-check=0");
            MultivaluedMap<String, Object> headers = new MultivaluedHashMap<>();
            headers.add("Pragma", "private");
            headers.add("Expires", "0");
            headers.add("Cache-Control", "must-revalidate, post-check=0, pre-check=0");
            // The download name is the MdmFile's stored name, which on upload is the app's name.
            headers.add("Content-Disposition", "attachment; filename=\"" + file.getFileName() + "\";");
            headers.add("Content-Transfer-Encoding", "binary");
            headers.add("Content-Length", data.length);

            return Response
                .ok(data)
                .cacheControl(cacheControl)
                .replaceAll(headers)
                .type(MediaType.APPLICATION_OCTET_STREAM_TYPE)
                .build();

        } catch (IOException e) {
            LOGGER.error(
                "could not find app file fo app with id " + id + CUSTOMER_ID_MESSAGE + loginData.getCustomerId()
                    + DATABASE_ERROR_MESSAGE, e);
            // Every IOException ends here, whether the app had no file or reading and decrypting
            // failed, and each becomes 404.
            throw new WebApplicationException(404);
        } finally {
            CommonUtilities.clearByteArrays(decryptionKey);
            // closeQuietly also copes with in still being null when the failure happened before
            // the stream was opened.
            IOUtils.closeQuietly(in);
        }
    }

    /**
     * Deletes an app of the given platform; only the owning customer may delete it, and an app
     * that is merely assigned to the caller fails with 401.
     */
    public void deleteApp(final String authToken, final Long id, final OsPlatform platform) {

        LoginData loginData = login.retrieveLoginDataFromCache(authToken);
        LOGGER.info(loginData + " delete app with id " + id);

        App app = loadApp(id, loginData.getCustomerId());

        verifyCorrectPlatform(app, platform);
        verifyOwnedApp(app, loginData.getCustomerId());

        try {
            appDAO.delete(app.getManagedObjectId(), loginData.getUserName());
        } catch (ObjectNotFoundException e) {
            LOGGER.error("could not delete app with id " + id, e);
            throw new WebApplicationException(404);
        } catch (PersistenceOperationException e) {
            LOGGER.error("could not delete app with id " + id + DATABASE_ERROR_MESSAGE, e);
            // A generic database failure maps to 409, the same status as the conflict cases below,
            // so clients cannot tell them apart by status.
            throw new WebApplicationException(409);
        } catch (ConcurrentModificationException e) {
            LOGGER.error("could not delete app with id " + id + " - concurrency issue", e);
            throw new WebApplicationException(409);
        } catch (ManagedObjectPartOfTaskBundleException e) {
            LOGGER.error("could not delete app with id " + id + " - is part of task bundle", e);
            throw new WebApplicationException(409);
        } catch (ManagedObjectHasAssignedObjectsException e) {
            LOGGER.error("could not delete app with id " + id + " - is assigned to a device", e);
            throw new WebApplicationException(409);
        }
    }

    /**
     * Builds a new app from the JSON "app" part and from either a fileUrl in that JSON or a binary
     * "content" part, then validates it, checksums it and saves it for the caller's customer.
     */
    public RSAppDetailedResult createApp(final String authToken, final MultipartFormDataInput input, final OsPlatform platform) {

        LoginData loginData = login.retrieveLoginDataFromCache(authToken);
        LOGGER.info(loginData + " create new app");

        Map<String, List<InputPart>> uploadForm = input.getFormDataMap();

        // get app from multipart
        List<InputPart> appInputParts = uploadForm.get(MULTIPART_FORM_DATA_APP);
        // Exactly one "app" part is accepted: none, or two or more, give 400.
        if (appInputParts == null) {
            LOGGER.info("could not find app parameter in multipartform data request");
            throw new WebApplicationException(400);
        } else if (appInputParts.size() != 1) {
            LOGGER.info("found " + appInputParts.size() + " app parameter, but should be exactly one");
            throw new WebApplicationException(400);
        }

        RSApp app = null;
        // Any failure while reading or mapping the JSON, of whatever type, becomes 400.
        try (InputStream appIn = appInputParts.get(0).getBody(InputStream.class, null)) {
            app = JacksonObjectMapperTools.OBJECT_MAPPER_UNCONFIGURED.readValue(appIn, RSApp.class);
        } catch (Exception e) {
            LOGGER.info("could not read app from request", e);
            throw new WebApplicationException(400);
        }

        // Name and category must not be blank; the description only has to be present, so an empty
        // string is accepted.
        if (StringUtils.isBlank(app.getName())) {
            LOGGER.info("given app has no name");
            throw new WebApplicationException(400);
        } else if (app.getDescription() == null) {
            LOGGER.info("given app has no description");
            throw new WebApplicationException(400);
        } else if (StringUtils.isBlank(app.getCategory())) {
            LOGGER.info("given app has no category");
            throw new WebApplicationException(400);
        }

        // The caller's customer becomes both owner and the single assigned customer of the new
        // app.
        Customer customer = loadCustomer(loginData.getCustomerId());

        App newApp = new App();
        newApp.setName(app.getName());
        newApp.setDescription(app.getDescription());
        // This version is provisional: the final one is decided further down and set again.
        newApp.setVersion(app.getVersion());
        newApp.setCustomer(customer);
        Set<Customer> assignedCustomers = new HashSet<>();
        assignedCustomers.add(customer);
        newApp.setAssignedCustomers(assignedCustomers);

        // The collections start empty so that the later add calls for device groups and files have
        // a set to add to.
        newApp.setAssignedRecommendedDeviceGroups(new HashSet<>());

        newApp.setMdmFiles(new HashSet<>());

        String appIdentifier = null;
        String appVersion = null;

        String fileUrl = app.getFileUrl();

        // get app file from multipart, if available
        RSAppFileAndMataDataContainer fileAndMetaDataContainer = getAppFileAndMetaDataContainer(input, loginData,
            app.getName(), platform);

        // either fileUrl OR app binary must be given
        if (fileUrl != null && fileAndMetaDataContainer != null) {
            LOGGER.info("there should be either fileUrl OR package given, but both have been found");
            throw new WebApplicationException(400);
        } else if (fileUrl == null && fileAndMetaDataContainer == null) {
            LOGGER.info("there should be either fileUrl OR package given, but nothing has been found");
            throw new WebApplicationException(400);
        }

        if (fileUrl != null) {
            // For a link, the identifier comes from the URL: a store lookup for iOS, URL parsing
            // for Android, and null for other platforms; the version stays null unless the JSON
            // gives one.
            appIdentifier = getAppIdentifierFromFileUrl(fileUrl, platform);
        } else if (fileAndMetaDataContainer != null) {
            appIdentifier = fileAndMetaDataContainer.getAppIdentifier();
            appVersion = fileAndMetaDataContainer.getAppVersion();

            newApp.setMdmFiles(new HashSet<>());
            newApp.getMdmFiles().add(fileAndMetaDataContainer.getMdmFile());
        }

        // if the given Identifier is filled, it is preferred over the one from the MDFFile / url
        if (StringUtils.isNoneBlank(app.getAppIdentifier())) {
            appIdentifier = app.getAppIdentifier();
        }

        // if the given Version is filled, it is preferred over the one from the MDFFile / url
        if (StringUtils.isNoneBlank(app.getVersion())) {
            appVersion = app.getVersion();
        }

        // A version is required from the request or the package, so a link without a version in
        // its JSON is refused with 400.
        if (StringUtils.isBlank(appVersion)) {
            LOGGER.info("given app has no version");
            throw new WebApplicationException(400);
        }

        newApp.setIdentifier(appIdentifier);
        newApp.setVersion(appVersion);
        newApp.setFileUrl(fileUrl);

        newApp.setCategory(app.getCategory());

        // Android apps are always managed and Windows Phone apps never are; other platforms take
        // the request's flag, and a missing flag counts as false.
        if (OsPlatform.android.equals(platform)) {
            newApp.setManaged(true);
        } else if (OsPlatform.windowsphone.equals(platform)) {
            newApp.setManaged(false);
        } else {
            newApp.setManaged(app.getManaged() != null ? app.getManaged() : false);
        }

        // get appType from fileUrl and platform
        newApp.setAppType(getAppType(fileUrl, platform));
        // A Windows Phone upload without a URL is refused at this point, after the binary has
        // already been read and encrypted into the container.
        if (OsPlatform.windowsphone.equals(platform) && AppType.winphoneFile.equals(newApp.getAppType())) {
            LOGGER.info("winPhone packages are currently disallowed");
            throw new WebApplicationException(400);
        }

        // Each request property is written onto the app; without properties the app gets an empty
        // map instead.
        if (app.getProperties() != null) {
            for (RSMoProperty prop : app.getProperties()) {
                newApp.setProperty(prop.getPropertyKey(), prop.getPropertyValue());
            }
        } else {
            newApp.setManagedObjectProperties(new HashMap<>());
        }

        // Runs before the checksum because it can set the identifier and default properties, which
        // the checksum must then include.
        validateForWindowsDesktopApps(platform, newApp, fileUrl);

        if (app.getRecommendedDeviceGroups() != null) {
            for (Long deviceGroupId : app.getRecommendedDeviceGroups()) {
                // Each group id is loaded with an owner check against the caller's customer; an
                // unknown or foreign group aborts the creation with 404 or 400.
                newApp.getAssignedRecommendedDeviceGroups().add(loadDeviceGroup(deviceGroupId, loginData.getCustomerId()));
            }
        } else {
            newApp.setAssignedRecommendedDeviceGroups(new HashSet<>());
        }

        try {
            // The checksum is computed after every field is set, so it covers the final state of
            // the entity being saved.
            newApp.setChecksum(ManagedObjectUtils.calculateObjectChecksum(newApp));
            newApp.setInsertedBy(loginData.getUserName());

            // A duplicate identifier is detected here and answered with 409 before save is
            // attempted.
            appDAO.validateUniqueness(newApp);
            appDAO.save(newApp, loginData.getUserName());
        } catch (ConcurrentModificationException e) {
            LOGGER.error("could not save app", e);
            throw new WebApplicationException(409);
        } catch (NonUniqueException e) {
            LOGGER.error("could not save app, an app with the identifier already exists", e);
            throw new WebApplicationException(409);
        } catch (PersistenceOperationException e) {
            LOGGER.error("could not persist app", e);
            throw new WebApplicationException(409);
        }

        return new RSAppDetailedResult(newApp, loginData.getCustomerId());
    }

    /**
     * Partial update: blank name, version, description, URL or category leave the stored values as
     * they are, while managed is rewritten every time, e.g. an iOS app sent without the flag
     * becomes unmanaged.
     */
    public void updateApp(final String authToken, final Long id, final RSApp app, final OsPlatform platform) {

        LoginData loginData = login.retrieveLoginDataFromCache(authToken);
        LOGGER.info(loginData + " update app with id " + id);

        // Assigned customers, properties and recommended groups are fetched with the app because
        // the steps below read or change them.
        App appLoaded = loadApp(id, loginData.getCustomerId(), ManagedObject_.assignedCustomers,
            ManagedObject_.managedObjectProperties, App_.assignedRecommendedDeviceGroups);

        verifyCorrectPlatform(appLoaded, platform);
        verifyOwnedApp(appLoaded, loginData.getCustomerId());

        if (StringUtils.isNotBlank(app.getName())) {
            appLoaded.setName(app.getName());
        }
        if (StringUtils.isNotBlank(app.getVersion())) {
            appLoaded.setVersion(app.getVersion());
        }
        if (StringUtils.isNotBlank(app.getDescription())) {
            appLoaded.setDescription(app.getDescription());
        }
        // Only link apps may change URL; for them the identifier is derived again from the new
        // URL, which gives null on Windows platforms, where validateForWindowsDesktopApps can
        // refill it for store links.
        if (StringUtils.isNotBlank(app.getFileUrl())) {
            if (AppType.androidFile.equals(appLoaded.getAppType()) || AppType.iosFile.equals(appLoaded.getAppType())
                || AppType.winphoneFile.equals(appLoaded.getAppType())) {
                final String error = "could not update app link for app type \"file\"";
                LOGGER.info(error);
                throw new WebApplicationException(error, 400);
            }
            appLoaded.setFileUrl(app.getFileUrl());
            appLoaded.setIdentifier(getAppIdentifierFromFileUrl(app.getFileUrl(), platform));
        }
        if (StringUtils.isNotBlank(app.getCategory())) {
            appLoaded.setCategory(app.getCategory());
        }

        if (OsPlatform.android.equals(platform)) {
            appLoaded.setManaged(true);
        } else if (OsPlatform.windowsphone.equals(platform)) {
            appLoaded.setManaged(false);
        } else {
            appLoaded.setManaged(app.getManaged() != null ? app.getManaged() : false);
        }

        // Properties are merged: keys in the request are set, and existing keys the request leaves
        // out stay unchanged.
        if (app.getProperties() != null) {
            for (RSMoProperty prop : app.getProperties()) {
                appLoaded.setProperty(prop.getPropertyKey(), prop.getPropertyValue());
            }
        }

        // Gets the request's URL, which may be blank, in which case a store link cannot take its
        // identifier from the URL.
        validateForWindowsDesktopApps(platform, appLoaded, app.getFileUrl());

        // A null list keeps the current groups; an empty list removes all of them; otherwise the
        // set is rebuilt from the given ids.
        if (app.getRecommendedDeviceGroups() != null) {
            appLoaded.getAssignedRecommendedDeviceGroups().clear();
            for (Long deviceGroupId : app.getRecommendedDeviceGroups()) {
                appLoaded.getAssignedRecommendedDeviceGroups().add(loadDeviceGroup(deviceGroupId, loginData.getCustomerId()));
            }
        }

        try {
            appLoaded.setChecksum(ManagedObjectUtils.calculateObjectChecksum(appLoaded));

            // A loaded app normally has an id, so updatedBy is set; insertedBy is only set if the
            // id is null.
            if (appLoaded.getManagedObjectId() == null) {
                appLoaded.setInsertedBy(loginData.getUserName());
            } else {
                appLoaded.setUpdatedBy(loginData.getUserName());
            }

            appDAO.validateUniqueness(appLoaded);

            appLoaded.removeProperty("AppRecommendedStatus");

            appDAO.save(appLoaded, loginData.getUserName());
        } catch (ConcurrentModificationException e) {
            LOGGER.error("could not update app", e);
            throw new WebApplicationException(409);
        } catch (NonUniqueException e) {
            LOGGER.error("could not update app, a app with the identifier already exists", e);
            throw new WebApplicationException(409);
        } catch (PersistenceOperationException e) {
            LOGGER.error("could not persist app", e);
            throw new WebApplicationException(409);
        }
    }

    /**
     * Replaces the stored binary of a file-type app with the "content" part and refreshes its
     * identifier and version from the package.
     */
    public void updateAppFile(final String authToken, final Long id, final MultipartFormDataInput input, final OsPlatform platform) {

        LoginData loginData = login.retrieveLoginDataFromCache(authToken);
        LOGGER.info(loginData + " update app file with id " + id);

        try {
            App app = loadApp(id, loginData.getCustomerId(), ManagedObject_.assignedCustomers,
                ManagedObject_.managedObjectProperties, App_.assignedRecommendedDeviceGroups);

            verifyCorrectPlatform(app, platform);
            verifyOwnedApp(app, loginData.getCustomerId());

            // Link-type apps keep a URL rather than a binary, so a file upload for them is refused
            // with 400.
            if (AppType.androidLink.equals(app.getAppType()) || AppType.iosLink.equals(app.getAppType())
                || AppType.windesktopAppStoreLink.equals(app.getAppType())
                || AppType.windesktopWin32Link.equals(app.getAppType())) {
                final String error = "could not update file for app type \"link\"";
                LOGGER.info(error);
                throw new WebApplicationException(error, 400);
            }

            RSAppFileAndMataDataContainer fileAndMetaDataContainer = getAppFileAndMetaDataContainer(input, loginData,
                app.getName(), platform);
            // Unlike createApp, a missing "content" part is an error here.
            if (fileAndMetaDataContainer == null || fileAndMetaDataContainer.getMdmFile() == null) {
                final String error = "required file not given";
                LOGGER.info(error);
                throw new WebApplicationException(error, 400);
            }

            if (app.getMdmFiles() == null) {
                app.setMdmFiles(new HashSet<>());
            }
            // Old files are removed so that the app again holds exactly one file, which getAppFile
            // then delivers.
            app.getMdmFiles().clear();
            app.getMdmFiles().add(fileAndMetaDataContainer.getMdmFile());

            // The version changes only when the package yields one, e.g. an APK whose version
            // cannot be parsed keeps the stored version; the identifier is always replaced, even
            // with null.
            if (StringUtils.isNotBlank(fileAndMetaDataContainer.getAppVersion())) {
                app.setVersion(fileAndMetaDataContainer.getAppVersion());
            }
            app.setIdentifier(fileAndMetaDataContainer.getAppIdentifier());

            app.setChecksum(ManagedObjectUtils.calculateObjectChecksum(app));

            if (app.getManagedObjectId() == null) {
                app.setInsertedBy(loginData.getUserName());
            } else {
                app.setUpdatedBy(loginData.getUserName());
            }

            appDAO.validateUniqueness(app);

            appDAO.save(app, loginData.getUserName());
        } catch (ObjectNotFoundException e) {
            LOGGER.error("could not find app with id " + id + ", and customer id: " + loginData.getCustomerId(), e);
            throw new WebApplicationException(404);
        } catch (ConcurrentModificationException e) {
            LOGGER.error("could not update app", e);
            throw new WebApplicationException(409);
        } catch (NonUniqueException e) {
            LOGGER.error("could not update app, a app with the identifier already exists", e);
            throw new WebApplicationException(409);
        } catch (PersistenceOperationException e) {
            LOGGER.error("could not persist app", e);
            throw new WebApplicationException(409);
        }
    }

    /**
     * Looks the app up by id among apps whose assigned customers include the given customer, so
     * apps shared with the customer are found as well as owned ones; the optional attributes are
     * passed to the DAO as collections to fetch along with the app.
     */
    public App loadApp(final Long id, final Long customerId, final Object... collectionsToFetch) {

        App byManagedObjectIdAndCustomerIdInAssignedCustomers = null;
        try {
            byManagedObjectIdAndCustomerIdInAssignedCustomers = appDAO.getByManagedObjectIdAndCustomerIdInAssignedCustomers(id,
                customerId, false, true, collectionsToFetch);
        } catch (ObjectNotFoundException e) {
            // The helper's returned exception is thrown, so the caller gets the web error it
            // builds for a missing app.
            throw ExceptionUtilities.handleObjectNotFoundExceptionForWebservices(e, "could not find app with id " + id
                + CUSTOMER_ID_MESSAGE + customerId, LOGGER);
        } catch (PersistenceOperationException e) {
            LOGGER.error("could not find app with id " + id + CUSTOMER_ID_MESSAGE + customerId + " - database error", e);
            throw new WebApplicationException(409);
        } catch (NonUniqueException e) {
            // More than one match for a single id is treated as a conflict and gives 409.
            LOGGER
                .error("could not find app with id " + id + CUSTOMER_ID_MESSAGE + customerId + " - conflicting multiple results", e);
            throw new WebApplicationException(409);
        }
        return byManagedObjectIdAndCustomerIdInAssignedCustomers;
    }

    /**
     * Maps URL presence and platform to an AppType. With a URL, Windows desktop is told apart by
     * extension, e.g. "setup.MSI" is lowercased, ends with ".msi" and becomes windesktopWin32Link,
     * while any other URL becomes windesktopAppStoreLink. Without a URL, every platform other than
     * Android and iOS gets winphoneFile.
     */
    public AppType getAppType(final String fileUrl, final OsPlatform platform) {
        AppType appType;
        if (fileUrl != null) {
            if (OsPlatform.android.equals(platform)) {
                appType = AppType.androidLink;
            } else if (OsPlatform.ios.equals(platform)) {
                appType = AppType.iosLink;
            } else if (OsPlatform.windowsphone.equals(platform)) {
                appType = AppType.winphoneLink;
            } else if (fileUrl.toLowerCase().endsWith(".msi")) {
                appType = AppType.windesktopWin32Link;
            } else {
                appType = AppType.windesktopAppStoreLink;
            }
        } else {
            if (OsPlatform.android.equals(platform)) {
                appType = AppType.androidFile;
            } else if (OsPlatform.ios.equals(platform)) {
                appType = AppType.iosFile;
            } else {
                appType = AppType.winphoneFile;
            }
        }
        return appType;
    }

    /**
     * Returns the bundle id for iOS URLs and the parsed package name for Android URLs; every other
     * platform gets null, and a failed lookup on iOS or Android gives 400.
     */
    public String getAppIdentifierFromFileUrl(final String fileUrl, final OsPlatform platform) {
        String appIdentifier = null;
        if (OsPlatform.ios.equals(platform)) {
            try {
                IosResult result = iosAppSearch.getIosResult(fileUrl);
                appIdentifier = result.getBundleId();
            } catch (AppSearchException e) {
                final String error = "could not read ios app identifier from url";
                LOGGER.info(error, e);
                throw new WebApplicationException(error, 400);
            }
        } else if (OsPlatform.android.equals(platform)) {
            appIdentifier = getAndroidAppIdentifierFromUrl(fileUrl);
        }
        return appIdentifier;
    }

    /**
     * Loads a customer, and a null result is turned into ObjectNotFoundException so that it goes
     * through the same not-found handling as a thrown one.
     */
    public Customer loadCustomer(final Long customerId) {
        Customer customer = null;
        try {
            customer = customerDAO.getById(customerId);
            if (customer == null) {
                throw new ObjectNotFoundException();
            }
        } catch (ObjectNotFoundException e) {
            throw ExceptionUtilities.handleObjectNotFoundExceptionForWebservices(e, "could not find customer with id " + customerId,
                LOGGER);
        } catch (WebApplicationException e) {
            throw e;
        } catch (Exception e) {
            LOGGER.error("could not find customer with id " + customerId + " - database error ", e);
            throw new WebApplicationException(500);
        }

        return customer;
    }

    /**
     * Loads a device group only if it belongs to the given customer; not found goes through the
     * shared not-found helper, and any other failure gives 400.
     */
    public DeviceGroup loadDeviceGroup(final Long id, final Long customerId) {

        DeviceGroup deviceGroup = null;
        try {
            deviceGroup = deviceGroupDAO.getByIdWithOwnerCheck(id, customerId);

        } catch (ObjectNotFoundException e) {
            throw ExceptionUtilities.handleObjectNotFoundExceptionForWebservices(e, "could not find device group with id " + id
                + " for customer " + customerId, LOGGER);
        } catch (Exception e) {
            final String error = "Given app has unknown deviceGroup assigned";
            LOGGER.error(error);
            throw new WebApplicationException(error, 400);
        }
        return deviceGroup;
    }

    /**
     * Reads the single "content" part, encrypts it into an MdmFile with the caller's customer key
     * and, for Android and iOS, parses identifier and version from the same bytes. Returns null
     * when there is no such part; other platforms get null identifier and version.
     */
    public RSAppFileAndMataDataContainer getAppFileAndMetaDataContainer(final MultipartFormDataInput input,
        final LoginData loginData, final String fileName, final OsPlatform platform) {
        Map<String, List<InputPart>> uploadForm = input.getFormDataMap();
        String appIdentifier = null;
        String appVersion = null;

        // get app file from multipart, if available
        List<InputPart> contentInputParts = uploadForm.get(MULTIPART_FORM_DATA_CONTENT);
        if (contentInputParts == null) {
            return null;
        } else if (contentInputParts.size() != 1) {
            LOGGER.info("found " + contentInputParts.size() + " content parameter, but should be exactly one");
            throw new WebApplicationException(400);
        }

        InputStream in = null;
        byte[] encryptionKey = mdmSystemConfiguration.generateCustomerSpecificKey(loginData.getCustomerId());
        try {
            in = contentInputParts.get(0).getBody(InputStream.class, null);
            // The whole part is buffered in memory so the same bytes can be read twice: once for
            // encryption and again, after reset, for parsing.
            byte[] content = IOUtils.toByteArray(in);
            String contentType = contentInputParts.get(0).getMediaType().toString();

            ByteArrayInputStream bais = new ByteArrayInputStream(content);

            // The file name passed in is the app's name from the callers, and the content type
            // comes from the part's media type.
            MdmFile mdmFile = MdmFileUtilities.getMdmFileFromInputStream(bais, fileName, contentType, encryptionKey,
                systemProperties.isCentralBackend());

            if (OsPlatform.android.equals(platform)) {
                // reset moves the stream back to position 0, because no mark was set and
                // encryption has already consumed the stream.
                bais.reset();
                AndroidAPKTools androidAPKTools = new AndroidAPKTools(bais);
                try {
                    appIdentifier = androidAPKTools.getAppIdentifier();
                } catch (APKParseException e) {
                    final String error = "could not parse APK file";
                    LOGGER.error(error, e);
                    throw new WebApplicationException(error, 400);
                }
                try {
                    appVersion = androidAPKTools.getAppVersion();
                } catch (APKParseException e) {
                    final String error = "could not parse APK file";
                    LOGGER.info(error, e);
                }
            } else if (OsPlatform.ios.equals(platform)) {
                IOSIPATools ipaTools;
                IOSIPATools.IPAMetaDataDTO ipaMetaData;
                try {
                    bais.reset();
                    ipaTools = new IOSIPATools();
                    ipaMetaData = ipaTools.getIPAMetaData(bais);
                    appIdentifier = ipaMetaData.getIdentifier();
                    appVersion = ipaMetaData.getVersion();
                } catch (IPAParseException e) {
                    final String error = "could not parse IPA file";
                    LOGGER.error(error, e);
                    throw new WebApplicationException(error, 400);
                }
            }
            return new RSAppFileAndMataDataContainer(appIdentifier, appVersion, mdmFile);

        } catch (IOException e) {
            LOGGER.error("could not read app from multipart form data request", e);
            throw new WebApplicationException(400);
        } catch (EncryptionException e) {
            LOGGER.error("could not encrypt app file", e);
            throw new WebApplicationException(500);
        } catch (Exception e) {
            LOGGER.error("could not read app from data", e);
            throw new WebApplicationException(400);
        } finally {
            // The customer key is wiped on every path, whether the method returned or threw.
            CommonUtilities.clearByteArrays(encryptionKey);
            IOUtils.closeQuietly(in);
        }
    }

    /**
     * Delegates URL parsing to ManagedObjectUtils; any exception it throws is answered with 400,
     * so the initial empty string is returned only if the call itself returns it.
     */
    public String getAndroidAppIdentifierFromUrl(final String stringUrl) {
        String identifier = "";
        try {
            identifier = ManagedObjectUtils.getAndroidAppIdentifierFromUrl(stringUrl);

        } catch (Exception e) {
            final String error = "could not read android app identifier from url";
            LOGGER.info(error, e);
            throw new WebApplicationException(error, 400);
        }
        return identifier;
    }

    /**
     * Each of the four platforms accepts exactly its two AppTypes, e.g. an androidLink app asked
     * for under ios fails with 400; a platform outside these four, or null, passes without a
     * check.
     */
    public void verifyCorrectPlatform(final App app, final OsPlatform platform) {
        boolean failure = false;
        if (OsPlatform.android.equals(platform)) {
            if (!(AppType.androidFile.equals(app.getAppType()) ||
                AppType.androidLink.equals(app.getAppType()))) {
                failure = true;
            }
        }
        if (OsPlatform.ios.equals(platform)) {
            if (!(AppType.iosFile.equals(app.getAppType()) ||
                AppType.iosLink.equals(app.getAppType()))) {
                failure = true;
            }
        }
        if (OsPlatform.windowsphone.equals(platform)) {
            if (!(AppType.winphoneFile.equals(app.getAppType()) ||
                AppType.winphoneLink.equals(app.getAppType()))) {
                failure = true;
            }
        }
        if (OsPlatform.windowsdesktop.equals(platform)) {
            if (!(AppType.windesktopAppStoreLink.equals(app.getAppType()) ||
                AppType.windesktopWin32Link.equals(app.getAppType()))) {
                failure = true;
            }
        }
        if (failure) {
            final String error = "app not exisiting for given platform";
            LOGGER.info(error);
            throw new WebApplicationException(error, 400);
        }
    }

    /**
     * Compares the caller's customer with the owning customer; a customer to whom the app is only
     * assigned is rejected with 401.
     */
    public void verifyOwnedApp(final App app, final Long customerId) {
        if (!customerId.equals(app.getCustomer().getCustomerId())) {
            final String error = "app not owned, so it can not be modified";
            LOGGER.info(error);
            throw new WebApplicationException(error, 401);
        }
    }

    /**
     * Applies only to Windows desktop. Win32 links need an identifier and a SHA256FileHash
     * property, and a missing command line gets "/quiet". Store links take a missing identifier
     * from the last URL segment, e.g. "a/b/c" gives "c" and "a/b/" gives "b", because split drops
     * trailing empty strings. They also need a WindowsFamilyName property, and WindowsSkuid
     * defaults to "0010".
     */
    protected void validateForWindowsDesktopApps(final OsPlatform platform, final App app, final String fileUrl) {
        if (OsPlatform.windowsdesktop.equals(platform)) {
            if (AppType.windesktopWin32Link.equals(app.getAppType())) {
                if (StringUtils.isBlank(app.getIdentifier())) {
                    LOGGER.info("given app has no productId value");
                    throw new WebApplicationException(400);
                }
                if (StringUtils.isBlank(app.getPropertyValue("SHA256FileHash"))) {
                    LOGGER.info("given app has no SHA 256 hash value");
                    throw new WebApplicationException(400);
                }
                if (StringUtils.isBlank(app.getPropertyValue("WinDesktopMsiCommandLine"))) {
                    // default to a quiet installation
                    app.setProperty("WinDesktopMsiCommandLine", "/quiet");
                }
            }
            if (AppType.windesktopAppStoreLink.equals(app.getAppType())) {
                if (StringUtils.isBlank(app.getIdentifier())) {
                    // With a blank identifier and a blank URL, the identifier stays blank; this
                    // check does not reject it.
                    if (StringUtils.isNotBlank(fileUrl)) {
                        try {
                            String[] tmpSplittetUrl = fileUrl.split("/");
                            app.setIdentifier(tmpSplittetUrl[tmpSplittetUrl.length - 1]);
                        } catch (Exception e) {
                            LOGGER.info("app URL not valid, could not retrieve product id from URL", e);
                            throw new WebApplicationException(400);
                        }
                    }
                }
                if (StringUtils.isBlank(app.getPropertyValue("WindowsFamilyName"))) {
                    LOGGER.info("given app has no family name value");
                    throw new WebApplicationException(400);
                }
                if (StringUtils.isBlank(app.getPropertyValue("WindowsSkuid"))) {
                    app.setProperty("WindowsSkuid", "0010");
                }
            }
        }
    }
}
