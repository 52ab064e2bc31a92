/*
 * Output-only JSF converter that maps DEP profile status strings to localized labels. Known
 * statuses get their own key, empty text stays empty, and anything else shows the unknown-status
 * label. getAsObject always returns null.
 */
package com.dalvavio.mobilecontrol.server.adminui.converters;

import com.dalvavio.mobilecontrol.server.adminui.util.Utilities;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.convert.Converter;
import javax.faces.convert.FacesConverter;

@FacesConverter("appleDepProfileStatusTranslator")
public class AppleDepProfileStatusTranslator implements Converter {

    @Override
    public Object getAsObject(FacesContext context, UIComponent component, String newValue) {
        return null;
    }

    @Override
    public String getAsString(FacesContext context, UIComponent component, Object value) {

        String ret = "";

        if (value == null) {
            return "";
        }

        // Non-String values are rejected with an IllegalArgumentException rather than being
        // converted through toString.
        if (!(value instanceof String)) {
            throw new IllegalArgumentException("Need String here.");
        }

        String profileStatus = value.toString();

        switch (profileStatus) {
        case "assigned":
            ret = "inv_devices_appleDepDevices_profileStatus_assigned";
            break;
        case "empty":
            ret = "inv_devices_appleDepDevices_profileStatus_empty";
            break;
        case "pushed":
            ret = "inv_devices_appleDepDevices_profileStatus_pushed";
            break;
        case "removed":
            ret = "inv_devices_appleDepDevices_profileStatus_removed";
            break;
        // An empty status returns empty text at once, with no lookup, unlike an unrecognized
        // status.
        case "":
            return "";
        // Matching is case-sensitive, so "Assigned" with a capital letter gets the unknown-status
        // label.
        default:
            ret = "inv_devices_appleDepDevices_profileStatus_unknown";
            break;
        }

        ret = Utilities.getLocalizedMessage(ret);

        return ret;
    }
}
