/*
 * Stateless service behind the Windows desktop profile web endpoints, scoped to the customer of
 * the caller. Each public method first turns the auth token into cached LoginData and then reads
 * or changes profiles through WindowsDesktopProfileDAO, using the customer id as an ownership
 * filter. Uploads arrive as multipart form data, with a "profile" JSON part for the metadata and a
 * "content" part holding the config XML. The XML is validated, encrypted with a customer-specific
 * key and stored as an MdmFile, and the download path decrypts it again. Failures become
 * WebApplicationException codes: 400 for bad input, 409 for persistence and other failures, and
 * 500 for encryption errors.
 */
package com.dalvavio.mobilecontrol.server.rs.windesktopprofile;

import com.dalvavio.mobilecontrol.server.commons.customer.Customer;
import com.dalvavio.mobilecontrol.server.commons.customer.CustomerDAO;
import com.dalvavio.mobilecontrol.server.commons.exception.EncryptionException;
import com.dalvavio.mobilecontrol.server.commons.exception.ExceptionUtilities;
import com.dalvavio.mobilecontrol.server.commons.exception.ObjectNotFoundException;
import com.dalvavio.mobilecontrol.server.commons.exception.PersistenceOperationException;
import com.dalvavio.mobilecontrol.server.commons.managedobject.ManagedObject;
import com.dalvavio.mobilecontrol.server.commons.managedobject.ManagedObjectUtils;
import com.dalvavio.mobilecontrol.server.commons.managedobject.windesktopprofile.WindowsDesktopProfile;
import com.dalvavio.mobilecontrol.server.commons.managedobject.windesktopprofile.WindowsDesktopProfileDAO;
import com.dalvavio.mobilecontrol.server.commons.managedobject.windesktopprofile.WindowsDesktopProfile_;
import com.dalvavio.mobilecontrol.server.commons.mdmfile.MdmFile;
import com.dalvavio.mobilecontrol.server.commons.mdmfile.MdmFileInputStream;
import com.dalvavio.mobilecontrol.server.commons.mdmfile.MdmFileUtilities;
import com.dalvavio.mobilecontrol.server.commons.mdmsystem.MdmSystemConfiguration;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.windows.windesktop.WindowsDesktopConfig;
import com.dalvavio.mobilecontrol.server.commons.properties.SystemProperties;
import com.dalvavio.mobilecontrol.server.commons.tools.CommonUtilities;
import com.dalvavio.mobilecontrol.server.commons.tools.JacksonObjectMapperTools;
import com.dalvavio.mobilecontrol.server.rs.RSMoProperty;
import com.dalvavio.mobilecontrol.server.rs.login.LoginBean;
import com.dalvavio.mobilecontrol.server.rs.login.LoginData;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.inject.Inject;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.CacheControl;
import javax.ws.rs.core.MultivaluedHashMap;
import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.core.Response;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.jboss.logging.Logger;
import org.jboss.resteasy.plugins.providers.multipart.InputPart;
import org.jboss.resteasy.plugins.providers.multipart.MultipartFormDataInput;

/**
 * TransactionAttributeType.NOT_SUPPORTED makes the container suspend any caller transaction, so
 * the DAO calls inside one method are not joined into one container transaction by this bean.
 */
@Stateless
@TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
public class RSWindesktopProfileBean {

    private static final Logger LOGGER = Logger.getLogger(RSWindesktopProfileBean.class);

    /**
     * The mimetype for windows desktop profile files.
     */
    public static final String MIMETYPE_WINDESKTOPPROFILE = "application/xml";

    /**
     * The parameter name for the multipartform data fileupload
     */
    public static final String MULTIPART_FORM_DATA_CONTENT = "content";

    /**
     * The parameter name for the multipartform data windesktop profile json object
     */
    public static final String MULTIPART_FORM_DATA_PROFILE = "profile";

    @PersistenceContext
    private EntityManager em;

    /**
     * Supplies the customer-specific keys used to encrypt uploaded profile files and to decrypt
     * them for download.
     */
    @Inject
    private MdmSystemConfiguration mdmSystemConfiguration;

