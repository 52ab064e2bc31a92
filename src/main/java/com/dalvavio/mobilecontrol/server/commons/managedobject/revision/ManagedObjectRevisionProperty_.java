/*
 * JPA static metamodel for the revision property entity: typed handles to its key, value and
 * owning revision, plus the inherited Base attributes, filled in by the persistence provider for
 * criteria queries.
 */
package com.dalvavio.mobilecontrol.server.commons.managedobject.revision;

import com.dalvavio.mobilecontrol.server.commons.jpa.Base_;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(ManagedObjectRevisionProperty.class)
@SuppressFBWarnings({"UUF_UNUSED_PUBLIC_OR_PROTECTED_FIELD", "UWF_UNWRITTEN_PUBLIC_OR_PROTECTED_FIELD"})
public class ManagedObjectRevisionProperty_ extends Base_ {

    // Embedded composite key; its parts are reachable through ManagedObjectRevisionPropertyPK_.
    public static volatile SingularAttribute<ManagedObjectRevisionProperty, ManagedObjectRevisionPropertyPK> id;
    public static volatile SingularAttribute<ManagedObjectRevisionProperty, String> value;
    public static volatile SingularAttribute<ManagedObjectRevisionProperty, ManagedObjectRevision> managedObjectRevision;
}
