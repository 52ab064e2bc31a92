/*
 * Serves the REST operations on Windows Phone profiles for the logged-in customer: listing,
 * reading details, downloading the decrypted profile file, creating a profile from a multipart
 * upload, updating its metadata or its file, and deleting it. Every public operation first turns
 * the auth token into LoginData through LoginBean, and every DAO lookup is scoped to that customer
 * id. Reads go through loadOwnedWindowsPhoneProfile, which finds profiles the customer is assigned
 * to, while update and delete also look the profile up by owning customer id. Uploaded files pass
 * through getMdmFileFromMultipartDataInput, which checks that the XML parses and encrypts it with
 * a customer-specific key. Failures are turned into WebApplicationException status codes.
 */
package com.dalvavio.mobilecontrol.server.rs.winphoneprofile;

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
import com.dalvavio.mobilecontrol.server.commons.managedobject.windesktopprofile.WindowsDesktopProfile_;
import com.dalvavio.mobilecontrol.server.commons.managedobject.winphoneprofile.WindowsPhoneProfile;
import com.dalvavio.mobilecontrol.server.commons.managedobject.winphoneprofile.WindowsPhoneProfileDAO;
import com.dalvavio.mobilecontrol.server.commons.mdmfile.MdmFile;
import com.dalvavio.mobilecontrol.server.commons.mdmfile.MdmFileInputStream;
import com.dalvavio.mobilecontrol.server.commons.mdmfile.MdmFileUtilities;
import com.dalvavio.mobilecontrol.server.commons.mdmsystem.MdmSystemConfiguration;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.windows.winphone.WindowsPhoneConfig;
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
 * With NOT_SUPPORTED, the bean's methods run outside any container transaction, so consecutive DAO
 * calls such as validateUniqueness and save are not wrapped in one transaction started here.
 */
@Stateless
@TransactionAttribute(value = TransactionAttributeType.NOT_SUPPORTED)
public class RSWinphoneProfileBean
{
   // logger
   private static final Logger LOGGER = Logger.getLogger(RSWinphoneProfileBean.class);

   /**
    * Used both as the Content-Type of the download response and as the type recorded when an
    * upload is encrypted into an MdmFile.
    */
   public static final String MIMETYPE_WINPHONEPROFILE = "application/xml";

   /**
    * Form field carrying the profile XML file; read only by getMdmFileFromMultipartDataInput.
    */
   public static final String MULTIPART_FORM_DATA_CONTENT = "content";
   /**
    * Form field carrying the profile metadata that createWinphoneProfile reads with Jackson into
    * an RSWinphoneProfile.
    */
   public static final String MULTIPART_FORM_DATA_PROFILE = "profile";

   // persistence context
   @PersistenceContext
   private EntityManager em;

   // system configuration
   @Inject
   private MdmSystemConfiguration mdmSystemConfiguration;

   // dao
   @Inject
   private WindowsPhoneProfileDAO winphoneProfileDAO;

   @Inject
   private CustomerDAO customerDAO;

   /**
    * Resolves the auth token into LoginData, whose customer id and user name scope and attribute
    * every operation below.
    */
   @Inject
   private LoginBean login;

   /**
    * Read only for the central-backend flag that is passed to MdmFileUtilities when an upload is
    * encrypted.
    */
   @Inject
   private SystemProperties systemProperties;

   /**
    * @param authToken
    * @return a list of RSWinphoneProfileResult objects of the logged in customer
    */
   public List<RSWinphoneProfileResult> getList(String authToken)
   {
      LoginData loginData = this.login.retrieveLoginDataFromCache(authToken);
      LOGGER.info(loginData + " get list of winphone profiles");


      List<WindowsPhoneProfile> tmpList = null;
      try
      {
         // The query is bounded by the caller's customer id, so no other customer's profiles are
         // listed here.
         tmpList = this.winphoneProfileDAO.listByCustomerId(loginData.getCustomerId());
      }

      catch (PersistenceOperationException e)
      {
         LOGGER.error("a database error occured while retrieving winphoneProfileList", e);
         // A database error yields an empty list instead of an error status, so the client sees
         // the same answer as when no profiles exist.
         return new ArrayList<>();
      }

      List<RSWinphoneProfileResult> result = new ArrayList<>(tmpList.size());

      for (WindowsPhoneProfile rcsMoWinphoneProfile : tmpList)
      {
         result.add(new RSWinphoneProfileResult(rcsMoWinphoneProfile, loginData.getCustomerId()));
      }

      return result;
   }
   
