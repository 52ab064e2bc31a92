/*
 * Holds a bundle of values that callers set and read back, with no logic of its own. Each private
 * field has a getter and a setter that store or return the reference exactly as passed. The field
 * types are an ID generator, a token, objects and configs to update, apply or remove, a
 * transition, an OS version string, a finished flag, status and result-item pairs for three areas,
 * and maps and sets of strings. No calls need to happen in a set order, and nothing is checked, so
 * any value may be null.
 */
package com.dalvavio.mobilecontrol.server.clientapi.backend.winphonemdm.management;

import com.dalvavio.mobilecontrol.server.commons.assignedobject.AssignedObject;
import com.dalvavio.mobilecontrol.server.commons.clientapi.backend.winphonemdm.ApplicationEnrollmentToken;
import com.dalvavio.mobilecontrol.server.commons.managedobject.revision.ManagedObjectRevision;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.windows.WindowsConfig;
import com.dalvavio.mobilecontrol.server.commons.transition.Transition;
import com.dalvavio.mobilecontrol.server.commons.winphonemdm.protocols.IdGenerator;
import com.dalvavio.mobilecontrol.server.commons.winphonemdm.protocols.elements.Item;
import com.dalvavio.mobilecontrol.server.commons.winphonemdm.protocols.elements.Status;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * No constructor is declared, so the default one leaves every object field null and finished false
 * until a setter runs.
 */
public class WindowsMdmParams {
    /**
     * The generator is kept by reference, so every caller that reads it through the getter shares
     * the same instance and its state.
     */
    private IdGenerator cmdIdGen;

    private ApplicationEnrollmentToken aet;

    /**
     * The update and delete targets are separate fields, and nothing here stops both from being
     * set at once.
     */
    private AssignedObject assignedObjectToUpdate;
    private AssignedObject assignedObjectToDelete;

    private ManagedObjectRevision profileRevisionToApply;

    /**
     * The config to apply and the config to remove are independent, so setting one neither clears
     * nor checks the other.
     */
    private WindowsConfig windowsConfigToApply;
    private WindowsConfig windowsConfigToRemove;

    private com.dalvavio.mobilecontrol.server.commons.transition.Transition activeTransition;

    private String osVersion;

    /**
     * Starts false, and only setFinished changes it.
     */
    private boolean finished;

    /**
     * This status and the item list below form a pair, but they are set separately, so one can be
     * non-null while the other is still null.
     */
    private Status statusForEasAccounts;
    private List<Item> resultItemsForEasAccounts;

    private Status statusForRestrictions;
    private List<Item> resultItemsForRestrictions;

    /**
     * Both maps are stored as given, not copied, so later changes made through the caller's
     * reference show up here too.
     */
    private Map<String, String> scepStatusById;
    private Map<String, String> certificateHashToNode;

    /**
     * This field has no private modifier, so code in the same package can read or replace it
     * without going through the accessors below.
     */
    Set<String> deviceEASAccounts;

    /**
     * Package-private like the EAS set above, so the same direct access applies.
     */
    Set<String> deviceImapAccounts;

    private Status statusForImapAccounts;
    private List<Item> resultItemsForImapAccounts;

    public IdGenerator getCmdIdGen() {
        return cmdIdGen;
    }

    public void setCmdIdGen(IdGenerator cmdIdGen) {
        this.cmdIdGen = cmdIdGen;
    }

    public ApplicationEnrollmentToken getAet() {
        return aet;
    }

    public void setAet(ApplicationEnrollmentToken aet) {
        this.aet = aet;
    }

    public AssignedObject getAssignedObjectToUpdate() {
        return assignedObjectToUpdate;
    }

    public void setAssignedObjectToUpdate(AssignedObject assignedObjectToUpdate) {
        this.assignedObjectToUpdate = assignedObjectToUpdate;
    }

    public AssignedObject getAssignedObjectToDelete() {
        return assignedObjectToDelete;
    }

    public void setAssignedObjectToDelete(AssignedObject assignedObjectToDelete) {
        this.assignedObjectToDelete = assignedObjectToDelete;
    }

