/*
 * Moves each customer's central export forward as a state machine, one step or chain of steps per
 * run. Each call to handleCentralExportState loads the exports that are in the handled states and
 * sends each to the handler for its state. The handlers poll the central server through the HTTP
 * client, send the tokens, send binary file segments one per call, wait for the DEP sync and
 * finish once no managed devices remain. A handler can fall through into the next handler in the
 * same run, from tokens to binaries, failed binaries, DEP sync and device migration. Progress is
 * kept only as the state and properties set on the CentralExport and Customer entities.
 */
package com.dalvavio.mobilecontrol.server.worker.centralexport;

import com.dalvavio.mobilecontrol.server.commons.centralexport.CentralExport;
import com.dalvavio.mobilecontrol.server.commons.centralexport.CentralExport3rdPartyTokenJson;
import com.dalvavio.mobilecontrol.server.commons.centralexport.CentralExportConstants;
import com.dalvavio.mobilecontrol.server.commons.centralexport.CentralExportDAO;
import com.dalvavio.mobilecontrol.server.commons.centralexport.CentralExportHttpClient;
import com.dalvavio.mobilecontrol.server.commons.centralexport.CentralExportProgressState;
import com.dalvavio.mobilecontrol.server.commons.centralexport.CentralExportService;
import com.dalvavio.mobilecontrol.server.commons.centralexport.UnautorizedException;
import com.dalvavio.mobilecontrol.server.commons.centralexport.json.CentralExportResultV2JSON;
import com.dalvavio.mobilecontrol.server.commons.customer.Customer;
import com.dalvavio.mobilecontrol.server.commons.customer.CustomerUtils;
import com.dalvavio.mobilecontrol.server.commons.device.DeviceDAO;
import com.dalvavio.mobilecontrol.server.commons.device.ManagedState;
import com.dalvavio.mobilecontrol.server.commons.exception.ConcurrentModificationException;
import com.dalvavio.mobilecontrol.server.commons.exception.ExceptionConstants;
import com.dalvavio.mobilecontrol.server.commons.exception.ObjectNotFoundException;
import com.dalvavio.mobilecontrol.server.commons.interceptors.DebugMethodCallInterceptor;
import com.dalvavio.mobilecontrol.server.commons.managedobject.ManagedObject;
import com.dalvavio.mobilecontrol.server.commons.managedobject.ManagedObjectUtils;
import com.dalvavio.mobilecontrol.server.commons.managedobject.app.App;
import com.dalvavio.mobilecontrol.server.commons.managedobject.app.AppDAO;
import com.dalvavio.mobilecontrol.server.commons.managedobject.manageddocument.ManagedDocument;
import com.dalvavio.mobilecontrol.server.commons.managedobject.manageddocument.ManagedDocumentDAO;
import com.dalvavio.mobilecontrol.server.commons.mdmfile.FileSegment;
import com.dalvavio.mobilecontrol.server.commons.mdmfile.FileSegmentPK;
import com.dalvavio.mobilecontrol.server.commons.mdmfile.MdmFile;
import com.dalvavio.mobilecontrol.server.commons.mdmfile.MdmFileDAO;
import com.dalvavio.mobilecontrol.server.commons.mdmfile.MdmFileInputStream;
import com.dalvavio.mobilecontrol.server.commons.mdmsystem.MdmSystemConfiguration;
import com.dalvavio.mobilecontrol.server.commons.tools.BooleanParser;
import com.dalvavio.mobilecontrol.server.commons.tools.CommonUtilities;
import com.dalvavio.mobilecontrol.server.commons.tools.aes.AES;

import java.time.Duration;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeParseException;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Optional;

import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.inject.Inject;
import javax.interceptor.Interceptors;
import javax.persistence.EntityManager;
import javax.persistence.OptimisticLockException;
import javax.persistence.PersistenceContext;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.jboss.logging.Logger;

/**
 * By default the bean runs outside any transaction. The package-private handlers are called
 * directly from handleCentralExportState, not through the container, so they run inside the
 * REQUIRES_NEW transaction that method opens.
 */
