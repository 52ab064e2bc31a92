/*
 * Maps SspTextTemplateType to a String column for every attribute of that type, since autoApply is
 * set. The conversion itself lives in AbstractAttributeConverter; this class only supplies the
 * enum class, all its values, and UNKNOWN as the unknown value.
 */
package com.dalvavio.mobilecontrol.server.commons.sspgroupconfig;

import com.dalvavio.mobilecontrol.server.commons.AbstractAttributeConverter;

import javax.persistence.AttributeConverter;
import javax.persistence.Converter;

@Converter(autoApply = true)
public class SspTextTemplateTypeConverter extends AbstractAttributeConverter<SspTextTemplateType> implements
        AttributeConverter<SspTextTemplateType, String> {


    @Override
    public SspTextTemplateType[] getValues() {
        return SspTextTemplateType.values();
    }

    @Override
    public SspTextTemplateType getUnknown() {
        return SspTextTemplateType.UNKNOWN;
    }

    @Override
    public Class<SspTextTemplateType> getEnumClass() {
        return SspTextTemplateType.class;
    }
}
