package com.dalvavio.mobilecontrol.server.adminui.converters;

import com.dalvavio.mobilecontrol.server.adminui.util.Utilities;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.convert.Converter;
import javax.faces.convert.ConverterException;
import javax.faces.convert.FacesConverter;

/**
 * Transforms the transition's state to a textual human readable representation.
 */
@FacesConverter("transitionStateToString")
public class TransitionStateToString implements Converter {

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

		// Null returns an empty string directly instead of the "unknown" text.
		if (value == null) {
			return "";
		}

		// The value must be an Integer; any other type, such as a Long, throws ClassCastException.
		final int v = ((Integer) value).intValue();

		// The state codes are not contiguous. Values such as 3 to 5, 9, or 103 to 106 fall to the
		// default and show as "unknown".
		switch (v) {
		case -3:
			ret = "transition_states_completelyfailed";
			break;

		case -1:
			ret = "transition_states_delayed";
			break;

		case 0:
			ret = "transition_states_new";
			break;

		case 1:
			ret = "transition_states_retry";
			break;

		case 2:
			ret = "transition_states_started";
			break;

		case 6:
			ret = "transition_states_notified";
			break;

		case 7:
			ret = "transition_states_exported";
			break;

		case 8:
			ret = "transition_states_resultreceived";
			break;

		case 10:
			ret = "transition_states_taskbundleInProgress";
			break;

		case 11:
			ret = "transition_states_waitForUserInteraction";
			break;

		case 12:
			ret = "transition_states_notStarted";
			break;

		case 13:
			ret = "transition_states_waitForExecution";
			break;

		case 100:
			ret = "transition_states_resultreceivedsucc";
			break;

		case 101:
			ret = "transition_states_skipped";
			break;

		case 102:
			ret = "transition_states_verifyingMigration";
			break;

		case 107:
			ret = "transition_states_deviceislocked";
			break;

		// Unrecognized states still produce readable localized text rather than a raw number.
		default:
			ret = "transition_states_unknown";
			break;
		}

		ret = Utilities.getLocalizedMessage(ret);

		return ret;
	}

}