@Stateless
@Interceptors({DebugMethodCallInterceptor.class})
@TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
public class CentralExportStateHandler {

    private static final Logger LOGGER = Logger.getLogger(CentralExportStateHandler.class);

    // 60 * 60 * 1000 = 3,600,000 ms, one hour. The data-migration timeout compares it against
    // startedAt.
    private static final long MIGRATION_FAIL_TIMEOUT = 60 * 60 * 1000;
    // The same hour as a Duration. It is added to the stored DEP sync start timestamp to get the
    // DEP deadline.
    private static final Duration DEP_MIGRATION_FAIL_TIMEOUT_DURATION = Duration.ofMillis(MIGRATION_FAIL_TIMEOUT);

    // These are the only states loaded each run. FAILED, FAILED_UNAUTHORIZED and
    // TRANSFERING_TOKEN_FAILED are not listed, so an export that reaches one of them is never
    // picked up here again.
    static final List<CentralExportProgressState> STATES_TO_HANDLE = Arrays.asList(CentralExportProgressState.TRANSFERING_DATA,
            CentralExportProgressState.TRANSFERING_TOKEN,
            CentralExportProgressState.WAIT_FOR_DEP_SYNC,
            CentralExportProgressState.TRANSFERING_BINARIES,
            CentralExportProgressState.WAIT_FOR_FAILED_BINARY_UPLOAD,
            CentralExportProgressState.MIGRATE_DEVICES);


    // Used to flush pending changes during the token transfer and to load a FileSegment by its
    // composite key.
    @PersistenceContext
    private EntityManager em;

    @Inject
    private MdmSystemConfiguration mdmSystemConfiguration;

    @Inject
    private CentralExportHttpClient exportClient;

    @Inject
    private CentralExportDAO centralExportDAO;

    @Inject
    private AppDAO appDAO;

    @Inject
    private ManagedDocumentDAO managedDocumentDAO;

    @Inject
    private DeviceDAO deviceDAO;

    @Inject
    private CentralExportService centralExportService;

    @Inject
    private MdmFileDAO fileDAO;

    // Returns true only if some export in TRANSFERING_BINARIES had a segment sent in this run. It
    // returns false when nothing was sent or when listing the exports failed.
    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    public boolean handleCentralExportState() {
        LOGGER.debug("handleCentralExportState()");
        // The flag is OR-ed across all exports, so a single sent segment makes the whole result
        // true.
        boolean handleNextStateImmediately = false;
        try {
            List<CentralExport> allExports = centralExportDAO.listByStates(STATES_TO_HANDLE);
            for (CentralExport centralExport : allExports) {
                LOGGER.debug("Check migration state for customer: " + centralExport.getCustomer().getCustomerId());
                // An error of one export is logged here and the loop goes on, so the exports after it
                // are still handled in this run.
                try {
                    // A handler may advance the state several steps in one call, so the branch
                    // taken here is only the starting point.
                    if (CentralExportProgressState.TRANSFERING_DATA.equals(centralExport.getProgressState())) {
                        handleStateTransferingData(centralExport);
                    } else if (CentralExportProgressState.TRANSFERING_TOKEN.equals(centralExport.getProgressState())) {
                        handleStateTransferingToken(centralExport);
                    } else if (CentralExportProgressState.TRANSFERING_BINARIES.equals(centralExport.getProgressState())) {
                        // Only this branch feeds the return value. A segment sent through the
                        // fall-through from the token handler is not counted.
                        handleNextStateImmediately |= handleStateTransferBinaries(centralExport);
                    } else if (CentralExportProgressState.WAIT_FOR_FAILED_BINARY_UPLOAD.equals(centralExport.getProgressState())) {
                        handleStateWaitForFailedBinaryMigration(centralExport);
                    } else if (CentralExportProgressState.WAIT_FOR_DEP_SYNC.equals(centralExport.getProgressState())) {
                        handleWaitForDepSync(centralExport);
                    }
                    else if (CentralExportProgressState.MIGRATE_DEVICES.equals(centralExport.getProgressState())) {
                        handleStateMigrateDevices(centralExport);
                    }
                } catch (Exception e) {
                    ExceptionConstants.handleKnownException(LOGGER, e, "Error occured while handling migration state for customer: " + centralExport.getCustomer().getCustomerId());
                }
            }
        } catch (Exception e) {
            ExceptionConstants.handleKnownException(LOGGER, e, "Error occured while handling migration state");
            return false;
        }
        return handleNextStateImmediately;
    }

