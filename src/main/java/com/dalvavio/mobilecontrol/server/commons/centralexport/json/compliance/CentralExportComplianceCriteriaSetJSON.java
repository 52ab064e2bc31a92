/*
 * Turns a ComplianceCriteriaSet entity into an export bean, copying its name, description and
 * per-platform flags and building a criterion bean for each criterion on a supported platform.
 * Database ids that criteria and their actions point at are rewritten into the export uuids of app
 * group and task bundle beans already held by the given CentralExportJSON, so those must be
 * exported into it first. A reference that can't be matched by sourceId aborts the whole
 * conversion with CentralExportUnresolvedReferenceException. The bean itself gets a fresh random
 * uuid and keeps the entity id as sourceId.
 */
package com.dalvavio.mobilecontrol.server.commons.centralexport.json.compliance;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.dalvavio.mobilecontrol.server.commons.centralexport.CentralExportService;
import com.dalvavio.mobilecontrol.server.commons.centralexport.CentralExportUnresolvedReferenceException;
import com.dalvavio.mobilecontrol.server.commons.centralexport.json.CentralExportJSON;
import com.dalvavio.mobilecontrol.server.commons.centralexport.json.appgroup.CentralExportAppGroupJSON;
import com.dalvavio.mobilecontrol.server.commons.centralexport.json.managedobject.CentralExportTaskbundleJSON;
import com.dalvavio.mobilecontrol.server.commons.compliance.ComplianceCriteria;
import com.dalvavio.mobilecontrol.server.commons.compliance.ComplianceCriteriaAction;
import com.dalvavio.mobilecontrol.server.commons.compliance.ComplianceCriteriaSet;
import com.dalvavio.mobilecontrol.server.commons.compliance.ComplianceViolationAction;
import com.dalvavio.mobilecontrol.server.commons.jpa.HasName;
import com.dalvavio.mobilecontrol.server.commons.tools.AdditionalStringUtils;

import java.util.LinkedList;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import org.apache.commons.lang3.math.NumberUtils;

@JsonIgnoreProperties(ignoreUnknown = true)
public class CentralExportComplianceCriteriaSetJSON implements HasName {

    private String name;
    private String description;
    private boolean androidEnabled;
    private boolean iosEnabled;
    private boolean macOsEnabled;
    private boolean winphoneEnabled;
    private boolean windesktopEnabled;
    private boolean chromeEnabled;

    /**
     * Holds the criteria in the order the entity's collection yields them, minus those on
     * unsupported platforms.
     */
    private List<CentralExportComplianceCriteriaJSON> complianceCriterias;

    private String uuid;

    // the source id is used to resolve references to this bean
    private Long sourceId;

    public static CentralExportComplianceCriteriaSetJSON fromEntity(ComplianceCriteriaSet criteriaSet, CentralExportJSON centralExportJSON) {
        CentralExportComplianceCriteriaSetJSON json = new CentralExportComplianceCriteriaSetJSON();
        json.setUuid(UUID.randomUUID().toString());
        json.setSourceId(criteriaSet.getComplianceCriteriaSetId());
        json.setAndroidEnabled(criteriaSet.getAndroidEnabled());
        json.setDescription(criteriaSet.getDescription());
        json.setIosEnabled(criteriaSet.getIosEnabled());
        json.setMacOsEnabled(criteriaSet.getMacOsEnabled());
        json.setName(criteriaSet.getName());
        json.setWindesktopEnabled(criteriaSet.getWindesktopEnabled());
        json.setWinphoneEnabled(criteriaSet.getWinphoneEnabled());
        json.setChromeEnabled(criteriaSet.getChromeEnabled());

        // The list is attached before it is filled, so the bean sees each criterion added below; a
        // set with no supported criteria exports an empty list, not null.
        List<CentralExportComplianceCriteriaJSON> criteriaJsons = new LinkedList<>();
        json.setComplianceCriterias(criteriaJsons);

        for (ComplianceCriteria criteria : criteriaSet.getComplianceCriterias()) {
            // Criteria whose platform isn't in CentralExportService.SUPPORTED_PLATFORMS are
            // dropped together with their actions and references, so they can never raise an
            // unresolved reference.
            if (!CentralExportService.SUPPORTED_PLATFORMS.contains(criteria.getPlatform())) {
                continue;
            }

            CentralExportComplianceCriteriaJSON criteriaJson = new CentralExportComplianceCriteriaJSON();
            criteriaJson.setCriteriaKey(criteria.getCriteriaKey());
            criteriaJson.setPlatform(criteria.getPlatform());
            criteriaJson.setValue(criteria.getValue());

            // Only criteria with an app reputation get appGroupUuid; the lookup scans the export's
            // app groups by sourceId and takes the first match.
            if (criteria.getAppReputation() != null) {
                Long appGroupId = criteria.getAppReputation().getAppReputationId();
                Optional<CentralExportAppGroupJSON> referencedAppGroup = centralExportJSON.getAppGroups().stream()
                        .filter((ag) -> appGroupId.equals(ag.getSourceId())).findFirst();

                if (!referencedAppGroup.isPresent()) {
                    // The error names the set's customer, the set and the missing id as text; no
                    // partial result is returned to the caller.
                    throw new CentralExportUnresolvedReferenceException(criteriaSet.getCustomer(), criteriaSet,
                            "Can't find app group referenced by compliancecriteria", String.valueOf(appGroupId));
                }

                criteriaJson.setAppGroupUuid(referencedAppGroup.get().getUuid());
            }

            // The criterion joins the list before its actions are converted, but if an action
            // lookup throws, the exception leaves the method and the partly filled bean is never
            // returned.
            List<CentralExportComplianceViolationActionJSON> criteriaActionJsons = new LinkedList<>();
            criteriaJson.setComplianceViolationActions(criteriaActionJsons);
            criteriaJsons.add(criteriaJson);

            for (ComplianceViolationAction criteriaAction : criteria.getComplianceViolationActions()) {
                CentralExportComplianceViolationActionJSON criteriaActionJson = new CentralExportComplianceViolationActionJSON();
                criteriaActionJson.setActionKey(criteriaAction.getActionKey());
                // The raw value is copied first; resolveTaskBundleUuid may then overwrite it with
                // a task bundle uuid.
                criteriaActionJson.setValue(criteriaAction.getValue());

                resolveTaskBundleUuid(centralExportJSON, criteriaAction, criteriaActionJson);

                criteriaActionJsons.add(criteriaActionJson);

            }
        }

        return json;
    }

