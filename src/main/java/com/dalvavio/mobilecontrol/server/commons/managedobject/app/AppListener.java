/*
 * Entity listener for App that copies audit user names from the app onto each attached MdmFile
 * before the app is inserted or updated. It also stores the loaded version in
 * versionBeforeModification. The hooks run inside the EntityManager lifecycle, so file changes
 * made here are flushed together with the app.
 */
package com.dalvavio.mobilecontrol.server.commons.managedobject.app;

import com.dalvavio.mobilecontrol.server.commons.managedobject.AbstractManagedObjectListener;
import com.dalvavio.mobilecontrol.server.commons.mdmfile.MdmFile;

import java.io.Serializable;

import javax.persistence.PostLoad;
import javax.persistence.PrePersist;
import javax.persistence.PreUpdate;

import org.jboss.logging.Logger;

/**
 * App listener to react on create and change events for Apps in
 * the EntityManager. The listener add the current user name to a
 * mdm file.
 *
 */
public class AppListener extends AbstractManagedObjectListener<App, AppRevision> implements Serializable
{

    /**
     * serial id.
     */
    private static final long serialVersionUID = 6511701543901640684L;

    public AppListener()
    {
        // Assigns the logger inherited from the base listener, using this subclass's class as the
        // logging category.
        LOGGER = Logger.getLogger( getClass() );
    }

    @PostLoad
    public void postLoadEntity( App app )
    {
        // Captures the version as read from the database, before any change in this session can
        // alter it.
        app.setVersionBeforeModification( app.getVersion() );
    }

    @PreUpdate
    public void preUpdateEntity( App app )
    {
        // A null file list is skipped. Otherwise each file receives the app's updatedBy before the
        // update is written; the insert hook below does the same with insertedBy.
        if( app.getMdmFiles() != null )
        {
            for( MdmFile file : app.getMdmFiles() )
            {
                file.setUpdatedBy( app.getUpdatedBy() );
            }
        }
    }

    @PrePersist
    public void prePersitEntity( App app )
    {
        if( app.getMdmFiles() != null )
        {
            for( MdmFile file : app.getMdmFiles() )
            {
                file.setInsertedBy( app.getInsertedBy() );
            }
        }
    }

}
