/*
 * Composite key embedded in a user certificate entity built from three not-null columns:
 * customerid, username and systemid. The same user name may appear under different customers or
 * system ids; only the full triple must be unique.
 */
package com.dalvavio.mobilecontrol.server.commons.usercertificate;

import java.io.Serializable;
import java.util.Objects;

import javax.persistence.Column;
import javax.persistence.Embeddable;

/**
 * Key of a user certificate: user name and system id per customer.
 */
@Embeddable
public class UserCertificatePK implements Serializable {

    private static final long serialVersionUID = 393143515607798169L;

    @Column(name = "customerid", nullable = false)
    private Long customerId;

    @Column(name = "username", nullable = false)
    private String userName;

    @Column(name = "systemid", nullable = false)
    private String systemId;

    public Long getCustomerId() {
        return customerId;
    }

    public void setCustomerId(Long customerId) {
        this.customerId = customerId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getSystemId() {
        return systemId;
    }

    public void setSystemId(String systemId) {
        this.systemId = systemId;
    }

    @Override
    public int hashCode() {
        // Uses all three fields, matching equals; customer 1 with null user name and system id
        // gives 31*(31*(31*1+1)+0)+0 = 30752.
        return Objects.hash(customerId, userName, systemId);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        UserCertificatePK other = (UserCertificatePK) obj;
        // Strings compare by exact characters, so user names differing only in case give different
        // keys.
        return Objects.equals(customerId, other.customerId)
                && Objects.equals(userName, other.userName)
                && Objects.equals(systemId, other.systemId);
    }

    @Override
    public String toString() {
        return "UserCertificatePK [customerId=" + customerId + ", userName=" + userName + ", systemId=" + systemId + "]";
    }
}