    /**
     * Rewrites the value of a transfer_taskbundle action from a task bundle id to that bundle's
     * export uuid. Other action keys keep their value, and a transfer value that
     * NumberUtils.isCreatable rejects, such as null or a non-numeric string, is also left
     * unchanged without error. For value "42" it parses 42L, finds the first exported task bundle
     * whose sourceId is 42 and stores that bundle's uuid.
     */
    private static void resolveTaskBundleUuid(CentralExportJSON centralExportJSON, ComplianceViolationAction criteriaAction, CentralExportComplianceViolationActionJSON criteriaActionJson) {
        if (ComplianceCriteriaAction.transfer_taskbundle.equals(criteriaAction.getActionKey())) {
            if (NumberUtils.isCreatable(criteriaAction.getValue())) {
                Long taskBundleId = NumberUtils.createLong(criteriaAction.getValue());
                Optional<CentralExportTaskbundleJSON> taskBundleJson = centralExportJSON.getTaskBundles().stream().filter((tb) -> {
                    return tb.getSourceId().equals(taskBundleId);
                }).findFirst();

                if (!taskBundleJson.isPresent()) {
                    // The set for the error is reached back through the action's criterion, since
                    // only the action is passed in.
                    ComplianceCriteriaSet ccs = criteriaAction.getComplianceCriteria().getComplianceCriteriaSet();
                    throw new CentralExportUnresolvedReferenceException(ccs.getCustomer(), ccs,
                            "Can't resolve taskbundle referenced by compliancecriteria action", criteriaAction.getValue());
                }


                criteriaActionJson.setValue(taskBundleJson.get().getUuid());
            }


        }
    }

    // getter, setter

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public boolean isAndroidEnabled() {
        return androidEnabled;
    }

    public void setAndroidEnabled(boolean androidEnabled) {
        this.androidEnabled = androidEnabled;
    }

    public boolean isIosEnabled() {
        return iosEnabled;
    }

    public void setIosEnabled(boolean iosEnabled) {
        this.iosEnabled = iosEnabled;
    }

    public boolean isMacOsEnabled() {
        return macOsEnabled;
    }

    public void setMacOsEnabled(boolean macOsEnabled) {
        this.macOsEnabled = macOsEnabled;
    }

    public boolean isWinphoneEnabled() {
        return winphoneEnabled;
    }

    public void setWinphoneEnabled(boolean winphoneEnabled) {
        this.winphoneEnabled = winphoneEnabled;
    }

    public boolean isWindesktopEnabled() {
        return windesktopEnabled;
    }

    public void setWindesktopEnabled(boolean windesktopEnabled) {
        this.windesktopEnabled = windesktopEnabled;
    }

    public List<CentralExportComplianceCriteriaJSON> getComplianceCriterias() {
        return complianceCriterias;
    }

    public void setComplianceCriterias(List<CentralExportComplianceCriteriaJSON> complianceCriterias) {
        this.complianceCriterias = complianceCriterias;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public Long getSourceId() {
        return sourceId;
    }

    public void setSourceId(Long sourceId) {
        this.sourceId = sourceId;
    }

    public boolean isChromeEnabled() {
        return chromeEnabled;
    }

    public void setChromeEnabled(boolean chromeEnabled) {
        this.chromeEnabled = chromeEnabled;
    }

    /**
     * Criteria print through their own toString, so those without references show as []; the name
     * goes through AdditionalStringUtils before printing.
     */
    @Override
    public String toString() {
        return "CentralExportComplianceCriteriaSetJSON [name=" + AdditionalStringUtils.obfuscate(name) + ", uuid=" + uuid + ", sourceId="
                + sourceId + ", complianceCriterias=" + complianceCriterias + "]";
    }


}
