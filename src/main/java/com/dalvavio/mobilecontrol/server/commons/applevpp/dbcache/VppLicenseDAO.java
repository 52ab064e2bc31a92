package com.dalvavio.mobilecontrol.server.commons.applevpp.dbcache;

import com.dalvavio.mobilecontrol.server.commons.applevpp.json.entities.LicenseJson;
import com.dalvavio.mobilecontrol.server.commons.exception.ConcurrentModificationException;
import com.dalvavio.mobilecontrol.server.commons.exception.PersistenceOperationException;
import com.dalvavio.mobilecontrol.server.commons.interceptors.DaoExceptionInterceptor;
import com.dalvavio.mobilecontrol.server.commons.interceptors.DebugMethodCallInterceptor;
import com.dalvavio.mobilecontrol.server.commons.jpa.AbstractDAO;

import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.interceptor.Interceptors;
import javax.persistence.EntityManager;
import javax.persistence.NoResultException;
import javax.persistence.Query;
import javax.persistence.TypedQuery;
import javax.persistence.criteria.CriteriaBuilder;
import javax.persistence.criteria.CriteriaDelete;
import javax.persistence.criteria.Expression;
import javax.persistence.criteria.Root;

import org.jboss.ejb3.annotation.TransactionTimeout;
import org.jboss.logging.Logger;

/**
 * Methods run without a transaction unless they declare their own attribute, so the list methods
 * read outside any transaction.
 */
@Stateless
@TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
@Interceptors({DebugMethodCallInterceptor.class, DaoExceptionInterceptor.class})
public class VppLicenseDAO extends AbstractDAO<VppLicense> {

    private static final Logger LOGGER = Logger.getLogger(VppLicenseDAO.class);

    private static final String UPDATER_NAME = "appleVppWebService";

    /**
     * Update the license table for an account.
     *
     * @param licenses   the new licenses to store in the table
     * @param sTokenHash the account hash to change the licenses for
     *
     * @throws PersistenceOperationException
     */
    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    public void merge(List<LicenseJson> licenses, String sTokenHash) throws PersistenceOperationException,
            ConcurrentModificationException {
        // Each license replaces any stored row with the same key through a remove followed by a
        // persist, rather than a JPA merge, so fields missing from the JSON do not survive from
        // the old row. An empty list changes nothing. The insert metadata is set fresh on every
        // call.
        for(LicenseJson license:licenses) {
            VppLicense toBeMerged = VppLicense.fromJson(license,sTokenHash);

            // check whether this licenseId is already stored
            final VppLicense toBeRemoved = em.find(VppLicense.class, toBeMerged.getId());

            if (toBeRemoved != null) {
                em.remove(toBeRemoved);
            }

            // The stored row is marked as written by the web service updater, with the current
            // time.
            toBeMerged.setInsertedBy(UPDATER_NAME);
            toBeMerged.setInsertDate(new Date());
            em.persist(toBeMerged);
        }
    }

    /**
     * List the VPP licenses for an account and application.
     *
     * @param sTokenHash the hash of the vpp account's sToken
     * @param adamId     the id of the application to get the licenses for
     *
     * @return A list of licenses. This list is never null, but might be empty if no licenses are defined in the local
     * DB.
     */
    public List<VppLicense> list(String sTokenHash, String adamId) throws PersistenceOperationException {
        final TypedQuery<VppLicense> tq = em.createNamedQuery(VppLicense.NQ_SELECT_ALL_BY_ADAMID, VppLicense.class);
        tq.setParameter("sTokenHash", sTokenHash);
        tq.setParameter("adamId", adamId);
        return tq.getResultList();
    }

    /**
     * List the VPP licenses for an account and application where the serial number is set (i.e. has been assigned).
     *
     * @param sTokenHash the hash of the vpp account's sToken
     * @param adamId     the id of the application to get the licenses for
     *
     * @return A list of licenses. This list is never null, but might be empty if no licenses are defined in the local
     * DB.
     */
    public List<VppLicense> listByAdamIdAndSerialNumberNotEmpty(String sTokenHash, String adamId)
            throws PersistenceOperationException {
        final TypedQuery<VppLicense> tq = em.createNamedQuery(VppLicense.NQ_SELECT_ALL_BY_ADAMID_AND_SERIALNUMBER_NOT_EMPTY,
                VppLicense.class);
        tq.setParameter("sTokenHash", sTokenHash);
        tq.setParameter("adamId", adamId);
        return tq.getResultList();
    }

