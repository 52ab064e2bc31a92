/*
 * Maps each row of the user-to-group join table as its own entity, keyed by an embedded
 * InternalUserGroupRelPK, so the rows can be removed in bulk by JPQL.
 */
package com.dalvavio.mobilecontrol.server.commons.user.internal;

import java.io.Serializable;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.Table;

/**
 * Maps the relation table "internaluser_grouprel" between internal users and
 * internal user groups by its two key columns.
 */
@Entity
@Table(name = "internaluser_grouprel")
@NamedQueries({
        // Finds rows through their group's customer, so it matches nothing once that customer's
        // groups have already been deleted.
        @NamedQuery(name = InternalUserGroupRel.NQ_DELETE_BY_CUSTOMER_ID,
                query = "DELETE FROM InternalUserGroupRel r where r.id.internalUserGroupId IN (SELECT ug.internalUserGroupId FROM InternalUserGroup ug WHERE ug.customer.customerId=:customerId)")
})
public class InternalUserGroupRel implements Serializable {
    /**
     * Serial version.
     */
    private static final long serialVersionUID = -7296089073249773895L;

    public static final String NQ_DELETE_BY_CUSTOMER_ID = "InternalUserGroupRel.delete_by_customerid";

    @EmbeddedId
    private InternalUserGroupRelPK id;

    public InternalUserGroupRelPK getId() {
        return id;
    }

    public void setId(InternalUserGroupRelPK id) {
        this.id = id;
    }
}
