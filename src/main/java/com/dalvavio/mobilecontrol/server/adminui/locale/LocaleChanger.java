/*
 * Holds per-session display settings for the admin UI: a locale, a display time zone, an
 * imperial-units flag and an English-format flag, plus date pattern strings derived from them.
 * init seeds the settings from the current JSF view root and the system configuration.
 * changeLocale keeps the locale, the view root and the English-format flag in step. The pattern
 * getters build a new format on every call, so they always reflect the current locale.
 */
package com.dalvavio.mobilecontrol.server.adminui.locale;

import com.dalvavio.mobilecontrol.server.commons.locale.SupportedLocale;
import com.dalvavio.mobilecontrol.server.commons.mdmsystem.MdmSystemConfiguration;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

import javax.annotation.PostConstruct;
import javax.enterprise.context.SessionScoped;
import javax.faces.context.FacesContext;
import javax.inject.Inject;
import javax.inject.Named;

/**
 * LocaleChanger.
 */
@Named("localeChangerBean")
@SessionScoped
public class LocaleChanger implements Serializable {

  private static final long  serialVersionUID = 5974746888751069274L;

  /**
   * Default language is english
   */
  private volatile Locale    currentLocale    = new Locale("en");

  private volatile String    timeZoneForDisplay = null;

  private volatile boolean   imperialUnits      = false;

  /**
   * True when the current locale's language is en. Only init and changeLocale recompute it, so
   * calling setCurrentLocale alone leaves it unchanged.
   */
  private volatile boolean   enFormat       = true;
  
  @Inject
  private MdmSystemConfiguration mdmConfig;

  public LocaleChanger() {
    super();
  }

  @PostConstruct
  public void init() {
     // This needs an active FacesContext with a view root when the bean is created. The configured
     // GUI time zone is taken as is, and imperial units always start off.
     currentLocale = FacesContext.getCurrentInstance().getViewRoot().getLocale();
     timeZoneForDisplay = mdmConfig.getGuiTimezoneForDisplay();
     enFormat = "en".equals(currentLocale.getLanguage());
     imperialUnits = false;
  }

  public String getTimezoneForDisplay() {
    return timeZoneForDisplay;
  }

  public String getPatternDate() {
    // Uses the medium date style for the current locale; the cast relies on the JDK returning a
    // SimpleDateFormat for that locale.
    DateFormat df = DateFormat.getDateInstance(DateFormat.MEDIUM, currentLocale);
    SimpleDateFormat sdf = (SimpleDateFormat) df;
    return sdf.toPattern();
  }

  public String getPatternBoth() {
    // Combines a medium date and a short time into one pattern for the current locale.
    DateFormat df = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT, currentLocale);
    SimpleDateFormat sdf = (SimpleDateFormat) df;
    return sdf.toPattern();
  }

  public String getAuditLogPattern() {
    // English format uses a 12-hour clock with an AM/PM marker, while other languages use a
    // 24-hour clock. For example, 13:05 appears as 01:05:00.000 PM in the first case and as
    // 13:05:00.000 in the second, each after the date.
    if (isEnFormat()) {
      SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss.SSS a");
      return sdf.toPattern();
    }
    else {
      SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
      return sdf.toPattern();
    }
  }
  
  public String getAuditLogSelectionPattern() {
    // The pattern has minute precision, uses a 24-hour clock and ignores the locale; the system
    // message pattern below is identical.
    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    return sdf.toPattern();
  }
  
  public String getSystemMessageSelectionPattern () {
    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    return sdf.toPattern();
  }

  public void setTimeZoneForDisplay(String timeZoneForDisplay) {
    this.timeZoneForDisplay = timeZoneForDisplay;
  }

  public Locale getCurrentLocale() {
    return currentLocale;
  }

  public void setCurrentLocale(Locale currentLocale) {
    this.currentLocale = currentLocale;
  }

  public void changeLocale(String locale) {
    // SupportedLocale.fromString turns the string into a Locale, which then goes through the
    // shared update below.
    changeLocale(SupportedLocale.fromString(locale));
  }

  public void changeLocale(Locale currentLocale) {
    setCurrentLocale(currentLocale);

    FacesContext context = FacesContext.getCurrentInstance();
    // The view root is updated only when both a FacesContext and a view root exist, so the method
    // also works outside a request; the field is set in every case.
    if ((context != null) && (context.getViewRoot() != null)) {
      context.getViewRoot().setLocale(this.currentLocale);
    }
    
    // Reads the parameter, which equals the field just set.
    setEnFormat ("en".equals(currentLocale.getLanguage()));
  }

  public boolean isImperialUnits() {
    return imperialUnits;
  }

  public void setImperialUnits(boolean imperialUnits) {
    this.imperialUnits = imperialUnits;
  }

  public boolean isEnFormat() {
    return enFormat;
  }

  public void setEnFormat(boolean enFormat) {
    this.enFormat = enFormat; 
  }

  public TimeZone getServerTimesZone() {
    // Returns the default time zone of the server JVM, which is unrelated to timeZoneForDisplay.
    return Calendar.getInstance().getTimeZone();
  }
}
