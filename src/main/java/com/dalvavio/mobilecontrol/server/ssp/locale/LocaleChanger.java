package com.dalvavio.mobilecontrol.server.ssp.locale;

import com.dalvavio.mobilecontrol.server.commons.locale.SupportedLocale;
import com.dalvavio.mobilecontrol.server.commons.mdmsystem.MdmSystemConfiguration;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

import javax.annotation.PostConstruct;
import javax.enterprise.context.SessionScoped;
import javax.faces.context.FacesContext;
import javax.inject.Inject;
import javax.inject.Named;

import org.jboss.logging.Logger;

/**
 * Class for changing language
 */
@Named ("localeChangerSspBean")
@SessionScoped
public class LocaleChanger implements Serializable
{
    private static final long serialVersionUID = 7452232147591351317L;

    private static final Logger LOGGER = Logger.getLogger(LocaleChanger.class);

    // Default only until init() replaces it with the locale of the current view.
    private volatile Locale currentLocale = new Locale("en");

    private volatile String timeZoneForDisplay = null;

    @Inject
    private MdmSystemConfiguration config;


    /**
     * initialize bean
     */
    @PostConstruct
    public void init()
    {
        // Needs an active FacesContext with a view root, so the bean must first be created during
        // a JSF request.
        currentLocale = FacesContext.getCurrentInstance().getViewRoot().getLocale();
        timeZoneForDisplay = config.getGuiTimezoneForDisplay();
    }

    public String getTimezoneForDisplay()
    {
        return timeZoneForDisplay;
    }

    public String getPatternDate()
    {
        // The cast below relies on the JDK returning a SimpleDateFormat for this locale; the
        // pattern changes with currentLocale.
        java.text.DateFormat df = java.text.DateFormat.getDateInstance(DateFormat.MEDIUM, currentLocale);

        SimpleDateFormat sdf = (SimpleDateFormat) df;

        return sdf.toPattern();
    }

    public String getPatternBoth()
    {
        // Medium date with short time, e.g. both parts joined into a single pattern for the
        // locale.
        java.text.DateFormat df = java.text.DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT, currentLocale);

        SimpleDateFormat sdf = (SimpleDateFormat) df;

        return sdf.toPattern();
    }


    public void setTimeZoneForDisplay(String timeZoneForDisplay)
    {
        this.timeZoneForDisplay = timeZoneForDisplay;
    }


    public Locale getCurrentLocale()
    {
        return currentLocale;
    }

    public void setCurrentLocale(Locale currentLocale)
    {
        this.currentLocale = currentLocale;
    }

    public void changeLocale(String locale)
    {
        // The string is mapped through SupportedLocale before being applied.
        changeLocale(SupportedLocale.fromString(locale));
    }

    public void changeLocale(Locale currentLocale)
    {
        // The field is updated before the view root so later pattern getters use the new locale.
        this.setCurrentLocale(currentLocale);
        FacesContext context = FacesContext.getCurrentInstance();
        context.getViewRoot().setLocale(this.currentLocale);
    }

    /**
     * sets the language to German
     *
     * @return null to stay on the current page
     */
    public String setGerman()
    {
        LOGGER.trace("setGerman()");
        FacesContext context = FacesContext.getCurrentInstance();
        // The view root and the stored locale are set together so the current page and later
        // requests stay in step.
        context.getViewRoot().setLocale(Locale.GERMAN);
        currentLocale = Locale.GERMAN;
        return null; // stay on current page
    }

    /**
     * sets the language to English
     *
     * @return null to stay on the current page
     */
    public String setEnglish()
    {
        LOGGER.trace("setEnglish()");
        FacesContext context = FacesContext.getCurrentInstance();
        context.getViewRoot().setLocale(Locale.ENGLISH);
        currentLocale = Locale.ENGLISH;
        return null; // stay on current page
    }

    /**
     * sets the language to French
     *
     * @return null to stay on the current page
     */
    public String setFrench()
    {
        LOGGER.trace("setFrench()");
        FacesContext context = FacesContext.getCurrentInstance();
        context.getViewRoot().setLocale(Locale.FRENCH);
        currentLocale = Locale.FRENCH;
        return null; // stay on current page
    }

    /**
     * sets the language to Italian
     *
     * @return null to stay on the current page
     */
    public String setItalian()
    {
        LOGGER.trace("setItalian()");
        FacesContext context = FacesContext.getCurrentInstance();
        context.getViewRoot().setLocale(Locale.ITALIAN);
        currentLocale = Locale.ITALIAN;
        return null; // stay on current page
    }

    /**
     * sets the language to Chinese
     *
     * @return null to stay on the current page
     */
    public String setChinese()
    {
        LOGGER.trace("setChinese()");
        FacesContext context = FacesContext.getCurrentInstance();
        context.getViewRoot().setLocale(Locale.CHINESE);
        currentLocale = Locale.CHINESE;
        return null; // stay on current page
    }

    /**
     * sets the language to German
     */
    public void getSetGerman()
    {
        setGerman();
    }

    /**
     * sets the language to English
     */
    public void getSetEnglish()
    {
        setEnglish();
    }

    /**
     * sets the language to French
     */
    public void getSetFrench()
    {
        setFrench();
    }

    /**
     * sets the language to Italian
     */
    public void getSetItalian()
    {
        setItalian();
    }

    /**
     * sets the language to Chinese
     */
    public void getSetChinese()
    {
        setChinese();
    }
}
