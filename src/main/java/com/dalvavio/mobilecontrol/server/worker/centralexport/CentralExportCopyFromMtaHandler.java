package com.dalvavio.mobilecontrol.server.worker.centralexport;

import com.dalvavio.mobilecontrol.server.commons.customer.Customer;
import com.dalvavio.mobilecontrol.server.commons.exception.DecryptionException;
import com.dalvavio.mobilecontrol.server.commons.exception.EncryptionException;
import com.dalvavio.mobilecontrol.server.commons.interceptors.DebugMethodCallInterceptor;
import com.dalvavio.mobilecontrol.server.commons.managedobject.ManagedObjectUtils;
import com.dalvavio.mobilecontrol.server.commons.managedobject.app.App;
import com.dalvavio.mobilecontrol.server.commons.managedobject.app.AppDAO;
import com.dalvavio.mobilecontrol.server.commons.mdmfile.FileSegment;
import com.dalvavio.mobilecontrol.server.commons.mdmfile.FileSegmentPK;
import com.dalvavio.mobilecontrol.server.commons.mdmfile.MdmFile;
import com.dalvavio.mobilecontrol.server.commons.mdmfile.MdmFileUtilities;
import com.dalvavio.mobilecontrol.server.commons.mdmsystem.MdmSystemConfiguration;
import com.dalvavio.mobilecontrol.server.commons.properties.SystemProperties;
import com.dalvavio.mobilecontrol.server.commons.tools.CommonUtilities;
import com.dalvavio.mobilecontrol.server.commons.tools.aes.AES;

import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;
import java.util.Optional;

import javax.annotation.PostConstruct;
import javax.annotation.Resource;
import javax.ejb.ConcurrencyManagement;
import javax.ejb.ConcurrencyManagementType;
import javax.ejb.DependsOn;
import javax.ejb.Singleton;
import javax.ejb.Startup;
import javax.ejb.Timeout;
import javax.ejb.TimerConfig;
import javax.ejb.TimerService;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.inject.Inject;
import javax.interceptor.Interceptors;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;

import org.jboss.logging.Logger;

/**
 * CentralExportCopyFromMtaHandler
 * <p>
 * A singleton that, unless the system is the central backend, copies the file segments of app binaries
 * from the MTA (super admin) customer to migrating customers, one segment per timer run.
 * <p>
 */
@Singleton
@Startup
@TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
@DependsOn("MdmSystemConfiguration")
@Interceptors(DebugMethodCallInterceptor.class)
@ConcurrencyManagement(ConcurrencyManagementType.CONTAINER)
public class CentralExportCopyFromMtaHandler implements Serializable {
    private static final long serialVersionUID = -3172089886758491791L;
    private static final Logger LOGGER = Logger.getLogger(CentralExportCopyFromMtaHandler.class);

    /**
     * The value is 60000 ms, used as the wait when no app needs binaries.
     */
    private static final Long DEFAULT_TIMEOUT = 60 * 1000L; // 1min

    @PersistenceContext
    private transient EntityManager em;

    @Resource
    private transient TimerService timerService;

    @Inject
    private SystemProperties systemProperties;

    @Inject
    private MdmSystemConfiguration mdmSystemConfiguration;

    @Inject
    private AppDAO appDAO;

    @PostConstruct
    public void init() {
        // only start a timer now if the system is not the central backend
        if (!systemProperties.isCentralBackend()) {
            addTimerNow();
        }
    }

