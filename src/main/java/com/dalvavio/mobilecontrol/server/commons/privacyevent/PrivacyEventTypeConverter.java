/*
 * Maps PrivacyEventType attributes to strings and back, and is auto-applied to every attribute of
 * that type. It gives the shared base converter the enum class, all constants, and UNKNOWN through
 * getUnknown.
 */
package com.dalvavio.mobilecontrol.server.commons.privacyevent;

import com.dalvavio.mobilecontrol.server.commons.AbstractAttributeConverter;

import javax.persistence.AttributeConverter;
import javax.persistence.Converter;

@Converter(autoApply = true)
public class PrivacyEventTypeConverter extends AbstractAttributeConverter<PrivacyEventType> implements AttributeConverter<PrivacyEventType, String> {

    @Override
    public  PrivacyEventType[] getValues() {
        return PrivacyEventType.values();
    }

    @Override
    public PrivacyEventType getUnknown() {
        return PrivacyEventType.UNKNOWN;
    }

    @Override
    public Class<PrivacyEventType> getEnumClass() {

        return PrivacyEventType.class;
    }
}
