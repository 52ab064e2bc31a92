/*
 * Looks up the localized label for an alternative subject name type code string so it can be
 * displayed; converting text back into an object yields no value.
 */
package com.dalvavio.mobilecontrol.server.adminui.converters;

import com.dalvavio.mobilecontrol.server.adminui.util.Utilities;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.convert.Converter;
import javax.faces.convert.ConverterException;
import javax.faces.convert.FacesConverter;

@FacesConverter("winPhoneAlternativeSubjectNameTypeToString")
public class WinPhoneAlternativeSubjectNameTypeToString implements Converter {

    @Override
    public Object getAsObject(final FacesContext fc, final UIComponent uic, final String newValue) {
        return null;
    }

    @Override
    public String getAsString(final FacesContext fc, final UIComponent uic, final Object value)
            throws ConverterException {

        String ret = "";

        if (value == null) {
            return "";
        }

        // Values must be strings, so any other type fails this cast with a ClassCastException.
        final String v = (String) value;

        // Each of the five known codes selects a message key, which is resolved below; for example
        // "7" picks the url key and "2" the rfc822Name key.
        switch (v) {
            case "9":
                ret = "config_windowsphone_editConfiguration_scep_alternativeSubjectName_settings_registeredId";
                break;
            case "3":
                ret = "config_appleiphone_editConfiguration_scep_alternativeSubjectName_settings_dnsName";
                break;
            case "7":
                ret = "config_windowsphone_editConfiguration_scep_alternativeSubjectName_settings_url";
                break;
            case "2":
                ret = "config_appleiphone_editConfiguration_scep_alternativeSubjectName_settings_rfc822Name";
                break;
            case "11":
                ret = "config_windowsphone_editConfiguration_scep_alternativeSubjectName_settings_userPrincipalName";
                break;
            // Any code outside the five listed reaches the lookup below with an empty key.
            default:
                ret = "";
                break;
        }

        // The text comes from Utilities, so the returned label depends on its message bundle and
        // the current locale.
        ret = Utilities.getLocalizedMessage(ret);
        return ret;
    }
}
