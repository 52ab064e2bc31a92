/*
 * At startup, outside Central backend deployments, replaces the JVM-wide default ProxySelector
 * with a JwksProxySelector that wraps the previous default. The selector routes a fixed list of
 * key set URLs through the core HTTP proxy when that proxy is active, and passes every other URI
 * to the previous selector. DependsOn starts MdmSystemConfiguration first, because the selector
 * reads proxy settings from it.
 */
package com.dalvavio.mobilecontrol.server.commons.jwk;

import com.dalvavio.mobilecontrol.server.commons.centralexport.CentralExportUtils;
import com.dalvavio.mobilecontrol.server.commons.interceptors.DaoExceptionInterceptor;
import com.dalvavio.mobilecontrol.server.commons.interceptors.DebugMethodCallInterceptor;
import com.dalvavio.mobilecontrol.server.commons.mdmsystem.MdmSystemConfiguration;
import com.dalvavio.mobilecontrol.server.commons.properties.CentralAwsAccounts;
import com.dalvavio.mobilecontrol.server.commons.properties.CentralAwsRegions;
import com.dalvavio.mobilecontrol.server.commons.properties.SystemProperties;

import java.io.Serializable;
import java.net.ProxySelector;
import java.util.ArrayList;
import java.util.List;

import javax.annotation.PostConstruct;
import javax.ejb.DependsOn;
import javax.ejb.Singleton;
import javax.ejb.Startup;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.inject.Inject;
import javax.interceptor.Interceptors;

import org.jboss.logging.Logger;

/**
 * Configures the json web key url proxy (jwksProxySelector) on startup.
 *
 * Skipped in Central backend deployments.
 */
@Startup
@Singleton(name = "ProxySelectorInitializer")
@TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
@Interceptors({DebugMethodCallInterceptor.class, DaoExceptionInterceptor.class})
@DependsOn("MdmSystemConfiguration")
public class JwksProxySelectorInitializer implements Serializable {

    private static final long serialVersionUID = -3872950490458086917L;

    private static final Logger LOGGER = Logger.getLogger(JwksProxySelectorInitializer.class);

    @Inject
    private MdmSystemConfiguration mdmSystemConfig;

    @Inject
    private SystemProperties systemProperties;

    /**
     * Initializes the ProxySelector.
     *
     */
    @PostConstruct
    void init() {
        if (!systemProperties.isCentralBackend()) {
            List<String> proxiedUrls = getProxiedUrls();
            // The current default is read before setDefault, so the new selector delegates to the
            // previously installed one; in the reverse order it would call itself.
            final JwksProxySelector ps = new JwksProxySelector(this.mdmSystemConfig, ProxySelector.getDefault(), proxiedUrls);
            ProxySelector.setDefault(ps);
            LOGGER.info("Initialized proxy URLs");
        }
    }

    // The selector matches URIs by exact string, so these must be the same strings the key
    // providers use. With 2 regions and 3 accounts, the list holds 6 migration URLs plus the Azure
    // URL.
    List<String> getProxiedUrls() {
        List<String> urls = new ArrayList<>();
        for (String region : CentralAwsRegions.getRegions()) {
            for (String account : CentralAwsAccounts.getAccounts()) {
                urls.add(CentralExportUtils.buildCentralMigrationJsonWebKeySetUrl(region, account));
            }
        }
        urls.add(mdmSystemConfig.getCoreAzureJwksUrl());
        return urls;
    }
}
