/*
 * Auto-applied JPA converter that maps every OsPlatform attribute, such as Os.platform, to and
 * from a string column, supplying the shared base class with the enum values, its class and
 * unknown as fallback.
 */
package com.dalvavio.mobilecontrol.server.commons.os;

import com.dalvavio.mobilecontrol.server.commons.AbstractAttributeConverter;

import javax.persistence.AttributeConverter;
import javax.persistence.Converter;

@Converter(autoApply = true)
public class OsPlatformConverter extends AbstractAttributeConverter<OsPlatform> implements AttributeConverter<OsPlatform, String> {

    @Override
    public OsPlatform[] getValues() {
        return OsPlatform.values();
    }

    @Override
    public OsPlatform getUnknown() {
        return OsPlatform.unknown;
    }

    @Override
    public Class<OsPlatform> getEnumClass() {
        return OsPlatform.class;
    }
}
