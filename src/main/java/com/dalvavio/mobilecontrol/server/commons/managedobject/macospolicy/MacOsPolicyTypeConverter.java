/*
 * Auto-applied JPA converter between MacOsPolicyType and a database string, used for every
 * attribute of that type. The generic base class does the mapping and asks this subclass only for
 * the enum class, its full set of values and the value to report as unknown.
 */
package com.dalvavio.mobilecontrol.server.commons.managedobject.macospolicy;

import com.dalvavio.mobilecontrol.server.commons.AbstractAttributeConverter;

import javax.persistence.AttributeConverter;
import javax.persistence.Converter;

@Converter(autoApply = true)
public class MacOsPolicyTypeConverter extends AbstractAttributeConverter<MacOsPolicyType> implements AttributeConverter<MacOsPolicyType, String>  {

    /* (non-Javadoc)
     * @see com.dalvavio.mobilecontrol.server.commons.AbstractAttributeConverter#getValues()
     */
    @Override
    public MacOsPolicyType[] getValues() {
        return MacOsPolicyType.values();
    }

    /* (non-Javadoc)
     * @see com.dalvavio.mobilecontrol.server.commons.AbstractAttributeConverter#getUnknown()
     */
    @Override
    public MacOsPolicyType getUnknown() {
        return MacOsPolicyType.unknown;
    }

    /* (non-Javadoc)
     * @see com.dalvavio.mobilecontrol.server.commons.AbstractAttributeConverter#getEnumClass()
     */
    @Override
    public Class<MacOsPolicyType> getEnumClass() {
        return MacOsPolicyType.class;
    }

}
