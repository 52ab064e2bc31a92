/*
 * Static JPA metamodel of the composite property revision key. It gives typed handles to its two
 * attributes for criteria queries. The persistence provider fills these static fields when the
 * persistence unit starts, so they are null before then.
 */
package com.dalvavio.mobilecontrol.server.commons.managedobject.taskbundle;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(TaskBundleTaskPropertyRevisionPK.class)
@SuppressFBWarnings({
    "UUF_UNUSED_PUBLIC_OR_PROTECTED_FIELD",
    "UWF_UNWRITTEN_PUBLIC_OR_PROTECTED_FIELD"
})
public class TaskBundleTaskPropertyRevisionPK_ {
                    
    public static volatile SingularAttribute<TaskBundleTaskPropertyRevisionPK, String> propertyKey;
    public static volatile SingularAttribute<TaskBundleTaskPropertyRevisionPK, Long> taskBundleTaskRevisionId;
}
