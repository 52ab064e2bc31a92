/*
 * JPA static metamodel for ActiveAssignedObject; extending Base_ also exposes the inherited Base
 * attributes. The provider fills these fields at startup, and criteria queries can chain them, for
 * example ActiveAssignedObject_.id followed by ActiveAssignedObjectPK_.component, to reach into
 * the composite key.
 */
package com.dalvavio.mobilecontrol.server.commons.assignedobject;

import com.dalvavio.mobilecontrol.server.commons.jpa.Base_;
import com.dalvavio.mobilecontrol.server.commons.managedobject.revision.ManagedObjectRevision;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(ActiveAssignedObject.class)
@SuppressFBWarnings({ "UUF_UNUSED_PUBLIC_OR_PROTECTED_FIELD", "UWF_UNWRITTEN_PUBLIC_OR_PROTECTED_FIELD" })
public class ActiveAssignedObject_ extends Base_ {
	public static volatile SingularAttribute<ActiveAssignedObject, ActiveAssignedObjectPK> id;
	public static volatile SingularAttribute<ActiveAssignedObject, AssignedObject> assignedObject;
	public static volatile SingularAttribute<ActiveAssignedObject, ManagedObjectRevision> active;
	public static volatile SingularAttribute<ActiveAssignedObject, ActiveAssignedObjectError> error;
	public static volatile SingularAttribute<ActiveAssignedObject, Boolean> forceUpdate;

}
