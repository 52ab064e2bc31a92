/*
 * Static JPA metamodel for the composite key CustomerPropertyPK; the persistence provider fills
 * these fields at startup so criteria queries can name propertyKey and customerId with checked
 * types.
 */
package com.dalvavio.mobilecontrol.server.commons.customer;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

/**
 * JPA metamodel static class for {@link CustomerPropertyPK}.
 */
@StaticMetamodel(CustomerPropertyPK.class)
@SuppressFBWarnings({
        "UUF_UNUSED_PUBLIC_OR_PROTECTED_FIELD",
        "UWF_UNWRITTEN_PUBLIC_OR_PROTECTED_FIELD"
})
public class CustomerPropertyPK_
{
   // -------------------------------------------
   // ATTRIBUTES
   // -------------------------------------------
   public static volatile SingularAttribute<CustomerPropertyPK, String> propertyKey;
   // Long, the key part that @MapsId("customerId") on CustomerProperty.customer maps.
   public static volatile SingularAttribute<CustomerPropertyPK, Long> customerId;
}
