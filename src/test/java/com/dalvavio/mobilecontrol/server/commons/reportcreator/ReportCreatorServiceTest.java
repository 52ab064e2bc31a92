package com.dalvavio.mobilecontrol.server.commons.reportcreator;

import static org.junit.jupiter.api.Assertions.assertSame;

import java.util.Collections;

import org.junit.jupiter.api.Test;

class ReportCreatorServiceTest {

    // The "apps on devices" views are whitelisted and listed on the Reports page, so they must
    // reach their repository reports instead of the "not implemented" default.
    @Test
    void appsOnDevicesViewsReachTheirReports() {
        final ReportResultDTO byCustomer = new ReportResultDTO(Collections.emptyList(), Collections.emptyList());
        final ReportResultDTO all = new ReportResultDTO(Collections.emptyList(), Collections.emptyList());
        // The repository overrides only these two reports. assertSame proves the service hands
        // back the repository's own object rather than a copy or the default result.
        final ReportCreatorService service = new ReportCreatorService(new ReportCreatorRepository() {
            @Override
            public ReportResultDTO reportAppsOnDevices(final Long customerId) {
                return byCustomer;
            }

            @Override
            public ReportResultDTO reportAllAppsOnDevices() {
                return all;
            }
        });
        assertSame(byCustomer, service.getReportResultsByView(1L, "report_apps_on_devices"));
        // The customer id 0 is passed for the "all" view, so the view name alone has to pick the
        // method.
        assertSame(all, service.getReportResultsByView(0L, "report_all_apps_on_devices"));
    }
}
