/*
 * Entity subtype of EventHistory that holds a threat identifier, ThreatType, threat name and
 * detection time. One constructor builds it from a base EventHistory and the four threat values.
 * The other copies all four from another SmSecEventHistory, and ImplicitCleanSmSecEventHistory is
 * built through it. The detection date is copied on read and on set, so a Date the caller holds is
 * not shared with the entity.
 */
package com.dalvavio.mobilecontrol.server.commons.eventhistory;

import com.dalvavio.mobilecontrol.server.commons.device.scanresult.ThreatType;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;
import javax.validation.constraints.NotNull;

@Entity
@DiscriminatorValue("SmSecEventHistory")
public class SmSecEventHistory extends EventHistory {

    private static final long serialVersionUID = 5173621746533133806L;

    @Column(name = "threatidentifier", nullable = true)
    private String threatIdentifier;

    @NotNull
    @Column(name = "threattype", nullable = true)
    private ThreatType threatType;

    @Column(name = "threatname", nullable = true)
    private String threatName;

    @NotNull
    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "threat_detectedat", nullable = true)
    private Date threatDetectedAt;

    public SmSecEventHistory() {
        super();
    }

    /**
     * Stores threatDetectedAt as given, without the copy the setter makes.
     */
    public SmSecEventHistory(EventHistory eventHistory, String threatIdentifier, ThreatType threatType, String threatName,
            Date threatDetectedAt) {
        super(eventHistory);
        this.threatIdentifier = threatIdentifier;
        this.threatType = threatType;
        this.threatName = threatName;
        this.threatDetectedAt = threatDetectedAt;
    }

    /**
     * Reads the source through its getters, so the date arrives as a new copy.
     */
    public SmSecEventHistory(SmSecEventHistory eventHistory) {
        super(eventHistory);
        this.threatIdentifier = eventHistory.getThreatIdentifier();
        this.threatType = eventHistory.getThreatType();
        this.threatName = eventHistory.getThreatName();
        this.threatDetectedAt = eventHistory.getThreatDetectedAt();
    }

    public String getThreatIdentifier() {
        return threatIdentifier;
    }

    public void setThreatIdentifier(String identifier) {
        this.threatIdentifier = identifier;
    }

    public ThreatType getThreatType() {
        return threatType;
    }

    public void setThreatType(ThreatType threatType) {
        this.threatType = threatType;
    }

    public String getThreatName() {
        return threatName;
    }

    public void setThreatName(String threatName) {
        this.threatName = threatName;
    }

    /**
     * Returns a new Date, so changes the caller makes to it do not reach the entity.
     */
    public Date getThreatDetectedAt() {
        if (threatDetectedAt == null) {
            return null;
        }

        return new Date(threatDetectedAt.getTime());
    }

    /**
     * A null argument is ignored and the current date stays, so this setter cannot clear the
     * field.
     */
    public void setThreatDetectedAt(Date detectedAt) {
        if (detectedAt != null) {
            this.threatDetectedAt = new Date(detectedAt.getTime());
        }
    }
}
