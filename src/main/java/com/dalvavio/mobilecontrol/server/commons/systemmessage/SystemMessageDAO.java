package com.dalvavio.mobilecontrol.server.commons.systemmessage;

import com.dalvavio.mobilecontrol.server.commons.exception.ConcurrentModificationException;
import com.dalvavio.mobilecontrol.server.commons.exception.NonUniqueException;
import com.dalvavio.mobilecontrol.server.commons.exception.ObjectNotFoundException;
import com.dalvavio.mobilecontrol.server.commons.exception.PersistenceOperationException;
import com.dalvavio.mobilecontrol.server.commons.interceptors.DaoExceptionInterceptor;
import com.dalvavio.mobilecontrol.server.commons.interceptors.DebugMethodCallInterceptor;
import com.dalvavio.mobilecontrol.server.commons.interceptors.ObscureToLog;
import com.dalvavio.mobilecontrol.server.commons.jpa.AbstractDAO;

import java.util.Date;
import java.util.List;

import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.interceptor.Interceptors;
import javax.persistence.TypedQuery;

import org.apache.commons.collections4.CollectionUtils;

/**
 * Methods run without a transaction unless annotated otherwise; only writes and listByIds join or
 * start one.
 */
@Stateless
@TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
@Interceptors({DebugMethodCallInterceptor.class, DaoExceptionInterceptor.class})
public class SystemMessageDAO extends AbstractDAO<SystemMessage> {

    // 24 h × 60 min × 60 s × 1000 ms = 86,400,000.
    public static final long ONE_DAY_IN_MILLISECONDS = 86_400_000L;

    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public void save(List<SystemMessage> systemMessages, @ObscureToLog String modifier)
            throws ConcurrentModificationException, NonUniqueException, ObjectNotFoundException
    {
        for (SystemMessage systemMessage : systemMessages) {
            // A null id means insert; any other id is merged, which may raise the concurrency or
            // not-found exceptions declared here.
            if (systemMessage.getSystemmessageId() == null) {
                // no database id given -> must be new
                setInsertInfo(systemMessage, modifier);
                em.persist(systemMessage);
            } else {
                mergeWithUpdateInfoAndExceptionHandling(systemMessage, modifier);
            }
        }
    }

    // Runs in its own transaction so deletes and saves commit or roll back together, independent
    // of any caller transaction.
    @TransactionAttribute(value = TransactionAttributeType.REQUIRES_NEW)
    public void syncSystemMessages(List<SystemMessage> systemMessages, List<Long> systemMessageIdsToRemove, @ObscureToLog String modifier)
            throws ConcurrentModificationException, NonUniqueException, PersistenceOperationException
    {
        // Skipped when the id list is null or empty, which also avoids running the IN query with
        // no values.
        if (CollectionUtils.isNotEmpty(systemMessageIdsToRemove)) {
            List<SystemMessage> systemMessagesToRemove = listByIds(systemMessageIdsToRemove);

            for (SystemMessage toRemove : systemMessagesToRemove) {
                delete(toRemove, modifier);
            }
        }

        // Saving comes after deletion, so a message that is both removed and saved in one call
        // ends up merged after being deleted.
        save(systemMessages, modifier);
    }
  
    /**
     * lists all systemMessages sorted by startDate
     * @return all systemMessages
     */
    public List<SystemMessage> listAllSortedByStartDate() {
        TypedQuery<SystemMessage> tq = em.createNamedQuery(SystemMessage.NQ_LIST_ALL_SORTED_BY_START_DATE,
                SystemMessage.class);
        return tq.getResultList();
    }


    /**
     * lists all systemMessages sorted by startDate that are visible for users by a given date
     * @param date to filter for
     * @return all systemMessages visible for users for a given date sorted by startDate
     */
    public List<SystemMessage> listVisibleForUsersForDateSortedByStartDate(Date date)
    {
        TypedQuery<SystemMessage> tq = em.createNamedQuery(SystemMessage.NQ_LIST_ALL_VISIBLE_FOR_USERS_BY_INTERVAL_SORTED_BY_START_DATE,
                SystemMessage.class);
        tq.setParameter("param1", date);
        tq.setParameter("param2", date);
        return tq.getResultList();
    }

    /**
     * lists all systemMessages sorted by startDate that are visible for admins by a given date
     * @param date to filter for
     * @return all systemMessages visible for admins for a given date sorted by startDate
     */
    public List<SystemMessage> listVisibleForAdminsForDateSortedByStartDate(Date date)
    {
        TypedQuery<SystemMessage> tq = em.createNamedQuery(SystemMessage.NQ_LIST_ALL_VISIBLE_FOR_ADMINS_BY_INTERVAL_SORTED_BY_START_DATE,
                SystemMessage.class);
        tq.setParameter("param1", date);
        tq.setParameter("param2", date);
        return tq.getResultList();
    }
   
    // Kept as an overridable method so the reference time can be replaced, for example in tests.
    public Date getCurrentDate(){
        return new Date();
    }

    // Adds exactly 24 hours in milliseconds, with no calendar or DST adjustment; 1,000 becomes
    // 86,401,000.
    public Date getDateIn24Hours(Date dateStart){
        return new Date((dateStart.getTime() + ONE_DAY_IN_MILLISECONDS));
 
    }

   
    /**
     * lists systemMessages that are visible for users, sorted by startDate and start no later than one day from now
     * @return systemMessages starting before 24 hours from now, visible for users, sorted by startDate
     */
    public List<SystemMessage> listVisibleForUsersForNext24HoursSortedByStartDate()
    {
        TypedQuery<SystemMessage> tq = em.createNamedQuery(SystemMessage.NQ_LIST_ALL_VISIBLE_FOR_USERS_WHERE_STARTDATE_IS_LOWER_THAN_SORTED_BY_START_DATE,
                SystemMessage.class);
        Date dateStart = getCurrentDate();
        Date dateEnd = getDateIn24Hours(dateStart);
        // Only the upper bound on startDate is bound; expired messages are filtered later by the
        // caller.
        tq.setParameter("param1", dateEnd);
        return tq.getResultList();
    }

    /**
     * lists systemMessages that are visible for admins, sorted by startDate and start no later than one day from now
     * @return systemMessages starting before 24 hours from now, visible for admins, sorted by startDate
     */
    public List<SystemMessage> listVisibleForAdminsForNext24HoursSortedByStartDate()
    {
        TypedQuery<SystemMessage> tq = em.createNamedQuery(SystemMessage.NQ_LIST_ALL_VISIBLE_FOR_ADMINS_WHERE_STARTDATE_IS_LOWER_THAN_SORTED_BY_START_DATE,
                SystemMessage.class);
        Date dateStart = getCurrentDate();
        Date dateEnd = getDateIn24Hours(dateStart);
        tq.setParameter("param1", dateEnd);
        return tq.getResultList();
    }

    @TransactionAttribute(value= TransactionAttributeType.REQUIRED)
    public List<SystemMessage> listByIds(List<Long> ids) {
        TypedQuery<SystemMessage> tq = em.createNamedQuery(SystemMessage.NQ_SELECT_BY_IDS, SystemMessage.class);
        tq.setParameter("param1", ids);
        return tq.getResultList();
    }

    @Override
    protected Class<SystemMessage> getType() {
        return SystemMessage.class;
    }

}
