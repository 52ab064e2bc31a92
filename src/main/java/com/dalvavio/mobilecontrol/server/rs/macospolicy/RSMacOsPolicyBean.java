package com.dalvavio.mobilecontrol.server.rs.macospolicy;

import com.dalvavio.mobilecontrol.server.commons.exception.EncryptionException;
import com.dalvavio.mobilecontrol.server.commons.exception.ExceptionUtilities;
import com.dalvavio.mobilecontrol.server.commons.exception.ObjectNotFoundException;
import com.dalvavio.mobilecontrol.server.commons.interceptors.DebugMethodCallInterceptor;
import com.dalvavio.mobilecontrol.server.commons.managedobject.ManagedObject;
import com.dalvavio.mobilecontrol.server.commons.managedobject.ManagedObjectProperty;
import com.dalvavio.mobilecontrol.server.commons.managedobject.ManagedObjectUtils;
import com.dalvavio.mobilecontrol.server.commons.managedobject.ManagedObject_;
import com.dalvavio.mobilecontrol.server.commons.managedobject.macospolicy.MacOsPolicy;
import com.dalvavio.mobilecontrol.server.commons.managedobject.macospolicy.MacOsPolicyDAO;
import com.dalvavio.mobilecontrol.server.commons.mdmfile.MdmFile;
import com.dalvavio.mobilecontrol.server.commons.mdmfile.MdmFileInputStream;
import com.dalvavio.mobilecontrol.server.commons.mdmfile.MdmFileUtilities;
import com.dalvavio.mobilecontrol.server.commons.mdmsystem.MdmSystemConfiguration;
import com.dalvavio.mobilecontrol.server.commons.properties.SystemProperties;
import com.dalvavio.mobilecontrol.server.commons.tools.CommonUtilities;
import com.dalvavio.mobilecontrol.server.commons.tools.PListUtils;
import com.dalvavio.mobilecontrol.server.rs.RSMoProperty;
import com.dalvavio.mobilecontrol.server.rs.login.LoginBean;
import com.dalvavio.mobilecontrol.server.rs.login.LoginData;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.inject.Inject;
import javax.interceptor.Interceptors;
import javax.persistence.EntityManager;
import javax.persistence.NoResultException;
import javax.persistence.PersistenceContext;
import javax.servlet.http.HttpServletResponse;
import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.Response;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.jboss.logging.Logger;
import org.jboss.resteasy.plugins.providers.multipart.InputPart;
import org.jboss.resteasy.plugins.providers.multipart.MultipartFormDataInput;

/**
 * Mac Os policy rest webservice ejb bean
 * 
 */
@Stateless
@TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
@Interceptors(DebugMethodCallInterceptor.class)
public class RSMacOsPolicyBean {

    /**
     * the logger
     */
    private static final Logger LOGGER = Logger.getLogger(RSMacOsPolicyBean.class);

    /**
     * The multipart form data has a form data map with is containing several inputparts, we create the map with this key
     */
    public static final String MULTIPART_FORM_DATA_CONTENT = "content";

    /**
     * The multipart form data has a form data map with is containing several inputparts, we create the map with this key
     */
    public static final String MULTIPART_FORM_DATA_POLICY = "policy";

    /**
     * Media type for server backed download
     */
    public static final String MEDIA_TYPE_APPLE_CONFIG = "application/x-apple-aspen-config";

    /**
     * The bean runs with transactions NOT_SUPPORTED, so each DAO call handles its own persistence
     * work.
     */
    @PersistenceContext
    private EntityManager em;

    @Inject
    private MdmSystemConfiguration mdmSystemConfiguration;

    @Inject
    private MacOsPolicyDAO macOsPolicyDAO;

    @Inject
    private LoginBean login;

    @Inject
    private SystemProperties systemProperties;

    /**
     * Gets a list of all mac os policies
     * 
     * @param authToken
     *            login data token
     * 
     * @return list of rest service mac os policies, empty if exception occures
     */
    public List<RSMacOsPolicyResult> getList(final String authToken) {

        final LoginData loginData = login.retrieveLoginDataFromCache(authToken);

        List<MacOsPolicy> tmpList;
        try {
            // Every exception from the DAO, not only database errors, is turned into an empty
            // list.
            tmpList = macOsPolicyDAO.listByCustomerId(loginData.getCustomerId());
        } catch (final Exception e) {
            LOGGER.error("An error occured while retrieving a managedMacOsPolicyList", e);
            return new ArrayList<>();
        }

        // Sized up front because the result has exactly one entry per policy found.
        final List<RSMacOsPolicyResult> result = new ArrayList<>(tmpList.size());

        for (final MacOsPolicy rcsMoMacOsPolicy : tmpList) {
            result.add(new RSMacOsPolicyResult(rcsMoMacOsPolicy, loginData.getCustomerId()));
        }

        return result;
    }

