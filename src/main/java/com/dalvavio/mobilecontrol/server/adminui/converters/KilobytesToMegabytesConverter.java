/*
 * Shows a kilobyte count as megabytes with one decimal place and an " MB" suffix, dividing by
 * 1024. Text that does not parse as a number is returned as given.
 */
package com.dalvavio.mobilecontrol.server.adminui.converters;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.convert.Converter;
import javax.faces.convert.FacesConverter;

/**
 * This converter converts string values of kilobytes into a string value of
 * megabytes.
 *
 *
 */
@FacesConverter("kilobytesToMegabytesConverter")
public class KilobytesToMegabytesConverter implements Converter {

    @Override
    public Object getAsObject(
            final FacesContext context,
            final UIComponent component,
            final String newValue
    ) {
        /*
         * no-op
         */
        return null;
    }

    @Override
    public String getAsString(final FacesContext context, final UIComponent component, final Object value) {
        if (value == null) {
            return "";
        }

        // toString lets Number and String inputs go through the same parse.
        final String v = value.toString();
        final double val;

        try {
            val = Double.parseDouble(v);
        } catch (final NumberFormatException nfe) {
            return v;
        }

        double result = val;
        // Scaling by 10, rounding and dividing back keeps one decimal: 2000 becomes 1.953125, then
        // 19.53125, then is rounded to 20, then becomes 2.0, shown as "2.0 MB".
        result /= 1024;
        // one decimal place
        result *= 10;
        result = Math.round(result);
        result /= 10;

        // Double.toString is used, so the decimal point is not localized and very large results
        // appear in exponent notation.
        return String.valueOf(result) + " MB";
    }

}
