package com.dalvavio.mobilecontrol.server.adminui.converters;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.convert.Converter;
import javax.faces.convert.FacesConverter;

/**
 * This converter shortens the unwieldy full names of the device models returned
 * by various vendors.
 *
 *
 */

@FacesConverter(value = "deviceModelNameShortener")
public class DeviceModelNameShortener implements Converter {
    /**
     * Display-only converter: nothing is ever parsed back, so this always returns null.
     */
    @Override
    public Object getAsObject(FacesContext context, UIComponent component, String newValue) {
        /*
         * no-op
         */
        return null;
    }

    @Override
    public String getAsString(FacesContext context, UIComponent component, final Object value) {
        String ret = "";
        if (value == null) {
            return "";
        }

        if (!(value instanceof String)) {
            return value.toString();
        }

        ret = (String) value;

        // Every occurrence is removed, not just a leading one, so a model name like "Apple iPhone
        // 12" becomes "iPhone 12".
        ret = ret.replaceAll("Apple ", "");

        /**
         * drop the vendor name where the product line already identifies the device
         */
        ret = ret.replaceAll("NOKIA Lumia", "Lumia");
        ret = ret.replaceAll("Samsung Galaxy", "Galaxy");

        // Only this exact vendor string is rewritten; other virtual platform names pass through
        // unchanged.
        ret = ret.replaceAll("VMware, Inc. VMware Virtual Platform", "VMWare Virtual Platform");

        return ret;
    }
}
