/*
 * Lets JPA store TransitionType attributes as strings and read them back. Because of autoApply, it
 * is applied automatically to every TransitionType attribute. The three overrides supply the base
 * converter with the enum constants, the class, and the constant to use as the fallback.
 */
package com.dalvavio.mobilecontrol.server.commons.transition;

import com.dalvavio.mobilecontrol.server.commons.AbstractAttributeConverter;

import javax.persistence.AttributeConverter;
import javax.persistence.Converter;

@Converter(autoApply = true)
public class TransitionTypeConverter extends AbstractAttributeConverter<TransitionType> implements AttributeConverter <TransitionType, String> {
	
	@Override
	public TransitionType[] getValues() {
		return TransitionType.values();
	}

	/**
	 * The unknown constant is the fallback value the base class can return when a stored value
	 * does not match any of the constants.
	 */
	@Override
	public TransitionType getUnknown() {
		return TransitionType.unknown;
	}

	@Override
	public Class<TransitionType> getEnumClass() {
		return TransitionType.class;
	}
}
