/*
 * Serves the REST operations on iOS configuration profiles for the caller's customer: listing,
 * detail, download of the stored file, create, metadata update, file replacement and delete. Each
 * public method first resolves LoginData from the auth token and passes its customer id into every
 * DAO lookup, then maps failures to HTTP status codes through WebApplicationException or
 * ExceptionUtilities. Uploaded profile files arrive as a multipart "content" part, are checked as
 * a plist, and are stored encrypted with a key derived from a customer id. Both derived keys are
 * wiped in a finally block once used.
 */
package com.dalvavio.mobilecontrol.server.rs.iosprofile;

import com.dalvavio.mobilecontrol.server.commons.customer.Customer;
import com.dalvavio.mobilecontrol.server.commons.customer.CustomerDAO;
import com.dalvavio.mobilecontrol.server.commons.exception.EncryptionException;
import com.dalvavio.mobilecontrol.server.commons.exception.ExceptionUtilities;
import com.dalvavio.mobilecontrol.server.commons.exception.ObjectNotFoundException;
import com.dalvavio.mobilecontrol.server.commons.interceptors.DebugMethodCallInterceptor;
import com.dalvavio.mobilecontrol.server.commons.managedobject.ManagedObject;
import com.dalvavio.mobilecontrol.server.commons.managedobject.ManagedObjectProperty;
import com.dalvavio.mobilecontrol.server.commons.managedobject.ManagedObjectUtils;
import com.dalvavio.mobilecontrol.server.commons.managedobject.iosprofile.IosProfile;
import com.dalvavio.mobilecontrol.server.commons.managedobject.iosprofile.IosProfileDAO;
import com.dalvavio.mobilecontrol.server.commons.managedobject.iosprofile.IosProfileType;
import com.dalvavio.mobilecontrol.server.commons.managedobject.iosprofile.IosProfile_;
import com.dalvavio.mobilecontrol.server.commons.mdmfile.MdmFileInputStream;
import com.dalvavio.mobilecontrol.server.commons.mdmfile.MdmFileUtilities;
import com.dalvavio.mobilecontrol.server.commons.mdmsystem.MdmSystemConfiguration;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.iosmobileconfig.MobileConfig;
import com.dalvavio.mobilecontrol.server.commons.properties.SystemProperties;
import com.dalvavio.mobilecontrol.server.commons.tools.CommonUtilities;
import com.dalvavio.mobilecontrol.server.commons.tools.JacksonObjectMapperTools;
import com.dalvavio.mobilecontrol.server.commons.tools.PListUtils;
import com.dalvavio.mobilecontrol.server.rs.RSMoProperty;
import com.dalvavio.mobilecontrol.server.rs.login.LoginBean;
import com.dalvavio.mobilecontrol.server.rs.login.LoginData;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.inject.Inject;
import javax.interceptor.Interceptors;
import javax.persistence.EntityManager;
import javax.persistence.NoResultException;
import javax.persistence.PersistenceContext;
import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.Response;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.jboss.logging.Logger;
import org.jboss.resteasy.plugins.providers.multipart.InputPart;
import org.jboss.resteasy.plugins.providers.multipart.MultipartFormDataInput;

/**
 * NOT_SUPPORTED suspends any caller transaction, so these methods run without a container-managed
 * transaction, and the interceptor wraps every business method call.
 */
@Stateless
@TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
@Interceptors(DebugMethodCallInterceptor.class)
public class RSIosProfileBean {

	private static final Logger LOGGER = Logger.getLogger(RSIosProfileBean.class);

	/**
	 * Used both as the content type of downloaded profile files and as the type recorded for
	 * stored uploads.
	 */
	public static final String MEDIA_TYPE_APPLE_CONFIG = "application/x-apple-aspen-config";

	/**
	 * Multipart part that carries the raw profile file; it is read by
	 * createMobileConfigFromMultipartDataInput.
	 */
	public static final String MULTIPART_FORM_DATA_CONTENT = "content";

	/**
	 * Multipart part that carries the JSON metadata for createIosProfile.
	 */
	public static final String MULTIPART_FORM_DATA_PROFILE = "profile";

	@PersistenceContext
	private EntityManager em;

