/*
 * JPA entity mapped to the systemmessage table, holding a subject, a message body, a severity, one
 * visibility flag per audience (users, admins) and a start/end timestamp window. The named queries
 * return rows in ascending startDate order. They filter by one audience flag and by the time
 * window, or they look rows up by id. The NQ_ constants carry the query names, so callers and the
 * annotations share one string. getId exposes the generated key for the HasId contract.
 */
package com.dalvavio.mobilecontrol.server.commons.systemmessage;

import com.dalvavio.mobilecontrol.server.commons.jpa.Base;
import com.dalvavio.mobilecontrol.server.commons.jpa.HasId;
import com.dalvavio.mobilecontrol.server.commons.tools.AdditionalStringUtils;

import java.util.Date;

import javax.persistence.Basic;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;
import javax.persistence.Transient;
import javax.validation.constraints.NotNull;
import javax.validation.constraints.Size;

@Entity
@Table(name = "systemmessage")
@NamedQueries({
        // The interval queries match when startDate <= :param1 and endDate >= :param2, bounds
        // included. Passing the same instant for both, for example noon, keeps the messages whose
        // window covers noon. The two startDate-only queries test startDate <= :param1 alone, so
        // they also return messages whose endDate has already passed. The id query expects a
        // collection bound to :param1.
        @NamedQuery(name = SystemMessage.NQ_LIST_ALL_SORTED_BY_START_DATE,
            query = "Select this From SystemMessage this order by this.startDate asc"),
        @NamedQuery(name = SystemMessage.NQ_LIST_ALL_VISIBLE_FOR_USERS_BY_INTERVAL_SORTED_BY_START_DATE,
            query = "Select this From SystemMessage this where this.visibleForUsers = true and this.startDate <= :param1 and this.endDate >= :param2 order by this.startDate asc"),
        @NamedQuery(name = SystemMessage.NQ_LIST_ALL_VISIBLE_FOR_ADMINS_BY_INTERVAL_SORTED_BY_START_DATE,
            query = "Select this From SystemMessage this where this.visibleForAdmins = true and this.startDate <= :param1 and this.endDate >= :param2 order by this.startDate asc"),
        @NamedQuery(name = SystemMessage.NQ_LIST_ALL_VISIBLE_FOR_USERS_WHERE_STARTDATE_IS_LOWER_THAN_SORTED_BY_START_DATE,
            query = "Select this From SystemMessage this where this.visibleForUsers = true and this.startDate <= :param1 order by this.startDate asc"),
        @NamedQuery(name = SystemMessage.NQ_LIST_ALL_VISIBLE_FOR_ADMINS_WHERE_STARTDATE_IS_LOWER_THAN_SORTED_BY_START_DATE,
                query = "Select this From SystemMessage this where this.visibleForAdmins = true and this.startDate <= :param1 order by this.startDate asc"),
        @NamedQuery(name = SystemMessage.NQ_SELECT_BY_IDS,
                query = "select this from SystemMessage this where this.systemmessageId in :param1"),
})
public class SystemMessage extends Base implements HasId {
    private static final long serialVersionUID = -7544467281524317738L;

    // The annotations above refer to these constants, so a renamed value changes the lookup key on
    // both sides at once. Named query names are global in the persistence unit and must stay
    // unique there.
    public static final String NQ_LIST_ALL_SORTED_BY_START_DATE = "SystemMessage.selectAllSortedByStartDate";
    public static final String NQ_LIST_ALL_VISIBLE_FOR_USERS_BY_INTERVAL_SORTED_BY_START_DATE = "SystemMessage.selectAllVisibleForUsersByIntervalSortedByStartDate";
    public static final String NQ_LIST_ALL_VISIBLE_FOR_ADMINS_BY_INTERVAL_SORTED_BY_START_DATE = "SystemMessage.selectAllVisibleForAdminsByIntervalSortedByStartDate";
    public static final String NQ_LIST_ALL_VISIBLE_FOR_USERS_WHERE_STARTDATE_IS_LOWER_THAN_SORTED_BY_START_DATE = "SystemMessage.selectAllVisibleForUsersWhereStartDateIsLowerThanSortedByStartDate";
    public static final String NQ_LIST_ALL_VISIBLE_FOR_ADMINS_WHERE_STARTDATE_IS_LOWER_THAN_SORTED_BY_START_DATE = "SystemMessage.selectAllVisibleForAdminsWhereStartDateIsLowerThanSortedByStartDate";
    public static final String NQ_SELECT_BY_IDS = "SystemMessage.selectByIds";

