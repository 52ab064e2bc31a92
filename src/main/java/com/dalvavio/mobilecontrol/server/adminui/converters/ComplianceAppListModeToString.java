/*
 * Output-only JSF converter that shows the app-list criteria of a ComplianceCriteriaType as
 * localized labels. The blacklist, whitelist and mandatory-app types map to message keys, which
 * are localized once after the switch. getAsObject always returns null.
 */
package com.dalvavio.mobilecontrol.server.adminui.converters;

import com.dalvavio.mobilecontrol.server.adminui.util.Utilities;
import com.dalvavio.mobilecontrol.server.commons.compliance.ComplianceCriteriaType;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.convert.Converter;
import javax.faces.convert.ConverterException;
import javax.faces.convert.FacesConverter;

/**
 * This class converts a ComplianceCriteriaType value into a localized string value
 *
 */
@FacesConverter("complianceAppListModeToString")
public class ComplianceAppListModeToString implements Converter {

    @Override
    public Object getAsObject(FacesContext context, UIComponent component, String newValue) {
        return null;
    }

    @Override
    public String getAsString(FacesContext context, UIComponent component, Object value) throws ConverterException {
        String ret = "";

        // A null value returns empty text before the cast.
        if (value == null) {
            return "";
        }

        // The cast throws a ClassCastException for any value that is not a ComplianceCriteriaType.
        ComplianceCriteriaType criteriaType = (ComplianceCriteriaType) value;
        switch (criteriaType) {
            case general_blacklisted_apps:
                ret = "compliance_settings_generalBlacklistedApps";
                break;
            case general_whitelisted_apps:
                ret = "compliance_settings_generalWhitelistedApps";
                break;
            case general_mandatory_apps:
                ret = "compliance_settings_generalMandatoryApps";
                break;
            // Criteria types other than the three app-list types return empty text at once, with
            // no lookup.
            default:
                return "";
        }

        // Only the three app-list keys reach this lookup.
        ret = Utilities.getLocalizedMessage(ret);

        return ret;
    }

}
