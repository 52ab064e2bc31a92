package com.dalvavio.mobilecontrol.server.commons.centralexport;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.dalvavio.mobilecontrol.server.commons.managedobject.ManagedObject;
import com.dalvavio.mobilecontrol.server.commons.managedobject.androidiotpolicy.AndroidIotPolicy;

/**
 * POJO class for Export of a {@link AndroidIotPolicy} entity to an JSON structure
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CentralExportAndroidIotPolicyJSON extends CentralExportManagedObjectJSON
{
    /**
     * Android iot policy identifier
     */
    private String androidIotPolicyIdentifier;

    /**
     * Converts an {@link AndroidIotPolicy} entity bean to CentralExportAndroidIotPolicyJSON
     *
     * @param managedObject the {@link AndroidIotPolicy} entity
     * @param exportJSON    the exportjson object. Needed for references
     * @return the CentralExportAndroidIotPolicyObject
     */
    public static CentralExportAndroidIotPolicyJSON fromEntity(ManagedObject managedObject, CentralExportJSON exportJSON)
    {
        // The type check runs before any object is built, so a wrong entity type fails fast with a
        // ClassCastException carrying a readable message instead of the plain cast failure below.
        if (!(managedObject instanceof AndroidIotPolicy)) throw new ClassCastException("Only AndroidIotPolicy is allowed here");

        CentralExportAndroidIotPolicyJSON exportAndroidIotPolicy = new CentralExportAndroidIotPolicyJSON();
        AndroidIotPolicy androidIotPolicy = (AndroidIotPolicy) managedObject;
        // The shared base fields are filled first through the common converter, which also gets
        // exportJSON for references; only the Android IoT specific identifier is added afterwards.
        CentralExportManagedObjectJSON.fromEntity(androidIotPolicy, exportAndroidIotPolicy, exportJSON);
        // The identifier is copied as returned by the entity, so a null identifier stays null in
        // the export.
        exportAndroidIotPolicy.setAndroidIotPolicyIdentifier(androidIotPolicy.getAndroidIotPolicyIdentifier());
        return exportAndroidIotPolicy;
    }

    public String getAndroidIotPolicyIdentifier()
    {
        return androidIotPolicyIdentifier;
    }

    public void setAndroidIotPolicyIdentifier(String androidIotPolicyIdentifier)
    {
        this.androidIotPolicyIdentifier = androidIotPolicyIdentifier;
    }

}
