/*
 * Embeddable pair of non-null column values, managed object id and customer id, compared by value
 * so that two instances with the same two ids stand for the same relation row.
 */
package com.dalvavio.mobilecontrol.server.commons.managedobject;

import java.io.Serializable;
import java.util.Objects;

import javax.persistence.Column;
import javax.persistence.Embeddable;

/**
 * Key of the relation between a managed object and a customer.
 */
@Embeddable
public class ManagedObjectCustomerRelPK implements Serializable {

    private static final long serialVersionUID = 1387010195568088798L;

    @Column(name = "managedobjectid", nullable = false)
    private Long managedObjectId;

    @Column(name = "customerid", nullable = false)
    private Long customerID;

    public Long getManagedObjectId() {
        return managedObjectId;
    }

    public void setManagedObjectId(Long managedObjectId) {
        this.managedObjectId = managedObjectId;
    }

    public Long getCustomerID() {
        return customerID;
    }

    public void setCustomerID(Long customerID) {
        this.customerID = customerID;
    }

    /**
     * Hashes exactly the two fields that equals compares, so equal keys always land in the same
     * hash bucket; Objects.hash accepts null ids, so a key whose ids are not yet set still hashes
     * without error.
     */
    @Override
    public int hashCode() {
        return Objects.hash(managedObjectId, customerID);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // getClass instead of instanceof: an instance of a subclass never equals a plain key, even
        // when both ids match, which keeps equals symmetric.
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        ManagedObjectCustomerRelPK other = (ManagedObjectCustomerRelPK) obj;
        return Objects.equals(managedObjectId, other.managedObjectId)
                && Objects.equals(customerID, other.customerID);
    }

    @Override
    public String toString() {
        return "ManagedObjectCustomerRelPK [managedObjectId=" + managedObjectId + ", customerID=" + customerID + "]";
    }
}
