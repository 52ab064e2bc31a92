/*
 * Converts AndroidProfileType attributes to and from a String column, and autoApply makes JPA use
 * it for every such attribute. The three overrides give AbstractAttributeConverter the constants,
 * the UNKNOWN constant and the enum class, and that base class works the mapping out from them.
 */
package com.dalvavio.mobilecontrol.server.commons.managedobject.androidprofile;

import com.dalvavio.mobilecontrol.server.commons.AbstractAttributeConverter;

import javax.persistence.AttributeConverter;
import javax.persistence.Converter;

@Converter(autoApply = true)
public class AndroidProfileTypeConverter extends AbstractAttributeConverter<AndroidProfileType> implements AttributeConverter<AndroidProfileType, String> {

	public AndroidProfileTypeConverter() {
		super();
	}

	@Override
	public AndroidProfileType[] getValues() {
		return AndroidProfileType.values();
	}

	@Override
	public AndroidProfileType getUnknown() {
		return AndroidProfileType.UNKNOWN;
	}

	@Override
	public Class<AndroidProfileType> getEnumClass() {
		return AndroidProfileType.class;
	}
}
