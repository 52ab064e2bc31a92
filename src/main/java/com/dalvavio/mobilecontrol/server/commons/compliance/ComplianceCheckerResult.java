/*
 * Holds the outcome of one compliance check: violations to add or remove, alerts to create, task
 * bundle ids to execute, a NAC state and the denyEas, denyContainer and notifyAdmin flags. Those
 * three flags are changed only by package-private update methods that OR in the new value, so
 * repeated calls can turn a flag on but never off. setNacState applies its own precedence instead
 * of a plain overwrite. Each instance records its creation time in UTC and starts with severity
 * COMPLIANT until a caller sets another value.
 */
package com.dalvavio.mobilecontrol.server.commons.compliance;

import com.dalvavio.mobilecontrol.server.commons.device.ComplianceViolationSeverity;
import com.dalvavio.mobilecontrol.server.commons.device.complianceviolation.ComplianceViolation;

import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.List;
import java.util.Set;

public class ComplianceCheckerResult {

    private boolean complianceCheckSkipped;
    private boolean complianceStatusChanged;
    private boolean containerAccessStateChanged;
    private boolean denyEas;
    private String nacState;
    private boolean denyContainer;
    private boolean notifyAdmin;
    private Set<Long> taskbundleIdToExecute;
    private List<ComplianceViolation> violationsToRemove;
    private List<ComplianceViolation> violationsToAdd;
    private List<ComplianceViolation> alertsToCreate;
    private ZonedDateTime createdDate;
    private ComplianceViolationSeverity complianceViolationSeverity;

    /**
     * The set and both lists are kept by reference, not copied, so later changes made by the
     * caller show in this result. alertsToCreate and nacState stay null, and every flag not passed
     * in stays false.
     */
    public ComplianceCheckerResult(boolean complianceStatusChanged, Set<Long> taskbundleIdToExecute,
                                   List<ComplianceViolation> violationsToRemove, List<ComplianceViolation> violationsToAdd) {
        super();
        // Taken in UTC, so the timestamp does not depend on the server's default time zone.
        this.createdDate = ZonedDateTime.now(ZoneOffset.UTC);
        this.complianceViolationSeverity = ComplianceViolationSeverity.COMPLIANT;
        this.complianceStatusChanged = complianceStatusChanged;
        this.taskbundleIdToExecute = taskbundleIdToExecute;
        this.violationsToRemove = violationsToRemove;
        this.violationsToAdd = violationsToAdd;
    }

    /**
     * The no-argument form leaves every collection and nacState null, so their getters return null
     * until a setter is called.
     */
    public ComplianceCheckerResult() {
        this.createdDate = ZonedDateTime.now(ZoneOffset.UTC);
        this.complianceViolationSeverity = ComplianceViolationSeverity.COMPLIANT;
    }

    /**
     * OR with the current value: passing false leaves the flag unchanged and passing true sets it.
     * No method in this class clears it again; the same holds for the other two update methods.
     */
    void updateDenyEasValue(boolean updateDenyEasValue) {
        this.denyEas = this.denyEas || updateDenyEasValue;
    }

    void updateNotifyAdminValue(boolean updateNotifyAdminValue) {
        this.notifyAdmin = this.notifyAdmin || updateNotifyAdminValue;
    }

    void updateDenyContainerValue(boolean updateDenyContainerValue) {
        this.denyContainer = this.denyContainer || updateDenyContainerValue;
    }

    public ComplianceViolationSeverity getComplianceViolationSeverity() {
        return complianceViolationSeverity;
    }

    public void setComplianceViolationSeverity(ComplianceViolationSeverity complianceViolationSeverity) {
        this.complianceViolationSeverity = complianceViolationSeverity;
    }

    public boolean isComplianceStatusChanged() {
        return complianceStatusChanged;
    }

    public void setComplianceStatusChanged(boolean complianceStatusChanged) {
        this.complianceStatusChanged = complianceStatusChanged;
    }