	@Inject
	private MdmSystemConfiguration mdmSystemConfiguration;

	@Inject
	private IosProfileDAO iosProfileDAO;

	@Inject
	private LoginBean login;

	@Inject
	private CustomerDAO customerDAO;

	@Inject
	private SystemProperties systemProperties;

	/**
	 * Retrieves a list of ios classic profiles
	 * 
	 * @param authToken
	 *            authToken
	 * @return list of ios classic profiles
	 */
	public List<RSIosProfileResult> getList(String authToken)
	{
		LoginData loginData = login.retrieveLoginDataFromCache(authToken);
		List<IosProfile> tmpList;

		// A failed lookup is logged and answered with an empty list, so callers see the same
		// result as for a customer with no profiles.
		try {
			tmpList = iosProfileDAO.listByCustomerId(loginData.getCustomerId());
		}
		catch (Exception e) {
			LOGGER.error("An error occured while retrieving a managedIosProfileList", e);
			return new ArrayList<>();
		}

		// Each entry gets its editable flag by comparing the caller's customer id with the profile
		// owner's.
		List<RSIosProfileResult> result = new ArrayList<RSIosProfileResult>(tmpList.size());
		for (IosProfile rcsMoIosProfile : tmpList) {
			result.add(new RSIosProfileResult(rcsMoIosProfile, loginData.getCustomerId()));
		}

		return result;
	}

	/**
	 * Retrieves a list of iosprofiles for the given property.
	 * 
	 * @param authToken
	 * @param propName
	 * @param propValue
	 * @return list of iosprofiles
	 */
	public List<RSIosProfileResult> getList(String authToken, String propName, String propValue)
	{
		LoginData loginData = login.retrieveLoginDataFromCache(authToken);
		List<ManagedObject> tmpList;

		try {
			// Matches profiles of the caller's customer by one property key and value, with the
			// same empty-list fallback on error as the overload above.
			tmpList = iosProfileDAO.listByProperty(loginData.getCustomerId(), propName, propValue);
		}
		catch (Exception e) {
			LOGGER.error("An error occured while retrieving a managedIosProfileList", e);
			return new ArrayList<>();
		}

		List<RSIosProfileResult> result = new ArrayList<RSIosProfileResult>(tmpList.size());
		for (ManagedObject managedObjectProfile : tmpList) {
			result.add(new RSIosProfileResult(managedObjectProfile, loginData.getCustomerId()));
		}

		return result;
	}

	/**
	 * Returns a detailed mdm object result
	 * 
	 * @param id
	 *            id of the mdm object
	 * @return detailed mdm object result
	 */
	public RSIosProfileDetailedResult getDetailed(String authToken, Long id)
	{
		LoginData loginData = login.retrieveLoginDataFromCache(authToken);

		try {
			// The lookup is scoped to the caller's customer and also passes the
			// managedObjectProperties attribute, which the loop below reads.
			IosProfile profile = iosProfileDAO.getByManagedObjectIdAndCustomerId(id, loginData.getCustomerId(), IosProfile_.managedObjectProperties);
			RSIosProfileDetailedResult result = new RSIosProfileDetailedResult(profile, loginData.getCustomerId());

			// A null property map leaves the result's properties null, so they are absent from the
			// output; an empty map yields an empty list.
			if (profile.getManagedObjectProperties() != null) {
				result.setProperties(new ArrayList<RSMoProperty>());
				for (ManagedObjectProperty prop : profile.getManagedObjectProperties().values()) {
					RSMoProperty rsProp = new RSMoProperty();
					rsProp.setPropertyKey(prop.getPropertyKey());
					rsProp.setPropertyValue(prop.getValue());
					result.getProperties().add(rsProp);
				}
			}
			return result;
		}
		catch (ObjectNotFoundException e) {
			throw ExceptionUtilities.handleObjectNotFoundExceptionForWebservices(e, "could not find ios profile with id " + id
					+ ", and customer id " + loginData.getCustomerId(), LOGGER);
		}
		catch (Exception e) {
			LOGGER.error("could not find ios profile with id " + id + ", and customer id " + loginData.getCustomerId() + " -  database error", e);
			// Any failure other than not-found, such as a database error, is answered with 409.
			throw new WebApplicationException(409);
		}
	}

