/*
 * Renders a list of lowercase English day names as one comma-separated string of localized day
 * names, keeping the list's order. Each recognized day is appended with a ", " separator, and the
 * final separator is cut off at the end. Values that are not an ArrayList, and lists with no
 * recognized day, yield an empty string. getAsObject always returns null.
 */
package com.dalvavio.mobilecontrol.server.adminui.converters;

import com.dalvavio.mobilecontrol.server.adminui.util.Utilities;

import java.util.ArrayList;
import java.util.List;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.convert.Converter;
import javax.faces.convert.ConverterException;
import javax.faces.convert.FacesConverter;

/**
 * This converter converts an ArrayList containing day names of type string into a concatenated string of readable day names.
 *
 *
 */
@FacesConverter(value = "timeFencingDaysOfWeekConverter")
public class TimeFencingDaysOfWeekConverter implements Converter {
    @Override
    public Object getAsObject(FacesContext context, UIComponent component, final String newValue) {
        /*
         * no-op
         */
        return null;
    }

    @Override
    public String getAsString(final FacesContext context, final UIComponent component, final Object value) throws ConverterException {
        // The test accepts only ArrayList instances, so any other List implementation gives an
        // empty string.
        if (value != null && value instanceof ArrayList) {
            // The raw cast is unchecked, and each element is read as a String only inside the
            // loop.
            final List<String> daysOfWeek = (ArrayList) value;

            final StringBuilder sb = new StringBuilder();

            for (final String day : daysOfWeek) {
                // Matching is exact and case-sensitive, so "Monday" or any unknown word is
                // skipped, while a duplicate is appended each time it occurs.
                switch (day) {
                case "monday":
                    sb.append(Utilities.getLocalizedMessage("general_dayOfWeek_monday"));
                    sb.append(", ");
                    break;
                case "tuesday":
                    sb.append(Utilities.getLocalizedMessage("general_dayOfWeek_tuesday"));
                    sb.append(", ");
                    break;
                case "wednesday":
                    sb.append(Utilities.getLocalizedMessage("general_dayOfWeek_wednesday"));
                    sb.append(", ");
                    break;
                case "thursday":
                    sb.append(Utilities.getLocalizedMessage("general_dayOfWeek_thursday"));
                    sb.append(", ");
                    break;
                case "friday":
                    sb.append(Utilities.getLocalizedMessage("general_dayOfWeek_friday"));
                    sb.append(", ");
                    break;
                case "saturday":
                    sb.append(Utilities.getLocalizedMessage("general_dayOfWeek_saturday"));
                    sb.append(", ");
                    break;
                case "sunday":
                    sb.append(Utilities.getLocalizedMessage("general_dayOfWeek_sunday"));
                    sb.append(", ");
                    break;
                }
            }

            // no known day was appended, so there is no trailing separator to cut
            if (sb.length() == 0) {
                return "";
            }

            // For ["monday", "friday"] the builder holds the Monday label, ", ", the Friday label,
            // ", ", and dropping the last two characters leaves just the two labels joined by ",
            // ".
            return sb.substring(0, sb.length() - 2).toString();
        } else {
            // Null and non-ArrayList values show nothing rather than a type name.
            return "";
        }
    }
}
