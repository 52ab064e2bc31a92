/*
 * Output-only JSF converter that localizes a ChromePolicyType through the message key the enum
 * itself supplies. A new constant therefore needs no change here. getAsObject always returns null.
 */
package com.dalvavio.mobilecontrol.server.adminui.converters;

import com.dalvavio.mobilecontrol.server.adminui.util.Utilities;
import com.dalvavio.mobilecontrol.server.commons.managedobject.chromepolicy.ChromePolicyType;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.convert.Converter;
import javax.faces.convert.ConverterException;
import javax.faces.convert.FacesConverter;

/**
 * This class converts a ChromePolicyType value into a localized string value
 *
 */
@FacesConverter("chromePolicyTypeToString")
public class ChromePolicyTypeToStringConverter implements Converter<ChromePolicyType> {

    @Override
    public ChromePolicyType getAsObject(FacesContext context, UIComponent component, String newValue) {
        return null;
    }

    @Override
    public String getAsString(FacesContext context, UIComponent component, ChromePolicyType value) throws ConverterException {
        String ret = "";

        // A null value returns empty text before getMessageKey is called on it.
        if (value == null) {
            return "";
        }

        // The key comes from the enum constant, so no switch is needed.
        ret = Utilities.getLocalizedMessage(value.getMessageKey());

        return ret;

    }

}
