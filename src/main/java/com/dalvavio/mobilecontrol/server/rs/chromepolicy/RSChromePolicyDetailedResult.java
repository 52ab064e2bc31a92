/*
 * Detailed view of a Chrome policy for XML and JSON: the base result plus audit dates and users,
 * description and an optional property list. The constructor copies the audit fields and
 * description from the entity while properties stay null for the caller to fill, as getDetailed
 * does; unknown JSON fields are ignored when reading.
 */
package com.dalvavio.mobilecontrol.server.rs.chromepolicy;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.dalvavio.mobilecontrol.server.commons.managedobject.chromepolicy.ChromePolicy;
import com.dalvavio.mobilecontrol.server.commons.tools.AdditionalStringUtils;
import com.dalvavio.mobilecontrol.server.rs.RSMoProperty;

import java.util.Date;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
@JsonIgnoreProperties(ignoreUnknown = true)
public class RSChromePolicyDetailedResult extends RSChromePolicyResult
{
    @XmlElement ( required = false, nillable = true )
    protected Date updateDate;

    /**
     * Marked required, as is description below; the constructor copies whatever the entity holds
     * without checking for null.
     */
    @XmlElement ( required = true, nillable = false )
    protected Date insertDate;
    
    @XmlElement ( required = false, nillable = true )
    protected String updatedby;
    
    @XmlElement ( required = false, nillable = true )
    protected String insertedby;

    @XmlElement ( required = true, nillable = false )
    protected String description;
    
    @XmlElement ( required = false, nillable = true )
    protected List<RSMoProperty> properties;

    /**
     * Copies everything except properties; customerId is used only by the base constructor.
     */
    public RSChromePolicyDetailedResult(ChromePolicy chromePolicy, Long customerId) {

        super(chromePolicy, customerId);

        this.updateDate = chromePolicy.getUpdateDate();
        this.updatedby = chromePolicy.getUpdatedBy ();
        this.insertDate = chromePolicy.getInsertDate();
        this.description = chromePolicy.getDescription();
        this.insertedby = chromePolicy.getInsertedBy ();
    }

    /**
     * No-argument constructor needed by JAXB and Jackson; leaves every field here null.
     */
    public RSChromePolicyDetailedResult() {
        super();
    }

    /**
     * @return the updateDate
     */
    public Date getUpdateDate ()
    {
        return updateDate;
    }

    /**
     * @return the insertDate
     */
    public Date getInsertDate ()
    {
        return insertDate;
    }

    /**
     * @return the updatedby
     */
    public String getUpdatedby ()
    {
        return updatedby;
    }

    /**
     * @return the insertedby
     */
    public String getInsertedby ()
    {
        return insertedby;
    }

    /**
     * @return the description
     */
    public String getDescription()
    {
        return description;
    }

    /**
     * @return the properties
     */
    public List<RSMoProperty> getProperties()
    {
        return properties;
    }

    /**
     * @param properties the properties to set
     */
    public void setProperties(List<RSMoProperty> properties)
    {
        this.properties = properties;
    }

    /**
     * Appends only non-null audit fields and leaves a trailing comma before the bracket, e.g.
     * "RSChromePolicyDetailedResult [insertDate=..., ]"; description and properties are never
     * included.
     */
    @Override
    public String toString ()
    {
        StringBuilder builder = new StringBuilder ();
        builder.append ( "RSChromePolicyDetailedResult [" );
        if ( updateDate != null )
        {
            builder.append ( "updateDate=" );
            builder.append ( updateDate );
            builder.append ( ", " );
        }
        if ( insertDate != null )
        {
            builder.append ( "insertDate=" );
            builder.append ( insertDate );
            builder.append ( ", " );
        }
        // User names are passed through AdditionalStringUtils before being appended, not written
        // as stored.
        if ( updatedby != null )
        {
            builder.append ( "updatedby=" );
            builder.append ( AdditionalStringUtils.obfuscate ( updatedby ) );
            builder.append ( ", " );
        }
        if ( insertedby != null )
        {
            builder.append ( "insertedby=" );
            builder.append ( AdditionalStringUtils.obfuscate ( insertedby ) );
            builder.append ( ", " );
        }
        builder.append ( "]" );
        return builder.toString ();
    }


}
