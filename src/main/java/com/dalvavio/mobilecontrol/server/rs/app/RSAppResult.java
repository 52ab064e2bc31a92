/*
 * Result record for an app, serialized with JAXB/Jackson annotations. It carries name, version,
 * object id and whether the current customer may edit it. One constructor builds it from a
 * ManagedObject, while the no-arg constructor and the setters let a deserializer fill it. valueOf
 * turns a JSON string into an instance for JAX-RS parameter conversion and maps any parse failure
 * to HTTP 400.
 */
package com.dalvavio.mobilecontrol.server.rs.app;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.dalvavio.mobilecontrol.server.commons.managedobject.ManagedObject;
import com.dalvavio.mobilecontrol.server.commons.tools.JacksonObjectMapperTools;

import java.io.IOException;

import javax.ws.rs.WebApplicationException;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import org.jboss.logging.Logger;

@XmlRootElement
@JsonIgnoreProperties(ignoreUnknown = true)
public class RSAppResult
{

    // Logger
    @JsonIgnore
    private static final Logger logger = Logger.getLogger( RSAppResult.class );

    @XmlElement( required = true, nillable = false )
    protected String  name;
    @XmlElement( required = true, nillable = false )
    protected String  version;
    @XmlElement( required = true, nillable = false )
    protected Long    rcsObjectId;
    @XmlElement( required = true, nillable = false )
    protected boolean editable;

    /**
     * Use this to create the object to return it to the RS user.
     */
    public RSAppResult( ManagedObject mo, Long pCurrentCustomerId )
    {
        this.name = mo.getName();
        this.rcsObjectId = mo.getManagedObjectId();
        this.version = mo.getVersion();
        // An app is editable only by the customer that owns it. For example, current id 7 against
        // owner 7 gives true, and against owner 8 gives false. A null pCurrentCustomerId throws
        // NullPointerException here.
        this.editable = pCurrentCustomerId.equals( mo.getCustomer().getCustomerId() );

    }

    /**
     * Used by deserializers. editable starts true and stays so unless the input sets it.
     */
    public RSAppResult()
    {
        // By default all records are editable
        this.editable = true;
    }

    public String getName()
    {
        return this.name;
    }

    public void setName( String name )
    {
        this.name = name;
    }

    public String getVersion()
    {
        return this.version;
    }

    public void setVersion( String version )
    {
        this.version = version;
    }

    public boolean isEditable()
    {
        return this.editable;
    }

    public void setEditable( boolean editable )
    {
        this.editable = editable;
    }

    public void setRcsObjectId( Long rcsObjectId )
    {
        this.rcsObjectId = rcsObjectId;
    }

    public Long getRcsObjectId()
    {
        return this.rcsObjectId;
    }

    public static RSAppResult valueOf( String json )
    {
        try
        {
            // Properties not declared here are skipped because of
            // @JsonIgnoreProperties(ignoreUnknown = true).
            return JacksonObjectMapperTools.OBJECT_MAPPER_UNCONFIGURED.readValue( json, RSAppResult.class );
        }
        catch( IOException e )
        {
            logger.error( "could not read rs app", e );
        }

        // Reached only after the catch has logged an IOException, so malformed JSON becomes a 400
        // response instead of a checked exception.
        throw new WebApplicationException( 400 );
    }
}
