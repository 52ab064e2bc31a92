/*
 * Maps ManagementType attributes to String columns for all entities, since autoApply is set. The
 * base class gets every constant and the enum class, with UNKNOWN as the fallback, which is kept
 * separate from NOT_MANAGED.
 */
package com.dalvavio.mobilecontrol.server.commons.device;

import com.dalvavio.mobilecontrol.server.commons.AbstractAttributeConverter;

import javax.persistence.AttributeConverter;
import javax.persistence.Converter;

/**
 * This class handles the persistence of the ManagementType enum.
 */
@Converter(autoApply = true)
public class ManagementTypeConverter extends AbstractAttributeConverter<ManagementType> implements AttributeConverter<ManagementType, String> {
    @Override
    public ManagementType[] getValues() {
        return ManagementType.values();
    }

    @Override
    public ManagementType getUnknown() {
        return ManagementType.UNKNOWN;
    }

    @Override
    public Class<ManagementType> getEnumClass() {
        return ManagementType.class;
    }
}
