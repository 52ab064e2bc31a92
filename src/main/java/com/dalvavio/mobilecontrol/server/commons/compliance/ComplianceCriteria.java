package com.dalvavio.mobilecontrol.server.commons.compliance;

import com.dalvavio.mobilecontrol.server.commons.appreputation.AppReputation;
import com.dalvavio.mobilecontrol.server.commons.jpa.Base;
import com.dalvavio.mobilecontrol.server.commons.jpa.HasId;
import com.dalvavio.mobilecontrol.server.commons.os.OsPlatform;
import com.dalvavio.mobilecontrol.server.commons.tools.BooleanParser;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import javax.persistence.Basic;
import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.Lob;
import javax.persistence.ManyToOne;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.OneToMany;
import javax.persistence.PrePersist;
import javax.persistence.PreRemove;
import javax.persistence.PreUpdate;
import javax.persistence.Table;
import javax.persistence.Transient;
import javax.validation.constraints.Size;

import org.hibernate.annotations.BatchSize;
import org.jboss.logging.Logger;

/**
 * Compliance Criteria
 */
@NamedQueries({
        // The first query uses the named parameter customerId, while the others use param1, param2
        // and param3.
        @NamedQuery(name = ComplianceCriteria.NQ_UPDATE_BY_CUSTOMER_SET_APPREPUTATION_TO_NULL, query = "UPDATE ComplianceCriteria cc SET cc.appReputation=NULL WHERE cc.complianceCriteriaSet.complianceCriteriaSetId IN (SELECT ccs.complianceCriteriaSetId FROM ComplianceCriteriaSet ccs WHERE ccs.customer.customerId=:customerId)"),
        @NamedQuery(name = ComplianceCriteria.NQ_DELETE_BY_CUSTOMER_ID, query = "DELETE FROM ComplianceCriteria cc WHERE cc.complianceCriteriaSet.complianceCriteriaSetId IN (SELECT ccs.complianceCriteriaSetId FROM ComplianceCriteriaSet ccs WHERE ccs.customer.customerId=:param1)"),
        @NamedQuery(name = ComplianceCriteria.NQ_UPDATE_BY_CUSTOMERID_AND_APPGROUPID, query = "UPDATE ComplianceCriteria cc SET cc.appReputation.appReputationId=:param3 WHERE cc.complianceCriteriaSet.complianceCriteriaSetId IN (SELECT ccs.complianceCriteriaSetId FROM ComplianceCriteriaSet ccs WHERE ccs.customer.customerId=:param1) AND cc.appReputation.appReputationId=:param2"),
        @NamedQuery(name = ComplianceCriteria.NQ_COUNT_BY_CUSTOMERID_AND_APPGROUPID, query = "SELECT COUNT(cc) FROM ComplianceCriteria cc WHERE cc.complianceCriteriaSet.complianceCriteriaSetId IN (SELECT ccs.complianceCriteriaSetId FROM ComplianceCriteriaSet ccs WHERE ccs.customer.customerId=:param1) AND cc.appReputation.appReputationId IN :param2")
})
@Entity
@Table(name = "compliancecriteria")

public class ComplianceCriteria extends Base implements HasId {

    private static final long serialVersionUID = 7108297799351940489L;
    private static final org.jboss.logging.Logger LOGGER = Logger.getLogger(ComplianceCriteria.class);


    //------- now named queries -------

    /**
     * set the referenced application reputation of all ComplianceCriteria to null if the customer matches.
     * <br>
     * required parameters:
     * <ul>
     * <li><code>customerId</code>: the customer
     * </ul>
     */
    public static final String NQ_UPDATE_BY_CUSTOMER_SET_APPREPUTATION_TO_NULL =
            "ComplianceCriteria.update_by_customer_set_appreputation_to_null";

    /**
     * delete all criteria of a customer
     * <br>
     * required parameters:
     * <ul>
     * <li><code>param1</code>: the customer id
     * </ul>
     */
    public static final String NQ_DELETE_BY_CUSTOMER_ID =
            "ComplianceCriteria.nq_delete_by_customer_id";

    /**
     * update all ComplianceCriteria of a specified customer that refer to a specified app reputation
     * <br>
     * required parameters:
     * <ul>
     * <li><code>param1</code>: the customer id
     * <li><code>param2</code>: the app reputation which shall be replaced
     * <li><code>param3</code>: the replacement
     * </ul>
     */
    public static final String NQ_UPDATE_BY_CUSTOMERID_AND_APPGROUPID =
            "ComplianceCriteria.update_by_customerid_and_appgroupid";

    /**
     * count all ComplianceCriteria of a specified customer that refer to one of specified app reputation
     * <br>
     * required parameters:
     * <ul>
     * <li><code>param1</code>: the customer id
     * <li><code>param2</code>: the app reputation ids
     * </ul>
     */
    public static final String NQ_COUNT_BY_CUSTOMERID_AND_APPGROUPID =
            "ComplianceCriteria.count_by_customerid_and_appgroupid";

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Column(name = "compliancecriteriaid")
    private Long complianceCriteriaId;

