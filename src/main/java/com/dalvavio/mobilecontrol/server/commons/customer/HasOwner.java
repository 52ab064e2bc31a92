package com.dalvavio.mobilecontrol.server.commons.customer;

/**
 * Classes implementing this have a relationship to a customer.
 */
public interface HasOwner
{
   /**
    * Returns the customer which owns this object.
    *
    * @return the customer
    */
   Customer getCustomer();
}
