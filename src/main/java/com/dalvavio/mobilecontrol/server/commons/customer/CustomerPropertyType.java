package com.dalvavio.mobilecontrol.server.commons.customer;

/**
 * Collects possible property types to a customer.
 */
public enum CustomerPropertyType
{
   /**
    * Stored through CustomerPropertyTypeConverter; renaming a constant changes how stored rows map
    * back.
    */
   internal,
   custom,
   unknown
}
