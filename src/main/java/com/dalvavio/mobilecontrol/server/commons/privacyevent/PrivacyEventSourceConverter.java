/*
 * Lets JPA store PrivacyEventSource attributes as strings, applied automatically to every such
 * attribute. It only supplies the generic base converter with the enum class, all constants, and
 * UNKNOWN through getUnknown.
 */
package com.dalvavio.mobilecontrol.server.commons.privacyevent;

import com.dalvavio.mobilecontrol.server.commons.AbstractAttributeConverter;

import javax.persistence.AttributeConverter;
import javax.persistence.Converter;

@Converter(autoApply = true)
public class PrivacyEventSourceConverter extends AbstractAttributeConverter<PrivacyEventSource> implements AttributeConverter<PrivacyEventSource, String> {

    @Override
    public PrivacyEventSource[] getValues() {

        return PrivacyEventSource.values();
    }

    @Override
    public PrivacyEventSource getUnknown() {

        return PrivacyEventSource.UNKNOWN;
    }

    @Override
    public Class<PrivacyEventSource> getEnumClass() {

        return PrivacyEventSource.class;
    }
}
