/*
 * Handles the central-export migration requests, each scoped to the customer whose cloud UUID is
 * carried by a CentralExportSession. Every public method looks the customer up first and answers
 * 401 if there is none. It answers 403 unless importService.checkUniqueFlags returns true and
 * CustomerUtils.isMigrationFinished returns false. Most methods then parse a JSON byte payload and
 * hand it to CentralImportServiceV1, turning any failure into a 500. Binaries arrive as indexed
 * chunks that are encrypted and stored as file segments; getNextSegmentIndex tells the client
 * where to resume, and the last chunk triggers assembly into a new file. A shared string cache
 * holds one priority object UUID, which throttles binary uploads once the stored segment count
 * passes a configured threshold.
 */
package com.dalvavio.mobilecontrol.server.clientapi.backend.centralexport;

import com.fasterxml.jackson.core.type.TypeReference;
import com.dalvavio.mobilecontrol.server.commons.cache.Cache;
import com.dalvavio.mobilecontrol.server.commons.cache.CacheContainer;
import com.dalvavio.mobilecontrol.server.commons.centralexport.CentralExport3rdPartyTokenJson;
import com.dalvavio.mobilecontrol.server.commons.centralexport.CentralExportConstants;
import com.dalvavio.mobilecontrol.server.commons.centralexport.CentralExportUtils;
import com.dalvavio.mobilecontrol.server.commons.centralexport.json.CentralExportCustomerUnlockJSON;
import com.dalvavio.mobilecontrol.server.commons.centralexport.json.CentralExportImportPreviewJSON;
import com.dalvavio.mobilecontrol.server.commons.centralexport.json.CentralExportImportPreviewResultJSON;
import com.dalvavio.mobilecontrol.server.commons.centralexport.json.CentralExportJSON;
import com.dalvavio.mobilecontrol.server.commons.centralexport.json.CentralExportResultJSON;
import com.dalvavio.mobilecontrol.server.commons.centralexport.json.compliance.CentralExportComplianceCriteriaJSON;
import com.dalvavio.mobilecontrol.server.commons.centralexport.json.device.CentralExportDeviceJSON;
import com.dalvavio.mobilecontrol.server.commons.customer.Customer;
import com.dalvavio.mobilecontrol.server.commons.customer.CustomerDAO;
import com.dalvavio.mobilecontrol.server.commons.customer.CustomerUtils;
import com.dalvavio.mobilecontrol.server.commons.customer.Customer_;
import com.dalvavio.mobilecontrol.server.commons.exception.EncryptionException;
import com.dalvavio.mobilecontrol.server.commons.exception.ExceptionConstants;
import com.dalvavio.mobilecontrol.server.commons.exception.ExternalServiceIOException;
import com.dalvavio.mobilecontrol.server.commons.exception.ObjectNotFoundException;
import com.dalvavio.mobilecontrol.server.commons.interceptors.DebugMethodCallInterceptor;
import com.dalvavio.mobilecontrol.server.commons.managedobject.ManagedObject;
import com.dalvavio.mobilecontrol.server.commons.managedobject.ManagedObjectUtils;
import com.dalvavio.mobilecontrol.server.commons.managedobject.app.App;
import com.dalvavio.mobilecontrol.server.commons.managedobject.app.AppDAO;
import com.dalvavio.mobilecontrol.server.commons.managedobject.app.AppType;
import com.dalvavio.mobilecontrol.server.commons.managedobject.manageddocument.ManagedDocument;
import com.dalvavio.mobilecontrol.server.commons.managedobject.manageddocument.ManagedDocumentDAO;
import com.dalvavio.mobilecontrol.server.commons.mdmfile.FileSegment;
import com.dalvavio.mobilecontrol.server.commons.mdmfile.FileSegmentPK;
import com.dalvavio.mobilecontrol.server.commons.mdmfile.MdmFile;
import com.dalvavio.mobilecontrol.server.commons.mdmfile.MdmFileDAO;
import com.dalvavio.mobilecontrol.server.commons.mdmfile.MdmFileInputStream;
import com.dalvavio.mobilecontrol.server.commons.mdmfile.MdmFileUtilities;
import com.dalvavio.mobilecontrol.server.commons.mdmsystem.MdmSystemConfiguration;
import com.dalvavio.mobilecontrol.server.commons.tools.CommonUtilities;
import com.dalvavio.mobilecontrol.server.commons.tools.JacksonObjectMapperTools;
import com.dalvavio.mobilecontrol.server.commons.tools.aes.AES;
import com.dalvavio.mobilecontrol.server.commons.user.BasicUserService;
import com.dalvavio.mobilecontrol.server.commons.user.User;
import com.dalvavio.mobilecontrol.server.commons.user.UserService;
import com.dalvavio.mobilecontrol.server.commons.usergroup.BasicUserGroupService;
import com.dalvavio.mobilecontrol.server.commons.usergroup.UserGroupService;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.inject.Inject;
import javax.interceptor.Interceptors;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.ws.rs.core.Response;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.jboss.logging.Logger;