    public Set<Long> getTaskbundleIdToExecute() {
        return taskbundleIdToExecute;
    }

    public void setTaskbundleIdToExecute(Set<Long> taskbundleIdToExecute) {
        this.taskbundleIdToExecute = taskbundleIdToExecute;
    }

    public List<ComplianceViolation> getViolationsToRemove() {
        return violationsToRemove;
    }

    public void setViolationsToRemove(List<ComplianceViolation> violationsToRemove) {
        this.violationsToRemove = violationsToRemove;
    }

    public List<ComplianceViolation> getViolationsToAdd() {
        return violationsToAdd;
    }

    public void setViolationsToAdd(List<ComplianceViolation> violationsToAdd) {
        this.violationsToAdd = violationsToAdd;
    }

    public List<ComplianceViolation> getAlertsToCreate() {
        return alertsToCreate;
    }

    public void setAlertsToCreate(List<ComplianceViolation> alertsToCreate) {
        this.alertsToCreate = alertsToCreate;
    }

    /**
     * @return the complianceCheckSkipped
     */
    public boolean isComplianceCheckSkipped() {
        return complianceCheckSkipped;
    }

    /**
     * @param complianceCheckskipped the complianceCheckSkipped to set
     */
    public void setComplianceCheckSkipped(boolean complianceCheckskipped) {
        this.complianceCheckSkipped = complianceCheckskipped;
    }

    public ZonedDateTime getCreatedDate() {
        return createdDate;
    }

    public void setCreatedDate(ZonedDateTime createdDate) {
        this.createdDate = createdDate;
    }

    public boolean isContainerAccessStateChanged() {
        return containerAccessStateChanged;
    }

    public void setContainerAccessStateChanged(boolean containerAccessStateChanged) {
        this.containerAccessStateChanged = containerAccessStateChanged;
    }

    public boolean isDenyEas() {
        return denyEas;
    }

    public boolean isDenyContainer() {
        return denyContainer;
    }

    public boolean isNotifyAdmin() {
        return notifyAdmin;
    }

    public String getNacState() {
        return nacState;
    }

    /**
     * NAC state will only be set if the current state is less restrictive
     *
     * @param nacState the nacState to set
     */
    public void setNacState(String nacState) {
        // Precedence: "1" is never replaced, "2" is replaced only by "1", and any other current
        // value, including null, is overwritten by whatever is passed, null included. Example:
        // starting from null, passing "2" gives "2"; then "3" keeps "2"; then "1" gives "1"; then
        // "2" keeps "1".
        if ("1".equals(this.nacState)) {
            return;
        }
        if ("2".equals(this.nacState)) {
            if ("1".equals(nacState)) {
                this.nacState = nacState;
            }
        } else {
            this.nacState = nacState;
        }
    }

    @Override
    public String toString() {
        // Only the skip and change flags and the non-null task bundle and violation collections
        // are printed. The deny and notify flags, the NAC state, alerts, severity and creation
        // date are left out.
        StringBuilder builder = new StringBuilder();
        builder.append("ComplianceCheckerResult [complianceCheckSkipped=");
        builder.append(complianceCheckSkipped);
        builder.append(", complianceStatusChanged=");
        builder.append(complianceStatusChanged);
        builder.append(", containerAccessStateChanged=");
        builder.append(containerAccessStateChanged);
        builder.append(", ");
        if (taskbundleIdToExecute != null) {
            builder.append("taskbundleIdToExecute=");
            builder.append(taskbundleIdToExecute);
            builder.append(", ");
        }
        if (violationsToRemove != null) {
            builder.append("violationsToRemove=");
            builder.append(violationsToRemove);
            builder.append(", ");
        }
        if (violationsToAdd != null) {
            builder.append("violationsToAdd=");
            builder.append(violationsToAdd);
        }
        builder.append("]");
        return builder.toString();
    }


}
