/*
 * Servlet filter on the SSP faces servlet that admits a request only if the IPAddressFilter allows
 * the client address for the SSP component. Two exact EWS paths skip the address check. A rejected
 * request gets a 403 and goes no further down the chain, and any exception is logged with the
 * request, response and chain and then rethrown.
 */
package com.dalvavio.mobilecontrol.server.ssp.filter;

import com.dalvavio.mobilecontrol.server.commons.filter.IPAddressFilter;

import java.io.IOException;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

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

@WebFilter (
        servletNames = { "SSP Faces Servlet" },
        filterName = "SspAccessControlFilter",
        urlPatterns = { "*" }
        )
public class AccessControlFilter implements Filter {

    private static final Logger LOGGER = Logger.getLogger(AccessControlFilter.class);

    // Matched exactly against the lowercased full request URI, which includes any context path but
    // not the query string, so entries must be lowercase: "/EWS/Exchange.asmx" matches,
    // "/ews/exchange.asmx/x" does not.
    private static final Set<String> WHITELIST = ConcurrentHashMap.newKeySet();

    static {
        // accepted both with and without trailing slash
        WHITELIST.add("/ews/exchange.asmx");
        WHITELIST.add("/ews/exchange.asmx/");
    }

    @Inject
    private IPAddressFilter ipAddressFilter;

    @Override
    public void init(FilterConfig filterConfig) throws ServletException {}

    @Override
    public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain)
            throws IOException, ServletException {

        try {
            // Casts assume every request reaching this filter is an HTTP request.
            if (WHITELIST.contains(((HttpServletRequest) request).getRequestURI().toLowerCase())) {
                chain.doFilter(request, response);
                return;
            }

            String clientAddr = request.getRemoteAddr();
            // The decision is scoped to the SSP target component, so other components' rules do
            // not apply here.
            boolean allowed = ipAddressFilter.accessAllowed(clientAddr, IPAddressFilter.FilterTargetComponent.SSP);
            if (!allowed) {
                String url = ((HttpServletRequest) request).getRequestURL().toString();
                LOGGER.info("rejecting attempt to access \"" + url + "\" from \"" + clientAddr + "\" (not whitelisted)");
                ((HttpServletResponse) response).sendError(HttpServletResponse.SC_FORBIDDEN);
                // Returning here keeps the chain from running after the error has been sent.
                return;
            }
            chain.doFilter(request, response);
        } catch (Exception e) {
            // log the failing request before rethrowing
            LOGGER.error("ServletRequest: " + request + " ServletResponse: " + response + " FilterChain: " + chain + " " + e.getMessage());
            // Precise rethrow lets this compile, since only IOException, ServletException or
            // unchecked exceptions can reach the catch.
            throw e;
        }
    }

    @Override
    public void destroy() {}
}
