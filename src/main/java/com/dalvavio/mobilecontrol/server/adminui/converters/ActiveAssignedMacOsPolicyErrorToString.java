/*
 * Output-only JSF converter that turns an ActiveAssignedObjectError into a localized error
 * description for macOS policies. Null and NO_ERROR give empty text, and the listed error
 * constants map to message keys that are looked up once after the switch. It matches
 * activeAssignedObjectErrorToString except that CLIENT_COULD_NOT_APPLY uses a macOS-specific key.
 */
package com.dalvavio.mobilecontrol.server.adminui.converters;

import com.dalvavio.mobilecontrol.server.adminui.util.Utilities;
import com.dalvavio.mobilecontrol.server.commons.assignedobject.ActiveAssignedObjectError;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.convert.Converter;
import javax.faces.convert.FacesConverter;

@FacesConverter("activeAssignedMacOsPolicyErrorToString")
public class ActiveAssignedMacOsPolicyErrorToString implements Converter<ActiveAssignedObjectError>{

    @Override
    public ActiveAssignedObjectError getAsObject(FacesContext context, UIComponent component, String newValue) {
        return null;
    }

    @Override
    public String getAsString(FacesContext context, UIComponent component, ActiveAssignedObjectError value) {
        String ret = "";
        
        // This check must come before the switch, because switching on a null enum throws a
        // NullPointerException.
        if (value == null) {
            return "";
        }        

        // NO_ERROR returns here, so it shows nothing rather than a message.
        if (ActiveAssignedObjectError.NO_ERROR.equals(value)) {
            return "";
        }
        
        switch (value) {
        // FILL_PLACEHOLDERS and MISSING_PLACEHOLDER both map to the same placeholder-missing key.
        case FILL_PLACEHOLDERS:
            ret = "errordescr_server_export_placeholder_value_missing";
            break;
        case LDAP_LOOKUP:
            ret = "errordescr_server_container_ldap_lookup_error";            
            break;
        case MISSING_PLACEHOLDER:
            ret = "errordescr_server_export_placeholder_value_missing";            
            break;
        case UNKNOWN:
            ret = "errordescr_server_container_unknown_error";
            break;
        case CLIENT_COULD_NOT_APPLY:
            ret = "errordescr_server_container_macos_client_apply_error";
            break;
        // Any other constant keeps the empty key, which is still sent to the lookup.
        default:
            break;
        }
        
        ret = Utilities.getLocalizedMessage(ret);
        
        return ret;       
    }

}
