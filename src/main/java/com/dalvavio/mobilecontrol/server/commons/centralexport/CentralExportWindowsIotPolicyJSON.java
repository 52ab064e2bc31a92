package com.dalvavio.mobilecontrol.server.commons.centralexport;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.dalvavio.mobilecontrol.server.commons.managedobject.ManagedObject;
import com.dalvavio.mobilecontrol.server.commons.managedobject.windowsiotpolicy.WindowsIotPolicy;

/**
 * POJO class for Export of a {@link WindowsIotPolicy} entity to an JSON structure
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CentralExportWindowsIotPolicyJSON extends CentralExportManagedObjectJSON
{

    /**
     * Converts an {@link WindowsIotPolicy} entity bean to CentralExportWindowsIotPolicyJSON
     *
     * @param managedObject the {@link WindowsIotPolicy} entity
     * @param exportJSON    the exportjson object. Needed for references
     * @return the CentralExportWindowsIotPolicyObject
     */
    public static CentralExportWindowsIotPolicyJSON fromEntity(ManagedObject managedObject, CentralExportJSON exportJSON)
    {
        // The type check runs before any object is built, so a wrong entity type fails with a
        // readable ClassCastException instead of a bare cast failure.
        if (!(managedObject instanceof WindowsIotPolicy)) throw new ClassCastException("Only WindowsIotPolicy is allowed here");

        CentralExportWindowsIotPolicyJSON exportWindowsIotPolicy = new CentralExportWindowsIotPolicyJSON();
        WindowsIotPolicy windowsIotPolicy = (WindowsIotPolicy) managedObject;
        // Windows IoT policies add no fields of their own, so the export consists only of what the
        // common converter fills in from the base managed object.
        CentralExportManagedObjectJSON.fromEntity(windowsIotPolicy, exportWindowsIotPolicy, exportJSON);
        return exportWindowsIotPolicy;
    }

}
