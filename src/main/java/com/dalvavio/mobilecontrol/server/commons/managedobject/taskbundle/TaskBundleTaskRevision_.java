/*
 * Static JPA metamodel of the task revision entity. It gives typed handles to the snapshot's
 * scalar fields, its parent bundle revision, and its property map for criteria queries. Unlike the
 * live task metamodel, managedObjectId is a plain Long rather than an entity reference, so queries
 * can compare the id but cannot join to the managed object.
 */
package com.dalvavio.mobilecontrol.server.commons.managedobject.taskbundle;

import com.dalvavio.mobilecontrol.server.commons.jpa.Base_;
import com.dalvavio.mobilecontrol.server.commons.transition.TransitionType;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import javax.persistence.metamodel.MapAttribute;
import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

/**
 * Static JPA metamodel of {@link TaskBundleTaskRevision}.
 */
@StaticMetamodel(TaskBundleTaskRevision.class)
@SuppressFBWarnings({
    "UUF_UNUSED_PUBLIC_OR_PROTECTED_FIELD",
    "UWF_UNWRITTEN_PUBLIC_OR_PROTECTED_FIELD"
})
public class TaskBundleTaskRevision_ extends Base_ {

    public static volatile SingularAttribute<TaskBundleTaskRevision, Long> taskBundleTaskRevisionId;
    public static volatile SingularAttribute<TaskBundleTaskRevision, String> name;
    public static volatile SingularAttribute<TaskBundleTaskRevision, Integer> position;
    public static volatile SingularAttribute<TaskBundleTaskRevision, TransitionType> transitionType;
    public static volatile SingularAttribute<TaskBundleTaskRevision, Long> managedObjectId;
    public static volatile SingularAttribute<TaskBundleTaskRevision, TaskBundleRevision> taskBundleRevision;
    // A map attribute keyed by the property key string, so criteria queries can join on it and
    // filter by key or by property value.
    public static volatile MapAttribute<TaskBundleTaskRevision, String, TaskBundleTaskPropertyRevision> taskBundleTaskProperties;
}
