/*
 * Rejects admin UI requests whose client address the injected IPAddressFilter does not allow for
 * the ADMIN component, answering 403 Forbidden without calling the rest of the chain, and passes
 * every other request on. Any exception from the check or from the chain is logged together with
 * the request, response and chain, then rethrown.
 */
package com.dalvavio.mobilecontrol.server.adminui.filter;

import com.dalvavio.mobilecontrol.server.commons.filter.IPAddressFilter;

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
import javax.servlet.http.HttpServletResponse;

import org.jboss.logging.Logger;

@WebFilter(servletNames = "ADMINUI Faces Servlet",
        filterName = "AccessControlFilter",
        urlPatterns = "*")
public class AccessControlFilter implements Filter {
    private static final Logger LOGGER = Logger.getLogger(AccessControlFilter.class);

    @Inject
    private IPAddressFilter ipAddressFilter;

    @Override
    public void init(final FilterConfig filterConfig) throws ServletException {
    }

    @Override
    public void doFilter(final ServletRequest request, final ServletResponse response, final FilterChain chain)
            throws IOException, ServletException {
        try {
            String clientAddr = request.getRemoteAddr();

            // Only the connection's remote address is checked; no request header is consulted.
            boolean allowed = ipAddressFilter.accessAllowed(clientAddr, IPAddressFilter.FilterTargetComponent.ADMIN);
            if (!allowed) {
                String url = ((HttpServletRequest) request).getRequestURL().toString();

                LOGGER.info("rejecting attempt to access \"" + url + "\" from \"" + clientAddr + "\" (not whitelisted)");
                ((HttpServletResponse) response).sendError(HttpServletResponse.SC_FORBIDDEN);
                // Returning here ends processing, so later filters and the Faces servlet never see
                // the request.
                return;
            }

            chain.doFilter(request, response);

        } catch (Exception e) {
            LOGGER.error("ServletRequest: " + request + " ServletResponse: " + response + " FilterChain: "
                    + chain + " " + e.getMessage());
            // Precise rethrow keeps the declared IOException and ServletException signature valid,
            // since the try block can only throw those or unchecked exceptions.
            throw e;
        }
    }

    @Override
    public void destroy() {
    }
}
