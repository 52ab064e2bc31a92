/*
 * Static JPA metamodel of the task property revision entity. It exposes the embedded composite key
 * as id, the string value, and the link back to its task revision. Attributes declared on Base_
 * are inherited, so criteria queries can reach them through this class as well.
 */
package com.dalvavio.mobilecontrol.server.commons.managedobject.taskbundle;

import com.dalvavio.mobilecontrol.server.commons.jpa.Base_;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

/**
 * Static JPA metamodel of {@link TaskBundleTaskPropertyRevision}.
 */
@StaticMetamodel(TaskBundleTaskPropertyRevision.class)
@SuppressFBWarnings({
    "UUF_UNUSED_PUBLIC_OR_PROTECTED_FIELD",
    "UWF_UNWRITTEN_PUBLIC_OR_PROTECTED_FIELD"
})
public class TaskBundleTaskPropertyRevision_ extends Base_ {

    // Typed by the composite key class, so criteria paths to the property key or revision id go
    // through this attribute.
    public static volatile SingularAttribute<TaskBundleTaskPropertyRevision, TaskBundleTaskPropertyRevisionPK> id;
    public static volatile SingularAttribute<TaskBundleTaskPropertyRevision, String> value;
    public static volatile SingularAttribute<TaskBundleTaskPropertyRevision, TaskBundleTaskRevision> taskBundleTaskRevision;
}
