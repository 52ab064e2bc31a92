/*
 * Auto-applied to every SystemMessageSeverity attribute, mapping it to a String column. The class
 * only supplies the enum's values, its class object and its unknown constant. The conversion to
 * and from column text is inherited from AbstractAttributeConverter, which works from these three.
 */
package com.dalvavio.mobilecontrol.server.commons.systemmessage;

import com.dalvavio.mobilecontrol.server.commons.AbstractAttributeConverter;

import javax.persistence.AttributeConverter;
import javax.persistence.Converter;

@Converter(autoApply = true)
public class SystemMessageSeverityConverter extends AbstractAttributeConverter<SystemMessageSeverity> implements AttributeConverter<SystemMessageSeverity, String> {

    @Override
    public SystemMessageSeverity[] getValues() {
        return SystemMessageSeverity.values();
    }

    @Override
    public SystemMessageSeverity getUnknown() {
        return SystemMessageSeverity.unknown;
    }

    @Override
    public Class<SystemMessageSeverity> getEnumClass() {
        return SystemMessageSeverity.class;
    }
}