    // The owning set is fixed at insert time because the column is not updatable.
    @ManyToOne(fetch = FetchType.EAGER)
    @JoinColumn(name = "compliancecriteriasetid", nullable = false, insertable = true, updatable = false)
    private ComplianceCriteriaSet complianceCriteriaSet; // NOSONAR

    @Basic
    @Column(name = "criteriakey", nullable = false)
    private ComplianceCriteriaType criteriaKey; // NOSONAR

    @Column(name = "value", nullable = true)
    @Lob
    @Size(max = 100_000)
    private String value;

    @Basic
    @Column(name = "platform", nullable = false)
    private OsPlatform platform;

    // Orphan removal means removing an action from this set deletes its row when the entity is
    // flushed.
    @OneToMany(mappedBy = "complianceCriteria", fetch = FetchType.LAZY, orphanRemoval = true, cascade = {CascadeType.ALL})
    @BatchSize(size = 100) // avoid the 1+N problem using a batch size
    private Set<ComplianceViolationAction> complianceViolationActions;

    @ManyToOne(fetch = FetchType.EAGER)
    @JoinColumn(name = "appreputationid", nullable = true)
    private AppReputation appReputation; // NOSONAR


    // some JPA relation methods

    @Transient
    public ComplianceViolationAction getComplianceViolationAction(final ComplianceCriteriaAction actionKey) {
        // Returns the first action with a matching key. Returns null if there are no actions or no
        // match.
        if (this.complianceViolationActions == null) {
            return null;
        }

        for (final ComplianceViolationAction action : this.complianceViolationActions) {
            if (action.getActionKey() == actionKey) {
                return action;
            }
        }

        return null;
    }

    /**
     * set/update a ComplianceViolationAction; add to set if not already contained. Remove from set if
     * action is disabled.
     *
     * @param actionKey   the key of the action to add
     * @param actionValue the value of the action
     * @param isCentral   whether the system runs as a central backend or UI
     */
    @Transient
    public void setComplianceViolationAction(
            final ComplianceCriteriaAction actionKey,
            final String actionValue,
            final boolean isCentral) {
        // init the set of actions if necessary
        if (this.complianceViolationActions == null) {
            this.complianceViolationActions = new HashSet<>();
        }

        // The check comes after the lazy init, so a null key still leaves an empty set assigned.
        if (actionKey == null) {
            throw new IllegalArgumentException("Invalid value for enum " + ComplianceCriteriaAction.class.getSimpleName());
        }

        // update value if already contained
        for (final Iterator<ComplianceViolationAction> iterator = this.complianceViolationActions.iterator(); iterator.hasNext(); ) {
            final ComplianceViolationAction currentAction = iterator.next();
            if (currentAction.getActionKey() == actionKey) {
                // remove this element if it is no longer valid
                if (!keyEnabled(actionKey, actionValue, isCentral)) {
                    iterator.remove();
                } else {
                    currentAction.setValue(actionValue);
                }

                return;
            }
        }

        // add new complianceViolationAction if valid
        if (keyEnabled(actionKey, actionValue, isCentral)) {
            final ComplianceViolationAction action = new ComplianceViolationAction();
            action.setComplianceCriteria(this);
            action.setValue(actionValue);
            action.setActionKey(actionKey);

            this.complianceViolationActions.add(action);
        }
    }

    /**
     * check if an action is enabled. Note: To verify if the action is present in the db, see
     * {@link ComplianceViolationAction}
     *
     * @param actionKey   the key of the action
     * @param actionValue the value of the action
     * @return <code>true</code> if the action is present and enabled and has a valid value
     */
    protected boolean keyEnabled(
            final ComplianceCriteriaAction actionKey,
            final String actionValue, final boolean isCentral) {
        // For transfer_taskbundle, any value that parses as a long is accepted, including zero and
        // negatives. Null or blank values fail to parse.
        if (actionKey.equals(ComplianceCriteriaAction.transfer_taskbundle)) {
            // will also be false for more than 20 digits
            try {
                Long.parseLong(actionValue);
                return true;
            } catch (final NumberFormatException e) {
                LOGGER.trace("Stacktrace of caught error", e);
                return false;
            }
        } else if (actionKey.equals(ComplianceCriteriaAction.disallow_network_access) && isCentral) {
            try {
                Long.parseLong(actionValue);
                return !"0".equals(actionValue);
            } catch (final NumberFormatException e) {
                LOGGER.trace("Stacktrace of caught error", e);
                return false;
            }

        } else {
            return BooleanParser.isValueTrue(actionValue);
        }
    }

