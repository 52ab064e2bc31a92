package com.dalvavio.mobilecontrol.server.health.performance;

import com.google.common.net.InetAddresses;
import com.dalvavio.mobilecontrol.server.commons.servicestatus.KeyPerformanceIndicatorProvider;

import java.net.InetAddress;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.annotation.PostConstruct;
import javax.enterprise.context.ApplicationScoped;
import javax.enterprise.inject.Instance;
import javax.inject.Inject;
import javax.json.Json;
import javax.json.JsonArrayBuilder;
import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.Response;

import org.apache.commons.lang3.StringUtils;
import org.jboss.logging.Logger;

/**
 * This class implements the REST interface to check the KPI of SMC.
 */
@Path("kpi")
@ApplicationScoped
public class KeyPerformanceIndicatorInterface {

    private static final Logger LOGGER = Logger.getLogger(KeyPerformanceIndicatorInterface.class);

    @Inject
    private Instance<KeyPerformanceIndicatorProvider> kpiProviders;

    private Map<String, KeyPerformanceIndicatorProvider> cachedProviders;

    private String providerJson;

    @PostConstruct
    void init() {
        Map<String, KeyPerformanceIndicatorProvider> tmpCachedProviders = new HashMap<>();
        final JsonArrayBuilder arrayBuilder = Json.createArrayBuilder();
        for (final KeyPerformanceIndicatorProvider provider : kpiProviders) {
            // Only providers whose class carries ApplicationScoped are kept, because the map holds
            // them for the life of this application-scoped bean.
            if (provider.getClass().isAnnotationPresent(ApplicationScoped.class)) {
                // Keys are lowercased so lookups by type ignore case, and a later provider with
                // the same lowercased name replaces an earlier one in the map. The JSON list still
                // shows every name in its original case.
                tmpCachedProviders.put(provider.getContextName().toLowerCase(), provider);
                arrayBuilder.add(provider.getContextName());
            } else {
                LOGGER.warn("Not ApplicationScoped, won't handle " + provider.getContextName());
            }
        }
        // The provider list is built once here, giving for example {"providers":["Foo","Bar"]},
        // and is served unchanged afterwards.
        providerJson = Json.createObjectBuilder().add("providers", arrayBuilder).build().toString();
        cachedProviders = Collections.unmodifiableMap(tmpCachedProviders);
        LOGGER.info("Started with " + getAmountOfProviders() + " providers");
    }

    int getAmountOfProviders() {
        return cachedProviders.size();
    }

    /**
     * Returns all Provider on a request for "kpi"
     *
     * @param httpServletRequest The request
     * @return The Response
     */
    @GET
    public Response getKpi(@Context final HttpServletRequest httpServletRequest) {
        // The remote address must be a literal IP, because forString throws
        // IllegalArgumentException on anything else. Clients that are not on loopback get 404,
        // which hides that the endpoint exists.
        final InetAddress inetAddress = InetAddresses.forString(httpServletRequest.getRemoteAddr());
        if (inetAddress.isLoopbackAddress()) {
            return Response.ok(providerJson).build();
        } else {
            return Response.status(404).build();
        }
    }

    /**
     * Returns the JSON objects for a Provider for a request to "kpi/typeOfProvider".
     * A optionally subtype can be set
     *
     * @param httpServletRequest The request
     * @param type The type of provider
     * @param subType The specific subtype, can be an empty string
     * @return A Response with the JSON Data or a HTTP 404 code if the Provider was not found
     */
    @GET
    @Path("/{type}")
    public Response getKpi(@Context final HttpServletRequest httpServletRequest,
            @PathParam("type") final String type, @QueryParam("subtype") final String subType) {
        final InetAddress inetAddress = InetAddresses.forString(httpServletRequest.getRemoteAddr());
        if (inetAddress.isLoopbackAddress()) {
            // The type must be 1 to 64 alphanumeric characters, otherwise the request gets 400.
            if (StringUtils.isBlank(type) || type.length() > 64 || !StringUtils.isAlphanumeric(type)) {
                return Response.status(400).build();
            }
            // A null or blank subtype is allowed and passed on unchanged. Any other subtype must
            // meet the same 64-character alphanumeric rule as the type.
            if (StringUtils.isNotBlank(subType) && (subType.length() > 64 || !StringUtils.isAlphanumeric(subType))) {
                return Response.status(400).build();
            }
            final String lowerType = type.toLowerCase();
            if (cachedProviders.containsKey(lowerType)) {
                return Response.ok(cachedProviders.get(lowerType).getKeyPerformanceIndicators(subType)).build();
            } else {
                return Response.status(404).build();
            }
        } else {
            return Response.status(404).build();
        }
    }

}