   /**
    * @param authToken
    * @param propName
    * @param propValue
    * @return a list of RSWinphoneProfileResult objects
    */
   public List<RSWinphoneProfileResult> getList(String authToken, String propName, String propValue)
   {
      LoginData loginData = this.login.retrieveLoginDataFromCache(authToken);
      LOGGER.info(loginData + " get list of winphone profiles");


      List<ManagedObject> tmpList = null;
      try
      {
         // The DAO filters the customer's profiles by one property name and value and returns them
         // as ManagedObject, so the ManagedObject constructor of the result is used below.
         tmpList = this.winphoneProfileDAO.listByProperty(loginData.getCustomerId(), propName, propValue);
      }

      catch (PersistenceOperationException e)
      {
         LOGGER.error("a database error occured while retrieving winphoneProfileList", e);
         // As in the other getList, a database error is reported to the client as an empty list.
         return new ArrayList<>();
      }

      List<RSWinphoneProfileResult> result = new ArrayList<>(tmpList.size());

      for (ManagedObject managedObjectProfile : tmpList)
      {
         result.add(new RSWinphoneProfileResult(managedObjectProfile, loginData.getCustomerId()));
      }

      return result;
   }

   /**
    * @param authToken
    * @param id
    * @return the detailed profile with its properties
    */
   public RSWinphoneProfileDetailedResult getDetailed(String authToken, Long id)
   {
      LoginData loginData = this.login.retrieveLoginDataFromCache(authToken);
      LOGGER.info(loginData + " get winphone profile with id " + id);

      // No file segments are loaded, but the property collection is fetched so the properties map
      // can be read below.
      WindowsPhoneProfile profile = this.loadOwnedWindowsPhoneProfile(id, loginData.getCustomerId(), false, WindowsDesktopProfile_.managedObjectProperties);

      RSWinphoneProfileDetailedResult result = new RSWinphoneProfileDetailedResult(profile, loginData.getCustomerId());

      // The constructor has already filled properties from this same map; when the map is not
      // empty, this block replaces that list with a newly built one holding the same entries, and
      // when it is empty the constructor's empty list is kept.
      if (!profile.getManagedObjectProperties().isEmpty())
      {
         result.setProperties(new ArrayList<RSMoProperty>());

         for (ManagedObjectProperty prop : profile.getManagedObjectProperties()
                                                  .values())
         {
            RSMoProperty rsProp = new RSMoProperty();
            rsProp.setPropertyKey(prop.getPropertyKey());
            rsProp.setPropertyValue(prop.getValue());
            result.getProperties()
                  .add(rsProp);
         }
      }

      return result;
   }

   /**
    * @param authToken
    * @param id
    * @return the decrypted profile file as attachment
    */
   public Response getDetailedFile(String authToken, Long id)
   {
      LoginData loginData = this.login.retrieveLoginDataFromCache(authToken);
      LOGGER.info(loginData + " get windowsphone profile file with id " + id);

      InputStream in = null;
      // The key is derived from the profile's owning customer and must be wiped in the finally
      // block on every path, including failures.
      byte[] decryptionKey = null;
      try
      {
         // Passing true also loads the file segments, which the MdmFileInputStream below reads to
         // rebuild the content.
         WindowsPhoneProfile profile = this.loadOwnedWindowsPhoneProfile(id, loginData.getCustomerId(), true);
         // The key is derived from the owning customer, not from the caller, because uploads are
         // encrypted with the uploader's key and only the owner can upload; an assigned customer
         // can therefore still decrypt.
         decryptionKey = mdmSystemConfiguration.generateCustomerSpecificKey(profile.getCustomer().getCustomerId());

         in = new MdmFileInputStream(profile.getCustomer(), profile.getMdmFile(), decryptionKey);

         // The whole decrypted file is collected in memory in 2048-byte reads so that its length
         // is known for Content-Length before the response is built.
         ByteArrayOutputStream out = new ByteArrayOutputStream();
         byte[] buffer = new byte[2048];
         int read = 0;
         while ((read = in.read(buffer)) != -1)
         {
            out.write(buffer, 0, read);
         }

         // replaceAll below replaces every header set earlier on the builder, so the Cache-Control
         // value that is sent is the one in the header map.
         CacheControl cacheControl = CacheControl.valueOf("must-revalidate, post-check=0, pre-check=0");

         MultivaluedMap<String, Object> headers = new MultivaluedHashMap<String, Object>();
         headers.add("Pragma", "private");
         headers.add("Expires", "0");
         headers.add("Cache-Control", "must-revalidate, post-check=0, pre-check=0");
         // The download name is the stored MdmFile name, which for uploads made by this bean is
         // the profile name.
         headers.add("Content-Disposition", "attachment; filename=\"" + profile.getMdmFile()
                                                                               .getFileName()
                                                     + "\";");
         headers.add("Content-Length", out.toByteArray().length);

         return Response.ok(out.toByteArray())
                        .cacheControl(cacheControl)
                        .replaceAll(headers)
                        .type(RSWinphoneProfileBean.MIMETYPE_WINPHONEPROFILE)
                        .build();
      }

      catch (WebApplicationException e)
      {
         // Rethrown unchanged so a status already chosen by loadOwnedWindowsPhoneProfile, such as
         // 409, is not turned into 404 by the next catch.
         throw e;
      }

      catch (Exception e)
      {
         LOGGER.info("could not get profile file with id " + id, e);
         // Any other failure, including a decryption or read error, is answered as 404.
         throw new WebApplicationException(404);
      }

      finally
      {
         // Runs on every path, so the key bytes are wiped and the stream is closed even when
         // loading or decrypting fails.
         CommonUtilities.clearByteArrays(decryptionKey);
         IOUtils.closeQuietly(in);
      }
   }

