/*
 * Embeddable composite key of a property key and a revision id, the revision counterpart of the
 * managed object property key; equality and hashing cover both fields.
 */
package com.dalvavio.mobilecontrol.server.commons.managedobject.revision;

import java.io.Serializable;
import java.util.Objects;

import javax.persistence.Column;
import javax.persistence.Embeddable;

/**
 * Key of a managed object revision property: the property key per revision.
 */
@Embeddable
public class ManagedObjectRevisionPropertyPK implements Serializable {

    private static final long serialVersionUID = 6931454145019129197L;

    @Column(name = "propertykey", nullable = false)
    private String propertyKey;

    /**
     * Keys the property by revision id instead of managed object id, so the same property key
     * under two revisions gives two distinct keys.
     */
    @Column(name = "managedobjectrevisionid", nullable = false)
    private Long managedObjectRevisionId;

    public String getPropertyKey() {
        return propertyKey;
    }

    public void setPropertyKey(String propertyKey) {
        this.propertyKey = propertyKey;
    }

    public Long getManagedObjectRevisionId() {
        return managedObjectRevisionId;
    }

    public void setManagedObjectRevisionId(Long managedObjectRevisionId) {
        this.managedObjectRevisionId = managedObjectRevisionId;
    }

    /**
     * Same fields as equals, so equal keys hash alike; Objects.hash accepts null fields, so a key
     * under construction can still be hashed, though changing a field afterwards changes its hash.
     */
    @Override
    public int hashCode() {
        return Objects.hash(propertyKey, managedObjectRevisionId);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // Exact class match, so a subclass instance never compares equal to a plain key.
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        ManagedObjectRevisionPropertyPK other = (ManagedObjectRevisionPropertyPK) obj;
        return Objects.equals(propertyKey, other.propertyKey)
                && Objects.equals(managedObjectRevisionId, other.managedObjectRevisionId);
    }

    @Override
    public String toString() {
        return "ManagedObjectRevisionPropertyPK [propertyKey=" + propertyKey + ", managedObjectRevisionId=" + managedObjectRevisionId + "]";
    }
}
