package com.dalvavio.mobilecontrol.server.adminui.converters;

import java.io.Serializable;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.convert.Converter;
import javax.faces.convert.FacesConverter;

/**
 * This converter is meant to trim all string input from the end user and clean
 * up the string values.
 *
 *
 */
@FacesConverter("stringTrimmer")
public class StringTrimConverter implements Serializable, Converter {

    private static final long serialVersionUID = 3302388574539673508L;

    /**
     * Trimming happens on input, so surrounding whitespace never reaches the model.
     */
    @Override
    public Object getAsObject(final FacesContext context, final UIComponent cmp, final String value) {
        return value == null ? null : value.trim();
    }

    @Override
    public String getAsString(final FacesContext context, final UIComponent cmp, final Object value) {
        // Output is not trimmed; null stays null.
        return value == null ? null : value.toString();
    }
}
