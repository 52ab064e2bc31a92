/*
 * Maps NACState attributes to String columns for all entities, since autoApply is set. The base
 * class gets every constant, the enum class, and UNKNOWN as the fallback, matching NACState's
 * documented default.
 */
package com.dalvavio.mobilecontrol.server.commons.device;

import com.dalvavio.mobilecontrol.server.commons.AbstractAttributeConverter;

import javax.persistence.AttributeConverter;
import javax.persistence.Converter;

/**
 * This class handles the persistence of the NACState enum.
 */
@Converter(autoApply = true)
public class NACStateConverter extends AbstractAttributeConverter<NACState> implements AttributeConverter<NACState, String> {
    @Override
    public NACState[] getValues() {
        return NACState.values();
    }

    @Override
    public NACState getUnknown() {
        return NACState.UNKNOWN;
    }

    @Override
    public Class<NACState> getEnumClass() {
        return NACState.class;
    }
}
