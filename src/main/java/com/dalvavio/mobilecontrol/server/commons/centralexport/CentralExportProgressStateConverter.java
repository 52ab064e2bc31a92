/*
 * JPA converter, applied automatically to every CentralExportProgressState attribute, that stores
 * the enum as a String. The mapping itself is done in AbstractAttributeConverter; this class only
 * gives it the enum's values, its class and a fallback constant.
 */
package com.dalvavio.mobilecontrol.server.commons.centralexport;

import com.dalvavio.mobilecontrol.server.commons.AbstractAttributeConverter;

import javax.persistence.AttributeConverter;
import javax.persistence.Converter;

@Converter(autoApply = true)
public class CentralExportProgressStateConverter extends AbstractAttributeConverter<CentralExportProgressState>
        implements AttributeConverter<CentralExportProgressState, String> {

    @Override
    public CentralExportProgressState[] getValues() {
        return CentralExportProgressState.values();
    }

    @Override
    public CentralExportProgressState getUnknown() {
        // Hands the base converter UNKNOWN, the constant the enum keeps for a status it does not
        // recognize.
        return CentralExportProgressState.UNKNOWN;
    }

    @Override
    public Class<CentralExportProgressState> getEnumClass() {
        return CentralExportProgressState.class;
    }
}
