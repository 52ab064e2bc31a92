/*
 * Converts ThreatType attributes to and from database strings, applied automatically to every
 * ThreatType attribute. The mapping itself is inherited from AbstractAttributeConverter, which
 * this class supplies with the enum's values, class and unknown constant.
 */
package com.dalvavio.mobilecontrol.server.commons.device.scanresult;

import com.dalvavio.mobilecontrol.server.commons.AbstractAttributeConverter;

import javax.persistence.AttributeConverter;
import javax.persistence.Converter;

@Converter(autoApply = true)
public class ThreatTypeConverter extends AbstractAttributeConverter<ThreatType>
        implements AttributeConverter<ThreatType, String> {

    @Override
    public ThreatType[] getValues() {
        return ThreatType.values();
    }

    @Override
    public ThreatType getUnknown() {
        return ThreatType.unknown;
    }

    @Override
    public Class<ThreatType> getEnumClass() {
        return ThreatType.class;
    }
}