    /**
     * Gets a list of all mac os policies matching one property filter
     * 
     * @param authToken
     *            login data token
     * @param propName
     *            property name to search
     * @param propValue
     *            property value to search
     * 
     * @return list of rest service mac os policies, empty if exception occures
     */
    public List<RSMacOsPolicyResult> getList(final String authToken, final String propName, final String propValue) {
        final LoginData loginData = login.retrieveLoginDataFromCache(authToken);

        List<ManagedObject> tmpList;
        try {
            tmpList = macOsPolicyDAO.listByProperty(loginData.getCustomerId(), propName, propValue);
        } catch (final Exception e) {
            LOGGER.error("An error occured while retrieving a managedMacOsPolicyList", e);
            return new ArrayList<>();
        }

        final List<RSMacOsPolicyResult> result = new ArrayList<>(tmpList.size());

        for (final ManagedObject managedObjectPolicy : tmpList) {
            result.add(new RSMacOsPolicyResult(managedObjectPolicy, loginData.getCustomerId()));
        }

        return result;
    }

    /**
     * Gets a RSMacOsPolicyDetailed with more details
     * 
     * @param id
     *            mac os policy id
     * @param authToken
     *            login data token
     * 
     * @return rest service mac os policy detailed
     */
    public RSMacOsPolicyDetailedResult getDetailed(final String authToken, final Long id) {

        final LoginData loginData = login.retrieveLoginDataFromCache(authToken);

        try {
            // Properties are fetched eagerly, so reading them below works without an open
            // transaction.
            MacOsPolicy policy = macOsPolicyDAO.getByManagedObjectIdAndCustomerId(id, loginData.getCustomerId(),
                    // fetch all managed object properties
                    new Object[] { ManagedObject_.managedObjectProperties });

            RSMacOsPolicyDetailedResult result = new RSMacOsPolicyDetailedResult(policy, loginData.getCustomerId());

            // When there are no properties the result keeps properties as null instead of an empty
            // list.
            if (policy.getManagedObjectProperties() != null) {
                result.setProperties(new ArrayList<RSMoProperty>());
                for (ManagedObjectProperty prop : policy.getManagedObjectProperties().values()) {
                    RSMoProperty rsProp = new RSMoProperty();
                    rsProp.setPropertyKey(prop.getPropertyKey());
                    rsProp.setPropertyValue(prop.getValue());

                    result.getProperties().add(rsProp);
                }

            }

            return result;
        } catch (ObjectNotFoundException e) {
            throw ExceptionUtilities.handleObjectNotFoundExceptionForWebservices(e,
                    "could not find macos policy with id " + id + ", and customer id " + loginData.getCustomerId(),
                    LOGGER);
        } catch (Exception e) {
            LOGGER.error("could not find macos policy with id " + id + ", and customer id " + loginData.getCustomerId()
                    + " -  database error", e);
            // Any failure other than not-found maps to 409.
            throw new WebApplicationException(HttpServletResponse.SC_CONFLICT);
        }
    }

