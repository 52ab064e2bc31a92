package com.dalvavio.mobilecontrol.server.adminui.profiles.ios.sophoscontainer;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.dalvavio.mobilecontrol.server.commons.sophoscontainer.AppConfigurationGeneral;

import java.util.ArrayList;

import org.junit.jupiter.api.Test;

class GeneralConfigContainerTest {

    // a geofence opened for editing and applied without a change keeps its radius in metres
    @Test
    void geofenceAppliedWithoutChangeKeepsItsRadius() {
        final GeneralConfigContainer container = new GeneralConfigContainer(null);
        container.initDefault();
        container.getConfig().getGeoFencing().add(new AppConfigurationGeneral.GeoFencingData("office", 48.1, 11.5, 1500));

        container.onEditGeoFencingItem(0);
        container.onApplyGeoFencingItem();

        assertEquals(1500, container.getConfig().getGeoFencing().get(0).getRadius());
    }

    // an afternoon time-fencing entry opened for editing in 12-hour mode and cancelled keeps its 24-hour times
    @Test
    void timeFencingCancelledIn12HourModeKeepsItsTimes() {
        final GeneralConfigContainer container = new GeneralConfigContainer(null);
        container.initDefault();
        container.setEnFormat(true);
        container.getConfig().getTimeFencing().add(new AppConfigurationGeneral.TimeFencingData("13:30", "18:05", new ArrayList<>()));

        container.onEditTimeFencingItem(0);
        container.onCancelTimeFencingItem();

        assertEquals("13:30", container.getConfig().getTimeFencing().get(0).getBeginTime());
        assertEquals("18:05", container.getConfig().getTimeFencing().get(0).getEndTime());
    }
}
