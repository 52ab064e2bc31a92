/*
 * A JPA converter that, through autoApply, is applied to every entity attribute of type
 * ManagedObjectType. The stored-string mapping lives in AbstractAttributeConverter; this class
 * only supplies the enum's constants, its class and ManagedObjectType.unknown as the unknown
 * value.
 */
package com.dalvavio.mobilecontrol.server.commons.managedobject;

import com.dalvavio.mobilecontrol.server.commons.AbstractAttributeConverter;

import javax.persistence.AttributeConverter;
import javax.persistence.Converter;

/**
 * Converts the enumeration <code>ManagedObjectType</code> into a String value.
 */
@Converter(autoApply=true)
public class ManagedObjectTypeConverter extends AbstractAttributeConverter<ManagedObjectType> implements AttributeConverter<ManagedObjectType, String> {

    @Override
    public ManagedObjectType[] getValues() {
        return ManagedObjectType.values();
    }

    @Override
    public ManagedObjectType getUnknown() {
        return ManagedObjectType.unknown;
    }

    @Override
    public Class<ManagedObjectType> getEnumClass() {
        return ManagedObjectType.class;
    }
}
