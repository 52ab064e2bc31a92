/*
 * Entity subtype of SmSecEventHistory, stored under its own discriminator value, that adds a
 * threatCleaned flag. It is built from an existing SmSecEventHistory, whose copy constructor
 * brings over the four threat fields before the flag is set.
 */
package com.dalvavio.mobilecontrol.server.commons.eventhistory;

import javax.persistence.Column;
import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;
import javax.validation.constraints.NotNull;

@Entity
@DiscriminatorValue("ImplicitCleanSmSecEventHistory")
public class ImplicitCleanSmSecEventHistory extends SmSecEventHistory {

    private static final long serialVersionUID = -3042972601174005484L;

    @NotNull
    @Column(name = "threatcleaned", nullable = true)
    private Boolean threatCleaned;

    public ImplicitCleanSmSecEventHistory() {
        super();
    }

    /**
     * Accepts any Boolean, including null, and stores it through the setter.
     */
    public ImplicitCleanSmSecEventHistory(SmSecEventHistory eventHistory, Boolean threatCleaned) {
        super(eventHistory);
        setThreatCleaned(threatCleaned);
    }

    public Boolean getThreatCleaned() {
        return threatCleaned;
    }

    public void setThreatCleaned(Boolean threatCleaned) {
        this.threatCleaned = threatCleaned;
    }
}
