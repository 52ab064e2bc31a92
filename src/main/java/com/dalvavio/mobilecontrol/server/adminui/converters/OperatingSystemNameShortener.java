/*
 * Abbreviates Windows operating system names for display. Bare family names stay as they are,
 * while versioned names have the family prefix shortened, so "Windows Phone 8.1" becomes "WP 8.1".
 * Values that are not strings are shown through toString, and null is shown as an empty string.
 */
package com.dalvavio.mobilecontrol.server.adminui.converters;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.convert.Converter;
import javax.faces.convert.FacesConverter;

/**
 * This converter shortens the unwieldy full names of the Windows operating systems.
 *
 *
 */

@FacesConverter(value = "operatingSystemNameShortener")
public class OperatingSystemNameShortener implements Converter {
    @Override
    public Object getAsObject(FacesContext context, UIComponent component, String newValue) {
        /*
         * no-op
         */
        return null;
    }

    @Override
    public String getAsString(FacesContext context, UIComponent component, final Object value) {
        String ret = "";
        if (value == null) {
            return "";
        }

        if (!(value instanceof String)) {
            return value.toString();
        }

        String valueString = (String) value;

        // The three exact matches come first, so a bare family name is never abbreviated.
        if ("Windows Phone".equals(valueString)) {
            ret = valueString;
        } else if ("Windows Mobile".equals(valueString)) {
            ret = valueString;
        } else if ("Windows".equals(valueString)) {
            ret = valueString;
        } else if (valueString.contains("Windows Phone ")) {
            // replaceAll changes every occurrence, and these patterns hold no regex
            // metacharacters, so they match literally.
            ret = valueString.replaceAll("Windows Phone ", "WP ");
        } else if (valueString.contains("Windows Mobile ")) {
            ret = valueString.replaceAll("Windows Mobile ", "WM ");
        } else if (valueString.contains("Windows ")) {
            ret = valueString.replaceAll("Windows ", "W ");
        } else {
            ret = valueString;
        }

        return ret;
    }

}
