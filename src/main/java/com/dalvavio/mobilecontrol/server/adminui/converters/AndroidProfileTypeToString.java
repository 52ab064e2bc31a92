/*
 * Output-only JSF converter that shows an AndroidProfileType as a localized label. Each profile
 * type maps to its "create" message key, and the key is localized once after the switch.
 * getAsObject always returns null, so the converter cannot parse submitted text.
 */
package com.dalvavio.mobilecontrol.server.adminui.converters;

import com.dalvavio.mobilecontrol.server.adminui.util.Utilities;
import com.dalvavio.mobilecontrol.server.commons.managedobject.androidprofile.AndroidProfileType;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.convert.Converter;
import javax.faces.convert.ConverterException;
import javax.faces.convert.FacesConverter;

/**
 * This class converts an AndroidProfileType value into a localized string value
 *
 */
@FacesConverter("androidProfileTypeToString")
public class AndroidProfileTypeToString implements Converter {

    @Override
    public Object getAsObject(FacesContext context, UIComponent component, String newValue) {
        return null;
    }

    @Override
    public String getAsString(FacesContext context, UIComponent component, Object value) throws ConverterException {
        String ret = "";

        // A null value returns empty text before the cast and the switch.
        if (value == null) {
            return "";
        }

        // The cast throws a ClassCastException for any value that is not an AndroidProfileType,
        // for example a String holding the constant name.
        AndroidProfileType androidProfileType = (AndroidProfileType) value;
        // Each case only chooses a key; localization happens once below, so a new constant needs
        // only a new case with its key.
        switch (androidProfileType) {
        case DEVICE_CONFIGURATION:
            ret = "config_general_createAndroidDevicePolicy";
            break;
        case CONTAINER_CONFIGURATION:
            ret = "config_general_createContainerProfile";
            break;
        case SMSEC_CONFIGURATION:
            ret = "config_general_createSmSecProfile";
            break;
        case DALVAVIO_CONTAINER_CONFIGURATION:
            ret = "config_general_createDalvavioContainerProfile";
            break;
        case ANDROID_FOR_WORK_CONFIGURATION:
            ret = "config_general_createAndroidForWorkProfile";
            break;
        case ANDROID_FOR_WORK_DEVICE_OWNER_CONFIGURATION:
            ret = "config_general_createAndroidForWorkDeviceOwnerPolicy";
            break;
        // Constants without a case fall back to the "transition_states_unknown" key instead of
        // empty text.
        default:
            ret = "transition_states_unknown";
            break;
        }

        // The chosen key is turned into text in the current UI language here.
        ret = Utilities.getLocalizedMessage(ret);

        return ret;
    }
}
