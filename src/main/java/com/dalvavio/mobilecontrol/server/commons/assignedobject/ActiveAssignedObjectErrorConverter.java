/*
 * Auto-applied JPA converter that stores ActiveAssignedObjectError in a String column; it supplies
 * only the enum's values, its class and the UNKNOWN constant, and AbstractAttributeConverter does
 * the conversion itself.
 */
package com.dalvavio.mobilecontrol.server.commons.assignedobject;

import com.dalvavio.mobilecontrol.server.commons.AbstractAttributeConverter;

import javax.persistence.AttributeConverter;
import javax.persistence.Converter;

@Converter(autoApply = true)
public class ActiveAssignedObjectErrorConverter extends AbstractAttributeConverter<ActiveAssignedObjectError> implements AttributeConverter<ActiveAssignedObjectError, String> {

	@Override
	public ActiveAssignedObjectError[] getValues() {
		return ActiveAssignedObjectError.values();
	}

	@Override
	public ActiveAssignedObjectError getUnknown() {
		return ActiveAssignedObjectError.UNKNOWN;
	}

	@Override
	public Class<ActiveAssignedObjectError> getEnumClass() {
		return ActiveAssignedObjectError.class;
	}

}
