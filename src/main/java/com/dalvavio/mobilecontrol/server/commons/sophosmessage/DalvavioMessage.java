/*
 * JPA entity for a message with a header, a body, a version range and a time window. The database
 * generates the id. The named query selects the rows whose window covers the given bounds, newest
 * validFrom first. The version bounds are stored as plain strings, and the query does not filter
 * on them.
 */
package com.dalvavio.mobilecontrol.server.commons.sophosmessage;

import com.dalvavio.mobilecontrol.server.commons.jpa.Base;

import java.util.Date;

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

/**
 * A news message shown in the admin UI while it is valid (validFrom..validTo) and the server
 * version lies in [minVersion, maxVersion].
 */
@Entity
@Table(name = "dalvaviomessage")
@NamedQueries({
        // Binding param1 and param2 to the same instant returns the messages valid at that moment.
        // For example, with a window from 10:00 to 12:00, a query for 11:00 matches it but a query
        // for 13:00 fails validTo >= param2. A row with a null validFrom or validTo never matches,
        // because a SQL comparison with NULL is not true.
        @NamedQuery(name = DalvavioMessage.NQ_SELECT_ALL_WITH_VALIDFROM_AND_VALIDTO,
                query = "select this from DalvavioMessage this where this.validFrom <= :param1 and this.validTo >= :param2 order by this.validFrom desc")
})
public class DalvavioMessage extends Base {

    private static final long serialVersionUID = 1L;

    // The public constant lets callers refer to the named query without repeating its literal
    // name.
    public static final String NQ_SELECT_ALL_WITH_VALIDFROM_AND_VALIDTO = "DalvavioMessage.NQ_SELECT_ALL_WITH_VALIDFROM_AND_VALIDTO";

    // IDENTITY makes the database assign the id on insert, so a new instance keeps a null id until
    // it is persisted.
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Column(name = "messageid")
    private Long messageId;

    @Column(name = "header")
    private String header;

    @Column(name = "body")
    private String body;

    // The version bounds are free text with no format enforced by this mapping.
    @Column(name = "minversion")
    private String minVersion;

    @Column(name = "maxversion")
    private String maxVersion;

    // TIMESTAMP keeps both date and time, so the window can start and end within a day.
    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "validfrom")
    private Date validFrom;

    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "validto")
    private Date validTo;

    public Long getMessageId() {
        return messageId;
    }

    public void setMessageId(Long messageId) {
        this.messageId = messageId;
    }

    public String getHeader() {
        return header;
    }

    public void setHeader(String header) {
        this.header = header;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public String getMinVersion() {
        return minVersion;
    }

    public void setMinVersion(String minVersion) {
        this.minVersion = minVersion;
    }

    public String getMaxVersion() {
        return maxVersion;
    }

    public void setMaxVersion(String maxVersion) {
        this.maxVersion = maxVersion;
    }

    public Date getValidFrom() {
        return validFrom;
    }

    public void setValidFrom(Date validFrom) {
        this.validFrom = validFrom;
    }

    public Date getValidTo() {
        return validTo;
    }

    public void setValidTo(Date validTo) {
        this.validTo = validTo;
    }
}