    /**
     * List the VPP licenses for an account and user.
     *
     * @param sTokenHash the hash of the vpp account's sToken
     * @param clientUserIdStr        the clientUserIdStr to get the licenses for
     *
     * @return A list of licenses, never null. This list might be empty if no license is found.
     */
    public List<VppLicense> listByClientUserId(String sTokenHash, String clientUserIdStr)
            throws PersistenceOperationException {
        final TypedQuery<VppLicense> tq = em.createNamedQuery(VppLicense.NQ_SELECT_ALL_BY_CLIENT_USER_ID_STR,
                VppLicense.class);
        tq.setParameter("sTokenHash", sTokenHash);
        tq.setParameter("clientUserIdStr", clientUserIdStr);
        return tq.getResultList();
    }

    /**
     * List the VPP licenses for an account and serial number.
     *
     * @param sTokenHash the hash of the vpp account's sToken
     * @param serialNumber the serial number to get the licenses for
     *
     * @return A list of licenses, never null. This list might be empty if no license is found.
     */
    public List<VppLicense> listBySerialNumber(String sTokenHash, String serialNumber) {
        final TypedQuery<VppLicense> tq = em.createNamedQuery(VppLicense.NQ_SELECT_ALL_BY_SERIALNUMBER,
                VppLicense.class);
        tq.setParameter("sTokenHash", sTokenHash);
        tq.setParameter("serialNumber", serialNumber);
        return tq.getResultList();
    }

    /**
     * Deletes all VppLicenses where the ClientUserId equals user.
     *
     * @param sTokenHash
     * @param clientUserIdStr
     */
    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    public void deleteLicensesOfRetiredUser(String sTokenHash, String clientUserIdStr) {
        // Loads the entities and removes them one at a time rather than using a bulk delete, so
        // the removals go through the persistence context.
        final List<VppLicense> licensesToRemove = listByClientUserId(sTokenHash, clientUserIdStr);

        for(VppLicense vppLicense:licensesToRemove) {
            em.remove(vppLicense);
        }
    }

    /**
     * Deletes all VppLicenses where the ClientUserId equals user
     *
     * The method assumes that it is executed in a running transaction.
     *
     * @param sTokenHash
     * @param clientUserIdStr
     */
    @TransactionAttribute(TransactionAttributeType.MANDATORY)
    public void deleteLicensesOfRetiredUserInRunningTransaction(String sTokenHash, String clientUserIdStr) {
        // This is a plain call on the same bean instance, so it bypasses the container. The
        // REQUIRES_NEW on the target is not applied, and the work runs in the caller's
        // transaction, which MANDATORY requires to exist.
        deleteLicensesOfRetiredUser(sTokenHash, clientUserIdStr);
    }

    /**
     * Delete an VPP license by its licenseId.
     *
     * @param sTokenHash the sToken of the account that owns the license to delete
     * @param licenseId  the licenseId to be deleted
     */
    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    public void deleteByLicenseId(String sTokenHash, String licenseId) {
        final VppLicensePK licensePK = new VppLicensePK();
        licensePK.setsTokenHash(sTokenHash);
        licensePK.setLicenseId(licenseId);

        final VppLicense lic = em.find(VppLicense.class, licensePK);

        if(lic != null) {
            em.remove(lic);
        }
    }

    /**
     * Delete all VPP licenses for an app bundle for a single serial number.
     *
     * @param sTokenHash   the sToken of the account to delete the licenses for
     * @param serialNumber the serial number to delete all licenses for
     * @param adamId       the app bundle id to delete the licenses for.
     */
    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    public void deleteBySerialNumberAndAdamId(String sTokenHash, String serialNumber, String adamId) {
        // A bulk delete skips the persistence context, so entities already loaded in this context
        // are not updated to reflect the removal.
        final Query tq = em.createNamedQuery(VppLicense.NQ_DELETE_ALL_BY_ADAMID_AND_SERIALNUMBER);
        tq.setParameter("sTokenHash", sTokenHash);
        tq.setParameter("serialNumber", serialNumber);
        tq.setParameter("adamId", adamId);
        tq.executeUpdate();
    }

    /**
     * Delete an app bundle's license for a user.
     *
     * @param sTokenHash      the sToken of the account to delete the licenses for
     * @param clientUserIdStr the clientUserIdStr to delete all licenses for
     * @param adamId          the app bundle id to delete the licenses for.
     */
    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    public void deleteByClientUserIdStrAndAdamId(String sTokenHash, String clientUserIdStr, String adamId) {
        // This expects at most one license per account, app and user. More than one match throws
        // NonUniqueResultException, which is not caught here.
        try {
            final TypedQuery<VppLicense> tq = em.createNamedQuery(VppLicense
                    .NQ_SELECT_ALL_BY_ADAMID_AND_CLIENT_USER_ID_STR, VppLicense.class);
            tq.setParameter("sTokenHash", sTokenHash);
            tq.setParameter("clientUserIdStr", clientUserIdStr);
            tq.setParameter("adamId", adamId);
            em.remove(tq.getSingleResult());
        } catch (NoResultException e) {
            // no such license stored, nothing to delete
        }
    }

