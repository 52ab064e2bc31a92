/*
 * Serves the REST operations on Android profiles for the logged-in customer: listing, details,
 * file download, creation, metadata and file updates, and deletion. Each public operation first
 * resolves the caller's LoginData from the auth token. It then loads or builds an AndroidProfile
 * through AndroidProfileDAO and maps it to RSAndroidProfileResult or
 * RSAndroidProfileDetailedResult. Uploads arrive as multipart data: a JSON "profile" part holds
 * the metadata, and a "content" part holds the XML, which is parsed into SMCProfile and stored
 * encrypted with a key derived for the login customer. Failures become WebApplicationException
 * with HTTP statuses, mostly 400 for bad input and 409 for persistence problems.
 */
package com.dalvavio.mobilecontrol.server.rs.androidprofile;

import com.dalvavio.mobilecontrol.android.profile.SMCProfile;
import com.dalvavio.mobilecontrol.server.commons.customer.Customer;
import com.dalvavio.mobilecontrol.server.commons.customer.CustomerDAO;
import com.dalvavio.mobilecontrol.server.commons.exception.ConcurrentModificationException;
import com.dalvavio.mobilecontrol.server.commons.exception.EncryptionException;
import com.dalvavio.mobilecontrol.server.commons.exception.ExceptionUtilities;
import com.dalvavio.mobilecontrol.server.commons.exception.ManagedObjectHasAssignedObjectsException;
import com.dalvavio.mobilecontrol.server.commons.exception.ManagedObjectPartOfTaskBundleException;
import com.dalvavio.mobilecontrol.server.commons.exception.NonUniqueException;
import com.dalvavio.mobilecontrol.server.commons.exception.ObjectNotFoundException;
import com.dalvavio.mobilecontrol.server.commons.exception.PersistenceOperationException;
import com.dalvavio.mobilecontrol.server.commons.managedobject.ManagedObject;
import com.dalvavio.mobilecontrol.server.commons.managedobject.ManagedObjectProperty;
import com.dalvavio.mobilecontrol.server.commons.managedobject.ManagedObjectUtils;
import com.dalvavio.mobilecontrol.server.commons.managedobject.androidprofile.AndroidProfile;
import com.dalvavio.mobilecontrol.server.commons.managedobject.androidprofile.AndroidProfileDAO;
import com.dalvavio.mobilecontrol.server.commons.managedobject.androidprofile.AndroidProfileType;
import com.dalvavio.mobilecontrol.server.commons.managedobject.androidprofile.AndroidProfile_;
import com.dalvavio.mobilecontrol.server.commons.mdmfile.MdmFileInputStream;
import com.dalvavio.mobilecontrol.server.commons.mdmfile.MdmFileUtilities;
import com.dalvavio.mobilecontrol.server.commons.mdmsystem.MdmSystemConfiguration;
import com.dalvavio.mobilecontrol.server.commons.properties.SystemProperties;
import com.dalvavio.mobilecontrol.server.commons.tools.CommonUtilities;
import com.dalvavio.mobilecontrol.server.commons.tools.JacksonObjectMapperTools;
import com.dalvavio.mobilecontrol.server.commons.xml.SafePersister;
import com.dalvavio.mobilecontrol.server.rs.RSMoProperty;
import com.dalvavio.mobilecontrol.server.rs.login.LoginBean;
import com.dalvavio.mobilecontrol.server.rs.login.LoginData;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.inject.Inject;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.Response.ResponseBuilder;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.jboss.logging.Logger;
import org.jboss.resteasy.plugins.providers.multipart.InputPart;
import org.jboss.resteasy.plugins.providers.multipart.MultipartFormDataInput;
import org.simpleframework.xml.Serializer;

/**
 * With NOT_SUPPORTED the container runs these methods outside any container-managed transaction.
 */
@Stateless
@TransactionAttribute(value = TransactionAttributeType.NOT_SUPPORTED)
public class RSAndroidProfileBean {

	private static final Logger LOGGER = Logger.getLogger(RSAndroidProfileBean.class);