    // Polls central for the business-data result and makes one of three moves. Finished goes to
    // TRANSFERING_TOKEN, failed goes to FAILED, and still running after the timeout also goes to
    // FAILED. Any other connection error leaves the state unchanged so the poll is retried next
    // run; only an unauthorized cause sets FAILED_UNAUTHORIZED.
    void handleStateTransferingData(CentralExport centralExport) {
        LOGGER.debug("handleStateTransferingData()");

        Customer customer = centralExport.getCustomer();
        try {
            CentralExportResultV2JSON exportResult = centralExportService.pollDataMigrationState(customer);
            if (exportResult.isTransferFinished()) {
                LOGGER.debug("Business data sucessfully migrated. Switching to state 'TRANSFERING_TOKEN");
                // The data-migrated flag is set only here, together with the move to the token
                // step.
                centralExport.setDataMigrated(true);
                centralExport.setProgressState(CentralExportProgressState.TRANSFERING_TOKEN);
            } else if (exportResult.isMigrationFailed()) {
                LOGGER.debug("Business data failed to migrate. Switching to state 'FAILED");
                centralExport.setProgressState(CentralExportProgressState.FAILED);
                // Both failure paths remove the migration lock property from the customer.
                customer.deleteProperty("centralexport.migrationlock");
            } else if (!exportResult.isTransferFinished() && !exportResult.isMigrationFailed()){
                final Date now = new Date();
                // Example: startedAt 10:00 and now 11:30 gives 10:30, which is after 10:00, so the
                // export fails. At 10:45 the result is 09:45, and the export keeps waiting.
                final long timeMinusTimeOut = now.getTime() - MIGRATION_FAIL_TIMEOUT;
                if(timeMinusTimeOut > centralExport.getStartedAt().getTime()) {
                    LOGGER.debug("Business data migration timed out. Switching to state 'FAILED");
                    centralExport.setProgressState(CentralExportProgressState.FAILED);
                    customer.deleteProperty("centralexport.migrationlock");
                }
            }
        } catch (CentralExportHttpClient.CentralConnectionException e) {
            // FAILED_UNAUTHORIZED is not a handled state, so this export stops being polled.
            if (e.getCause() instanceof UnautorizedException) {
                ExceptionConstants.handleKnownException(LOGGER, e, "Error while connecting to central. Could not authorize.");
                centralExport.setProgressState(CentralExportProgressState.FAILED_UNAUTHORIZED);
            } else {
                ExceptionConstants.handleKnownException(LOGGER, e, "Error occured while getting migration result from central: " + e.getResponseCode() + ". Will be retried.");
            }
        }
    }

