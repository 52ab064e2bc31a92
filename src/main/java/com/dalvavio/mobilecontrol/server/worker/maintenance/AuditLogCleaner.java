/*
 * Deletes audit log entries through the named query AuditLog.deleteOlderThan, passing the
 * retention value read from the system configuration as its only parameter.
 */
package com.dalvavio.mobilecontrol.server.worker.maintenance;

import com.dalvavio.mobilecontrol.server.commons.interceptors.DebugMethodCallInterceptor;
import com.dalvavio.mobilecontrol.server.commons.mdmsystem.MdmSystemConfiguration;

import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.inject.Inject;
import javax.interceptor.Interceptors;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.persistence.Query;

import org.jboss.logging.Logger;

/**
 * Cleans the auditlog from old entries regarding the retention time configured in the database.
 * <p/>
 */
@Stateless
@TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
@Interceptors(DebugMethodCallInterceptor.class)
public class AuditLogCleaner {
    /**
     * static logger.
     */
    private static final Logger LOGGER = Logger.getLogger(AuditLogCleaner.class);

    /**
     * mdm system configuration instance.
     */
    @Inject
    private MdmSystemConfiguration config;

    /**
     * persistence
     */
    @PersistenceContext
    private EntityManager em;

    /**
     * cleans old logs
     */
    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    public void cleanUpLogs() {
        // REQUIRES_NEW on this method overrides the class-level NOT_SUPPORTED; that matters
        // because a JPA bulk executeUpdate throws TransactionRequiredException without an active
        // transaction. The delete commits on its own when the method returns.
        final Long cleanupInterval = config.getCoreAuditLogCleanupInterval();
        Query qAuditLog = em.createNamedQuery("AuditLog.deleteOlderThan");
        qAuditLog.setParameter("param1", cleanupInterval);
        // Gets the number of deleted rows, which is zero when no entry matched the query.
        final int deleted = qAuditLog.executeUpdate();
        LOGGER.debug("deleted " + deleted + " log entries");
    }

}
