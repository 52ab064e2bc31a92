/*
 * Composite key embedded in a transition property entity: the propertykey and transitionid
 * columns, both not null, so one transition holds at most one value per property key.
 */
package com.dalvavio.mobilecontrol.server.commons.transition;

import java.io.Serializable;
import java.util.Objects;

import javax.persistence.Column;
import javax.persistence.Embeddable;

/**
 * Key of a transition property: the property key per transition.
 */
@Embeddable
public class TransitionPropertyPK implements Serializable {

    private static final long serialVersionUID = 5546332115853614978L;

    /**
     * Because setters change key fields, changing either field after the key is stored in a
     * HashSet or HashMap leaves it under its old hash, where lookups no longer find it.
     */
    @Column(name = "propertykey", nullable = false)
    private String propertyKey;

    @Column(name = "transitionid", nullable = false)
    private Long transitionId;

    public String getPropertyKey() {
        return propertyKey;
    }

    public void setPropertyKey(String propertyKey) {
        this.propertyKey = propertyKey;
    }

    public Long getTransitionId() {
        return transitionId;
    }

    public void setTransitionId(Long transitionId) {
        this.transitionId = transitionId;
    }

    @Override
    public int hashCode() {
        return Objects.hash(propertyKey, transitionId);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        TransitionPropertyPK other = (TransitionPropertyPK) obj;
        return Objects.equals(propertyKey, other.propertyKey)
                && Objects.equals(transitionId, other.transitionId);
    }

    @Override
    public String toString() {
        return "TransitionPropertyPK [propertyKey=" + propertyKey + ", transitionId=" + transitionId + "]";
    }
}
