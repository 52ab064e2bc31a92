/*
 * Turns an IosProfileType value into a localized label. getAsString casts the value, and
 * getLocalizedMessage maps the constant to a message key and resolves that key through Utilities.
 * Null yields an empty string, and getAsObject always returns null, so the converter is for
 * display only.
 */
package com.dalvavio.mobilecontrol.server.adminui.converters;

import com.dalvavio.mobilecontrol.server.adminui.util.Utilities;
import com.dalvavio.mobilecontrol.server.commons.managedobject.iosprofile.IosProfileType;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.convert.Converter;
import javax.faces.convert.ConverterException;
import javax.faces.convert.FacesConverter;

/**
 * This converter converts the enum {@link IosProfileType} to a readable name.
 *
 *
 */

@FacesConverter(value = "iosProfileTypeToString")
public class IosProfileTypeToString implements Converter {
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

        // Any value that is not an IosProfileType throws ClassCastException, and the null check
        // above keeps the switch from failing on null.
        final IosProfileType iosProfileType = (IosProfileType) value;

        ret = getLocalizedMessage(iosProfileType);

        return ret;
    }

    /**
     * Constants without their own case fall to the unknown-state key, so a key is always chosen
     * before the lookup.
     */
    private String getLocalizedMessage(final IosProfileType iosProfileType) {
        String ret;

        switch (iosProfileType) {
        case configuration:
            ret = "config_general_createDevicePolicy";
            break;
        case importedConfiguration:
            ret = "config_appleiphone_importedProfile";
            break;
        case provisioning:
            ret = "config_appleiphone_provisioningProfile";
            break;
        case dalvavioContainerConfiguration:
            ret = "config_general_createDalvavioContainerProfile";
            break;
        case smsec:
            ret = "config_general_createSmSecProfile";
            break;
        case userConfiguration:
            ret = "config_general_createUserPolicy";
            break;
        default:
            ret = "transition_states_unknown";
            break;
        }

        // The lookup runs once after the switch, so every branch shares one resolution path.
        ret = Utilities.getLocalizedMessage(ret);

        return ret;
    }
}
