/*
 * Pads a one-digit hour with a leading zero in a time string, so "7:05" becomes "07:05"; other
 * text is returned unchanged and null or blank input gives an empty string. getAsObject runs the
 * same normalization, so submitted and rendered values come out in the same form.
 */
package com.dalvavio.mobilecontrol.server.adminui.converters;

import java.io.Serializable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.convert.Converter;
import javax.faces.convert.FacesConverter;

import org.apache.commons.lang3.StringUtils;

/**
 * Converter to format the timePicker input field. Adds a leading zero if the hour contains only
 * one digit.
 *
 */
@FacesConverter(value = "timePickerConverter")
public class TimePickerConverter implements Serializable, Converter<Object> {

    private static final long serialVersionUID = 1171413421815569434L;

    @Override
    public String getAsObject(FacesContext context, UIComponent comp, String value) {
        return getAsString(context, comp, value);
    }

    @Override
    public String getAsString(FacesContext context, UIComponent comp, Object value) {
        if (value == null) {
            return "";
        }
        String val = (String) value;
        // matches() needs the whole string to fit: one digit, a colon, then minutes 00 to 59. So
        // "7:60" and "12:30" are left as they are.
        Pattern p = Pattern.compile("^([0-9])(:[0-5]\\d)");
        Matcher m = p.matcher(val);
        if (StringUtils.isBlank(val)) {
            return "";
        }
        if (val.length() < 5 && m.matches()) {
            return "0" + val;
        }
        return val;
    }

}