	/**
	 * Returns the detailed ios ios profile (configuration file)
	 * 
	 * @param authToken
	 *            authToken
	 * @param id
	 *            profile id
	 * @return ios ios profile (configuration file)
	 */
	public Response getDetailedFile(String authToken, Long id)
	{
		LoginData loginData = login.retrieveLoginDataFromCache(authToken);

		InputStream in = null;

		// The key is declared before the try block so the finally block can always wipe it, once
		// it is made from the profile's owning customer after the lookup.
		byte[] decryptionKey = null;
		try {
			// The two boolean flags are passed as they stand; only the returned profile's owner
			// matters for the key below.
			IosProfile profile = iosProfileDAO.getByManagedObjectIdAndCustomerIdInAssignedCustomers(id, loginData.getCustomerId(), false, true);
			// The key comes from the profile owner's customer id, not the caller's.
			// createIosProfile encrypts with the creator's customer id and makes that customer the
			// owner, so the owner's id rebuilds the matching key. For example, a caller of
			// customer 5 reading a profile owned by customer 3 gets the key for 3.
			decryptionKey = mdmSystemConfiguration.generateCustomerSpecificKey(profile.getCustomer().getCustomerId());
			in = new MdmFileInputStream(profile.getCustomer(), profile.getMdmFile(), decryptionKey);

			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[2048];

			int read = 0;
			// The decrypted file is copied in 2048-byte chunks and held wholly in memory, because
			// the response body is built from a byte array.
			while ((read = in.read(buffer)) != -1) {
				out.write(buffer, 0, read);
			}

			Response.ResponseBuilder builder = Response.ok(out.toByteArray(), MEDIA_TYPE_APPLE_CONFIG);
			// The download name is the stored file name, which create and file update set to the
			// profile's name.
			builder.header("Content-Disposition", "attachment; filename=" + profile.getMdmFile().getFileName());
			return builder.build();
		}
		catch (NoResultException | ObjectNotFoundException e) {
			// A NoResultException from the lookup is treated like not-found. It is wrapped in a
			// new ObjectNotFoundException because the helper takes that type.
			throw ExceptionUtilities.handleObjectNotFoundExceptionForWebservices(new ObjectNotFoundException(), "could not find ios profile with id "
					+ id + ", and customer id " + loginData.getCustomerId(), LOGGER);
		}
		catch (Exception e) {
			LOGGER.error("could not get profile file with id " + id, e);
			// Any other failure, such as a failed read or decryption, is reported as a server
			// error.
			throw new WebApplicationException(500);
		}
		finally {
			// Runs on every path. If the lookup failed, the key is still null at this point.
			CommonUtilities.clearByteArrays(decryptionKey);
			IOUtils.closeQuietly(in);
		}
	}

