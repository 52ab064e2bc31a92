/*
 * Persists audit entries and MdmSystem property rows, and reads them back, through a
 * container-managed EntityManager. By default the bean runs outside a transaction. Each public
 * save or load opens its own new transaction, except save(MdmSystem), which requires one to exist
 * already. The batch save writes the entries and then the MdmSystem row inside one transaction, so
 * they commit or roll back together.
 */
package com.dalvavio.mobilecontrol.server.commons.auditlog;

import com.dalvavio.mobilecontrol.server.commons.interceptors.DebugMethodCallInterceptor;
import com.dalvavio.mobilecontrol.server.commons.mdmsystem.MdmSystem;

import java.util.Date;
import java.util.List;

import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.interceptor.Interceptors;
import javax.persistence.EntityManager;
import javax.persistence.NoResultException;
import javax.persistence.NonUniqueResultException;
import javax.persistence.PersistenceContext;
import javax.persistence.TypedQuery;

import org.jboss.logging.Logger;

/**
 * Calls through the container are logged by DebugMethodCallInterceptor.
 */
@Stateless
@TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
@Interceptors(DebugMethodCallInterceptor.class)
public class AuditLogDatabaseHandler {

  private static final String SYSTEM = "system";
  private static final Logger LOGGER = Logger.getLogger(AuditLogDatabaseHandler.class);

  @PersistenceContext
  private EntityManager em;

  @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
  public void save(AuditLog auditLog) {
    em.persist(auditLog);
  }

  @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
  public void save(List<AuditLog> auditLogList, MdmSystem mdmSystem) {
    for (AuditLog auditLog : auditLogList) {
      em.persist(auditLog);
    }
    // This is a direct this-call, so it does not go through the container. It runs inside the
    // REQUIRES_NEW transaction of this method.
    save(mdmSystem);
  }

  /**
   * When a caller reaches this method through the container, an active transaction must already
   * exist. Otherwise the container rejects the call.
   */
  @TransactionAttribute(TransactionAttributeType.MANDATORY)
  public void save(MdmSystem mdmSystem) {
    // A null paramId marks a row that has never been stored, so the row is inserted. Otherwise it
    // is merged, and the update date is stamped with the current time.
    if (mdmSystem.getParamId() == null) {
      mdmSystem.setInsertedBy(SYSTEM);
      em.persist(mdmSystem);
    } else {
      mdmSystem.setUpdatedBy(SYSTEM);
      mdmSystem.setUpdateDate(new Date());
      em.merge(mdmSystem);
    }
  }

  @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
  public MdmSystem load(String paramKey) {

    MdmSystem mdmSystem = null;
    // Looks the row up by name with the MdmSystem.getByName named query.
    TypedQuery<MdmSystem> tq = em.createNamedQuery("MdmSystem.getByName", MdmSystem.class);
    tq.setParameter("param1", paramKey);
    // No match, several matches, and any other failure all end in a null return. Only the log
    // level tells the cases apart.
    try {
      mdmSystem = tq.getSingleResult();
    }
    catch (NoResultException e) {
      LOGGER.debug("Could not find mdmSystem property \"" + paramKey + "\"");
    }
    catch (NonUniqueResultException e) {
      LOGGER.debug("Could not find unique mdmSystem property \"" + paramKey + "\"");
    }
    catch (Exception e) {
      LOGGER.error(String.format("%s: %s", "Error while fetching mdmSystem property \"" + paramKey + "\"", e.getMessage()));
      LOGGER.error("Stacktrace of caught error", e);
    }

    return mdmSystem;
  }
  
  @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
  public List<AuditLog> loadLogData(Long fromDate, Long toDate) {

    List<AuditLog> result = null;
    TypedQuery<AuditLog> tq = em.createNamedQuery(AuditLog.NQ_SELECT_BY_INTERVAL, AuditLog.class);
    tq.setParameter("param1", fromDate);
    tq.setParameter("param2", toDate);
    try {
      // Returns the entries ordered by the named query. On any caught exception the method logs it
      // and returns null, not an empty list.
      result = tq.getResultList();
    }
    catch (NoResultException e) {
      LOGGER.debug("Could not find logdata property for interval from \"" + fromDate.toString() + "\" to \"" + toDate.toString() + "\"");
    }
    catch (NonUniqueResultException e) {
      LOGGER.debug("Could not find unique logdata property for interval from \"" + fromDate.toString() + "\" to \"" + toDate.toString() + "\"");
    }
    catch (Exception e) {
      LOGGER.error(String.format("%s: %s", "Error while fetching logdata logdata for interval from \"" + fromDate.toString() + "\" to \"" + toDate.toString() + "\"", e.getMessage()));
      LOGGER.error("Stacktrace of caught error", e);
    }
    return result;
  }
}
