/*
 * JPA converter applied automatically to every WebFilteringType entity attribute. It gives the
 * base converter the enum's constants, UNKNOWN as its fallback value, and the enum class.
 */
package com.dalvavio.mobilecontrol.server.commons.sophoscontainer.smsec;

import com.dalvavio.mobilecontrol.server.commons.AbstractAttributeConverter;

import javax.persistence.AttributeConverter;
import javax.persistence.Converter;

@Converter(autoApply = true)
public class WebFilteringTypeConverter extends AbstractAttributeConverter<WebFilteringType> implements AttributeConverter<WebFilteringType, String> {
    @Override
    public WebFilteringType[] getValues() {
        return WebFilteringType.values();
    }

    @Override
    public WebFilteringType getUnknown() {
        return WebFilteringType.UNKNOWN;
    }

    @Override
    public Class<WebFilteringType> getEnumClass() {
        return WebFilteringType.class;
    }
}
