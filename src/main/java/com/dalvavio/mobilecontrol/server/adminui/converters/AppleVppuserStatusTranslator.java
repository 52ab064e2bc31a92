/*
 * Output-only JSF converter that prefixes a localized status label to an Apple VPP user status.
 * The known statuses are localized, and other statuses are appended as they are.
 */
package com.dalvavio.mobilecontrol.server.adminui.converters;

import com.dalvavio.mobilecontrol.server.adminui.util.Utilities;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.convert.Converter;
import javax.faces.convert.FacesConverter;

@FacesConverter("appleVppuserStatusTranslator")
public class AppleVppuserStatusTranslator implements Converter {

    @Override
    public Object getAsObject(FacesContext context, UIComponent component, String newValue) {
        return null;
    }

    @Override
    public String getAsString(FacesContext context, UIComponent component, Object value) {

        // The prefix is built first, so a null value still returns the bare label.
        String ret = Utilities.getLocalizedMessage("apple_vpp_user_status");

        if (value == null) {
            return ret;
        }

        String userStatus = value.toString();

        // For example, "Registered" gives the label, a space and the localized registered text,
        // while "Retired" gives the label followed by " Retired".
        switch (userStatus) {
            case "Registered":
                return ret.concat(" " + Utilities.getLocalizedMessage("apple_vpp_user_status_registered"));
            case "Associated":
                return ret.concat(" " + Utilities.getLocalizedMessage("apple_vpp_user_status_associated"));
            default:
                return ret.concat(" " + userStatus);
        }
    }
}
