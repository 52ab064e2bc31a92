/*
 * JPA static metamodel for TaskBundleRevision. The provider fills these static fields at startup,
 * so Criteria queries get typed references to the task revision set, the compliance flag and the
 * platform.
 */
package com.dalvavio.mobilecontrol.server.commons.managedobject.taskbundle;

import com.dalvavio.mobilecontrol.server.commons.managedobject.revision.ManagedObjectRevision_;
import com.dalvavio.mobilecontrol.server.commons.os.OsPlatform;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import javax.persistence.metamodel.SetAttribute;
import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

/**
 * The provider assigns these fields by reflection and no code writes them. That is why these
 * FindBugs warnings are suppressed.
 */
@SuppressFBWarnings(value = {"UUF_UNUSED_PUBLIC_OR_PROTECTED_FIELD", "UWF_UNWRITTEN_PUBLIC_OR_PROTECTED_FIELD"})
@StaticMetamodel(TaskBundleRevision.class)
public class TaskBundleRevision_ extends ManagedObjectRevision_ {

	public static volatile SetAttribute<TaskBundleRevision, TaskBundleTaskRevision> taskBundleTaskRevisions;
    public static volatile SingularAttribute<TaskBundleRevision, Boolean> usableAsComplianceAction;
    public static volatile SingularAttribute<TaskBundleRevision, OsPlatform> platform;
}
