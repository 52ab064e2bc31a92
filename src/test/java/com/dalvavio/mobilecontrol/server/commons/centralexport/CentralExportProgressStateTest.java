package com.dalvavio.mobilecontrol.server.commons.centralexport;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * The progress states of the export of a customer's configuration.
 */
class CentralExportProgressStateTest {

    private static final List<CentralExportProgressState> EXPORT_STEPS = Arrays.asList(
            CentralExportProgressState.STARTED,
            CentralExportProgressState.APPGROUPS_DONE,
            CentralExportProgressState.PROFILES_DONE,
            CentralExportProgressState.COMPLIANCE_RULES_DONE,
            CentralExportProgressState.DEVICE_GROUPS_DONE,
            CentralExportProgressState.APPS_DONE,
            CentralExportProgressState.TASK_BUNDLES_DONE,
            CentralExportProgressState.SYSTEM_SETTINGS_DONE);

    @Test
    void exportStepsAreNoActiveMigration() {
        for (CentralExportProgressState step : EXPORT_STEPS) {
            assertFalse(CentralExportProgressState.getStatesForActiveMigration().contains(step), step.name());
            assertFalse(CentralExportProgressState.getPollingStatesForMigrateStep().contains(step), step.name());
            assertFalse(CentralExportProgressState.getStatesForEasAllowTraffic().contains(step), step.name());
        }
    }
}
