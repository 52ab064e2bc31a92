/*
 * Contract for profile-like objects: setters for name, owner, assigned customers, version,
 * description, inserter and properties, plus a name getter. Through HasMdmFile it also exposes the
 * attached file.
 */
package com.dalvavio.mobilecontrol.server.commons.managedobject;

import com.dalvavio.mobilecontrol.server.commons.customer.Customer;

import java.util.Set;

public interface IsProfile extends HasMdmFile {

    void setName(String name);

    String getName();

    void setCustomer(Customer customer);

    void setAssignedCustomers(Set<Customer> assignedCustomers);

    void setVersion(String version);

    void setDescription(String description);

    void setInsertedBy(String insertedBy);

    void setProperty(String propKey, String propValue);

}
