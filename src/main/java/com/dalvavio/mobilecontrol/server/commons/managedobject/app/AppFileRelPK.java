/*
 * Composite primary key of the app-to-file relation, pairing the managedobjectid and mdmfileid
 * columns. Either field may be null, and equals and hashCode treat null as an ordinary value, so
 * keys compare and hash consistently, as JPA needs for embedded ids. A field added here must be
 * added to both methods.
 */
package com.dalvavio.mobilecontrol.server.commons.managedobject.app;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Embeddable;

/**
 * AppFileRel Primary Key.
 *
 */
@Embeddable
public class AppFileRelPK implements Serializable
{
    /**
     * serial.
     */
    private static final long serialVersionUID = 497965009383237045L;

    @Column(name = "managedobjectid")
    private Long managedObjectId;

    @Column(name = "mdmfileid")
    private Long mdmfileid;

    public Long getManagedObjectId()
    {
        return managedObjectId;
    }

    public void setManagedObjectId( Long managedObjectId )
    {
        this.managedObjectId = managedObjectId;
    }

    public void setMdmfileid( Long mdmfileid )
    {
        this.mdmfileid = mdmfileid;
    }

    public Long getMdmfileid()
    {
        return mdmfileid;
    }

    @Override
    public int hashCode()
    {
        final int prime = 31;
        int result = 1;
        // Standard fold with multiplier 31, where a null part adds 0. For example, keys (1, 2)
        // give 31*(31*1+1)+2 = 994, and (null, null) gives 961.
        result = prime * result + ((managedObjectId == null) ? 0 : managedObjectId.hashCode());
        result = prime * result + ((mdmfileid == null) ? 0 : mdmfileid.hashCode());
        return result;
    }

    @Override
    public boolean equals( Object obj )
    {
        if( this == obj )
        {
            return true;
        }
        if( obj == null )
        {
            return false;
        }
        // Requires an exact class match rather than instanceof, so an instance of a subclass never
        // equals an instance of this class.
        if( getClass() != obj.getClass() )
        {
            return false;
        }
        AppFileRelPK other = (AppFileRelPK) obj;
        // Two null ids count as equal. A null on only one side does not, and otherwise Long.equals
        // compares the values.
        if( managedObjectId == null )
        {
            if( other.managedObjectId != null )
            {
                return false;
            }
        } else if( !managedObjectId.equals( other.managedObjectId ) )
        {
            return false;
        }
        if( mdmfileid == null )
        {
            if( other.mdmfileid != null )
            {
                return false;
            }
        } else if( !mdmfileid.equals( other.mdmfileid ) )
        {
            return false;
        }
        return true;
    }
}