    @Inject
    private WindowsDesktopProfileDAO windesktopProfileDAO;

    @Inject
    private LoginBean login;

    @Inject
    private CustomerDAO customerDAO;

    /**
     * Only its central-backend flag is read, and it is passed on when an uploaded file is turned
     * into an MdmFile.
     */
    @Inject
    private SystemProperties systemProperties;

    /**
     * Get a list of all windows desktop profiles of the customer.
     *
     * @param authToken authentication token
     * @return list of windows desktop profiles
     */
    public List<RSWindesktopProfileResult> getList(final String authToken) {

        // Every later query and log line in this method uses this login data; its customer id
        // limits the results to that customer's profiles.
        LoginData loginData = login.retrieveLoginDataFromCache(authToken);

        LOGGER.info(loginData + " get list of windesktop profiles");

        List<WindowsDesktopProfile> tmpList;

        try {
            // The DAO returns only profiles stored under the caller's customer id.
            tmpList = windesktopProfileDAO.listByCustomerId(loginData.getCustomerId());
        } catch (PersistenceOperationException e) {
            // A database error is logged and yields an empty list, so the caller cannot tell "no
            // profiles" from "lookup failed".
            LOGGER.error("a database error occured while retrieving windesktopProfileList", e);
            return new ArrayList<>();
        }

        final List<RSWindesktopProfileResult> result = new ArrayList<>(tmpList.size());
        for (WindowsDesktopProfile rcsMoWindesktopProfile : tmpList) {
            // Each result is built with the caller's customer id as well as the entity.
            result.add(new RSWindesktopProfileResult(rcsMoWindesktopProfile, loginData.getCustomerId()));
        }

        return result;
    }

    /**
     * Get a list of all windows desktop profiles of the customer with the given property.
     *
     * @param authToken Authentication token
     * @param propName  property key
     * @param propValue property value
     * @return list of windows desktop profiles with the given property
     */
    public List<RSWindesktopProfileResult> getList(String authToken, String propName, String propValue) {
        LoginData loginData = login.retrieveLoginDataFromCache(authToken);

        LOGGER.info(loginData + " get list of windesktop profiles");

        List<ManagedObject> tmpList;

        try {
            // This lookup returns generic ManagedObject rows, so the results come from the
            // ManagedObject form of the result constructor.
            tmpList = windesktopProfileDAO.listByProperty(loginData.getCustomerId(), propName, propValue);
        } catch (PersistenceOperationException e) {
            LOGGER.error("a database error occured while retrieving windesktopProfileList", e);
            return new ArrayList<>();
        }

        List<RSWindesktopProfileResult> result = tmpList.stream().map(managedObjectProfile -> {
            return new RSWindesktopProfileResult(managedObjectProfile, loginData.getCustomerId());
        }).collect(Collectors.toList());
        return result;
    }

    /**
     * @param authToken
     * @param id
     * @return the windows desktop profile details
     */
    public RSWindesktopProfileDetailedResult getDetailed(final String authToken, final Long id) {

        LoginData loginData = login.retrieveLoginDataFromCache(authToken);

        LOGGER.info(loginData + " get windesktop profile with id " + id);

        // The property collection is fetched eagerly because the detailed result reads it; a
        // missing or foreign id is turned into a web exception inside
        // loadOwnedWindowsDesktopProfile.
        WindowsDesktopProfile profile =
                loadOwnedWindowsDesktopProfile(id, loginData.getCustomerId(),
                        WindowsDesktopProfile_.managedObjectProperties);

        RSWindesktopProfileDetailedResult result = new RSWindesktopProfileDetailedResult(profile, loginData.getCustomerId());

        return result;
    }