	/**
	 * Creates an ios profile from the given request
	 * 
	 * @param authToken
	 *            authToken
	 * @param input
	 *            request
	 * @return ios profile
	 */
	public RSIosProfileDetailedResult createIosProfile(String authToken, MultipartFormDataInput input)
	{
		LoginData loginData = login.retrieveLoginDataFromCache(authToken);
		Map<String, List<InputPart>> uploadForm = input.getFormDataMap();
		// Metadata is checked before the file part, so a missing or doubled "profile" part fails
		// with 400 before any file is read.
		List<InputPart> profileInputParts = uploadForm.get(MULTIPART_FORM_DATA_PROFILE);

		if (profileInputParts == null) {
			LOGGER.error("could not find " + MULTIPART_FORM_DATA_PROFILE + " parameter in multipartform data request");
			throw new WebApplicationException(400);
		}
		// Exactly one part is allowed; two "profile" parts, for example, give 400.
		if (profileInputParts.size() != 1) {
			LOGGER.error("found " + profileInputParts.size() + " " + MULTIPART_FORM_DATA_PROFILE + " parameter, but should be exactly one");
			throw new WebApplicationException(400);
		}

		RSIosProfile profile = null;
		InputStream profileIn = null;

		try {
			profileIn = profileInputParts.get(0).getBody(InputStream.class, null);
			// Any read or JSON mapping failure becomes 400, and the part stream is closed either
			// way.
			profile = JacksonObjectMapperTools.OBJECT_MAPPER_UNCONFIGURED.readValue(profileIn, RSIosProfile.class);
		}
		catch (Exception e) {
			LOGGER.error("could not read ios profile from request", e);
			throw new WebApplicationException(400);
		}
		finally {
			IOUtils.closeQuietly(profileIn);
		}

		// Name, description and version are all required at creation, whereas updateIosProfile
		// treats blank values as "keep the stored value".
		if (StringUtils.isBlank(profile.getName())) {
			LOGGER.error("given profile has no name");
			throw new WebApplicationException(400);
		}
		if (StringUtils.isBlank(profile.getDescription())) {
			LOGGER.error("given profile has no description");
			throw new WebApplicationException(400);
		}
		if (StringUtils.isBlank(profile.getVersion())) {
			LOGGER.error("given profile has no version");
			throw new WebApplicationException(400);
		}

		Customer customer = null;
		try {
			// The new profile is owned by the caller's customer. A null result gives 404, which
			// the WebApplicationException catch below rethrows as is instead of turning it into
			// 409.
			customer = customerDAO.getById(loginData.getCustomerId());
			if (customer == null) {
				LOGGER.error("could not create ios profile");
				throw new WebApplicationException(404);
			}

			IosProfile newProfile = new IosProfile();
			newProfile.setName(profile.getName());
			newProfile.setVersion(profile.getVersion());
			newProfile.setDescription(profile.getDescription());
			if (profile.getProperties() != null) {
				for (RSMoProperty prop : profile.getProperties()) {
					newProfile.setProperty(prop.getPropertyKey(), prop.getPropertyValue());
				}
			}

			// The profile name doubles as the stored file name. Errors from parsing or encrypting
			// the "content" part keep their own 400 or 500 status through the rethrow below.
			IosMobileConfig config = createMobileConfigFromMultipartDataInput(input, loginData, newProfile.getName());
			newProfile.setMdmFile(config.getMdmFile());
			// The profile identifier is the PayloadIdentifier read from the uploaded plist.
			newProfile.setIosProfileIdentifier(config.getProfileIdentifier());
			newProfile.setIosProfileType(IosProfileType.importedConfiguration);
			newProfile.setCustomer(customer);

			// At creation the owner is the only assigned customer.
			Set<Customer> assignedCustomers = new HashSet<>();
			assignedCustomers.add(customer);
			newProfile.setAssignedCustomers(assignedCustomers);
			// The checksum is computed only after name, version, description, properties, file,
			// identifier, type and customers are set, so those values are in place when it runs.
			newProfile.setChecksum(ManagedObjectUtils.calculateObjectChecksum(newProfile));
			newProfile.setInsertedBy(loginData.getUserName());
			// Uniqueness is checked before save. A failure in either call that is neither
			// ObjectNotFoundException nor WebApplicationException ends in the generic 409 branch.
			iosProfileDAO.validateUniqueness(newProfile);
			iosProfileDAO.save(newProfile, loginData.getUserName());

			// The returned detail has no properties list, because only getDetailed fills it.
			return new RSIosProfileDetailedResult(newProfile, loginData.getCustomerId());
		}
		catch (ObjectNotFoundException e) {
			throw ExceptionUtilities.handleObjectNotFoundExceptionForWebservices(e, "could not create ios profile", LOGGER);
		}
		catch (WebApplicationException e) {
			throw e;
		}
		catch (Exception e) {
			LOGGER.error("could not create ios profile", e);
			throw new WebApplicationException(409);
		}
	}

