/*
 * Stores CentralExportDeviceState as a String column. autoApply makes JPA use this converter for
 * every attribute of that enum type without a per-field @Convert. The three overrides give
 * AbstractAttributeConverter the full value set, the UNKNOWN constant and the enum class, and the
 * conversion itself lives in that base class.
 */
package com.dalvavio.mobilecontrol.server.commons.centralexport.devicemapping;

import com.dalvavio.mobilecontrol.server.commons.AbstractAttributeConverter;

import javax.persistence.AttributeConverter;
import javax.persistence.Converter;

@Converter( autoApply = true )
public class CentralExportDeviceStateConverter extends AbstractAttributeConverter<CentralExportDeviceState>
        implements AttributeConverter<CentralExportDeviceState, String>
{
    @Override
    public CentralExportDeviceState[] getValues()
    {
        return CentralExportDeviceState.values();
    }

    @Override
    public CentralExportDeviceState getUnknown()
    {
        return CentralExportDeviceState.UNKNOWN;
    }

    @Override
    public Class<CentralExportDeviceState> getEnumClass()
    {
        return CentralExportDeviceState.class;
    }
}
