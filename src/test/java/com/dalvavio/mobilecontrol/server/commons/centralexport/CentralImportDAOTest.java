/*
 * Checks how CentralImportDAO rewrites references in imported objects, given a map from export
 * uuid to an already saved HasId entity. Both resolve methods change the passed object in place
 * and return nothing the tests use. A uuid with no map entry makes them throw
 * CentralExportUnresolvedReferenceException instead of keeping or dropping the reference.
 */
package com.dalvavio.mobilecontrol.server.commons.centralexport;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.dalvavio.mobilecontrol.server.commons.appreputation.AppReputation;
import com.dalvavio.mobilecontrol.server.commons.compliance.ComplianceCriteria;
import com.dalvavio.mobilecontrol.server.commons.compliance.ComplianceCriteriaAction;
import com.dalvavio.mobilecontrol.server.commons.compliance.ComplianceCriteriaSet;
import com.dalvavio.mobilecontrol.server.commons.compliance.ComplianceViolationAction;
import com.dalvavio.mobilecontrol.server.commons.jpa.HasId;
import com.dalvavio.mobilecontrol.server.commons.managedobject.ManagedObjectPropertyKeys;
import com.dalvavio.mobilecontrol.server.commons.managedobject.androidprofile.AndroidProfile;
import com.dalvavio.mobilecontrol.server.commons.managedobject.taskbundle.TaskBundle;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * The import replaces the uuids of the export file with the ids of the saved objects.
 */
class CentralImportDAOTest {

    /**
     * Created with new and with nothing injected, so the resolve methods tested here work on their
     * arguments alone.
     */
    private final CentralImportDAO dao = new CentralImportDAO();

    @Test
    void appGroupUuidsInPropertiesBecomeIds() {
        // Keys are export uuids and values are the saved app groups whose ids replace them: ag-1
        // maps to 5 and ag-2 to 9.
        Map<String, HasId> entities = new HashMap<>();
        entities.put("ag-1", appGroup(5L));
        entities.put("ag-2", appGroup(9L));
        AndroidProfile profile = new AndroidProfile();
        profile.setProperty(ManagedObjectPropertyKeys.APP_REPUTATION_FOR_APP_CONTROL, "ag-1");
        // A delimited list keeps its semicolons and only the uuids between them change, so
        // ;ag-1;ag-2; becomes ;5;9;.
        profile.setProperty(ManagedObjectPropertyKeys.APP_REPUTATION_FOR_IOS_NETWORK_USAGE_RULES, ";ag-1;ag-2;");
        // An empty value has nothing to resolve, and after the call the property reads back as
        // null.
        profile.setProperty(ManagedObjectPropertyKeys.APP_REPUTATION_FOR_APP_PROTECTION, "");

        dao.resolveAppGroupIds(profile, entities);

        assertEquals("5", profile.getPropertyValue(ManagedObjectPropertyKeys.APP_REPUTATION_FOR_APP_CONTROL));
        assertEquals(";5;9;", profile.getPropertyValue(ManagedObjectPropertyKeys.APP_REPUTATION_FOR_IOS_NETWORK_USAGE_RULES));
        assertNull(profile.getPropertyValue(ManagedObjectPropertyKeys.APP_REPUTATION_FOR_APP_PROTECTION));

        // A single uuid missing from the map is enough to make resolution throw.
        AndroidProfile unresolved = new AndroidProfile();
        unresolved.setProperty(ManagedObjectPropertyKeys.APP_REPUTATION_FOR_APP_CONTROL, "missing");
        assertThrows(CentralExportUnresolvedReferenceException.class, () -> dao.resolveAppGroupIds(unresolved, entities));
    }

    @Test
    void transferTaskBundleActionGetsTheBundleId() {
        // The bundle's managed object id, 42, is what the action value must turn into, written as
        // the string 42.
        TaskBundle taskBundle = new TaskBundle();
        taskBundle.setManagedObjectId(42L);
        Map<String, HasId> entities = new HashMap<>();
        entities.put("tb-1", taskBundle);
        ComplianceViolationAction action = new ComplianceViolationAction();
        // This action key marks the value as a task bundle uuid to be resolved.
        action.setActionKey(ComplianceCriteriaAction.transfer_taskbundle);
        action.setValue("tb-1");
        ComplianceCriteria criteria = new ComplianceCriteria();
        // The criteria needs a mutable set of its own because the test adds the action to it
        // directly.
        criteria.setComplianceViolationActions(new HashSet<>());
        criteria.getComplianceViolationActions().add(action);
        ComplianceCriteriaSet criteriaSet = new ComplianceCriteriaSet();
        criteriaSet.addComplianceCritieria(criteria);

        // Reaches the action through the set, its criteria and their violation actions, and
        // replaces the value in place.
        dao.resolveTaskBundleIdForComplianceCriteria(criteriaSet, entities);

        assertEquals("42", action.getValue());
        // The same action given a uuid absent from the map makes a second pass throw.
        action.setValue("tb-unknown");
        assertThrows(CentralExportUnresolvedReferenceException.class, () -> dao.resolveTaskBundleIdForComplianceCriteria(criteriaSet, entities));
    }

    /**
     * Builds an app group with only its id set, which is the value the map lookups hand back.
     */
    private static AppReputation appGroup(Long id) {
        AppReputation appReputation = new AppReputation();
        appReputation.setAppReputationId(id);
        return appReputation;
    }
}
