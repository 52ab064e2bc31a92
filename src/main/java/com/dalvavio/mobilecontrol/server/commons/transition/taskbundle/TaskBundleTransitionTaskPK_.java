/*
 * JPA static metamodel for the composite task key. The provider fills these handles so that
 * Criteria queries can reach the key's position and bundle id by type.
 */
package com.dalvavio.mobilecontrol.server.commons.transition.taskbundle;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(TaskBundleTransitionTaskPK.class)
@SuppressFBWarnings({"UUF_UNUSED_PUBLIC_OR_PROTECTED_FIELD", "UWF_UNWRITTEN_PUBLIC_OR_PROTECTED_FIELD"})
public class TaskBundleTransitionTaskPK_ {
	public static volatile SingularAttribute<TaskBundleTransitionTaskPK,Integer> position;
	public static volatile SingularAttribute<TaskBundleTransitionTaskPK,Long> taskBundleTransitionId;
}
