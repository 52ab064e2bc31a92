/*
 * Holds an app as a client sends it, either as a JSON form parameter parsed by valueOf or as a
 * body bound through JAXB or Jackson. It carries a list of RSMoProperty entries and the ids of
 * recommended device groups. Apart from valueOf the class has no logic and keeps no rules among
 * its fields, so callers must check the required ones themselves.
 */
package com.dalvavio.mobilecontrol.server.rs.app;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.dalvavio.mobilecontrol.server.commons.tools.JacksonObjectMapperTools;
import com.dalvavio.mobilecontrol.server.rs.RSMoProperty;

import java.io.IOException;
import java.util.List;

import javax.ws.rs.WebApplicationException;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import org.jboss.logging.Logger;

/**
 * Request body for creating or updating an app; unknown JSON fields are ignored.
 */
@XmlRootElement
@JsonIgnoreProperties(ignoreUnknown = true)
public class RSApp
{
    /**
     * Static and marked JsonIgnore, so it never appears in a mapped body.
     */
    @JsonIgnore
    private static final Logger logger = Logger.getLogger( RSApp.class );

    @XmlElement( required = true, nillable = false )
    protected String name;

    @XmlElement( required = false, nillable = true )
    protected String version;

    @XmlElement( required = true, nillable = false )
    protected String description;

    @XmlElement( required = true, nillable = false )
    protected String category;

    @XmlElement( required = false, nillable = true )
    protected String fileUrl;

    @XmlElement( required = false, nillable = true )
    protected String appIdentifier;

    /**
     * A Boolean object, so three states reach the caller: true, false, and null when the client
     * left the field out.
     */
    @XmlElement( required = false, nillable = true )
    protected Boolean managed;

    /**
     * Null when the field is absent, an empty list when sent as []; code that loops over it must
     * guard against null.
     */
    @XmlElement( required = false, nillable = true )
    protected List<RSMoProperty> properties;

    /**
     * Ids of the device groups the app is recommended for.
     */
    @XmlElement( required = false, nillable = true )
    protected List<Long> recommendedDeviceGroups;

    public String getName()
    {
        return name;
    }

    public void setName( String name )
    {
        this.name = name;
    }

    public String getVersion()
    {
        return version;
    }

    public void setVersion( String version )
    {
        this.version = version;
    }

    public String getDescription()
    {
        return description;
    }

    public void setDescription( String description )
    {
        this.description = description;
    }

    public String getCategory()
    {
        return category;
    }

    public void setCategory( String category )
    {
        this.category = category;
    }

    public String getFileUrl()
    {
        return fileUrl;
    }

    public void setFileUrl( String fileUrl )
    {
        this.fileUrl = fileUrl;
    }

    public String getAppIdentifier()
    {
        return appIdentifier;
    }

    public void setAppIdentifier( String appIdentifier )
    {
        this.appIdentifier = appIdentifier;
    }

    public Boolean getManaged()
    {
        return managed;
    }

    public void setManaged( Boolean managed )
    {
        this.managed = managed;
    }

    /**
     * Returns the list itself, not a copy, so changes made by the caller change this object.
     */
    public List<RSMoProperty> getProperties()
    {
        return properties;
    }

    public void setProperties( List<RSMoProperty> properties )
    {
        this.properties = properties;
    }

    public List<Long> getRecommendedDeviceGroups()
    {
        return recommendedDeviceGroups;
    }

    public void setRecommendedDeviceGroups( List<Long> recommendedDeviceGroups )
    {
        this.recommendedDeviceGroups = recommendedDeviceGroups;
    }

    /**
     * Used by JAX-RS for the form parameter "app" to parse a JSON string into this type.
     */
    public static RSApp valueOf( String json )
    {
        try
        {
            // Uses the shared unconfigured mapper; the class-level ignoreUnknown still lets extra
            // JSON fields through. A wrong type, such as managed sent as "maybe", raises an
            // IOException and lands in the catch.
            return JacksonObjectMapperTools.OBJECT_MAPPER_UNCONFIGURED.readValue( json, RSApp.class );
        }
        catch( IOException e )
        {
            logger.error( "could not read rs app", e );
            // Only a bare 400 status reaches the client; the cause stays in the log.
            throw new WebApplicationException( 400 );
        }
    }
}
