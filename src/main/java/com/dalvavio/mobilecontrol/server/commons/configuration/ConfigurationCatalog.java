package com.dalvavio.mobilecontrol.server.commons.configuration;

import java.util.Map;

/**
 * Das ConfigurationCatalog enth&auml;lt s&auml;mtliche unterst&uuml;tzten Konfigurations-Schl&uuml;ssel.
 */

public interface ConfigurationCatalog
{
   /**
    * Konfigurationsparameter registrieren.
    *
    * @param params Eine {@link Map} mit den zu registrierenden Konfigurationsparametern
    */
   void registerConfigurationParams(final Map<String,ConfigurationParam> params);

}
