/*
 * Converts TransitionCreator values to and from String database columns for JPA, applied
 * automatically to every attribute of that type; the three overrides hand the enum's constants,
 * fallback and class to the abstract base.
 */
package com.dalvavio.mobilecontrol.server.commons.transition;

import com.dalvavio.mobilecontrol.server.commons.AbstractAttributeConverter;

import javax.persistence.AttributeConverter;
import javax.persistence.Converter;

/**
 * Converter to store {@link TransitionCreator} in a database.
 *
 */
@Converter(autoApply = true)
public class TransitionCreatorConverter extends AbstractAttributeConverter<TransitionCreator>
        implements AttributeConverter<TransitionCreator, String> {

    @Override
    public TransitionCreator[] getValues() {
        // values() returns a new array on each call, in declaration order.
        return TransitionCreator.values();
    }

    @Override
    public TransitionCreator getUnknown() {
        // The constant the enum documents as the fallback for an unknown creator.
        return TransitionCreator.unknown;
    }

    @Override
    public Class<TransitionCreator> getEnumClass() {
        return TransitionCreator.class;
    }
}
