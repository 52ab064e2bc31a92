/*
 * Annotation kept at runtime, so reflection can read it from fields. It tags a field with the
 * DeviceSortFieldMappingType it corresponds to.
 */
package com.dalvavio.mobilecontrol.server.commons.device;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface DeviceSortFieldMapping {

    /**
     * @return Sort field
     */
    DeviceSortFieldMappingType value();

}
