/*
 * Builds an HTML email that reports a batch of event history entries for one customer.
 * buildContent first splits the events into general events without a device and per-device groups.
 * It then writes localized summary paragraphs, a general table if there is one, and one headed
 * table per device. The subject and summary share the event count taken at construction, so later
 * changes to the list size do not show in them.
 */
package com.dalvavio.mobilecontrol.server.commons.mail.template;

import com.dalvavio.mobilecontrol.server.commons.device.Device;
import com.dalvavio.mobilecontrol.server.commons.eventhistory.EventHistory;
import com.dalvavio.mobilecontrol.server.commons.tools.MessageUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.commons.lang3.StringUtils;

public class EventHistoryEmailContent extends EmailTemplate {

    private final static String MSG_EVENT_HISTORY_MAIL_SUBJECT = "event_history_mail_subject";
    private final static String MSG_EVENT_HISTORY_MAIL_TEXT = "event_history_mail_text";
    private final static String MSG_EVENT_HISTORY_MAIL_TEXT_GENERAL = "event_history_mail_text_general";
    private final static String MSG_EVENT_HISTORY_MAIL_TEXT_DEVICE = "event_history_mail_text_device";
    private final static String MSG_EVENT_HISTORY_MAIL_TEXT_TIMEZONE = "event_history_mail_text_timezone";
    private final static String MSG_EVENT_HISTORY_MAIL_TEXT_DEVICEGROUP = "event_history_mail_text_devicegroup";
    private final static String MSG_EVENT_HISTORY_MAIL_TEXT_USER = "event_history_mail_text_user";
    private final static String MSG_EVENT_HISTORY_MAIL_TEXT_LINK_ADMIN = "event_history_mail_text_link_admin";
    private final static String MSG_EVENT_HISTORY_MAIL_TEXT_SUMMARY = "event_history_mail_text_summary";
    private final static String MSG_EVENT_HISTORY_MAIL_TEXT_SEVERITY = "event_history_mail_text_severity";
    private final static String EVENT_SEVERITY_LOW = "event_severity_low";
    private final static String EVENT_SEVERITY_MEDIUM = "event_severity_medium";
    private final static String EVENT_SEVERITY_HIGH = "event_severity_high";

    /**
     * Input order is kept within each group that sortEvents builds.
     */
    private List<EventHistory> eventHistoryList;

    /**
     * Rebuilt by sortEvents on every buildContent call, and null before the first call.
     */
    private Map<Device, List<EventHistory>> eventsDevices;
    private List<EventHistory> eventsGeneral;

    private String customerName;
    private String adminPortal;
    private MessageUtils msgUtils;
    private int sizeOfReportedEventHistories;
    /**
     * Only HIGH and HIGH_MEDIUM add a severity sentence to the summary.
     */
    private String severity;

    public EventHistoryEmailContent(List<EventHistory> eventHistoryList, String customerName, MessageUtils msgUtils, String adminPortal, String severity) {
        this.eventHistoryList = eventHistoryList;
        this.customerName = customerName;
        this.adminPortal = adminPortal;
        this.msgUtils = msgUtils;
        this.severity = severity;
        // Dereferences the list, so a null list fails here rather than at build time.
        this.sizeOfReportedEventHistories = eventHistoryList.size();
    }

    @Override
    protected String buildContent() {
        // Must run first, because it fills eventsGeneral and eventsDevices, which the sections
        // below read.
        sortEvents();

        StringBuilder sb = new StringBuilder();

        // build summary section
        sb.append("<p>");
        sb.append(this.msgUtils.getLocalizedMessage(MSG_EVENT_HISTORY_MAIL_TEXT));
        sb.append("</p>");

        sb.append("<p>");
        // Passes the count taken at construction and the customer name as the two message
        // parameters.
        sb.append(this.msgUtils.getLocalizedMessage(MSG_EVENT_HISTORY_MAIL_TEXT_SUMMARY, new String[]{String.valueOf(sizeOfReportedEventHistories), customerName}));
        if ("HIGH".equals(severity) || "HIGH_MEDIUM".equals(severity)) {
            sb.append(" ");
            // getSeverity maps HIGH to the high label and HIGH_MEDIUM to the medium label.
            sb.append(this.msgUtils.getLocalizedMessage(MSG_EVENT_HISTORY_MAIL_TEXT_SEVERITY, new String[]{getSeverity()}));
        }
        sb.append("</p>");

        sb.append("<p>");
        sb.append(this.msgUtils.getLocalizedMessage(MSG_EVENT_HISTORY_MAIL_TEXT_LINK_ADMIN, new String[]{adminPortal}));
        sb.append("</p>");

        sb.append("<p>");
        sb.append(this.msgUtils.getLocalizedMessage(MSG_EVENT_HISTORY_MAIL_TEXT_TIMEZONE, new String[]{this.msgUtils.getServerTimeZone()}));
        sb.append("</p>");

        // build general events section
        if (!eventsGeneral.isEmpty()) {
            sb.append("<h3>");
            sb.append(this.msgUtils.getLocalizedMessage(MSG_EVENT_HISTORY_MAIL_TEXT_GENERAL));
            sb.append("</h3>");
            createTable(sb, eventsGeneral);
            sb.append("<br/>");
        }

        // build device events section
        sb.append("<h3>");
        sb.append(this.msgUtils.getLocalizedMessage(MSG_EVENT_HISTORY_MAIL_TEXT_DEVICE));
        sb.append("</h3>");
        for (Map.Entry<Device, List<EventHistory>> entry : eventsDevices.entrySet()) {
            Device device = entry.getKey();
            sb.append("<strong>");
            // Text taken from the device is HTML-escaped before insertion, while localized labels
            // are appended as returned.
            sb.append(StringEscapeUtils.escapeHtml4(device.getName()));
            if (device.getDescription() != null && StringUtils.isNotBlank(device.getDescription())) {
                sb.append(" - ");
                sb.append(StringEscapeUtils.escapeHtml4(device.getDescription()));
            }
            sb.append(" (");
            sb.append(this.msgUtils.getLocalizedMessage(MSG_EVENT_HISTORY_MAIL_TEXT_DEVICEGROUP) + " ");
            // getDeviceGroup is dereferenced without a check, so every device that has events
            // needs a group.
            sb.append(StringEscapeUtils.escapeHtml4(device.getDeviceGroup().getName()));
            // The user clause is added only when the user is non-null and has a non-blank display
            // name.
            if (device.getUser() != null && StringUtils.isNotBlank(device.getUser().getDisplayName())) {
                sb.append(", ");
                sb.append(this.msgUtils.getLocalizedMessage(MSG_EVENT_HISTORY_MAIL_TEXT_USER) + " ");
                sb.append(StringEscapeUtils.escapeHtml4(device.getUser().getDisplayName()));
            }
            sb.append(")");
            sb.append("</strong>");
            sb.append("<br/>");

            createTable(sb, entry.getValue());
            sb.append("<br/>");
        }

        return sb.toString();
    }

