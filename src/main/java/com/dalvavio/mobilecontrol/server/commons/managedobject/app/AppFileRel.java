/*
 * Maps the appmdmfilerel join table as an entity whose only state is a composite key linking an
 * app's managedObjectId to an mdmfileid. Its two named bulk-delete queries remove the relation
 * rows for apps of one customer, or of any customer in a list, by selecting the app ids through a
 * subquery on App.
 */
package com.dalvavio.mobilecontrol.server.commons.managedobject.app;

import java.io.Serializable;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.Table;

/**
 * App File Rel.
 *
 */
@Entity
@Table(name = "appmdmfilerel")
@NamedQueries({
    // A subquery is needed because the relation row has no customer column; the customer is
    // reached only through App.customer.
    @NamedQuery(name = AppFileRel.NQ_DELETE_BY_CUSTOMER_ID, query = "DELETE FROM AppFileRel fileRel WHERE fileRel.id"
        + ".managedObjectId IN(SELECT theApp.managedObjectId FROM App theApp WHERE theApp.customer.customerId"
        + "=:customerId)"),
    @NamedQuery(name = AppFileRel.NQ_DELETE_BY_CUSTOMER_ID_LIST, query = "DELETE FROM AppFileRel fileRel WHERE "
        + "fileRel.id.managedObjectId IN(SELECT theApp.managedObjectId FROM App theApp WHERE theApp.customer"
        + ".customerId IN :customerIdList)")
})
public class AppFileRel implements Serializable
{
    /**
     * serial.
     */
    private static final long serialVersionUID = - 952748715902183804L;

    public static final String NQ_DELETE_BY_CUSTOMER_ID = "AppFileRel.deleteByCustomerId";
    public static final String NQ_DELETE_BY_CUSTOMER_ID_LIST = "AppFileRel.deleteByCustomerIdList";

    // Identity of a relation is the key pair, so two relations are the same row exactly when
    // AppFileRelPK.equals says so.
    @EmbeddedId
    private AppFileRelPK id;

    public AppFileRelPK getId()
    {
        return id;
    }

    public void setId( AppFileRelPK id )
    {
        this.id = id;
    }
}