/**
 * Because the class default is NOT_SUPPORTED, methods without their own annotation run outside a
 * container transaction, while those marked REQUIRES_NEW always get a fresh transaction of their
 * own. The interceptor wraps every business method of the bean.
 */
@Stateless
@TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
@Interceptors(DebugMethodCallInterceptor.class)
public class CentralExportInterfaceBeanV1 {

  private static final Logger LOGGER = Logger.getLogger(CentralExportInterfaceBeanV1.class);
  /**
   * Logged at info level whenever the session's customer UUID cannot be resolved; the caller then
   * receives 401.
   */
  private static final String LOG_UNAUTHORIZED = "Rejecting request because user is not authorized";
  /**
   * Shared log text for the generic Exception branches that follow the more specific catches.
   */
  private static final String LOG_ERROR = "Error occured";

  @PersistenceContext
  protected EntityManager em;

  /**
   * Supplies the byte-size and count limits, the file segment threshold and the customer-specific
   * encryption keys used below.
   */
  @Inject
  private MdmSystemConfiguration mdmSystemConfiguration;
  @Inject
  private CustomerDAO customerDAO;
  /**
   * Does the actual preview, import, token, device, unlock and confirmation work; this bean only
   * validates, parses and maps results to HTTP responses.
   */
  @Inject
  private CentralImportServiceV1 importService;
  /**
   * Besides saving apps, it is used to find the object whose CentralImportMigrationFlag property
   * equals a client-supplied UUID.
   */
  @Inject
  private AppDAO appDAO;
  @Inject
  private ManagedDocumentDAO managedDocumentDAO;
  /**
   * Stores, sums, counts, lists and deletes the file segments that hold uploaded binary chunks.
   */
  @Inject
  private MdmFileDAO mdmFileDAO;
  @Inject
  @BasicUserService
  private UserService userService;
  /**
   * Turns SSP group names from the business data into a name-to-id map before the import runs.
   */
  @Inject
  @BasicUserGroupService
  private UserGroupService userGroupService;
  /**
   * Provides "mdmSystemConfigStringCache", which holds the binary-migration priority UUID shared
   * by needsThrottling and handleLastSegment.
   */
  @Inject
  private CacheContainer cacheContainer;

  /**
   * Returns a preview of the data that will be imported.
   *
   * @param entry a CentralExportSession entry of the associated login
   * @param data the serialized {@code CentralExportImportPreviewJSON}
   * @return response containing the {@code CentralExportImportPreviewResultJSON}
   */
  public Response getImportPreview(CentralExportSession entry, byte[] data) {

    Customer customer = null;
    try {
      customer = customerDAO.getByCloudId(entry.getCustomerUuid(), Customer_.customerProperties);
    } catch (ObjectNotFoundException e) {
      LOGGER.info(LOG_UNAUTHORIZED);
      return Response.status(Response.Status.UNAUTHORIZED).build();
    }

    // Same gate as in every other endpoint: the flags check must pass and the migration must not
    // be finished, otherwise the caller gets 403 and nothing is parsed.
    if (importService.checkUniqueFlags(customer, entry) && !CustomerUtils.isMigrationFinished(customer)) {
      CentralExportImportPreviewJSON previewJSON = null;
      CentralExportImportPreviewResultJSON result = null;
      try {
        previewJSON = JacksonObjectMapperTools.OBJECT_MAPPER_UNCONFIGURED
            .readerFor(CentralExportImportPreviewJSON.class).readValue(data);
        result = importService.getImportPreview(customer, previewJSON);
      } catch (ExternalServiceIOException e) {
        ExceptionConstants.handleKnownException(LOGGER, e, "External service communication failed");
        return Response.status(Response.Status.INTERNAL_SERVER_ERROR).build();
      } catch (IOException e) {
        ExceptionConstants.handleKnownException(LOGGER, e, "Could not parse json CentralExportImportPreviewJSON");
        return Response.status(Response.Status.INTERNAL_SERVER_ERROR).build();
      } catch (Exception e) {
        ExceptionConstants.handleKnownException(LOGGER, e, LOG_ERROR);
        return Response.status(Response.Status.INTERNAL_SERVER_ERROR).build();
      }
      return Response.ok(result).build();
    } else {
      return Response.status(Response.Status.FORBIDDEN).build();
    }
  }


