package com.dalvavio.mobilecontrol.server.commons.customer;

import java.util.List;

/**
 * Supports the delayed deletion of customers and care for the deletion of data with big amount of
 * dependencies to other data.
 */
public interface ScheduledCustomerDeletionService
{
   /**
    * Deletes several customers completely from db.
    *
    * @param customerIds ids of customers to delete
    */
   void deleteNextCustomers(List<Long> customerIds);

   /**
    * Deletes several customers softly from db.
    *
    * @param customerIds ids of customers to delete
    */
   void softDeleteNextCustomers(List<Long> customerIds);

   /**
    * Cleans mass data that belongs to already deleted customers.
    *
    * @param customerIds ids of customers to clean up
    */
   void cleanUpMassDataForObsoleteCustomers(List<Long> customerIds);
}