    // Runs when the customer has a non-empty DEP token or Android Enterprise configured. It builds
    // one token JSON and sends it to central. Only after the send succeeds does it delete the
    // local DEP token, record the DEP sync start time and deactivate Android Enterprise. If the
    // customer has neither, it moves straight on to the binaries in the same run.
    void handleStateTransferingToken(CentralExport centralExport) throws Exception {
        LOGGER.debug("handleStateTransferingToken()");

        Customer customer = centralExport.getCustomer();
        String depToken = customer.getPropertyValue("apple.dep.serverToken");
        if (StringUtils.isNotEmpty(depToken) || CustomerUtils.isAfwConfigured(customer)) {
            CentralExport3rdPartyTokenJson tokenJson = new CentralExport3rdPartyTokenJson();
            byte[] customerKey = null;
            try {
                // A customer-specific key decrypts the stored token and the Android Enterprise
                // settings. The finally block clears it on every path.
                customerKey = mdmSystemConfiguration.generateCustomerSpecificKey(customer.getCustomerId());
                if (StringUtils.isNotEmpty(depToken)) {
                    // The stored token is AES-decrypted with the customer key, and the plain bytes
                    // are Base64-encoded for the JSON.
                    tokenJson.setAppleDepServerToken(Base64.encodeBase64String(AES.decodeAndDecrypt(depToken, customerKey)));
                }

                if (CustomerUtils.isAfwConfigured(customer)) {
                    centralExportService.addAndroidEnterpriseSettingsToSettingsJson(customer, customerKey, tokenJson);
                }

                // The send comes before the local deletions. If it throws, the DEP token and
                // Android Enterprise settings stay on the customer.
                exportClient.sendTokensToCentral(customer, tokenJson);

                if (StringUtils.isNotEmpty(depToken)) {
                    centralExportService.deleteDepToken(customer);
                    // The UTC ISO-8601 time is read back by getDepMigrationTimeout to set the
                    // one-hour DEP deadline. It is written only when a DEP token was sent.
                    customer.setProperty("centralexport.dep.sync.starttimestamp", ZonedDateTime.now(ZoneId.of("UTC").normalized()).toString());
                }

                if (CustomerUtils.isAfwConfigured(customer)) {
                    centralExportService.deactivateAfw(customer);
                }

                LOGGER.debug("Token sucessfully migrated. Switching to state 'TRANSFERING_BINARIES");

                // Mark any existing changes for Flush
                em.flush();

                // The state is set after the flush. If the flush raises an
                // OptimisticLockException, the export stays in TRANSFERING_TOKEN and the catch
                // below logs it for a retry.
                centralExport.setProgressState(CentralExportProgressState.TRANSFERING_BINARIES);
            } catch (ConcurrentModificationException | OptimisticLockException e){
                // If a concurrent modification occured, then re-check again in the next cycle, if the token is set.
                // Just handle this exception. Do not break the worker.
                ExceptionConstants.handleKnownException(LOGGER, e, "Stale object while transferring tokens. Will be retried.");

            } catch (CentralExportHttpClient.CentralConnectionException e) {
                if (e.getCause() instanceof UnautorizedException) {
                    ExceptionConstants.handleKnownException(LOGGER, e, "Error while connecting to central. Could not authorize.");
                    centralExport.setProgressState(CentralExportProgressState.FAILED_UNAUTHORIZED);
                } else {
                    ExceptionConstants.handleKnownException(LOGGER, e, "Error while connecting to central. Will be retired.");
                }
            } catch (Exception e) {
                // Any other error gives TRANSFERING_TOKEN_FAILED. That state is not handled, so
                // the token transfer is not attempted again.
                centralExport.setProgressState(CentralExportProgressState.TRANSFERING_TOKEN_FAILED);
                ExceptionConstants.handleKnownException(LOGGER, e, "Error while connecting to central. The customer " +
                        "has to delete the token on his own.");
            } finally {
                CommonUtilities.clearByteArrays(customerKey);
            }
        } else {
            LOGGER.debug("No token configured. Continue with transfering the binaries");
            centralExport.setProgressState(CentralExportProgressState.TRANSFERING_BINARIES);
            // The boolean result is dropped here, so a segment sent through this path does not set
            // the immediate-rerun flag.
            handleStateTransferBinaries(centralExport);
        }
    }

