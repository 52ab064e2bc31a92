package com.dalvavio.mobilecontrol.server.adminui.converters;

import com.dalvavio.mobilecontrol.server.adminui.locale.LocaleChanger;

import java.text.SimpleDateFormat;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.Calendar;
import java.util.Date;

import javax.enterprise.context.RequestScoped;
import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.convert.Converter;
import javax.faces.convert.ConverterException;
import javax.inject.Inject;
import javax.inject.Named;

import org.jboss.logging.Logger;

/**
 * Converts an "HH:mm" time between the admin's display time zone and the server's time zone; the
 * date part is always today's, so only hour and minute carry over.
 */
@Named("adminTimeZoneConverter")
@RequestScoped
public class AdminTimeZoneConverter implements Converter {

    private static final Logger LOGGER = Logger.getLogger(AdminTimeZoneConverter.class);

    @Inject
    private LocaleChanger localeChangerBean;

    @Override
    public Object getAsObject(FacesContext context, UIComponent component, String newValue) {
        if (newValue == null) {
            return null;
        }

        // Returning the time in SERVERS time zone!!
        LOGGER.debug(" ");
        LOGGER.debug("time to convert to SERVERs time zone: " + newValue);

        // Expects "HH:mm"; input without a colon or with non-numeric parts is rejected with a
        // ConverterException.
        String[] parts = newValue.split(":");
        int hour;
        int minutes;
        try {
            hour = Integer.parseInt(parts[0]);
            minutes = Integer.parseInt(parts[1]);
        } catch (ArrayIndexOutOfBoundsException | NumberFormatException e) {
            throw new ConverterException("Invalid time: " + newValue, e);
        }

        // current date, a timezone for it and admins timezone
        String adminsUiTimeZoneString = localeChangerBean.getTimezoneForDisplay();
        ZoneId adminsTimeZoneId = ZoneId.of(adminsUiTimeZoneString);
        // Today's date in the admin's zone, so the entered time is anchored to the admin's current
        // day, which can differ from the server's day near midnight.
        ZonedDateTime adminsCurrentDate = ZonedDateTime.now().withZoneSameInstant(adminsTimeZoneId);

        // date from user with hour and minutes
        ZonedDateTime selectedTime = ZonedDateTime.of(adminsCurrentDate.getYear(), adminsCurrentDate.getMonthValue(),
                adminsCurrentDate.getDayOfMonth(), hour, minutes, 0, 0,
                adminsCurrentDate.getZone());
        LOGGER.debug("admins timezone and offset : " + adminsTimeZoneId + " "
                + selectedTime.getZone().getRules().getOffset(selectedTime.toInstant()));

        // get SERVERs time zone, convert date to be saved into it
        ZoneId serversTimeZoneId = localeChangerBean.getServerTimesZone().toZoneId();
        // Same instant, new zone: for example 09:00 in a UTC+2 admin zone becomes 07:00 in a UTC
        // server zone.
        ZonedDateTime savedTimeConvertedInServersTimeZone = selectedTime.withZoneSameInstant(serversTimeZoneId);
        // The returned Date is an instant; the server-zone conversion only affects the logged
        // value.
        Date convertedDate = Date.from(savedTimeConvertedInServersTimeZone.toInstant());

        LOGGER.debug("servers timezone and offset: " + savedTimeConvertedInServersTimeZone.getZone() + " "
                + savedTimeConvertedInServersTimeZone.getZone().getRules()
                        .getOffset(savedTimeConvertedInServersTimeZone.toInstant()));

        LOGGER.debug("converted time to save: " + convertedDate);

        return convertedDate;
    }

    @Override
    public String getAsString(FacesContext context, UIComponent component, Object value) {
        if (value == null) {
            return "";
        } else {

            // This date for display is in the SERVERs time zone
            Date dateInServersTimeZone = (Date) value;
            LOGGER.debug(" ");
            LOGGER.debug("time to convert to ADMINs time zone: " + dateInServersTimeZone);

            // get time of read date in SERVERs timezone
            Calendar tempCal = Calendar.getInstance();
            tempCal.setTime(dateInServersTimeZone);
            // The stored date is ignored; only its hour and minute, read in the JVM default zone,
            // are placed on today's date.
            LocalDateTime servers = LocalDateTime.of(ZonedDateTime.now().getYear(), ZonedDateTime.now().getMonthValue(),
                    ZonedDateTime.now().getDayOfMonth(), tempCal.get(Calendar.HOUR_OF_DAY), tempCal.get(Calendar.MINUTE));

            // get time zone of SERVER
            ZoneId serversZone = ZoneId.of(localeChangerBean.getServerTimesZone().getID());
            // create the zoned version of read time
            ZonedDateTime serversTime = ZonedDateTime.of(servers, serversZone);
            LOGGER.debug(
                    "servers timezone and offset: " + serversZone + " " + serversZone.getRules().getOffset(serversTime.toInstant()));

            // get ADMINs time zone
            ZoneId adminsTimeZone = ZoneId.of(localeChangerBean.getTimezoneForDisplay());
            // convert read time to ADMINs time zone
            ZonedDateTime dateInAdminsTimeZone = serversTime.withZoneSameInstant(adminsTimeZone);
            LOGGER.debug("admins timezone and offset: " + dateInAdminsTimeZone.getZone() + " "
                    + dateInAdminsTimeZone.getZone().getRules().getOffset(dateInAdminsTimeZone.toInstant()));

            // create date from time in ADMINs time zone
            tempCal.set(Calendar.HOUR_OF_DAY, dateInAdminsTimeZone.getHour());
            tempCal.set(Calendar.MINUTE, dateInAdminsTimeZone.getMinute());
            Date convertedDate = tempCal.getTime();
            LOGGER.debug("converted time for admin: " + convertedDate);

            // Date > String
            SimpleDateFormat df = new SimpleDateFormat("HH:mm");
            return df.format(convertedDate);
        }
    }
}
