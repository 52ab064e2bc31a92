/*
 * Output-only JSF converter that turns an ActiveAssignedObjectError into a localized error
 * description. Null and NO_ERROR give empty text. Each listed error constant maps to a message
 * key, and that key is localized once after the switch. getAsObject always returns null, so the
 * converter is used only for display.
 */
package com.dalvavio.mobilecontrol.server.adminui.converters;

import com.dalvavio.mobilecontrol.server.adminui.util.Utilities;
import com.dalvavio.mobilecontrol.server.commons.assignedobject.ActiveAssignedObjectError;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.convert.Converter;
import javax.faces.convert.FacesConverter;

/**
 * This class converts a ActiveAssignedObjectError value into a localized string value
 *
 */
@FacesConverter("activeAssignedObjectErrorToString")
public class ActiveAssignedObjectErrorToString implements Converter<ActiveAssignedObjectError>{

    @Override
    public ActiveAssignedObjectError getAsObject(FacesContext context, UIComponent component, String newValue) {
        return null;
    }

    @Override
    public String getAsString(FacesContext context, UIComponent component, ActiveAssignedObjectError value) {
        String ret = "";
        
        // This check is needed before the switch, because switching on a null enum reference
        // throws a NullPointerException.
        if (value == null) {
            return "";
        }        

        // NO_ERROR returns early, so a successful assignment shows no text at all.
        if (ActiveAssignedObjectError.NO_ERROR.equals(value)) {
            return "";
        }
        
        switch (value) {
        // The two placeholder errors share one key, so a reader cannot tell them apart in the UI.
        case FILL_PLACEHOLDERS:
            ret = "errordescr_server_export_placeholder_value_missing";
            break;
        case LDAP_LOOKUP:
            ret = "errordescr_server_container_ldap_lookup_error";            
            break;
        case MISSING_PLACEHOLDER:
            ret = "errordescr_server_export_placeholder_value_missing";            
            break;
        case NO_ERROR:
            ret = "";
            break;
        case UNKNOWN:
            ret = "errordescr_server_container_unknown_error";
            break;
        // This key is the generic apply-error text; the macOS converter uses its own key for the
        // same constant.
        case CLIENT_COULD_NOT_APPLY:
            ret = "errordescr_server_container_client_apply_error";
            break;
        // Constants not listed keep the empty key, which is still passed to the lookup.
        default:
            break;
        }
        
        ret = Utilities.getLocalizedMessage(ret);
        
        return ret;       
    }

}
