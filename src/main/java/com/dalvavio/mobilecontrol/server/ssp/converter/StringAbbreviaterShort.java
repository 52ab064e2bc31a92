/*
 * JSF converter registered as stringAbbreviateShort that shortens text for display: a value read
 * back from the page is returned unchanged, and a value going out is cut by the private abbreviate
 * helper to a fixed limit.
 */
package com.dalvavio.mobilecontrol.server.ssp.converter;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.convert.Converter;
import javax.faces.convert.FacesConverter;

@FacesConverter(value = "stringAbbreviateShort")
public class StringAbbreviaterShort implements Converter
{
    private static final int SHORT_ABBREVIATION_LENGTH = 27;

    @Override
    public Object getAsObject(
            FacesContext context,
            UIComponent component,
            String value)
    {
        return value;
    }

    @Override
    public String getAsString(
            FacesContext context,
            UIComponent component,
            Object value)
    {
        if (value == null)
        {
            return "";
        }

        String val = abbreviate(value.toString(),SHORT_ABBREVIATION_LENGTH);

        return val;
    }

    /**
     * Strings of at most length characters come back untouched. Longer ones keep their first
     * length - 2 characters and gain "...", so with 27 a 30-character value becomes 25 characters
     * plus the dots, 28 in all. With a length of 4 or less, a long string is returned whole.
     */
    private String abbreviate(String val, int length)
    {
        String abbreviated = val;

        if (abbreviated == null)
        {
            return null;
        }
        if (abbreviated.length() <= length)
        {
            return abbreviated;
        }
        if (length > 4)
        {
            abbreviated = abbreviated.substring(0, length - 2);
            abbreviated += "...";
        }

        return abbreviated;
    }
}
