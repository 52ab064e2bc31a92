package com.dalvavio.mobilecontrol.server.commons.centralexport;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dalvavio.mobilecontrol.server.commons.compliance.ComplianceCriteriaSet;
import com.dalvavio.mobilecontrol.server.commons.tools.JSONTools;

import java.util.HashSet;

import org.junit.jupiter.api.Test;

/**
 * The export file of a customer's configuration, with its IoT policies and compliance flags.
 */
class CentralExportJSONTest {

    @Test
    void iotPoliciesAndComplianceFlagsSurviveJsonRoundTrip() {
        CentralExportJSON export = new CentralExportJSON();
        CentralExportAndroidIotPolicyJSON androidIot = new CentralExportAndroidIotPolicyJSON();
        androidIot.setName("Kiosk");
        androidIot.setUuid("u-1");
        androidIot.setAndroidIotPolicyIdentifier("com.example.kiosk");
        export.getAndroidIotPolicies().add(androidIot);
        CentralExportWindowsIotPolicyJSON windowsIot = new CentralExportWindowsIotPolicyJSON();
        windowsIot.setName("Gateway");
        windowsIot.setUuid("u-2");
        export.getWindowsIotPolicies().add(windowsIot);
        CentralExportComplianceCriteriaSetJSON criteriaSet = new CentralExportComplianceCriteriaSetJSON();
        criteriaSet.setName("Default");
        criteriaSet.setAndroidIotEnabled(true);
        export.getComplianceCriterias().add(criteriaSet);

        CentralExportJSON read = JSONTools.fromJson(JSONTools.toJsonString(export), CentralExportJSON.class);

        assertEquals(1, read.getAndroidIotPolicies().size());
        assertEquals("Kiosk", read.getAndroidIotPolicies().get(0).getName());
        assertEquals("com.example.kiosk", read.getAndroidIotPolicies().get(0).getAndroidIotPolicyIdentifier());
        assertEquals(1, read.getWindowsIotPolicies().size());
        assertEquals("u-2", read.getWindowsIotPolicies().get(0).getUuid());
        assertTrue(read.getComplianceCriterias().get(0).isAndroidIotEnabled());
        assertFalse(read.getComplianceCriterias().get(0).isWindowsIotEnabled());
        assertTrue(read.getAndroidProfiles().isEmpty());
    }

    @Test
    void complianceSetExportsIotFlagsAndTreatsUnsetAsDisabled() {
        ComplianceCriteriaSet entity = new ComplianceCriteriaSet();
        entity.setName("Default");
        entity.setAndroidEnabled(true);
        entity.setIosEnabled(false);
        entity.setMacOsEnabled(false);
        entity.setWinphoneEnabled(false);
        entity.setAndroidIotEnabled(true);
        entity.setComplianceCriterias(new HashSet<>());

        CentralExportComplianceCriteriaSetJSON json = CentralExportComplianceCriteriaSetJSON.fromEntity(entity, new CentralExportJSON());

        assertTrue(json.isAndroidIotEnabled());
        assertFalse(json.isWindowsIotEnabled());
    }
}