	/**
	 * The same content type is used for the stored profile files and for the download response.
	 */
	public static final String MIMETYPE_SMCPROFILE = "application/xml";
	/**
	 * These are the multipart part names: "content" carries the XML profile file and "profile" the
	 * JSON metadata read into RSAndroidProfile; each must appear exactly once wherever it is read.
	 */
	public static final String MULTIPART_FORM_DATA_CONTENT = "content";
	public static final String MULTIPART_FORM_DATA_PROFILE = "profile";

	@PersistenceContext
	private EntityManager em;

	@Inject
	private MdmSystemConfiguration mdmSystemConfiguration;

	@Inject
	private AndroidProfileDAO androidProfileDAO;

	@Inject
	private LoginBean login;

	@Inject
	private CustomerDAO customerDAO;

	@Inject
	private SystemProperties systemProperties;

	/**
	 * Loads an {@link com.dalvavio.mobilecontrol.server.commons.managedobject.androidprofile.AndroidProfile} by it's id and
	 * a customer id. In addition the loaded object is checked against the customers assigned to the profile. In case of
	 * any error a {@link WebApplicationException} is thrown.
	 *
	 * @param id managed object id
	 * @param withMdmFileSegments indicator that mdm file segments shall be included in DB result
	 * @param customerId customer id
	 * @param collectionsToFetch list of collections to fetched eagerly
	 * @return loaded {@link AndroidProfile}
	 * @throws WebApplicationException
	 */
	public AndroidProfile loadOwnedAndroidProfile(final Long id, boolean withMdmFileSegments, final Long customerId, Object... collectionsToFetch) throws WebApplicationException {

		AndroidProfile profile = null;
		try {

			// The DAO matches the profile against every customer assigned to it, not only its
			// owner, so the update and delete paths add a separate owner lookup. Callers pass
			// AndroidProfile_ attributes for the collections they read after loading, such as
			// managedObjectProperties in getDetailed.
			profile = androidProfileDAO.getByManagedObjectIdAndCustomerIdInAssignedCustomers(id, customerId, false, withMdmFileSegments, collectionsToFetch);

		} catch (final ObjectNotFoundException e) {

			// A missing profile goes through the shared not-found helper; any other failure
			// becomes 409 Conflict below.
			throw ExceptionUtilities.handleObjectNotFoundExceptionForWebservices(e, "could not load android profile with id " + id + ", and customer id " + customerId, LOGGER);
		} catch (final Exception e) {

			LOGGER.error("could not load android profile with id " + id + ", and customer id " + customerId, e);
			throw new WebApplicationException(HttpURLConnection.HTTP_CONFLICT);
		}

		return profile;
	}

	/**
	 * Retrieve all android profiles of current customer without details.
	 *
	 * @param authToken authentication token
	 * @return List of all profiles
	 */
	public List<RSAndroidProfileResult> getList(final String authToken) {

		// The customer id in the cached login data scopes the listing to that customer.
		final LoginData loginData = login.retrieveLoginDataFromCache(authToken);

		LOGGER.info(loginData + " get list of android profiles");

		final List<AndroidProfile> tmpList;
		try {

			tmpList = androidProfileDAO.listByCustomerId(loginData.getCustomerId());

		} catch (final PersistenceOperationException e) {

			// A database failure yields an empty list instead of an error, so callers cannot tell
			// it apart from a customer with no profiles.
			LOGGER.error("a database error occured while retrieving managedAndroidProfileList", e);
			return new ArrayList<RSAndroidProfileResult>();
		}

		// The list is presized to the DAO result, and each entity is wrapped together with the
		// caller's customer id.
		final List<RSAndroidProfileResult> result = new ArrayList<RSAndroidProfileResult>(tmpList.size());
		for (final AndroidProfile rcsMoAndroidProfile : tmpList) {
			result.add(new RSAndroidProfileResult(rcsMoAndroidProfile, loginData.getCustomerId()));
		}

		return result;
	}

