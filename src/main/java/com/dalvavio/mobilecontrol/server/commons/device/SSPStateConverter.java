/*
 * Maps SSPState attributes to String columns for all entities, since autoApply is set. The base
 * class gets every constant, the enum class and UNKNOWN as the fallback.
 */
package com.dalvavio.mobilecontrol.server.commons.device;

import com.dalvavio.mobilecontrol.server.commons.AbstractAttributeConverter;

import javax.persistence.AttributeConverter;
import javax.persistence.Converter;

/**
 * This class handles the persistence of the SSPState enum.
 */
@Converter(autoApply = true)
public class SSPStateConverter extends AbstractAttributeConverter<SSPState> implements AttributeConverter<SSPState, String> {
    @Override
    public SSPState[] getValues() {
        return SSPState.values();
    }

    @Override
    public SSPState getUnknown() {
        return SSPState.UNKNOWN;
    }

    @Override
    public Class<SSPState> getEnumClass() {
        return SSPState.class;
    }
}