    // Counts the customer's apps and documents that still carry the migration flag, and those
    // carrying the failed marker. If none are waiting and some failed (for example 0 waiting and 2
    // failed), the export parks in WAIT_FOR_FAILED_BINARY_UPLOAD. If none are waiting and none
    // failed, it goes on to the DEP sync. If any are still waiting, the state is left unchanged.
    void handleStateWaitForFailedBinaryMigration(CentralExport centralExport) throws Exception {
        LOGGER.debug("handleStateWaitForFailedBinaryMigration()");

        // The flag key is built per customer, so only this customer's pending objects are counted.
        String binaryNeedsMigrationFlag = ManagedObjectUtils.buildExportMigrationFlagPropertyKey(centralExport.getCustomer().getCustomerId());

        long appsWaitingForMigration = appDAO.countByAssignedCustomersAndPropertyExistsAndType(centralExport.getCustomer().getCustomerId(), binaryNeedsMigrationFlag, App.class);
        // handleFailedBinaryMigration sets this marker once an object has used up its upload
        // attempts.
        long appsFailedToMigrateCount = appDAO.countByAssignedCustomersAndPropertyExistsAndType(centralExport.getCustomer().getCustomerId(), "CentralExportMigrateBinaryFailedMarker", App.class);
        long documentsWaitingForMigration = managedDocumentDAO.countByAssignedCustomersAndPropertyExistsAndType(centralExport.getCustomer().getCustomerId(), binaryNeedsMigrationFlag, ManagedDocument.class);
        long documentsFailedToMigrateCount = managedDocumentDAO.countByAssignedCustomersAndPropertyExistsAndType(centralExport.getCustomer().getCustomerId(), "CentralExportMigrateBinaryFailedMarker", ManagedDocument.class);

        long objectsWaitingForMigration = appsWaitingForMigration + documentsWaitingForMigration;
        long objectsFailedToMigrateCount = appsFailedToMigrateCount + documentsFailedToMigrateCount;
        if (objectsWaitingForMigration == 0 && objectsFailedToMigrateCount > 0) {
            LOGGER.debug("Detected app or managed object that failed to migrate binaries. Switching to state 'WAIT_FOR_FAILED_BINARY_UPLOAD'");
            centralExport.setProgressState(CentralExportProgressState.WAIT_FOR_FAILED_BINARY_UPLOAD);
        } else if (objectsWaitingForMigration == 0 && objectsFailedToMigrateCount == 0) {
            LOGGER.debug("No failed binaries found. Continue with DEP synch");
            handleWaitForDepSync(centralExport);
        }
    }

    // Waits for central to finish the DEP sync only if the customer property says a DEP token was
    // migrated. Otherwise it goes straight to device migration. A poll result of null or
    // not.started means central has not begun. Before the deadline the export stays in
    // WAIT_FOR_DEP_SYNC; after the deadline it moves on with a timeout marker. Any other result
    // counts as done.
    void handleWaitForDepSync(CentralExport centralExport) throws Exception {
        LOGGER.debug("handleWaitForDepSync()");

        Customer customer = centralExport.getCustomer();

        if (!BooleanParser.isValueTrue(customer.getPropertyValue("centralexport.migrated.apple.dep.serverToken"))) {
            LOGGER.debug(("DEP token not configured"));
            handleStateMigrateDevices(centralExport);
            return;
        }

        try {
            ZonedDateTime nowDateTime = ZonedDateTime.now(ZoneId.of("UTC").normalized());
            // The deadline is computed before polling, from the start timestamp written by the
            // token handler.
            ZonedDateTime timeoutDateTime = getDepMigrationTimeout(customer, nowDateTime);
            String currentDepSyncState = exportClient.pollForDepSyncState(customer);
            // Stores the latest reported state on every poll. It is overwritten below with a
            // timeout or connection-error marker when one of those occurs.
            customer.setProperty("centralexport.dep.snyc.state", currentDepSyncState);
            if (currentDepSyncState == null || "not.started".equals(currentDepSyncState)) {
                //If we are after timeout, then don't wait for central anymore
                if (nowDateTime.isAfter(timeoutDateTime)) {
                    LOGGER.debug("Aborting DEP sync due to timeout and switching to 'MIGRATE_DEVICES' state for central for customer " + customer);
                    customer.setProperty("centralexport.dep.snyc.state", "sync.timeout.error");
                    handleStateMigrateDevices(centralExport);
                } else {
                    LOGGER.debug("DEP sync not finished yet. Switching to 'WAIT_FOR_DEP_SYNC' state");
                    centralExport.setProgressState(CentralExportProgressState.WAIT_FOR_DEP_SYNC);
                }
            } else {
                LOGGER.debug("DEP sync done");
                handleStateMigrateDevices(centralExport);
            }


        } catch (CentralExportHttpClient.CentralConnectionException e) {
            // An unauthorized cause sets FAILED_UNAUTHORIZED. Other connection errors keep the
            // current state. The connection.error marker is stored in both cases.
            if (e.getCause() instanceof UnautorizedException) {
                centralExport.setProgressState(CentralExportProgressState.FAILED_UNAUTHORIZED);
            }

            LOGGER.debug("Unable to request DEP sync state from central for customer " + customer);
            LOGGER.error(e);

            customer.setProperty("centralexport.dep.snyc.state", "connection.error");
            //If unable to reach central, then re-try later
        }
    }