	/**
	 * Retrieve a list for all available android profiles of the current customer that match the given property.
	 *
	 * @param authToken authentication token
	 * @param propName key value
	 * @param propValue search value
	 * @return List of matching android profiles
	 */
	public List<RSAndroidProfileResult> getList(String authToken, String propName, String propValue) {

		final LoginData loginData = login.retrieveLoginDataFromCache(authToken);

		LOGGER.info(loginData + " get list of android profiles");

		final List<ManagedObject> tmpList;
		try {

			// This matches one property name and value within the customer's profiles; the DAO
			// returns ManagedObject rows, which RSAndroidProfileResult also accepts.
			tmpList = androidProfileDAO.listByProperty(loginData.getCustomerId(), propName, propValue);

		} catch (final PersistenceOperationException e) {

			LOGGER.error("a database error occured while retrieving managedAndroidProfileList", e);
			return new ArrayList<RSAndroidProfileResult>();
		}

		final List<RSAndroidProfileResult> result = new ArrayList<RSAndroidProfileResult>(tmpList.size());
		for (final ManagedObject managedObjectProfile : tmpList) {
			result.add(new RSAndroidProfileResult(managedObjectProfile, loginData.getCustomerId()));
		}

		return result;
	}

	/**
	 * Retrieve android profile with detailed information, e.g. properties.
	 * @param authToken authentication token
	 * @param id managed object id of profile
	 * @return detailed profile
	 */
	public RSAndroidProfileDetailedResult getDetailed(final String authToken, final Long id) {

		final LoginData loginData = login.retrieveLoginDataFromCache(authToken);

		LOGGER.info(loginData + " get android profile with id " + id);

		// Only managedObjectProperties is fetched with the profile, since it is the one collection
		// read below; a missing or unassigned profile ends here with a WebApplicationException.
		final AndroidProfile profile = loadOwnedAndroidProfile(id, false, loginData.getCustomerId(), AndroidProfile_.managedObjectProperties);
		final RSAndroidProfileDetailedResult result = new RSAndroidProfileDetailedResult(profile, loginData.getCustomerId());

		// When the map is null, properties stays null in the result rather than an empty list;
		// otherwise each map value is copied as a key/value RSMoProperty.
		if (profile.getManagedObjectProperties() != null) {

			result.setProperties(new ArrayList<RSMoProperty>());
			for (final ManagedObjectProperty prop : profile.getManagedObjectProperties().values()) {

				final RSMoProperty rsProp = new RSMoProperty();
				rsProp.setPropertyKey(prop.getPropertyKey());
				rsProp.setPropertyValue(prop.getValue());
				result.getProperties().add(rsProp);
			}
		}

		return result;
	}

	/**
	 * Retrieve the decrypted file of an android profile.
	 * @param authToken authentication token
	 * @param id managed object id of profile
	 * @return Response with XML
	 */
	public Response getDetailedFile(final String authToken, final Long id) {

		final LoginData loginData = login.retrieveLoginDataFromCache(authToken);

		LOGGER.info(loginData + " get android profile file with id " + id);

		InputStream in = null;
		// The key is derived per customer, so only the owning customer's key decrypts its files;
		// it is made after loading and wiped in the finally block.
		byte[] decryptionKey = null;
		try {

			// Passing true loads the file segments, which MdmFileInputStream reads below.
			final AndroidProfile profile = loadOwnedAndroidProfile(id, true, loginData.getCustomerId());
			// The key is derived from the profile's owning customer, not from the caller, so a
			// customer that is only assigned still gets decrypted content. createAndroidProfile
			// sets the owner to the uploading customer, whose key encrypted the file.
			decryptionKey = mdmSystemConfiguration.generateCustomerSpecificKey(profile.getCustomer().getCustomerId());

			in = new MdmFileInputStream(profile.getCustomer(), profile.getMdmFile(), decryptionKey);

			// The whole decrypted file is buffered in memory, 2048 bytes per read, before the
			// response is built.
			final ByteArrayOutputStream out = new ByteArrayOutputStream();
			final byte[] buffer = new byte[2048];
			int read = 0;
			while ((read = in.read(buffer)) != -1) {
				out.write(buffer, 0, read);
			}

			final ResponseBuilder builder = Response.ok(out.toByteArray(), MIMETYPE_SMCPROFILE);
			// The stored file name of the MdmFile is offered as the attachment name.
			builder.header("Content-Disposition", "attachment; filename=" + profile.getMdmFile().getFileName());

			return builder.build();

		} catch (WebApplicationException e) {

			// The exception is rethrown unchanged so the status from loadOwnedAndroidProfile is
			// not replaced by the 404 below.
			throw e;
		} catch (final Exception e) {

			// Any other failure, such as a read or decryption error, is logged at info level and
			// reported as 404.
			LOGGER.info("could not get profile file with id " + id, e);
			throw new WebApplicationException(HttpURLConnection.HTTP_NOT_FOUND);
		} finally {

			// This runs on every exit; closeQuietly accepts null, which covers a load that failed
			// before the stream was opened.
			CommonUtilities.clearByteArrays(decryptionKey);
			IOUtils.closeQuietly(in);
		}
	}

