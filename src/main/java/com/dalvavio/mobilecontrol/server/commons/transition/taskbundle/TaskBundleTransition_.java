/*
 * JPA static metamodel for TaskBundleTransition. It extends Transition_, so every Transition
 * handle also applies to bundles, and it adds the current task and the ordered task list.
 */
package com.dalvavio.mobilecontrol.server.commons.transition.taskbundle;

import com.dalvavio.mobilecontrol.server.commons.transition.Transition_;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import javax.persistence.metamodel.ListAttribute;
import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(TaskBundleTransition.class)
@SuppressFBWarnings({"UUF_UNUSED_PUBLIC_OR_PROTECTED_FIELD", "UWF_UNWRITTEN_PUBLIC_OR_PROTECTED_FIELD"})
public class TaskBundleTransition_ extends Transition_ {
	public static volatile SingularAttribute<TaskBundleTransition,TaskBundleTransitionTask> currentTask;
	// A list handle, so a join on it gives the bundle's task rows.
	public static volatile ListAttribute<TaskBundleTransition,TaskBundleTransitionTask> tasks;
}
