/*
 * Persists one action configured for a compliance criterion, keyed by the criterion's id plus an
 * action key, with an optional String value. The criterion id inside the key is derived through
 * @MapsId from the eagerly loaded complianceCriteria association. Callers therefore set the
 * association and the action key and leave the id to JPA. Lifecycle callbacks copy audit users
 * from the owning criterion before insert, update and removal. Four named JPQL queries select,
 * count, rewrite and delete actions, reaching the customer through the criterion and its criteria
 * set.
 */
package com.dalvavio.mobilecontrol.server.commons.compliance;

import com.dalvavio.mobilecontrol.server.commons.jpa.Base;

import javax.persistence.Column;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.Index;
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
 * This class represents one possible action for the compliance criterion
 * identified by {@link ComplianceCriteria}.
 */
@Entity
@Table(name = "complianceviolationaction", indexes = {@Index(name="idx_actionkey_value", columnList = "actionKey,value")})
@NamedQueries({
    // For the select, update and count queries, param1 is a customer id matched through
    // complianceCriteriaSet.customer. The update replaces value param2 with param3, the count
    // takes a collection of values in param2, and the delete takes a collection of composite keys.
    // JPQL bulk UPDATE and DELETE skip entity callbacks. As a result, updatedBy is not set by
    // them, and instances already loaded in the persistence context are not refreshed.
    @NamedQuery(
        name = ComplianceViolationAction.NQ_SELECT_BY_CUSTOMER_ID,
        query = "SELECT cva.complianceViolationActionPK " +
                "FROM ComplianceViolationAction cva " +
                "WHERE cva.complianceCriteria.complianceCriteriaId " +
                "IN " +
                "(SELECT cc.complianceCriteriaId " +
                "FROM ComplianceCriteria cc " +
                "WHERE cc.complianceCriteriaSet.customer.customerId=:param1)"
    ),
    @NamedQuery(
        name = ComplianceViolationAction.NQ_UPDATE_BY_CUSTOMERID_AND_TASKBUNDLEID,
        query = "UPDATE ComplianceViolationAction cva " +
                "SET cva.value=:param3 " +
                "WHERE cva.complianceCriteria.complianceCriteriaId " +
                "IN " +
                "(SELECT cc.complianceCriteriaId " +
                "FROM ComplianceCriteria cc " +
                "WHERE cc.complianceCriteriaSet.customer.customerId=:param1) " +
                "AND cva.value=:param2"
    ),
    @NamedQuery(
        name = ComplianceViolationAction.NQ_COUNT_BY_CUSTOMERID_AND_TASKBUNDLEID,
        query = "SELECT COUNT(cva) " +
                "FROM ComplianceViolationAction cva " +
                "WHERE cva.complianceCriteria.complianceCriteriaId " +
                "IN " +
                "(SELECT cc.complianceCriteriaId " +
                "FROM ComplianceCriteria cc " +
                "WHERE cc.complianceCriteriaSet.customer.customerId=:param1) " +
                "AND cva.value IN :param2"
    ),
    @NamedQuery(
       name = ComplianceViolationAction.NQ_DELETE_BY_IDS,
       query = "DELETE "
               + "FROM ComplianceViolationAction cva "
               + "WHERE cva.complianceViolationActionPK IN :param1"
    )
})
public class ComplianceViolationAction extends Base {

    private static final long serialVersionUID = 8829696202208738069L;

    // These strings serve both as the name attributes of the @NamedQuery entries and as lookup
    // keys, so the two cannot drift apart.
    public static final String NQ_SELECT_BY_CUSTOMER_ID = "ComplianceViolationAction.nq_select_by_customer_id";
    public static final String NQ_UPDATE_BY_CUSTOMERID_AND_TASKBUNDLEID = "ComplianceViolationAction.update_by_customerid_and_taskbundleid";
    public static final String NQ_COUNT_BY_CUSTOMERID_AND_TASKBUNDLEID = "ComplianceViolationAction.count_by_customerid_and_taskbundleid";
    public static final String NQ_DELETE_BY_IDS = "ComplianceViolationAction.delete_by_ids";

    @EmbeddedId
    private ComplianceViolationActionPK complianceViolationActionPK;

    // @MapsId copies the criterion's id into complianceViolationActionPK.complianceCriteriaId,
    // sharing the compliancecriteriaid column. updatable=false prevents an existing action from
    // being moved to another criterion.
    @MapsId("complianceCriteriaId")
    @ManyToOne(fetch=FetchType.EAGER)
    @JoinColumn(name="compliancecriteriaid",updatable = false)
    private ComplianceCriteria complianceCriteria;

    // Optional value; the bulk update and count queries select actions by matching this column.
    @Column(name = "value", nullable=true)
    private String value;

    public ComplianceCriteria getComplianceCriteria() {
        return complianceCriteria;
    }

    public void setComplianceCriteria(ComplianceCriteria complianceCriteria) {
        this.complianceCriteria = complianceCriteria;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    // Returns null instead of throwing while the embedded key has not been created yet.
    public ComplianceCriteriaAction getActionKey() {
        if(complianceViolationActionPK == null) return null;
        return complianceViolationActionPK.getActionKey();
    }

    // Creates the embedded key on first use so an action key can be set on a new instance; the
    // criterion id inside it stays null until @MapsId fills it.
    public void setActionKey(ComplianceCriteriaAction actionKey) {
        if(complianceViolationActionPK == null) {
            complianceViolationActionPK = new ComplianceViolationActionPK();
        }

        this.complianceViolationActionPK.setActionKey(actionKey);
    }

    // Before an update or removal, records the criterion's updatedBy as this action's updatedBy,
    // or the criterion's insertedBy when its updatedBy is null. complianceCriteria must be
    // non-null, or this throws NullPointerException.
    @PreRemove
    @PreUpdate
    public void preUpdateComplianceViolationAction(){
        if (complianceCriteria.getUpdatedBy() != null) { // NOSONAR
            this.updatedBy = complianceCriteria.getUpdatedBy(); // NOSONAR
        } else {
            this.updatedBy = complianceCriteria.getInsertedBy(); // NOSONAR
        }
    }

    // Same choice for insertedBy before the first insert. If the criterion's updatedBy holds a
    // user, the action takes that user; otherwise it inherits the criterion's insertedBy.
    @PrePersist
    public void prePersistComplianceViolationAction(){
        if (complianceCriteria.getUpdatedBy() != null) { // NOSONAR
            this.insertedBy = complianceCriteria.getUpdatedBy(); // NOSONAR
        } else {
            this.insertedBy = complianceCriteria.getInsertedBy(); // NOSONAR
        }
    }

    // Prints only the criterion's id, not the whole criterion, and omits null parts, so a blank
    // instance yields "ComplianceViolationAction []".
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("ComplianceViolationAction [");
        if (complianceViolationActionPK != null) {
            builder.append("complianceViolationActionPK=");
            builder.append(complianceViolationActionPK);
            builder.append(", ");
        }
        if (complianceCriteria != null) {
            builder.append("complianceCriteriaId=");
            builder.append(complianceCriteria.getComplianceCriteriaId());
            builder.append(", ");
        }
        if (value != null) {
            builder.append("value=");
            builder.append(value);
        }
        builder.append("]");
        return builder.toString();
    }

}
