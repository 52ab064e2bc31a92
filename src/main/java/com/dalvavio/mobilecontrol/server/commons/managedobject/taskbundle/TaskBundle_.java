/*
 * Static JPA metamodel of the task bundle entity. Because it extends ManagedObject_, criteria
 * queries on bundles can also use the inherited managed-object attributes.
 */
package com.dalvavio.mobilecontrol.server.commons.managedobject.taskbundle;

import com.dalvavio.mobilecontrol.server.commons.managedobject.ManagedObject_;
import com.dalvavio.mobilecontrol.server.commons.os.OsPlatform;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import javax.persistence.metamodel.ListAttribute;
import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

/**
 * Static JPA metamodel of {@link TaskBundle}.
 */
@StaticMetamodel(TaskBundle.class)
@SuppressFBWarnings({"UUF_UNUSED_PUBLIC_OR_PROTECTED_FIELD", "UWF_UNWRITTEN_PUBLIC_OR_PROTECTED_FIELD"})
public class TaskBundle_ extends ManagedObject_ {

    // Declared as a list attribute, so the bundle's tasks are exposed as an ordered collection.
    public static volatile ListAttribute<TaskBundle, TaskBundleTask> taskBundleTasks;
    public static volatile SingularAttribute<TaskBundle, Boolean> usableAsComplianceAction;
    public static volatile SingularAttribute<TaskBundle, OsPlatform> platform;
}
