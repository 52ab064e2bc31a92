package com.dalvavio.mobilecontrol.server.adminui.converters;

import com.dalvavio.mobilecontrol.server.adminui.util.Utilities;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.convert.Converter;
import javax.faces.convert.ConverterException;
import javax.faces.convert.FacesConverter;

import org.apache.commons.lang3.math.NumberUtils;

/**
 * Converts time in millis to a textual representation.
 */
@FacesConverter("timeGapToString")
public class TimeGapToString implements Converter {

	/**
	 * {@value #TIME_GAP_NONE} no gap set.
	 */
	public static final Long TIME_GAP_NONE = Long.valueOf(-1L);

	/**
	 * {@value #TIME_GAP_6HOURS} gap defined as 6 hours.
	 */
	public static final Long TIME_GAP_6HOURS = Long.valueOf(6L * 3600L * 1000L);

	/**
	 * {@value #TIME_GAP_12HOURS} gap defined as 12 hours.
	 */
	public static final Long TIME_GAP_12HOURS = Long.valueOf(2L * TIME_GAP_6HOURS);

	/**
	 * {@value #TIME_GAP_1DAY} gap defined as 1 day.
	 */
	public static final Long TIME_GAP_1DAY = Long.valueOf(2L * TIME_GAP_12HOURS);

	/**
	 * {@value #TIME_GAP_3DAYS} gap defined as 3 days.
	 */
	public static final Long TIME_GAP_3DAYS = Long.valueOf(3L * TIME_GAP_1DAY);

	/**
	 * {@value #TIME_GAP_1WEEK} gap defined as 1 week.
	 */
	public static final Long TIME_GAP_1WEEK = Long.valueOf(7L * TIME_GAP_1DAY);

	/**
	 * {@value #TIME_GAP_2WEEKS} gap defined as 2 weeks.
	 */
	public static final Long TIME_GAP_2WEEKS = Long.valueOf(2L * TIME_GAP_1WEEK);

	/**
	 * {@value #TIME_GAP_4WEEKS} gap defined as 4 week.
	 */
	public static final Long TIME_GAP_4WEEKS = Long.valueOf(4L * TIME_GAP_1WEEK);

	/**
	 * Output-only converter: it returns null for any submitted text.
	 */
	@Override
	public Object getAsObject(final FacesContext context, final UIComponent component, final String newValue) {
		return null;
	}

	@Override
	public String getAsString(final FacesContext context, final UIComponent component, final Object value)
			throws ConverterException {

		// Starts with the "none" key, so unknown gaps and unparsable input both show the "none"
		// text.
		String ret = "general_interval_none";
		// Null becomes the string "null", which fails to parse and yields -1. Values are matched
		// exactly against the constants below, so 7 hours (25200000) also shows as "none".
		final Long val = Long.valueOf(NumberUtils.toLong(String.valueOf(value), TIME_GAP_NONE));

		// Example: 21600000 ms (6 * 3600 * 1000) matches the 6-hour option.
		if (TIME_GAP_6HOURS.equals(val)) {
			ret = "general_interval_6hours";
		} else if (TIME_GAP_12HOURS.equals(val)) {
			ret = "general_interval_12hours";
		} else if (TIME_GAP_1DAY.equals(val)) {
			ret = "general_interval_1day";
		} else if (TIME_GAP_3DAYS.equals(val)) {
			ret = "general_interval_3days";
		} else if (TIME_GAP_1WEEK.equals(val)) {
			ret = "general_interval_1week";
		} else if (TIME_GAP_2WEEKS.equals(val)) {
			ret = "general_interval_2weeks";
		} else if (TIME_GAP_4WEEKS.equals(val)) {
			ret = "general_interval_4weeks";
		}

		ret = Utilities.getLocalizedMessage(ret);

		return ret;
	}

}