    @Timeout
    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    void copyFileSegmentFromSuperAdmin() {
        LOGGER.debug("copyFileSegmentFromSuperAdmin()");
        boolean foundBinaryForCopy = false;
        // Runtime exceptions are caught so that the transaction commits and the timer scheduled
        // in the finally block survives. The chain of single-action timers therefore keeps going.
        try {
            // find the first app of a migrating customer that needs a copy of binaries
            Optional<App> appNeedsBinaryOpt = appDAO.listFirstAppByPropertyKey("CentralExportNeedsCopyOfBinaryFromSuperadmin");
            if (appNeedsBinaryOpt.isPresent()) {
                LOGGER.debug("Found app that needs copy of binaries");
                App appNeedsBinary = appNeedsBinaryOpt.get();
                Long appOwnerCustomerId = appNeedsBinary.getCustomer().getCustomerId();
                MdmFile fileNeedsBinary = ManagedObjectUtils.getMdmFileFromManagedObject(appNeedsBinary);
                // find original app and file on superadmin
                Long appIdFromSuperAdmin = Long.valueOf(appNeedsBinary.getPropertyValue("CentralExportNeedsCopyOfBinaryFromSuperadmin"));
                App appFromSuperAdmin = appDAO.getByIdWithOwnerCheck(appIdFromSuperAdmin, Customer.MTA_CUSTOMER_ID);
                MdmFile mdmFileFromSuperadmin = ManagedObjectUtils.getMdmFileFromManagedObject(appFromSuperAdmin);
                // reset filesegments if missing or out of order
                if (fileNeedsBinary.getFileSegments() == null || !MdmFileUtilities.isSegmentOrderValid(fileNeedsBinary, LOGGER)) {
                    fileNeedsBinary.setFilesegments(new HashMap<>());
                }
                // find the first empty filesegment on the migrating customer
                int currentSegmentIndex = fileNeedsBinary.getFileSegments().size();
                // copy the segment with the same index from superadmin; none left means the copy is complete
                FileSegment segmentFromSuperAdmin = mdmFileFromSuperadmin.getFileSegments().get(currentSegmentIndex);
                if (segmentFromSuperAdmin != null) {
                    LOGGER.debug("Found segment from superadmin");
                    byte[] encryptKey = null;
                    byte[] decryptKey = null;
                    try {
                        decryptKey = mdmSystemConfiguration.generateCustomerSpecificKey(Customer.MTA_CUSTOMER_ID);
                        encryptKey = mdmSystemConfiguration.generateCustomerSpecificKey(appOwnerCustomerId);
                        // Segments are stored encrypted per customer. Each one is decrypted with
                        // the MTA customer's key and re-encrypted with the owning customer's key,
                        // so raw bytes cannot simply be copied.
                        byte[] segmentClear = AES.decrypt(segmentFromSuperAdmin.getSegment(), decryptKey);
                        byte[] segmentEncrypted = AES.encrypt(segmentClear, encryptKey);
                        // persist filesegment
                        FileSegment newFileSegment = new FileSegment();
                        newFileSegment.setMdmFile(fileNeedsBinary);
                        newFileSegment.setSegment(segmentEncrypted);
                        FileSegmentPK fileSegmentPK = new FileSegmentPK();
                        fileSegmentPK.setMdmFileId(fileNeedsBinary.getMdmFileId());
                        fileSegmentPK.setSegmentIndex(currentSegmentIndex);
                        newFileSegment.setId(fileSegmentPK);
                        em.persist(newFileSegment);
                    } catch (DecryptionException | EncryptionException e) {
                        LOGGER.error("Error copying filesegments from superadmin to migrating customer: " + appOwnerCustomerId );
                        LOGGER.debug(e);
                        return;
                    } finally {
                        // Both derived keys are wiped whether or not the re-encryption succeeded.
                        CommonUtilities.clearByteArrays(new byte[][]{encryptKey, decryptKey});
                    }
                } else {
                    LOGGER.debug("Didn't find segment from superadmin. Copy process done for app: " + appNeedsBinary.getManagedObjectId());
                    // stop copy file segments now
                    appNeedsBinary.removeProperty("CentralExportNeedsCopyOfBinaryFromSuperadmin");
                }
                foundBinaryForCopy = true;
            }
        } catch (RuntimeException e) {
            LOGGER.error("Error copying filesegments from superadmin to migrating customer", e);
        } finally {
            // add a new timer (wait 1 min, if we did not find anything NeedsBinary first)
            if (foundBinaryForCopy) {
                addTimerNow();
            } else {
                addTimerDelay();
            }
        }
    }

    void addTimerNow() {
        // The timer is not persistent, so it does not survive a restart. init starts the chain
        // again.
        timerService.createSingleActionTimer(new Date(), new TimerConfig(CentralExportCopyFromMtaHandler.class.getSimpleName() + " timer now", false));
    }

    void addTimerDelay() {
        timerService.createSingleActionTimer(DEFAULT_TIMEOUT, new TimerConfig(CentralExportCopyFromMtaHandler.class.getSimpleName() + " timer delay", false));
    }

}
