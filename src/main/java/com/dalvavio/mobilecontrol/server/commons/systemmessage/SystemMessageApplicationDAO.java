package com.dalvavio.mobilecontrol.server.commons.systemmessage;

import com.dalvavio.mobilecontrol.server.commons.exception.ConcurrentModificationException;
import com.dalvavio.mobilecontrol.server.commons.exception.PersistenceOperationException;
import com.dalvavio.mobilecontrol.server.commons.interceptors.DebugMethodCallInterceptor;
import com.dalvavio.mobilecontrol.server.commons.mdmsystem.MdmSystemConfiguration;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.annotation.PostConstruct;
import javax.ejb.DependsOn;
import javax.enterprise.context.ApplicationScoped;
import javax.inject.Inject;
import javax.inject.Named;
import javax.interceptor.Interceptors;

import org.jboss.logging.Logger;

/**
 * Application-wide cache of the messages starting within the next day, with one list for users and
 * one for admins, reloaded when the cluster timestamp moves past the local one.
 */
@ApplicationScoped
@Named("systemMessageDAO")
@DependsOn("MdmSystemConfiguration")
@Interceptors({DebugMethodCallInterceptor.class})
public class SystemMessageApplicationDAO implements Serializable {
    private static final long serialVersionUID = 6463322635489784988L;
    private static final Logger LOGGER = Logger.getLogger(SystemMessageApplicationDAO.class);

    @Inject
    private MdmSystemConfiguration config;

    @Inject
    private SystemMessageDAO systemMessageDAO;
    
    // Volatile so that a refresh done on one thread is seen by others; the two lists are not
    // volatile and are swapped without locking.
    private volatile Long lastUpdateTimeStamp;

    private List<SystemMessage> systemMessagesForUsers = new ArrayList<SystemMessage>();
    private List<SystemMessage> systemMessagesForAdmins = new ArrayList<SystemMessage>();
   

    @PostConstruct
    public void init() {
        refreshSystemMessageCaches();
    }

    // This is true when no local refresh has happened yet or no cluster timestamp exists; in the
    // second case every call reloads from the database.
    public boolean shouldCachesBeUpdated() {
        Long clusterLastUpdateTimestamp = this.config.getCoreSystemMessageLastUpdateTimestamp();
        // The comparison is strict: a cluster timestamp equal to the last local refresh does not
        // trigger a reload.
        return getLastUpdateTimeStamp() == null
                || clusterLastUpdateTimestamp == null
                || getLastUpdateTimeStamp() < clusterLastUpdateTimestamp;
    }

    public void refreshSystemMessageCaches() {
        if (shouldCachesBeUpdated()) {
            LOGGER.debug("refreshing outdated system message cache");
            // Each list fails independently; a database error leaves that audience with an empty
            // list rather than a stale one.
            try {
                this.systemMessagesForUsers = systemMessageDAO.listVisibleForUsersForNext24HoursSortedByStartDate();
            } catch (PersistenceOperationException e) {
                LOGGER.error("could not list systemMessages for users - database error");
                this.systemMessagesForUsers = new ArrayList<SystemMessage>();
            }
            try {
                this.systemMessagesForAdmins = systemMessageDAO.listVisibleForAdminsForNext24HoursSortedByStartDate();
            } catch (PersistenceOperationException e) {
                LOGGER.error("could not list systemMessages for admins - database error");
                this.systemMessagesForAdmins = new ArrayList<SystemMessage>();
            } catch (ConcurrentModificationException e) {
                LOGGER.error(String.format("%s: %s", "could not list systemMessages for admins - concurrency issue", e.getMessage()));
                LOGGER.debug("Stacktrace of caught error", e);
                this.systemMessagesForAdmins = new ArrayList<SystemMessage>();
            }
            // The local clock is recorded even when a query failed, so an empty list stays cached
            // until the cluster timestamp advances again.
            this.lastUpdateTimeStamp = new Date().getTime();
        }
    }

    /**
     * lists the systemMessages that are current sorted by startDate for users
     *
     * @return the systemMessages that are current for users sorted by startDate
     */
    public List<SystemMessage> getCurrentSystemMessagesForUsers() {
        // Every read may hit the database if the caches are outdated, so this is not a pure
        // in-memory getter.
        refreshSystemMessageCaches();
        return systemMessagesForUsers;
    }

    /**
     * lists the systemMessages that are current sorted by startDate for admins
     *
     * @return the systemMessages that are current for admins sorted by startDate
     */
    public List<SystemMessage> getCurrentSystemMessagesForAdmins() {
        refreshSystemMessageCaches();
        return systemMessagesForAdmins;
    }


    /**
     * lists the systemmessages that are current and visible for users
     * @return System messages that are visible for users and current in the time-frame (the current date is between startDate and endDate)
     */
    public List<SystemMessage> getVisibleSystemMessagesForUsers() {
        List<SystemMessage> visibleSystemMessagesForUsers = new ArrayList<>();
        // The cache holds messages starting within 24 hours, including ones that have already
        // expired; this narrows them to those active right now.
        for (SystemMessage systemMessage : getCurrentSystemMessagesForUsers()) {
            if (checkIfMessageShouldBeVisible(systemMessage)) {
                visibleSystemMessagesForUsers.add(systemMessage);
            }
        }
        return visibleSystemMessagesForUsers;
    }

    /**
     * lists the systemmessages that are current and visible for admins
     * @return System messages that are visible for admins and current in the time-frame (the current date is between startDate and endDate)
     */
    public List<SystemMessage> getVisibleSystemMessagesForAdmins() {
        List<SystemMessage> visibleSystemMessagesForAdmins = new ArrayList<>();
        for (SystemMessage systemMessage : getCurrentSystemMessagesForAdmins()) {
            if (checkIfMessageShouldBeVisible(systemMessage)) {
                visibleSystemMessagesForAdmins.add(systemMessage);
            }
        }
        return visibleSystemMessagesForAdmins;
    }
   
    /**
     * checks if a message is of severity NOTE
     * @return true if it is a NOTE otherwise false
     */
    public boolean checkIfNoteSeverity(SystemMessage systemMessage){
        return SystemMessageSeverity.note.equals(systemMessage.getSeverity());
    }

    /**
     * checks if a message is of severity WARNING
     * @return true if it is a WARNING otherwise false
     */
    public boolean checkIfWarningSeverity(SystemMessage systemMessage){
        return SystemMessageSeverity.warning.equals(systemMessage.getSeverity());
    }

    /**
     * checks if a message is of severity CRITICAL
     * @return true if it is a CRITICAL otherwise false
     */
    public boolean checkIfCriticalSeverity(SystemMessage systemMessage){
        return SystemMessageSeverity.critical.equals(systemMessage.getSeverity());
    }

    /**
     * checks if a systemMessage is current and therefor visible
     * @param systemMessage to be checked
     * @return true if the message should be visible otherwise false
     */
    public boolean checkIfMessageShouldBeVisible(SystemMessage systemMessage)
    {
        boolean status = false;
        Date currentDate = new Date();

        if (systemMessage.getStartDate() != null && systemMessage.getEndDate() != null) {
            // Copies into plain Date, because the entity values may be java.sql.Timestamp, whose
            // comparisons take nanoseconds into account.
            Date startDate = new Date(systemMessage.getStartDate().getTime());
            Date endDate = new Date(systemMessage.getEndDate().getTime());

            if(currentDate.after(startDate) && (currentDate.before(endDate))){
                status = true;
            }
        }
        return status;
    }

    public Long getLastUpdateTimeStamp() {
        return this.lastUpdateTimeStamp;
    }

  

}