	/**
	 * Create a new android profile and assign to current customer.
	 *
	 * @param authToken authentication token
	 * @param input the multipart/form-data input containing the file defining an android profile as an xml file and all additional properties
	 * @return result of new profile creation
	 */
	public RSAndroidProfileDetailedResult createAndroidProfile(final String authToken, final MultipartFormDataInput input) {

		final LoginData loginData = login.retrieveLoginDataFromCache(authToken);

		LOGGER.info(loginData + " create new android profile");

		// Only the JSON metadata part is checked here; the content part is checked later in
		// createAndroidSmcConfigFromMultipartDataInput, after the customer lookup.
		final Map<String, List<InputPart>> uploadForm = input.getFormDataMap();

		final List<InputPart> profileInputParts = uploadForm.get(MULTIPART_FORM_DATA_PROFILE);
		if (profileInputParts == null) {
			LOGGER.error("could not find profile parameter in multipartform data request");
			throw new WebApplicationException(HttpURLConnection.HTTP_BAD_REQUEST);
		}

		if (profileInputParts.size() != 1) {
			LOGGER.error("found " + profileInputParts.size() + " profile parameter, but should be exactly one");
			throw new WebApplicationException(HttpURLConnection.HTTP_BAD_REQUEST);
		}

		RSAndroidProfile profile = null;
		InputStream profileIn = null;
		try {

			// Jackson parses the part body into RSAndroidProfile; any read or parse failure
			// becomes 400, and the stream is closed in finally.
			profileIn = profileInputParts.get(0).getBody(InputStream.class, null);

			profile = JacksonObjectMapperTools.OBJECT_MAPPER_UNCONFIGURED.<RSAndroidProfile>readValue(profileIn, RSAndroidProfile.class);

		} catch (final Exception e) {
			LOGGER.error("could not read android profile from request", e);
			throw new WebApplicationException(HttpURLConnection.HTTP_BAD_REQUEST);
		} finally {
			IOUtils.closeQuietly(profileIn);
		}

		// Name, description and version are all required on creation and are checked in that
		// order; blank or whitespace-only values are rejected with 400.
		if (StringUtils.isBlank(profile.getName())) {
			LOGGER.error("given profile has no name");
			throw new WebApplicationException(HttpURLConnection.HTTP_BAD_REQUEST);
		}

		if (StringUtils.isBlank(profile.getDescription())) {
			LOGGER.error("given profile has no description");
			throw new WebApplicationException(HttpURLConnection.HTTP_BAD_REQUEST);
		}

		if (StringUtils.isBlank(profile.getVersion())) {
			LOGGER.error("given profile has no version");
			throw new WebApplicationException(HttpURLConnection.HTTP_BAD_REQUEST);
		}

		// create new mo profile

		Customer customer = null;
		final AndroidProfile newProfile = new AndroidProfile();

		try {

			// A null from getById is turned into ObjectNotFoundException, so both kinds of missing
			// customer take the same not-found path.
			customer = customerDAO.getById(loginData.getCustomerId());

			if (customer == null) {
				throw new ObjectNotFoundException("Could not find customer " + loginData.getCustomerId());
			}

			newProfile.setName(profile.getName());
			newProfile.setVersion(profile.getVersion());
			newProfile.setDescription(profile.getDescription());

			// Properties are optional; a null list adds none.
			if (profile.getProperties() != null) {

				for (final RSMoProperty prop : profile.getProperties()) {

					newProfile.setProperty(prop.getPropertyKey(), prop.getPropertyValue());
				}
			}

			// This parses and encrypts the uploaded XML, using the profile name as the file name.
			// Its WebApplicationException (400 or 500) passes through the rethrow below with its
			// status intact.
			final AndroidSmcConfig config = createAndroidSmcConfigFromMultipartDataInput(input, loginData, newProfile.getName());

			newProfile.setMdmFile(config.getMdmFile());
			// The identifier and type come from the parsed XML, not from the JSON metadata.
			newProfile.setAndroidProfileIdentifier(config.getProfileIdentifier());
			newProfile.setAndroidProfileType(config.getProfileType());
			newProfile.setCustomer(customer);

			// The owner is also made the first assigned customer, so the assigned-customer lookup
			// in loadOwnedAndroidProfile finds the new profile for it.
			final Set<Customer> assignedCustomers = new HashSet<Customer>();
			assignedCustomers.add(customer);
			newProfile.setAssignedCustomers(assignedCustomers);

			// The checksum is computed only after every field, the file and the customers are set;
			// a field changed after this line would not be reflected in it.
			newProfile.setChecksum(ManagedObjectUtils.calculateObjectChecksum(newProfile));

			// While the entity has no managed object id, the user is recorded as inserter,
			// otherwise as updater; both update methods repeat the same branch.
			if (newProfile.getManagedObjectId() == null) {
				newProfile.setInsertedBy(loginData.getUserName());
			} else {
				newProfile.setUpdatedBy(loginData.getUserName());
			}

			// Uniqueness is checked before saving; a failure in either call, other than not-found,
			// becomes 409.
			androidProfileDAO.validateUniqueness(newProfile);
			androidProfileDAO.save(newProfile, loginData.getUserName());

		} catch (final ObjectNotFoundException e) {

			throw ExceptionUtilities.handleObjectNotFoundExceptionForWebservices(e, "Could not find customer " + loginData.getCustomerId(), LOGGER);

		} catch (WebApplicationException e) {
			// This catch comes before the generic one so that statuses raised inside the try keep
			// their code.
			throw e;
		} catch (final Exception e) {
			LOGGER.error("could not create android profile", e);
			throw new WebApplicationException(HttpURLConnection.HTTP_CONFLICT);
		}

		// The result is built from the saved entity, but its properties list stays null, unlike in
		// getDetailed.
		return new RSAndroidProfileDetailedResult(newProfile, loginData.getCustomerId());
	}

