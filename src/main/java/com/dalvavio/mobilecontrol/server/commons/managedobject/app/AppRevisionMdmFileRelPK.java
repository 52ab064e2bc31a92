/*
 * Composite key of the revision-to-file join row, combining the managedobjectrevisionid and
 * mdmfileid columns. JPA identifies join rows by this key, so equals and hashCode depend on
 * exactly these two fields and handle nulls the same way. Adding a field means updating both
 * methods.
 */
package com.dalvavio.mobilecontrol.server.commons.managedobject.app;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Embeddable;

@Embeddable
public class AppRevisionMdmFileRelPK implements Serializable
{
    /** serial id. */
    private static final long serialVersionUID = - 606745631750783883L;

    @Column( name = "managedobjectrevisionid" )
    private Long managedObjectRevisionId;

    @Column( name = "mdmfileid" )
    private Long mdmFileId;

    public Long getManagedObjectRevisionId()
    {
        return managedObjectRevisionId;
    }

    public void setManagedObjectRevisionId( Long managedObjectRevisionId )
    {
        this.managedObjectRevisionId = managedObjectRevisionId;
    }

    public Long getMdmFileId()
    {
        return mdmFileId;
    }

    public void setMdmFileId( Long mdmFileId )
    {
        this.mdmFileId = mdmFileId;
    }

    @Override
    public int hashCode()
    {
        final int prime = 31;
        int result = 1;
        // Null parts contribute 0. For example, revision id 5 and file id 7 give 31*(31*1+5)+7 =
        // 1123.
        result = prime * result + ((managedObjectRevisionId == null) ? 0 : managedObjectRevisionId.hashCode());
        result = prime * result + ((mdmFileId == null) ? 0 : mdmFileId.hashCode());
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
        // Requires the exact same class, so subclass instances never compare equal to this key.
        if( getClass() != obj.getClass() )
        {
            return false;
        }
        AppRevisionMdmFileRelPK other = (AppRevisionMdmFileRelPK) obj;
        // Null matches only null. Otherwise Long.equals compares values, so two distinct Long
        // objects holding 5 are equal.
        if( managedObjectRevisionId == null )
        {
            if( other.managedObjectRevisionId != null )
            {
                return false;
            }
        } else if( !managedObjectRevisionId.equals( other.managedObjectRevisionId ) )
        {
            return false;
        }
        if( mdmFileId == null )
        {
            if( other.mdmFileId != null )
            {
                return false;
            }
        } else if( !mdmFileId.equals( other.mdmFileId ) )
        {
            return false;
        }
        return true;
    }

}
