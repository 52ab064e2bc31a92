/*
 * JPA static metamodel for DeletedDevice. The persistence provider fills these static attribute
 * references, and criteria queries use them to name DeletedDevice attributes with checked types
 * instead of strings; attributes shared through Base_ are inherited.
 */
package com.dalvavio.mobilecontrol.server.commons.device;

import com.dalvavio.mobilecontrol.server.commons.jpa.Base_;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

/**
 * MetaModel for {@link DeletedDevice}.
 *
 */
@StaticMetamodel(DeletedDevice.class)
@SuppressFBWarnings({"UUF_UNUSED_PUBLIC_OR_PROTECTED_FIELD", "UWF_UNWRITTEN_PUBLIC_OR_PROTECTED_FIELD"})
public class DeletedDevice_ extends Base_
{
    // These fields stay null until the provider initialises the metamodel, so code that runs
    // before that cannot use them.
    public static volatile SingularAttribute<DeletedDevice, Long> deletedDeviceId;
    public static volatile SingularAttribute<DeletedDevice, Long> deviceId;
    public static volatile SingularAttribute<DeletedDevice, Long> customerId;
    public static volatile SingularAttribute<DeletedDevice, String> name;
    public static volatile SingularAttribute<DeletedDevice, String> description;
    public static volatile SingularAttribute<DeletedDevice, String> phoneNumber;

    public static volatile SingularAttribute<DeletedDevice, String> osName;
    public static volatile SingularAttribute<DeletedDevice, String> serialNumber;
}
