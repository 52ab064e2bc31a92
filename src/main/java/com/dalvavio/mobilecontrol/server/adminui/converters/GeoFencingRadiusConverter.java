/*
 * Formats a geofence radius stored in meters as a whole number of kilometers, or of miles when the
 * injected locale bean reports imperial units, rounding up in both cases. Only display is
 * supported, and getAsObject returns null.
 */
package com.dalvavio.mobilecontrol.server.adminui.converters;

import com.dalvavio.mobilecontrol.server.adminui.locale.LocaleChanger;

import javax.enterprise.context.RequestScoped;
import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.convert.Converter;
import javax.faces.convert.ConverterException;
import javax.inject.Inject;
import javax.inject.Named;

/**
 * This converter converts a radius from meters to kilometers, or to miles if imperial unit system is used.
 */
@RequestScoped
@Named("geoFencingRadiusConverter")
public class GeoFencingRadiusConverter implements Converter {

    @Inject
    private LocaleChanger localeChangerBean;


    /**
    * no-op
    */
    @Override
    public Object getAsObject(final FacesContext context, final UIComponent component, final String newValue) {
        return null;
    }

    @Override
    public String getAsString(final FacesContext context, final UIComponent component, final Object value) throws ConverterException {
        if (value == null) {
            return "";
        }

        // A value that is not an Integer throws ClassCastException here.
        final Integer geoRadius = (Integer)value;
        Integer returnRadius = geoRadius;

        if (localeChangerBean.isImperialUnits() == false) {
            // 2500 m gives 2.5, rounded up to 3, and any radius from 1 to 1000 m shows as 1.
            returnRadius = (int)Math.ceil(geoRadius * 0.001);

            return String.valueOf(returnRadius);
        } else {
            // With this factor, 2500 m gives 1.5625, which is rounded up to 2.
            returnRadius = (int)Math.ceil(geoRadius * 0.000625);

            return returnRadius.toString();
        }
    }

}
