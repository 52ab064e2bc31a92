package com.dalvavio.mobilecontrol.server.commons.jwk;

import com.dalvavio.mobilecontrol.server.commons.properties.SystemProperties;

import javax.annotation.PostConstruct;
import javax.enterprise.context.ApplicationScoped;
import javax.inject.Inject;

import org.jboss.logging.Logger;

/**
 * Implementation to fetch json web public keys from Central Azure service json web key store and caching them.
 */
@ApplicationScoped
public class CentralAzureServiceLocatorJsonWebKeyProvider extends AbstractJsonWebKeyProvider {

    private static final Logger LOGGER = Logger.getLogger(CentralAzureServiceLocatorJsonWebKeyProvider.class);

    @Inject
    private SystemProperties systemProperties;

    /**
     * Initializes the Azure key cache if MTD is enabled.
     */
    @PostConstruct
    void init() {
        // With MTD off no cache is built, and any getPublicKeyByKid call then throws
        // IllegalStateException.
        if (systemProperties.getPropertyAsBoolean("central.mtd.enabled")) {
            super.initCache();
        }
    }

    @Override
    protected Logger getLogger() {
        return LOGGER;
    }

    /**
     * Create the jwks Azure service locator url.
     */
    @Override
    protected String getJwksUrl() {
        final String azureServiceLocatorBaseUrl = systemProperties.getProperty(
                "config.central.azure.service.locator.baseurl");
        // Appends the path to the configured base URL; a missing property yields "null/v1/keys/",
        // which fails URL parsing and aborts startup.
        return azureServiceLocatorBaseUrl + "/v1/keys/";
    }
}
