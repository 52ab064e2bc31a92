/*
 * Output-only JSF converter that maps three distribution channel identifiers to localized labels.
 * Any other value is shown as its own toString text. getAsObject always returns null.
 */
package com.dalvavio.mobilecontrol.server.adminui.converters;

import com.dalvavio.mobilecontrol.server.adminui.util.Utilities;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.convert.Converter;
import javax.faces.convert.FacesConverter;

/**
 * Converts key names to the translated strings
 */
@FacesConverter("afwDistributionChannelConverter")
public class AfwDistributionChannelConverter implements Converter {

    @Override
    public Object getAsObject(FacesContext context, UIComponent component, String value) {
        return null;
    }

    @Override
    public String getAsString(FacesContext context, UIComponent component, Object value) {
        String ret = "";

        // A null value gives an empty string.
        if (value == null) {
            return ret;
        }

        // The switch works on toString, so any object whose text equals one of the identifiers
        // matches, not only Strings.
        switch (value.toString()) {
        case "privateGoogleHosted":
            ret = Utilities.getLocalizedMessage("appl_software_afw_distributionChannel_privateGoogleHosted");
            break;
        case "privateSelfHosted":
            ret = Utilities.getLocalizedMessage("appl_software_afw_distributionChannel_privateSelfHosted");
            break;
        case "publicGoogleHosted":
            ret = Utilities.getLocalizedMessage("appl_software_afw_distributionChannel_publicGoogleHosted");
            break;
        // Unknown channels are shown raw and unlocalized; for example "publicSelfHosted" appears
        // exactly as given.
        default:
            ret = value.toString();
            break;
        }

        return ret;
    }
}