   /**
    * @param authToken
    * @param input
    * @return the created profile
    */
   public RSWinphoneProfileDetailedResult createWinphoneProfile(String authToken, MultipartFormDataInput input)
   {
      LoginData loginData = this.login.retrieveLoginDataFromCache(authToken);
      LOGGER.info(loginData + " create new windowsphone profile");

      Map<String, List<InputPart>> uploadForm = input.getFormDataMap();

      // Exactly one profile part is accepted; a missing or repeated part gives 400 before anything
      // is parsed.
      List<InputPart> profileInputParts = uploadForm.get(MULTIPART_FORM_DATA_PROFILE);
      if (profileInputParts == null)
      {
         LOGGER.info("could not find " + MULTIPART_FORM_DATA_PROFILE + " parameter in multipartform data request");
         throw new WebApplicationException(400);
      }

      if (profileInputParts.size() != 1)
      {
         LOGGER.info("found " + profileInputParts.size() + " " + MULTIPART_FORM_DATA_PROFILE
                     + " parameter, but should be exactly one");
         throw new WebApplicationException(400);
      }

      RSWinphoneProfile profile = null;
      InputStream profileIn = null;
      try
      {

         profileIn = profileInputParts.get(0)
                                      .getBody(InputStream.class, null);
         // Any read or mapping error of the metadata is answered with 400 in the catch below.
         profile = JacksonObjectMapperTools.OBJECT_MAPPER_UNCONFIGURED.readValue(profileIn, RSWinphoneProfile.class);

      }

      catch (Exception e)
      {
         LOGGER.info("could not read windowsphone profile from request", e);
         throw new WebApplicationException(400);
      }

      finally
      {
         IOUtils.closeQuietly(profileIn);
      }

      // check given name
      if (StringUtils.isBlank(profile.getName()))
      {
         LOGGER.info("given profile has no name");
         throw new WebApplicationException(400);
      }

      // check given description
      if (StringUtils.isBlank(profile.getDescription()))
      {
         LOGGER.info("given profile has no description");
         throw new WebApplicationException(400);
      }

      Customer customer = null;
      try
      {
         // Load Customer
         customer = this.customerDAO.getById(loginData.getCustomerId());

         // Set Values to new Profile
         WindowsPhoneProfile newProfile = new WindowsPhoneProfile();
         newProfile.setName(profile.getName());
         // The version is copied as given and may be null.
         newProfile.setVersion(profile.getVersion());
         newProfile.setDescription(profile.getDescription());

         if (profile.getProperties() != null)
         {
            for (RSMoProperty prop : profile.getProperties())
            {
               newProfile.setProperty(prop.getPropertyKey(), prop.getPropertyValue());
            }
         }
         else
         {
            // as for apps: a new profile without properties has an empty map, which the result reads
            newProfile.setManagedObjectProperties(new HashMap<>());
         }

         // The file is read and encrypted only after the metadata has passed its checks; its 400
         // or 500 error arrives as a WebApplicationException and is rethrown as it is. The profile
         // name becomes the file name.
         newProfile.setMdmFile(this.getMdmFileFromMultipartDataInput(input, loginData, profile.getName()));
         newProfile.setCustomer(customer);

         // The creating customer is both the owner and the only assigned customer, so
         // loadOwnedWindowsPhoneProfile finds the profile for it later.
         Set<Customer> assignedCustomers = new HashSet<>();
         assignedCustomers.add(customer);
         newProfile.setAssignedCustomers(assignedCustomers);

         // The checksum is computed only after every field, the file included, has been set, so it
         // reflects the state that is saved.
         newProfile.setChecksum(ManagedObjectUtils.calculateObjectChecksum(newProfile));

         if (newProfile.getManagedObjectId() == null)
         {
            newProfile.setInsertedBy(loginData.getUserName());
         }

         else
         {
            newProfile.setUpdatedBy(loginData.getUserName());
         }

         // A uniqueness violation throws before save and ends in the generic 409 catch.
         this.winphoneProfileDAO.validateUniqueness(newProfile);

         // Save the profile
         this.winphoneProfileDAO.save(newProfile, loginData.getUserName());

         return new RSWinphoneProfileDetailedResult(newProfile, loginData.getCustomerId());
      }

      catch (ObjectNotFoundException e)
      {
         throw ExceptionUtilities.handleObjectNotFoundExceptionForWebservices(e,
                                                                              "could not find customer " + loginData.getCustomerId(),
                                                                              LOGGER);
      }

      catch (WebApplicationException e)
      {
         throw e;
      }

      catch (Exception e)
      {
         LOGGER.error("could not create windows phone profile", e);
         // Any other failure, such as a uniqueness or persistence error, is reported as 409
         // Conflict.
         throw new WebApplicationException(409);
      }
   }

