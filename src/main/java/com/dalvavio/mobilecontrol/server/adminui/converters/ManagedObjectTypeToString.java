/*
 * Produces the localized display name of a ManagedObjectType by choosing a message key for each
 * constant and resolving it through Utilities. Null yields an empty string, and getAsObject always
 * returns null, so the converter only serves output.
 */
package com.dalvavio.mobilecontrol.server.adminui.converters;

import com.dalvavio.mobilecontrol.server.adminui.util.Utilities;
import com.dalvavio.mobilecontrol.server.commons.managedobject.ManagedObjectType;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.convert.Converter;
import javax.faces.convert.ConverterException;
import javax.faces.convert.FacesConverter;

/**
 * This converter converts the enum {@link ManagedObjectType} to a readable name.
 *
 *
 */

@FacesConverter(value = "managedObjectTypeToString")
public class ManagedObjectTypeToString implements Converter {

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

        // Values that are not a ManagedObjectType throw ClassCastException, and null is handled
        // above so the switch cannot fail on it.
        final ManagedObjectType managedObjectType = (ManagedObjectType) value;

        switch (managedObjectType) {
        case androidProfile:
            ret = "general_managedObjectType_androidProfile";
            break;
        case app:
            ret = "general_managedObjectType_app";
            break;
        case managedDocument:
            ret = "general_managedObjectType_managedDocument";
            break;
        // The key names here do not repeat the constant names, which matters when tracing a label
        // back to its constant.
        case winphoneProfile:
            ret = "general_managedObjectType_windowsMobilePolicy";
            break;
        case windesktopProfile:
            ret = "general_managedObjectType_windowsDesktopPolicy";
            break;
        case iosProfile:
            ret = "general_managedObjectType_iosProfile";
            break;
        case taskbundle:
            ret = "general_managedObjectType_taskbundle";
            break;
        case macosPolicy:
            ret = "general_managedObjectType_macosPolicy";
            break;
        case chromePolicy:
            ret = "general_managedObjectType_chromePolicy";
            break;
        // Constants without a case get the unknown key instead of causing an error.
        default:
            ret = "general_managedObjectType_unknown";
            break;
        }

        // A single lookup after the switch serves every branch, so adding a constant means adding
        // only a case and its key.
        ret = Utilities.getLocalizedMessage(ret);
        return ret;
    }

}
