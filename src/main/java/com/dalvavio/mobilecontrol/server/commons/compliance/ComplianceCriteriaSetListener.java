/*
 * Copies a compliance criteria set's insertedBy and insertDate onto each of its criteria and onto
 * each violation action of those criteria, as a JPA pre-persist callback on the set. A null
 * criteria or action collection is skipped, so a set or criterion without children has nothing to
 * stamp.
 */
package com.dalvavio.mobilecontrol.server.commons.compliance;

import java.util.Set;

import javax.persistence.PrePersist;

public class ComplianceCriteriaSetListener {

    /**
     * Runs before the set is inserted, so it copies whatever insertedBy and insertDate the set
     * holds at that moment.
     */
    @PrePersist
    public void prePersitEntity(final ComplianceCriteriaSet complianceCriteriaSet) {
        // the criteria may be null, so it is checked before use
        Set<ComplianceCriteria> complianceCriteriaList = complianceCriteriaSet.getComplianceCriterias();
        if (complianceCriteriaList != null) {
            complianceCriteriaList.stream().forEach((final ComplianceCriteria complianceCriteria) -> {
                complianceCriteria.setInsertedBy(complianceCriteriaSet.getInsertedBy());
                complianceCriteria.setInsertDate(complianceCriteriaSet.getInsertDate());

                // the violation actions may be null, so they are checked before use
                Set<ComplianceViolationAction> complianceViolationActionList
                    = complianceCriteria.getComplianceViolationActions();
                if (complianceViolationActionList != null) {
                    // Actions take the set's values directly rather than the criterion's, so each
                    // level receives the same values.
                    complianceViolationActionList.stream()
                    .forEach((ComplianceViolationAction complianceViolationAction) -> {
                        complianceViolationAction.setInsertedBy(complianceCriteriaSet.getInsertedBy());
                        complianceViolationAction.setInsertDate(complianceCriteriaSet.getInsertDate());
                    });
                }
            });
        }
    }
}
