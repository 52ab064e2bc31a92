/*
 * Maps EASState entity attributes to String columns. Because autoApply is set, JPA uses it on
 * every EASState attribute; the base class does the work using these three hooks.
 */
package com.dalvavio.mobilecontrol.server.commons.device;

import com.dalvavio.mobilecontrol.server.commons.AbstractAttributeConverter;

import javax.persistence.AttributeConverter;
import javax.persistence.Converter;

/**
 * This class handles the persistence of the EASState enum.
 */
@Converter(autoApply = true)
public class EASStateConverter extends AbstractAttributeConverter<EASState> implements AttributeConverter<EASState, String> {
    @Override
    public EASState[] getValues() {
        return EASState.values();
    }

    @Override
    public EASState getUnknown() {
        return EASState.UNKNOWN;
    }

    @Override
    public Class<EASState> getEnumClass() {
        return EASState.class;
    }
}
