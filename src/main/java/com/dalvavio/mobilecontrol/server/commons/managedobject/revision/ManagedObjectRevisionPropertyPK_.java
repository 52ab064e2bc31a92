/*
 * JPA static metamodel of the composite property key, whose static fields the provider fills at
 * startup to give typed attribute handles for criteria queries.
 */
package com.dalvavio.mobilecontrol.server.commons.managedobject.revision;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(ManagedObjectRevisionPropertyPK.class)
@SuppressFBWarnings({"UUF_UNUSED_PUBLIC_OR_PROTECTED_FIELD", "UWF_UNWRITTEN_PUBLIC_OR_PROTECTED_FIELD"})
public class ManagedObjectRevisionPropertyPK_ {

    public static volatile SingularAttribute<ManagedObjectRevisionPropertyPK, String> propertyKey;
    public static volatile SingularAttribute<ManagedObjectRevisionPropertyPK, Long> managedObjectRevisionId;

}
