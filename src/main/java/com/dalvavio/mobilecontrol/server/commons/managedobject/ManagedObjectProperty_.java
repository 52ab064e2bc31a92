/*
 * JPA static metamodel for ManagedObjectProperty. To the inherited Base_ attributes it adds the
 * embedded id, the string value and the managedObject link. The provider writes these fields,
 * which is why the FindBugs unwritten-field warnings are suppressed.
 */
package com.dalvavio.mobilecontrol.server.commons.managedobject;

import com.dalvavio.mobilecontrol.server.commons.jpa.Base_;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(ManagedObjectProperty.class)
@SuppressFBWarnings({"UUF_UNUSED_PUBLIC_OR_PROTECTED_FIELD",
                     "UWF_UNWRITTEN_PUBLIC_OR_PROTECTED_FIELD"
})
public class ManagedObjectProperty_ extends Base_
{
    public static volatile SingularAttribute<ManagedObjectProperty, ManagedObjectPropertyPK> id;

    public static volatile SingularAttribute<ManagedObjectProperty, String> value;

    public static volatile SingularAttribute<ManagedObjectProperty, ManagedObject> managedObject;
}
