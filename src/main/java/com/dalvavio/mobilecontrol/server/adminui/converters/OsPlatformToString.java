/*
 * Maps an OsPlatform value to its localized platform name by picking a message key and resolving
 * it through Utilities. Null and values of any other type give an empty string. getAsObject always
 * returns null, so only output is converted.
 */
package com.dalvavio.mobilecontrol.server.adminui.converters;

import com.dalvavio.mobilecontrol.server.adminui.util.Utilities;
import com.dalvavio.mobilecontrol.server.commons.os.OsPlatform;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.convert.Converter;
import javax.faces.convert.FacesConverter;

/**
 * This converter converts the enum {@link com.dalvavio.mobilecontrol.server.commons.os.OsPlatform} into human readable names.
 *
 *
 */

@FacesConverter(value = "osPlatformToString")
public class OsPlatformToString implements Converter {

    @Override
    public Object getAsObject(FacesContext context, UIComponent component, String newValue) {
        /*
         * no-op
         */
        return null;
    }


    @Override
    public String getAsString(FacesContext context, UIComponent component, final Object value) {
        // isInstance already returns false for null, so the null test only makes the intent
        // explicit.
        if (value != null && OsPlatform.class.isInstance(value)) {
            // The cast cannot fail here because isInstance has just confirmed the type.
            final OsPlatform platform = OsPlatform.class.cast(value);
            String msgKey = null;

            // Each supported platform is compared with equals in turn, and since the constants are
            // distinct, at most one branch sets the key.
            if (OsPlatform.android.equals(platform)) {
                msgKey = "platform_android";
            } else if (OsPlatform.ios.equals(platform)) {
                msgKey = "platform_ios";
            } else if (OsPlatform.macos.equals(platform)) {
                msgKey = "platform_macos";
            } else if (OsPlatform.chrome.equals(platform)) {
                msgKey = "platform_chrome";
            } else if (OsPlatform.windowsdesktop.equals(platform)) {
                msgKey = "platform_windowsdesktop";
            } else if (OsPlatform.windowsphone.equals(platform)) {
                msgKey = "platform_windowsphone";
            }

            // The lookup runs once after the chain, so adding a platform needs only another branch
            // and its key.
            return Utilities.getLocalizedMessage(msgKey);
        } else {
            return "";
        }
    }
}
