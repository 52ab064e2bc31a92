/*
 * Decides, on a system that is not the central backend, whether a device request should be
 * answered with a temporary redirect to the customer's central server, and whether a device still
 * needs a migrate_device transition. checkDeviceRedirect looks up the device's export mapping and
 * builds the target from a per-customer base URL. That base URL is cached, or is built from the
 * customer's validated migration JWT when the cache has none. checkAndCreateMigrateTransition acts
 * only while the customer's central export is in MIGRATE_DEVICES state, and creates a transition
 * only when none exists and no other is still open. Both public methods require a transaction from
 * the caller, while the bean default is NOT_SUPPORTED.
 */
package com.dalvavio.mobilecontrol.server.clientapi.backend.centralexport;

import com.auth0.jwt.interfaces.DecodedJWT;
import com.dalvavio.mobilecontrol.server.commons.cache.Cache;
import com.dalvavio.mobilecontrol.server.commons.cache.CacheContainer;
import com.dalvavio.mobilecontrol.server.commons.centralexport.CentralExport;
import com.dalvavio.mobilecontrol.server.commons.centralexport.CentralExportDAO;
import com.dalvavio.mobilecontrol.server.commons.centralexport.CentralExportProgressState;
import com.dalvavio.mobilecontrol.server.commons.centralexport.CentralExportUtils;
import com.dalvavio.mobilecontrol.server.commons.centralexport.devicemapping.CentralExportDeviceMapping;
import com.dalvavio.mobilecontrol.server.commons.centralexport.devicemapping.CentralExportDeviceMappingDAO;
import com.dalvavio.mobilecontrol.server.commons.customer.Customer;
import com.dalvavio.mobilecontrol.server.commons.customer.CustomerUtils;
import com.dalvavio.mobilecontrol.server.commons.device.Device;
import com.dalvavio.mobilecontrol.server.commons.exception.MigrationJwtProcessingException;
import com.dalvavio.mobilecontrol.server.commons.interceptors.DebugMethodCallInterceptor;
import com.dalvavio.mobilecontrol.server.commons.jwk.CentralMigrationJsonWebKeyProvider;
import com.dalvavio.mobilecontrol.server.commons.mdmsystem.MdmSystemConfiguration;
import com.dalvavio.mobilecontrol.server.commons.properties.SystemProperties;
import com.dalvavio.mobilecontrol.server.commons.servicestatus.transitions.TransitionPerformanceEvent;
import com.dalvavio.mobilecontrol.server.commons.transition.Transition;
import com.dalvavio.mobilecontrol.server.commons.transition.TransitionCreator;
import com.dalvavio.mobilecontrol.server.commons.transition.TransitionDAO;
import com.dalvavio.mobilecontrol.server.commons.transition.TransitionErrorCodes;
import com.dalvavio.mobilecontrol.server.commons.transition.TransitionState;
import com.dalvavio.mobilecontrol.server.commons.transition.TransitionType;
import com.dalvavio.mobilecontrol.server.commons.transition.TransitionUtils;

import java.io.Serializable;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Date;
import java.util.Optional;

import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.enterprise.event.Event;
import javax.inject.Inject;
import javax.interceptor.Interceptors;
import javax.ws.rs.core.Response;

import org.codehaus.plexus.util.StringUtils;
import org.jboss.logging.Logger;

/**
 * Redirects migrated devices to their central server and creates device migration transitions,
 * unless this system is the central backend.
 */
@Stateless
@TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
@Interceptors({DebugMethodCallInterceptor.class})
public class CentralExportRedirectService implements Serializable {

    private static final long serialVersionUID = -4748177406669108307L;
    private static final Logger LOGGER = Logger.getLogger(CentralExportRedirectService.class);

    @Inject
    private SystemProperties systemProperties;

    @Inject
    private CentralExportDeviceMappingDAO deviceMappingDAO;

    @Inject
    private TransitionDAO transitionDAO;

    @Inject
    private CentralExportDAO centralExportDAO;

    @Inject
    private MdmSystemConfiguration config;

    @Inject
    private CentralMigrationJsonWebKeyProvider publicKeyProvider;

    @Inject
    private Event<TransitionPerformanceEvent> transitionPerformanceEvents;

    // Supplies the shared "mdmSystemConfigStringCache", in which this class keeps one base
    // redirect URL per customer.
    @Inject
    private CacheContainer redirectUrlCacheContainer;

