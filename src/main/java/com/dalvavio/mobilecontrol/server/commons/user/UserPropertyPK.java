/*
 * Composite key embedded in a user property entity: the userid and propertykey columns, both not
 * null, so one user holds at most one value per property key.
 */
package com.dalvavio.mobilecontrol.server.commons.user;

import java.io.Serializable;
import java.util.Objects;

import javax.persistence.Column;
import javax.persistence.Embeddable;

// Key of a user property: user and property key.
@Embeddable
public class UserPropertyPK implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Both fields are mutable through setters; changing one after the key is placed in a
     * hash-based collection leaves it under its old hash.
     */
    @Column(name = "userid", nullable = false)
    private Long userId;

    @Column(name = "propertykey", nullable = false)
    private String propertyKey;

    public Long getUserId() {
        return userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    public String getPropertyKey() {
        return propertyKey;
    }

    public void setPropertyKey(String propertyKey) {
        this.propertyKey = propertyKey;
    }

    @Override
    public int hashCode() {
        // Example: userId 1 with a null propertyKey gives 31*(31*1+1)+0 = 992, since Objects.hash
        // counts null as 0.
        return Objects.hash(userId, propertyKey);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        UserPropertyPK other = (UserPropertyPK) obj;
        return Objects.equals(userId, other.userId)
                && Objects.equals(propertyKey, other.propertyKey);
    }

    @Override
    public String toString() {
        return "UserPropertyPK [userId=" + userId + ", propertyKey=" + propertyKey + "]";
    }
}

