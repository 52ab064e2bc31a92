/*
 * Turns an Integer transition state into a localized label. Each known TransitionState constant
 * selects a message key, unknown values get an unknown key, and the chosen key is passed through
 * Utilities.getLocalizedMessage once at the end. A null value gives an empty string without any
 * lookup, and getAsObject returns null, so the converter only renders.
 */
package com.dalvavio.mobilecontrol.server.adminui.converters;

import com.dalvavio.mobilecontrol.server.adminui.util.Utilities;
import com.dalvavio.mobilecontrol.server.commons.transition.TransitionState;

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

	@Override
	public Object getAsObject(final FacesContext context, final UIComponent component, final String newValue) {
		return null;
	}

	@Override
	public String getAsString(final FacesContext context, final UIComponent component, final Object value)
			throws ConverterException {

		String ret = "";

		if (value == null) {
			return "";
		}

		// The value must be an Integer; any other type throws ClassCastException here.
		final int v = ((Integer) value).intValue();

		// The case labels are distinct compile-time constants, so their order does not affect the
		// result. Each case breaks, so exactly one key is chosen.
		switch (v) {
		case TransitionState.STATE_COMPLETELY_FAILED:
			ret = "transition_states_completelyfailed";
			break;

		case TransitionState.STATE_DELAYED:
			ret = "transition_states_delayed";
			break;

		case TransitionState.STATE_NEW:
			ret = "transition_states_new";
			break;

		case TransitionState.STATE_RETRY:
			ret = "transition_states_retry";
			break;

		case TransitionState.STATE_STARTED:
			ret = "transition_states_started";
			break;

		case TransitionState.STATE_NOTIFIED:
			ret = "transition_states_notified";
			break;

		case TransitionState.STATE_EXPORTED:
			ret = "transition_states_exported";
			break;

		case TransitionState.STATE_RESULT_RECEIVED:
			ret = "transition_states_resultreceived";
			break;

		case TransitionState.STATE_TASKBUNDLE_INPROGRESS:
			ret = "transition_states_taskbundleInProgress";
			break;

		case TransitionState.STATE_WAITS_FOR_USER_INTERACTION:
			ret = "transition_states_waitForUserInteraction";
			break;

		// STATE_NOT_ACTIVE maps to the notStarted key, not a key named after the constant.
		case TransitionState.STATE_NOT_ACTIVE:
			ret = "transition_states_notStarted";
			break;

		case TransitionState.STATE_WAITS_FOR_EXECUTION:
			ret = "transition_states_waitForExecution";
			break;

		// STATE_RESULT_SUCCESSFUL uses resultreceivedsucc, which is distinct from resultreceived
		// used for STATE_RESULT_RECEIVED.
		case TransitionState.STATE_RESULT_SUCCESSFUL:
			ret = "transition_states_resultreceivedsucc";
			break;

		case TransitionState.STATE_SKIPPED:
			ret = "transition_states_skipped";
			break;

		// The migrate-sync state maps to the verifyingMigration key.
		case TransitionState.STATE_WAIT_FOR_APP_CENTRAL_MIGRATE_SYNC:
			ret = "transition_states_verifyingMigration";
			break;

		case TransitionState.STATE_DEVICE_IS_LOCKED:
			ret = "transition_states_deviceislocked";
			break;

		// Any unlisted state still yields localized text through the unknown key.
		default:
			ret = "transition_states_unknown";
			break;
		}

		ret = Utilities.getLocalizedMessage(ret);

		return ret;
	}

}
