package com.dalvavio.mobilecontrol.server.adminui.converters;

import com.dalvavio.mobilecontrol.server.adminui.util.Utilities;

import java.sql.Timestamp;
import java.util.Date;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.convert.Converter;
import javax.faces.convert.ConverterException;
import javax.faces.convert.FacesConverter;

/**
 * Converts a {@link Timestamp} (or a {@link Date}) to a textual information how long ago the
 * timestamp is compared to "now".
 */
@FacesConverter("timestampToStringConverter")
public class TimestampToStringConverter implements Converter {

	/**
	 * {@value #GAP_1_HOUR} gap defined as 1 hour in milliseconds.
	 */
	public static final Long GAP_1_HOUR = Long.valueOf(3600L * 1000L);

	/**
	 * {@value #GAP_12_HOURS} gap as 12 hours in milliseconds.
	 */
	public static final Long GAP_12_HOURS = Long.valueOf(12L * GAP_1_HOUR);

	/**
	 * {@value #GAP_1_DAY} gap as 1 day in milliseconds.
	 */
	public static final Long GAP_1_DAY = Long.valueOf(2L * GAP_12_HOURS);

	/**
	 * {@value #GAP_3_DAYS} gap as 3 days in milliseconds.
	 */
	public static final Long GAP_3_DAYS = Long.valueOf(3L * GAP_1_DAY);

	/**
	 * {@value #GAP_1_WEEK} gap as 1 week in milliseconds.
	 */
	public static final Long GAP_1_WEEK = Long.valueOf(7L * GAP_1_DAY);

	/**
	 * {@value #GAP_1_MONTH} gap as 1 month in milliseconds.
	 */
	public static final Long GAP_1_MONTH = Long.valueOf(30L * GAP_1_DAY);

	/**
	 * {@value #GAP_6_MONTHS} gap as 6 month in milliseconds.
	 */
	public static final Long GAP_6_MONTHS = Long.valueOf(6L * GAP_1_MONTH);

	/**
	 * Output-only converter: submitted values are never parsed back.
	 */
	@Override
	public Object getAsObject(final FacesContext context, final UIComponent component, final String newValue) {
		return null;
	}

	@Override
	public String getAsString(final FacesContext context, final UIComponent component, final Object value)
	        throws ConverterException {

		String ret = "";

		// Null means no timestamp was recorded and shows the "never" text.
		if (value == null) {
			ret = "timestamp_gap_never";
		} else if (value instanceof Timestamp || value instanceof Date) {

			// Any other type leaves the key empty, and that empty key is passed to localization
			// unchanged.
			long diff = 0;

			if (value instanceof Timestamp) {
				// java.sql.Timestamp extends Date, so both branches read the same epoch
				// milliseconds.
				diff = System.currentTimeMillis() - ((Timestamp) value).getTime();
			} else {
				diff = System.currentTimeMillis() - ((Date) value).getTime();
			}

			// A future timestamp gives a negative diff and therefore shows "few minutes". Each
			// bucket is labelled with its lower bound. Example: a diff of 2 days (172800000 ms) is
			// at least 1 day but under 3 days, so it shows the 1-day text.
			if (diff < GAP_1_HOUR) {
				ret = "timestamp_gap_few_minutes";
			} else if (diff < GAP_12_HOURS) {
				ret = "timestamp_gap_1_hour";
			} else if (diff < GAP_1_DAY) {
				ret = "timestamp_gap_12_hours";
			} else if (diff < GAP_3_DAYS) {
				ret = "timestamp_gap_1_day";
			} else if (diff < GAP_1_WEEK) {
				ret = "timestamp_gap_3_days";
			} else if (diff < GAP_1_MONTH) {
				// A month is a fixed 30 days here, and six months are 180 days.
				ret = "timestamp_gap_1_week";
			} else if (diff < GAP_6_MONTHS) {
				ret = "timestamp_gap_1_month";
			} else {
				ret = "timestamp_gap_6_months";
			}
		}

		ret = Utilities.getLocalizedMessage(ret);

		return ret;
	}

}
