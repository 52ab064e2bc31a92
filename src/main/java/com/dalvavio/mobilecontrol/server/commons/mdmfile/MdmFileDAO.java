/*
 * Reads and deletes MdmFile rows and their file segments through named JPA queries run on the
 * inherited entity manager em. The list methods each return the ids found by one named query, with
 * one query per referencing kind and a separate one for its revision variant. The count, sum and
 * index methods look at the segments of one file, and the delete methods clear segments with bulk
 * queries before or together with the files themselves. Methods without their own transaction
 * attribute inherit the class-level NOT_SUPPORTED, so they run with any caller transaction
 * suspended.
 */
package com.dalvavio.mobilecontrol.server.commons.mdmfile;

import com.dalvavio.mobilecontrol.server.commons.exception.ConcurrentModificationException;
import com.dalvavio.mobilecontrol.server.commons.exception.ObjectNotFoundException;
import com.dalvavio.mobilecontrol.server.commons.exception.PersistenceOperationException;
import com.dalvavio.mobilecontrol.server.commons.interceptors.DaoExceptionInterceptor;
import com.dalvavio.mobilecontrol.server.commons.interceptors.DebugMethodCallInterceptor;
import com.dalvavio.mobilecontrol.server.commons.jpa.AbstractDAO;

import java.util.List;

import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.interceptor.Interceptors;
import javax.persistence.Query;
import javax.persistence.TypedQuery;

import org.jboss.logging.Logger;

/**
 * Each business method passes through the two interceptors in the listed order. NOT_SUPPORTED here
 * is the default for every method not annotated itself, such as listS3Locations and the count and
 * sum methods.
 */
@Stateless
@TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
@Interceptors({DebugMethodCallInterceptor.class, DaoExceptionInterceptor.class})
public class MdmFileDAO extends AbstractDAO<MdmFile> {
    // Used only to log the number of deleted segments in deleteMdmFileAndSegmentsById.
    private static final Logger LOGGER = Logger.getLogger(MdmFileDAO.class);

    // SUPPORTS joins a caller's transaction when there is one and otherwise runs without one. The
    // JPQL and the result order come from the named query MdmFile.selectAllIds.
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public List<Long> listAllIds() throws PersistenceOperationException {
        TypedQuery<Long> tqIdsUsedByAndroidProfiles = em.createNamedQuery(
                "MdmFile.selectAllIds", Long.class);
        return tqIdsUsedByAndroidProfiles.getResultList();
    }

    // Same shape as listAllIds. Only the named query string picks which references are read; the
    // local variable name, reused across several of these methods, has no effect on the result.
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public List<Long> listIdsReferencedByAndroidProfile() throws
            PersistenceOperationException {
        TypedQuery<Long> tqIdsUsedByAndroidProfiles = em.createNamedQuery(
                "MdmFile.selectIdsFromAndroidProfile", Long.class);
        return tqIdsUsedByAndroidProfiles.getResultList();
    }

    // Paired with the method above: the same kind, read through the separate Rev named query.
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public List<Long> listIdsReferencedByAndroidProfileRevision() throws
            PersistenceOperationException {
        TypedQuery<Long> tqIdsUsedByAndroidProfiles = em.createNamedQuery(
                "MdmFile.selectIdsFromAndroidProfileRev", Long.class);
        return tqIdsUsedByAndroidProfiles.getResultList();
    }

    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public List<Long> listIdsReferencedByIosProfile() throws
            PersistenceOperationException {
        TypedQuery<Long> tqIdsUsedByAndroidProfiles = em.createNamedQuery(
                "MdmFile.selectIdsFromIosProfile", Long.class);
        return tqIdsUsedByAndroidProfiles.getResultList();
    }

    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public List<Long> listIdsReferencedByIosProfileRevision() throws
            PersistenceOperationException {
        TypedQuery<Long> tqIdsUsedByAndroidProfiles = em.createNamedQuery(
                "MdmFile.selectIdsFromIosProfileRev", Long.class);
        return tqIdsUsedByAndroidProfiles.getResultList();
    }

