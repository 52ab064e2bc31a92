/*
 * Registered with autoApply, so JPA converts every IosProfileType attribute through the shared
 * base converter. That converter gets the enum's constants, its class and the unknown constant
 * from the three methods here.
 */
package com.dalvavio.mobilecontrol.server.commons.managedobject.iosprofile;

import com.dalvavio.mobilecontrol.server.commons.AbstractAttributeConverter;

import javax.persistence.AttributeConverter;
import javax.persistence.Converter;

@Converter(autoApply = true)
public class IosProfileTypeConverter extends AbstractAttributeConverter<IosProfileType>
        implements AttributeConverter<IosProfileType, String> {
    
    @Override
    public IosProfileType[] getValues() {
        return IosProfileType.values();
    }
    
    @Override
    public IosProfileType getUnknown() {
        return IosProfileType.unknown;
}
    
    @Override
    public Class<IosProfileType> getEnumClass() {
        return IosProfileType.class;
    }
}
