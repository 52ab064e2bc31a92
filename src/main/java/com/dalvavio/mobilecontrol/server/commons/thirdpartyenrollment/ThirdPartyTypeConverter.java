/*
 * Converts ThirdPartyType attributes to and from database strings by handing the shared base
 * converter the enum's class, its values and UNKNOWN as the fallback; autoApply makes JPA use it
 * for every ThirdPartyType attribute.
 */
package com.dalvavio.mobilecontrol.server.commons.thirdpartyenrollment;

import com.dalvavio.mobilecontrol.server.commons.AbstractAttributeConverter;

import javax.persistence.AttributeConverter;
import javax.persistence.Converter;

/**
 * JPA Converter for {@link ThirdPartyType} values to/from database values
 *
 */
@Converter(autoApply = true)
public class ThirdPartyTypeConverter extends AbstractAttributeConverter<ThirdPartyType> implements AttributeConverter<ThirdPartyType, String>
{

    @Override
    public ThirdPartyType[] getValues()
    {
        return ThirdPartyType.values();
    }

    @Override
    public ThirdPartyType getUnknown()
    {
        return ThirdPartyType.UNKNOWN;
    }

    @Override
    public Class<ThirdPartyType> getEnumClass()
    {
        return ThirdPartyType.class;
    }

}
