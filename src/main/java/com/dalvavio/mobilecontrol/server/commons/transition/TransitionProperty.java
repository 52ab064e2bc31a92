/*
 * JPA entity holding one string value per property key of a transition, keyed by a composite id of
 * transition id and key. Through @MapsId the transition id part of the key comes from the linked
 * transition. As in TransitionHistory, lifecycle callbacks copy the audit users from the
 * transition, so transition must be set before any write. Named bulk deletes clear properties by
 * transition ids or by customer ids.
 */
package com.dalvavio.mobilecontrol.server.commons.transition;

import com.dalvavio.mobilecontrol.server.commons.jpa.Base;

import javax.persistence.Column;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.MapsId;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.PrePersist;
import javax.persistence.PreRemove;
import javax.persistence.PreUpdate;
import javax.persistence.Table;

/**
 * Key value store for transition properties
 */

@Entity
@Table(name = "transition_property")
@NamedQueries({
        // Bulk deletes bypass the callbacks below; :idList must be bound to a collection.
        @NamedQuery(name = TransitionProperty.NQ_DELETE_ALL_BY_TRANSITION_ID_LIST, query = "DELETE FROM TransitionProperty this where this.id.transitionId IN :idList"),
        @NamedQuery(name = TransitionProperty.NQ_DELETE_ALL_BY_CUSTOMER_ID_LIST, query = "DELETE FROM TransitionProperty this where this.id.transitionId IN (SELECT t.transitionId FROM Transition t WHERE t.customer.customerId IN :idList)")
})
public class TransitionProperty extends Base {

    // Query names
    public static final String NQ_DELETE_ALL_BY_TRANSITION_ID_LIST = "TransitionProperty.delete_all_by_transition_id_list";

    public static final String NQ_DELETE_ALL_BY_CUSTOMER_ID_LIST = "TransitionProperty.delete_all_by_customer_id_list";

    private static final long serialVersionUID = -4399943411851325707L;

    // Composite key: the property key is set through setPropertyKey, and the transition id is
    // filled from transition via @MapsId.
    @EmbeddedId
    private TransitionPropertyPK id;

    /**
     * Database column.
     * The value of the property
     **/
    @Column(name = "value", nullable = true, length = 100000)
    private String value;


    // The column is owned by the embedded id, so it is marked insertable and updatable false here;
    // @MapsId copies the transition's key into id.transitionId.
    @ManyToOne(fetch = FetchType.EAGER, targetEntity = Transition.class)
    @JoinColumn(name = "transitionid", insertable = false, updatable = false)
    @MapsId("transitionId")
    private Transition transition;

    /**
     * @return the id
     */
    public TransitionPropertyPK getId() {
        return id;
    }

    /**
     * @param id the id to set
     */
    public void setId(TransitionPropertyPK id) {
        this.id = id;
    }

    /**
     * @return the value
     */
    public String getValue() {
        return value;
    }

    /**
     * @param value the value to set
     */
    public void setValue(String value) {
        this.value = value;
    }

    // Returns null while no id exists, instead of failing.
    public String getPropertyKey() {
        if (id == null) {
            return null;
        }
        return id.getPropertyKey();
    }

    // Creates the key on first use, so a key can be set before the id is assigned; its transition
    // id part stays unset until @MapsId fills it.
    public void setPropertyKey(String propertyKey) {
        if (id == null) {
            id = new TransitionPropertyPK();
        }
        id.setPropertyKey(propertyKey);
    }

    /**
     * @return the transition
     */
    public Transition getTransition() {
        return transition;
    }

    /**
     * @param transition the transition to set
     */
    public void setTransition(Transition transition) {
        this.transition = transition;
    }

    // Shared by update and removal: updatedBy falls back to the transition's insertedBy when the
    // transition has no updatedBy; transition must be non-null.
    @PreRemove
    @PreUpdate
    public void preUpdateTransitionProperty() {
        if (transition.getUpdatedBy() != null) {
            updatedBy = transition.getUpdatedBy();
        } else {
            updatedBy = transition.getInsertedBy();
        }
    }

    // On insert, insertedBy takes the transition's latest editor, for example B if the transition
    // was inserted by A and later updated by B.
    @PrePersist
    public void prePersistTransitionProperty() {
        if (transition.getUpdatedBy() != null) {
            insertedBy = transition.getUpdatedBy();
        } else {
            insertedBy = transition.getInsertedBy();
        }
    }

    // Only the transition's id is printed, not the whole transition, while value, which may be up
    // to 100000 characters, is printed in full.
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("TransitionProperty [");
        if (id != null) {
            builder.append("id=");
            builder.append(id);
            builder.append(", ");
        }
        if (value != null) {
            builder.append("value=");
            builder.append(value);
            builder.append(", ");
        }
        if (transition != null) {
            builder.append("transitionId=");
            builder.append(transition.getTransitionId());
        }
        builder.append("]");
        return builder.toString();
    }


}