    // Derives the DEP deadline. With a start timestamp of 12:00Z the deadline is 13:00Z. An
    // unparsable timestamp gives now minus one hour, which is already past, so the caller stops
    // waiting at once. With no timestamp the result is now plus one day, computed afresh on each
    // call.
    ZonedDateTime getDepMigrationTimeout(Customer customer, ZonedDateTime nowDateTime) {
        final String depMigrationStartTimestamp = customer.getPropertyValue("centralexport.dep.sync.starttimestamp");
        ZonedDateTime timeoutDateTime;
        if (depMigrationStartTimestamp != null) {
            try {
                ZonedDateTime depStartDate = ZonedDateTime.parse(depMigrationStartTimestamp);
                timeoutDateTime = depStartDate.plus(DEP_MIGRATION_FAIL_TIMEOUT_DURATION);
            } catch (DateTimeParseException e) {
                ExceptionConstants.handleKnownException(LOGGER, e, "Unable to parse DEP migration start timestamp for customer " + customer);
                //Use other timeout, if parsing fails
                timeoutDateTime = nowDateTime.minus(DEP_MIGRATION_FAIL_TIMEOUT_DURATION);
            }
        } else {
            //If no start timestamp is set, then give central one day to report back
            timeoutDateTime = nowDateTime.plusDays(1);
        }
        return timeoutDateTime;
    }


    // Counts the customer's devices still in the managed state. At zero it asks the service to
    // finish the migration. Otherwise it sets MIGRATE_DEVICES and checks again in a later run.
    void handleStateMigrateDevices(CentralExport centralExport) throws Exception {
        LOGGER.debug("handleStateMigrateDevices()");

        Long customerId = centralExport.getCustomer().getCustomerId();
        long devicesLeftForMigration = deviceDAO.countDevicesByCustomerIdAndManagedState(customerId, ManagedState.managed);

        Customer customer = centralExport.getCustomer();

        if(devicesLeftForMigration == 0) {
            try {
                LOGGER.debug("No more devices left for migration. Switching to 'FINISHED' state");
                centralExportService.finishMigration(customer.getCustomerId());
            } catch(Exception e) {
                LOGGER.debug("Error occured while finishing migration for customer: " + customer);
                LOGGER.error(e);
                // Only an unauthorized cause is absorbed here, by setting FAILED_UNAUTHORIZED.
                if(e.getCause() instanceof UnautorizedException) {
                    centralExport.setProgressState(CentralExportProgressState.FAILED_UNAUTHORIZED);
                } else {
                    // Errors other than unauthorized are rethrown to the loop, which logs them; the
                    // state stays, so it is retried in the next run.
                    throw e;
                }
            }
        } else {
            LOGGER.debug("Still devices to migrate for customer: " + customer.getCustomerId() + " Switching to 'MIGRATE_DEVICES' state");
            centralExport.setProgressState(CentralExportProgressState.MIGRATE_DEVICES);
        }
    }

