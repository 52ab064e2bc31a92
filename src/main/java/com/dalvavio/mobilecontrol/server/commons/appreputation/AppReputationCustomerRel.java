/*
 * Maps each row of appreputationcustomerrel, which links a reputation to a customer it is shared
 * with, as its own entity with a composite key. The AppReputation queries use it in subqueries,
 * and its delete query clears all links for one customer at once.
 */
package com.dalvavio.mobilecontrol.server.commons.appreputation;

import java.io.Serializable;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.Table;

/**
 * relation between {@link com.dalvavio.mobilecontrol.server.commons.appreputation.AppReputation} and {@link com.dalvavio.mobilecontrol.server.commons.customer.Customer}
 */
@Entity
@NamedQueries({
        // Removes only link rows through a bulk delete; the reputations stay, and since no
        // entities are loaded, AppReputation.assignedCustomers sets already in memory are not
        // updated.
        @NamedQuery(name = AppReputationCustomerRel.NQ_DELETE_BY_CUSTOMER_ID,
                query = "DELETE FROM AppReputationCustomerRel r where r.id.customerID=:customerId")})
@Table(name = "appreputationcustomerrel")
public class AppReputationCustomerRel implements Serializable {

    private static final long serialVersionUID = 6888576982379208453L;

    public static final String NQ_DELETE_BY_CUSTOMER_ID = "AppReputationCustomerRel.delete_by_customerid";

    @EmbeddedId
    private AppReputationCustomerRelPK id;

    public AppReputationCustomerRelPK getId() {
        return id;
    }

    public void setId(AppReputationCustomerRelPK id) {
        this.id = id;
    }

}