    /**
     * Gets the mac os policy binary file (mobileconfig)
     * 
     * @param id
     *            the policy id
     * @param authToken
     *            the login session token
     * @return response containing the binary data
     */
    public Response getDetailedFile(final String authToken, final Long id) {

        final LoginData loginData = login.retrieveLoginDataFromCache(authToken);

        InputStream in = null;

        // Declared before the try block so the finally block always wipes it, once it is made from
        // the policy's owning customer after the lookup.
        byte[] decryptionKey = null;

        try {
            // Looks the policy up through assigned customers too, so a file can be read where
            // getDetailed would give not found.
            final MacOsPolicy policy = macOsPolicyDAO.getByManagedObjectIdAndCustomerIdInAssignedCustomers(id,
                    loginData.getCustomerId(), false, true);
            decryptionKey = mdmSystemConfiguration.generateCustomerSpecificKey(policy.getCustomer().getCustomerId());
            in = new MdmFileInputStream(policy.getCustomer(), policy.getMdmFile(), decryptionKey);

            final ByteArrayOutputStream out = new ByteArrayOutputStream();
            // Reads in 2048 byte chunks; the whole decrypted file is held in memory before
            // sending.
            byte[] buffer = new byte[2 * 1024];
            int read = 0;

            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }

            Response.ResponseBuilder builder = Response.ok(out.toByteArray(), MEDIA_TYPE_APPLE_CONFIG);
            builder.header(HttpHeaders.CONTENT_DISPOSITION, "attachment; filename=" + policy.getMdmFile().getFileName());
            return builder.build();
        } catch (final NoResultException | ObjectNotFoundException e) {
            throw ExceptionUtilities.handleObjectNotFoundExceptionForWebservices(new ObjectNotFoundException(),
                    "could not find macos policy with id " + id + ", and customer id " + loginData.getCustomerId(),
                    LOGGER);
        } catch (final Exception e) {
            // Other errors are logged and reported as a server error.
            LOGGER.error("could not get policy file with id " + id, e);
            throw new WebApplicationException(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
        } finally {
            // The key is wiped after the stream is closed or abandoned, so it must not be reused
            // after this point.
            CommonUtilities.clearByteArrays(decryptionKey);
            IOUtils.closeQuietly(in);
        }
    }

    /**
     * Update a mac os policy from RSMacOsPolicy structure
     * 
     * @param authToken
     *            login data token
     * @param id
     *            the managed object policy id
     * @param policy
     *            the policy
     */
    public void updateMacOsPolicy(final String authToken, final Long id, final RSMacOsPolicy policy) {

        final LoginData loginData = login.retrieveLoginDataFromCache(authToken);

        MacOsPolicy macosPolicy = null;

        // get the persisted managed object
        try {
            // Assigned customers are loaded too, since the checksum and save below may need them.
            macosPolicy = macOsPolicyDAO.getByManagedObjectIdAndCustomerId(id, loginData.getCustomerId(),
                    new Object[] { ManagedObject_.managedObjectProperties, ManagedObject_.assignedCustomers });
        } catch (ObjectNotFoundException e) {
            throw ExceptionUtilities.handleObjectNotFoundExceptionForWebservices(e,
                    "could not find macos policy with id " + id + " and customer id " + loginData.getCustomerId(),
                    LOGGER);
        } catch (Exception e) {
            LOGGER.error("could not update macos policy with id " + id + " and customer id "
                    + loginData.getCustomerId(), e);
            throw new WebApplicationException(HttpServletResponse.SC_CONFLICT);
        }

        // Blank values are skipped, so a field cannot be cleared to empty through this update.
        if (StringUtils.isNotBlank(policy.getName())) {
            macosPolicy.setName(policy.getName());
        }

        if (StringUtils.isNotBlank(policy.getVersion())) {
            macosPolicy.setVersion(policy.getVersion());
        }

        if (StringUtils.isNotBlank(policy.getDescription())) {
            macosPolicy.setDescription(policy.getDescription());
        }

        // if given, update properties
        if (policy.getProperties() != null) {
            for (RSMoProperty prop : policy.getProperties()) {
                // Properties are set one by one; keys absent from the request keep their stored
                // value.
                macosPolicy.setProperty(prop.getPropertyKey(), prop.getPropertyValue());
            }
        }

        try {
            // The checksum is computed after all changes are applied so it matches the saved
            // state.
            macosPolicy.setChecksum(ManagedObjectUtils.calculateObjectChecksum(macosPolicy));
            macosPolicy.setUpdatedBy(loginData.getUserName());

            // Checked just before saving; a duplicate is expected to surface as a
            // WebApplicationException, which is rethrown unchanged.
            macOsPolicyDAO.validateUniqueness(macosPolicy);
            macOsPolicyDAO.save(macosPolicy, loginData.getUserName());

        } catch (ObjectNotFoundException e) {

            throw ExceptionUtilities.handleObjectNotFoundExceptionForWebservices(e,
                    "could not find macos policy with id " + id + ", and customer id " + loginData.getCustomerId(),
                    LOGGER);

        } catch (WebApplicationException e) {
            // Keeps the status chosen by the DAO instead of turning it into 409.
            throw e;
        } catch (Exception e) {
            LOGGER.error("could not update macos policy", e);
            throw new WebApplicationException(HttpServletResponse.SC_CONFLICT);
        }
    }

