/*
 * JPA entity that records one snapshot of a transition's status and error code, tied to its
 * Transition row. The audit fields inherited from Base, insertedBy and updatedBy, are filled by
 * lifecycle callbacks from the linked transition, not by callers. So transition must be set before
 * the entity is persisted, updated or removed. Two named bulk deletes clear history rows, either
 * by transition ids or by customer ids through a subquery on Transition.
 */
package com.dalvavio.mobilecontrol.server.commons.transition;

import com.dalvavio.mobilecontrol.server.commons.jpa.Base;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.PrePersist;
import javax.persistence.PreRemove;
import javax.persistence.PreUpdate;
import javax.persistence.Table;

/**
 * Entities to store the history of a transition.
 * The entity is using @PrePersist, which is called by the entity manager.
 **/
@Entity
@Table(name = "transitionhistory")
@NamedQueries({
        // JPQL bulk deletes skip entity lifecycle callbacks, so preUpdateTransitionHistory does
        // not run for rows removed this way; :idList must be bound to a collection of ids.
        @NamedQuery(name = TransitionHistory.NQ_DELETE_ALL_BY_TRANSITION_ID_LIST, query = "DELETE FROM TransitionHistory this where this.transition.transitionId IN :idList"),
        @NamedQuery(name = TransitionHistory.NQ_DELETE_ALL_BY_CUSTOMER_ID_LIST, query = "DELETE FROM TransitionHistory this where this.transition.transitionId IN (SELECT t.transitionId FROM Transition t WHERE t.customer.customerId IN :idList)")
})
public class TransitionHistory extends Base {

    private static final long serialVersionUID = -4066317627397749754L;

    // Query names
    public static final String NQ_DELETE_ALL_BY_TRANSITION_ID_LIST = "TransitionHistory.delete_all_by_transition_id_list";
    // Callers pass these constants to the entity manager's named-query lookup; each must equal the
    // name in the matching @NamedQuery above.
    public static final String NQ_DELETE_ALL_BY_CUSTOMER_ID_LIST = "TransitionHistory.delete_all_by_customer_id_list";

    // IDENTITY means the database assigns the key on insert, so this stays null until the row is
    // flushed.
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Column(name = "transitionhistoryid")
    private Long transitionHistoryId;

    /**
     * Database column.
     * The historic status of the transition
     **/
    @Column(name = "status")
    private Integer status;

    /**
     * Database column.
     * The historic error code of the transition
     **/
    @Column(name = "errorcode")
    private Integer errorCode;

    /**
     * Database column.
     * The transition, the history is for.
     **/
    @ManyToOne(fetch = FetchType.EAGER)
    @JoinColumn(name = "transitionid", updatable = false)
    private Transition transition;


    /**
     * @return the transitionHistoryId
     */
    public Long getTransitionHistoryId() {
        return transitionHistoryId;
    }

    /**
     * @param transitionHistoryId the transitionHistoryId to set
     */
    public void setTransitionHistoryId(Long transitionHistoryId) {
        this.transitionHistoryId = transitionHistoryId;
    }


    /**
     * @return the status
     */
    public Integer getStatus() {
        return status;
    }

    /**
     * @param status the status to set
     */
    public void setStatus(Integer status) {
        this.status = status;
    }


    /**
     * @return the errorCode
     */
    public Integer getErrorCode() {
        return errorCode;
    }

    /**
     * @param errorCode the errorCode to set
     */
    public void setErrorCode(Integer errorCode) {
        this.errorCode = errorCode;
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


    // Runs on both update and removal. It uses the transition's updatedBy, or its insertedBy when
    // the transition was never updated, so transition must be non-null here.
    @PreRemove
    @PreUpdate
    public void preUpdateTransitionHistory() {
        if (transition.getUpdatedBy() != null) {
            updatedBy = transition.getUpdatedBy();
        } else {
            updatedBy = transition.getInsertedBy();
        }
    }

    // Stamps the row with the transition's latest editor. For example, a transition inserted by A
    // and later updated by B gives insertedBy B; if it was never updated, the result is A.
    @PrePersist
    public void prePersistTransitionHistory() {
        if (transition.getUpdatedBy() != null) {
            insertedBy = transition.getUpdatedBy();
        } else {
            insertedBy = transition.getInsertedBy();
        }
    }

    // Null fields are skipped, and transition is printed through its own toString. When transition
    // is null the separator after the last field stays, e.g. "TransitionHistory [status=2, ]".
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("TransitionHistory [");
        if (transitionHistoryId != null) {
            builder.append("transitionHistoryId=");
            builder.append(transitionHistoryId);
            builder.append(", ");
        }
        if (status != null) {
            builder.append("status=");
            builder.append(status);
            builder.append(", ");
        }
        if (errorCode != null) {
            builder.append("errorCode=");
            builder.append(errorCode);
            builder.append(", ");
        }
        if (transition != null) {
            builder.append("transition=");
            builder.append(transition);
        }
        builder.append("]");
        return builder.toString();
    }




}
