/*
 * Covers the Android IoT and Windows IoT compliance criteria sets. saveCriterias writes their
 * settings as ComplianceCriteria entries into a ComplianceCriteriaSet, and initCriteria reads
 * entries back into a fresh object. The tests check how many entries are written, the platform on
 * each, which violation actions are attached, and that a minimum OS version above the maximum is
 * refused with MinMaxOsInconsistentException.
 */
package com.dalvavio.mobilecontrol.server.commons.compliance;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dalvavio.mobilecontrol.server.commons.exception.MinMaxOsInconsistentException;
import com.dalvavio.mobilecontrol.server.commons.os.OsPlatform;

import org.junit.jupiter.api.Test;

class IotComplianceCriteriaSetTest {

    /**
     * Returns the first criterion with the given key, or null. Calling equals on the key avoids a
     * null pointer for entries without one.
     */
    private static ComplianceCriteria find(ComplianceCriteriaSet set, ComplianceCriteriaType key) {
        return set.getComplianceCriterias().stream().filter(c -> key.equals(c.getCriteriaKey())).findFirst().orElse(null);
    }

    @Test
    void androidIotSaveAndInitRoundTripNonCentral() throws Exception {
        AndroidIotComplianceCriteriaSet source = new AndroidIotComplianceCriteriaSet();
        source.setMinVersion("8.0");
        source.setMinVersionActionDisallowNac(true);
        source.setMaxClientSyncGapActionSendAdminMail(true);
        ComplianceCriteriaSet set = new ComplianceCriteriaSet();

        // All three flags are false. The Windows test passes the last one as true and then finds
        // no network-access action.
        source.saveCriterias(set, false, false, false);

        // These settings give five criteria for Android IoT.
        assertEquals(5, set.getComplianceCriterias().size());
        assertTrue(set.getComplianceCriterias().stream().allMatch(c -> OsPlatform.androidiot.equals(c.getPlatform())));
        ComplianceCriteria minVersion = find(set, ComplianceCriteriaType.general_min_osversion);
        assertEquals("8.0", minVersion.getValue());
        // The min-version NAC flag shows up as a disallow_network_access violation action on that
        // criterion.
        assertNotNull(minVersion.getComplianceViolationAction(ComplianceCriteriaAction.disallow_network_access));

        AndroidIotComplianceCriteriaSet loaded = new AndroidIotComplianceCriteriaSet();
        // Each saved criterion is passed to initCriteria one at a time to rebuild the settings on
        // a new object.
        for (ComplianceCriteria crit : set.getComplianceCriterias()) {
            loaded.initCriteria(crit, false);
        }
        assertEquals("8.0", loaded.getMinVersion());
        assertTrue(loaded.isMinVersionActionDisallowNac());
        assertTrue(loaded.isMaxClientSyncGapActionSendAdminMail());
        // A flag that was never set is still false after the round trip.
        assertFalse(loaded.isMaxVersionActionDisallowNac());
    }

    @Test
    void windowsIotCentralDeviceStoresNoNacAction() throws Exception {
        WindowsIotComplianceCriteriaSet source = new WindowsIotComplianceCriteriaSet();
        source.setMaxVersionActionDisallowNac(true);
        source.setMaxVersionActionSendAdminMail(true);
        ComplianceCriteriaSet set = new ComplianceCriteriaSet();

        // With the last flag true, the selected NAC action is left off the max-version criterion
        // while the admin mail action stays.
        source.saveCriterias(set, false, false, true);

        // Windows IoT writes four criteria with these settings.
        assertEquals(4, set.getComplianceCriterias().size());
        ComplianceCriteria maxVersion = find(set, ComplianceCriteriaType.general_max_osversion);
        assertEquals(OsPlatform.windowsiot, maxVersion.getPlatform());
        assertNull(maxVersion.getComplianceViolationAction(ComplianceCriteriaAction.disallow_network_access));
        assertNotNull(maxVersion.getComplianceViolationAction(ComplianceCriteriaAction.email_admin));
    }

    @Test
    void minVersionAboveMaxVersionIsRejected() {
        AndroidIotComplianceCriteriaSet android = new AndroidIotComplianceCriteriaSet();
        android.setMinVersion("9.0");
        android.setMaxVersion("8.1");
        // 9.0 above 8.1 makes saving throw. The set passed in is not checked afterwards.
        assertThrows(MinMaxOsInconsistentException.class, () -> android.saveCriterias(new ComplianceCriteriaSet(), false, false, false));

        WindowsIotComplianceCriteriaSet windows = new WindowsIotComplianceCriteriaSet();
        // These Windows versions differ only in the third part, and 17763 above 10240 is enough to
        // reject the pair.
        windows.setMinVersion("10.0.17763");
        windows.setMaxVersion("10.0.10240");
        assertThrows(MinMaxOsInconsistentException.class, () -> windows.saveCriterias(new ComplianceCriteriaSet(), false, false, false));
    }
}