    // Copies the audit user from the owning set, using updatedBy if set and insertedBy otherwise.
    // This requires complianceCriteriaSet to be non-null.
    @PreRemove
    @PreUpdate
    public void preUpdateComplianceCriteria() {
        if (this.complianceCriteriaSet.getUpdatedBy() != null) {
            this.updatedBy = this.complianceCriteriaSet.getUpdatedBy();
        } else {
            this.updatedBy = this.complianceCriteriaSet.getInsertedBy();
        }
    }

    // On insert, the set's latest editor becomes this row's insertedBy.
    @PrePersist
    public void prePersistComplianceCriteria() {
        if (this.complianceCriteriaSet.getUpdatedBy() != null) {
            this.insertedBy = this.complianceCriteriaSet.getUpdatedBy();
        } else {
            this.insertedBy = this.complianceCriteriaSet.getInsertedBy();
        }
    }

    /**
     * @return the complianceCriteriaId
     */
    public Long getComplianceCriteriaId() {
        return this.complianceCriteriaId;
    }

    /**
     * @param complianceCriteriaId the complianceCriteriaId to set
     */
    public void setComplianceCriteriaId(final Long complianceCriteriaId) {
        this.complianceCriteriaId = complianceCriteriaId;
    }

    /**
     * @return the complianceCriteriaSet
     */
    public ComplianceCriteriaSet getComplianceCriteriaSet() {
        return this.complianceCriteriaSet;
    }

    /**
     * @param complianceCriteriaSet the complianceCriteriaSet to set
     */
    public void setComplianceCriteriaSet(final ComplianceCriteriaSet complianceCriteriaSet) {
        this.complianceCriteriaSet = complianceCriteriaSet;
    }

    /**
     * @return the criteriaKey
     */
    public ComplianceCriteriaType getCriteriaKey() {
        return this.criteriaKey;
    }

    /**
     * @param criteriaKey the criteriaKey to set
     */
    public void setCriteriaKey(final ComplianceCriteriaType criteriaKey) {
        this.criteriaKey = criteriaKey;
    }

    /**
     * @return the value
     */
    public String getValue() {
        return this.value;
    }

    /**
     * @param value the value to set
     */
    public void setValue(final String value) {
        this.value = value;
    }

    /**
     * @return the platform
     */
    public OsPlatform getPlatform() {
        return this.platform;
    }

    /**
     * @param platform the platform to set
     */
    public void setPlatform(final OsPlatform platform) {
        this.platform = platform;
    }

    /**
     * @return the complianceViolationActions
     */
    public Set<ComplianceViolationAction> getComplianceViolationActions() {
        return this.complianceViolationActions;
    }

    /**
     * @param complianceViolationActions the complianceViolationActions to set
     */
    public void setComplianceViolationActions(final Set<ComplianceViolationAction> complianceViolationActions) {
        this.complianceViolationActions = complianceViolationActions;
    }

    /**
     * @return the appReputation
     */
    public AppReputation getAppReputation() {
        return this.appReputation;
    }

    /**
     * @param appReputation the appReputation to set
     */
    public void setAppReputation(final AppReputation appReputation) {
        this.appReputation = appReputation;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("ComplianceCriteria [");
        if (complianceCriteriaId != null) {
            builder.append("complianceCriteriaID=");
            builder.append(complianceCriteriaId);
            builder.append(", ");
        }

        if (this.complianceCriteriaSet != null) {
            builder.append("complianceCriteriaSetId=");
            builder.append(this.complianceCriteriaSet.getComplianceCriteriaSetId());
            builder.append(", ");
        }
        if (this.appReputation != null) {
            builder.append("appReputationId=");
            builder.append(this.appReputation.getAppReputationId());
            builder.append(", ");
        }
        if (criteriaKey != null) {
            builder.append("criteriaKey=");
            builder.append(criteriaKey);
            builder.append(", ");
        }
        if (this.value != null) {
            builder.append("value=");
            builder.append(this.value);
            builder.append(", ");
        }
        if (platform != null) {
            builder.append("platform=");
            builder.append(platform);
            builder.append(", ");
        }
        // tan is always printed, even when null.
        builder.append("tan=");
        builder.append(this.tan);
        builder.append(", ");
        if (updateDate != null) {
            builder.append("updateDate=");
            builder.append(updateDate);
            builder.append(", ");
        }
        if (insertDate != null) {
            builder.append("insertDate=");
            builder.append(insertDate);
            builder.append(", ");
        }
        if (insertedBy != null) {
            builder.append("insertedby=");
            builder.append(insertedBy);
            builder.append(", ");
        }
        if (updatedBy != null) {
            builder.append("updatedby=");
            builder.append(updatedBy);
        }

        builder.append("]");
        return builder.toString();
    }

    @Override
    public Object getId() {
        return this.getComplianceCriteriaId();
    }

}
