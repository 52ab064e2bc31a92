/*
 * Checked exception that records which managed objects, customers and app reputation clash when
 * objects are assigned across customers. It has no explicit constructor, so its message and cause
 * stay null and every field is null until its setter runs. The setters return this so they can be
 * chained, as in new
 * AssignedCustomerInconsistencyException().setManagedObjects(objects).setCustomers(customers).
 * Thrown from an EJB, it marks the transaction for rollback.
 */
package com.dalvavio.mobilecontrol.server.commons.exception;

import com.dalvavio.mobilecontrol.server.commons.appreputation.AppReputation;
import com.dalvavio.mobilecontrol.server.commons.customer.Customer;
import com.dalvavio.mobilecontrol.server.commons.managedobject.ManagedObject;

import java.util.Set;

import javax.ejb.ApplicationException;

/**
 * Exception for the assigning of a App/set of Apps which are assigned to a different customer.
 *
 */
@ApplicationException(rollback = true)
public class AssignedCustomerInconsistencyException extends Exception {
    private static final long serialVersionUID = -7463056109187603980L;
    private Set<ManagedObject> managedObjects;
    private Set<Customer> customers;
    private AppReputation appReputation;

    public Set<ManagedObject> getManagedObjects() {
        return managedObjects;
    }

    /**
     * Stores the given set itself rather than a copy, so later changes to that set show through
     * the getter.
     */
    public AssignedCustomerInconsistencyException setManagedObjects(Set<ManagedObject> managedObjects) {
        this.managedObjects = managedObjects;
        return this;
    }

    public AppReputation getAppReputation() {
        return appReputation;
    }

    public AssignedCustomerInconsistencyException setAppReputation(AppReputation appReputation) {
        this.appReputation = appReputation;
        return this;
    }

    public Set<Customer> getCustomers() {
        return customers;
    }

    public AssignedCustomerInconsistencyException setCustomers(
            Set<Customer> customers) {
        this.customers = customers;
        return this;
    }
}