    // MacOS policies follow the same one-query-per-method shape, and each call runs the query
    // again, since nothing in this class caches results.
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public List<Long> listIdsReferencedByMacOsPolicy() throws
            PersistenceOperationException {
        TypedQuery<Long> tqIdsUsedByMacOsPolicies = em.createNamedQuery(
                "MdmFile.selectIdsFromMacOsPolicy", Long.class);
        return tqIdsUsedByMacOsPolicies.getResultList();
    }

    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public List<Long> listIdsReferencedByMacOsPolicyRevision() throws
            PersistenceOperationException {
        TypedQuery<Long> tqIdsUsedByMacOsPolicies = em.createNamedQuery(
                "MdmFile.selectIdsFromMacOsPolicyRev", Long.class);
        return tqIdsUsedByMacOsPolicies.getResultList();
    }

    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public List<Long> listIdsReferencedByWinPhoneProfile() throws
            PersistenceOperationException {
        TypedQuery<Long> tqIdsUsedByAndroidProfiles = em.createNamedQuery(
                "MdmFile.selectIdsFromWPProfile", Long.class);
        return tqIdsUsedByAndroidProfiles.getResultList();
    }

    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public List<Long> listIdsReferencedByWinPhoneProfileRevision() throws
            PersistenceOperationException {
        TypedQuery<Long> tqIdsUsedByAndroidProfiles = em.createNamedQuery(
                "MdmFile.selectIdsFromWPProfileRev", Long.class);
        return tqIdsUsedByAndroidProfiles.getResultList();
    }

    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public List<Long> listIdsReferencedByWinDesktopProfile() throws
            PersistenceOperationException {
        TypedQuery<Long> tqIdsUsedByAndroidProfiles = em.createNamedQuery(
                "MdmFile.selectIdsFromWDProfile", Long.class);
        return tqIdsUsedByAndroidProfiles.getResultList();
    }

    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public List<Long> listIdsReferencedByWinDesktopProfileRevision() throws
            PersistenceOperationException {
        TypedQuery<Long> tqIdsUsedByAndroidProfiles = em.createNamedQuery(
                "MdmFile.selectIdsFromWDProfileRev", Long.class);
        return tqIdsUsedByAndroidProfiles.getResultList();
    }

    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public List<Long> listIdsReferencedByChromePolicy() throws
            PersistenceOperationException {
        TypedQuery<Long> tqIdsUsedByChromePolicies = em.createNamedQuery(
                "MdmFile.selectIdsFromChromePolicy", Long.class);
        return tqIdsUsedByChromePolicies.getResultList();
    }

    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public List<Long> listIdsReferencedByChromePolicyRevision() throws
            PersistenceOperationException {
        TypedQuery<Long> tqIdsUsedByChromePolicies = em.createNamedQuery(
                "MdmFile.selectIdsFromChromePolicyRev", Long.class);
        return tqIdsUsedByChromePolicies.getResultList();
    }

    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public List<Long> listIdsReferencedByManagedDocument() throws
            PersistenceOperationException {
        TypedQuery<Long> tqIdsUsedByAndroidProfiles = em.createNamedQuery(
                "MdmFile.selectIdsFromManagedDocProfile", Long.class);
        return tqIdsUsedByAndroidProfiles.getResultList();
    }

    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public List<Long> listIdsReferencedByManagedDocumentRevision() throws
            PersistenceOperationException {
        TypedQuery<Long> tqIdsUsedByAndroidProfiles = em.createNamedQuery(
                "MdmFile.selectIdsFromManagedDocProfileRev", Long.class);
        return tqIdsUsedByAndroidProfiles.getResultList();
    }

    // Returns whatever MdmFile.selectIdsFromApp yields; nothing here removes duplicates or sorts
    // the ids.
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public List<Long> listIdsReferencedByApp() throws
            PersistenceOperationException {
        TypedQuery<Long> tqIdsUsedByAndroidProfiles = em.createNamedQuery(
                "MdmFile.selectIdsFromApp", Long.class);
        return tqIdsUsedByAndroidProfiles.getResultList();
    }

    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public List<Long> listIdsReferencedByAppRevision() throws
            PersistenceOperationException {
        TypedQuery<Long> tqIdsUsedByAndroidProfiles = em.createNamedQuery(
                "MdmFile.selectIdsFromAppRev", Long.class);
        return tqIdsUsedByAndroidProfiles.getResultList();
    }

    /**
     * Lists all S3 locations currently used by S3 hosted mdmfiles
     *
     * @return list of S3 locations
     */
    public List<String> listS3Locations() {
        // Runs under the class-level NOT_SUPPORTED, so the query executes outside any transaction
        // and the strings come straight from the named query.
        return em.createNamedQuery("MdmFile.selectS3locations", String.class)
                .getResultList();
    }

