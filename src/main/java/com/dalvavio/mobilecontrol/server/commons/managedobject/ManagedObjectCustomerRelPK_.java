/*
 * JPA static metamodel for the composite key. The provider fills these static fields at startup,
 * so criteria queries can refer to managedObjectId and customerID with type checking.
 */
package com.dalvavio.mobilecontrol.server.commons.managedobject;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(ManagedObjectCustomerRelPK.class)
@SuppressFBWarnings({ "UUF_UNUSED_PUBLIC_OR_PROTECTED_FIELD" , "UWF_UNWRITTEN_PUBLIC_OR_PROTECTED_FIELD" })
public class ManagedObjectCustomerRelPK_ {

    public static volatile SingularAttribute<ManagedObjectCustomerRelPK, Long> managedObjectId;

    public static volatile SingularAttribute<ManagedObjectCustomerRelPK, Long> customerID;

}