  /**
   * Imports the bulk business data. Order matters: payload size, customer lookup, gate, parse,
   * count logging, limit validation, group and user resolution, then the import with a customer
   * key. The first failing step ends the request, so a limit breach stops it before any group is
   * resolved.
   */
  public Response migrateBusinessData(CentralExportSession entry, byte[] data) {

    CentralExportUtils.logTime(LOGGER, "migrateBusinessData start", "");
    CentralExportResultJSON result = null;
    Customer customer = null;
    try {
      // The byte size is checked before the customer query and before parsing, so an oversized
      // payload costs no database access and gets 500, not 401.
      CentralExportDataLimitValidator
          .validateBusinessDataByteSize(data, mdmSystemConfiguration.getCoreMaxSizeMigrationBusinessData());
      customer = customerDAO.getByCloudId(entry.getCustomerUuid(), Customer_.customerProperties);
    } catch (ObjectNotFoundException e) {
      LOGGER.info(LOG_UNAUTHORIZED);
      return Response.status(Response.Status.UNAUTHORIZED).build();
    } catch (CentralExportDataLimitValidator.CentralExportDataLimitExceededException e) {
      LOGGER.error(e.getMessage());
      return Response.status(Response.Status.INTERNAL_SERVER_ERROR).build();
    }

    if (importService.checkUniqueFlags(customer, entry) && !CustomerUtils.isMigrationFinished(customer)) {

      // Declared outside the try so the finally block can clear it; it stays null when a failure
      // happens before the key is generated.
      byte[] key = null;
      try {
        Long customerId = customer.getCustomerId();

        CentralExportUtils.logTime(LOGGER, "start parse data", entry.getCustomerUuid());
        CentralExportJSON exportJson = JacksonObjectMapperTools.OBJECT_MAPPER_UNCONFIGURED
            .readerFor(CentralExportJSON.class).readValue(data);

        // The following calls only log sizes. Any nested list that is null makes its stream() call
        // throw, and the generic catch then answers 500.
        CentralExportUtils.logCollectionSize(LOGGER, "afw apps", exportJson.getAfwApps(), entry.getCustomerUuid());
        CentralExportUtils.logCollectionSize(LOGGER, "android policies", exportJson.getAndroidProfiles(), entry.getCustomerUuid());
        // Revisions are flattened across all Android profiles so that the log shows their total
        // count, not the number of profiles.
        CentralExportUtils.logCollectionSize(LOGGER, "android policy revisions",
            exportJson.getAndroidProfiles().stream().flatMap(p -> p.getRevisions().stream())
                .collect(Collectors.toList()), entry.getCustomerUuid());
        CentralExportUtils.logCollectionSize(LOGGER, "app groups", exportJson.getAppGroups(), entry.getCustomerUuid());
        CentralExportUtils.logCollectionSize(LOGGER, "apps", exportJson.getApps(), entry.getCustomerUuid());
        CentralExportUtils.logCollectionSize(LOGGER, "chrome policies", exportJson.getChromePolicies(), entry.getCustomerUuid());
        CentralExportUtils.logCollectionSize(LOGGER, "chrome policy revisions",
            exportJson.getChromePolicies().stream().flatMap(p -> p.getRevisions().stream())
                .collect(Collectors.toList()), entry.getCustomerUuid());
        CentralExportUtils.logCollectionSize(LOGGER, "compliance criteria sets", exportJson.getComplianceCriterias(), entry.getCustomerUuid());
        // Kept in a variable because the flattened criteria list is used twice: once for its own
        // count and once to count their violation actions.
        List<CentralExportComplianceCriteriaJSON> criterias =
            exportJson.getComplianceCriterias().stream().flatMap(ccs -> ccs.getComplianceCriterias().stream())
                .collect(Collectors.toList());
        CentralExportUtils.logCollectionSize(LOGGER, "compliance criterias", criterias, entry.getCustomerUuid());
        CentralExportUtils.logCollectionSize(LOGGER, "compliance criteria actions",
            criterias.stream().flatMap(c -> c.getComplianceViolationActions().stream()).collect(Collectors.toList()), entry.getCustomerUuid());
        CentralExportUtils.logCollectionSize(LOGGER, "device groups", exportJson.getDeviceGroups(), entry.getCustomerUuid());
        CentralExportUtils.logCollectionSize(LOGGER, "managed documents", exportJson.getDocuments(), entry.getCustomerUuid());
        CentralExportUtils.logCollectionSize(LOGGER, "ios policies", exportJson.getIosProfiles(), entry.getCustomerUuid());
        CentralExportUtils.logCollectionSize(LOGGER, "ios policy revisions",
            exportJson.getIosProfiles().stream().flatMap(p -> p.getRevisions().stream())
                .collect(Collectors.toList()), entry.getCustomerUuid());
        CentralExportUtils.logCollectionSize(LOGGER, "macOs policies", exportJson.getMacOsPolicies(), entry.getCustomerUuid());
        CentralExportUtils.logCollectionSize(LOGGER, "macOs policy revisions",
            exportJson.getMacOsPolicies().stream().flatMap(p -> p.getRevisions().stream())
                .collect(Collectors.toList()), entry.getCustomerUuid());
        CentralExportUtils.logCollectionSize(LOGGER, "ssp group configs", exportJson.getSspGroupConfigurations(), entry.getCustomerUuid());
        CentralExportUtils.logCollectionSize(LOGGER, "ssp enrollment configs",
            exportJson.getSspGroupConfigurations().stream().flatMap(c -> c.getSspEnrollmentConfigurations().stream())
                .collect(Collectors.toList()), entry.getCustomerUuid());
        CentralExportUtils.logCollectionSize(LOGGER, "ssp text templates", exportJson.getSspTextTemplates(), entry.getCustomerUuid());
        CentralExportUtils.logCollectionSize(LOGGER, "task bundles", exportJson.getTaskBundles(), entry.getCustomerUuid());
        CentralExportUtils.logCollectionSize(LOGGER, "task bundle tasks",
            exportJson.getTaskBundles().stream().flatMap(t -> t.getTaskBundleTasks().stream())
                .collect(Collectors.toList()), entry.getCustomerUuid());
        CentralExportUtils.logCollectionSize(LOGGER, "users", exportJson.getUsers(), entry.getCustomerUuid());
        CentralExportUtils.logCollectionSize(LOGGER, "windesktop polices", exportJson.getWindesktopProfiles(), entry.getCustomerUuid());
        CentralExportUtils.logCollectionSize(LOGGER, "windesktop policy revisions",
            exportJson.getWindesktopProfiles().stream().flatMap(p -> p.getRevisions().stream())
                .collect(Collectors.toList()), entry.getCustomerUuid());

        // Each check throws CentralExportDataLimitExceededException on the first limit exceeded,
        // so checks later in the list are never reached. The app size checks pass a per-customer
        // property next to the system-wide cap for each of the three binary types.
        CentralExportUtils.logTime(LOGGER, "start validation", entry.getCustomerUuid());
        CentralExportDataLimitValidator
            .validateAmountOfAppsWithBinaries(exportJson, mdmSystemConfiguration.getCoreMaxAmountMigrationAppBinary());
        CentralExportDataLimitValidator
            .validateAppSize(exportJson, AppType.androidFile, customer.getPropertyValue("config.maxFileSize.androidApk"),
                mdmSystemConfiguration.getCoreMaxFilesizeMigrationAppBinary());
        CentralExportDataLimitValidator
            .validateAppSize(exportJson, AppType.iosFile, customer.getPropertyValue("config.maxFileSize.iosIpa"),
                mdmSystemConfiguration.getCoreMaxFilesizeMigrationAppBinary());
        CentralExportDataLimitValidator
            .validateAppSize(exportJson, AppType.macosPkgFile, customer.getPropertyValue("config.maxFileSize.macosPkg"),
                mdmSystemConfiguration.getCoreMaxFilesizeMigrationAppBinary());
        CentralExportDataLimitValidator
            .validateAmountOfDocuments(exportJson, mdmSystemConfiguration.getCoreMaxAmountMigrationAppBinary());
        CentralExportDataLimitValidator
            .validateDocumentSize(exportJson, customer.getPropertyValue("config.maxFileSize.managedDocument"),
                mdmSystemConfiguration.getCoreMaxFilesizeMigrationDocBinary());

        CentralExportUtils.logTime(LOGGER, "start resolve groups", entry.getCustomerUuid());
        // Gathers the SSP group names of all group configurations into one array. Duplicates are
        // not removed here, so two configurations naming the same group both contribute it.
        String[] cloudGroupNames = exportJson.getSspGroupConfigurations().stream().flatMap(
            sspGroupConfig -> sspGroupConfig.getSspGroups().stream())
            .collect(Collectors.toList()).toArray(new String[0]);

        Map<String, String> userGroupsNameToId = userGroupService.resolveIdsOrCreateGroupsByName(cloudGroupNames, customerId);

        CentralExportUtils.logTime(LOGGER, "start resolve users", entry.getCustomerUuid());
        // Users are resolved after groups and before the import; the resulting map is handed to
        // doDataImportV1 along with the group map.
        Map<String, User> resolvedUsers = importService.resolveUsers(customer, exportJson);

        CentralExportUtils.logTime(LOGGER, "start import", entry.getCustomerUuid());
        // The key is generated only right before the import that needs it, which keeps the window
        // in which it sits in memory short; the finally block wipes it.
        key = mdmSystemConfiguration.generateCustomerSpecificKey(customerId);
        result = importService.doDataImportV1(exportJson, customer, key, resolvedUsers, userGroupsNameToId);
        CentralExportUtils.logTime(LOGGER, "import finished", entry.getCustomerUuid());
      } catch (CentralExportDataLimitValidator.CentralExportDataLimitExceededException e) {
        LOGGER.error(e.getMessage());
        return Response.status(Response.Status.INTERNAL_SERVER_ERROR).build();
      } catch (IOException e) {
        ExceptionConstants.handleKnownException(LOGGER, e, "Could not parse json CentralExportJSON");
        return Response.status(Response.Status.INTERNAL_SERVER_ERROR).build();
      } catch (Exception e) {
        ExceptionConstants.handleKnownException(LOGGER, e, LOG_ERROR);
        LOGGER.error(e);
        return Response.status(Response.Status.INTERNAL_SERVER_ERROR).build();
      } finally {
        // Runs on success and on every error path, so the key bytes are cleared whether the import
        // returns or throws.
        CommonUtilities.clearByteArrays(key);
      }
      return Response.ok(result).build();
    }
    return Response.status(Response.Status.FORBIDDEN).build();
  }