    // Takes the first app or document whose property keys start with the migration-flag prefix and
    // sends one segment of its binary. It returns true only when that segment went out. When no
    // flagged object remains, it checks failed binaries in the same run.
    boolean handleStateTransferBinaries(CentralExport centralExport) throws Exception {
        LOGGER.debug("handleStateTransferBinaries()");

        Customer customer = centralExport.getCustomer();

        boolean foundBinaryForMigration = false;
        // An object keeps its flag until its last segment is sent, so it stays eligible in later
        // runs until then.
        Optional<ManagedObject> result = appDAO.listFirstAppOrManagedDocumentByAssignedCustomersAndPropertyKeyPrefixExists(customer.getCustomerId(), "CentralExportMigrationFlag");
        if (result.isPresent()) {
            // false covers both a failed send and an object with no file, so neither triggers an
            // immediate rerun.
            boolean migratedSegment = migrateSegment(centralExport, result.get());
            if (migratedSegment) {
                foundBinaryForMigration = true;
            }
        } else {
            LOGGER.debug("No binaries found for migration. Continue with failed binaries");
            handleStateWaitForFailedBinaryMigration(centralExport);
        }
        return foundBinaryForMigration;
    }

    // Central decides which segment index to send next. The encrypted segment at that index is
    // loaded, decrypted with the customer key and uploaded with a last-segment flag. Returns true
    // only when the upload completed without an exception. On the last segment it updates the
    // transfer count and removes the object's flag.
    boolean migrateSegment(CentralExport centralExport, ManagedObject managedObject) {
        LOGGER.debug("migrateSegment()");
        Customer customer = centralExport.getCustomer();
        Long customerId = customer.getCustomerId();
        MdmFile mdmFile = ManagedObjectUtils.getMdmFileFromManagedObject(managedObject);
        // Removing the flag keeps a file-less object from being picked again.
        if (mdmFile == null) {
            LOGGER.debug("app does not have mdmfile");
            // remove migration marker and return "false" - there should not be a "requestSegmentIndex" request
            removeMigrationFlag(customerId, managedObject);
            return false;
        }

        byte[] decryptKey = new byte[0];
        MdmFileInputStream in = null;
        try {
            String key = ManagedObjectUtils.buildExportMigrationFlagPropertyKey(customerId);
            // The flag value is the object's UUID on central. It is used both to ask for the
            // segment index and to tag the upload.
            String managedObjectUUID = managedObject.getPropertyValue(key);
            int segmentIndex = exportClient.requestSegmentIndex(customer, managedObjectUUID);
            decryptKey = mdmSystemConfiguration.generateCustomerSpecificKey(customerId);
            FileSegmentPK id = new FileSegmentPK();
            id.setMdmFileId(mdmFile.getMdmFileId());
            id.setSegmentIndex(segmentIndex);

            LOGGER.debug("Loading segment fileId: " + mdmFile.getMdmFileId() + " index: " + segmentIndex);
            // If no segment exists at that index, em.find returns null, and the decrypt line fails
            // into the generic catch, which returns false.
            FileSegment segmentEncrypted = em.find(FileSegment.class, id);
            byte[] segment = AES.decrypt(segmentEncrypted.getSegment(), decryptKey);

            long segmentCount = fileDAO.countSegmentsByMdmFileId(mdmFile.getMdmFileId());
            // Indexes are zero-based. With 3 segments, index 2 gives 3 == 3, so it is the last;
            // indexes 0 and 1 are not.
            final boolean isLastSegment = segmentCount == segmentIndex + 1;

            // migrate segment to central
            exportClient.sendAppBinaryToCentral(centralExport.getCustomer(), segment, segmentIndex, isLastSegment, managedObjectUUID);

            // Removing the flag is what takes the object out of the pending query. Before that,
            // the count is incremented once per completed binary.
            if (isLastSegment) {
                LOGGER.debug("Binaries successfully migrated: " + managedObject);
                incrementTransferCount(centralExport, managedObject);
                removeMigrationFlag(customerId, managedObject);
            }

        } catch (CentralExportHttpClient.CentralConnectionException e) {
            // An unauthorized cause stops the export. A not-found cause or HTTP 500 counts as a
            // failed attempt for this object. Any other connection error is only logged; the flag
            // stays, so the object is retried next run.
            if (e.getCause() instanceof UnautorizedException) {
                centralExport.setProgressState(CentralExportProgressState.FAILED_UNAUTHORIZED);
                return false;
            } else if (e.getCause() instanceof ObjectNotFoundException) {
                LOGGER.error("Migration object not found in central");
                LOGGER.debug(e);
                handleFailedBinaryMigration(managedObject, customerId);
                return false;
            } else if(500 == e.getResponseCode()) {
            	handleFailedBinaryMigration(managedObject, customerId);
            	return false;
            } else {
                LOGGER.error("Could not establish connection to central: " + e.getMessage());
                LOGGER.debug(e);
                return false;
            }
        } catch (Exception e) {
            LOGGER.error("Error occured while sending binaries to central");
            LOGGER.debug(e);
            return false;
        } finally {
            // decryptKey starts as an empty array, so it can be cleared even when key generation
            // never ran.
            CommonUtilities.clearByteArrays(decryptKey);
            IOUtils.closeQuietly(in);
        }

        return true;
    }

