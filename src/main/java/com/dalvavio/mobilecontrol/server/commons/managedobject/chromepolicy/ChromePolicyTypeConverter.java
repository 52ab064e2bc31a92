/*
 * JPA converter, applied automatically to every ChromePolicyType attribute, that stores the enum
 * as a String column. It gives the base converter the enum class, all constants and UNKNOWN as the
 * designated unknown constant.
 */
package com.dalvavio.mobilecontrol.server.commons.managedobject.chromepolicy;

import com.dalvavio.mobilecontrol.server.commons.AbstractAttributeConverter;

import javax.persistence.AttributeConverter;
import javax.persistence.Converter;

@Converter( autoApply = true )
public class ChromePolicyTypeConverter extends AbstractAttributeConverter< ChromePolicyType > implements AttributeConverter< ChromePolicyType, String > {

    @Override
    public ChromePolicyType[] getValues() {
        return ChromePolicyType.values();
    }

    @Override
    public ChromePolicyType getUnknown() {
        return ChromePolicyType.UNKNOWN;
    }

    @Override
    public Class< ChromePolicyType > getEnumClass() {
        return ChromePolicyType.class;
    }
}
