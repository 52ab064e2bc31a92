/*
 * Entity subtype of ExpirationEventHistory, stored under the discriminator value
 * ProfileCertExpEventHistory, that names a certificate and the profile holding it. The base state
 * goes to the ExpirationEventHistory constructor, and this class then sets only its two own fields
 * through the setters.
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
@DiscriminatorValue("ProfileCertExpEventHistory")
public class ProfileCertExpirationEventHistory extends ExpirationEventHistory {

    private static final long serialVersionUID = -6869194921891496353L;

    @NotNull
    @Column(name = "certificatename", nullable = true)
    private String certificateName;

    /**
     * Joins through the profileid column, which PlaceholderMissingEventHistory.profile also uses.
     */
    @NotNull
    @ManyToOne
    @JoinColumn(name = "profileid", nullable = true)
    private ManagedObject profile;

    public ProfileCertExpirationEventHistory() {
        super();
    }
    
    /**
     * Unlike the other subtypes here, the base object must already be an ExpirationEventHistory
     * rather than a plain EventHistory.
     */
    public ProfileCertExpirationEventHistory(ExpirationEventHistory eventHistory, String certificateName, ManagedObject profile) {
        super(eventHistory);
        setCertificateName(certificateName);
        setProfile(profile);
    }

    public String getCertificateName() {
        return certificateName;
    }

    public void setCertificateName(String certificateName) {
        this.certificateName = certificateName;
    }

    public ManagedObject getProfile() {
        return profile;
    }

    public void setProfile(ManagedObject managedObject) {
        this.profile = managedObject;
    }
}
