/*
 * Static JPA metamodel of the live task property entity, the counterpart of the revision property
 * metamodel. It exposes its own composite key, the string value, and the owning task, plus
 * attributes inherited from Base_, for typed criteria queries.
 */
package com.dalvavio.mobilecontrol.server.commons.managedobject.taskbundle;

import com.dalvavio.mobilecontrol.server.commons.jpa.Base_;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

/**
 * Static JPA metamodel of {@link TaskBundleTaskProperty}.
 */
@StaticMetamodel(TaskBundleTaskProperty.class)
@SuppressFBWarnings({"UUF_UNUSED_PUBLIC_OR_PROTECTED_FIELD", "UWF_UNWRITTEN_PUBLIC_OR_PROTECTED_FIELD"})
public class TaskBundleTaskProperty_ extends Base_ {

    public static volatile SingularAttribute<TaskBundleTaskProperty, TaskBundleTaskPropertyPK> id;
    public static volatile SingularAttribute<TaskBundleTaskProperty, String> value;
    public static volatile SingularAttribute<TaskBundleTaskProperty, TaskBundleTask> taskBundleTask;
}