	/**
	 * Update an existing android profile.
	 *
	 * @param authToken authentication token
	 * @param id managed object id of profile
	 * @param profile data of updated profile
	 */
	public void updateAndroidProfile(final String authToken, final Long id, final RSAndroidProfile profile) {

		final LoginData loginData = login.retrieveLoginDataFromCache(authToken);

		LOGGER.info(loginData + " update android profile with id " + id);

		// Assigned customers and properties are fetched because setProperty and the checksum below
		// work on them. Only non-blank request fields overwrite stored values, so sending an empty
		// string cannot clear a field.
		final AndroidProfile androidProfile = loadOwnedAndroidProfile(id, false, loginData.getCustomerId(), AndroidProfile_.assignedCustomers, AndroidProfile_.managedObjectProperties);

		// update mo profile

		if (StringUtils.isNotBlank(profile.getName())) {
			androidProfile.setName(profile.getName());
		}

		if (StringUtils.isNotBlank(profile.getVersion())) {
			androidProfile.setVersion(profile.getVersion());
		}

		if (StringUtils.isNotBlank(profile.getDescription())) {
			androidProfile.setDescription(profile.getDescription());
		}

		// No stored property is removed here; only the keys present in the request are set.
		if (profile.getProperties() != null) {

			for (final RSMoProperty prop : profile.getProperties()) {

				androidProfile.setProperty(prop.getPropertyKey(), prop.getPropertyValue());
			}
		}

		try {

			// only the owning customer may modify the profile
			androidProfileDAO.getByManagedObjectIdAndCustomerId(id, loginData.getCustomerId());

			// This is reached only when the owner lookup above succeeds; otherwise its
			// ObjectNotFoundException leaves the in-memory changes above unsaved.
			androidProfile.setChecksum(ManagedObjectUtils.calculateObjectChecksum(androidProfile));

			if (androidProfile.getManagedObjectId() == null) {
				androidProfile.setInsertedBy(loginData.getUserName());
			} else {
				androidProfile.setUpdatedBy(loginData.getUserName());
			}

			androidProfileDAO.validateUniqueness(androidProfile);
			androidProfileDAO.save(androidProfile, loginData.getUserName());

		} catch (WebApplicationException e) {

			throw e;

		} catch (final ObjectNotFoundException e) {

			throw ExceptionUtilities.handleObjectNotFoundExceptionForWebservices(e, "could not update android profile with id " + id + ", and customer id " + loginData.getCustomerId(), LOGGER);
		} catch (final Exception e) {

			LOGGER.error("could not update android profile with id " + id + ", and customer id " + loginData.getCustomerId(), e);
			throw new WebApplicationException(HttpURLConnection.HTTP_CONFLICT);
		}
	}

