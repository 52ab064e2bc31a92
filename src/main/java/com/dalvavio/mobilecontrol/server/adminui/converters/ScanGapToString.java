/*
 * Turns a scan interval given in milliseconds into a localized label by comparing it with fixed
 * interval constants. A value that matches none of them, or that cannot be read as a number, shows
 * the "none" label.
 */
package com.dalvavio.mobilecontrol.server.adminui.converters;

import com.dalvavio.mobilecontrol.server.adminui.util.Utilities;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.convert.Converter;
import javax.faces.convert.ConverterException;
import javax.faces.convert.FacesConverter;

import org.apache.commons.lang3.math.NumberUtils;

/**
 * This converter converts scan gap in milliseconds to a name of type string.
 *
 *
 */
@FacesConverter(value = "scanGapToString")
public class ScanGapToString implements Converter {

    /**
     * SCAN_GAP_NONE is also the fallback for parsing, and each later constant is a multiple of
     * SCAN_GAP_6HOURS; for example, SCAN_GAP_12HOURS is 2 × 28800000 = 57600000.
     */
    public static final Long SCAN_GAP_NONE = -1L;
    public static final Long SCAN_GAP_6HOURS = 28800000L;
    public static final Long SCAN_GAP_12HOURS = 2L * SCAN_GAP_6HOURS;
    public static final Long SCAN_GAP_1DAY = 4L * SCAN_GAP_6HOURS;
    public static final Long SCAN_GAP_2DAYS = 7L * SCAN_GAP_6HOURS;
    public static final Long SCAN_GAP_3DAYS = 10L * SCAN_GAP_6HOURS;

    @Override
    public Object getAsObject(FacesContext context, UIComponent component, String newValue) {
        /*
         * no-op
         */
        return null;
    }


    @Override
    public String getAsString(FacesContext context, UIComponent component, final Object value) throws ConverterException {
        String ret = "general_interval_none";

        // String.valueOf turns null into "null", which fails to parse, so null and non-numeric
        // text both become SCAN_GAP_NONE, while a Long such as 57600000 parses back to itself.
        final Long val = NumberUtils.toLong(String.valueOf(value), SCAN_GAP_NONE);

        // equals on boxed Long compares values, so these checks do not depend on object identity.
        if (SCAN_GAP_6HOURS.equals(val)) {
            ret = "general_interval_6hours";
        } else if (SCAN_GAP_12HOURS.equals(val)) {
            ret = "general_interval_12hours";
        } else if (SCAN_GAP_1DAY.equals(val)) {
            ret = "general_interval_1day";
        } else if (SCAN_GAP_2DAYS.equals(val)) {
            ret = "general_interval_2days";
        } else if (SCAN_GAP_3DAYS.equals(val)) {
            ret = "general_interval_3days";
        }

        // The key starts as the "none" key, so a value with no match still resolves to a label.
        ret = Utilities.getLocalizedMessage(ret);

        return ret;
    }
}
