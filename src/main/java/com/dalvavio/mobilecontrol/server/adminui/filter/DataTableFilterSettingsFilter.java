/*
 * Resets the device filter held in FilterSettingsBean as the user moves between admin UI pages
 * under /content, then always lets the request continue. Each request's path is compared with the
 * page recorded by the previous request in deviceFilterFormerPage. Moving from an install wizard
 * to device management, or the other way round, clears the global device list, turns the device
 * filter off and rebuilds its settings from the user's active platforms. Any other content page
 * clears the global device list and rebuilds the settings only if the filter was on. The current
 * path is then stored, so the order of requests decides which reset happens.
 */
package com.dalvavio.mobilecontrol.server.adminui.filter;

import com.dalvavio.mobilecontrol.server.adminui.settings.FilterSettingsBean;
import com.dalvavio.mobilecontrol.server.adminui.user.UserBean;
import com.dalvavio.mobilecontrol.server.commons.tools.filter.DeviceFilterSettings;

import java.io.IOException;

import javax.inject.Inject;
import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.annotation.WebFilter;
import javax.servlet.http.HttpServletRequest;

@WebFilter(servletNames = "ADMINUI Faces Servlet",
        filterName = "DataTableFilterSettingsFilter",
        urlPatterns = {"/content/*"})
public class DataTableFilterSettingsFilter implements Filter {

    @Inject
    private FilterSettingsBean filterSettingsBean;

    @Inject
    private UserBean userBean;

    public DataTableFilterSettingsFilter() {
        // do nothing
    }


    public void init(FilterConfig filterConfig) throws ServletException {
        // do nothing
    }

    public void destroy() {
        // do nothing
    }

    public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException, ServletException {
        HttpServletRequest req = (HttpServletRequest) request;
        // Strips the context path, e.g. URI "/admin/content/devices/listDevices.xhtml" with
        // context "/admin" gives "/content/devices/listDevices.xhtml", so the page checks below
        // work whatever the deployment context.
        String path = req.getRequestURI().substring(req.getContextPath().length());
        // remove the device filter settings when leaving the page
        // if the filter was active back to default everything
        if (path != null && path.startsWith("/content")) {
            // Device management reached directly from an install wizard. Moving between two device
            // management pages, or between two wizard pages, matches no branch, so the filter
            // state carries over.
            if (this.isDeviceManagementPath(path) && this.filterSettingsBean.getDeviceFilterFormerPage() != null
                    && this.isInstallWizardPath(this.filterSettingsBean.getDeviceFilterFormerPage())) {
                this.filterSettingsBean.getGlobalFilterSettings().setGlobalFilterDeviceList(null);
                this.filterSettingsBean.setDeviceFilterActive(false);
                // Default settings are built from the user's platform flags, passed in the order
                // Android, iOS, macOS, Windows Phone, Windows desktop, Chrome.
                this.filterSettingsBean.setDeviceFilterSettings(new DeviceFilterSettings(this.userBean.isPlatformAndroidActive(),
                        this.userBean.isPlatformIosActive(), this.userBean.isPlatformMacOsActive(),
                        this.userBean.isPlatformWindowsPhoneActive(), this.userBean.isPlatformWindowsDesktopActive(),
                        this.userBean.isPlatformChromeActive()));
            } else if (this.isInstallWizardPath(path) && this.filterSettingsBean.getDeviceFilterFormerPage() != null
                    && this.isDeviceManagementPath(this.filterSettingsBean.getDeviceFilterFormerPage())) {
                // entering an install wizard from the device management
                // resets all filter settings
                this.filterSettingsBean.getGlobalFilterSettings().setGlobalFilterDeviceList(null);
                this.filterSettingsBean.setDeviceFilterActive(false);
                this.filterSettingsBean.setDeviceFilterSettings(new DeviceFilterSettings(this.userBean.isPlatformAndroidActive(),
                        this.userBean.isPlatformIosActive(), this.userBean.isPlatformMacOsActive(),
                        this.userBean.isPlatformWindowsPhoneActive(), this.userBean.isPlatformWindowsDesktopActive(),
                        this.userBean.isPlatformChromeActive()));
            } else if (!this.isDeviceManagementPath(path) && !this.isInstallWizardPath(path)) {
                // reset the global filter on other pages and restore the
                // default settings if the filter was active
                this.filterSettingsBean.getGlobalFilterSettings().setGlobalFilterDeviceList(null);
                // Only an active filter has its settings replaced, so the settings of an inactive
                // filter survive a visit to another page.
                if (this.filterSettingsBean.getDeviceFilterActive()) {
                    this.filterSettingsBean.setDeviceFilterActive(false);
                    this.filterSettingsBean.setDeviceFilterSettings(new DeviceFilterSettings(this.userBean.isPlatformAndroidActive(),
                            this.userBean.isPlatformIosActive(), this.userBean.isPlatformMacOsActive(),
                            this.userBean.isPlatformWindowsPhoneActive(), this.userBean.isPlatformWindowsDesktopActive(),
                            this.userBean.isPlatformChromeActive()));
                }
            }
            // store the current page
            this.filterSettingsBean.setDeviceFilterFormerPage(path);

        }

        // pass it through to the other filters or servlets
        chain.doFilter(request, response);
    }

    // Exact, case-sensitive match against a fixed set of wizard pages; the request URI carries no
    // query string, and a null path gives false. A wizard page missing from this set gets none of
    // the reset behaviour above.
    public boolean isInstallWizardPath(String path) {
        boolean status = false;
        if ("/content/profiles/android/transferProfile.xhtml".equals(path)
                || "/content/profiles/android/assignProfile.xhtml".equals(path)
                || "/content/profiles/chrome/assignPolicy.xhtml".equals(path)
                || "/content/profiles/macos/assignPolicy.xhtml".equals(path)
                || "/content/profiles/ios/transferProfile.xhtml".equals(path)
                || "/content/profiles/ios/assignProfile.xhtml".equals(path)
                || "/content/profiles/winphone/transferProfile.xhtml".equals(path)
                || "/content/profiles/windesktop/transferProfile.xhtml".equals(path)
                || "/content/appmanagement/installApp.xhtml".equals(path)
                || "/content/appmanagement/uninstallApp.xhtml".equals(path)
                || "/content/appmanagement/installAfwApp.xhtml".equals(path)
                || "/content/appmanagement/uninstallAfwApp.xhtml".equals(path)
                || "/content/taskbundle/transferTaskBundle.xhtml".equals(path)
                || "/content/profiles/ios/uninstallProfile.xhtml".equals(path)
                || "/content/profiles/android/uninstallProfile.xhtml".equals(path)
                || "/content/profiles/uninstallProfileSkipProfileSelection.xhtml"
                .equals(path)) {
            status = true;
        }
        return status;
    }

    // Prefix match, so every page under /content/devices counts, e.g.
    // "/content/devices/showDevice.xhtml", while "/content/devicegroups/listDeviceGroups.xhtml"
    // does not. Unlike isInstallWizardPath it needs a non-null path, which the callers ensure by
    // checking the former page for null first.
    public boolean isDeviceManagementPath(String path) {
        return path.startsWith("/content/devices");
    }
}
