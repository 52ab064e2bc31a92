package com.dalvavio.mobilecontrol.server.rs.androidprofile;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.dalvavio.mobilecontrol.server.commons.managedobject.ManagedObject;
import com.dalvavio.mobilecontrol.server.commons.managedobject.androidprofile.AndroidProfile;
import com.dalvavio.mobilecontrol.server.commons.tools.JacksonObjectMapperTools;

import java.io.IOException;

import javax.ws.rs.WebApplicationException;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import org.jboss.logging.Logger;

/**
 * Result object for one Android profile as returned to the RS user; unknown JSON properties are
 * ignored when read back through valueOf.
 */
@XmlRootElement
@JsonIgnoreProperties(ignoreUnknown = true)
public class RSAndroidProfileResult
{

    // Logger
    @JsonIgnore
    private static final Logger logger = Logger.getLogger( RSAndroidProfileResult.class );

    @XmlElement( required = true, nillable = false )
    protected String  name;
    @XmlElement( required = true, nillable = false )
    protected String  version;
    @XmlElement( required = true, nillable = false )
    protected Long    rcsObjectId;
    @XmlElement( required = true, nillable = false )
    protected boolean editable;
    @XmlElement( required = true, nillable = false )
    protected String  profileType;

    // Default constructor
    public RSAndroidProfileResult()
    {
        // A default-constructed result is editable; only the ManagedObject constructor derives
        // editability from the owner.
        editable = true;
    }

    /**
     * Use this to create the object to return it to the RS user.
     * @param ao managed object of the profile
     * @param pCurrentCustomerId Id of the current customer.
     *    The owner of the returned object will be compared to this Id to decide
     *    whether the object is editable.
     */
    public RSAndroidProfileResult( ManagedObject ao, Long pCurrentCustomerId )
    {
        // The ManagedObject and its customer must be non-null, or this constructor throws a
        // NullPointerException.
        name = ao.getName();
        rcsObjectId = ao.getManagedObjectId();
        version = ao.getVersion();

        // Mark if the user is allowed to edit this object
        editable = pCurrentCustomerId.equals( ao.getCustomer().getCustomerId() );

        // For any other ManagedObject type profileType stays null, although it is declared
        // required.
        if( ao instanceof AndroidProfile )
        {
            profileType = ( ( AndroidProfile ) ao ).getAndroidProfileType().toString();
        }

    }

    public String getName()
    {
        return name;
    }

    public String getVersion()
    {
        return version;
    }

    public Long getRcsObjectId()
    {
        return rcsObjectId;
    }

    public String getProfileType()
    {
        return profileType;
    }

    public boolean isEditable()
    {
        return editable;
    }

    /**
     * Parses JSON into a result; any IOException is logged and answered as HTTP 400 instead of
     * being rethrown.
     */
    public static RSAndroidProfileResult valueOf( String json )
    {
        try
        {
            return JacksonObjectMapperTools.OBJECT_MAPPER_UNCONFIGURED.readValue( json, RSAndroidProfileResult.class );
        }
        catch( IOException e )
        {
            logger.error( "could not read rs android profile", e );
        }

        // Reached only when parsing failed, because a successful read returns inside the try.
        throw new WebApplicationException( 400 );
    }
}