   /**
    * @param authToken
    * @param id
    * @param profile
    */
   public void updateWinphoneProfile(String authToken, Long id, RSWinphoneProfile profile)
   {
      LoginData loginData = this.login.retrieveLoginDataFromCache(authToken);
      LOGGER.info(loginData + " update windowsphone profile with id " + id);

      // Loads the profile with its properties and assigned customers; at this point any assigned
      // customer passes, and the stricter owner check follows in the try block.
      WindowsPhoneProfile profileLoaded = this.loadOwnedWindowsPhoneProfile(id,
                                                                            loginData.getCustomerId(),
                                                                            false,
                                                                            WindowsDesktopProfile_.managedObjectProperties,
                                                                            WindowsDesktopProfile_.assignedCustomers);
      // check the given name
      if (StringUtils.isNotBlank(profile.getName()))
      {
         profileLoaded.setName(profile.getName());
      }

      if (profile.getVersion() != null)
      {
         profileLoaded.setVersion(profile.getVersion());
      }

      // check the given description
      if (StringUtils.isNotBlank(profile.getDescription()))
      {
         profileLoaded.setDescription(profile.getDescription());
      }

      if (profile.getProperties() != null)
      {
         // Only the keys that are sent are set; keys missing from the request are not touched by
         // this loop, so properties cannot be removed through this call.
         for (RSMoProperty prop : profile.getProperties())
         {
            profileLoaded.setProperty(prop.getPropertyKey(), prop.getPropertyValue());
         }
      }

      try
      {
         // only the owning customer may modify the profile
         this.winphoneProfileDAO.getByManagedObjectIdAndCustomerId(id, loginData.getCustomerId());

         // The checksum is recomputed after the merged fields have been applied, so it covers the
         // updated state.
         profileLoaded.setChecksum(ManagedObjectUtils.calculateObjectChecksum(profileLoaded));

         if (profileLoaded.getManagedObjectId() == null)
         {
            profileLoaded.setInsertedBy(loginData.getUserName());
         }

         else
         {
            profileLoaded.setUpdatedBy(loginData.getUserName());
         }

         // validate uniqueness
         this.winphoneProfileDAO.validateUniqueness(profileLoaded);

         this.winphoneProfileDAO.save(profileLoaded, loginData.getUserName());
      }

      catch (WebApplicationException e)
      {
         // Keeps any status already chosen instead of letting the generic catch turn it into 409.
         throw e;
      }

      catch (ObjectNotFoundException e)
      {
         throw ExceptionUtilities.handleObjectNotFoundExceptionForWebservices(e,
                                                                              "could not find windows phone profile with id " + id
                                                                                                                  + ", and customer id "
                                                                                                                  + loginData.getCustomerId(),
                                                                              LOGGER);
      }

      catch (Exception e)
      {
         // Other failures, such as a uniqueness violation or a persistence error, are reported as
         // 409 Conflict.
         LOGGER.error("could not update windows phone profile with id " + id + ", and customer id " + loginData.getCustomerId(), e);
         throw new WebApplicationException(409);
      }
   }

