/*
 * Entity subtype of EventHistory that records a placeholder string and the profile it relates to.
 * It is built from a base EventHistory, and both values are set through their setters.
 */
package com.dalvavio.mobilecontrol.server.commons.eventhistory;

import com.dalvavio.mobilecontrol.server.commons.managedobject.ManagedObject;

import javax.persistence.Column;
import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.validation.constraints.NotNull;

@Entity
@DiscriminatorValue("PlaceholderMissingEventHistory")
public class PlaceholderMissingEventHistory extends EventHistory {

    private static final long serialVersionUID = -3442755618446166004L;

    @NotNull
    @Column(name = "placeholder", nullable = true)
    private String placeholder;
    
    /**
     * Many-to-one link stored in the profileid column, the same column
     * ProfileCertExpirationEventHistory uses for its profile. A reference from
     * EventHistoryDAO.getProfileReference fits here without loading the profile row.
     */
    @ManyToOne
    @JoinColumn(name = "profileid", nullable = true)
    private ManagedObject profile;

    public PlaceholderMissingEventHistory() {
        super();
    }
    
    public PlaceholderMissingEventHistory(EventHistory eventHistory, String placeholder, ManagedObject profile) {
        super(eventHistory);
        setPlaceholder(placeholder);
        setProfile(profile);
    }

    public String getPlaceholder() {
        return placeholder;
    }

    public void setPlaceholder(String placeholder) {
        this.placeholder = placeholder;
    }

    public ManagedObject getProfile() {
        return profile;
    }

    public void setProfile(ManagedObject profile) {
        this.profile = profile;
    }
}
