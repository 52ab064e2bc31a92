/*
 * Auto-applied JPA converter, so every AppType attribute is stored as a string without a per-field
 * annotation. The conversion itself is inherited from AbstractAttributeConverter, which this class
 * supplies with the enum class, all of its constants and the unknown constant.
 */
package com.dalvavio.mobilecontrol.server.commons.managedobject.app;

import com.dalvavio.mobilecontrol.server.commons.AbstractAttributeConverter;

import javax.persistence.AttributeConverter;
import javax.persistence.Converter;

/**
 * Converter for apps.
 *
 */
@Converter( autoApply = true )
public class AppTypeConverter extends AbstractAttributeConverter<AppType> implements AttributeConverter<AppType, String>
{
    /**
     * {@inheritDoc}
     */
    @Override
    public AppType[] getValues()
    {
        return AppType.values();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public AppType getUnknown()
    {
        return AppType.unknown;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Class<AppType> getEnumClass()
    {
        return AppType.class;
    }
}
