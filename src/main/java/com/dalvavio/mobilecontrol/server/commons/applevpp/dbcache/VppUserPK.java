/*
 * Composite primary key of a cached VPP user. It is embedded in the entity and passed to em.find
 * by VppUserDAO.find. It pairs clientUserIdStr with sTokenHash, so one client user id held under
 * two different tokens gives two separate keys. equals and hashCode both cover exactly these two
 * fields, and the persistence context relies on them to match identities, so changing one without
 * the other breaks lookups.
 */
package com.dalvavio.mobilecontrol.server.commons.applevpp.dbcache;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Embeddable;

/**
 * <p>
 * Apple VPP user PK implementation for use with the JPA persistence layer.
 * </p>
 * Represents the composite PK
 */
@Embeddable
public class VppUserPK implements Serializable {

    /**
     * Changing this value makes previously serialized keys incompatible, because the class is
     * Serializable.
     */
    private static final long serialVersionUID = 1179206279971425127L;

    @Column(name = "clientuseridstr", nullable = false)
    private String clientUserIdStr;

    @Column(name = "stokenhash", nullable = false)
    private String sTokenHash;

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();

        sb.append("Apple VPP User PK [");
        sb.append(" clientUserIdStr=" + this.clientUserIdStr);
        sb.append(", sTokenHash=" + this.sTokenHash);
        sb.append(" ]");

        return sb.toString();
    }

    /*
     * (non-Javadoc)
     *
     * @see java.lang.Object#hashCode()
     */
    @Override
    public int hashCode() {
        // Combines the two field hashes as 31 * (31 * 1 + h(clientUserIdStr)) + h(sTokenHash),
        // counting a null field as 0; with both fields null the result is 31 * 31 = 961.
        final int prime = 31;
        int result = 1;
        result = prime * result + ((this.clientUserIdStr == null) ? 0 : this.clientUserIdStr.hashCode());
        result = prime * result + ((this.sTokenHash == null) ? 0 : this.sTokenHash.hashCode());
        return result;
    }

    /*
     * (non-Javadoc)
     *
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public boolean equals(final Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // Compares exact classes, so an instance of a subclass never equals a VppUserPK.
        if (getClass() != obj.getClass())
            return false;
        final VppUserPK other = (VppUserPK) obj;
        // A null field matches only another null field; otherwise String.equals decides.
        if (this.clientUserIdStr == null) {
            if (other.clientUserIdStr != null)
                return false;
        } else if (!this.clientUserIdStr.equals(other.clientUserIdStr))
            return false;
        if (this.sTokenHash == null) {
            if (other.sTokenHash != null)
                return false;
        } else if (!this.sTokenHash.equals(other.sTokenHash))
            return false;
        return true;
    }

    /**
     * @return the clientUserIdStr
     */
    public String getClientUserIdStr() {
        return this.clientUserIdStr;
    }

    /**
     * @param clientUserIdStr the clientUserIdStr to set
     */
    public void setClientUserIdStr(final String clientUserIdStr) {
        this.clientUserIdStr = clientUserIdStr;
    }

    /**
     * @return the sTokenHash
     */
    public String getsTokenHash() {
        return this.sTokenHash;
    }

    /**
     * @param sTokenHash the sTokenHash to set
     */
    public void setsTokenHash(final String sTokenHash) {
        this.sTokenHash = sTokenHash;
    }

}
