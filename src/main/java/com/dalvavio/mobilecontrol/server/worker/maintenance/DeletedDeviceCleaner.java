/*
 * Removes, in one bulk statement, the deleted-device records older than the configured retention
 * period. Only doWork opens a fresh transaction; the rest of the bean runs without one.
 */
package com.dalvavio.mobilecontrol.server.worker.maintenance;

import com.dalvavio.mobilecontrol.server.commons.interceptors.DebugMethodCallInterceptor;
import com.dalvavio.mobilecontrol.server.commons.mdmsystem.MdmSystemConfiguration;

import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;
import java.util.Date;

import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.inject.Inject;
import javax.interceptor.Interceptors;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.persistence.Query;

import org.jboss.logging.Logger;

@Stateless
@TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
@Interceptors(DebugMethodCallInterceptor.class)
public class DeletedDeviceCleaner
{
    private static final Logger LOGGER = Logger.getLogger(DeletedDeviceCleaner.class);

    @PersistenceContext
    private EntityManager       em;

    @Inject
    MdmSystemConfiguration      config;

    /**
     * JPA rejects a bulk executeUpdate when no transaction is active, so this method needs
     * REQUIRES_NEW even though the class default is NOT_SUPPORTED.
     */
    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    public void doWork()
    {
        Query q = em.createNamedQuery("DeletedDevice.deleteAllOlderThan");
        // The cutoff is the current local time minus the retention days, converted to an instant
        // through the system zone. With a retention of 30, rows dated before the same wall-clock
        // time 30 days ago match.
        q.setParameter("param1",
                Date.from(LocalDateTime.now().minus(config.getCoreDeletedDeviceRetentionDays(), ChronoUnit.DAYS)
                        .atZone(ZoneId.systemDefault())
                        .toInstant()));

        // executeUpdate returns the number of affected rows, so the log shows how many records
        // this run removed.
        LOGGER.info("Deleted " + q.executeUpdate() + " entities");
    }

}
