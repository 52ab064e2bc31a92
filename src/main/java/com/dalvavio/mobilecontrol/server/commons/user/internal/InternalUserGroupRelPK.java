/*
 * Composite key embedded in the entity linking an internal user to an internal user group: the
 * userid and internalusergroupid columns, both not null, so a user is in a given group at most
 * once but may be in many groups.
 */
package com.dalvavio.mobilecontrol.server.commons.user.internal;

import java.io.Serializable;
import java.util.Objects;

import javax.persistence.Column;
import javax.persistence.Embeddable;

// Key of the relation between an internal user and an internal user group.
@Embeddable
public class InternalUserGroupRelPK implements Serializable {

    private static final long serialVersionUID = 1L;

    @Column(name = "userid", nullable = false)
    private Long userId;

    @Column(name = "internalusergroupid", nullable = false)
    private Long internalUserGroupId;

    public Long getUserId() {
        return userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    public Long getInternalUserGroupId() {
        return internalUserGroupId;
    }

    public void setInternalUserGroupId(Long internalUserGroupId) {
        this.internalUserGroupId = internalUserGroupId;
    }

    @Override
    public int hashCode() {
        return Objects.hash(userId, internalUserGroupId);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        InternalUserGroupRelPK other = (InternalUserGroupRelPK) obj;
        // Long ids are compared by value through Objects.equals, so keys built from separately
        // boxed ids such as 1000L are equal, where == on boxed values outside the small cache
        // would not be.
        return Objects.equals(userId, other.userId)
                && Objects.equals(internalUserGroupId, other.internalUserGroupId);
    }

    @Override
    public String toString() {
        return "InternalUserGroupRelPK [userId=" + userId + ", internalUserGroupId=" + internalUserGroupId + "]";
    }
}

