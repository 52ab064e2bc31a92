/*
 * Maps a MacOsPolicyType value to the localized label for device or user policies through
 * Utilities. Null yields an empty string, and getAsObject always returns null.
 */
package com.dalvavio.mobilecontrol.server.adminui.converters;

import com.dalvavio.mobilecontrol.server.adminui.util.Utilities;
import com.dalvavio.mobilecontrol.server.commons.managedobject.macospolicy.MacOsPolicyType;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.convert.Converter;
import javax.faces.convert.ConverterException;
import javax.faces.convert.FacesConverter;

/**
 * This converter converts the enum {@link com.dalvavio.mobilecontrol.server.commons.managedobject.macospolicy.MacOsPolicyType} to a readable name.
 *
 *
 */

@FacesConverter(value = "macOsPolicyTypeToString")
public class MacOsPolicyTypeToString implements Converter {

    @Override
    public Object getAsObject(FacesContext context, UIComponent component, String newValue) {
        /*
         * no-op
         */
        return null;
    }


    @Override
    public String getAsString(FacesContext context, UIComponent component, final Object value) throws ConverterException {
        String ret = "";
        if (value == null) {
            return "";
        }

        // A value of any other type throws ClassCastException here.
        final MacOsPolicyType macOsPolicyType = (MacOsPolicyType) value;

        // Only device and user have their own message keys.
        switch (macOsPolicyType) {
            case device:
                ret = "config_macos_policy_createDevicePolicy";
                break;
            case user:
                ret = "config_macos_policy_createUserPolicy";
                break;
            default:
                break;
        }

        // The lookup runs once after the switch for both branches, so a new key needs only a new
        // case.
        ret = Utilities.getLocalizedMessage(ret);
        return ret;
    }

}
