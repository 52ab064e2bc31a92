package com.dalvavio.mobilecontrol.server.adminui.template;

import com.dalvavio.mobilecontrol.server.commons.customer.Customer;
import com.dalvavio.mobilecontrol.server.commons.managedobject.ManagedObject;

import java.util.List;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import javax.faces.model.SelectItem;

/**
 * Interface for customer assignment.
 * 
 * There are two kinds of assigned customer
 * 1. subcustomers of the logged in customer
 *  the logged in customer is able to select those customers
 *  as they are directly owned by the logged in customer
 * 2. automatically assigned customers that do not belong to the logged in customer
 *  and therefore cannot be selected and are only visualized
 *
 */
public interface CustomerAssignmentInterface {

   /**
    * returns ids of selected customers
    */
   List<Long> getSelectedCustomerIds();
   /**
    * sets ids of selected customers
    * customers might de deselected
    */
   void setSelectedCustomerIds(List<Long> selectedCustomerIds);

   /**
    * returns select items for those customers that can be selected
    */
   List<SelectItem> getSelectableCustomers();
   /**
    * sets select items for those customers that can be selected
    */
   void setSelectableCustomers(List<SelectItem> selectableCustomers);

   /**
    * adds assigned customers for managed object
    * @param automaticallyAssignedCustomerIds cannot be selected, but still need to be assigned
    * @param mo managed object
    * @param allCustomers list of all visible customers
    */
   default void addAssignedCustomers(List<Long> automaticallyAssignedCustomerIds, ManagedObject mo, List<Customer> allCustomers) {
      // The getter is called once per customer tested, so it must not return null. The same
      // applies to automaticallyAssignedCustomerIds.
      Predicate<Customer> inSelectedCustomers = cust -> getSelectedCustomerIds().contains(cust.getCustomerId());
      Predicate<Customer> inAutoAssignesCustomers = cust -> automaticallyAssignedCustomerIds.contains(cust.getCustomerId());
      // Only customers present in allCustomers can be added, and ids with no match there are
      // dropped without notice. A customer that is both selected and auto-assigned passes the
      // filter once.
      List<Customer> assignedCustomers = allCustomers.stream().filter(inSelectedCustomers.or(inAutoAssignesCustomers)).collect(Collectors.toList());
      // Appends to the managed object's existing collection without clearing it, which must
      // therefore be non-null and mutable. A second call can add the same customers again.
      mo.getAssignedCustomers().addAll(assignedCustomers);
   };

}
