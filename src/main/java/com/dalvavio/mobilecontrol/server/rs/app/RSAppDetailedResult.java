/*
 * Builds the detailed REST view of an App in one pass. The superclass constructor fills the
 * list-view fields from the app and the customer id. This constructor then copies the audit data
 * and app data, turns each managed-object property into an RSMoProperty, and reduces each
 * recommended device group to its id. The fields added here have getters only, so they are fixed
 * once the constructor has run.
 */
package com.dalvavio.mobilecontrol.server.rs.app;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.dalvavio.mobilecontrol.server.commons.devicegroup.DeviceGroup;
import com.dalvavio.mobilecontrol.server.commons.managedobject.ManagedObjectProperty;
import com.dalvavio.mobilecontrol.server.commons.managedobject.app.App;
import com.dalvavio.mobilecontrol.server.rs.RSMoProperty;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Detailed view of an app: the list view plus audit fields, app data, properties and the ids of
 * the recommended device groups (the caller loads both collections).
 */
@XmlRootElement
@JsonIgnoreProperties(ignoreUnknown = true)
public class RSAppDetailedResult extends RSAppResult
{
    @XmlElement( required = false, nillable = true )
    protected Date updateDate;

    @XmlElement( required = true, nillable = false )
    protected Date insertDate;

    /**
     * The lower-case names updatedby and insertedby are also the element names, because the field
     * and getter names carry them unchanged.
     */
    @XmlElement( required = false, nillable = true )
    protected String updatedby;

    @XmlElement( required = false, nillable = true )
    protected String insertedby;

    @XmlElement( required = true, nillable = false )
    protected String description;

    @XmlElement( required = true, nillable = false )
    protected String category;

    @XmlElement( required = false, nillable = true )
    protected String fileUrl;

    @XmlElement( required = false, nillable = true )
    protected String appIdentifier;

    @XmlElement( required = false, nillable = true )
    protected Boolean managed;

    @XmlElement( required = false, nillable = true )
    protected List<RSMoProperty> properties;

    @XmlElement( required = false, nillable = true )
    protected List<Long> recommendedDeviceGroups;

    /**
     * customerId goes only to the superclass; this constructor itself does not read it.
     */
    public RSAppDetailedResult( App app, Long customerId )
    {
        super( app, customerId );
        this.updateDate = app.getUpdateDate();
        this.insertDate = app.getInsertDate();
        this.updatedby = app.getUpdatedBy();
        this.insertedby = app.getInsertedBy();
        this.description = app.getDescription();
        this.category = app.getCategory();
        this.fileUrl = app.getFileUrl();
        this.appIdentifier = app.getIdentifier();
        this.managed = app.getManaged();
        // A property list is created only when the app has a property map: a null map leaves
        // properties null, and an empty map gives an empty list. Entries follow the map's
        // iteration order, so properties a=1 and b=2 give two RSMoProperty entries in that order.
        if ( app.getManagedObjectProperties() != null )
        {
            this.properties = new ArrayList<>();
            for ( ManagedObjectProperty prop : app.getManagedObjectProperties().values() )
            {
                RSMoProperty rsProp = new RSMoProperty();
                rsProp.setPropertyKey( prop.getPropertyKey() );
                rsProp.setPropertyValue( prop.getValue() );
                this.properties.add( rsProp );
            }
        }
        // Only the group ids are kept, one per assigned group in the collection's iteration order.
        // For example, groups with ids 4 and 9 give [4, 9]; a null collection leaves the field
        // null.
        if ( app.getAssignedRecommendedDeviceGroups() != null )
        {
            this.recommendedDeviceGroups = new ArrayList<>();
            for ( DeviceGroup deviceGroup : app.getAssignedRecommendedDeviceGroups() )
            {
                this.recommendedDeviceGroups.add( deviceGroup.getDeviceGroupId() );
            }
        }
    }

    /**
     * JAXB needs a no-argument constructor; it leaves every field declared here null.
     */
    public RSAppDetailedResult()
    {
    }

    public Date getUpdateDate()
    {
        return updateDate;
    }

    public Date getInsertDate()
    {
        return insertDate;
    }

    public String getUpdatedby()
    {
        return updatedby;
    }

    public String getInsertedby()
    {
        return insertedby;
    }

    public String getDescription()
    {
        return description;
    }

    public String getCategory()
    {
        return category;
    }

    public String getFileUrl()
    {
        return fileUrl;
    }

    public String getAppIdentifier()
    {
        return appIdentifier;
    }

    public Boolean getManaged()
    {
        return managed;
    }

    /**
     * Returns the internal list itself, so a caller can change the view's contents.
     */
    public List<RSMoProperty> getProperties()
    {
        return properties;
    }

    public List<Long> getRecommendedDeviceGroups()
    {
        return recommendedDeviceGroups;
    }
}
