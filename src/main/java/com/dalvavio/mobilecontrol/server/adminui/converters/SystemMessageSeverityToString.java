/*
 * Shows a SystemMessageSeverity as its localized name by mapping note, warning and critical to
 * their message keys and resolving the key through Utilities. Null gives an empty string, and
 * getAsObject always returns null.
 */
package com.dalvavio.mobilecontrol.server.adminui.converters;

import com.dalvavio.mobilecontrol.server.adminui.util.Utilities;
import com.dalvavio.mobilecontrol.server.commons.systemmessage.SystemMessageSeverity;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.convert.Converter;
import javax.faces.convert.ConverterException;
import javax.faces.convert.FacesConverter;

/**
 * This converter converts the enum {@link com.dalvavio.mobilecontrol.server.commons.systemmessage.SystemMessageSeverity} to a readable name.
 *
 *
 */

@FacesConverter(value = "systemMessageSeverityToString")
public class SystemMessageSeverityToString implements Converter {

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

        // A value of another type throws ClassCastException, and null never reaches the switch.
        final SystemMessageSeverity systemMessageSeverity = (SystemMessageSeverity) value;

        switch (systemMessageSeverity) {
        case note:
            ret = "user_settings_systemSetup_tab_systemMessages_severity_note";
            break;
        case warning:
            ret = "user_settings_systemSetup_tab_systemMessages_severity_warning";
            break;
        case critical:
            ret = "user_settings_systemSetup_tab_systemMessages_severity_critical";
            break;
        // Any constant other than the three listed resolves the unknown-severity key.
        default:
            ret = "user_settings_systemSetup_tab_systemMessages_severity_unknown";
            break;
        }

        // One lookup after the switch serves all branches, so a new severity only needs a case
        // above.
        ret = Utilities.getLocalizedMessage(ret);
        return ret;
    }

}
