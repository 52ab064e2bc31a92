/*
 * Converts one active assignment of a component into its export form. It copies the assignment's
 * error and force-update flag as they are. It also reads one property from the active managed
 * object, but only when an active object exists and the caller's flag is false. The key for that
 * property comes from the exporting customer's id. CentralExportAssignedObjectJSON.fromEntity
 * calls this once per entry of an assignment's active map, passing the entry key as the component.
 */
package com.dalvavio.mobilecontrol.server.commons.centralexport.json.device;

import com.dalvavio.mobilecontrol.server.commons.assignedobject.ActiveAssignedObject;
import com.dalvavio.mobilecontrol.server.commons.assignedobject.ActiveAssignedObjectError;
import com.dalvavio.mobilecontrol.server.commons.customer.Customer;
import com.dalvavio.mobilecontrol.server.commons.managedobject.ManagedObjectUtils;

public class CentralExportActiveAssignedObjectJSON
{
    private String component;
    /**
     * Stays null whenever the active object is missing or updatePolicies is true, so a null here
     * does not by itself mean the property was absent.
     */
    private String activeUUID;

    private ActiveAssignedObjectError error;
    /**
     * Kept as a Boolean wrapper so a null force-update flag on the source passes through
     * unchanged.
     */
    private Boolean forceUpdate;

    /**
     * activeAssignedObject is always dereferenced and must not be null; customer is only used
     * inside the active-UUID branch.
     */
    public static CentralExportActiveAssignedObjectJSON fromEntity( final Customer customer, final String component,
            final ActiveAssignedObject activeAssignedObject, final boolean updatePolicies )
    {
        CentralExportActiveAssignedObjectJSON activeAssignedObjectJSON = new CentralExportActiveAssignedObjectJSON();
        activeAssignedObjectJSON.setComponent( component );
        activeAssignedObjectJSON.setError( activeAssignedObject.getError() );
        activeAssignedObjectJSON.setForceUpdate( activeAssignedObject.getForceUpdate() );

        // The active UUID is only exported when policies are not being updated
        if( activeAssignedObject.getActive() != null && !updatePolicies )
        {
            // The property key is built from the exporting customer passed in, under which the
            // export tagged the revision, not from the active object's own customer.
            final String key = ManagedObjectUtils.buildExportMigrationFlagPropertyKey( customer.getCustomerId() );
            activeAssignedObjectJSON.setActiveUUID( activeAssignedObject.getActive().getPropertyValue( key ) );
        }

        return activeAssignedObjectJSON;
    }

    public String getComponent()
    {
        return component;
    }

    public void setComponent( String component )
    {
        this.component = component;
    }

    public ActiveAssignedObjectError getError()
    {
        return error;
    }

    public void setError( ActiveAssignedObjectError error )
    {
        this.error = error;
    }

    public Boolean getForceUpdate()
    {
        return forceUpdate;
    }

    public void setForceUpdate( Boolean forceUpdate )
    {
        this.forceUpdate = forceUpdate;
    }

    public String getActiveUUID()
    {
        return activeUUID;
    }

    public void setActiveUUID( String activeUUID )
    {
        this.activeUUID = activeUUID;
    }
}
