package com.dalvavio.mobilecontrol.server.worker.maintenance;

import com.dalvavio.mobilecontrol.server.commons.interceptors.DebugMethodCallInterceptor;
import com.dalvavio.mobilecontrol.server.commons.mdmfile.MdmFileDAO;
import com.dalvavio.mobilecontrol.server.commons.mdmsystem.MdmSystemConfiguration;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.annotation.Resource;
import javax.ejb.SessionContext;
import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.inject.Inject;
import javax.interceptor.Interceptors;

import org.apache.commons.collections4.ListUtils;
import org.jboss.logging.Logger;

/**
 * Deletes stored MDM files whose ids no profile, policy, document or app, or any revision of them,
 * references.
 */
@Stateless
@TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
@Interceptors({DebugMethodCallInterceptor.class})
public class MDMFileCleaner {

  private static final Logger LOGGER = Logger.getLogger(MDMFileCleaner.class);

  @Inject
  private MdmFileDAO mdmFileDAO;

  @Inject
  private MdmSystemConfiguration config;

  @Resource
  private SessionContext sc;

  /**
   * This will be used to clean up all mdm files that are not needed anymore and are no more referenced
   */
  public void cleanUpMdmFiles() {
    cleanUpSmcMdmFiles();
  }

  /**
   * This will be used to clean up all mdm files that are not needed anymore and are no more referenced by smc parts
   */
  private void cleanUpSmcMdmFiles() {
    LOGGER.debug("mdm file cleaner started");

    // get all mdm files
    List<Long> mdmFileIds = mdmFileDAO.listAllIds();
    LOGGER.info("found " + mdmFileIds.size() + " mdm files on server");

    // get the referenced android profile revision files
    Set<Long> doNotDeleteIds = new HashSet<Long>();
    doNotDeleteIds.addAll(mdmFileDAO.listIdsReferencedByAndroidProfile());
    doNotDeleteIds.addAll(mdmFileDAO.listIdsReferencedByAndroidProfileRevision());

    // get the referenced ios profile revision files
    doNotDeleteIds.addAll(mdmFileDAO.listIdsReferencedByIosProfile());
    doNotDeleteIds.addAll(mdmFileDAO.listIdsReferencedByIosProfileRevision());

    // get the referenced macOS policy revision files
    doNotDeleteIds.addAll(mdmFileDAO.listIdsReferencedByMacOsPolicy());
    doNotDeleteIds.addAll(mdmFileDAO.listIdsReferencedByMacOsPolicyRevision());

    // get the referenced windows-phone profile revision files
    doNotDeleteIds.addAll(mdmFileDAO.listIdsReferencedByWinPhoneProfile());
    doNotDeleteIds.addAll(mdmFileDAO.listIdsReferencedByWinPhoneProfileRevision());

    // get the referenced windows-desktop profile revision files
    doNotDeleteIds.addAll(mdmFileDAO.listIdsReferencedByWinDesktopProfile());
    doNotDeleteIds.addAll(mdmFileDAO.listIdsReferencedByWinDesktopProfileRevision());

    // get the referenced chrome-os policy revision files
    doNotDeleteIds.addAll(mdmFileDAO.listIdsReferencedByChromePolicy());
    doNotDeleteIds.addAll(mdmFileDAO.listIdsReferencedByChromePolicyRevision());

    // get the referenced managed documents revision files
    doNotDeleteIds.addAll(mdmFileDAO.listIdsReferencedByManagedDocument());
    doNotDeleteIds.addAll(mdmFileDAO.listIdsReferencedByManagedDocumentRevision());

    // get the referenced apps revision files
    doNotDeleteIds.addAll(mdmFileDAO.listIdsReferencedByApp());
    doNotDeleteIds.addAll(mdmFileDAO.listIdsReferencedByAppRevision());

    // remove the found referenced files
    mdmFileIds.removeAll(doNotDeleteIds);

    LOGGER.info("found " + mdmFileIds.size() + " unused mdm files");

    if (!mdmFileIds.isEmpty()) {
      //delete unused mdm files
      int batchSize = config.getCoreMdmFileCleanerBatchSize();
      LOGGER.debug("cleaning batch size is: " + batchSize);

      // Each batch is deleted on its own; a failing batch is logged and the rest still run. The
      // configured batch size must be positive or partition throws.
      for (List<Long> mdmFileIdsPartition : ListUtils.partition(mdmFileIds, batchSize)) {
        try {
          mdmFileDAO.deleteMdmFileAndSegmentsByIds(mdmFileIdsPartition);
        } catch (Exception e) {
          LOGGER.warn("Unable to delete MdmFile and/or Segments", e);
        }
      }

    }

    LOGGER.debug("mdm file cleaner finished");
  }

}
