/*
 * JPA attribute converter between DevicePropertyType and String. Because autoApply is set, it
 * covers every DevicePropertyType attribute, including DeviceProperty.type. The shared base class
 * converts using the values, unknown fallback and enum class supplied here.
 */
package com.dalvavio.mobilecontrol.server.commons.device;

import com.dalvavio.mobilecontrol.server.commons.AbstractAttributeConverter;

import javax.persistence.AttributeConverter;
import javax.persistence.Converter;

@Converter(autoApply = true)
public class DevicePropertyTypeConverter extends AbstractAttributeConverter<DevicePropertyType> implements AttributeConverter<DevicePropertyType, String> {

    @Override
    public DevicePropertyType[] getValues() {
        return DevicePropertyType.values();
    }

    @Override
    public DevicePropertyType getUnknown() {
        // The unknown constant is the fallback value handed to the base converter.
        return DevicePropertyType.unknown;
    }

    @Override
    public Class<DevicePropertyType> getEnumClass() {
        return DevicePropertyType.class;
    }
}