    private String getSeverity() {
        // Defaults to the high label. HIGH_MEDIUM picks medium, HIGH_MEDIUM_LOW picks low, and any
        // other value keeps high.
        String messageSeverity = this.msgUtils.getLocalizedMessage(EVENT_SEVERITY_HIGH);
        if ("HIGH_MEDIUM".equals(severity)) {
            messageSeverity = this.msgUtils.getLocalizedMessage(EVENT_SEVERITY_MEDIUM);
        } else if ("HIGH_MEDIUM_LOW".equals(severity)) {
            messageSeverity = this.msgUtils.getLocalizedMessage(EVENT_SEVERITY_LOW);
        }
        return messageSeverity;
    }


    /**
     * Writes one table row per event with three padded cells: the localized severity, the reported
     * time and a description.
     */
    private void createTable(StringBuilder sb, List<EventHistory> eventHistories) {
        sb.append("<table>");
        for (EventHistory eventHistory : eventHistories) {
            sb.append("<tr>");
            sb.append("<td style=\"padding:5px;\">");
            sb.append(this.msgUtils.getLocalizedMessage(eventHistory.getSeverity().getMessage()));
            sb.append("</td>");
            sb.append("<td style=\"padding:5px;\">");
            // getReportedAt is wrapped in a Date, which takes it as epoch milliseconds, and
            // formatted with the combined date-time pattern and the locale.
            sb.append(MessageUtils.getLocalizedDate(new Date(eventHistory.getReportedAt()),
                    this.msgUtils.getPatternBoth(), this.msgUtils.getLocale()));
            sb.append("</td>");
            sb.append("<td style=\"padding:5px;\">");
            // The description formatter receives both patterns, the locale, and the message lookup
            // as a method reference for any keys it resolves.
            sb.append(MessageUtils.mapEventHistoryTypeToDescription(eventHistory, this.msgUtils.getPatternDate(),
                    this.msgUtils.getPatternBoth(), this.msgUtils.getLocale(), this.msgUtils::getLocalizedMessage));
            sb.append("</td>");
            sb.append("</tr>");
        }
        sb.append("</table>");
    }

    /**
     * Example: devices A named Phone, B named Phone and C named Alpha, with events arriving as A,
     * B, A, C, give the map keys C, A, B. A holds its two events in arrival order.
     */
    private void sortEvents() {
        // Devices are sorted by name through the comparator; distinct devices with the same name
        // keep separate entries in order of first appearance; a null name throws.
        List<Device> seenDevices = new ArrayList<>();
        eventsDevices = new TreeMap<>((d1, d2) -> {
            int byName = d1.getName().compareTo(d2.getName());
            if (byName != 0 || d1.equals(d2)) {
                return byName;
            }
            // Only reached for distinct devices that share a name. Both are already in seenDevices
            // by then, so indexOf never returns -1 here.
            return Integer.compare(seenDevices.indexOf(d1), seenDevices.indexOf(d2));
        });
        eventsGeneral = new ArrayList<>();

        for (EventHistory eventHistory : eventHistoryList) {
            Device device = eventHistory.getDevice();
            if (device == null) {
                eventsGeneral.add(eventHistory);
                continue;
            }
            // Registering the device before the map lookup gives the comparator a first-appearance
            // index for it.
            if (!seenDevices.contains(device)) {
                seenDevices.add(device);
            }
            // get() also uses the comparator, so events are grouped per device while keeping
            // their input order.
            if (eventsDevices.get(device) == null) {
                List<EventHistory> events = new ArrayList<>();
                events.add(eventHistory);
                eventsDevices.put(device, events);
            } else {
                eventsDevices.get(device).add(eventHistory);
            }
        }
    }

    @Override
    protected String buildHeader() {
        return "<meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\">" +
                "<style>" +
                "body { font-family: Calibri, sans-serif; font-size: 14px; }" +
                ".disclaimer { color: #a0a0a0; }" +
                "</style><html><head></head><body>";
    }

    @Override
    protected String buildFooter() {
        // Closes the body and html elements that buildHeader opened.
        return "</body></html>";
    }

    @Override
    protected String getSubject() {
        // Uses the same count and customer name as the summary paragraph.
        return this.msgUtils.getLocalizedMessage(MSG_EVENT_HISTORY_MAIL_SUBJECT, new String[] {String.valueOf(sizeOfReportedEventHistories), customerName});
    }
}