	/**
	 * Update the file containing the Android Profile.
	 * @param authToken authentication token
	 * @param id managed object id of profile
	 * @param input the multipart/form-data input containing the file defining an android profile as an xml file and all additional properties
	 */
	public void updateAndroidProfileFile(final String authToken, final Long id, final MultipartFormDataInput input) {

		final LoginData loginData = login.retrieveLoginDataFromCache(authToken);

		LOGGER.info(loginData + " update android profile smc android config with id " + id);

		try {

			// only the owning customer may replace the profile file
			androidProfileDAO.getByManagedObjectIdAndCustomerId(id, loginData.getCustomerId());

			// The owner check runs first, so a customer that is only assigned fails before the
			// upload is parsed and encrypted; passing true loads the current file segments.
			final AndroidProfile profile = loadOwnedAndroidProfile(id, true, loginData.getCustomerId(), AndroidProfile_.assignedCustomers, AndroidProfile_.managedObjectProperties);

			// The new file is encrypted with the caller's key, which is the owner's key because of
			// the owner check above, so getDetailedFile can decrypt it.
			final AndroidSmcConfig config = createAndroidSmcConfigFromMultipartDataInput(input, loginData, profile.getName());

			profile.setMdmFile(config.getMdmFile());

			profile.setAndroidProfileIdentifier(config.getProfileIdentifier());

			// The payload type must equal the stored type; on a mismatch the 400 is thrown before
			// save, so this method does not persist the new file or identifier set above.
			if (!profile.getAndroidProfileType().equals(config.getProfileType())) {
				LOGGER.error("delivered profile payload type does not match original android profile type, that would cause inconsistency.");
				throw new WebApplicationException(HttpURLConnection.HTTP_BAD_REQUEST);
			}

			profile.setChecksum(ManagedObjectUtils.calculateObjectChecksum(profile));

			if (profile.getManagedObjectId() == null) {
				profile.setInsertedBy(loginData.getUserName());
			} else {
				profile.setUpdatedBy(loginData.getUserName());
			}

			androidProfileDAO.validateUniqueness(profile);
			androidProfileDAO.save(profile, loginData.getUserName());

		} catch (WebApplicationException e) {

			throw e;
		} catch (final ObjectNotFoundException e) {

			throw ExceptionUtilities.handleObjectNotFoundExceptionForWebservices(e, "could not update android profile with id " + id + ", and customer id " + loginData.getCustomerId(), LOGGER);
		} catch (final Exception e) {

			LOGGER.error("could not update android profile with id " + id + ", and customer id " + loginData.getCustomerId(), e);
			throw new WebApplicationException(HttpURLConnection.HTTP_CONFLICT);
		}
	}

	/**
	 * Delete an android profile.
	 *
	 * @param authToken authentication token
	 * @param id managed object id of profile
	 */
	public void deleteAndroidProfileFile(final String authToken, final Long id) {

		final LoginData loginData = login.retrieveLoginDataFromCache(authToken);

		LOGGER.info(loginData + " delete android profile with id " + id);

		try {

			// Deletion is limited to the owning customer: the owner lookup resolves the profile,
			// and its id is passed to delete. Every failure except not-found becomes 409,
			// including a profile that is still part of a task bundle or assigned to a device.
			androidProfileDAO.delete(androidProfileDAO.getByManagedObjectIdAndCustomerId(id, loginData.getCustomerId()).getManagedObjectId(), loginData.getUserName());

		} catch (final ObjectNotFoundException e) {
			throw ExceptionUtilities.handleObjectNotFoundExceptionForWebservices(e, "could not delete android profile with id " + id, LOGGER);
		} catch (final PersistenceOperationException e) {

			LOGGER.error("could not delete android profile with id " + id + " - database error", e);
			throw new WebApplicationException(HttpURLConnection.HTTP_CONFLICT);
		} catch (final ConcurrentModificationException e) {

			LOGGER.error("could not delete android profile with id " + id + " - concurrency issue", e);
			throw new WebApplicationException(HttpURLConnection.HTTP_CONFLICT);
		} catch (final NonUniqueException e) {

			LOGGER.error("could not delete android profile with id " + id + " - conflicting multiple results", e);
			throw new WebApplicationException(HttpURLConnection.HTTP_CONFLICT);
		} catch (final ManagedObjectPartOfTaskBundleException e) {

			LOGGER.error("could not delete android profile with id " + id + " - is part of task bundle", e);
			throw new WebApplicationException(HttpURLConnection.HTTP_CONFLICT);
		} catch (final ManagedObjectHasAssignedObjectsException e) {

			LOGGER.error("could not delete android profile with id " + id + " - is assigned to a device",
					e);
			throw new WebApplicationException(HttpURLConnection.HTTP_CONFLICT);
		}
	}

