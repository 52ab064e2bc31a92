/*
 * Composite primary key of the cached VPP license rows, embedded by JPA. A license id identifies a
 * row only together with the hash of the token it came from, so the same license id may appear
 * once per token. Both columns are not null, and equals and hashCode compare both fields, as JPA
 * needs of a key class.
 */
package com.dalvavio.mobilecontrol.server.commons.applevpp.dbcache;

import java.io.Serializable;
import java.util.Objects;

import javax.persistence.Column;
import javax.persistence.Embeddable;

/**
 * Key of a cached Apple VPP license: license id per VPP token (hash).
 */
@Embeddable
public class VppLicensePK implements Serializable {

    private static final long serialVersionUID = 6939596180442651345L;

    @Column(name = "licenseid", nullable = false)
    private String licenseId;

    @Column(name = "stokenhash", nullable = false)
    private String sTokenHash;

    public String getLicenseId() {
        return licenseId;
    }

    public void setLicenseId(String licenseId) {
        this.licenseId = licenseId;
    }

    public String getsTokenHash() {
        return sTokenHash;
    }

    public void setsTokenHash(String sTokenHash) {
        this.sTokenHash = sTokenHash;
    }

    @Override
    public int hashCode() {
        return Objects.hash(licenseId, sTokenHash);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // The exact class check means an instance of a subclass never equals a plain key, even
        // with the same values.
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        VppLicensePK other = (VppLicensePK) obj;
        return Objects.equals(licenseId, other.licenseId)
                && Objects.equals(sTokenHash, other.sTokenHash);
    }

    @Override
    public String toString() {
        return "VppLicensePK [licenseId=" + licenseId + ", sTokenHash=" + sTokenHash + "]";
    }
}