	/**
	 * Updates an ios profile
	 * 
	 * @param authToken
	 *            authToken
	 * @param id
	 *            ios profile id
	 * @param profile
	 *            ios profile
	 */
	public void updateIosProfile(String authToken, Long id, RSIosProfile profile)
	{
		LoginData loginData = login.retrieveLoginDataFromCache(authToken);

		IosProfile iosProfile;
		try {
			// The lookup is scoped to the caller's customer and passes the property and
			// assigned-customer attributes. Not-found goes through the helper, and any other
			// failure becomes 409.
			iosProfile = iosProfileDAO.getByManagedObjectIdAndCustomerId(id, loginData.getCustomerId(), IosProfile_.managedObjectProperties,
					IosProfile_.assignedCustomers);
		}
		catch (ObjectNotFoundException e) {
			throw ExceptionUtilities.handleObjectNotFoundExceptionForWebservices(e, "could not find ios profile with id " + id + " and customer id "
					+ loginData.getCustomerId(), LOGGER);
		}
		catch (Exception e) {
			LOGGER.error("could not update ios profile with id " + id + " and customer id " + loginData.getCustomerId(), e);
			throw new WebApplicationException(409);
		}

		// This is a partial update: a null or blank name, version or description keeps the stored
		// value.
		if (StringUtils.isNotBlank(profile.getName())) {
			iosProfile.setName(profile.getName());
		}
		if (StringUtils.isNotBlank(profile.getVersion())) {
			iosProfile.setVersion(profile.getVersion());
		}
		if (StringUtils.isNotBlank(profile.getDescription())) {
			iosProfile.setDescription(profile.getDescription());
		}
		// Only the keys present in the request are set. This loop never removes existing
		// properties.
		if (profile.getProperties() != null) {
			for (RSMoProperty prop : profile.getProperties()) {
				iosProfile.setProperty(prop.getPropertyKey(), prop.getPropertyValue());
			}
		}

		try {
			// The checksum is recomputed after the field changes above, then uniqueness is checked
			// before saving.
			iosProfile.setChecksum(ManagedObjectUtils.calculateObjectChecksum(iosProfile));
			iosProfile.setUpdatedBy(loginData.getUserName());
			iosProfileDAO.validateUniqueness(iosProfile);
			iosProfileDAO.save(iosProfile, loginData.getUserName());
		}
		catch (ObjectNotFoundException e) {
			throw ExceptionUtilities.handleObjectNotFoundExceptionForWebservices(e, "could not find ios profile with id " + id + ", and customer id "
					+ loginData.getCustomerId(), LOGGER);
		}
		catch (WebApplicationException e) {
			throw e;
		}
		catch (Exception e) {
			LOGGER.error("could not update ios profile", e);
			throw new WebApplicationException(409);
		}
	}

	/**
	 * Updates an ios profile file
	 * 
	 * @param authToken
	 *            authToken
	 * @param id
	 *            ios profile id
	 * @param input
	 *            request
	 */
	public void updateIosProfileFile(String authToken, Long id, MultipartFormDataInput input)
	{
		LoginData loginData = login.retrieveLoginDataFromCache(authToken);

		try {
			// The profile must belong to the caller's customer. Its name becomes the file name of
			// the replacement upload.
			IosProfile profile = iosProfileDAO.getByManagedObjectIdAndCustomerId(id, loginData.getCustomerId(), IosProfile_.assignedCustomers,
					IosProfile_.managedObjectProperties);
			IosMobileConfig config = createMobileConfigFromMultipartDataInput(input, loginData, profile.getName());
			profile.setMdmFile(config.getMdmFile());
			profile.setIosProfileIdentifier(config.getProfileIdentifier());
			// The type is set to importedConfiguration whatever it was before, because the stored
			// file is now an uploaded one.
			profile.setIosProfileType(IosProfileType.importedConfiguration);

			// The checksum is recomputed after the new file and identifier are set.
			profile.setChecksum(ManagedObjectUtils.calculateObjectChecksum(profile));
			profile.setUpdatedBy(loginData.getUserName());
			iosProfileDAO.validateUniqueness(profile);
			iosProfileDAO.save(profile, loginData.getUserName());
		}
		catch (ObjectNotFoundException e) {
			throw ExceptionUtilities.handleObjectNotFoundExceptionForWebservices(e, "could not find ios profile with id " + id, LOGGER);
		}
		catch (WebApplicationException e) {
			throw e;
		}
		catch (Exception e) {
			LOGGER.error("could not update ios profile with id " + id + ", and customer id " + loginData.getCustomerId(), e);
			throw new WebApplicationException(409);
		}
	}

