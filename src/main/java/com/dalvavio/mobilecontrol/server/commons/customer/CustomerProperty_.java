/*
 * Static JPA metamodel for CustomerProperty; the persistence provider fills these fields so
 * criteria queries can reference its attributes by type, and extending Base_ makes the inherited
 * Base attributes available through this class too.
 */
package com.dalvavio.mobilecontrol.server.commons.customer;

import com.dalvavio.mobilecontrol.server.commons.jpa.Base_;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

/**
 * JPA metamodel static class for {@link CustomerProperty}.
 */
@StaticMetamodel(CustomerProperty.class)
@SuppressFBWarnings({
        "UUF_UNUSED_PUBLIC_OR_PROTECTED_FIELD",
        "UWF_UNWRITTEN_PUBLIC_OR_PROTECTED_FIELD"
})
public class CustomerProperty_ extends Base_
{
   // -------------------------------------------
   // ATTRIBUTES
   // -------------------------------------------

   public static volatile SingularAttribute<CustomerProperty, CustomerPropertyPK> id;

   public static volatile SingularAttribute<CustomerProperty, String> value;

   // Typed with the enum; the auto-applied CustomerPropertyTypeConverter stores it as a string.
   public static volatile SingularAttribute<CustomerProperty, CustomerPropertyType> type;

   public static volatile SingularAttribute<CustomerProperty, Customer> customer;
}
