/*
 * Converts an assignment into its export form: the managed object type, the assigned object's
 * export migration flag value for the customer, and one child entry per active assignment. Before
 * building the children it decides which policy flag they receive. The flag is true if the
 * caller's updatePolicies is true or if the assigned object is an Android or iOS container
 * configuration profile. It is false when there is no assigned object at all. For example, with
 * updatePolicies false and an iOS container configuration assigned, every child gets true and so
 * exports no active UUID.
 */
package com.dalvavio.mobilecontrol.server.commons.centralexport.json.device;

import com.dalvavio.mobilecontrol.server.commons.assignedobject.ActiveAssignedObject;
import com.dalvavio.mobilecontrol.server.commons.assignedobject.AssignedObject;
import com.dalvavio.mobilecontrol.server.commons.customer.Customer;
import com.dalvavio.mobilecontrol.server.commons.managedobject.ManagedObjectType;
import com.dalvavio.mobilecontrol.server.commons.managedobject.ManagedObjectUtils;
import com.dalvavio.mobilecontrol.server.commons.managedobject.androidprofile.AndroidProfile;
import com.dalvavio.mobilecontrol.server.commons.managedobject.androidprofile.AndroidProfileType;
import com.dalvavio.mobilecontrol.server.commons.managedobject.iosprofile.IosProfile;
import com.dalvavio.mobilecontrol.server.commons.managedobject.iosprofile.IosProfileType;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CentralExportAssignedObjectJSON
{
    private ManagedObjectType managedObjectType;
    private String assignedUUID;
    /**
     * Starts as an empty list so a freshly built instance never yields null; fromEntity replaces
     * it with a newly built list.
     */
    private List<CentralExportActiveAssignedObjectJSON> activeAssignedObjects = new ArrayList<>();

    public static CentralExportAssignedObjectJSON fromEntity( final Customer customer, final AssignedObject
            assignedObject, final boolean updatePolicies )
    {
        CentralExportAssignedObjectJSON assignedObjectJSON = new CentralExportAssignedObjectJSON();
        assignedObjectJSON.setManagedObjectType( assignedObject.getManagedObjectType() );

        // Both flags start false, so when getAssigned() returns null the children receive false
        // even if the caller passed updatePolicies true.
        boolean isSswPolicy = false;
        boolean updatePoliciesOrSsw = false;

        if( assignedObject.getAssigned() != null )
        {
            // Only reached with a non-null assigned object; assignedUUID stays null otherwise.
            String assignedUUID = ManagedObjectUtils.getExportMigrationFlagValue( customer.getCustomerId(), assignedObject.getAssigned() );
            assignedObjectJSON.setAssignedUUID( assignedUUID );

            // Container configuration profiles are handled like a policy update
            if( ManagedObjectType.androidProfile.equals( assignedObject.getManagedObjectType() ) )
            {
                // The cast relies on the reported managed object type matching the assigned
                // object's class; a mismatch would throw ClassCastException.
                AndroidProfile androidProfile = (AndroidProfile) assignedObject.getAssigned();
                if( AndroidProfileType.DALVAVIO_CONTAINER_CONFIGURATION.equals( androidProfile.getAndroidProfileType() ) )
                {
                    isSswPolicy = true;
                }
            }
            else if( ManagedObjectType.iosProfile.equals( assignedObject.getManagedObjectType() ) )
            {
                IosProfile iosProfile = (IosProfile) assignedObject.getAssigned();
                if( IosProfileType.dalvavioContainerConfiguration.equals( iosProfile.getIosProfileType() ) )
                {
                    isSswPolicy = true;
                }
            }

            // Combines the caller's flag with the container check, e.g. false || true gives true
            // for a container configuration profile.
            updatePoliciesOrSsw = updatePolicies || isSswPolicy;
        }

        List<CentralExportActiveAssignedObjectJSON> activeAssignedObjectJSONs = new ArrayList<>();
        // Produces one child per map entry, in the map's iteration order, with the entry key as
        // the component; an empty map yields an empty list.
        for( Map.Entry<String, ActiveAssignedObject> activeEntry : assignedObject.getActiveAssignedObjects().entrySet() )
        {
            CentralExportActiveAssignedObjectJSON activeAssignedObjectJSON =
                    CentralExportActiveAssignedObjectJSON.fromEntity(
                            customer, activeEntry.getKey(), activeEntry.getValue(), updatePoliciesOrSsw );
            activeAssignedObjectJSONs.add( activeAssignedObjectJSON );
        }
        assignedObjectJSON.setActiveAssignedObjects( activeAssignedObjectJSONs );

        return assignedObjectJSON;
    }

    public ManagedObjectType getManagedObjectType()
    {
        return managedObjectType;
    }

    public void setManagedObjectType( ManagedObjectType managedObjectType )
    {
        this.managedObjectType = managedObjectType;
    }

    public String getAssignedUUID()
    {
        return assignedUUID;
    }

    public void setAssignedUUID( String assignedUUID )
    {
        this.assignedUUID = assignedUUID;
    }

    public List<CentralExportActiveAssignedObjectJSON> getActiveAssignedObjects()
    {
        return activeAssignedObjects;
    }

    public void setActiveAssignedObjects( List<CentralExportActiveAssignedObjectJSON> activeAssignedObjects )
    {
        this.activeAssignedObjects = activeAssignedObjects;
    }
}