	/**
	 * Deletes an ios profile
	 * 
	 * @param authToken
	 * @param id
	 *            id of the ios profile
	 */
	public void deleteIosProfile(String authToken, Long id)
	{
		LoginData loginData = login.retrieveLoginDataFromCache(authToken);

		try {
			// Looking the profile up first restricts deletion to profiles of the caller's
			// customer. The delete then uses the id returned by that lookup.
			IosProfile profile = iosProfileDAO.getByManagedObjectIdAndCustomerId(id, loginData.getCustomerId());
			iosProfileDAO.delete(profile.getManagedObjectId(), loginData.getUserName());
		}
		catch (ObjectNotFoundException e) {
			throw ExceptionUtilities.handleObjectNotFoundExceptionForWebservices(e, "could not find ios profile with id " + id, LOGGER);
		}
		catch (Exception e) {
			LOGGER.error("could not update ios profile with id " + id + ", and customer id " + loginData.getCustomerId(), e);
			throw new WebApplicationException(409);
		}
	}

	/**
	 * Creates a mobile config with its encrypted mdm file from a multipart form data input
	 * 
	 * @param input
	 *            input
	 * @param loginData
	 *            login data
	 * @param fileName
	 *            filename
	 * @return mobile config
	 */
	IosMobileConfig createMobileConfigFromMultipartDataInput(MultipartFormDataInput input, LoginData loginData, String fileName)
	{
		// Package-private helper shared by createIosProfile and updateIosProfileFile. It reads the
		// "content" part, checks that it is a plist, and returns its payload identifier together
		// with the encrypted stored file.
		Map<String, List<InputPart>> uploadForm = input.getFormDataMap();
		List<InputPart> contentInputParts = uploadForm.get(MULTIPART_FORM_DATA_CONTENT);

		if (contentInputParts == null) {
			LOGGER.error("could not find " + MULTIPART_FORM_DATA_CONTENT + " parameter in multipartform data request");
			throw new WebApplicationException(400);
		}

		// Exactly one "content" part is accepted; zero parts are caught by the null check above,
		// and two or more give 400.
		if (contentInputParts.size() != 1) {
			LOGGER.error("found " + contentInputParts.size() + " " + MULTIPART_FORM_DATA_CONTENT + " parameter, but should be exactly one");
			throw new WebApplicationException(400);
		}

		InputStream in = null;
		// The key is built before the try block so the finally block can wipe it on every path. It
		// derives from the caller's customer id, which createIosProfile also makes the owner.
		byte[] encryptionKey = mdmSystemConfiguration.generateCustomerSpecificKey(loginData.getCustomerId());

		try {
			in = contentInputParts.get(0).getBody(InputStream.class, null);
			// The whole upload is read into memory once, because the bytes are needed three times:
			// for validation, for parsing and, through a fresh ByteArrayInputStream, for
			// encryption.
			byte[] content = IOUtils.toByteArray(in);

			// A non-plist upload fails here with 400 before any parsing or encryption. The
			// WebApplicationException catch below passes that status through unchanged.
			if (!PListUtils.isValidPlist(content)) {
				LOGGER.error("given data is not a valid plist");
				throw new WebApplicationException(400);
			}

			MobileConfig mobileConfig = MobileConfig.fromPlist(content);
			// The central-backend setting is passed through to the file utility along with the
			// key, name and media type.
			return new IosMobileConfig(mobileConfig.getPayloadIdentifier(), MdmFileUtilities.getMdmFileFromInputStream(new ByteArrayInputStream(content),
					fileName, MEDIA_TYPE_APPLE_CONFIG, encryptionKey, systemProperties.isCentralBackend()));
		}
		catch (IOException e) {
			LOGGER.error("could read mobile config from multpart form data request", e);
			throw new WebApplicationException(400);
		}
		catch (EncryptionException e) {
			LOGGER.error("could not encrypt mobileconfig file", e);
			throw new WebApplicationException(500);
		}
		catch (WebApplicationException e) {
			throw e;
		}
		catch (Exception e) {
			LOGGER.error("could not read mobile config from data", e);
			throw new WebApplicationException(400);
		}
		finally {
			CommonUtilities.clearByteArrays(encryptionKey);
			IOUtils.closeQuietly(in);
		}
	}
}