    /**
     * Delete a MacOs policy
     * 
     * @param id
     *            mac os policy id
     * @param authToken
     *            login data token
     */
    public void deleteMacOsPolicy(final String authToken, final Long id) {

        final LoginData loginData = login.retrieveLoginDataFromCache(authToken);

        try {
            // The customer filter means a policy of another customer is reported as not found.
            MacOsPolicy macOsPolicy = macOsPolicyDAO.getByManagedObjectIdAndCustomerId(id, loginData.getCustomerId());

            macOsPolicyDAO.delete(macOsPolicy.getManagedObjectId(), loginData.getUserName());

        } catch (ObjectNotFoundException e) {

            throw ExceptionUtilities.handleObjectNotFoundExceptionForWebservices(e, "could not find macos policy with id "
                    + id, LOGGER);

        } catch (Exception e) {
            LOGGER.error("could not update macos policy with id " + id + ", and customer id "
                    + loginData.getCustomerId(), e);
            throw new WebApplicationException(HttpServletResponse.SC_CONFLICT);
        }
    }

    /**
     * Create an internal mobile config from multipartform data input, retrieving the payload identifier and the MdmFile data
     * 
     * @param input
     *            the multipartform data input
     * @param loginData
     *            the login data for customer id
     * @param fileName
     *            the filename of the plist
     * @return the mobileconfig with data
     */
    MacOsMobileConfig createMobileConfigFromMultipartDataInput(final MultipartFormDataInput input,
            final LoginData loginData, final String fileName) {

        final Map<String, List<InputPart>> uploadForm = input.getFormDataMap();
        List<InputPart> contentInputParts = uploadForm.get(MULTIPART_FORM_DATA_CONTENT);

        // The content part is required; a missing part gives 400.
        if (contentInputParts == null) {
            LOGGER.error("could not find content parameter in multipartform data request");
            throw new WebApplicationException(HttpServletResponse.SC_BAD_REQUEST);
        }

        // Exactly one content part is allowed; zero or several give 400.
        if (contentInputParts.size() != 1) {
            LOGGER.error("found "
                    + contentInputParts.size()
                    + " content parameter, but should be exactly one");
            throw new WebApplicationException(HttpServletResponse.SC_BAD_REQUEST);
        }

        InputStream in = null;

        // key for encryption
        final byte[] encryptionKey = mdmSystemConfiguration.generateCustomerSpecificKey(loginData.getCustomerId());

        try {

            in = contentInputParts.get(0).getBody(InputStream.class, null);
            // The whole upload is read into memory, because it is parsed and encrypted from the
            // same bytes.
            byte[] content = IOUtils.toByteArray(in);

            // validate that the data is really a plist
            if (!PListUtils.isValidPlist(content)) {
                LOGGER.error("given data is not a valid plist");
                throw new WebApplicationException(HttpServletResponse.SC_BAD_REQUEST);
            }

            com.dalvavio.mobilecontrol.server.commons.platformconfig.macosmobileconfig.MacOsMobileConfig mobileConfig = com.dalvavio.mobilecontrol.server.commons.platformconfig.macosmobileconfig.MacOsMobileConfig
                    .fromPlist(content);

            // Encrypted with the customer key before storing.
            MdmFile mdmFile = MdmFileUtilities.getMdmFileFromInputStream(new ByteArrayInputStream(content), fileName,
                    MEDIA_TYPE_APPLE_CONFIG, encryptionKey, systemProperties.isCentralBackend());

            return new MacOsMobileConfig(mobileConfig.getPayloadIdentifier(), mdmFile);
        } catch (final IOException e) {
            LOGGER.error("could read mobile config from multpart form data request", e);
            throw new WebApplicationException(HttpServletResponse.SC_BAD_REQUEST);
        } catch (EncryptionException e) {
            LOGGER.error("could not encrypt mobileconfig file", e);
            throw new WebApplicationException(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
        } catch (WebApplicationException e) {
            // Rethrown as is so the 400 from the plist check is not replaced by the catch-all
            // below.
            throw e;
        } catch (Exception e) {
            LOGGER.error("could not read mobile config from data", e);
            throw new WebApplicationException(HttpServletResponse.SC_BAD_REQUEST);
        } finally {
            // helper for clearing encryption key after use
            CommonUtilities.clearByteArrays(encryptionKey);

            IOUtils.closeQuietly(in);
        }
    }

}
