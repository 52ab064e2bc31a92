/*
 * Provides the on-premise ConfigurationCatalog as a single application-scoped CDI bean built with
 * the no-argument constructor. registerConfigurationParams has an empty body, so the map it
 * receives is neither read nor stored.
 */
package com.dalvavio.mobilecontrol.server.onpremimpl.configuration;

import com.dalvavio.mobilecontrol.server.commons.configuration.ConfigurationCatalog;
import com.dalvavio.mobilecontrol.server.commons.configuration.ConfigurationParam;

import java.util.Map;

import javax.enterprise.context.ApplicationScoped;

/**
 * <p>
 * Default configuration catalog for the on-premise system.
 * </p>
 */
@ApplicationScoped
public class ConfigurationCatalogImpl implements ConfigurationCatalog {

    public ConfigurationCatalogImpl() {

    }

    public void registerConfigurationParams(Map<String, ConfigurationParam> param) {

    }
}
