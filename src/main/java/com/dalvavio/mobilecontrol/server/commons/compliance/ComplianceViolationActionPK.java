/*
 * Composite primary key for ComplianceViolationAction, made of the action key and the criterion
 * id. Its value-based equals and hashCode let JPA compare and look up identities. Both columns are
 * non-null and not updatable, so an action's identity is fixed once stored, and Serializable is
 * required of embeddable ids by JPA.
 */
package com.dalvavio.mobilecontrol.server.commons.compliance;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Embeddable;

/**
 * Primary-Key-Class for {@link ComplianceViolationAction}. Composite key
 * consisting of the id/primary-key for the {@link ComplianceCriteria} and the
 * {@link ComplianceCriteriaAction} identifying a possible action for this
 * criteria.
 */
@Embeddable
public class ComplianceViolationActionPK implements Serializable {

    private static final long serialVersionUID = -8482071991264264204L;

    @Column(nullable=false, name="actionkey", updatable=false)
    private ComplianceCriteriaAction actionKey;

    @Column(nullable=false, name="compliancecriteriaid", updatable=false)
    private Long complianceCriteriaId;

    public ComplianceCriteriaAction getActionKey() {
        return actionKey;
    }

    public void setActionKey(ComplianceCriteriaAction actionKey) {
        this.actionKey = actionKey;
    }

    public Long getComplianceCriteriaId() {
        return complianceCriteriaId;
    }

    public void setComplianceCriteriaId(Long complianceCriteriaId) {
        this.complianceCriteriaId = complianceCriteriaId;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("ComplianceViolationActionPK [");
        if (actionKey != null) {
            builder.append("actionKey=");
            builder.append(actionKey);
            builder.append(", ");
        }
        if (complianceCriteriaId != null) {
            builder.append("complianceCriteriaId=");
            builder.append(complianceCriteriaId);
        }
        builder.append("]");
        return builder.toString();
    }

    /**
     * Combines both fields with the usual 31-multiplier scheme; with both null the result is 31 *
     * (31 * 1 + 0) + 0 = 961.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((actionKey == null) ? 0 : actionKey.hashCode());
        result = prime * result + ((complianceCriteriaId == null) ? 0 : complianceCriteriaId.hashCode());
        return result;
    }

    /**
     * actionKey is compared by identity, so two keys are equal only when they hold the same
     * actionKey instance and equal criterion ids. The getClass check makes instances of any
     * subclass unequal to this class.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        ComplianceViolationActionPK other = (ComplianceViolationActionPK) obj;
        if (actionKey != other.actionKey)
            return false;
        if (complianceCriteriaId == null) {
            if (other.complianceCriteriaId != null)
                return false;
        } else if (!complianceCriteriaId.equals(other.complianceCriteriaId))
            return false;
        return true;
    }
}
