/*
 * Provides the JPA static metamodel for AssignedObject, one typed attribute per mapped field. The
 * persistence provider fills these static fields at startup, and Criteria queries refer to them
 * instead of string field names.
 */
package com.dalvavio.mobilecontrol.server.commons.assignedobject;

import com.dalvavio.mobilecontrol.server.commons.device.Device;
import com.dalvavio.mobilecontrol.server.commons.jpa.Base_;
import com.dalvavio.mobilecontrol.server.commons.managedobject.ManagedObject;
import com.dalvavio.mobilecontrol.server.commons.managedobject.ManagedObjectType;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import javax.persistence.metamodel.MapAttribute;
import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

/**
 * The FindBugs suppressions are there because no code in the program writes these fields. Only the
 * provider sets them.
 */
@StaticMetamodel(AssignedObject.class)
@SuppressFBWarnings(value = {"UUF_UNUSED_PUBLIC_OR_PROTECTED_FIELD","UWF_UNWRITTEN_PUBLIC_OR_PROTECTED_FIELD" })
public class AssignedObject_ extends Base_ {
  public static volatile SingularAttribute<AssignedObject, Long> assignedObjectId;
  public static volatile SingularAttribute<AssignedObject, Device> device;
  public static volatile SingularAttribute<AssignedObject, ManagedObjectType> managedObjectType;
  public static volatile SingularAttribute<AssignedObject, ManagedObject> assigned;
  // The attribute is typed as MapAttribute with a String key, matching the component-keyed map of
  // the entity.
  public static volatile MapAttribute<AssignedObject, String, ActiveAssignedObject> activeAssignedObjects;
}