    /**
     * Delete all licenses for the specified account.
     */
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public void deleteBySTokenHash(String sTokenHash) {
        // REQUIRED lets this join a caller's transaction, so removing an account's licenses can
        // commit together with the caller's other work.
        em.createNamedQuery(VppLicense.NQ_DELETE_BY_STOKEN_HASH)
                .setParameter("sTokenHash", sTokenHash)
                .executeUpdate();
    }

    /**
     * Delete all rows of accounts not in the given set and all records from the <b>vppLicenceCache </b>table where
     * <b>status</b> is set to <b>"Available"</b>.
     *
     * @param stokenHashes the stokens that are used in a traffic list mapping
     *
     * @return the number of deleted licenses with status "Available"
     */
    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    @TransactionTimeout(value = 2, unit = TimeUnit.HOURS)
    public int deleteUnusedLicenses(Set<String> stokenHashes) {
        // An empty set returns early. Otherwise every "not in" delete below would match all rows
        // and wipe every account's data, and the "Available" delete would not run either.
        if (stokenHashes.isEmpty()) {
            return 0;
        }
        LOGGER.info("deleteUnusedLicenses()");

        // delete orphaned rows in MtokenForRequest
        executeDeleteMtokenQuery(stokenHashes);
        // delete orphaned rows in VppUser
        executeDeleteVppUser(stokenHashes);
        // delete orphaned rows in VppLicense
        executeDeleteVppLicense(stokenHashes);

        // delete VppLicense entries with status 'Available'
        return em.createNamedQuery(VppLicense.NQ_DELETE_ALL_UNUSED_LICENSES).executeUpdate();
    }

    /**
     * Deletes the SinceModifiedTokenForRequest rows whose sTokenHash is not in the given set, built with the JPA 2
     * Criteria API.
     */
    protected void executeDeleteMtokenQuery(Set<String> stokenHashes) {
        // The JPA Criteria API is used because the Criteria form takes the set as an IN parameter
        // directly, instead of building the query text by hand.
        final CriteriaBuilder cb = em.getCriteriaBuilder();
        final CriteriaDelete<SinceModifiedTokenForRequest> delete = cb.createCriteriaDelete(
                SinceModifiedTokenForRequest.class);
        final Root<SinceModifiedTokenForRequest> root = delete.from(SinceModifiedTokenForRequest.class);
        delete.where(cb.not(root.get(SinceModifiedTokenForRequest_.id)
                .get(SinceModifiedTokenForRequestPK_.sTokenHash)
                .in(stokenHashes)
                            ));
        em.createQuery(delete).executeUpdate();
    }

    // Deletes the VppUser rows whose account hash is not in the given set. A non-empty set is
    // required, as explained in deleteUnusedLicenses.
    protected void executeDeleteVppUser(Set<String> stokenHashes) {
        final CriteriaBuilder cb = em.getCriteriaBuilder();
        final CriteriaDelete<VppUser> delete = cb.createCriteriaDelete(VppUser.class);
        final Root<VppUser> root = delete.from(VppUser.class);
        delete.where(cb.not(root.get(VppUser_.id)
                .get(VppUserPK_.sTokenHash)
                .in(stokenHashes)
                            ));
        em.createQuery(delete)
                .executeUpdate();
    }

    // Deletes the VppLicense rows whose account hash is not in the given set. A non-empty set is
    // required, as explained in deleteUnusedLicenses.
    protected void executeDeleteVppLicense(Set<String> stokenHashes) {
        final CriteriaBuilder cb = em.getCriteriaBuilder();
        final CriteriaDelete<VppLicense> delete = cb.createCriteriaDelete(VppLicense.class);
        final Root<VppLicense> root = delete.from(VppLicense.class);
        delete.where(cb.not(root.get(VppLicense_.id)
                .get(VppLicensePK_.sTokenHash)
                .in(stokenHashes)
                            ));
        em.createQuery(delete).executeUpdate();
    }

    @Override
    protected Class<VppLicense> getType() {
        return VppLicense.class;
    }

    @Override
    public void setEntityManager(EntityManager em) {
        this.em = em;
    }
}