   /**
    * @param authToken
    * @param id
    * @param input
    */
   public void updateWinphoneProfileFile(String authToken, Long id, MultipartFormDataInput input)
   {
      LoginData loginData = this.login.retrieveLoginDataFromCache(authToken);
      LOGGER.info(loginData + " update winphone profile config with id " + id);

      try
      {
         // Ownership is checked against the owning customer; a load failure turns into a 404 or
         // 409 before any file is read.
         this.winphoneProfileDAO.getByManagedObjectIdAndCustomerId(id, loginData.getCustomerId());
         // With ownership established, the profile is loaded with its assigned customers and
         // properties so that the save below keeps those collections.
         WindowsPhoneProfile profile = this.loadOwnedWindowsPhoneProfile(id,
                                                                         loginData.getCustomerId(),
                                                                         false,
                                                                         WindowsDesktopProfile_.assignedCustomers,
                                                                         WindowsDesktopProfile_.managedObjectProperties);

         // set mdm file
         profile.setMdmFile(getMdmFileFromMultipartDataInput(input, loginData, profile.getName()));
         // The checksum is recomputed after the file has been replaced, since the old value no
         // longer covers the new file.
         profile.setChecksum(ManagedObjectUtils.calculateObjectChecksum(profile));

         if (profile.getManagedObjectId() == null)
         {
            profile.setInsertedBy(loginData.getUserName());
         }

         else
         {
            profile.setUpdatedBy(loginData.getUserName());
         }

         // validate uniqueness
         this.winphoneProfileDAO.validateUniqueness(profile);

         // store the modified profile
         this.winphoneProfileDAO.save(profile, loginData.getUserName());
      }

      catch (WebApplicationException e)
      {
         // Preserves the 400 or 500 status from the upload parsing and the statuses raised by
         // loadOwnedWindowsPhoneProfile.
         throw e;
      }

      catch (ObjectNotFoundException e)
      {
         throw ExceptionUtilities.handleObjectNotFoundExceptionForWebservices(e,
                                                                              "could not find windows phone profile with id " + id
                                                                                                                  + ", and customer id "
                                                                                                                  + loginData.getCustomerId(),
                                                                              LOGGER);
      }

      catch (Exception e)
      {
         LOGGER.error("could not update windows phone profile with id " + id + ", and customer id " + loginData.getCustomerId(), e);
         throw new WebApplicationException(409);
      }

   }

   /**
    * @param authToken
    * @param id
    */
   public void deleteWinphoneProfile(String authToken, Long id)
   {
      LoginData loginData = this.login.retrieveLoginDataFromCache(authToken);
      LOGGER.info(loginData + " delete winphone profile with id " + id);

      try
      {
         // reload object with given id and customer id
         WindowsPhoneProfile profile = this.winphoneProfileDAO.getByManagedObjectIdAndCustomerId(id, loginData.getCustomerId());
         // The delete uses the id of the profile loaded by owning customer, so a customer that is
         // only assigned cannot delete it.
         this.winphoneProfileDAO.delete(profile.getManagedObjectId(), loginData.getUserName());
      }

      catch (ObjectNotFoundException e)
      {
         throw ExceptionUtilities.handleObjectNotFoundExceptionForWebservices(e,
                                                                              "could not delete windowsphone profile with id " + id,
                                                                              LOGGER);
      }

      catch (PersistenceOperationException e)
      {
         LOGGER.error("could not delete windowsphone profile with id " + id + " - database error", e);
         throw new WebApplicationException(409);
      }

      catch (ConcurrentModificationException e)
      {
         LOGGER.error("could not delete windowsphone profile with id " + id + " - concurrency issue", e);
         throw new WebApplicationException(409);
      }

      catch (NonUniqueException e)
      {
         LOGGER.error("could not delete windowsphone profile with id " + id + " - conflicting multiple results",
                      e);
         throw new WebApplicationException(409);
      }

      catch (ManagedObjectPartOfTaskBundleException e)
      {
         // Each refusal from the DAO (task bundle membership, assignment, concurrency, non-unique
         // result, database error) becomes 409 and differs only in its log message.
         LOGGER.error("could not delete windowsphone profile with id " + id + " - is part of task bundle", e);
         throw new WebApplicationException(409);
      }

      catch (ManagedObjectHasAssignedObjectsException e)
      {
         LOGGER.error("could not delete windowsphone profile with id " + id + " - is assigned to a device", e);
         throw new WebApplicationException(409);
      }
   }

