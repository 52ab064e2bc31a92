/*
 * Output-only JSF converter that shows a string flag as a localized yes or no. BooleanParser
 * decides the value, and getAsObject always returns null.
 */
package com.dalvavio.mobilecontrol.server.adminui.converters;

import com.dalvavio.mobilecontrol.server.adminui.util.Utilities;
import com.dalvavio.mobilecontrol.server.commons.tools.BooleanParser;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.convert.Converter;
import javax.faces.convert.ConverterException;
import javax.faces.convert.FacesConverter;

/**
 * This class converts a string value into a localized string value
 *
 */
@FacesConverter("booleanValueToString")
public class BooleanValueToString implements Converter {

    @Override
    public Object getAsObject(FacesContext context, UIComponent component, String newValue) {
        return null;
    }

    @Override
    public String getAsString(FacesContext context, UIComponent component, Object value) throws ConverterException {
        String ret = "";

        // A null value returns empty text before the cast.
        if (value == null) {
            return "";
        }

        // The cast requires a String, so a Boolean object throws a ClassCastException. Any string
        // that BooleanParser does not accept as true is shown as no.
        if (BooleanParser.isValueTrue((String) value)) {
            ret = "general_yes";
        } else {
            ret = "general_no";
        }

        ret = Utilities.getLocalizedMessage(ret);

        return ret;

    }

}
