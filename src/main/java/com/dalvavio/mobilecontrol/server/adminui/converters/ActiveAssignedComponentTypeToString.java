/*
 * Output-only JSF converter that maps a fixed set of component type labels to message keys and
 * localizes the key through Utilities. getAsObject always returns null, so it cannot turn
 * submitted text back into a value.
 */
package com.dalvavio.mobilecontrol.server.adminui.converters;

import com.dalvavio.mobilecontrol.server.adminui.util.Utilities;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.convert.Converter;
import javax.faces.convert.FacesConverter;

/**
 * This class converts a string value into a localized string value
 *
 */
@FacesConverter("activeAssignedComponentTypeToString")
public class ActiveAssignedComponentTypeToString implements Converter<String> {

    @Override
    public String getAsObject(FacesContext context, UIComponent component, String newValue) {
        return null;
    }

    @Override
    public String getAsString(FacesContext context, UIComponent component, String value) {
        String ret = "";

        // A null value returns empty text without any message lookup.
        if (value == null) {
            return "";
        }

        // Matching is exact and case-sensitive, so "SSW Config Profile" finds no case, while "ssw
        // config profile" maps to "general_sme".
        switch (value) {
            case "smsec config profile":
                ret = "general_smsec";
                break;
            case "sse config profile":
                ret = "general_sse";
                break;
            case "ssw config profile":
                ret = "general_sme";
                break;
            case "chrome security policy":
                ret = "general_managementtype_chrome_security";
                break;
            case "native ios mdm user enrolled":
                ret = "general_managementtype_ios_user_enrollment";
                break;
            // Unrecognized labels keep an empty key, which is still passed to the lookup below.
            default:
                ret = "";
                break;
        }

        ret = Utilities.getLocalizedMessage(ret);

        return ret;
    }
}
