/*
 * JSF display converter registered as timestampToStringConverterSsp that turns a past Timestamp or
 * Date into a localized phrase describing its age. getAsString takes the milliseconds between now
 * and the value, and getMessageByGap maps that span onto a message key, using the GAP constants as
 * ascending bucket bounds. Utilities then resolves the key into text. Converting back from the
 * page is not supported: getAsObject always yields null.
 */
package com.dalvavio.mobilecontrol.server.ssp.converter;

import com.dalvavio.mobilecontrol.server.ssp.util.Utilities;

import java.sql.Timestamp;
import java.util.Date;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.convert.Converter;
import javax.faces.convert.FacesConverter;

@FacesConverter(value = "timestampToStringConverterSsp")
public class TimestampToStringConverter implements Converter
{

   

    /**
     * Span lengths in milliseconds, each built from the one before. An hour is 3,600,000, a day is
     * 86,400,000, and a month is taken as 30 days, which is 2,592,000,000.
     */
    public static final Long GAP_1_HOUR = 1000L * 60 * 60;
    public static final Long GAP_12_HOURS = 12 * GAP_1_HOUR;
    public static final Long GAP_1_DAY = 2 * GAP_12_HOURS;
    public static final Long GAP_3_DAYS = 3 * GAP_1_DAY;
    public static final Long GAP_1_WEEK = 7 * GAP_1_DAY;
    public static final Long GAP_1_MONTH = 30 * GAP_1_DAY;

    @Override
    public Object getAsObject(
            FacesContext context,
            UIComponent component,
            String newValue)
    {
        return null;
    }

    /**
     * Each bucket is a half-open range whose lower bound is inclusive. A span of 36 hours
     * (129,600,000 ms) lands in the 1-day bucket. A negative span, from a value in the future,
     * falls into the few-minutes bucket.
     */
    private String getMessageByGap(
            Long diff)
    {
        if (diff < GAP_1_HOUR)
        {
            return "timestamp_gap_few_minutes";
        }
        else if (diff >= GAP_1_HOUR && diff < GAP_12_HOURS)
        {
            return "timestamp_gap_1_hour";
        }
        else if (diff >= GAP_12_HOURS && diff < GAP_1_DAY)
        {
            return "timestamp_gap_12_hours";
        }
        else if (diff >= GAP_1_DAY && diff < GAP_3_DAYS)
        {
            return "timestamp_gap_1_day";
        }
        else if (diff >= GAP_3_DAYS && diff < GAP_1_WEEK)
        {
            return "timestamp_gap_3_days";
        }
        else if (diff >= GAP_1_WEEK && diff < GAP_1_MONTH)
        {
            return "timestamp_gap_1_week";
        }
        else
        {
            return "timestamp_gap_1_month";
        }
    }

    @Override
    public String getAsString(
            FacesContext context,
            UIComponent component,
            Object value)
    {

        String ret = "";

        Long currentTs = System.currentTimeMillis();

        // A null value or any String counts as never. Timestamp is a subclass of Date and gets the
        // same result the Date branch would give. A value of any other type keeps ret at its
        // initial value before the lookup.
        if (value == null || (value instanceof String))
        {
            ret = "timestamp_gap_never";
        }
        else if (value instanceof Timestamp)
        {
            Timestamp ts = (Timestamp) value;
            ret = getMessageByGap(currentTs - ts.getTime());
        }
        else if (value instanceof Date)
        {
            Date ts = (Date) value;
            ret = getMessageByGap(currentTs - ts.getTime());
        }

        return Utilities.getLocalizedMessage(ret);
    }

}
