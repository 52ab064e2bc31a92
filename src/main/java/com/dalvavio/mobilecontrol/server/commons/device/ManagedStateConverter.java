/*
 * Maps ManagedState attributes to String columns for every entity, since autoApply is set. The
 * base class receives all constants, the enum class and the lowercase unknown constant as its
 * fallback.
 */
package com.dalvavio.mobilecontrol.server.commons.device;

import com.dalvavio.mobilecontrol.server.commons.AbstractAttributeConverter;

import javax.persistence.AttributeConverter;
import javax.persistence.Converter;

/**
 * This class handles the persistence of the ManagedState enum.
 */
@Converter(autoApply = true)
public class ManagedStateConverter extends AbstractAttributeConverter<ManagedState> implements AttributeConverter<ManagedState, String> {
    @Override
    public ManagedState[] getValues() {
        return ManagedState.values();
    }

    @Override
    public ManagedState getUnknown() {
        return ManagedState.unknown;
    }

    @Override
    public Class<ManagedState> getEnumClass() {
        return ManagedState.class;
    }
}