  /**
   * Runs in its own new transaction. Parses the token payload, migrates the tokens with a
   * customer-specific key, then starts the DEP synchronization through synchronizeDepAsync.
   */
  @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
  public Response migrateThirdPartyToken(CentralExportSession entry, byte[] data) {

    Customer customer = null;
    try {
      customer = customerDAO.getByCloudId(entry.getCustomerUuid());
    } catch (ObjectNotFoundException e) {
      LOGGER.info(LOG_UNAUTHORIZED);
      return Response.status(Response.Status.UNAUTHORIZED).build();
    }

    if (importService.checkUniqueFlags(customer, entry) && !CustomerUtils.isMigrationFinished(customer)) {

      byte[] key = null;
      Long customerId = customer.getCustomerId();
      try {
        CentralExport3rdPartyTokenJson tokenJson = JacksonObjectMapperTools.OBJECT_MAPPER_UNCONFIGURED
            .readerFor(CentralExport3rdPartyTokenJson.class).readValue(data);
        key = mdmSystemConfiguration.generateCustomerSpecificKey(customerId);
        importService.doTokenMigration(tokenJson, key, customerId);
        // Started only after doTokenMigration returns without throwing. The client can later read
        // the customer property centralexport.dep.snyc.state through pollDepSynchState.
        importService.synchronizeDepAsync(customerId);

      } catch (IOException e) {
        ExceptionConstants.handleKnownException(LOGGER, e, "Could not parse json CentralExport3rdPartyTokenJson");
        return Response.status(Response.Status.INTERNAL_SERVER_ERROR).build();
      } catch (Exception e) {
        ExceptionConstants.handleKnownException(LOGGER, e, LOG_ERROR);
        return Response.status(Response.Status.INTERNAL_SERVER_ERROR).build();
      } finally {
        CommonUtilities.clearByteArrays(key);
      }
      return Response.ok().build();
    }
    return Response.status(Response.Status.FORBIDDEN).build();
  }

