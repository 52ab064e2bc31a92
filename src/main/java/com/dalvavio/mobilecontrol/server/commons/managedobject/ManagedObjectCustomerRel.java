/*
 * JPA entity for the managedobjectcustomerrel table, keyed by an embedded pair of managed object
 * id and customer id. Its named bulk deletes drop all rows of one customer or of a list of
 * customers.
 */
package com.dalvavio.mobilecontrol.server.commons.managedobject;

import java.io.Serializable;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.Table;

/**
 * Relation between managed objects and customers
 */
@NamedQueries({
        // Both deletes filter on id.customerID, spelled with a capital ID. As bulk JPQL they need
        // an active transaction and leave entities already loaded untouched.
        @NamedQuery(name = ManagedObjectCustomerRel.NQ_DELETE_BY_CUSTOMER_ID, query = "DELETE FROM ManagedObjectCustomerRel mocRel WHERE mocRel.id.customerID=:customerId"),
        @NamedQuery(name = ManagedObjectCustomerRel.NQ_DELETE_BY_CUSTOMER_ID_LIST,
                query = "DELETE FROM ManagedObjectCustomerRel mocRel WHERE mocRel.id.customerID IN :customerIdList") })
@Entity
@Table(name = "managedobjectcustomerrel")
public class ManagedObjectCustomerRel implements Serializable {

    private static final long serialVersionUID = -952748715902183804L;

    public static final String NQ_DELETE_BY_CUSTOMER_ID = "ManagedObjectCustomerRel.deleteByCustomerId";
    public static final String NQ_DELETE_BY_CUSTOMER_ID_LIST = "ManagedObjectCustomerRel.deleteByCustomerIdList";

    @EmbeddedId
    private ManagedObjectCustomerRelPK id;

    public ManagedObjectCustomerRelPK getId() {
        return id;
    }

    public void setId(ManagedObjectCustomerRelPK id) {
        this.id = id;
    }

}
