/*
 * Embeddable composite key of a property key string and the owning managed object's id; equality
 * and hashing use both, so the same property key under two managed objects gives two distinct
 * keys.
 */
package com.dalvavio.mobilecontrol.server.commons.managedobject;

import java.io.Serializable;
import java.util.Objects;

import javax.persistence.Column;
import javax.persistence.Embeddable;

/**
 * Key of a managed object property: the property key per managed object.
 */
@Embeddable
public class ManagedObjectPropertyPK implements Serializable {

    private static final long serialVersionUID = 1045351111358374057L;

    /**
     * Column names are given explicitly; nullable = false on both columns constrains the database
     * schema, while the Java fields themselves still accept null until they are set.
     */
    @Column(name = "propertykey", nullable = false)
    private String propertyKey;

    @Column(name = "managedobjectid", nullable = false)
    private Long managedObjectId;

    public String getPropertyKey() {
        return propertyKey;
    }

    public void setPropertyKey(String propertyKey) {
        this.propertyKey = propertyKey;
    }

    public Long getManagedObjectId() {
        return managedObjectId;
    }

    public void setManagedObjectId(Long managedObjectId) {
        this.managedObjectId = managedObjectId;
    }

    /**
     * Same two fields as equals, so equal keys hash alike; a key put into a hash set and then
     * changed through a setter no longer sits in the bucket of its new hash.
     */
    @Override
    public int hashCode() {
        return Objects.hash(propertyKey, managedObjectId);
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
        ManagedObjectPropertyPK other = (ManagedObjectPropertyPK) obj;
        return Objects.equals(propertyKey, other.propertyKey)
                && Objects.equals(managedObjectId, other.managedObjectId);
    }

    @Override
    public String toString() {
        return "ManagedObjectPropertyPK [propertyKey=" + propertyKey + ", managedObjectId=" + managedObjectId + "]";
    }
}
