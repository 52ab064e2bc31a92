/*
 * JPA attribute converter between DeviceOwner and String. Because autoApply is set, the provider
 * uses it for every DeviceOwner attribute without per-field annotations. The shared base class
 * does the conversion, using the values, unknown fallback and enum class supplied here.
 */
package com.dalvavio.mobilecontrol.server.commons.device;

import com.dalvavio.mobilecontrol.server.commons.AbstractAttributeConverter;

import javax.persistence.AttributeConverter;
import javax.persistence.Converter;

@Converter(autoApply = true)
public class DeviceOwnerConverter extends AbstractAttributeConverter<DeviceOwner> implements AttributeConverter<DeviceOwner,String> {

    @Override
    public DeviceOwner[] getValues() {
        return DeviceOwner.values();
    }

    @Override
    public DeviceOwner getUnknown() {
        return DeviceOwner.unknown;
    }

    @Override
    public Class<DeviceOwner> getEnumClass() {
        return DeviceOwner.class;
    }
}
