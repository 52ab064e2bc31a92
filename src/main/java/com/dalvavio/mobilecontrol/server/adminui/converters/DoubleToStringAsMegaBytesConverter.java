package com.dalvavio.mobilecontrol.server.adminui.converters;

import com.dalvavio.mobilecontrol.server.adminui.util.Utilities;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Locale;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.convert.Converter;
import javax.faces.convert.FacesConverter;

/**
 * This converter converts numbers as string.
 *
 * Point is: decimal numbers are used according to the current locale of the
 * jsf view root and the number is suffixed with the localized megabyte unit.
 *
 *
 */
@FacesConverter("doubleToStringAsMegaBytesConverter")
public class DoubleToStringAsMegaBytesConverter implements Converter {

    @Override
    public Object getAsObject(
            final FacesContext context,
            final UIComponent component,
            final String value
    ) {
        /*
         * no-op
         */
        return null;
    }

    @Override
    public String getAsString(
            final FacesContext context,
            final UIComponent component,
            final Object value
    ) {
        // The locale comes from the current view root, not from the context parameter, so a
        // FacesContext must be active on this thread.
        final Locale loc = FacesContext.getCurrentInstance().getViewRoot().getLocale();
        final NumberFormat nf = DecimalFormat.getInstance(loc);
        nf.setMaximumFractionDigits(2);
        // Two fraction digits are always shown, with grouping. For example, 1234.5 becomes
        // "1,234.50" in an English locale.
        nf.setMinimumFractionDigits(2);
        nf.setGroupingUsed(true);

        // Only Double values are formatted; any other type, including Float or Integer, renders as
        // empty.
        if (value instanceof Double) {
            final String number = nf.format(value);

            return number + " " + Utilities.getLocalizedMessage("customer_mgnt_file_size_mb");
        } else {
            return "";
        }
    }
}
