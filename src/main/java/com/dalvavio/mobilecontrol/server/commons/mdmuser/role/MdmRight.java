/*
 * JPA entity for one row of mdm_right, pairing an assigned numeric id with a unique name. Inside
 * Java collections its identity follows the name alone, while getId exposes the database key.
 */
package com.dalvavio.mobilecontrol.server.commons.mdmuser.role;

import com.dalvavio.mobilecontrol.server.commons.jpa.Base;
import com.dalvavio.mobilecontrol.server.commons.jpa.HasId;

import java.io.Serializable;
import java.util.Objects;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * A right of the admin console (e.g. "WEBSERVICE_ALLOWED"); the rights of a user come from its
 * role. Rights are compared by name.
 */
@Entity
@Table(name = "mdm_right")
public class MdmRight extends Base implements Serializable, HasId {

    private static final long serialVersionUID = 1L;

    /**
     * No generator is declared, so rightId must be set before the entity is persisted; getId
     * returns this same value.
     */
    @Id
    @Column(name = "rightid")
    private Long rightId;

    @Column(name = "name", nullable = false, unique = true)
    private String name;

    public Long getRightId() {
        return rightId;
    }

    public void setRightId(Long rightId) {
        this.rightId = rightId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public Object getId() {
        return rightId;
    }

    @Override
    public int hashCode() {
        // Hashes the name only, matching equals: two instances with equal names but different ids
        // count as one element in a HashSet, and a null name hashes to a fixed value and equals
        // another null name.
        return Objects.hash(name);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // Needs the exact same class, so an instance of a subclass never equals a plain MdmRight.
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        return Objects.equals(name, ((MdmRight) obj).name);
    }

    @Override
    public String toString() {
        return "MdmRight [rightId=" + rightId + ", name=" + name + "]";
    }
}
