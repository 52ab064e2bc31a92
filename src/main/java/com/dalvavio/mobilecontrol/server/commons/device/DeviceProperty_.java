package com.dalvavio.mobilecontrol.server.commons.device;

import com.dalvavio.mobilecontrol.server.commons.jpa.Base_;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

/**
 * this class is the entity meta model of {@link DeviceProperty}<br>
 * it is used in queries to reference the fields by typesafe name
 *
 * @see DeviceProperty
 */
@StaticMetamodel(DeviceProperty.class)
@SuppressFBWarnings(value = {
        "UUF_UNUSED_PUBLIC_OR_PROTECTED_FIELD", "UWF_UNWRITTEN_PUBLIC_OR_PROTECTED_FIELD"})
public class DeviceProperty_ extends Base_ {

    // Filled in by the JPA provider at startup, and null before that; names must match the
    // DeviceProperty fields.
    public static volatile SingularAttribute<DeviceProperty, DevicePropertyPK> id;
    public static volatile SingularAttribute<DeviceProperty, String> value;
    public static volatile SingularAttribute<DeviceProperty, Device> device;
    public static volatile SingularAttribute<DeviceProperty, DevicePropertyType> type;

}
