/*
 * Output-only JSF converter that maps product pricing identifiers to message keys and localizes
 * the chosen key once at the end. getAsObject always returns null.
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
@FacesConverter("afwProductPricingConverter")
public class AfwProductPricingConverter implements Converter {

    @Override
    public Object getAsObject(FacesContext context, UIComponent component, String value) {
        return null;
    }

    @Override
    public String getAsString(FacesContext context, UIComponent component, Object value) {
        String ret = "";

        // A null value returns empty text without a lookup.
        if (value == null) {
            return ret;
        }

        // The switch compares the toString text, so matching is exact and case-sensitive: "Paid"
        // does not match "paid".
        switch (value.toString()) {
        case "free":
            ret = "appl_software_afw_productPricingFree";
            break;
        case "freeWithInAppPurchase":
            ret = "appl_software_afw_productPricingFreeWithInAppPurchase";
            break;
        case "paid":
            ret = "appl_software_afw_productPricingPaid";
            break;
        case "unknown":
            ret = "appl_software_afw_productPricingUnknown";
            break;
        // Unrecognized values get the same key as "unknown", so the raw input is never displayed.
        default:
            ret = "appl_software_afw_productPricingUnknown";
            break;
        }

        // A single lookup covers every branch.
        ret = Utilities.getLocalizedMessage(ret);

        return ret;
    }
}
