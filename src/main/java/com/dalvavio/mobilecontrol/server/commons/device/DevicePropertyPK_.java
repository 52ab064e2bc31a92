package com.dalvavio.mobilecontrol.server.commons.device;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

/**
 * this class is the meta model of {@link DevicePropertyPK}<br>
 * it is used in queries to reference the fields by typesafe name
 *
 * @see DevicePropertyPK
 */
@StaticMetamodel(DevicePropertyPK.class)
@SuppressFBWarnings(value = {
        "UUF_UNUSED_PUBLIC_OR_PROTECTED_FIELD", "UWF_UNWRITTEN_PUBLIC_OR_PROTECTED_FIELD"})
public class DevicePropertyPK_ {
    // Filled in by the JPA provider at startup; null until then, so use these only once
    // persistence is up.
    public static volatile SingularAttribute<DevicePropertyPK, String> propertyKey;
    public static volatile SingularAttribute<DevicePropertyPK, Long> deviceId;

}
