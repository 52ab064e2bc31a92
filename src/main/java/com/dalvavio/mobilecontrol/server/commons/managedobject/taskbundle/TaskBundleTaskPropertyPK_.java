/*
 * JPA static metamodel for TaskBundleTaskPropertyPK; the provider assigns these attribute fields
 * at startup so that Criteria queries can refer to propertyKey and taskBundleTaskId with type
 * checking.
 */
package com.dalvavio.mobilecontrol.server.commons.managedobject.taskbundle;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(TaskBundleTaskPropertyPK.class)
@SuppressFBWarnings({"UUF_UNUSED_PUBLIC_OR_PROTECTED_FIELD",
                    "UWF_UNWRITTEN_PUBLIC_OR_PROTECTED_FIELD"})
public class TaskBundleTaskPropertyPK_ {

    public static volatile SingularAttribute<TaskBundleTaskPropertyPK, String> propertyKey;
    public static volatile SingularAttribute<TaskBundleTaskPropertyPK, Long> taskBundleTaskId;
}
