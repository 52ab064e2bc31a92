package com.dalvavio.mobilecontrol.server.adminui.converters;

import com.dalvavio.mobilecontrol.server.adminui.util.Utilities;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.convert.Converter;

/**
 * Facade for all types of FacesConverters that require an HTML Policy encoder.
 *
 *
 */

public abstract class HtmlPolicyEncoderConverter implements Converter {

    /**
     * The converter may be called with the attribute <code>htmlEncoder</code>
     * which should have a value of <code>strict</code> or <code>pretty</code>.
     *
     * The default mode is determined by the concrete {@link HtmlPolicyEncoderConverter}.
     */
    public static final String POLICY_ENCODER_PARAM = "htmlEncoder";

    /**
     * Strict HTML policy.
     */
    public static final String POLICY_STRICT = "strict";


    /**
     * Lenient HTML policy.
     */
    public static final String POLICY_PRETTY = "pretty";


    /**
     * No-op.
     */
    @Override
    public Object getAsObject(
            final FacesContext context,
            final UIComponent component,
            final String value
    ) {
        return null;
    }

    /**
     * Decide, according to an attribute delivered with the view, if and how to encode against HTML policy.
     *
     * The value of the attribute should be defined in the jsf facelet view.
     */
    @Override
    public final String getAsString(
            final FacesContext context,
            final UIComponent component,
            final Object value
    ) {
        // The attribute is read from the component, so each facelet tag can override the subclass
        // default.
        Object policy = component.getAttributes().get(POLICY_ENCODER_PARAM);

        // The default applies only when the attribute is absent, not when it is set to an unknown
        // value.
        if (policy == null) {
            // Apply default
            policy = getDefaultPolicy();
        }

        // equals is used on the Object, so the attribute only matches if it is exactly the String
        // "strict" or "pretty".
        if (POLICY_STRICT.equals(policy)) {
            return Utilities.encodeForStrictHtmlPolicy(
                    convertAsString(context, component, value)
            );
        } else if (POLICY_PRETTY.equals(policy)) {
            // Encoding runs after the subclass conversion, so any markup the subclass adds is also
            // subject to the policy.
            return Utilities.encodeForPrettyHtmlPolicy(
                    convertAsString(context, component, value)
            );
        } else {
            // Don't apply any policy
            return convertAsString(context, component, value);
        }
    }

    /**
     * @return The default policy to use in case the model caller did not specify a policy.
     */
    protected abstract String getDefaultPolicy();

    /**
     * Convert the Object value to an string.
     * @return The string representation of the value to convert.
     */
    protected abstract String convertAsString(FacesContext context, UIComponent component, Object value);
}