    /**
     * Serves one windesktop profile file
     *
     * @param authToken Needed for authentication and authorization.
     * @param id        the id of the windesktop profile file
     * @return The windesktop profile file as an attachment
     */
    public Response getDetailedFile(final String authToken, final Long id) {

        LoginData loginData = login.retrieveLoginDataFromCache(authToken);

        LOGGER.info(loginData + " get windows desktop profile file with id " + id);

        InputStream in = null;

        // The key is needed to decrypt the stored file; once made, it is cleared in the finally
        // block on every path.
        byte[] decryptionKey = null;

        try {
            // This download lookup uses a different DAO method from the edit and delete paths,
            // which go through getByManagedObjectIdAndCustomerId.
            WindowsDesktopProfile profile = windesktopProfileDAO.getByManagedObjectIdAndCustomerIdInAssignedCustomers(
                    id, loginData.getCustomerId(), false, true);
            // The key is derived from the profile owner's customer id rather than the caller's,
            // because createWindesktopProfile encrypts the file with the creator's key and makes
            // the creator the owner.
            decryptionKey = mdmSystemConfiguration.generateCustomerSpecificKey(profile.getCustomer().getCustomerId());

            in = new MdmFileInputStream(profile.getCustomer(), profile.getMdmFile(), decryptionKey);
            // The whole decrypted file is buffered in memory so that its exact length is known for
            // the Content-Length header.
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[2048];
            int read = 0;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }

            // The cache headers below keep clients and proxies from reusing the decrypted file;
            // the same Cache-Control value also appears in the header map.
            CacheControl cacheControl = CacheControl.valueOf("must-revalidate, post-check=0, pre-check=0");
            MultivaluedMap<String, Object> headers = new MultivaluedHashMap<>();
            headers.add("Pragma", "private");
            headers.add("Expires", "0");
            headers.add("Cache-Control", "must-revalidate, post-check=0, pre-check=0");
            // The download name comes from the stored MdmFile, which on upload is given the
            // profile's name.
            headers.add("Content-Disposition", "attachment; filename=\"" + profile.getMdmFile().getFileName() + "\";");
            // The header carries the byte count of the same buffer that is sent as the body.
            headers.add("Content-Length", out.toByteArray().length);

            return Response.ok(out.toByteArray())
                    .cacheControl(cacheControl)
                    .replaceAll(headers)
                    .type(MIMETYPE_WINDESKTOPPROFILE)
                    .build();
        } catch (ObjectNotFoundException e) {
            // ObjectNotFoundException is mapped by the shared helper, so the status used here
            // matches the other web services.
            throw ExceptionUtilities.handleObjectNotFoundExceptionForWebservices(e, "could not get profile file with id "
                    + id, LOGGER);
        } catch (Exception e) {
            // Any other failure, including decryption and read errors, is reported to the client
            // as 404.
            LOGGER.info("could not get profile file with id " + id, e);
            throw new WebApplicationException(404);
        } finally {
            // The finally block runs on the return path as well, so the key is wiped and the
            // stream closed after the response bytes are copied.
            CommonUtilities.clearByteArrays(decryptionKey);
            IOUtils.closeQuietly(in);
        }
    }


    /**
     * @param authToken The client credentials
     * @param input the request upload form
     * @return the windesktop profile result bean
     */
    public RSWindesktopProfileDetailedResult createWindesktopProfile(final String authToken,
                                                                final MultipartFormDataInput input) {

        LoginData loginData = login.retrieveLoginDataFromCache(authToken);

        LOGGER.info(loginData + " create new windows desktop profile");

        // The form must contain exactly one "profile" part; a missing part or several parts give
        // 400 before any parsing is done.
        Map<String, List<InputPart>> uploadForm = input.getFormDataMap();
        List<InputPart> profileInputParts = uploadForm.get(MULTIPART_FORM_DATA_PROFILE);
        if (profileInputParts == null) {
            LOGGER.info("could not find profile parameter in multipartform data request");
            throw new WebApplicationException(400);
        }
        if (profileInputParts.size() != 1) {
            LOGGER.info("found " + profileInputParts.size()
                    + " profile parameter, but should be exactly one");
            throw new WebApplicationException(400);
        }

        RSWindesktopProfile profile = null;

        InputStream profileIn = null;

        try {
            // The part body is read as a raw stream; the null argument passes no generic type.
            profileIn = profileInputParts.get(0).getBody(InputStream.class, null);
            // RSWindesktopProfile ignores unknown JSON fields, so extra client fields do not cause
            // a 400 here, while malformed JSON does.
            profile = JacksonObjectMapperTools.OBJECT_MAPPER_UNCONFIGURED.readValue(profileIn,
                    RSWindesktopProfile.class);
        } catch (Exception e) {
            LOGGER.info("could not read windows desktop profile from request", e);
            throw new WebApplicationException(400);
        } finally {
            // The stream is closed whether or not parsing succeeds.
            IOUtils.closeQuietly(profileIn);
        }

        // Name and description are the only metadata a new profile must have; version and
        // properties may be absent.
        if (StringUtils.isBlank(profile.getName())) {
            LOGGER.info("given profile has no name");
            throw new WebApplicationException(400);
        }

        if (StringUtils.isBlank(profile.getDescription())) {
            LOGGER.info("given profile has no description");
            throw new WebApplicationException(400);
        }

        Customer customer = null;

        try {
            // A missing customer gives 409; because the exception is a WebApplicationException,
            // the first catch below rethrows it unchanged.
            customer = customerDAO.getById(loginData.getCustomerId());
            if (customer == null) {
                LOGGER.error("Could not find customer " + loginData.getCustomerId());
                throw new WebApplicationException(409);
            }

            WindowsDesktopProfile newProfile = new WindowsDesktopProfile();
            newProfile.setName(profile.getName());
            newProfile.setVersion(profile.getVersion());
            newProfile.setDescription(profile.getDescription());

            // The client's properties are copied one by one through setProperty on the new entity.
            if (profile.getProperties() != null) {
                for (RSMoProperty prop : profile.getProperties()) {
                    newProfile.setProperty(prop.getPropertyKey(), prop.getPropertyValue());
                }
            } else {
                // as for apps: a new profile without properties has an empty map, which the result reads
                newProfile.setManagedObjectProperties(new HashMap<>());
            }

            // Reads, validates and encrypts the "content" part; its WebApplicationException (400
            // or 500) passes through the first catch unchanged.
            newProfile.setMdmFile(getMdmFileFromMultipartDataInput(input, loginData, profile.getName()));

            newProfile.setCustomer(customer);
            // A new profile is assigned only to its owning customer.
            Set<Customer> assignedCustomers = new HashSet<>();
            assignedCustomers.add(customer);
            newProfile.setAssignedCustomers(assignedCustomers);
            // The checksum is calculated after name, properties, file and customers are set, so it
            // reflects the final state that is saved.
            newProfile.setChecksum(ManagedObjectUtils.calculateObjectChecksum(newProfile));

            newProfile.setInsertedBy(loginData.getUserName());
            // The uniqueness check runs before save; any non-web exception it throws ends as 409
            // in the generic catch.
            windesktopProfileDAO.validateUniqueness(newProfile);
            windesktopProfileDAO.save(newProfile, loginData.getUserName());

            // The result is built from the in-memory entity that was just saved, not reloaded.
            return new RSWindesktopProfileDetailedResult(newProfile, loginData.getCustomerId());

        } catch (WebApplicationException e) {
            throw e;
        } catch (Exception e) {
            LOGGER.error("could not create windows desktop profile", e);
            throw new WebApplicationException(409);
        }
    }

    /**
     * @param authToken
     * @param id windesktop profile id, must not be null
     * @param profile
     */
    public void updateWindesktopProfile(final String authToken, final Long id, final RSWindesktopProfile profile) {
        LoginData loginData = login.retrieveLoginDataFromCache(authToken);

        LOGGER.info(loginData + " update windows desktop profile with id " + id);

        // Both collections are fetched up front because properties may change below and the
        // checksum is recomputed over the loaded entity.
        WindowsDesktopProfile profileLoaded = loadOwnedWindowsDesktopProfile(id, loginData.getCustomerId(),
                WindowsDesktopProfile_.managedObjectProperties, WindowsDesktopProfile_.assignedCustomers);

        // Partial update: a blank name or description keeps the stored value.
        if (StringUtils.isNotBlank(profile.getName())) {
            profileLoaded.setName(profile.getName());
        }

        // Version is replaced whenever it is non-null, so an empty string clears it, unlike name
        // and description.
        if (profile.getVersion() != null) {
            profileLoaded.setVersion(profile.getVersion());
        }

        if (StringUtils.isNotBlank(profile.getDescription())) {
            profileLoaded.setDescription(profile.getDescription());
        }

        // Given properties are merged into the stored ones; keys not mentioned keep their values,
        // and none are removed here.
        if (profile.getProperties() != null) {
            for (RSMoProperty prop : profile.getProperties()) {
                profileLoaded.setProperty(prop.getPropertyKey(), prop.getPropertyValue());
            }
        }

        try {
            // The checksum is recomputed after the merge so it covers the new field values.
            profileLoaded.setChecksum(ManagedObjectUtils.calculateObjectChecksum(profileLoaded));

            profileLoaded.setUpdatedBy(loginData.getUserName());
            windesktopProfileDAO.validateUniqueness(profileLoaded);
            windesktopProfileDAO.save(profileLoaded, loginData.getUserName());
        } catch (WebApplicationException e) {
            throw e;
        } catch (ObjectNotFoundException e) {
            throw ExceptionUtilities.handleObjectNotFoundExceptionForWebservices(e, "could not find windows desktop profile with id "
                    + id + ", and customer id " + loginData.getCustomerId(), LOGGER);

        } catch (Exception e) {
            LOGGER.error("could not update windows desktop profile with id " + id + ", and customer id " + loginData.getCustomerId(), e);
            throw new WebApplicationException(409);
        }
    }

    /**
     * Updates the profile file
     *
     * @param authToken
     * @param id
     * @param input
     */
    public void updateWindesktopProfileFile(final String authToken, final Long id, final MultipartFormDataInput input) {
        LoginData loginData = login.retrieveLoginDataFromCache(authToken);

        LOGGER.info(loginData + " update windesktop profile config with id " + id);

        try {
            // Loading happens inside the try; its WebApplicationException is rethrown unchanged by
            // the first catch.
            WindowsDesktopProfile profile = loadOwnedWindowsDesktopProfile(id, loginData.getCustomerId(),
                    WindowsDesktopProfile_.assignedCustomers, WindowsDesktopProfile_.managedObjectProperties);

            // The new file replaces the old one and is named after the profile's current name;
            // other metadata stays the same.
            profile.setMdmFile(getMdmFileFromMultipartDataInput(input, loginData, profile.getName()));

            // The file is part of the entity, so the checksum must be recomputed after the swap.
            profile.setChecksum(ManagedObjectUtils.calculateObjectChecksum(profile));

            profile.setUpdatedBy(loginData.getUserName());
            windesktopProfileDAO.validateUniqueness(profile);
            windesktopProfileDAO.save(profile, loginData.getUserName());
        } catch (WebApplicationException e) {
            throw e;
        } catch (ObjectNotFoundException e) {
            throw ExceptionUtilities.handleObjectNotFoundExceptionForWebservices(e, "could not find windows desktop profile with id "
                    + id + ", and customer id " + loginData.getCustomerId(), LOGGER);

        } catch (Exception e) {
            LOGGER.error("could not update windows desktop profile with id " + id + ", and customer id " + loginData.getCustomerId(), e);
            throw new WebApplicationException(409);
        }
    }

    /**
     * @param authToken
     * @param id
     */
    public void deleteWindesktopProfile(final String authToken, final Long id) {
        LoginData loginData = login.retrieveLoginDataFromCache(authToken);

        LOGGER.info(loginData + " delete windesktop profile with id " + id);

        try {
            // The profile is first looked up by id and the caller's customer id, so only an owned
            // profile can be deleted; its managed object id is then passed to delete.
            windesktopProfileDAO.delete(windesktopProfileDAO.getByManagedObjectIdAndCustomerId(
                    id, loginData.getCustomerId()).getManagedObjectId(), loginData.getUserName());
        } catch (WebApplicationException e) {
            throw e;
        } catch (ObjectNotFoundException e) {
            throw ExceptionUtilities.handleObjectNotFoundExceptionForWebservices(e, "could not find windows desktop profile with id "
                    + id + ", and customer id " + loginData.getCustomerId(), LOGGER);
        } catch (Exception e) {
            LOGGER.error("could not delete windows desktop profile with id " + id + ", and customer id " + loginData.getCustomerId(), e);
            throw new WebApplicationException(409);
        }
    }

    /**
     * Gets the mdm file form the multipartform data
     *
     * @param input    the multipartform data
     * @param loginData
     * @param fileName
     * @return the mdm file
     */
    public MdmFile getMdmFileFromMultipartDataInput(final MultipartFormDataInput input, final LoginData loginData,
                                                    final String fileName) {

        // Same single-part rule as for "profile": the "content" part must appear exactly once,
        // otherwise 400.
        Map<String, List<InputPart>> uploadForm = input.getFormDataMap();
        List<InputPart> contentInputParts = uploadForm.get(MULTIPART_FORM_DATA_CONTENT);
        if (contentInputParts == null) {
            LOGGER.info("could not find content parameter in multipartform data request");
            throw new WebApplicationException(400);
        }
        if (contentInputParts.size() != 1) {
            LOGGER.info("found " + contentInputParts.size() + " content parameter, but should be exactly one");
            throw new WebApplicationException(400);
        }

        InputStream in = null;

        // The key is created from the caller's customer id before the try, so the finally block
        // can always wipe it.
        byte[] encryptionKey = mdmSystemConfiguration.generateCustomerSpecificKey(loginData.getCustomerId());

        try {
            in = contentInputParts.get(0).getBody(InputStream.class, null);

            // The upload is read fully into memory because the bytes are used twice, once for XML
            // validation and once for encryption, and the stream can be read only once.
            byte[] content = IOUtils.toByteArray(in);

            // validates that the content is a windows desktop config XML
            WindowsDesktopConfig.fromXml(new String(content, StandardCharsets.UTF_8));

            // A new stream over the same bytes is passed to MdmFileUtilities, which builds the
            // MdmFile with the given file name, the XML mimetype and the customer key.
            return MdmFileUtilities.getMdmFileFromInputStream(new ByteArrayInputStream(content), fileName,
                    MIMETYPE_WINDESKTOPPROFILE, encryptionKey, systemProperties.isCentralBackend());
        } catch (IOException e) {
            LOGGER.error("could not read windows desktop profile from multipart form data request", e);
            throw new WebApplicationException(400);
        } catch (EncryptionException e) {
            LOGGER.error("could not encrypt windows desktop profile file", e);
            throw new WebApplicationException(500);
        } catch (Exception e) {
            LOGGER.error("could not read windows desktop profile from data", e);
            throw new WebApplicationException(400);
        } finally {
            CommonUtilities.clearByteArrays(encryptionKey);
            IOUtils.closeQuietly(in);
        }
    }

    /**
     * Loads a profile owned by the given customer, with the named collections fetched; a not-found
     * is mapped by the shared helper and any other failure gives 409.
     */
    public WindowsDesktopProfile loadOwnedWindowsDesktopProfile(final Long id, final Long customerId,
                                                                final Object... collectionsToFetch) {
        try {
            WindowsDesktopProfile profile = windesktopProfileDAO.getByManagedObjectIdAndCustomerId(id, customerId,
                    collectionsToFetch);
            return profile;
        } catch (ObjectNotFoundException e) {
            throw ExceptionUtilities.handleObjectNotFoundExceptionForWebservices(e, "could not load windows desktop profile with id "
                    + id + ", and customer id " + customerId, LOGGER);
        } catch (Exception e) {
            LOGGER.error("could not load windows desktop profile with id " + id + ", and customer id " + customerId, e);
            throw new WebApplicationException(409);
        }
    }

}