  /**
   * Stores one chunk of a binary for the object flagged with managedObjectUUID, in its own
   * transaction. The client sends chunks with increasing index and marks the final one with last,
   * which assembles the file.
   */
  @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
  public Response migrateBinary(CentralExportSession entry, String managedObjectUUID, int index, boolean last, byte[] data) {

    // The throttle check comes before the customer lookup, so a throttled request makes no
    // customer query and gets 429.
    if (needsThrottling(managedObjectUUID)) {
      return Response.status(Response.Status.TOO_MANY_REQUESTS).build();
    }

    Customer customer = null;
    try {
      customer = customerDAO.getByCloudId(entry.getCustomerUuid());
    } catch (ObjectNotFoundException e) {
      LOGGER.info(LOG_UNAUTHORIZED);
      return Response.status(Response.Status.UNAUTHORIZED).build();
    }

    if (importService.checkUniqueFlags(customer, entry) && !CustomerUtils.isMigrationFinished(customer)) {
      // The object is found by the CentralImportMigrationFlag property, which handleLastSegment
      // removes. Once the last chunk has succeeded, further chunks for the same UUID find nothing
      // and receive 204.
      Optional<ManagedObject> managedObjectOpt = appDAO.getByCustomerIdAndManagedObjectPropertyKeyAndValue(customer
              .getCustomerId(),
          "CentralImportMigrationFlag",
          managedObjectUUID);

      if (managedObjectOpt.isPresent()) {
        ManagedObject managedObject = managedObjectOpt.get();
        // Starts as an empty array rather than null so the finally block always has an array to
        // clear, even when key generation throws.
        byte[] encryptionKey = new byte[0];
        try {
          encryptionKey = mdmSystemConfiguration.generateCustomerSpecificKey(customer.getCustomerId());

          MdmFile mdmFile = ManagedObjectUtils.getMdmFileFromManagedObject(managedObject);
          // The total counts the plaintext length of this chunk plus the plaintext sizes of the
          // segments already stored. It is checked against the declared file size before anything is
          // written. For example, 4 MB already stored plus a 2 MB chunk gives 6 MB, which is
          // rejected if the file declares only 5 MB.
          long totalSegmentSize = data.length + mdmFileDAO.sumSegmentSize(mdmFile.getMdmFileId());
          CentralExportDataLimitValidator.validateTotalBinarySize(totalSegmentSize, mdmFile.getSize());

          FileSegment fileSegment = new FileSegment();
          fileSegment.setMdmFile(mdmFile);
          byte[] encrypted = AES.encrypt(data, encryptionKey);
          // The segment size limit is applied to the encrypted bytes, while setSegmentSize below
          // records the plaintext length. sumSegmentSize therefore adds up plaintext sizes,
          // matching the declared file size check above.
          CentralExportDataLimitValidator.validateMaxSegmentSize(encrypted);
          fileSegment.setSegment(encrypted);
          fileSegment.setSegmentSize((long) data.length);

          // The key pairs the file id with the client-supplied index. Sending the same index twice
          // targets the same key.
          FileSegmentPK pk = new FileSegmentPK();
          pk.setMdmFileId(mdmFile.getMdmFileId());
          pk.setSegmentIndex(index);
          fileSegment.setId(pk);

          // Non-final chunks are persisted right away. The final chunk is not persisted on its
          // own; handleLastSegment adds it to the file's in-memory segment map instead.
          if (!last) {
            mdmFileDAO.persistFileSegment(fileSegment);
          } else {
            handleLastSegment(customer, managedObject, encryptionKey, mdmFile, fileSegment);
          }
        } catch (CentralExportDataLimitValidator.CentralExportDataLimitExceededException e) {
          LOGGER.error(e.getMessage());
          return Response.status(Response.Status.INTERNAL_SERVER_ERROR).build();
        } catch (EncryptionException e) {
          ExceptionConstants.handleKnownException(LOGGER, e, "Error occured while encrypting mdm file");
          return Response.serverError().build();
        } catch (Exception e) {
          ExceptionConstants.handleKnownException(LOGGER, e, LOG_ERROR);
          return Response.serverError().build();
        } finally {
          CommonUtilities.clearByteArrays(encryptionKey);
        }
        return Response.ok().build();
      }
      // 204 means no object currently carries the flag with this UUID, for example because its
      // last chunk was already handled.
      return Response.status(Response.Status.NO_CONTENT).build();
    }
    return Response.status(Response.Status.FORBIDDEN).build();
  }

