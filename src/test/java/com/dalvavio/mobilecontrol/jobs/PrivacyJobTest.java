package com.dalvavio.mobilecontrol.jobs;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

import static com.dalvavio.mobilecontrol.jobs.AdminSettingsJobTest.ajax;
import static com.dalvavio.mobilecontrol.jobs.AdminSettingsJobTest.button;
import static com.dalvavio.mobilecontrol.jobs.StartedProgram.*;
import static org.junit.jupiter.api.Assertions.*;

/**
 * Settings > General > Privacy: the events that granting the locating records, and one of the portal's locating, listed with
 * their type and source, and filtered by type.
 */
class PrivacyJobTest {

    private static final String GENERAL = "/admin/content/settings/general/showGeneralSettingTabs.xhtml";
    private static final String TABLE = "generalSettingsForm:generalTabView:privacyEvents";

    @Test
    void privacyEventsShowTheirTypeAndSourceAndAreFilteredByType() throws Exception {
        Session admin = CustomerJobTest.adminOfCustomerMadeWithNew();
        // Change locating, a reason, Enable (CustomerDAO.modifyCustomerLocationCapability records the event)
        String page = admin.get(GENERAL).body();
        // The button's id serves as both the source and the only executed component.
        String change = button(page, "Change locating");
        ajax(admin, GENERAL, page, "generalSettingsForm", change, change, Map.of());
        // Enable is searched only after the dialog's id, so a button of the same label earlier on
        // the page is not taken.
        String enable = button(page.substring(page.indexOf("generalSettingsForm:showLocateDialog")), "Enable");
        // The reason text area is executed with the button, or its value would not be processed.
        ajax(admin, GENERAL, page, "generalSettingsForm", enable, enable + " generalSettingsForm:locateReasonTextArea",
                Map.of("generalSettingsForm:locateReasonTextArea", "Lost phone"));
        // a device located from the portal, as DeviceLocateWizard records it
        update("INSERT INTO privacyevent (customerid, username, devicename, timestamp, reason, privacyeventtype, privacyeventsource, tan) "
                + "VALUES (?, 'jane', 'Jane phone', NOW(), 'Where is it', 'LOCALIZATION', 'SSP', 0)", admin.customerId);

        page = admin.get(GENERAL).body();
        // The checks run only on the table's body rows, not on the filter options that carry the
        // same words.
        String rows = page.substring(page.indexOf(TABLE + "_data"));
        rows = rows.substring(0, rows.indexOf("</tbody>"));
        assertTrue(rows.contains(">Locating granted<") && rows.contains(">Admin console<") && rows.contains(">Lost phone<"), rows);
        assertTrue(rows.contains(">Locating<") && rows.contains(">Self Service Portal<"), rows);

        // Filters come in column order: the first is the type, the second the source.
        Matcher filters = Pattern.compile("name=\"(" + Pattern.quote(TABLE) + ":[^\"]+:filter)\"").matcher(page);
        assertTrue(filters.find(), "the type column has a filter");
        String type = filters.group(1);
        assertTrue(filters.find(), "the source column has a filter");
        // the type filter set to "Locating", as the table's filter request sends it
        String filtered = admin.ajax(GENERAL, viewState(page), Map.of("javax.faces.source", TABLE, "javax.faces.partial.execute", TABLE,
                "javax.faces.partial.render", TABLE, TABLE + "_filtering", "true", TABLE + "_encodeFeature", "true",
                "generalSettingsForm", "generalSettingsForm", type, "Locating", filters.group(1), ""));
        assertTrue(filtered.contains(">Self Service Portal<") && !filtered.contains(">Locating granted<"), filtered);
    }
}
