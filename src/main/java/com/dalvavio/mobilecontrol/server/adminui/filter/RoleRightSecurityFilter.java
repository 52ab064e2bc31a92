/*
 * Denies admin UI pages to users missing the container role tied to each page, answering 403
 * Forbidden and stopping the chain. doFilter builds a normalized in-context path and runs it
 * through an ordered chain of isAllowed checks, each pairing a page path prefix with a role.
 * isAllowed only fails when the path matches its prefix and the user lacks the role, so pages with
 * no rule always pass. The SSP group configs page is the one rule that accepts any of three roles.
 */
package com.dalvavio.mobilecontrol.server.adminui.filter;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.annotation.WebFilter;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.FilenameUtils;
import org.jboss.logging.Logger;

@WebFilter(servletNames = "ADMINUI Faces Servlet",
        filterName = "RoleRightSecurityFilter",
        urlPatterns = "*")
@Deprecated
public class RoleRightSecurityFilter implements Filter {
    private static final Logger LOGGER = Logger.getLogger(RoleRightSecurityFilter.class);

    @Override
    public void init(final FilterConfig filterConfig) throws ServletException {
    }

    @Override
    public void destroy() {
    }

    @Override
    public void doFilter(final ServletRequest request, final ServletResponse response, final FilterChain chain) throws IOException, ServletException {
        HttpServletRequest req = (HttpServletRequest) request;

        // Stays false unless some rule fails; the else-if chain stops at the first failure, so one
        // failed rule is enough to deny.
        boolean error = false;

        // take the decoded path within the context and normalize
        String path = FilenameUtils.normalize(req.getServletPath()
                + (req.getPathInfo() != null ? req.getPathInfo() : ""), true);

        // No listed page path is a prefix of another, so for any request at most one branch can
        // apply and the order of the branches does not change the outcome.
        if (!isAllowed(path, "/content/reports/listReports.xhtml",
                "REPORTS_BROWSE", req)) {
            error = true;
        } else if (!isAllowed(path, "/content/taskview/taskview.xhtml",
                "TRANSITION_BROWSE", req)) {
            error = true;
        } else if (!isAllowed(path, "/content/taskview/showArchive.xhtml", "TRANSITION_BROWSE", req)) {
            error = true;
        } else if (!isAllowed(path, "/content/taskview/showHistory.xhtml",
                "TRANSITIONHISTORY_BROWSE", req)) {
            error = true;
        } else if (!isAllowed(path, "/content/devices/listDevices.xhtml",
                "DEVICE_BROWSE", req)) {
            error = true;
        } else if (!isAllowed(path, "/content/devicegroups/listDeviceGroups.xhtml",
                "DEVICEGROUP_BROWSE", req)) {
            error = true;
        } else if (!isAllowed(path, "/content/internalusers/listInternalUsers.xhtml", "INTERNAL_USER_BROWSE", req)) {
            error = true;

        } else if (!isAllowed(path, "/content/internalusers/importInternalUsers.xhtml",
                "INTERNAL_USER_IMPORT", req)) {
            error = true;

        } else if (!isAllowed(path, "/content/internalusers/listInternalGroups.xhtml", "INTERNAL_USER_BROWSE", req)) {
            error = true;
        } else if (!isAllowed(path, "/content/externalusers/listExternalUsers.xhtml",
                "EXTERNAL_USER_BROWSE", req)) {
            error = true;
        } else if (!isAllowed(path, "/content/profiles/android/listProfiles.xhtml",
                "ANDROID_PROFILE_BROWSE", req)) {
            error = true;
        } else if (!isAllowed(path, "/content/profiles/android/uninstallProfile.xhtml",
                "ANDROID_PROFILE_UNINSTALL", req)) {
            error = true;
        } else if (!isAllowed(path, "/content/profiles/android/transferProfile.xhtml",
                "ANDROID_PROFILE_TRANSFER", req)) {
            error = true;
        } else if (!isAllowed(path, "/content/profiles/ios/listProfiles.xhtml",
                "IPHONE_PROFILE_BROWSE", req)) {
            error = true;

        } else if (!isAllowed(path, "/content/profiles/ios/uninstallProfile.xhtml",
                "IPHONE_PROFILE_UNINSTALL", req)) {
            error = true;

        } else if (!isAllowed(path, "/content/profiles/macos/listPolicies.xhtml",
                "MACOS_PROFILE_BROWSE", req)) {
            error = true;
        } else if (!isAllowed(path, "/content/profiles/ios/transferProfile.xhtml",
                "IPHONE_PROFILE_TRANSFER", req)) {
            error = true;
        } else if (!isAllowed(path, "/content/profiles/winphone/listProfiles.xhtml",
                "WINDOWS_PHONE_PROFILE_BROWSE", req)) {
            error = true;
        } else if (!isAllowed(path, "/content/profiles/winphone/transferProfile.xhtml",
                "WINDOWS_PHONE_PROFILE_TRANSFER", req)) {
            error = true;

        } else if (!isAllowed(path, "/content/taskbundle/listTaskBundles.xhtml",
                "TASKBUNDLE_BROWSE", req)) {
            error = true;
        } else if (!isAllowed(path, "/content/appmanagement/listApplications.xhtml",
                "SOFTWARE_BROWSE", req)) {
            error = true;
        } else if (!isAllowed(path, "/content/appmanagement/installApp.xhtml",
                "SOFTWARE_INSTALL", req)) {
            error = true;
        } else if (!isAllowed(path, "/content/appmanagement/uninstallApp.xhtml",
                "SOFTWARE_UNINSTALL", req)) {
            error = true;
        } else if (!isAllowed(path, "/content/manageddocuments/listManagedDocuments.xhtml",
                "MANAGED_DOCUMENTS_BROWSE", req)) {
            error = true;
        } else if (!isAllowed(path, "/content/compliance/listComplianceCriteriaSets.xhtml",
                "COMPLIANCECRITERIASET_BROWSE", req)) {
            error = true;
        } else if (!isAllowed(path, "/content/adminusers/listAdminUsers.xhtml",
                "USER_BROWSE", req)) {
            error = true;
        } else if (!isAllowed(path, "/content/settings/ssp/listSspGroupConfigs.xhtml",
                "UPDATE_SSP_SETTINGS", req)
                // any one of these rights grants access to the SSP group configs
                && !isAllowed(path, "/content/settings/ssp/listSspGroupConfigs.xhtml",
                "SSP_GROUPCONFIG_SETTINGS_BROWSE", req)
                && !req.isUserInRole("SYSTEM_SETUP_USAGE")) {
            // Reached only when the path matches the SSP group configs page and the user holds
            // none of UPDATE_SSP_SETTINGS, SSP_GROUPCONFIG_SETTINGS_BROWSE and SYSTEM_SETUP_USAGE;
            // the SYSTEM_SETUP_USAGE check is not tied to the path, but the first call already
            // limits the branch to this page. A user with only SYSTEM_SETUP_USAGE therefore gets
            // in.
            error = true;
        } else if (!isAllowed(path,
                "/content/settings/dalvavio_setup/showDalvavioSettingTabs.xhtml",
                "SYSTEM_SETUP_USAGE", req)) {
            error = true;
        } else if (!isAllowed(path, "/content/health/showHealth.xhtml",
                "HEALTH_USAGE", req)) {
            error = true;
        } else if (!isAllowed(path, "/content/news/news.xhtml", "NEWS_BROWSE",
                req)) {
            error = true;
        }

        if (error) {
            // The logged URL is the raw request URL, not the normalized path the rules were
            // checked against.
            LOGGER.info("rejecting attempt to access \"" + req.getRequestURL() + "\": user has insufficient rights");
            ((HttpServletResponse) response).sendError(HttpServletResponse.SC_FORBIDDEN);
            // Returning skips the rest of the chain, so the page is never rendered.
            return;
        }

        chain.doFilter(request, response);
    }

    /**
     * Returns false only when path starts with pagePath and the request lacks userRole; e.g. path
     * "/content/news/news.xhtml" checked against pagePath "/content/health/showHealth.xhtml" gives
     * true whatever the roles, while against "/content/news/news.xhtml" it needs NEWS_BROWSE.
     */
    private boolean isAllowed(final String path, final String pagePath, final String userRole,
                              final HttpServletRequest req) {
        boolean allowed = true;
        if (path.startsWith(pagePath) && !req.isUserInRole(userRole)) {
            allowed = false;
        }
        return allowed;
    }

}
