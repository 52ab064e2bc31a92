package com.dalvavio.mobilecontrol.server.adminui.profiles.ios.sophoscontainer;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.dalvavio.mobilecontrol.server.commons.sophoscontainer.AppConfigurationGeneral;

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
}
