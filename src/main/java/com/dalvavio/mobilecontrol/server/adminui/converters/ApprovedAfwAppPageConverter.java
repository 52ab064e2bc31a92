/*
 * Output-only JSF converter that maps Android app page identifiers to localized category names. It
 * uses a chain of exact string comparisons, and each branch returns its own lookup. Identifiers it
 * does not know, including null, fall back to the "other" category, so the result is always a
 * localized label. getAsObject always returns null.
 */
package com.dalvavio.mobilecontrol.server.adminui.converters;

import com.dalvavio.mobilecontrol.server.adminui.util.Utilities;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.convert.Converter;
import javax.faces.convert.FacesConverter;

@FacesConverter("appPageConverter")
public class ApprovedAfwAppPageConverter implements Converter {

    @Override
    public Object getAsObject(FacesContext context, UIComponent component, String value) {
        return null;
    }

    @Override
    public String getAsString(FacesContext context, UIComponent component, Object obj) {
        // String.valueOf turns null into "null", which matches no identifier, so a null value
        // reaches the final else instead of throwing.
        if ("android.afw.pageid.business".equals(String.valueOf(obj))) {
            return Utilities.getLocalizedMessage("appl_software_afw_page_business");
        } else if ("android.afw.pageid.communication".equals(String.valueOf(obj))) {
            return Utilities.getLocalizedMessage("appl_software_afw_page_communication");
        } else if ("android.afw.pageid.education".equals(String.valueOf(obj))) {
            return Utilities.getLocalizedMessage("appl_software_afw_page_education");
        } else if ("android.afw.pageid.enterprise".equals(String.valueOf(obj))) {
            return Utilities.getLocalizedMessage("appl_software_afw_page_enterprise");
        } else if ("android.afw.pageid.financial".equals(String.valueOf(obj))) {
            return Utilities.getLocalizedMessage("appl_software_afw_page_financial");
        } else if ("android.afw.pageid.media".equals(String.valueOf(obj))) {
            // The media page uses the mediaAndVideo key, not a key named after the identifier.
            return Utilities.getLocalizedMessage("appl_software_afw_page_mediaAndVideo");
        } else if ("android.afw.pageid.other".equals(String.valueOf(obj))) {
            // The explicit "other" identifier and the final fallback produce the same text.
            return Utilities.getLocalizedMessage("appl_software_afw_page_other");
        } else if ("android.afw.pageid.productivity".equals(String.valueOf(obj))) {
            return Utilities.getLocalizedMessage("appl_software_afw_page_productivity");
        } else if ("android.afw.pageid.social".equals(String.valueOf(obj))) {
            return Utilities.getLocalizedMessage("appl_software_afw_page_social");
        } else if ("android.afw.pageid.travel".equals(String.valueOf(obj))) {
            return Utilities.getLocalizedMessage("appl_software_afw_page_travel");
        } else if ("android.afw.pageid.utilities".equals(String.valueOf(obj))) {
            return Utilities.getLocalizedMessage("appl_software_afw_page_utilities");
        } else {
            return Utilities.getLocalizedMessage("appl_software_afw_page_other");
        }
    }
}
