/*
 * JPA converter applied automatically to every entity attribute of type
 * CentralImportProgressState, storing it as a String; it only supplies the enum class, its
 * constants and UNKNOWN to AbstractAttributeConverter, from which the conversion methods come.
 */
package com.dalvavio.mobilecontrol.server.commons.centralexport;

import com.dalvavio.mobilecontrol.server.commons.AbstractAttributeConverter;

import javax.persistence.AttributeConverter;
import javax.persistence.Converter;

@Converter( autoApply = true )
public class CentralImportProgressStateConverter extends AbstractAttributeConverter<CentralImportProgressState> implements AttributeConverter<CentralImportProgressState, String> {

    @Override
    public CentralImportProgressState[] getValues() {
        return CentralImportProgressState.values();
    }

    @Override
    public CentralImportProgressState getUnknown() {
        return CentralImportProgressState.UNKNOWN;
    }

    @Override
    public Class<CentralImportProgressState> getEnumClass() {
        return CentralImportProgressState.class;
    }

}