    // Keeps a per-object attempt counter as a string property. The first failure stores 1, and
    // later failures increment it while it stays below the limit. When it reaches the limit, the
    // migration flag is replaced by the failed marker. With a limit of 3, the stored 1 becomes 2,
    // and the next failure reaches 3, which marks the object. A non-numeric counter makes
    // Integer.parseInt throw NumberFormatException.
    void handleFailedBinaryMigration(ManagedObject managedObject, Long customerId) {
        LOGGER.error("Error occured in central while migrating app binary");
        String migrateBinaryAttempts = managedObject.getPropertyValue("CentralExportMigrateBinaryAttempts");
        if (migrateBinaryAttempts == null) {
            managedObject.setProperty("CentralExportMigrateBinaryAttempts", String.valueOf(1));
        } else {
            int migrateBinaryAttemptsNumber = Integer.parseInt(migrateBinaryAttempts);
            migrateBinaryAttemptsNumber++;
            if (migrateBinaryAttemptsNumber < CentralExportConstants.MAX_APP_BINARY_MIGRATE_ATTEMPTS) {
                managedObject.setProperty("CentralExportMigrateBinaryAttempts", String.valueOf(migrateBinaryAttemptsNumber));
            } else {
                LOGGER.error("Too many attempts to migrate binary for object: " + managedObject);
                String key = ManagedObjectUtils.buildExportMigrationFlagPropertyKey(customerId);
                String centralUuid = managedObject.getPropertyValue(key);
                managedObject.removeProperty(key);
                // Moving the central UUID from the flag to the marker takes the object out of the
                // pending binaries and into the failed count checked by
                // handleStateWaitForFailedBinaryMigration.
                managedObject.setProperty("CentralExportMigrateBinaryFailedMarker", centralUuid);
            }
        }
    }

    // Only apps and managed documents are counted; any other ManagedObject type leaves both
    // counters unchanged. Returns the same entity it was given.
    CentralExport incrementTransferCount(CentralExport exportEntity, ManagedObject managedObject) {
        if (managedObject instanceof App) {
            exportEntity.setAppBinaryTransferCount(exportEntity.getAppBinaryTransferCount() + 1L);
        } else if (managedObject instanceof ManagedDocument) {
            exportEntity.setDocumentBinaryTransferCount(exportEntity.getDocumentBinaryTransferCount() + 1L);
        }
        return exportEntity;
    }

    // Removes the customer-specific flag, whose value is the object's central UUID.
    void removeMigrationFlag(Long customerId, ManagedObject managedObject) {
        managedObject.removeProperty(ManagedObjectUtils.buildExportMigrationFlagPropertyKey(customerId));
    }
}
