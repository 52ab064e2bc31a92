/*
 * JPA static metamodel for AndroidAutoEnrollmentSettings: the persistence provider fills each
 * static attribute at startup, and Criteria queries use them to refer to entity fields in a
 * type-checked way. Each field's name and types must match the entity field it stands for. The
 * fields are never assigned in code, which is what the two suppressed warnings refer to.
 */
package com.dalvavio.mobilecontrol.server.commons.autoenrollment.android;

import com.dalvavio.mobilecontrol.server.commons.customer.Customer;
import com.dalvavio.mobilecontrol.server.commons.devicegroup.DeviceGroup;
import com.dalvavio.mobilecontrol.server.commons.managedobject.taskbundle.TaskBundle;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.util.UUID;

import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

@StaticMetamodel( AndroidAutoEnrollmentSettings.class )
@SuppressFBWarnings({"UUF_UNUSED_PUBLIC_OR_PROTECTED_FIELD", "UWF_UNWRITTEN_PUBLIC_OR_PROTECTED_FIELD"})
public class AndroidAutoEnrollmentSettings_
{
    public static volatile SingularAttribute<AndroidAutoEnrollmentSettings, UUID> identifier;
    public static volatile SingularAttribute<AndroidAutoEnrollmentSettings, Boolean> requireUserAuthentication;
    public static volatile SingularAttribute<AndroidAutoEnrollmentSettings, String> payload;
    public static volatile SingularAttribute<AndroidAutoEnrollmentSettings, DeviceGroup> deviceGroup;
    public static volatile SingularAttribute<AndroidAutoEnrollmentSettings, Customer> customer;
    public static volatile SingularAttribute<AndroidAutoEnrollmentSettings, AndroidAutoEnrollmentType> type;
    // The two bundle attributes share the TaskBundle type, so a Criteria query tells them apart
    // only by which attribute it uses.
    public static volatile SingularAttribute<AndroidAutoEnrollmentSettings, TaskBundle> taskBundleForAfw;
    public static volatile SingularAttribute<AndroidAutoEnrollmentSettings, TaskBundle> taskBundleNonAfw;
}
