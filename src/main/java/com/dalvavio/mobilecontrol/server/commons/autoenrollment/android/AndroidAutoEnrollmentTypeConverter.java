/*
 * Auto-applied JPA converter between AndroidAutoEnrollmentType and its String column form, used
 * for the settings type column. It only hands AbstractAttributeConverter the full constant list,
 * the UNKNOWN constant and the enum class; the mapping itself is done in that base class. A new
 * enum constant is picked up through values() with no change here.
 */
package com.dalvavio.mobilecontrol.server.commons.autoenrollment.android;

import com.dalvavio.mobilecontrol.server.commons.AbstractAttributeConverter;

import javax.persistence.AttributeConverter;
import javax.persistence.Converter;

@Converter(
        autoApply = true
)
public class AndroidAutoEnrollmentTypeConverter extends AbstractAttributeConverter<AndroidAutoEnrollmentType> implements AttributeConverter<AndroidAutoEnrollmentType, String>
{

    @Override
    public AndroidAutoEnrollmentType[] getValues()
    {
        return AndroidAutoEnrollmentType.values();
    }

    @Override
    public AndroidAutoEnrollmentType getUnknown()
    {
        return AndroidAutoEnrollmentType.UNKNOWN;
    }

    @Override
    public Class<AndroidAutoEnrollmentType> getEnumClass()
    {
        return AndroidAutoEnrollmentType.class;
    }

}