    // REQUIRES_NEW runs this in its own transaction, committed or rolled back apart from the
    // caller's, so the segment delete and the file delete succeed or fail together. The segments
    // go first through a bulk JPQL delete, which bypasses the persistence context, so no segment
    // of the file remains in the database when the file itself is removed.
    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    public MdmFile deleteMdmFileAndSegmentsById(Long mdmFileId) throws
            PersistenceOperationException, ObjectNotFoundException,
            ConcurrentModificationException {
        Query deleteFileSegmentQuery = em.createNamedQuery(
                "MdmFile.deleteGivenFileSegmentsId");
        deleteFileSegmentQuery.setParameter("param1", mdmFileId);
        int result = deleteFileSegmentQuery.executeUpdate();
        // result is the update count of removed segment rows; a file with no segments logs 0.
        LOGGER.debug(result + " filesegments deleted");
        // getReference returns a proxy without loading the row, so under JPA a missing id may
        // surface here or on first access inside super.delete. super.delete receives the literal
        // "system" as its second argument.
        MdmFile file = em.getReference(getType(), mdmFileId);
        super.delete(file, "system");
        return file;
    }

    // REQUIRED joins the caller's transaction or starts one. Unlike the method above, the segment
    // delete commits with the caller's work, the MdmFile row is kept, and the update count is
    // dropped.
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public void deleteFileSegmentsByMdmFileId(Long mdmFileId) throws
            PersistenceOperationException, ObjectNotFoundException,
            ConcurrentModificationException {
        Query deleteFileSegmentQuery = em.createNamedQuery(
                "MdmFile.deleteGivenFileSegmentsId");
        deleteFileSegmentQuery.setParameter("param1", mdmFileId);
        deleteFileSegmentQuery.executeUpdate();
    }

    /**
     * Deletes the FileSegments associated with the given MdmFiles
     * as well as the MdmFiles themselves
     *
     * @param mdmFileIds list of mdm file ids pointing to files and their
     *                   segments to get deleted
     * @throws PersistenceOperationException
     * @throws ObjectNotFoundException
     * @throws ConcurrentModificationException
     */
    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    public void deleteMdmFileAndSegmentsByIds(List<Long> mdmFileIds) throws
            PersistenceOperationException, ObjectNotFoundException,
            ConcurrentModificationException {
        // Both statements are bulk JPQL deletes bound to the same id list: first the segments of
        // all given files, then the files. Neither goes through super.delete or touches already
        // managed entities. REQUIRES_NEW makes the two deletes one separate unit of work.
        Query deleteFileSegmentQuery = em.createNamedQuery(
                "MdmFile.deleteGivenFileSegmentsIds");
        deleteFileSegmentQuery.setParameter("param1", mdmFileIds);
        deleteFileSegmentQuery.executeUpdate();
        Query deleteFiles = em.createNamedQuery("MdmFile.deleteGivenIds");
        deleteFiles.setParameter("param1", mdmFileIds);
        deleteFiles.executeUpdate();
    }

    // The segment is only handed to the persistence context. It reaches the database on flush or
    // commit of the joined or newly started transaction.
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public void persistFileSegment(FileSegment fileSegment) {
        em.persist(fileSegment);
    }

    @Override
    protected Class<MdmFile> getType() {
        return MdmFile.class;
    }

    // A SUM over no rows yields null rather than zero, and that null is mapped to 0 here, so a
    // file without segments reports 0. getSingleResult throws if the query returns no row at all.
    public long sumSegmentSize(Long mdmFileId) {
        TypedQuery<Long> tq = em.createNamedQuery("MdmFile.sum_segmentsize",
                Long.class);
        tq.setParameter("param1", mdmFileId);
        Long result = tq.getSingleResult();
        if (result == null) {
            return 0;
        } else {
            return result;
        }
    }


    // Same null-to-0 mapping as sumSegmentSize, applied to the number of segments of one file.
    public long countSegmentsByMdmFileId(Long mdmFileId) {
        TypedQuery<Long> tq = em.createNamedQuery("MdmFile.count_segments_by_mdmfileid", Long.class);
        tq.setParameter("param1", mdmFileId);
        Long result = tq.getSingleResult();
        if (result == null) {
            return 0;
        } else {
            return result;
        }
    }

    // Returns the boxed result as is, with no null mapping, unlike the per-file count above.
    public Long countSegments() {
        TypedQuery<Long> tq = em.createNamedQuery("MdmFile.count_segments", Long.class);
        return tq.getSingleResult();
    }

    // The order of the indices comes from the named query.
    // MdmFileUtilities.isSegmentOrderValid(List) compares each position with its value, so it only
    // passes on an ascending, gap-free list starting at 0.
    public List<Integer> listIndicesByMdmFileId(Long mdmFileId) {
        TypedQuery<Integer> tq = em.createNamedQuery("MdmFile.selectIndicesByMdmFileId", Integer.class);
        tq.setParameter("param1", mdmFileId);
        return tq.getResultList();
    }
}
