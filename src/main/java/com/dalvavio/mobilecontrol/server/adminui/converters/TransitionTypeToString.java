/*
 * Renders a Transition by localizing the message key that its transition type supplies; null gives
 * an empty string. getAsObject returns null, so this is output only.
 */
package com.dalvavio.mobilecontrol.server.adminui.converters;

import com.dalvavio.mobilecontrol.server.adminui.util.Utilities;
import com.dalvavio.mobilecontrol.server.commons.transition.Transition;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.convert.Converter;
import javax.faces.convert.ConverterException;
import javax.faces.convert.FacesConverter;

/**
 * Transforms the transition's type to a textual human readable representation.
 */
@FacesConverter("transitionTypeToString")
public class TransitionTypeToString implements Converter {

	@Override
	public Object getAsObject(final FacesContext context, final UIComponent component, final String newValue) {
		return null;
	}

	@Override
	public String getAsString(final FacesContext context, final UIComponent component, final Object value)
			throws ConverterException {

		if (value == null) {
			return "";
		}

		// Any value that is not a Transition throws ClassCastException here.
		Transition transition = (Transition) value;

		// If getTransitionType() returns null, calling getMessage() throws NullPointerException.
		return Utilities.getLocalizedMessage(transition.getTransitionType().getMessage());
	}
}
