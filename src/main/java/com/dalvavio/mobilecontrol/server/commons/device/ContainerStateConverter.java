/*
 * Lets JPA persist every ContainerState entity attribute as a string through autoApply. The shared
 * AbstractAttributeConverter does the conversion, using the enum class, the constants and the
 * UNKNOWN value supplied by the three overrides.
 */
package com.dalvavio.mobilecontrol.server.commons.device;

import com.dalvavio.mobilecontrol.server.commons.AbstractAttributeConverter;

import javax.persistence.AttributeConverter;
import javax.persistence.Converter;

/**
 * Serializer/Unserializer for database columns.
 */
@Converter(autoApply = true)
public class ContainerStateConverter extends AbstractAttributeConverter<ContainerState> implements
    AttributeConverter<ContainerState, String> {

    @Override
    public ContainerState[] getValues() {
	return ContainerState.values();
    }

    @Override
    public ContainerState getUnknown() {
	return ContainerState.UNKNOWN;
    }

    @Override
    public Class<ContainerState> getEnumClass() {
	return ContainerState.class;
    }

}
