/*
 * Static metamodel for ManagedObjectCustomerRel that exposes its embedded key as a typed attribute
 * for criteria queries. The provider fills the volatile field when the persistence unit starts.
 */
package com.dalvavio.mobilecontrol.server.commons.managedobject;

import com.dalvavio.mobilecontrol.server.commons.jpa.Base_;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(ManagedObjectCustomerRel.class)
@SuppressFBWarnings({ "UUF_UNUSED_PUBLIC_OR_PROTECTED_FIELD" , "UWF_UNWRITTEN_PUBLIC_OR_PROTECTED_FIELD" })
public class ManagedObjectCustomerRel_ extends Base_ {

    public static volatile SingularAttribute<ManagedObjectCustomerRel, ManagedObjectCustomerRelPK> id;

}
