/*
 * JPA static metamodel for DeviceModel, giving typed attribute handles for criteria queries
 * instead of string field names. The persistence provider fills these static fields at startup, so
 * they are null before that. They are volatile because the provider writes them while other
 * threads read them.
 */
package com.dalvavio.mobilecontrol.server.commons.devicemodel;

import com.dalvavio.mobilecontrol.server.commons.jpa.Base_;
import com.dalvavio.mobilecontrol.server.commons.os.OsPlatform;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(DeviceModel.class)
@SuppressFBWarnings({"UUF_UNUSED_PUBLIC_OR_PROTECTED_FIELD", "UWF_UNWRITTEN_PUBLIC_OR_PROTECTED_FIELD"})
public class DeviceModel_ extends Base_ {

    public static volatile SingularAttribute<DeviceModel, Long> deviceModelId;
    public static volatile SingularAttribute<DeviceModel, OsPlatform> platform;
    public static volatile SingularAttribute<DeviceModel, String> manufacturer;
    public static volatile SingularAttribute<DeviceModel, String> model;
    public static volatile SingularAttribute<DeviceModel, String> displayName;
    public static volatile SingularAttribute<DeviceModel, String> manufacturerName;

}
