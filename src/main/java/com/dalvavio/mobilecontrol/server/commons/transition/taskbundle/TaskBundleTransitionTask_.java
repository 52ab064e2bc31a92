/*
 * JPA static metamodel for TaskBundleTransitionTask, whose handles the provider fills at startup.
 * The id handle opens up the embedded key, and the other two reach the owning bundle and the sub
 * transition.
 */
package com.dalvavio.mobilecontrol.server.commons.transition.taskbundle;

import com.dalvavio.mobilecontrol.server.commons.jpa.Base_;
import com.dalvavio.mobilecontrol.server.commons.transition.Transition;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(TaskBundleTransitionTask.class)
@SuppressFBWarnings({"UUF_UNUSED_PUBLIC_OR_PROTECTED_FIELD", "UWF_UNWRITTEN_PUBLIC_OR_PROTECTED_FIELD"})
public class TaskBundleTransitionTask_ extends Base_ {
	// The handle is typed as the embedded key, so paths can go on through
	// TaskBundleTransitionTaskPK_.
	public static volatile SingularAttribute<TaskBundleTransitionTask,TaskBundleTransitionTaskPK> id;
	public static volatile SingularAttribute<TaskBundleTransitionTask,TaskBundleTransition> taskBundleTransition;
	public static volatile SingularAttribute<TaskBundleTransitionTask,Transition> associatedTransition;
}
