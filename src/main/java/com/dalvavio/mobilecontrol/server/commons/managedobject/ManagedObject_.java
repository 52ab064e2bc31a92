/*
 * Each static field names one persistent attribute of ManagedObject, with its Java type, for
 * type-safe Criteria queries. Singular attributes are plain columns or many-to-one links; set,
 * list and map attributes are collections that must be joined. The provider assigns all fields
 * when the persistence unit starts, and until then they are null.
 */
package com.dalvavio.mobilecontrol.server.commons.managedobject;

import com.dalvavio.mobilecontrol.server.commons.assignedobject.AssignedObject;
import com.dalvavio.mobilecontrol.server.commons.customer.Customer;
import com.dalvavio.mobilecontrol.server.commons.jpa.Base_;
import com.dalvavio.mobilecontrol.server.commons.managedobject.taskbundle.TaskBundle;
import com.dalvavio.mobilecontrol.server.commons.sspgroupconfig.SspEnrollmentConfiguration;
import com.dalvavio.mobilecontrol.server.commons.thirdpartyenrollment.ThirdPartyEnrollmentPackage;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import javax.persistence.metamodel.ListAttribute;
import javax.persistence.metamodel.MapAttribute;
import javax.persistence.metamodel.SetAttribute;
import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

/**
 * Static Metamodel for JPA2 Criteria Queries.<br>
 * The class extends other Meta-Model classes to provide all attributes.
 */
@StaticMetamodel(ManagedObject.class)
@SuppressFBWarnings({"UUF_UNUSED_PUBLIC_OR_PROTECTED_FIELD",
                     "UWF_UNWRITTEN_PUBLIC_OR_PROTECTED_FIELD"
})
public class ManagedObject_
extends Base_
{
    public static volatile SingularAttribute<ManagedObject, Long> managedObjectId;
    public static volatile SingularAttribute<ManagedObject, Customer> customer;
    public static volatile SingularAttribute<ManagedObject, String> name;
    public static volatile SingularAttribute<ManagedObject, String> description;
    public static volatile SingularAttribute<ManagedObject, String> version;
    public static volatile SingularAttribute<ManagedObject, ManagedObjectType> managedObjectType;
    public static volatile SingularAttribute<ManagedObject, Long> revision;
    public static volatile SingularAttribute<ManagedObject, String> checksum;
    // This is a set of customers, separate from the single owning customer above. Lookups that
    // check assigned customers join through this attribute.
    public static volatile SetAttribute<ManagedObject, Customer> assignedCustomers;
    // The map is keyed by property key string and holds ManagedObjectProperty values. A map join
    // exposes both the key and the value for filtering by property.
    public static volatile MapAttribute<ManagedObject, String, ManagedObjectProperty> managedObjectProperties;
    public static volatile SetAttribute<ManagedObject, AssignedObject> assignedObjects;
    // This is the only list-typed collection here; the other collections are sets.
    public static volatile ListAttribute<ManagedObject, TaskBundle> taskBundles;
    public static volatile SetAttribute<ManagedObject, SspEnrollmentConfiguration> sspEnrollmentConfigurations;
    public static volatile SetAttribute<ManagedObject, ThirdPartyEnrollmentPackage> thirdPartyEnrollmentPackages;
}
