/*
 * Holds the fields every exported managed-object revision shares. Its generic fromEntity copies
 * them from a ManagedObjectRevision onto an instance the subclass factory created, and that
 * factory then adds its own fields. Both uuids come from revision properties rather than the
 * revision's own columns: uuid from a key built from the customer id, managedObjectUuid from the
 * fixed "CentralExportRevisionMigrationFlag" key. The revision's property map is flattened into a
 * list of key/value pairs.
 */
package com.dalvavio.mobilecontrol.server.commons.centralexport.json.device;

import com.dalvavio.mobilecontrol.server.commons.centralexport.json.CentralExportPropertyJSON;
import com.dalvavio.mobilecontrol.server.commons.customer.Customer;
import com.dalvavio.mobilecontrol.server.commons.managedobject.ManagedObjectType;
import com.dalvavio.mobilecontrol.server.commons.managedobject.ManagedObjectUtils;
import com.dalvavio.mobilecontrol.server.commons.managedobject.revision.ManagedObjectRevision;
import com.dalvavio.mobilecontrol.server.commons.managedobject.revision.ManagedObjectRevisionProperty;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CentralExportManagedObjectRevisionJSON {

    /**
     * Export uuid of the revision, read in fromEntity from the property whose key depends on the
     * customer.
     */
    protected String uuid;
    protected String managedObjectUuid;
    protected String name;
    protected String description;
    protected String version;
    protected Long revision;
    protected String checksum;
    protected ManagedObjectType managedObjectType;
    /**
     * Flat key/value copy of the revision's property map, built in fromEntity.
     */
    protected List<CentralExportPropertyJSON> managedRevisionProperties;

    /**
     * Generic in T so each subclass factory gets its own type back without a cast; json must be
     * non-null, as setters are called on it directly.
     */
    public static <T extends CentralExportManagedObjectRevisionJSON> T fromEntity( Customer customer, ManagedObjectRevision revision, T json ) {
        // Because the key is built from the customer id, the same revision exported for two
        // customers can carry two different uuids.
        String key = ManagedObjectUtils.buildExportMigrationFlagPropertyKey( customer.getCustomerId() );
        String revisionUuid = revision.getPropertyValue( key );
        json.setUuid( revisionUuid );

        String managedObjectUuid = revision.getPropertyValue( "CentralExportRevisionMigrationFlag" );
        json.setManagedObjectUuid( managedObjectUuid );
        json.setName( revision.getName() );
        json.setDescription( revision.getDescription() );
        json.setVersion( revision.getVersion() );
        json.setRevision( revision.getRevision() );
        json.setVersion( revision.getVersion() );
        json.setChecksum( revision.getChecksum() );

        // Entries are copied in the map's iteration order as key/value pairs; an empty map gives
        // an empty list rather than null.
        List<CentralExportPropertyJSON> managedRevisionProperties = new ArrayList<>();
        for ( Map.Entry<String, ManagedObjectRevisionProperty> propEntry : revision.getManagedRevisionProperties().entrySet() ) {
            managedRevisionProperties.add( new CentralExportPropertyJSON( propEntry.getKey(), propEntry.getValue().getValue() ) );
        }
        json.setManagedRevisionProperties( managedRevisionProperties );
        return json;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid( String uuid ) {
        this.uuid = uuid;
    }

    public String getManagedObjectUuid() {
        return managedObjectUuid;
    }

    public void setManagedObjectUuid( String managedObjectUuid ) {
        this.managedObjectUuid = managedObjectUuid;
    }

    public String getName() {
        return name;
    }

    public void setName( String name ) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription( String description ) {
        this.description = description;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion( String version ) {
        this.version = version;
    }

    public Long getRevision() {
        return revision;
    }

    public void setRevision( Long revision ) {
        this.revision = revision;
    }

    public String getChecksum() {
        return checksum;
    }

    public void setChecksum( String checksum ) {
        this.checksum = checksum;
    }

    public ManagedObjectType getManagedObjectType() {
        return managedObjectType;
    }

    public void setManagedObjectType( ManagedObjectType managedObjectType ) {
        this.managedObjectType = managedObjectType;
    }

    public List<CentralExportPropertyJSON> getManagedRevisionProperties() {
        return managedRevisionProperties;
    }

    public void setManagedRevisionProperties( List<CentralExportPropertyJSON> managedRevisionProperties ) {
        this.managedRevisionProperties = managedRevisionProperties;
    }

}
