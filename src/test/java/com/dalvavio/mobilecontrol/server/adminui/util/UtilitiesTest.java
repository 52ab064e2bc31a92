package com.dalvavio.mobilecontrol.server.adminui.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dalvavio.mobilecontrol.server.commons.os.Os;
import com.dalvavio.mobilecontrol.server.commons.os.OsPlatform;

import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.stream.Collectors;

import javax.faces.application.FacesMessage;
import javax.faces.model.SelectItem;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.junit.jupiter.api.Test;

class UtilitiesTest {

    @Test
    void navigationTargetsPagesBelowTheConsoleAsFacesRedirect() {
        assertEquals("/admin/content/index.xhtml?faces-redirect=true",
                Utilities.buildRedirectUrl("/content/index.xhtml", true));
        assertEquals("/admin/content/x.xhtml?tab=azure&faces-redirect=true",
                Utilities.buildRedirectUrl("/content/x.xhtml?tab=azure", true));
        assertEquals("/admin/content/index.xhtml?faces-redirect=true",
                Utilities.buildRedirectUrl("/content/index.xhtml?faces-redirect=true", true));
        assertEquals("/admin/content/x.xhtml?tab=azure", Utilities.buildRedirectUrl("/content/x.xhtml?tab=azure", false));
    }

    @SuppressWarnings("unchecked")
    @Test
    void servletMessageIsLocalizedFilledAndKeptInTheSessionForTheNextPage() {
        Map<String, Object> attributes = new HashMap<>();
        HttpSession session = (HttpSession) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {HttpSession.class}, (proxy, method, args) -> {
                    if (method.getName().equals("getAttribute")) {
                        return attributes.get(args[0]);
                    } else if (method.getName().equals("setAttribute")) {
                        attributes.put((String) args[0], args[1]);
                    }
                    return null;
                });
        HttpServletRequest request = (HttpServletRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {HttpServletRequest.class}, (proxy, method, args) -> {
                    if (method.getName().equals("getSession")) {
                        return session;
                    } else if (method.getName().equals("getLocale")) {
                        return Locale.ENGLISH;
                    }
                    return null;
                });

        Utilities.addGlobalMessageToContextForServletContext(request, "test_message_with_values",
                new String[] {"A", "B"}, FacesMessage.SEVERITY_WARN);
        Utilities.addGlobalMessageToContextForServletContext(request, "unknown_key", FacesMessage.SEVERITY_ERROR);

        Map<String, FacesMessage> messages =
                (Map<String, FacesMessage>) attributes.get(GlobalMessageListener.GLOBAL_MESSAGE_SESSION_PARAM);
        assertEquals("Policy A copied to B", messages.get("test_message_with_values").getSummary());
        assertEquals(FacesMessage.SEVERITY_WARN, messages.get("test_message_with_values").getSeverity());
        assertEquals(" MISSING unknown_key MISSING ", messages.get("unknown_key").getDetail());
    }

    @Test
    void timeIsCheckedAndConvertedBetween24And12HourFormat() {
        assertTrue(Utilities.checkTimeInputMatchesFormat("23:59", false, false));
        assertFalse(Utilities.checkTimeInputMatchesFormat("13:00", true, false));
        assertFalse(Utilities.checkTimeInputMatchesFormat("", false, false));
        assertTrue(Utilities.checkTimeInputMatchesFormat("", false, true));

        assertEquals("12:45", Utilities.parseTime("00:45", true, true));
        assertEquals("06:05", Utilities.parseTime("18:05", true, false));
        assertEquals("19:30", Utilities.parseTime("07:30", false, true));
        assertEquals("00:15", Utilities.parseTime("12:15", false, false));
        assertEquals("12:15", Utilities.parseTime("12:15", false, true));
        assertTrue(Utilities.isTimeAm("11:59"));
        assertFalse(Utilities.isTimeAm("12:00"));
    }

    @Test
    void calendarTextIsReadAsStartOrEndOfThatDayInTheZone() {
        TimeZone utc = TimeZone.getTimeZone("UTC");
        assertEquals(1700006400000L, Utilities.getDateFromAccDcCalendarString("2023-11-15", utc, false).getTime());
        assertEquals(1700006400000L + 86399999L, Utilities.getDateFromAccDcCalendarString("2023-11-15", utc, true).getTime());
        assertNull(Utilities.getDateFromAccDcCalendarString("15.11.2023", utc, false));
        Date date = Utilities.getDateFromAccDcCalendarString("2024-02-29", TimeZone.getDefault(), false);
        assertEquals("2024-02-29", Utilities.getAccDcCalendarStringFromDate(date));
    }

    @Test
    void urlListIsTrimmedAndBlankLinesDropped() {
        assertEquals("a.com\nb.com\n", Utilities.cleanUrlList(" a.com \r\n\n\tb.com"));
    }

    @Test
    void osItemsStartWithTheDefaultOsThenFollowTheVersionOrder() {
        List<SelectItem> items = Utilities.generateOsSelectItems(new HashSet<>(Arrays.asList(
                os(1L, "10"), os(2L, "9.1"), os(3L, "---"), os(4L, "9"))), false, "any version");
        assertEquals(Arrays.asList(3L, 4L, 2L, 1L), items.stream().map(SelectItem::getValue).collect(Collectors.toList()));
        assertEquals("any version", items.get(0).getLabel());
        assertEquals(3, Utilities.generateOsSelectItems(new HashSet<>(Arrays.asList(
                os(1L, "10"), os(2L, "9.1"), os(3L, "---"), os(4L, "9"))), true, "any version").size());
    }

    private static Os os(Long id, String version) {
        Os os = new Os();
        os.setOsId(id);
        os.setVersion(version);
        os.setPlatform(OsPlatform.android);
        os.setName("Android " + version);
        return os;
    }
}