    public ManagedObjectRevision getProfileRevisionToApply() {
        return profileRevisionToApply;
    }

    public void setProfileRevisionToApply(ManagedObjectRevision profileRevisionToApply) {
        this.profileRevisionToApply = profileRevisionToApply;
    }

    public WindowsConfig getWindowsConfigToApply() {
        return windowsConfigToApply;
    }

    public void setWindowsConfigToApply(WindowsConfig windowsConfigToApply) {
        this.windowsConfigToApply = windowsConfigToApply;
    }

    public WindowsConfig getWindowsConfigToRemove() {
        return windowsConfigToRemove;
    }

    public void setWindowsConfigToRemove(WindowsConfig windowsConfigToRemove) {
        this.windowsConfigToRemove = windowsConfigToRemove;
    }

    public Transition getActiveTransition() {
        return activeTransition;
    }

    public void setActiveTransition(Transition activeTransition) {
        this.activeTransition = activeTransition;
    }

    public String getOsVersion() {
        return osVersion;
    }

    public void setOsVersion(String osVersion) {
        this.osVersion = osVersion;
    }

    public boolean isFinished() {
        return finished;
    }

    public void setFinished(boolean finished) {
        this.finished = finished;
    }

    public Status getStatusForEasAccounts() {
        return statusForEasAccounts;
    }

    public void setStatusForEasAccounts(Status statusForEasAccounts) {
        this.statusForEasAccounts = statusForEasAccounts;
    }

    /**
     * Returns the stored list itself, not a copy, so adding items through the result changes this
     * object's state.
     */
    public List<Item> getResultItemsForEasAccounts() {
        return resultItemsForEasAccounts;
    }

    public void setResultItemsForEasAccounts(List<Item> resultItemsForEasAccounts) {
        this.resultItemsForEasAccounts = resultItemsForEasAccounts;
    }

    public Status getStatusForRestrictions() {
        return statusForRestrictions;
    }

    public void setStatusForRestrictions(Status statusForRestrictions) {
        this.statusForRestrictions = statusForRestrictions;
    }

    public List<Item> getResultItemsForRestrictions() {
        return resultItemsForRestrictions;
    }

    public void setResultItemsForRestrictions(List<Item> resultItemsForRestrictions) {
        this.resultItemsForRestrictions = resultItemsForRestrictions;
    }

    public Map<String, String> getScepStatusById() {
        return scepStatusById;
    }

    public void setScepStatusById(Map<String, String> scepStatusById) {
        this.scepStatusById = scepStatusById;
    }

    public Map<String, String> getCertificateHashToNode() {
        return certificateHashToNode;
    }

    public void setCertificateHashToNode(Map<String, String> certificateHashToNode) {
        this.certificateHashToNode = certificateHashToNode;
    }

    /**
     * Returns the set held in the field, which may have been assigned directly by same-package
     * code rather than through the setter.
     */
    public Set<String> getDeviceEASAccounts() {
        return deviceEASAccounts;
    }

    public void setDeviceEASAccounts(Set<String> deviceEASAccounts) {
        this.deviceEASAccounts = deviceEASAccounts;
    }

    public Set<String> getDeviceImapAccounts() {
        return deviceImapAccounts;
    }

    public void setDeviceImapAccounts(Set<String> deviceImapAccounts) {
        this.deviceImapAccounts = deviceImapAccounts;
    }

    public Status getStatusForImapAccounts() {
        return statusForImapAccounts;
    }

    public void setStatusForImapAccounts(Status statusForImapAccounts) {
        this.statusForImapAccounts = statusForImapAccounts;
    }

    public List<Item> getResultItemsForImapAccounts() {
        return resultItemsForImapAccounts;
    }

    /**
     * Replaces the list reference outright; earlier items are not merged in.
     */
    public void setResultItemsForImapAccounts(List<Item> resultItemsForImapAccounts) {
        this.resultItemsForImapAccounts = resultItemsForImapAccounts;
    }
}
