package com.dalvavio.mobilecontrol.server.commons.eventhistory;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;
import javax.validation.constraints.NotNull;

/**
 * Event history entry for something that expires on a given date; the base of the certificate
 * expiration events.
 */
@Entity
@DiscriminatorValue("ExpirationEventHistory")
public class ExpirationEventHistory extends EventHistory {

    private static final long serialVersionUID = -2384409735010632954L;

    // validated, but nullable in the table that all event types share
    @NotNull
    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "expirationdate", nullable = true)
    private Date expirationDate;

    /**
     * For JPA; leaves expirationDate null, which NotNull rejects wherever validation runs.
     */
    public ExpirationEventHistory() {
        super();
    }

    public ExpirationEventHistory(EventHistory eventHistory, Date expirationDate) {
        super(eventHistory);
        setExpirationDate(expirationDate);
    }

    // copies the base fields and the expiration date
    public ExpirationEventHistory(ExpirationEventHistory eventHistory) {
        // Only the fields of this class are copied: a subclass passed in loses its own, and the
        // Date object is shared, not cloned.
        this(eventHistory, eventHistory.getExpirationDate());
    }

    public Date getExpirationDate() {
        return expirationDate;
    }

    public void setExpirationDate(Date expirationDate) {
        this.expirationDate = expirationDate;
    }
}
