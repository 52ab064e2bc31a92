/*
 * Breaks up long text for display by inserting a space after every 30 characters so that it can
 * wrap. getAsObject hands input back unchanged.
 */
package com.dalvavio.mobilecontrol.server.adminui.converters;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.convert.Converter;
import javax.faces.convert.FacesConverter;

/**
 * This converter inserts whitespace into long strings so that they can wrap.
 *
 *
 */
@FacesConverter("stringWhiteSpaceInserter")
public class StringWhiteSpaceInserter implements Converter {

    @Override
    public Object getAsObject(final FacesContext context, final UIComponent component, final String value) {
        return value == null ? null : value;
    }

    @Override
    public String getAsString(final FacesContext context, final UIComponent component, final Object value) {
        if (value == null) {
            return null;
        }

        // Strings of 30 characters or fewer come back unchanged.
        final int limit = 30;
        String modifiedString = value.toString();

        if (modifiedString.length() > limit) {
            // A 65-character string gives 65 / 30 = 2 insertions, at index 30 and then at index 60
            // of the already lengthened string.
            final int numberOfWhitespaces = modifiedString.length() / limit;

            for (int whitespace = 1; whitespace <= numberOfWhitespaces; whitespace++) {
                modifiedString = new StringBuffer(modifiedString).insert(whitespace * limit, " ").toString();
            }
        }

        return modifiedString;
    }
}
