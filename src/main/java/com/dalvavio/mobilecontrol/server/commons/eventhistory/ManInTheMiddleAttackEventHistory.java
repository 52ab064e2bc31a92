/*
 * Entity subtype of EventHistory that holds an ssid, a JSON string and a detection time. It is
 * built from a base EventHistory plus these three values. toString prints only these three, not
 * the inherited fields.
 */
package com.dalvavio.mobilecontrol.server.commons.eventhistory;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;
import javax.validation.constraints.NotNull;

@Entity
@DiscriminatorValue("ManInTheMiddleAttackEventHistory")
public class ManInTheMiddleAttackEventHistory extends EventHistory {

    private static final long serialVersionUID = -6398299037399202446L;    

    /**
     * Uses the threatname column, the same column that SmSecEventHistory maps to threatName.
     */
    @Column(name = "threatname", nullable = true)
    private String ssid;
    
    @Column(name = "json", nullable = true)
    private String json;
    
    /**
     * Uses the threat_detectedat column, the same column that SmSecEventHistory maps to
     * threatDetectedAt.
     */
    @NotNull
    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "threat_detectedat", nullable = true)
    private Date detectedAt;
    
    public ManInTheMiddleAttackEventHistory() {
        super();
    }

    /**
     * Stores the given Date itself, and getDetectedAt returns that same object; SmSecEventHistory
     * copies its date instead.
     */
    public ManInTheMiddleAttackEventHistory(EventHistory eventHistory, String ssid, String json, @NotNull Date detectedAt) {
        super(eventHistory);
        this.ssid = ssid;
        this.json = json;
        this.detectedAt = detectedAt;
    }

    @Override
    public String toString() {
        return "ManIntheMiddleAttackEventHistory [ssid=" + ssid + ", json=" + json + ", detectedAt=" + detectedAt + "]";
    }

    public String getSsid() {
        return ssid;
    }
    
    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    public String getJson() {
        return json;
    }
 
    public void setJson(String json) {
        this.json = json;
    }
    
    public Date getDetectedAt() {
        return detectedAt;
    }
    
    public void setDetectedAt(Date detectedAt) {
        this.detectedAt = detectedAt;
    }
    
}