   /**
    * Fetch mdmFile from multipart data input. This file is only parsed as WindowsPhoneConfig XML and then encrypted and stored as mdmFile
    * 
    * @param input
    * @param loginData
    * @param fileName
    * @return the encrypted mdmFile
    */
   public MdmFile getMdmFileFromMultipartDataInput(MultipartFormDataInput input, LoginData loginData, String fileName)
   {
      // Shared by createWinphoneProfile and updateWinphoneProfileFile; exactly one content part is
      // required, otherwise 400.
      Map<String, List<InputPart>> uploadForm = input.getFormDataMap();

      List<InputPart> contentInputParts = uploadForm.get(MULTIPART_FORM_DATA_CONTENT);
      if (contentInputParts == null)
      {
         LOGGER.info("could not find " + MULTIPART_FORM_DATA_CONTENT + " parameter in multipartform data request");
         throw new WebApplicationException(400);
      }

      if (contentInputParts.size() != 1)
      {
         LOGGER.info("found " + contentInputParts.size() + " " + MULTIPART_FORM_DATA_CONTENT
            + " parameter, but should be exactly one");
         throw new WebApplicationException(400);
      }

      InputStream in = null;
      // The key is derived from the caller's customer id before the try block so the finally
      // clause can wipe it; both callers make sure this customer owns the profile, which matches
      // the owner key getDetailedFile uses to decrypt.
      byte[] encryptionKey = mdmSystemConfiguration.generateCustomerSpecificKey(loginData.getCustomerId());
      try
      {
         in = contentInputParts.get(0)
                               .getBody(InputStream.class, null);

         // read all data into memory
         final byte[] content = IOUtils.toByteArray(in);

         // parse data to WindowsPhoneConfig to validate it
         WindowsPhoneConfig.fromXml(new String(content, StandardCharsets.UTF_8));

         // encrypt file and put into the new mdmFile
         return MdmFileUtilities.getMdmFileFromInputStream(new ByteArrayInputStream(content),
                                                           fileName,
                                                           MIMETYPE_WINPHONEPROFILE,
                                                           encryptionKey,
                                                           systemProperties.isCentralBackend());
      }
      catch (IOException e)
      {
         LOGGER.error("could not read windowsphone profile from multipart form data request", e);
         // A read failure of the uploaded part counts as a bad request.
         throw new WebApplicationException(400);
      }
      catch (EncryptionException e)
      {
         LOGGER.error("could not encrypt windowsphone profile file", e);
         // An encryption failure is a server-side problem and is answered with 500, unlike the
         // input errors around it.
         throw new WebApplicationException(500);
      }
      catch (Exception e)
      {
         LOGGER.error("could not read windowsphone profile from data", e);
         throw new WebApplicationException(400);
      }
      finally
      {
         CommonUtilities.clearByteArrays(encryptionKey);
         IOUtils.closeQuietly(in);
      }
   }

   /**
    * Get windows phone profile only if the profile with the given id is accessable by given customer id
    * @param id
    * @param customerId
    * @param withMdmFileRefFileSegments Also fetch mdmFileRefFileSegments
    * @param collectionsToFetch additional collections to fetch 
    * @return the loaded profile
    */
   public WindowsPhoneProfile loadOwnedWindowsPhoneProfile(Long id, Long customerId, Boolean withMdmFileRefFileSegments, Object... collectionsToFetch)
   {
      try
      {
         // Finds the profile by id only when customerId is among its assigned customers, so
         // assigned customers pass here as well as the owner; the collections given are passed on
         // to the DAO to be fetched.
         return this.winphoneProfileDAO.getByManagedObjectIdAndCustomerIdInAssignedCustomers(id, customerId, false, withMdmFileRefFileSegments, collectionsToFetch);
      }

      catch (ObjectNotFoundException e)
      {
         // A missing profile or a profile not assigned to the customer goes through the shared
         // not-found handling; any other failure below gives 409.
         throw ExceptionUtilities.handleObjectNotFoundExceptionForWebservices(e,
                                                                              "could not load windows phone profile with id " + id
                                                                                                                  + ", and customer id "
                                                                                                                  + customerId,
                                                                              LOGGER);
      }

      catch (Exception e)
      {
         LOGGER.error("could not load windows phone profile with id " + id + ", and customer id " + customerId, e);
         throw new WebApplicationException(409);
      }
   }
}
