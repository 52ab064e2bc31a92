/*
 * JPA converter for WebFilteringAction columns. autoApply makes it the default for every entity
 * attribute of that type. It supplies the base converter with the full set of constants, UNKNOWN
 * as the fallback, and the enum class.
 */
package com.dalvavio.mobilecontrol.server.commons.sophoscontainer.smsec;

import com.dalvavio.mobilecontrol.server.commons.AbstractAttributeConverter;

import javax.persistence.AttributeConverter;
import javax.persistence.Converter;

@Converter(autoApply = true)
public class WebFilteringActionConverter extends AbstractAttributeConverter<WebFilteringAction> implements AttributeConverter<WebFilteringAction, String> {
    @Override
    public WebFilteringAction[] getValues() {
        return WebFilteringAction.values();
    }

    @Override
    public WebFilteringAction getUnknown() {
        return WebFilteringAction.UNKNOWN;
    }

    @Override
    public Class<WebFilteringAction> getEnumClass() {
        return WebFilteringAction.class;
    }
}
