/*
 * Formats a stored 24-hour "HH:mm" string for display. When the injected locale bean reports an
 * English format, it switches to a 12-hour clock with a localized AM or PM suffix; otherwise it
 * returns the string unchanged. The conversion is one-way: getAsObject returns null for any
 * submitted text, so only rendering goes through this class.
 */
package com.dalvavio.mobilecontrol.server.adminui.converters;

import com.dalvavio.mobilecontrol.server.adminui.locale.LocaleChanger;
import com.dalvavio.mobilecontrol.server.adminui.util.Utilities;

import javax.enterprise.context.RequestScoped;
import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.convert.Converter;
import javax.faces.convert.ConverterException;
import javax.inject.Inject;
import javax.inject.Named;

/**
 * Converts time values for indicating boundaries of time pickers to AM/PM if
 * required
 */
@Named("timeFencingTimeConverter")
@RequestScoped
public class TimeFencingTimeConverter implements Converter {

	@Inject
	private LocaleChanger localeChangerBean;

	@Override
	public Object getAsObject(FacesContext context, UIComponent component, String newValue) {
		return null;
	}

	@Override
	public String getAsString(FacesContext context, UIComponent component, Object value) throws ConverterException {
		if (value == null) {
			return "";
		}

		// A value that is not a String fails here with ClassCastException. The code expects text
		// with hours and minutes separated by a colon.
		String timeString = (String) value;

		if (localeChangerBean.isEnFormat()) {

			// Only the first two parts are used, so seconds are dropped: "07:30:15" becomes "07:30
			// AM". Text without a colon leaves one part, and reading timeParts[1] below then
			// throws ArrayIndexOutOfBoundsException.
			String[] timeParts = timeString.split(":");

			boolean tmpPm = false;
			String returnTime = timeParts[0];

			switch (timeParts[0]) {
			// Midnight becomes hour 12 with the AM text, so "00:15" becomes "12:15 AM".
			case "00":
				returnTime = "12";
				tmpPm = false;
				break;

			// Noon keeps hour 12 but takes the PM text, so "12:00" becomes "12:00 PM".
			case "12":
				returnTime = "12";
				tmpPm = true;
				break;

			// Hours 13 to 23 become the hour minus twelve, keeping the two-digit form, and take
			// PM. For example, "18:45" becomes "06:45 PM".
			case "13":
				returnTime = "01";
				tmpPm = true;
				break;

			case "14":
				returnTime = "02";
				tmpPm = true;
				break;

			case "15":
				returnTime = "03";
				tmpPm = true;
				break;

			case "16":
				returnTime = "04";
				tmpPm = true;
				break;

			case "17":
				returnTime = "05";
				tmpPm = true;
				break;

			case "18":
				returnTime = "06";
				tmpPm = true;
				break;

			case "19":
				returnTime = "07";
				tmpPm = true;
				break;

			case "20":
				returnTime = "08";
				tmpPm = true;
				break;

			case "21":
				returnTime = "09";
				tmpPm = true;
				break;

			case "22":
				returnTime = "10";
				tmpPm = true;
				break;

			case "23":
				returnTime = "11";
				tmpPm = true;
				break;

			// Hours 01 to 11 pass through as AM. Any other first part, such as a one-digit "9"
			// that no case matches, also passes through unchanged and is marked AM.
			default:
				returnTime = timeParts[0];
				tmpPm = false;
				break;
			}

			String ending = "";

			if (tmpPm) {
				ending = " " + Utilities.getLocalizedMessage("general_time_pm");
			} else {
				ending = " " + Utilities.getLocalizedMessage("general_time_am");
			}

			// The minutes are copied as written. The suffix already starts with a space, so
			// "13:05" ends up as "01:05" plus a space and the PM text.
			returnTime = returnTime + ":" + timeParts[1] + ending;

			return returnTime;
		} else {
			return timeString;
		}

	}

}
