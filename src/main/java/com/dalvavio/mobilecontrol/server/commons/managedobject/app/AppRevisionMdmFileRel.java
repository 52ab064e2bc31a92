package com.dalvavio.mobilecontrol.server.commons.managedobject.app;

import java.io.Serializable;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.Table;

/**
 * Application Revision File Relation.
 *
 */
@Entity
@Table( name = "apprevisionmdmfilerel" )
@NamedQueries( {
    // Bulk deletes that skip the persistence context. The subqueries pick revisions of the base
    // revision type, so they cover every revision of the customer.
    @NamedQuery(name = AppRevisionMdmFileRel.NQ_DELETE_BY_CUSTOMER_ID,
        query = "DELETE FROM AppRevisionMdmFileRel fileRel WHERE fileRel.id.managedObjectRevisionId IN "
            + "(SELECT theAppRevision.managedObjectRevisionId FROM ManagedObjectRevision theAppRevision WHERE "
            + "theAppRevision.customer.customerId=:customerId)"),
    @NamedQuery(name = AppRevisionMdmFileRel.NQ_DELETE_MDMFILEREL_BY_REVISIONIDS,
        query = "DELETE FROM AppRevisionMdmFileRel mfRelToDelete WHERE mfRelToDelete.id.managedObjectRevisionId IN "
            + ":param1"),
    @NamedQuery(name = AppRevisionMdmFileRel.NQ_DELETE_BY_CUSTOMER_ID_LIST,
        query = "DELETE FROM AppRevisionMdmFileRel fileRel WHERE fileRel.id"
            + ".managedObjectRevisionId IN (SELECT theAppRevision.managedObjectRevisionId FROM ManagedObjectRevision"
            + " theAppRevision WHERE theAppRevision.customer.customerId IN :customerIdList)")

} )
public class AppRevisionMdmFileRel implements Serializable
{
    /**
     * serial id.
     */
    private static final long serialVersionUID = - 7968534512365952236L;

    /** delete by customer id query name. */
    public static final String NQ_DELETE_BY_CUSTOMER_ID = "AppRevisionMdmFileRel.deleteByCustomerId";
    /** Delete the all relations with revision ids. */
    public static final String NQ_DELETE_MDMFILEREL_BY_REVISIONIDS =
        "ManagedObjectRevision.delete_mdmfilerel_by_revisionids";

    /** delete by customer list. */
    public static final String NQ_DELETE_BY_CUSTOMER_ID_LIST = "AppRevisionMdmFileRel.deleteByCustomerIdList";

    /** the embedded id of the relationship. */
    @EmbeddedId
    private AppRevisionMdmFileRelPK id;

    /**
     * Set the id of {@link AppRevisionMdmFileRel}
     * @param id id
     */
    public void setId( AppRevisionMdmFileRelPK id )
    {
        this.id = id;
    }

    /**
     * Get the id of {@link AppRevisionMdmFileRel}
     * @return id
     */
    public AppRevisionMdmFileRelPK getId()
    {
        return id;
    }

}
