/*
 * Static JPA metamodel of the live task entity. It provides typed attributes for its id, name,
 * position and transition type, its parent bundle, and its keyed property map. The managed object
 * appears as an entity reference, so criteria queries can join to it; the revision snapshot stores
 * only that object's id.
 */
package com.dalvavio.mobilecontrol.server.commons.managedobject.taskbundle;

import com.dalvavio.mobilecontrol.server.commons.jpa.Base_;
import com.dalvavio.mobilecontrol.server.commons.managedobject.ManagedObject;
import com.dalvavio.mobilecontrol.server.commons.transition.TransitionType;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import javax.persistence.metamodel.MapAttribute;
import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

/**
 * Static JPA metamodel of {@link TaskBundleTask}.
 */
@StaticMetamodel(TaskBundleTask.class)
@SuppressFBWarnings({"UUF_UNUSED_PUBLIC_OR_PROTECTED_FIELD", "UWF_UNWRITTEN_PUBLIC_OR_PROTECTED_FIELD"})
public class TaskBundleTask_ extends Base_ {

    public static volatile SingularAttribute<TaskBundleTask, Long> taskBundleTaskId;
    public static volatile SingularAttribute<TaskBundleTask, String> name;
    public static volatile SingularAttribute<TaskBundleTask, Integer> position;
    public static volatile SingularAttribute<TaskBundleTask, TransitionType> transitionType;
    public static volatile SingularAttribute<TaskBundleTask, ManagedObject> managedObject;
    public static volatile SingularAttribute<TaskBundleTask, TaskBundle> taskBundle;
    // Keyed by property key string, mirroring the property map on the revision metamodel.
    public static volatile MapAttribute<TaskBundleTask, String, TaskBundleTaskProperty> taskBundleTaskProperties;
}
