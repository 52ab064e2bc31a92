/*
 * JPA attribute converter between ComplianceCriteriaType and String columns. It supplies
 * AbstractAttributeConverter with the constants to choose from, the fallback constant and the enum
 * class, and the base class performs the conversion itself.
 */
package com.dalvavio.mobilecontrol.server.commons.compliance;

import com.dalvavio.mobilecontrol.server.commons.AbstractAttributeConverter;

import javax.persistence.AttributeConverter;
import javax.persistence.Converter;

@Converter(autoApply = true)
public class ComplianceCriteriaTypeConverter extends AbstractAttributeConverter<ComplianceCriteriaType> implements AttributeConverter<ComplianceCriteriaType, String> {

    @Override
    public ComplianceCriteriaType[] getValues() {
    	return ComplianceCriteriaType.values();
    }

    /**
     * unknown is the fallback constant handed to the base class.
     */
    @Override
    public ComplianceCriteriaType getUnknown() {
    	return ComplianceCriteriaType.unknown;
    }

	@Override
	public Class<ComplianceCriteriaType> getEnumClass() {
		return ComplianceCriteriaType.class;
	}
}
