package com.dalvavio.mobilecontrol.server.adminui.settings;

import com.dalvavio.mobilecontrol.server.adminui.customer.CustomerProvider;
import com.dalvavio.mobilecontrol.server.adminui.user.MdmUserProvider;
import com.dalvavio.mobilecontrol.server.adminui.user.UserBean;
import com.dalvavio.mobilecontrol.server.commons.properties.SystemProperties;

import javax.inject.Inject;

/**
 * Shared base for the settings beans: holds the platform flags that decide which platform sections
 * the settings pages offer and which ones are switched on.
 */
public class AbstractSettingsBean {

    @Inject
    protected SystemProperties systemProperties;

    @Inject
    protected UserBean userBean;

    @Inject
    protected CustomerProvider customerProvider;

    @Inject
    protected MdmUserProvider userProvider;

    /** is running in central UI mode */
    private boolean runningInCloudMode;

    /** is platform Android available in this tenant */
    private boolean platformAndroidAvailable;

    /** is platform Chrome available in this tenant */
    private boolean platformChromeAvailable;

    /** is platform iOS available in this tenant */
    private boolean platformIosAvailable;

    /** is platform Windows phone available in this tenant */
    private boolean platformWinPhoneAvailable;

    /** is platform Windows desktop available in this tenant */
    private boolean platformWinDesktopAvailable;

    /** is platform macOS available in this tenant */
    private boolean platformMacOsAvailable;

    /* MdmUserProvider */

    /** is platform Android enabled for this tenant */
    protected boolean platformAndroid;

    /** is platform Chrome enabled for this tenant */
    protected boolean platformChrome;

    /** is platform iOS enabled for this tenant */
    protected boolean platformIos;

    /** is platform Windows phone enabled for this tenant */
    protected boolean platformWinPhone;

    /** is platform Windows desktop enabled for this tenant */
    protected boolean platformWinDesktop;

    /** is platform macOS enabled for this tenant */
    protected boolean platformMacOs;

    /**
     * Overridden in derived classes for custom initialization procedures
     */
    protected void init() {

        // Both providers are initialised before any of their values are read below, so subclasses
        // calling super.init() first see loaded customer and user data.
        customerProvider.init();
        userProvider.init();

        this.runningInCloudMode            = this.systemProperties.isCentralUI();
        // Android depends only on the customer property; every other platform also needs a licence
        // check from userBean.
        platformAndroidAvailable           = customerProvider.getPropertyValueAsBoolean("PLATFORM_ANDROID_ENABLED");
        // Chrome is offered only when the customer property is set and isSmSecAvailable() is true.
        platformChromeAvailable            = customerProvider.getPropertyValueAsBoolean("PLATFORM_CHROME_ENABLED")
                                                && userBean.isSmSecAvailable();
        // iOS is offered when either isSmcAvailable() or isSmSecAvailable() is true, unlike
        // Windows and macOS, which need isSmcAvailable().
        platformIosAvailable               = customerProvider.getPropertyValueAsBoolean("PLATFORM_IOS_ENABLED")
                                                && (userBean.isSmcAvailable() || userBean.isSmSecAvailable());
        platformWinPhoneAvailable          = customerProvider.getPropertyValueAsBoolean("PLATFORM_WINDOWSPHONE_ENABLED")
                                                && userBean.isSmcAvailable();
        platformWinDesktopAvailable        = customerProvider.getPropertyValueAsBoolean("PLATFORM_WINDOWSDESKTOP_ENABLED")
                                                && userBean.isSmcAvailable();
        platformMacOsAvailable             = customerProvider.getPropertyValueAsBoolean("PLATFORM_MACOS_ENABLED")
                                                && userBean.isSmcAvailable();

        // The "enabled" flags come from the user provider and can be changed through the setters;
        // the "available" flags above have no setters and change only on init().
        platformAndroid = this.userProvider.isPlatformAndroid();
        platformChrome = this.userProvider.isPlatformChrome();
        platformIos = this.userProvider.isPlatformIos();
        platformWinPhone = this.userProvider.isPlatformWinPhone();
        platformWinDesktop = this.userProvider.isPlatformWinDesktop();
        platformMacOs = this.userProvider.isPlatformMacOs();
    }

    public boolean isRunningInCloudMode() {
        return this.runningInCloudMode;
    }
    public boolean isPlatformAndroidAvailable() {
        return this.platformAndroidAvailable;
    }
    public boolean isPlatformIosAvailable() {
        return this.platformIosAvailable;
    }
    public boolean isPlatformWinPhoneAvailable() {
        return this.platformWinPhoneAvailable;
    }
    public boolean isPlatformWinDesktopAvailable() {
        return this.platformWinDesktopAvailable;
    }
    public boolean isPlatformMacOsAvailable() {
        return this.platformMacOsAvailable;
    }
    public boolean isPlatformAndroid() {
        return this.platformAndroid;
    }
    public boolean isPlatformIos() {
        return this.platformIos;
    }
    public boolean isPlatformWinPhone() {
        return this.platformWinPhone;
    }
    public boolean isPlatformWinDesktop() {
        return this.platformWinDesktop;
    }
    public boolean isPlatformMacOs() {
        return this.platformMacOs;
    }
    public boolean isPlatformChromeAvailable() {
        return this.platformChromeAvailable;
    }
    public boolean isPlatformChrome() {
        return this.platformChrome;
    }

    /**
     * Changes only the bean field; nothing here persists it.
     */
    public void setPlatformAndroid(final boolean platformAndroid) {
        this.platformAndroid = platformAndroid;
    }
    public void setPlatformIos(final boolean platformIos) {
        this.platformIos = platformIos;
    }
    public void setPlatformWinPhone(final boolean platformWinPhone) {
        this.platformWinPhone = platformWinPhone;
    }
    public void setPlatformWinDesktop(final boolean platformWinDesktop) {
        this.platformWinDesktop = platformWinDesktop;
    }
    public void setPlatformMacOs(final boolean platformMacOs) {
        this.platformMacOs = platformMacOs;
    }
    public void setPlatformChrome(final boolean platformChrome) {
        this.platformChrome = platformChrome;
    }
}