  /**
   * Once the stored segment count exceeds the configured threshold, only the object registered
   * as priority object in the cache may continue migrating its binary.
   */
  boolean needsThrottling(String managedObjectUUID) {
    // Compared with CentralExportConstants.BINARY_MIGRATION_THRESHOLD_DISABLED through equals;
    // when they match, no count is taken and uploads are never throttled.
    Long fileSegmentThreshold = mdmSystemConfiguration.getCoreMigrationFileSegmentThreshold();
    if (!CentralExportConstants.BINARY_MIGRATION_THRESHOLD_DISABLED.equals(fileSegmentThreshold)) {
      Long fileSegmentCount = mdmFileDAO.countSegments();
      // Strictly greater: with a threshold of 1000, a count of 1000 lets every object through,
      // while 1001 starts the priority logic.
      if (fileSegmentThreshold < fileSegmentCount) {
        Cache<String, String> stringCache = cacheContainer.getCache("mdmSystemConfigStringCache", String.class);
        String priorityUUID = stringCache.get("centralBinaryMigrationPriorityObjectUUID");
        // The first caller after the threshold is crossed claims priority for 15 minutes and is
        // itself let through. The entry is removed in handleLastSegment, or it expires.
        if (StringUtils.isEmpty(priorityUUID)) {
          LOGGER.warn("Central migration binary threshold reached. Migrating object: " + managedObjectUUID);
          stringCache.put("centralBinaryMigrationPriorityObjectUUID", managedObjectUUID, 15L, TimeUnit.MINUTES);
        } else if(!priorityUUID.equals(managedObjectUUID)){
          return true;
        }
      }
    }
    return false;
  }