    // With IDENTITY generation the database assigns the key on insert, so the id is null until
    // then.
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Column(name = "systemmessageid")
    private Long systemmessageId;

    // Bean validation caps the subject at 100 characters, while the message body here is only
    // required to be non-null.
    @Column(name = "subject", nullable = false)
    @Size(max = 100)
    @NotNull
    private String subject;
    
    @Column(name = "message", nullable = false)
    @NotNull
    private String message;
   
    // The column holds a String rather than an ordinal, because SystemMessageSeverityConverter is
    // auto-applied to this enum type.
    @Basic
    @Column(name = "severity", nullable = false)
    private SystemMessageSeverity severity;
    
    // Boolean wrappers can be null in memory even though the columns are non-null, which is why
    // toString checks each flag before printing it.
    @Column(name = "visibleforusers", nullable = false)
    private Boolean visibleForUsers;
    
    @Column(name = "visibleforadmins", nullable = false)
    private Boolean visibleForAdmins;
 
    // Both timestamps keep full date-and-time precision, and the named queries compare against
    // them directly.
    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "startdate", nullable = false)
    private Date startDate;
    
    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "enddate", nullable = false)
    private Date endDate;
   

    public Long getSystemmessageId() {
        return systemmessageId;
    }

    public void setSystemmessageId(Long systemmessageId) {
        this.systemmessageId = systemmessageId;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public SystemMessageSeverity getSeverity() {
        return severity;
    }

    public void setSeverity(SystemMessageSeverity severity) {
        this.severity = severity;
    }

    public Boolean getVisibleForUsers() {
        return visibleForUsers;
    }

    public void setVisibleForUsers(Boolean visibleForUsers) {
        this.visibleForUsers = visibleForUsers;
    }

    public Boolean getVisibleForAdmins() {
        return visibleForAdmins;
    }

    public void setVisibleForAdmins(Boolean visibleForAdmins) {
        this.visibleForAdmins = visibleForAdmins;
    }

    public Date getStartDate() {
        return startDate;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    
    
    // Only non-null fields are appended, each followed by ", " except endDate. So if endDate is
    // null the text ends with ", ]". The message body is never included.
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("SystemMessage [");
        if (this.systemmessageId != null) {
            builder.append("systemmessageId=").append(this.systemmessageId).append(", ");
        }
        if (this.subject != null) {
            // The subject passes through AdditionalStringUtils before it is appended, instead of
            // being printed as stored.
            builder.append("subject=").append(AdditionalStringUtils.obfuscate(this.subject)).append(", ");
        }
        if (this.severity != null) {
            builder.append("severity=").append(this.severity).append(", ");
        }
        if (this.visibleForUsers != null) {
            builder.append("visibleForUsers=").append(this.visibleForUsers).append(", ");
        }
        
        if (this.visibleForAdmins != null) {
            builder.append("visibleForAdmins=").append(this.visibleForAdmins).append(", ");
        }
        if (this.startDate != null) {
            builder.append("startDate=").append(this.startDate).append(", ");
        }
        if (this.endDate != null) {
            builder.append("endDate=").append(this.endDate);
        }
        
        builder.append("]");
        return builder.toString();
    }

    // @Transient stops the provider from treating getId as a mapped property. It returns the same
    // key as getSystemmessageId, which is null before insert.
    @Override
    @Transient
    public Object getId() {
        return getSystemmessageId();
    }
}