	/**
	 * Create and file update share this method: it reads the single "content" part, parses it as
	 * SMCProfile and builds the encrypted MdmFile. It throws WebApplicationException with 400 for
	 * a missing, duplicate, unreadable or unparsable part, and with 500 when encryption fails.
	 */
	public AndroidSmcConfig createAndroidSmcConfigFromMultipartDataInput(final MultipartFormDataInput input, final LoginData loginData, final String fileName) {

		final Map<String, List<InputPart>> uploadForm = input.getFormDataMap();

		final List<InputPart> contentInputParts = uploadForm.get(MULTIPART_FORM_DATA_CONTENT);
		if (contentInputParts == null) {
			LOGGER.error("could not find content parameter in multipartform data request");
			throw new WebApplicationException(HttpURLConnection.HTTP_BAD_REQUEST);
		}

		if (contentInputParts.size() != 1) {
			LOGGER.error("found " + contentInputParts.size() + " content parameter, but should be exactly one");
			throw new WebApplicationException(HttpURLConnection.HTTP_BAD_REQUEST);
		}

		// The key is derived only after the part checks, so the 400 paths above never create one;
		// finally clears it on every later exit.
		final byte[] encryptionKey = mdmSystemConfiguration.generateCustomerSpecificKey(loginData.getCustomerId());

		try (InputStream in = contentInputParts.get(0).getBody(InputStream.class, null)) {

			// first get request body bytes
			final byte[] content = IOUtils.toByteArray(in);

			// convert bytes to SMC android profile to identify the original profile idf
			final Serializer serializer = new SafePersister();
			// The body is buffered as bytes because it is read twice, once by the XML parser here
			// and once by the file builder below.
			final SMCProfile smcProfile = serializer.read(SMCProfile.class, new ByteArrayInputStream(content));

			// A container profile maps to CONTAINER_CONFIGURATION, any other profile to
			// DEVICE_CONFIGURATION.
			final AndroidProfileType profileType = smcProfile.getIsContainerProfile()
					? AndroidProfileType.CONTAINER_CONFIGURATION
					: AndroidProfileType.DEVICE_CONFIGURATION;

			// The last argument, the central-backend flag from system properties, is passed on to
			// the file builder.
			return new AndroidSmcConfig(smcProfile.getIdentifier(),
					MdmFileUtilities.getMdmFileFromInputStream(new ByteArrayInputStream(content), fileName, MIMETYPE_SMCPROFILE, encryptionKey, systemProperties.isCentralBackend()),
					profileType);

		} catch (final IOException e) {
			// IOException covers reading or closing the part; EncryptionException gets its own
			// 500, and any other failure, such as an XML parse error, becomes 400.
			LOGGER.error("could not read android profile from multpart form data request", e);
			throw new WebApplicationException(HttpURLConnection.HTTP_BAD_REQUEST);
		}
		catch (EncryptionException e) {
			LOGGER.error("could not encrypt android profile file", e);
			throw new WebApplicationException(HttpURLConnection.HTTP_INTERNAL_ERROR);
		} catch (final Exception e) {
			LOGGER.error("could not read android profile from data", e);
			throw new WebApplicationException(HttpURLConnection.HTTP_BAD_REQUEST);
		} finally {
			CommonUtilities.clearByteArrays(encryptionKey);
		}
	}

}
