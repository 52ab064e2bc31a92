/*
 * JPA static metamodel for ActiveAssignedObjectPK; the persistence provider fills these static
 * fields at startup so criteria queries can name the component and assignedObjectId key parts
 * type-safely.
 */
package com.dalvavio.mobilecontrol.server.commons.assignedobject;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(ActiveAssignedObjectPK.class)
@SuppressFBWarnings({ "UUF_UNUSED_PUBLIC_OR_PROTECTED_FIELD", "UWF_UNWRITTEN_PUBLIC_OR_PROTECTED_FIELD" })
public class ActiveAssignedObjectPK_ {

	public static volatile SingularAttribute<ActiveAssignedObjectPK, String> component;
	public static volatile SingularAttribute<ActiveAssignedObjectPK, Long> assignedObjectId;
}