  /**
   * Completes a binary after its final chunk, inside the caller's REQUIRES_NEW transaction. Steps:
   * clear the migration flag, rebuild the file from all segments, attach it to the owner, delete
   * the stored segments and release the priority slot.
   */
  void handleLastSegment(Customer customer, ManagedObject managedObject, byte[] encryptionKey, MdmFile mdmFile,
                         FileSegment fileSegment)
      throws IOException, EncryptionException {
    LOGGER.debug("Migrated app: " + managedObject.getManagedObjectId());
    // The flag removal takes effect through the save calls below for App and ManagedDocument. It
    // is what makes later migrateBinary and getNextSegmentIndex calls for this UUID answer 204.
    managedObject.removeProperty("CentralImportMigrationFlag");
    // The unpersisted last segment is put into the file's segment map under its index, so that it
    // is part of mdmFile's segments when the input stream is built from mdmFile.
    mdmFile.getFileSegments().put(fileSegment.getId().getSegmentIndex(), fileSegment);

    MdmFileInputStream in = new MdmFileInputStream(customer, mdmFile, encryptionKey);
    // The stream reads the segments of mdmFile with the customer key; the resulting MdmFile keeps
    // the original file name and mime type.
    MdmFile s3mdmFile = MdmFileUtilities.getMdmFileFromInputStream(in, mdmFile.getFileName(), mdmFile.getMimeType(),
        encryptionKey, true);
    if (managedObject instanceof App) {
      App app = (App) managedObject;
      // An app's file list is emptied before adding the rebuilt file, so afterwards the app holds
      // exactly one file.
      app.getMdmFiles().clear();
      app.getMdmFiles().add(s3mdmFile);
      appDAO.save(app, "Migration");
    } else if (managedObject instanceof ManagedDocument) {
      ManagedDocument document = (ManagedDocument) managedObject;
      document.setMdmFile(s3mdmFile);
      managedDocumentDAO.save(document, "Migration");
    }
    // The segments are deleted only after the owner is saved with the new file, using the id of
    // the segment-backed file.
    mdmFileDAO.deleteFileSegmentsByMdmFileId(mdmFile.getMdmFileId());

    Cache<String, String> stringCache = cacheContainer.getCache("mdmSystemConfigStringCache", String.class);
    // Frees the priority slot so the next object above the threshold can claim it in
    // needsThrottling.
    stringCache.remove("centralBinaryMigrationPriorityObjectUUID");
  }

  /**
   * Tells the client which chunk index to send next for a flagged object. No stored indices gives
   * 0. Indices that pass isSegmentOrderValid give their count, so indices 0, 1 and 2 give 3.
   * Indices that fail the check give 0 after the file's in-memory segment map is cleared.
   */
  @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
  public Response getNextSegmentIndex(CentralExportSession entry, String managedObjectUUID) {
    Customer customer = null;
    try {
      customer = customerDAO.getByCloudId(entry.getCustomerUuid());
    } catch (ObjectNotFoundException e) {
      LOGGER.info(LOG_UNAUTHORIZED);
      return Response.status(Response.Status.UNAUTHORIZED).build();
    }

    if (importService.checkUniqueFlags(customer, entry) && !CustomerUtils.isMigrationFinished(customer)) {
      Optional<ManagedObject> managedObjectOpt = appDAO.getByCustomerIdAndManagedObjectPropertyKeyAndValue(customer
              .getCustomerId(),
          "CentralImportMigrationFlag",
          managedObjectUUID);

      if (managedObjectOpt.isPresent()) {
        MdmFile mdmFile = ManagedObjectUtils.getMdmFileFromManagedObject(managedObjectOpt.get());
        // Only indices of segments stored through persistFileSegment appear here; the final chunk
        // is never persisted as a segment.
        List<Integer> indices = mdmFileDAO.listIndicesByMdmFileId(mdmFile.getMdmFileId());
        if (CollectionUtils.isEmpty(indices)) {
          return Response.ok(0).build();
        } else if (!MdmFileUtilities.isSegmentOrderValid(indices)) {
          LOGGER.info("Segment order is invalid. FileSegments need reset.");
          mdmFile.getFileSegments().clear();
          return Response.ok(0).build();
        } else {
          return Response.ok(indices.size()).build();
        }
      }
      return Response.status(Response.Status.NO_CONTENT).build();
    }
    return Response.status(Response.Status.FORBIDDEN).build();
  }

  /**
   * Imports one device from the payload and answers with the id returned by doDeviceImport. Like
   * migrateBusinessData, the byte-size check runs before the customer lookup.
   */
  public Response migrateDevice(CentralExportSession entry, byte[] data) {

    Customer customer = null;
    Long centralDeviceId = null;

    try {
      CentralExportDataLimitValidator
          .validateDeviceDataByteSize(data, mdmSystemConfiguration.getCoreMaxSizeMigrationDeviceData());
      customer = customerDAO.getByCloudId(entry.getCustomerUuid(), Customer_.customerProperties);
    } catch (ObjectNotFoundException e) {
      LOGGER.info(LOG_UNAUTHORIZED);
      return Response.status(Response.Status.UNAUTHORIZED).build();
    } catch (CentralExportDataLimitValidator.CentralExportDataLimitExceededException e) {
      LOGGER.error(e.getMessage());
      return Response.status(Response.Status.INTERNAL_SERVER_ERROR).build();
    }

    if (importService.checkUniqueFlags(customer, entry) && !CustomerUtils.isMigrationFinished(customer)) {
      try {
        CentralExportDeviceJSON deviceJSON = JacksonObjectMapperTools.OBJECT_MAPPER_UNCONFIGURED
            .readerFor(CentralExportDeviceJSON.class).readValue(data);
        // A null id from doDeviceImport is passed as the response entity unchanged.
        centralDeviceId = importService.doDeviceImport(deviceJSON, customer);
      } catch (IOException e) {
        ExceptionConstants.handleKnownException(LOGGER, e, "Could not parse json CentralExportDeviceJSON");
        return Response.status(Response.Status.INTERNAL_SERVER_ERROR).build();
      } catch (Exception e) {
        ExceptionConstants.handleKnownException(LOGGER, e, LOG_ERROR);
        return Response.status(Response.Status.INTERNAL_SERVER_ERROR).build();
      }
      return Response.ok(centralDeviceId).build();
    }
    return Response.status(Response.Status.FORBIDDEN).build();
  }

