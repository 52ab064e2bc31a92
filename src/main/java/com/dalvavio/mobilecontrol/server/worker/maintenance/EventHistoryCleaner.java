/*
 * Purges event history entries reported before a cutoff that lies the configured number of days in
 * the past. The DAO does the deletion inside a new transaction opened for doWork.
 */
package com.dalvavio.mobilecontrol.server.worker.maintenance;

import com.dalvavio.mobilecontrol.server.commons.eventhistory.EventHistoryDAO;
import com.dalvavio.mobilecontrol.server.commons.interceptors.DebugMethodCallInterceptor;
import com.dalvavio.mobilecontrol.server.commons.mdmsystem.MdmSystemConfiguration;

import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.temporal.ChronoUnit;
import java.util.Date;

import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.inject.Inject;
import javax.interceptor.Interceptors;

@Stateless
@TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
@Interceptors(DebugMethodCallInterceptor.class)
public class EventHistoryCleaner
{
    @Inject
    EventHistoryDAO eventHistoryDAO;

    @Inject
    MdmSystemConfiguration config;

    /**
     * REQUIRES_NEW gives the DAO delete its own transaction, although the class default is
     * NOT_SUPPORTED.
     */
    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    public void doWork()
    {
        // The threshold is counted in days back from local now. With a threshold of 90, entries
        // reported before the same wall-clock time 90 days ago are removed. The variable is named
        // "plus", but the code subtracts.
        ZonedDateTime nowPlusThroshold = LocalDateTime.now().minus(this.config.getEventHistoryThreshold(), ChronoUnit.DAYS).atZone(ZoneId.systemDefault());
        Date thresholdDate = Date.from(nowPlusThroshold.toInstant());
        this.eventHistoryDAO.deleteByReportedAtLessThan(thresholdDate);
    }
}
