/*
 * Maps the ComplianceCriteriaAction enum to a String database column. autoApply makes JPA use it
 * for every attribute of that type. The overrides give the shared base converter the enum's
 * values, its unknown constant and its class.
 */
package com.dalvavio.mobilecontrol.server.commons.compliance;

import com.dalvavio.mobilecontrol.server.commons.AbstractAttributeConverter;

import javax.persistence.AttributeConverter;
import javax.persistence.Converter;

/**
 * Handle conversion from database to enum.
 */
@Converter(autoApply = true)
public class ComplianceCriteriaActionConverter
        extends AbstractAttributeConverter<ComplianceCriteriaAction>
        implements AttributeConverter<ComplianceCriteriaAction, String> {

    @Override
    public ComplianceCriteriaAction[] getValues() {
        return ComplianceCriteriaAction.values();
    }

    @Override
    public ComplianceCriteriaAction getUnknown() {
        return ComplianceCriteriaAction.unknown;
    }

    @Override
    public Class<ComplianceCriteriaAction> getEnumClass() {
        return ComplianceCriteriaAction.class;
    }
}