  /**
   * Runs in its own transaction. Lookup, gate, parse and unlock share one try, so a parse failure
   * falls into the generic Exception branch and yields 500, while a missing customer still yields
   * 401.
   */
  @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
  public Response unlockCustomer(CentralExportSession entry, byte[] data) {
    try {
      Customer customer = customerDAO.getByCloudId(entry.getCustomerUuid(), Customer_.customerProperties);
      if(!importService.checkUniqueFlags(customer, entry) || CustomerUtils.isMigrationFinished(customer)) {
        return Response.status(Response.Status.FORBIDDEN).build();
      } else {
        CentralExportCustomerUnlockJSON unlockJSON = JacksonObjectMapperTools.OBJECT_MAPPER_UNCONFIGURED.
            readerFor(CentralExportCustomerUnlockJSON.class).readValue(data);
        // Only the device id list from the payload is passed on, together with the customer.
        importService.unlockCustomer(customer, unlockJSON.getDeviceIdsToDelete());
        return Response.ok().build();
      }
    } catch (ObjectNotFoundException e) {
      LOGGER.info(LOG_UNAUTHORIZED);
      return Response.status(Response.Status.UNAUTHORIZED).build();
    } catch (Exception e) {
      ExceptionConstants.handleKnownException(LOGGER, e, "Error occured while unlocking the customer for central migration");
      return Response.status(Response.Status.INTERNAL_SERVER_ERROR).build();
    }
  }

  /**
   * Returns the raw value of the customer property centralexport.dep.snyc.state so the client can
   * poll the DEP synchronization started by migrateThirdPartyToken.
   */
  public Response pollDepSynchState(CentralExportSession entry) {
    Customer customer = null;
    try {
      customer = customerDAO.getByCloudId(entry.getCustomerUuid(), Customer_.customerProperties);
      if(!importService.checkUniqueFlags(customer, entry) || CustomerUtils.isMigrationFinished(customer)) {
        return Response.status(Response.Status.FORBIDDEN).build();
      } else {
        return Response.ok(customer.getPropertyValue("centralexport.dep.snyc.state")).build();
      }
    } catch (ObjectNotFoundException e) {
      LOGGER.info(LOG_UNAUTHORIZED);
      return Response.status(Response.Status.UNAUTHORIZED).build();
    } catch (Exception e) {
      ExceptionConstants.handleKnownException(LOGGER, e, "Error occured while unlocking the customer for central migration");
      return Response.status(Response.Status.INTERNAL_SERVER_ERROR).build();
    }
  }

  /**
   * Takes a JSON array of binary UUIDs and answers with the list that confirmFailedBinaries
   * returns for this customer.
   */
  public Response confirmFailedBinaries(CentralExportSession entry, byte[] data) {

    Customer customer = null;
    List<String> confirmedBinaryUUIDs = null;

    try {
      customer = customerDAO.getByCloudId(entry.getCustomerUuid(), Customer_.customerProperties);
    } catch (ObjectNotFoundException e) {
      LOGGER.info(LOG_UNAUTHORIZED);
      return Response.status(Response.Status.UNAUTHORIZED).build();
    }

    if (importService.checkUniqueFlags(customer, entry) && !CustomerUtils.isMigrationFinished(customer)) {
      try {
        // The anonymous TypeReference subclass keeps the generic type List<String> available at
        // runtime, so Jackson yields a list of strings rather than raw objects.
        List<String> failedUUIDs = JacksonObjectMapperTools.OBJECT_MAPPER_UNCONFIGURED
            .readerFor(new TypeReference<List<String>>() {
            }).readValue(data);
        confirmedBinaryUUIDs = importService.confirmFailedBinaries(failedUUIDs, customer.getCustomerId());
      } catch (IOException e) {
        ExceptionConstants.handleKnownException(LOGGER, e, "Could not parse json failed app uuid list");
        return Response.status(Response.Status.INTERNAL_SERVER_ERROR).build();
      } catch (Exception e) {
        ExceptionConstants.handleKnownException(LOGGER, e, LOG_ERROR);
        return Response.status(Response.Status.INTERNAL_SERVER_ERROR).build();
      }
      // The returned list is passed through as the response entity unchanged.
      return Response.ok(confirmedBinaryUUIDs).build();
    }
    return Response.status(Response.Status.FORBIDDEN).build();
  }
}