    // Returns an empty Optional when the device should be served locally: on the central backend,
    // when the device has no mapping, or when the customer has no valid migration JWT. Returns a
    // 307 when the device is mapped, and a 500 when the URL or JWT cannot be processed.
    @TransactionAttribute(TransactionAttributeType.MANDATORY)
    public Optional<Response> checkDeviceRedirect(Long deviceId, CentralExportRedirectPaths context) {
        if (systemProperties.isCentralBackend()) {
            return Optional.empty();
        }

        try {
            Optional<CentralExportDeviceMapping> deviceMappingOpt = deviceMappingDAO.getByDeviceIdOpt(deviceId);
            if (deviceMappingOpt.isPresent()) {
                CentralExportDeviceMapping deviceMapping = deviceMappingOpt.get();

                Customer customer = deviceMapping.getCustomer();

                // The cache is shared with other configuration strings, so entries from this class
                // use the key prefix built below.
                Cache<Object, Object> redirectUrlCache = redirectUrlCacheContainer.getCache("mdmSystemConfigStringCache", String.class);
                // Customer id 15 gives the key "centralRedirectUrl15", so all devices of one
                // customer share one cached base URL.
                final String customerCacheKey = "centralRedirectUrl" + customer.getCustomerId();

                String customerRedirectUrl = (String) redirectUrlCache.get(customerCacheKey);
                // A missing entry and an empty entry are both treated as a cache miss and trigger
                // a rebuild from the JWT.
                if (StringUtils.isBlank(customerRedirectUrl)) {
                    DecodedJWT trustedJwt = CustomerUtils.decryptValidatedMigrationJwt(
                            config,
                            publicKeyProvider,
                            customer
                    );

                    // Nothing is cached on this path, so the next request for the same customer
                    // tries the JWT again.
                    if (trustedJwt == null) {
                        return Optional.empty();
                    }

                    // The base URL is only scheme plus host, with no trailing slash, so the
                    // context path must supply the separators.
                    StringBuilder location = new StringBuilder("https://");
                    location.append(CentralExportUtils.buildCentralMigrationServerFqdn(trustedJwt));

                    customerRedirectUrl = location.toString();
                    redirectUrlCache.put(customerCacheKey, customerRedirectUrl);
                }

                String targetUrl = customerRedirectUrl +
                        context.getContextPath() +
                        deviceMapping.getCentralSmcDeviceId();

                // A malformed result throws URISyntaxException, which becomes a 500 below instead
                // of a local fallback.
                URI locationUri = new URI(targetUrl);

                // The mapping's last-seen date is updated only when a redirect is actually issued.
                deviceMapping.setLastSeenDate(new Date());

                LOGGER.debug("Found migrated device. Redirect to: " + targetUrl);

                return Optional.of(Response.status(Response.Status.TEMPORARY_REDIRECT)
                        .location(locationUri)
                        .build()
                );
            } else {
                LOGGER.debug("Did not find device in mapping");
            }
        } catch (URISyntaxException | MigrationJwtProcessingException e) {
            LOGGER.error("Could not build URL for device redirect");
            LOGGER.debug(e);

            return Optional.of(Response.serverError().build());
        }

        return Optional.empty();
    }

    // Returns true only when this call created and persisted a new migrate_device transition;
    // every skip path returns false, so later calls can try again.
    @TransactionAttribute(TransactionAttributeType.MANDATORY)
    public boolean checkAndCreateMigrateTransition(Device device) {
        if (systemProperties.isCentralBackend()) {
            return false;
        }

        boolean migrationTransitionCreated = false;

        // The customer is taken from the device group here, while
        // checkDeviceNeedsMigrationTransition reads it from the device itself.
        Customer customer = device.getDeviceGroup().getCustomer();
        Optional<CentralExport> centralExport = centralExportDAO.getByCustomerId(customer.getCustomerId());

        boolean isMigrateDeviceState = centralExport.isPresent() &&
                CentralExportProgressState.MIGRATE_DEVICES.equals(centralExport.get().getProgressState());

        if (!isMigrateDeviceState) {
            return false;
        }

        if (checkDeviceNeedsMigrationTransition(device)) {
            LOGGER.info(device + " needs " + TransitionType.migrate_device + " transition");

            // Make sure there are no other pending transitions.
            long openTransitionCount = transitionDAO.countTransitionForDeviceWhereStatusNotInExcludedStates(
                    device.getDeviceId(),
                    TransitionState.FINAL_TRANSITON_STATES);

            // Any transition outside the final states blocks creation; the device is then only
            // logged and retried on a later call.
            if (openTransitionCount == 0) {
                Transition transition = TransitionUtils.createDeviceMigrationTransition(
                        device,
                        new Date(),
                        "Migration",
                        TransitionCreator.system);

                // The transition is persisted before its state is set to STATE_NEW. The event
                // source is passed along with the state change.
                transitionDAO.persistOrMerge(transition, "Migration");
                transition.updateTransitionState(
                        TransitionState.STATE_NEW,
                        TransitionErrorCodes.NO_ERROR,
                        "Migration",
                        transitionPerformanceEvents
                );
                LOGGER.info(TransitionType.migrate_device + " transition created for " + device);
                // The device's last-seen date is touched only when a transition was created.
                device.setLastSeenDate(new Date());
                migrationTransitionCreated = true;
            } else {
                LOGGER.info(
                        TransitionType.migrate_device + " transition not created because " +
                                device + " has still " + openTransitionCount + " open transition(s)"
                );
            }
        }

        return migrationTransitionCreated;
    }

    // Checks the export state on its own, then returns true only when no migration transition
    // exists yet for this customer and device pair. It is false whenever the export is missing or
    // in another state.
    boolean checkDeviceNeedsMigrationTransition(Device device) {
        Long deviceId = device.getDeviceId();

        boolean migrationTransitionNeeded = false;
        Optional<CentralExport> exportOpt = centralExportDAO.getByCustomerId(device.getCustomer().getCustomerId());
        if (exportOpt.isPresent() && CentralExportProgressState.MIGRATE_DEVICES.equals(exportOpt.get().getProgressState())) {
            migrationTransitionNeeded = !transitionDAO.checkMigrationTransitionExistsForDevice(
                    device.getCustomer().getCustomerId(), deviceId);
        }
        return migrationTransitionNeeded;
    }
}
