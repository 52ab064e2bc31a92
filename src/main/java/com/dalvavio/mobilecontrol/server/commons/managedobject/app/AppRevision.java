/*
 * Snapshot entity stored in apprevision. When built from an App, it copies the app's type, URL,
 * identifier, category, managed flag and file list, in addition to the state ManagedObjectRevision
 * keeps. The file list maps through the apprevisionmdmfilerel join table, and lifecycle hooks
 * stamp the revision's inserted-by or updated-by user onto those files before the row is written.
 * A named bulk query deletes the revisions of listed customers, and the platform is derived from
 * the app type rather than stored.
 */
package com.dalvavio.mobilecontrol.server.commons.managedobject.app;

import com.dalvavio.mobilecontrol.server.commons.managedobject.ManagedObjectUtils;
import com.dalvavio.mobilecontrol.server.commons.managedobject.revision.ManagedObjectRevision;
import com.dalvavio.mobilecontrol.server.commons.mdmfile.MdmFile;
import com.dalvavio.mobilecontrol.server.commons.os.OsPlatform;

import java.util.ArrayList;
import java.util.List;

import javax.persistence.Basic;
import javax.persistence.Column;
import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.JoinTable;
import javax.persistence.ManyToMany;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.PrePersist;
import javax.persistence.PreUpdate;
import javax.persistence.Table;
import javax.validation.constraints.Size;

/**
 * AppRevision.
 *
 */
@Entity
@DiscriminatorValue( "0" )
@Table( name = "apprevision" )
@NamedQueries( {
    // This bulk delete removes revision rows by customer only. It does not touch
    // apprevisionmdmfilerel rows, which have their own delete queries in AppRevisionMdmFileRel.
    @NamedQuery(name = AppRevision.NQ_DELETE_BY_CUSTOMER_ID_LIST,
        query = "DELETE FROM AppRevision mo WHERE mo.customer.customerId IN :customerIdList") } )
                
public class AppRevision extends ManagedObjectRevision
{
    /**
     * serial.
     */
    private static final long serialVersionUID = 1807528132678428498L;

    /**
     * delete by customer list query.
     */
    public static final String NQ_DELETE_BY_CUSTOMER_ID_LIST = "AppRevision.deleteByCustomerIdList";
    
    /** the mdm file association. */
    @ManyToMany( targetEntity = MdmFile.class, fetch = FetchType.LAZY )
    @JoinTable( name = "apprevisionmdmfilerel", 
        joinColumns = @JoinColumn( name = "managedobjectrevisionid", referencedColumnName = "managedobjectrevisionid" ),
        inverseJoinColumns = @JoinColumn( name = "mdmfileid", referencedColumnName = "mdmfileid" ) )
    protected List< MdmFile > mdmFiles;

    // Optional, with a maximum length of 500 characters checked by Bean Validation.
    @Column( name = "fileurl", nullable = true )
    @Size( max = 500 )
    private String fileUrl;

    // Required. Stored as a string through the auto-applied AppTypeConverter.
    @Basic
    @Column( name = "apptype", nullable = false )
    private AppType appType;

    @Column( name = "identifier", nullable = true )
    @Size( max = 255 )
    private String identifier;
    
    @Column( name = "category", nullable = true )
    @Size( max = 255 )
    private String category;
    
    // Defaults to false, so a revision created with the no-argument constructor still satisfies
    // the non-null column.
    @Column (name = "managed", nullable = false)
    private Boolean managed = false;

    /**
     * constructor.
     */
    public AppRevision()
    {
    }

    /**
     * Create a new AppRevision with a app.
     * @param file app
     */
    public AppRevision( App file )
    {
        // Copies the shared managed-object state first, then the app-specific fields below.
        super( file );
        
        managed = file.getManaged();
        category = file.getCategory();
        identifier = file.getIdentifier();
        fileUrl = file.getFileUrl();
        appType = file.getAppType();
        
        // The revision gets its own list holding the same MdmFile instances. Later adds or
        // removals on the app's list therefore leave the revision's file set unchanged, while
        // edits to a file object are seen by both. A null list on the app leaves the revision's
        // list null.
        if( file.getMdmFiles() != null )
        {
            mdmFiles = new ArrayList< MdmFile >( file.getMdmFiles().size() );
            for( MdmFile f : file.getMdmFiles() )
            {
                mdmFiles.add( f );
            }
        }      
    }

    @PreUpdate
    public void preUpdatApp()
    {
        // Runs just before the revision is updated. It pushes the inherited updatedBy onto every
        // linked file, so the files carry the same audit user.
        if( mdmFiles != null )
        {
            for( MdmFile file : mdmFiles )
            {
                file.setUpdatedBy( updatedBy );
            }
        }
    }

    @PrePersist
    public void prePersitApp()
    {
        // Runs just before the first insert and stamps the inherited insertedBy onto every linked
        // file. A null list is skipped.
        if( mdmFiles != null )
        {
            for( MdmFile file : mdmFiles )
            {
                file.setInsertedBy( insertedBy );
            }
        }
    }
    
    public List<MdmFile> getMdmFiles()
    {
        return mdmFiles;
    }

    public void setMdmFiles( List<MdmFile> mdmFiles )
    {
        this.mdmFiles = mdmFiles;
    }

    public String getFileUrl()
    {
        return fileUrl;
    }

    public void setFileUrl( String fileUrl )
    {
        this.fileUrl = fileUrl;
    }

    public AppType getAppType()
    {
        return appType;
    }

    public void setAppType( AppType appType )
    {
        this.appType = appType;
    }

    /**
     * @return the identifier
     */
    public String getIdentifier()
    {
        return identifier;
    }
    
    /**
     * @param identifier the identifier to set
     */
    public void setIdentifier( String identifier )
    {
        this.identifier = identifier;
    }
    
    
    
    /**
     * @return the category
     */
    public String getCategory()
    {
        return category;
    }

    
    /**
     * @param category the category to set
     */
    public void setCategory( String category )
    {
        this.category = category;
    }

    
    /**
     * @return the managed
     */
    public Boolean getManaged()
    {
        return managed;
    }

    
    /**
     * @param managed the managed to set
     */
    public void setManaged( Boolean managed )
    {
        this.managed = managed;
    }

    @Override
    public String toString()
    {
        StringBuilder builder = new StringBuilder();
        builder.append( "AppRevision [" );
        builder.append( super.toString() );
        // Only non-null fields are printed, each followed by ", " except managed. For example,
        // with only appType set to iosLink the result is "AppRevision [" plus the parent text plus
        // "appType=iosLink, ]".
        if( fileUrl != null )
        {
            builder.append( "fileUrl=" );
            builder.append( fileUrl );
            builder.append( ", " );
        }
        if( appType != null )
        {
            builder.append( "appType=" );
            builder.append( appType );
            builder.append( ", " );
        }
        if( identifier != null )
        {
            builder.append( "identifier=" );
            builder.append( identifier );
            builder.append( ", " );
        }
        if( category != null )
        {
            builder.append( "category=" );
            builder.append( category );
            builder.append( ", " );
        }
        if( managed != null )
        {
            builder.append( "managed=" );
            builder.append( managed );
        }
        builder.append( "]" );
        return builder.toString();
    }

    @Override
    public OsPlatform getOsPlatform()
    {
        // Computed from appType on each call rather than stored; the type-to-platform mapping
        // lives in ManagedObjectUtils.
        return ManagedObjectUtils.getOsPlatformByAppType(appType);
    }

}
