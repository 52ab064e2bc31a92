/*
 * JPA static metamodel for the revision entity, with typed handles the provider fills at startup
 * so criteria queries can name revision attributes without string paths. It covers identity,
 * descriptive text, owning customer, revision number and checksum, the managed object id and type,
 * and the property map.
 */
package com.dalvavio.mobilecontrol.server.commons.managedobject.revision;

import com.dalvavio.mobilecontrol.server.commons.customer.Customer;
import com.dalvavio.mobilecontrol.server.commons.jpa.Base_;
import com.dalvavio.mobilecontrol.server.commons.managedobject.ManagedObjectType;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import javax.persistence.metamodel.MapAttribute;
import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(ManagedObjectRevision.class)
@SuppressFBWarnings({"UUF_UNUSED_PUBLIC_OR_PROTECTED_FIELD", "UWF_UNWRITTEN_PUBLIC_OR_PROTECTED_FIELD"})
public class ManagedObjectRevision_ extends Base_ {

    public static volatile SingularAttribute<ManagedObjectRevision, Long> managedObjectRevisionId;
    public static volatile SingularAttribute<ManagedObjectRevision, String> name;
    public static volatile SingularAttribute<ManagedObjectRevision, String> description;
    public static volatile SingularAttribute<ManagedObjectRevision, String> version;
    // Owning customer, the path used by customer-scoped filters such as customer.customerId.
    public static volatile SingularAttribute<ManagedObjectRevision, Customer> customer;
    public static volatile SingularAttribute<ManagedObjectRevision, Long> revision;
    // Revision and checksum together with managedObjectId select one revision of a managed object.
    public static volatile SingularAttribute<ManagedObjectRevision, String> checksum;
    public static volatile SingularAttribute<ManagedObjectRevision, Long> managedObjectId;
    public static volatile SingularAttribute<ManagedObjectRevision, ManagedObjectType> managedObjectType;
    // Map of the revision's properties keyed by property key string, each value a
    // ManagedObjectRevisionProperty.
    public static volatile MapAttribute<ManagedObjectRevision, String, ManagedObjectRevisionProperty> managedRevisionProperties;
}
