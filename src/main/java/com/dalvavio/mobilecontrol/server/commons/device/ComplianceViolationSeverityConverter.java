/*
 * Lets JPA store ComplianceViolationSeverity attributes as strings. The shared
 * AbstractAttributeConverter gets the enum's class, its constants and UNKNOWN as the designated
 * unknown value; autoApply makes it apply to every entity attribute of that type without per-field
 * annotation.
 */
package com.dalvavio.mobilecontrol.server.commons.device;

import com.dalvavio.mobilecontrol.server.commons.AbstractAttributeConverter;

import javax.persistence.AttributeConverter;
import javax.persistence.Converter;

/**
 * Serializer/Unserializer for database columns.
 */
@Converter(autoApply = true)
public class ComplianceViolationSeverityConverter extends AbstractAttributeConverter<ComplianceViolationSeverity> implements
	AttributeConverter<ComplianceViolationSeverity, String> {

    @Override
    public ComplianceViolationSeverity[] getValues() {
	return ComplianceViolationSeverity.values();
    }

    @Override
    public ComplianceViolationSeverity getUnknown() {
	return ComplianceViolationSeverity.UNKNOWN;
    }

    @Override
    public Class<ComplianceViolationSeverity> getEnumClass() {
	return ComplianceViolationSeverity.class;
    }

}
