/*
 * Carries a locale and a time zone. Both stay null after the no-argument constructor until set,
 * and the setters let either be replaced at any time.
 */
package com.dalvavio.mobilecontrol.server.commons.api.dataformatter;

import java.time.ZoneId;
import java.util.Locale;

/**
 * Locale and time zone a message is formatted for; used by datetime statements.
 */
public class DataFormatterOptions {

    private Locale locale;

    private ZoneId timezone;

    public DataFormatterOptions() {
    }

    public DataFormatterOptions(Locale locale, ZoneId timezone) {
        this.locale = locale;
        this.timezone = timezone;
    }

    public Locale getLocale() {
        return locale;
    }

    public void setLocale(Locale locale) {
        this.locale = locale;
    }

    public ZoneId getTimezone() {
        return timezone;
    }

    public void setTimezone(ZoneId timezone) {
        this.timezone = timezone;
    }

}
